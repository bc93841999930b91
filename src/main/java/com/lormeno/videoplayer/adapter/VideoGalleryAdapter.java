/*
 * Shows the videos of one folder, each with a Glide thumbnail loaded from the track's path, its
 * title, and its album text in the duration field. A plain tap reports onVideoSelected to the
 * listener. A long press enters selection mode, and after that each tap toggles a track's checked
 * flag and reports onVideoSelectedChanged. The mode flag belongs to each instance while
 * selectedCount is static and shared, and a bind turns the mode off once the count has fallen to
 * zero or below.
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
import com.lormeno.videoplayer.fragments.VideoFolderGalleryFragment;
import com.lormeno.videoplayer.model.Playlist;

import java.util.ArrayList;

public class VideoGalleryAdapter extends RecyclerView.Adapter{
    private ArrayList<Playlist.Track> videos;
    private VideoFolderGalleryFragment fragment;
    private Context context;
    private FragmentListener listener;
    /**
     * Starts false by default and turns on only through a long press.
     */
    private boolean inSelectionMode;
    /**
     * Shared by every instance of this adapter. Other code may read or reset it, and a reset takes
     * effect at the next bind.
     */
    public static int selectedCount = 0;

    public VideoGalleryAdapter(VideoFolderGalleryFragment fragment, Context context, ArrayList<Playlist.Track> videos){
        this.context= context;
        this.fragment = fragment;
        this.videos = videos;
        // The context must implement FragmentListener, or this cast throws ClassCastException.
        listener = (FragmentListener)context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VideoGalleryViewHolder)holder, position);
    }


    public VideoGalleryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Uses the video_list row layout, whose view ids the holder below looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list, null);
        VideoGalleryViewHolder viewHolder = new VideoGalleryViewHolder(view);
        return viewHolder;
    }

    public void bindViewHolder(final VideoGalleryViewHolder holder, final int position) {
        Glide.with(context)
                .load(videos.get(position).path)
                .centerCrop()
                .placeholder(R.drawable.folder_icon)
                .into(holder.thumbView);
        holder.nameView.setText(videos.get(position).getTitle());
        if(selectedCount<=0)
            inSelectionMode=false;
        // The highlight follows the track's checked flag, so a recycled holder shows the state of
        // the track it now displays.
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
                        // opens the video.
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
    class VideoGalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;
        TextView durationView;
        VideoGalleryViewHolder(View itemView){
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.ivVideoThumb);
            nameView = (TextView) itemView.findViewById(R.id.tvVideoName);
            durationView = (TextView)itemView.findViewById(R.id.tvVideoDuration);

        }
    }
}
