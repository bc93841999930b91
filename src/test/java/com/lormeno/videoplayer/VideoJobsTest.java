package com.lormeno.videoplayer;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.fragments.VideoFolderGalleryFragment;
import com.lormeno.videoplayer.view.AllHdVideosActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoJobsTest extends AppTest {

    File clipA, clipB, trip;
    AllHdVideosActivity activity;

    @Before
    public void setUpVideos() throws Exception {
        clipA = file("Movies/clipA.mp4", 3000, 1_000_000_000L);
        clipB = file("Movies/clipB.mp4", 1000, 3_000_000_000L);
        trip = file("Trips/trip.mp4", 5000, 2_000_000_000L);
    }

    AllHdVideosActivity start() {
        activity = Robolectric.buildActivity(AllHdVideosActivity.class).setup().get();
        idle();
        return activity;
    }

    RecyclerView folders() {
        return VideoFolderGalleryFragment.instance.folderList;
    }

    @Test
    public void startsOnTheFolderList() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flContainer).getVisibility());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertEquals("Movies", text(row(folders(), 0), R.id.tvFolderName));
        assertEquals("2 Videos", text(row(folders(), 0), R.id.tvFolderVideoSize));
        assertEquals("Trips", text(row(folders(), 1), R.id.tvFolderName));
        assertEquals("1 Video", text(row(folders(), 1), R.id.tvFolderVideoSize));
    }
}
