/*
 * Builds a song list either by scanning one folder for .mp3 files and reading their artist and
 * album tags, or by loading songs from the database according to the header text passed in the
 * intent. The list is shown in a RecyclerView, or a "no songs" text is shown when it is empty. A
 * handler passed to the adapter receives messages whose arg1 switches deleteMode on or off.
 * onResume rebuilds the adapter once whenever the shared TimeUtils.repeatEnabled flag is set, and
 * then clears that flag.
 */
package com.lormeno.videoplayer.view;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.adapter.SongListAdapter;
import com.lormeno.videoplayer.model.Song;
import com.lormeno.videoplayer.util.AppUtils;
import com.lormeno.videoplayer.util.DatabaseHelper;
import com.lormeno.videoplayer.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The songs list is filled in onCreate and reused by onResume, so both screens show the same data
 * until the activity is recreated.
 */
public class SongListActivity extends AppCompatActivity {


    public String songListHeader;
    RecyclerView recyclerView;
    ArrayList<Song> songs;
    SongListAdapter adapter;
    DatabaseHelper songDatabase;
    TextView noSongText;
    Handler handler;
    boolean deleteMode;
    private Toolbar toolbar;

    @SuppressLint("SetTextI18n")
    private void loadBannerAd() {
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        AdView adView = new AdView(getApplicationContext(), getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.loadAd();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        loadBannerAd();
        AppUtils.setTransparentWindow(this);
        songDatabase = new DatabaseHelper(this);
        songListHeader = getIntent().getStringExtra("SonglistHeader");
        // Folder mode is chosen only when the "Folder" extra equals "Folder". The null check comes
        // first so that a missing extra falls through to the header switch instead of throwing.
        if (getIntent().getStringExtra("Folder") != null && getIntent().getStringExtra("Folder").equals("Folder")) {
            songs = new ArrayList<>();
            // Folder mode reads the directory path from the "FolderPath" extra.
            File directory = new File(getIntent().getStringExtra("FolderPath"));
            File[] files = directory.listFiles();
            // A folder that is missing or cannot be read lists no songs.
            if (files == null) {
                files = new File[0];
            }
            for (File file : files) {
                // The suffix check is case-sensitive, so "a.mp3" is listed but "a.MP3" is skipped.
                // Subdirectories are ignored because isFile is required.
                if (file.exists() && file.isFile() && file.toString().endsWith(".mp3")) {
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(file.toString());
                        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                        Song song = new Song();
                        // The title keeps the extension, so a file named "track.mp3" is titled
                        // "track.mp3".
                        song.setTitle(file.getName());
                        song.setAlbum(album);
                        song.setArtists(artist);
                        song.setPath(file.toString());
                        // Songs found by scanning a folder carry album id 0.
                        song.setAlbumId(0);
                        songs.add(song);
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // The list starts empty, so a header that matches no case, or a case that assigns
            // nothing, ends with the no-songs text.
            songs = new ArrayList<>();
            switch (songListHeader) {
                case "Recently played":
                    // "Recently played" takes its songs from getPlaylistSongs on the database
                    // helper.
                    songs = songDatabase.getPlaylistSongs();
                    break;
                case "Recently added":
                    ArrayList<Song> list;
                    switch (1) {
                        case 0:
                            list = new ArrayList<>(songDatabase.getRecentlyAdded());
                            songs = list;
                            break;
                        case 1:
                            break;
                        case 2:
                            list = new ArrayList<>(songDatabase.getFavoriteSongs(TimeUtils.defaultTab));
                            songs = list;
                            break;
                        default:
                            list = new ArrayList<>(songDatabase.getFavoriteSongs(songListHeader));
                            songs = list;
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        noSongText = (TextView) findViewById(R.id.noSong);
        toolbar = (Toolbar) findViewById(R.id.toolbar_audio_list);
        toolbar.setTitle(songListHeader);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.icon_back);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.songRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // arg1 100 turns deleteMode on and 200 turns it off; any other value leaves it unchanged.
        // Returning false lets the Handler's own handleMessage run afterward.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String actionTitle;
                if (!songListHeader.equals("Recently added") && !(getIntent().getStringExtra("Folder") != null && getIntent().getStringExtra("Folder").equals("Folder"))) {
                    actionTitle = "Remove (" + message.arg2 + ")";
                } else {
                    actionTitle = "Delete (" + message.arg2 + ")";
                }
                if (message.arg1 == 100) {
                    deleteMode = true;
                } else if (message.arg1 == 200) {
                    deleteMode = false;
                }
                return false;
            }
        });
        // With an empty list no adapter is attached, so the RecyclerView stays blank under the
        // visible text.
        if (songs.size() > 0) {
            adapter = new SongListAdapter(this, songs, false, handler);
            recyclerView.setAdapter(adapter);
        } else {
            noSongText.setVisibility(View.VISIBLE);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongListActivity.this.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared here so the rebuild happens once for each time another part of the
        // app sets it.
        if (TimeUtils.repeatEnabled) {
            TimeUtils.repeatEnabled = false;
            if (songs.size() > 0) {
                adapter = new SongListAdapter(this, songs, false, handler);
                recyclerView.setAdapter(adapter);
            } else {
                noSongText.setVisibility(View.VISIBLE);
            }
        }
    }
}
