/*
 * Lists songs by title and artist. A tap on a row hands the whole list to MyNotificationService as
 * its playlist and opens SongPlayerActivity at that row's index. Binding is deferred through a
 * Handler, and the views it looks up are stored in shared adapter fields instead of in the holder.
 */
package com.lormeno.videoplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.model.Song;
import com.lormeno.videoplayer.service.MyNotificationService;
import com.lormeno.videoplayer.view.SongPlayerActivity;

import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter {
    public  Activity activity;
    public ArrayList<Song> songs;
    public Handler handler;
    /**
     * These three fields are overwritten on every bind, so afterwards they refer to the views of
     * whichever row was bound last.
     */
    public LinearLayout songLayout;
    public TextView songNameView;
    public TextView artistNameView;

    public SongListAdapter(Activity activity, ArrayList<Song> songs, boolean check, Handler handler) {
        this.activity = activity;
        this.songs = songs;
        this.handler=handler;
    }


    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SongViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    class SongViewHolder extends RecyclerView.ViewHolder{
        SongViewHolder(View itemView) {
            super(itemView);
        }
    }


    public SongViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_songlist, null));
    }

    public void bindViewHolder(final SongViewHolder holder, final int position) {

        // A Handler built here posts to the current thread's looper, so the row's text and click
        // listener are set after onBindViewHolder returns, not during it.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                songLayout = (LinearLayout)holder.itemView.findViewById(R.id.songListLayout);
                songNameView = (TextView)holder.itemView.findViewById(R.id.songNameTxt);
                artistNameView = (TextView)holder.itemView.findViewById(R.id.artistNameTxt);
                songNameView.setText(songs.get(position).getTitle());
                artistNameView.setText(songs.get(position).getArtists());
                songLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh list replaces the static playlist, so it holds this adapter's
                        // songs in their current order, and CurrentPosition indexes into that
                        // list.
                        MyNotificationService.playlist = new ArrayList<>();
                        MyNotificationService.playlist.addAll(songs);
                        activity.startActivity(new Intent(activity, SongPlayerActivity.class).putExtra("CurrentPosition",position));
                    }
                });

            }
        });

    }
}
