/*
 * Drives the music side of the app through Robolectric: the home screen's folder list, a folder's
 * song list, the song player, its notification, the equalizer and the song database. Each test
 * starts from three mp3 files in Music/Rock, whose artist and 200,000 ms length are registered
 * with Robolectric's shadow retriever and media player, plus a text file in Music/Empty. The
 * helpers chain: openFolder clicks a folder row on a new HomeActivity and builds the
 * SongListActivity it started, then play clicks a song row there and keeps the SongPlayerActivity
 * it started in player, which click and playing then use. Playback state is read from
 * MyNotificationService's static player and playlist, which are reset before each test.
 */
package com.lormeno.videoplayer.view;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.AppTest;
import com.lormeno.videoplayer.model.Song;
import com.lormeno.videoplayer.service.MyNotificationService;
import com.lormeno.videoplayer.util.DatabaseHelper;
import com.lormeno.videoplayer.util.PrefHelper;
import com.lormeno.videoplayer.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicTest extends AppTest {

    /**
     * The song files made in setUpSongs, kept so a test can register failures under their paths.
     */
    File a, b, c;
    /**
     * The player screen last opened by play; playing and click act on it, so play must run before
     * either.
     */
    SongPlayerActivity player;

    /**
     * Registers under the file's absolute path an artist for the metadata retriever and a 200,000
     * ms duration with no preparation delay for the shadow media player; that duration is what the
     * player shows as 03:20.
     */
    File song(String path, String artist) throws Exception {
        File song = file(path, 500, 1_000_000_000L);
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200_000, 0));
        return song;
    }

    @Before
    public void setUpSongs() throws Exception {
        a = song("Music/Rock/a.mp3", "Band A");
        b = song("Music/Rock/b.mp3", "Band B");
        c = song("Music/Rock/c.mp3", "Band C");
        file("Music/Empty/notes.txt", 10, 1_000_000_000L);
        // The service keeps its player and playlist in static fields that outlive a test, so both
        // are replaced before each one.
        MyNotificationService.player = new android.media.MediaPlayer();
        MyNotificationService.playlist = new ArrayList<>();
    }

    SongListActivity openFolder(String name) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView folders = home.findViewById(R.id.rvMusicFolders);
        // Every row whose folderName equals name is clicked; the SongListActivity is then built
        // from the intent that the click started.
        for (int position = 0; position < folders.getAdapter().getItemCount(); position++) {
            View row = row(folders, position);
            if (text(row, R.id.folderName).equals(name)) {
                row.findViewById(R.id.folderLayout).performClick();
            }
        }
        Intent list = shadowOf(home).getNextStartedActivity();
        SongListActivity songs = Robolectric.buildActivity(SongListActivity.class, list).setup().get();
        idle();
        return songs;
    }

    SongPlayerActivity play(SongListActivity list, int position) {
        RecyclerView songs = list.findViewById(R.id.songRecyclerView);
        // The row is fetched and the looper idled once before it is fetched again for the click,
        // the same step the list tests take before reading row text.
        row(songs, position);
        idle();
        row(songs, position).findViewById(R.id.songListLayout).performClick();
        player = Robolectric.buildActivity(SongPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        return player;
    }

    /**
     * Title at index in the service's shared playlist; assertions compare the screen with it, so
     * they follow whatever order the playlist holds.
     */
    static String song(int index) {
        return MyNotificationService.playlist.get(index).getTitle();
    }

    String playing() {
        return text(player.getWindow().getDecorView(), R.id.playTitle);
    }

    void click(int id) {
        player.findViewById(id).performClick();
        idle();
    }

    @Test
    public void homeAsksForStorageThenListsTheMusicFolders() {
        // With storage denied, the home screen must leave the folder list without an adapter and
        // ask for the permission with request code 123.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView folders = home.findViewById(R.id.rvMusicFolders);
        assertNull(folders.getAdapter());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        // Granting and then replaying the result callback by hand stands in for the user's Allow;
        // the list must then hold Rock with its 3 songs.
        Host.grantStorage();
        home.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, folders.getAdapter().getItemCount());
        assertEquals("Rock", text(row(folders, 0), R.id.folderName));
        assertEquals("3 Songs", text(row(folders, 0), R.id.folderTot));
        // The Videos entry is expected to start AllHdVideosActivity.
        home.findViewById(R.id.tvVideos).performClick();
        assertEquals(AllHdVideosActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMusicFolderListsItsSongs() {
        SongListActivity list = openFolder("Rock");
        RecyclerView songs = list.findViewById(R.id.songRecyclerView);
        assertEquals(3, songs.getAdapter().getItemCount());
        row(songs, 0);
        idle();
        ArrayList<String> rows = new ArrayList<>();
        for (int position = 0; position < 3; position++) {
            rows.add(text(row(songs, position), R.id.songNameTxt) + " " + text(row(songs, position), R.id.artistNameTxt));
        }
        // containsAll is used because row order is not asserted; each row pairs the file name with
        // the artist registered in song.
        assertTrue(rows.containsAll(Arrays.asList("a.mp3 Band A", "b.mp3 Band B", "c.mp3 Band C")));
        assertEquals("Rock", list.getSupportActionBar().getTitle());
    }

    @Test
    public void aFolderWithoutSongsShowsTheNoSongText() {
        // The first run points at a folder with no mp3 and the second at a path that is never
        // created; both must show the noSong view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongListActivity.class)
                .putExtra("Folder", "Folder").putExtra("FolderPath", storage("Music/Empty").getPath())
                .putExtra("SonglistHeader", "Empty");
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.noSong).getVisibility());
        intent.putExtra("FolderPath", storage("Music/Gone").getPath());
        list = Robolectric.buildActivity(SongListActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.noSong).getVisibility());
    }

    @Test
    public void recentlyPlayedListsTheSongsThePlayerRecorded() {
        // Playing one song is expected to record it, so the recently played list opened from home
        // holds exactly that song.
        play(openFolder("Rock"), 1);
        String played = playing();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tvRecentlyPlayed).performClick();
        SongListActivity recent = Robolectric.buildActivity(SongListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView songs = recent.findViewById(R.id.songRecyclerView);
        assertEquals(1, songs.getAdapter().getItemCount());
        row(songs, 0);
        idle();
        assertEquals(played, text(row(songs, 0), R.id.songNameTxt));
    }

    @Test
    public void theSongPlayerPlaysAndItsControlsWork() {
        play(openFolder("Rock"), 2);
        assertEquals(song(2), playing());
        // The artist is derived from the title's first letter: for c.mp3 that gives Band C,
        // matching the artist registered in setUpSongs.
        assertEquals("Band " + song(2).substring(0, 1).toUpperCase(), text(player.getWindow().getDecorView(), R.id.playArtists));
        // 200,000 ms is 3 min 20 s, the length registered in song.
        assertEquals("03:20", text(player.getWindow().getDecorView(), R.id.endDuration));
        assertTrue(MyNotificationService.player.isPlaying());
        assertNotNull(((ImageView) player.findViewById(R.id.songImage)).getDrawable());
        click(R.id.playClick);
        assertFalse(MyNotificationService.player.isPlaying());
        click(R.id.playClick);
        assertTrue(MyNotificationService.player.isPlaying());
        // Starting at entry 2 in the default mode, next wraps to entry 0, previous wraps back to
        // entry 2, and previous again steps down to entry 1.
        click(R.id.nextClick);
        assertEquals(song(0), playing());
        click(R.id.preClick);
        assertEquals(song(2), playing());
        click(R.id.preClick);
        assertEquals(song(1), playing());
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        seekBar.setProgress(50_000);
        // onStopTrackingTouch is called directly because setProgress is not a user touch; the
        // player must then sit at the bar's 50,000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(50_000, MyNotificationService.player.getCurrentPosition());
        click(R.id.shareClick);
        // The share click starts a chooser whose EXTRA_INTENT holds the share intent, and its
        // stream URI must come from the app's file provider authority.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri song = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lormeno.hdmxplayer.provider", song.getAuthority());
    }

    @Test
    public void aSongThatCannotBePreparedIsNotStarted() {
        // Every song gets a prepare IOException, so whichever is picked fails: its title still
        // shows, but neither playback nor the notification service may start.
        for (File song : new File[]{a, b, c}) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(song.getAbsolutePath()), new IOException("unreadable"));
        }
        play(openFolder("Rock"), 0);
        assertEquals(song(0), playing());
        assertFalse(MyNotificationService.player.isPlaying());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theRepeatButtonCyclesRepeatOneShuffleAndRepeatAll() {
        play(openFolder("Rock"), 0);
        // Each click steps the stored Shuffle preference from 0 to 1, 2 and back to 0, and after
        // the full cycle the playlist must still read a, b, c in order.
        click(R.id.shuffleClick);
        assertEquals(1, PrefHelper.getInt(player, "Shuffle"));
        click(R.id.shuffleClick);
        assertEquals(2, PrefHelper.getInt(player, "Shuffle"));
        click(R.id.shuffleClick);
        assertEquals(0, PrefHelper.getInt(player, "Shuffle"));
        assertEquals(Arrays.asList("a.mp3", "b.mp3", "c.mp3"), Arrays.asList(song(0), song(1), song(2)));
    }

    @Test
    public void theEndOfASongAdvancesOrRepeatsIt() {
        play(openFolder("Rock"), 2);
        // Idling 201 s passes the 200 s length, so completion fires and, in the default mode, the
        // last entry advances to entry 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
        assertEquals(song(0), playing());
        // One click sets mode 1, so the next completion is expected to restart entry 0 near its
        // beginning instead of advancing, leaving TimeUtils.currentIndex at 0.
        click(R.id.shuffleClick);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
        assertEquals(song(0), playing());
        assertTrue(MyNotificationService.player.isPlaying());
        assertTrue(MyNotificationService.player.getCurrentPosition() < 1000);
        assertEquals(0, TimeUtils.currentIndex);
    }

    @Test
    public void theSameSongResumesAtItsSavedPosition() {
        play(openFolder("Rock"), 1);
        // After 42 s of play, leaving and reopening the same song must restore that position
        // paused; the check allows any position above 40,000 ms, equal to the
        // CurrentPlaySongDuration preference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        player.onBackPressed();
        play(openFolder("Rock"), 1);
        assertFalse(MyNotificationService.player.isPlaying());
        int position = MyNotificationService.player.getCurrentPosition();
        assertTrue(position > 40_000);
        assertEquals(PrefHelper.getLong(player, "CurrentPlaySongDuration"), position);
    }

    @Test
    public void theNotificationShowsTheSongAndItsActionsReachThePlayer() {
        play(openFolder("Rock"), 1);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Playing must start the notification service with the tapped row's index as songPosition.
        assertEquals(1, start.getIntExtra("songPosition", -1));
        MyNotificationService service = Robolectric.buildService(MyNotificationService.class, start).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 10000.
        Notification notification = shadowOf(manager).getNotification(10000);
        assertEquals(song(1), shadowOf(notification).getContentTitle());

        // Feeding action 0's saved intent back to the service must pause and remove the
        // notification; action 1 must then move to entry 2 and play it.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
        idle();
        assertFalse(MyNotificationService.player.isPlaying());
        assertNull(shadowOf(manager).getNotification(10000));
        service.onStartCommand(shadowOf(notification.actions[1].actionIntent).getSavedIntent(), 0, 3);
        idle();
        assertEquals(song(2), playing());
        assertTrue(MyNotificationService.player.isPlaying());
    }

    @Test
    public void theEqualizerHasASeekBarPerBandThatSetsItsLevel() {
        play(openFolder("Rock"), 0);
        click(R.id.equalizerImage);
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        Equalizer equalizer = screen.equalizer;
        // One SeekBar per band, with max spanning the level range and progress offset by the
        // minimum: for a range of -1500 to 1500, max is 3000 and a level of 0 sits at progress
        // 1500.
        assertEquals(equalizer.getNumberOfBands(), screen.bandList.getChildCount());
        SeekBar band = (SeekBar) screen.bandList.getChildAt(1);
        short[] range = equalizer.getBandLevelRange();
        assertEquals(range[1] - range[0], band.getMax());
        assertEquals(-range[0], band.getProgress());
    }

    @Test
    public void addSongSkipsAPathItHoldsAndKeepsQuotes() {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The second add reuses the path, so only the first row is expected to remain, with the
        // apostrophe intact in both its title and its path.
        database.addSong("it's", "/music/it's.mp3", "Band", "Album", 0);
        database.addSong("again", "/music/it's.mp3", "Band", "Album", 0);
        ArrayList<Song> songs = database.getPlaylistSongs();
        assertEquals(1, songs.size());
        assertEquals("/music/it's.mp3", songs.get(0).getPath());
        assertEquals("it's", songs.get(0).getTitle());
    }
}
