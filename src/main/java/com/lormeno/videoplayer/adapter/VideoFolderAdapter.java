/*
 * Binds each Playlist folder to a row that shows its art path text and a video count, and forwards
 * taps and selection changes to the AllHdVideosActivity it is created with. The mode flag belongs
 * to each instance, but selectedCount is static, so every instance shares the count while tracking
 * its own mode. A bind resets a row's background and leaves selection mode only when the count is
 * zero or below, and folders with no songs get no text or listeners at all. getItemViewType gives
 * each position its own view type, so RecyclerView reuses a holder only for the same position.
 */
package com.lormeno.videoplayer.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.callback.FragmentListener;
import com.lormeno.videoplayer.model.Playlist;
import com.lormeno.videoplayer.view.AllHdVideosActivity;

import java.util.ArrayList;

/**
 * Lists video folders with their video counts. A tap opens a folder through onFolderSelected. A long
 * press starts selection mode, and each folder's state lives in its Playlist's selected field.
 */
public class VideoFolderAdapter extends RecyclerView.Adapter{
    private ArrayList<Playlist> folders;
    private Fragment fragment;
    private AllHdVideosActivity activity;
    private FragmentListener listener;
    private boolean inSelectionMode = false;
    /**
     * Static, so every instance adds to and reads the same count of selected folders.
     */
    public static int selectedCount = 0;

    public VideoFolderAdapter(Fragment fragment, Context context, ArrayList<Playlist> folders){
        // The context must be an AllHdVideosActivity. It supplies the string and color resources
        // and also serves as the FragmentListener for callbacks.
        activity = (AllHdVideosActivity)context;
        this.folders = folders;
        listener = activity;
        this.fragment = fragment;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VideoFolderViewHolder)holder, position);
    }


    public VideoFolderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_folder_list, null);
        VideoFolderViewHolder viewHolder = new VideoFolderViewHolder(view);
        return viewHolder;
    }

    public void bindViewHolder(final VideoFolderViewHolder holder, int i) {
        if(folders.size()>0) {
            // The index comes from the holder's own position, not from the parameter i, and the
            // listeners below capture it at bind time.
            final int position = holder.getPosition();
            // A folder with no songs skips everything below, so its row gets no name, count or
            // listeners.
            if (folders.get(position).getSongs().size() > 0) {
                holder.nameView.setText(folders.get(position).getArtPath());
                // More than one song picks the plural suffix, so 1 gives " Video" and 2 gives "
                // Videos", and each is passed into the format string together with the count.
                if (folders.get(position).getSongs().size() > 1)
                    holder.sizeView.setText(String.format(activity.getString(R.string.video_folder_size_format),  folders.get(position).getSongs().size(), " Videos"));
                else
                    holder.sizeView.setText(String.format(activity.getString(R.string.video_folder_size_format),  folders.get(position).getSongs().size(), " Video"));
                // This is the only place the background is reset; while the count is positive, the
                // row keeps the background it already had.
                if (selectedCount <= 0) {
                    holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.colorTransparent));
                    inSelectionMode = false;
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!inSelectionMode)
                            listener.onFolderSelected(fragment, position);
                        else {
                            // In selection mode a tap toggles the folder's selected state
                            if (folders.get(position).selected) {
                                selectedCount--;
                                // Example: long press folder A sets the count to 1, tap B gives 2,
                                // tap A gives 1, and tap B gives 0, which ends selection mode, so
                                // the next tap opens a folder.
                                if (selectedCount <= 0)
                                    inSelectionMode = false;
                                folders.get(position).selected = false;
                                listener.onFolderSelectedChanged(fragment, position, false);
                                holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.colorTransparent));
                            } else {
                                selectedCount++;
                                folders.get(position).selected = true;
                                listener.onFolderSelectedChanged(fragment, position, true);
                                holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.silver));
                            }
                        }
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press starts selection mode with this folder selected
                        if(!inSelectionMode) {
                            inSelectionMode = true;
                            selectedCount++;
                            folders.get(position).selected = true;
                            listener.onFolderSelectedChanged(fragment, position, true);
                            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.silver));
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        return folders.size();
    }

    class VideoFolderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;
        TextView sizeView;

        VideoFolderViewHolder(View itemView){
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.ivVideoFolderThumb);
            nameView = (TextView) itemView.findViewById(R.id.tvFolderName);
            sizeView = (TextView) itemView.findViewById(R.id.tvFolderVideoSize);

        }
    }
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
    @Override
    public int getItemViewType(int pos) {
        // Each position is its own view type, so onCreateViewHolder runs for every new position
        // and holders are never shared between positions.
        return pos;
    }
}
