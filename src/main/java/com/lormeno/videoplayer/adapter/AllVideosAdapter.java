/*
 * Shows a list of video tracks, each with a thumbnail that Glide loads from the track's path, its
 * title, and its album text in the duration field. A plain tap opens the video through the hosting
 * activity's onVideoSelected. A long press enters selection mode, and after that each tap toggles
 * a track's checked flag and reports the change through onVideoSelectedChanged. The selection
 * count and the mode flag are both static, so every instance of this adapter shares them, and a
 * bind ends selection mode once the count has fallen to zero or below.
 */
package com.lormeno.videoplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.callback.FragmentListener;
import com.lormeno.videoplayer.fragments.AllVideoFragment;
import com.lormeno.videoplayer.model.Playlist;
import com.lormeno.videoplayer.view.AllHdVideosActivity;

import java.util.List;

public class AllVideosAdapter extends RecyclerView.Adapter {
    /**
     * Number of checked tracks. It is public and static, so other code can read or reset it, and a
     * reset to zero ends selection mode at the next bind.
     */
    public static int selectedCount = 0;
    private Context context ;
    private List<Playlist.Track> videos;
    private AllVideoFragment fragment;
    /**
     * Static like selectedCount, so a long press in one instance puts every instance into
     * selection mode.
     */
    private static boolean inSelectionMode = false;


    private FragmentListener listener;
    public AllVideosAdapter(AllVideoFragment fragment, Context context, List<Playlist.Track> videos){
        this.fragment = fragment;
        this.context = context;
        this.videos = videos;
        // The context must be an AllHdVideosActivity, which receives the selection callbacks; any
        // other context throws ClassCastException here.
        listener = (AllHdVideosActivity) context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VideoViewHolder)holder, position);
    }


    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list, null);
        VideoViewHolder viewHolder = new VideoViewHolder(view);
        return viewHolder;
    }

    public void bindViewHolder(final VideoViewHolder holder, final int position) {
        Glide.with(context)
                .load(videos.get(position).path)
                .centerCrop()
                .placeholder(R.drawable.folder_icon)
                .into(holder.thumbView);
        holder.nameView.setText(videos.get(position).getTitle());
        // Rebinding is where a count reset elsewhere takes effect: with selectedCount at 0, the
        // next bound row turns selection mode off.
        if(selectedCount<=0)
            inSelectionMode=false;
        // The background follows the track's checked flag, not the holder, so a recycled row shows
        // the highlight of the track it now displays.
        if(videos.get(position).isChecked())
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.silver));
        else
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
        holder.durationView.setText(videos.get(position).album);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!inSelectionMode) {
                    holder.itemView.setBackgroundColor((context.getResources().getColor(R.color.colorTransparent)));
                    // The position was captured when this row was bound, so the callback gets the
                    // index the row held at that time.
                    listener.onVideoSelected(fragment, position);
                }
                else{
                    // In selection mode a tap toggles the item's checked state
                    if(videos.get(position).isChecked())
                    {
                        videos.get(position).setChecked(false);
                        selectedCount--;
                        // The count is clamped at zero. Example: long press A gives 1, tap B gives
                        // 2, tap A gives 1, tap B gives 0 and ends selection mode, so the next tap
                        // opens a video.
                        if(selectedCount<=0)
                        {
                            selectedCount=0;
                            inSelectionMode = false;
                        }
                        listener.onVideoSelectedChanged(fragment, position, false);
                        holder.itemView.setBackgroundColor((context.getResources().getColor(R.color.colorTransparent)));
                    }
                    else
                    {
                        selectedCount++;
                        videos.get(position).setChecked(true);
                        listener.onVideoSelectedChanged(fragment, position, true);
                        holder.itemView.setBackgroundColor((context.getResources().getColor(R.color.silver)));
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press starts selection mode with this item checked
                if (!inSelectionMode) {
                    selectedCount++;
                    inSelectionMode = true;
                    videos.get(position).setChecked(true);
                    listener.onVideoSelectedChanged(fragment, position, true);
                    holder.itemView.setBackgroundColor((context.getResources().getColor(R.color.silver)));
                }
                // Returning true consumes the long press, so no click follows it. A long press
                // while selection mode is already on changes nothing.
                return true;
            }
        });

    }


    @Override
    public int getItemCount() {
        return videos.size();
    }
    class VideoViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbView;
        TextView nameView;
        TextView durationView;
        VideoViewHolder(View itemView){
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.ivVideoThumb);
            nameView = (TextView) itemView.findViewById(R.id.tvVideoName);
            durationView = (TextView)itemView.findViewById(R.id.tvVideoDuration);

        }
    }
}
