package com.lormeno.videoplayer.view;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.lormeno.videoplayer.VideoPlayer.PlayerPreferences;
import com.lormeno.videoplayer.model.Playlist.Track;

import java.util.ArrayList;

/**
 * Plays "video_list" from "video_index" (both inside the "video_info" bundle), one after another,
 * and records each title it plays as the last played video.
 */
public class HdVideoPlayerActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    VideoView videoView;
    ArrayList<Track> videos;
    int videoIndex;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        Bundle info = getIntent().getBundleExtra("video_info");
        videoIndex = info.getInt("video_index");
        videos = (ArrayList<Track>) info.getSerializable("video_list");
        videoView.setOnCompletionListener(this);
        playVideo();
    }

    private void playVideo() {
        Track video = videos.get(videoIndex);
        PlayerPreferences.getInstance(this).setString(PlayerPreferences.LAST_PLAYED_VIDEO, video.getTitle());
        videoView.setVideoPath(video.getPath());
        videoView.start();
    }

    // The next video starts when one ends; the screen closes after the last.
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (videoIndex < videos.size() - 1) {
            videoIndex++;
            playVideo();
        } else {
            finish();
        }
    }
}
