/*
 * Builds the home screen, wires its two buttons, and fills the folder list only once storage may
 * be read. When PermissionUtils reports no permission yet, nothing loads until
 * onRequestPermissionsResult sees a grant for request code 123. loadMusicFolders reads every audio
 * path from the media store in ascending path order, counts the .mp3 files under each parent
 * directory, and hands "path,count" strings to FolderAdapter.
 */
package com.lormeno.videoplayer.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.adapter.FolderAdapter;
import com.lormeno.videoplayer.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The launcher: once storage may be read, lists every folder holding .mp3 files with its song
 * count, and opens the videos or the recently played songs.
 */
public class HomeActivity extends AppCompatActivity {

    RecyclerView folderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        folderList = (RecyclerView) findViewById(R.id.rvMusicFolders);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.tvVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, AllHdVideosActivity.class));
            }
        });
        findViewById(R.id.tvRecentlyPlayed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SongListActivity receives the header text in the "SonglistHeader" extra.
                startActivity(new Intent(HomeActivity.this, SongListActivity.class).putExtra("SonglistHeader", "Recently played"));
            }
        });
        // Without permission the list is left with no adapter until the permission callback loads
        // it.
        if (PermissionUtils.checkStoragePermissions(this)) {
            loadMusicFolders();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result of request 123 is checked; a cancelled request gives an empty
        // array, and the length check stops that.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMusicFolders();
        }
    }

    // One "folderPath,songCount" entry per folder, in path order.
    private void loadMusicFolders() {
        // Keeps the order in which each folder's first file appears; the cursor's path sort sets
        // that order.
        Map<String, Integer> songCounts = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.DATA + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // The suffix test is case-sensitive, so a file ending in ".MP3" is not counted.
                if (path.endsWith(".mp3")) {
                    String folder = new File(path).getParent();
                    Integer count = songCounts.get(folder);
                    // e.g. /m/a.mp3, /m/b.mp3 and /n/c.mp3 give {/m=2, /n=1}, and below that
                    // becomes "/m,2" and "/n,1".
                    songCounts.put(folder, count == null ? 1 : count + 1);
                }
            }
            // Closed only after the last row has been read.
            cursor.close();
        }
        ArrayList<String> folderPaths = new ArrayList<>();
        for (Map.Entry<String, Integer> folder : songCounts.entrySet()) {
            folderPaths.add(folder.getKey() + "," + folder.getValue());
        }
        // Each load replaces the adapter with a fresh one.
        folderList.setAdapter(new FolderAdapter(this, folderPaths));
    }
}
