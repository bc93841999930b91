package com.lormeno.videoplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.view.SongListActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists folders built from "path,count" strings. Tapping a row opens SongListActivity for that
 * folder.
 */
public class FolderAdapter extends RecyclerView.Adapter {
    public Activity activity;
    // Each entry is "folderPath,songCount"
    public ArrayList<String> folderPaths;

    public FolderAdapter(Activity activity,ArrayList<String> folderPaths) {
        this.activity = activity;
        this.folderPaths=folderPaths;
    }


    @Override
    public int getItemCount() {
        return folderPaths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FolderViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public FolderViewHolder(View itemView) {
            super(itemView);
        }
    }


    public FolderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_folder, null));
    }

    public void bindViewHolder(FolderViewHolder holder, final int position) {

        TextView folderName = (TextView)holder.itemView.findViewById(R.id.folderName);
        TextView folderTotal = (TextView)holder.itemView.findViewById(R.id.folderTot);
        LinearLayout folderLayout = (LinearLayout)holder.itemView.findViewById(R.id.folderLayout);

        // Text before the last comma is the path, which may hold commas itself, and only its last
        // segment is shown. For example, "/sdcard/Music,3" shows "Music" with "3 Songs".
        final String path = folderPaths.get(position).substring(0, folderPaths.get(position).lastIndexOf(","));
        String count = folderPaths.get(position).substring(folderPaths.get(position).lastIndexOf(",") + 1);
        folderName.setText(new File(path).getName());

        // Every entry must contain a comma. The count is compared as text: exactly "1" gives
        // "Song", and anything else, "0" included, gives "Songs".
        if(count.equals("1"))
            folderTotal.setText(count + " Song");
        else
            folderTotal.setText(count + " Songs");

        // The listener sits on the inner folderLayout, so taps land there rather than on itemView.
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity,SongListActivity.class);
                // The header extra gets the folder name and FolderPath gets the full path, both
                // taken from the text before the last comma.
                i.putExtra("SonglistHeader",new File(path).getName());
                i.putExtra("FolderPath",path);
                i.putExtra("Folder","Folder");
                activity.startActivity(i);
            }
        });
    }

}
