/*
 * Drives AllHdVideosActivity end to end over three files: Movies/clipA (3000 bytes, the oldest, 65
 * s long), Movies/clipB (1000 bytes, the newest) and Trips/trip (5000 bytes, in between), so name,
 * size and date sorting each give a different order. The helpers start a new activity, reach the
 * lists through the fragments' static instance fields, tap or long-press rows, pick menu items and
 * read the intent the screen started last. The tests cover the folder and all-videos lists,
 * playing and resuming, selection, sharing, deleting, renaming, info, sorting, search, refresh,
 * back navigation and the write-permission flow. App data such as
 * AllHdVideosActivity.nonEmptyFolders and the last-played preference outlives one activity, and
 * several tests depend on that by starting the screen a second time.
 */
package com.lormeno.videoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.fragments.AllVideoFragment;
import com.lormeno.videoplayer.fragments.VideoFolderGalleryFragment;
import com.lormeno.videoplayer.model.Playlist;
import com.lormeno.videoplayer.model.Playlist.Track;
import com.lormeno.videoplayer.view.AllHdVideosActivity;
import com.lormeno.videoplayer.view.HdVideoPlayerActivity;
import com.lormeno.videoplayer.view.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import host.Host;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {

    File clipA, clipB, trip;
    AllHdVideosActivity activity;

    @Before
    public void setUpVideos() throws Exception {
        // By name the order is clipA, clipB, trip; by size clipB 1000 < clipA 3000 < trip 5000; by
        // date clipA 1e9 < trip 2e9 < clipB 3e9 ms.
        clipA = file("Movies/clipA.mp4", 3000, 1_000_000_000L);
        clipB = file("Movies/clipB.mp4", 1000, 3_000_000_000L);
        trip = file("Trips/trip.mp4", 5000, 2_000_000_000L);
        // Only clipA has a duration: 65000 ms, shown as "00:01:05".
        ShadowMediaMetadataRetriever.addMetadata(clipA.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
    }

    AllHdVideosActivity start() {
        // setup() takes the activity through create, start and resume; the idle lets the loading
        // it posts finish.
        activity = Robolectric.buildActivity(AllHdVideosActivity.class).setup().get();
        idle();
        return activity;
    }

    RecyclerView folders() {
        return VideoFolderGalleryFragment.instance.folderList;
    }

    RecyclerView videos() {
        return VideoFolderGalleryFragment.instance.videoList;
    }

    void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    void longPress(RecyclerView list, int position) {
        row(list, position).performLongClick();
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void menu(android.view.MenuItem item) {
        activity.onOptionsItemSelected(item);
        idle();
    }

    Intent started() {
        // Each call takes the next recorded intent off the queue, so a test reads each started
        // screen only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    Intent shared() {
        // The started intent carries the share intent in EXTRA_INTENT, so this unwraps it.
        return started().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    ArrayList<String> folderNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Playlist folder : AllHdVideosActivity.nonEmptyFolders) {
            // artPath holds the folder's short name, e.g. "Trips", while getName() holds its full
            // path.
            names.add(folder.artPath);
        }
        return names;
    }

    String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void startsOnTheFolderList() {
        start();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertEquals(View.GONE, VideoFolderGalleryFragment.instance.noVideoText.getVisibility());
        assertEquals("Movies", text(row(folders(), 0), R.id.tvFolderName));
        // One video reads "1 Video" rather than "1 Videos".
        assertEquals("2 Videos", text(row(folders(), 0), R.id.tvFolderVideoSize));
        assertEquals("Trips", text(row(folders(), 1), R.id.tvFolderName));
        assertEquals("1 Video", text(row(folders(), 1), R.id.tvFolderVideoSize));
    }

    @Test
    public void noVideosShowsTheNoVideoText() {
        clipA.delete();
        clipB.delete();
        trip.delete();
        start();
        assertEquals(0, folders().getAdapter().getItemCount());
        // With every file gone the list is empty and the no-video text shows.
        assertEquals(View.VISIBLE, VideoFolderGalleryFragment.instance.noVideoText.getVisibility());
    }

    @Test
    public void openingAFolderListsItsVideosAndBackClosesIt() {
        start();
        tap(folders(), 0);
        assertEquals("Movies", title());
        assertEquals(View.VISIBLE, videos().getVisibility());
        assertEquals("clipA", text(row(videos(), 0), R.id.tvVideoName));
        assertEquals("00:01:05", text(row(videos(), 0), R.id.tvVideoDuration));
        assertEquals("clipB", text(row(videos(), 1), R.id.tvVideoName));
        // Back from an open folder restores the app name as title and shows the folder list again.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.app_name), title());
        assertEquals(View.VISIBLE, folders().getVisibility());
        assertEquals(View.GONE, videos().getVisibility());
    }

    @Test
    public void tappingAVideoPlaysItsFolderFromThatIndex() {
        start();
        tap(folders(), 0);
        tap(videos(), 1);
        Intent play = started();
        assertEquals(HdVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        Bundle info = play.getBundleExtra("video_info");
        // The player gets the whole folder (2 videos) plus the tapped index 1, which is clipB.
        assertEquals(1, info.getInt("video_index"));
        ArrayList<?> list = (ArrayList<?>) info.getSerializable("video_list");
        assertEquals(2, list.size());
        assertEquals(clipB.getAbsolutePath(), ((Track) list.get(1)).getPath());
    }

    @Test
    public void menuPlayPlaysTheSelectedFolders() {
        start();
        // Folder 1 is Trips, so its only video is played from index 0.
        longPress(folders(), 1);
        menu(activity.playMenuItem);
        Bundle info = started().getBundleExtra("video_info");
        assertEquals(0, info.getInt("video_index"));
        assertEquals(trip.getAbsolutePath(), ((Track) ((ArrayList<?>) info.getSerializable("video_list")).get(0)).getPath());
    }

    @Test
    public void theLastPlayButtonResumesTheVideoThePlayerRecorded() {
        start();
        // Hidden until some video has been played.
        assertEquals(View.GONE, activity.lastPlayButton.getVisibility());
        tap(folders(), 0);
        tap(videos(), 1);
        // Only creating the player records clipB as the last played video, which the next screen
        // reads.
        Robolectric.buildActivity(HdVideoPlayerActivity.class, started()).setup();

        start();
        assertEquals(View.VISIBLE, activity.lastPlayButton.getVisibility());
        click(R.id.iv_last_play_track);
        Bundle info = started().getBundleExtra("video_info");
        // Resuming gives back clipB's folder list at index 1.
        assertEquals(1, info.getInt("video_index"));
        assertEquals("clipB", ((Track) ((ArrayList<?>) info.getSerializable("video_list")).get(1)).getTitle());
    }

    @Test
    public void deletingAnotherVideoKeepsTheLastPlayButton() {
        start();
        tap(folders(), 0);
        tap(videos(), 1);
        Robolectric.buildActivity(HdVideoPlayerActivity.class, started()).setup();
        start();
        tap(folders(), 0);
        longPress(videos(), 0);
        click(R.id.ivDelete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(clipA.exists());
        // Deleting clipA, which is not the recorded video, keeps the button.
        assertEquals(View.VISIBLE, activity.lastPlayButton.getVisibility());
        start();
        menu(activity.filesMenuItem);
        longPress(AllVideoFragment.instance.recyclerView, allVideosRow(trip));
        click(R.id.ivDelete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(trip.exists());
        // The same holds for a delete from the all-videos list.
        assertEquals(View.VISIBLE, activity.lastPlayButton.getVisibility());
    }

    @Test
    public void allVideosTapPlaysAndTheResumeFindsItsFolder() {
        start();
        menu(activity.filesMenuItem);
        RecyclerView all = AllVideoFragment.instance.recyclerView;
        int tripRow = allVideosRow(trip);
        tap(all, tripRow);
        Robolectric.buildActivity(HdVideoPlayerActivity.class, started()).setup();
        start();
        click(R.id.iv_last_play_track);
        Bundle info = started().getBundleExtra("video_info");
        // Whatever index comes back, the entry there must be trip's path, so the resume found
        // trip's folder from a play started in the all-videos list.
        assertEquals(trip.getAbsolutePath(), ((Track) ((ArrayList<?>) info.getSerializable("video_list")).get(info.getInt("video_index"))).getPath());
    }

    // The all-videos row that shows the video.
    int allVideosRow(File video) {
        // indexOf gets -1 when the path is absent, since track then returns null.
        return AllVideoFragment.instance.videoList.indexOf(track(video.getAbsolutePath(), AllVideoFragment.instance.videoList));
    }

    static Track track(String path, ArrayList<Track> tracks) {
        // A linear search by exact path; null when no track matches.
        for (Track track : tracks) {
            if (track.getPath().equals(path)) {
                return track;
            }
        }
        return null;
    }

    @Test
    public void selectingShowsTheSelectionMenuAndBackClearsIt() {
        start();
        tap(folders(), 0);
        longPress(videos(), 0);
        // After the long press starts selection, a tap adds a row instead of playing it.
        tap(videos(), 1);
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertTrue(activity.infoMenuItem.isVisible());
        assertFalse(activity.searchItem.isVisible());
        assertEquals(2, VideoFolderGalleryFragment.instance.selectedVideos.size());
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertTrue(VideoFolderGalleryFragment.instance.selectedVideos.isEmpty());
        // Back clears the selection and unchecks the videos, but the folder stays open.
        assertFalse(AllHdVideosActivity.nonEmptyFolders.get(0).getSongs().get(0).isChecked());
        assertEquals("Movies", title());
    }

    @Test
    public void sharingSendsTheSelectedVideoOrTheFoldersVideos() {
        start();
        longPress(folders(), 0);
        click(R.id.ivShare);
        Intent folder = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, folder.getAction());
        // A folder shares all its videos in one ACTION_SEND_MULTIPLE, here two streams.
        assertEquals(2, folder.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        activity.onBackPressed();
        tap(folders(), 1);
        longPress(videos(), 0);
        click(R.id.ivShare);
        Intent video = shared();
        assertEquals(Intent.ACTION_SEND, video.getAction());
        // One video is shared with ACTION_SEND and a file Uri.
        assertEquals(Uri.fromFile(trip), video.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletingAfterTheConfirmRemovesVideosAndFolders() {
        start();
        tap(folders(), 0);
        longPress(videos(), 0);
        click(R.id.ivDelete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(clipA.exists());
        assertTrue(clipB.exists());
        assertEquals(1, videos().getAdapter().getItemCount());
        activity.onBackPressed();
        idle();
        longPress(folders(), 1);
        click(R.id.ivDelete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(trip.exists());
        // Deleting a folder's last video also removes its directory.
        assertFalse(trip.getParentFile().exists());
        assertEquals(1, folders().getAdapter().getItemCount());
        longPress(folders(), 0);
        menu(activity.infoMenuItem);
        // With Trips gone, the info dialog shows the full path of the remaining Movies folder.
        assertEquals(clipB.getParent(), text(dialog().getWindow().getDecorView(), R.id.tvFolderName));
    }

    @Test
    public void deletingFromAllVideosRemovesTheFile() {
        start();
        menu(activity.filesMenuItem);
        // Taken before the deletes, so the asserts below check that this same list object shrinks
        // from 3 to 2.
        ArrayList<Track> all = AllVideoFragment.instance.videoList;
        longPress(AllVideoFragment.instance.recyclerView, allVideosRow(clipB));
        click(R.id.ivDelete);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(clipB.exists());
        // The selection survives the cancel, so a second delete needs no new long press.
        click(R.id.ivDelete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(clipB.exists());
        assertEquals(2, all.size());
    }

    @Test
    public void deletingSeveralFromAllVideosEmptiesTheSelection() {
        start();
        menu(activity.filesMenuItem);
        longPress(AllVideoFragment.instance.recyclerView, allVideosRow(clipA));
        tap(AllVideoFragment.instance.recyclerView, allVideosRow(clipB));
        click(R.id.ivDelete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(clipA.exists());
        assertFalse(clipB.exists());
        longPress(AllVideoFragment.instance.recyclerView, 0);
        menu(activity.infoMenuItem);
        // Only trip is left, so it is row 0.
        assertEquals("trip", text(dialog().getWindow().getDecorView(), R.id.tvVideoName));
    }

    @Test
    public void renamingAVideoRenamesTheFileAndItsEntry() {
        start();
        tap(folders(), 0);
        longPress(videos(), 0);
        click(R.id.ivRename);
        type("holiday");
        press(DialogInterface.BUTTON_POSITIVE);
        // The new name keeps the old extension: "holiday" becomes holiday.mp4.
        File renamed = new File(clipA.getParent(), "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(clipA.exists());
        assertEquals(renamed.getAbsolutePath(), AllHdVideosActivity.nonEmptyFolders.get(0).getSongs().get(0).getPath());
    }

    @Test
    public void renamingAFolderRenamesTheDirectoryAndItsEntry() {
        start();
        longPress(folders(), 1);
        click(R.id.ivRename);
        type("Holidays");
        press(DialogInterface.BUTTON_POSITIVE);
        File renamed = storage("Holidays");
        assertTrue(new File(renamed, "trip.mp4").exists());
        Playlist folder = AllHdVideosActivity.nonEmptyFolders.get(1);
        assertEquals("Holidays", folder.artPath);
        assertEquals(renamed.getAbsolutePath(), folder.getName());
        assertEquals("Holidays", text(row(folders(), 1), R.id.tvFolderName));
        assertEquals(new File(renamed, "trip.mp4").getAbsolutePath(), folder.getSongs().get(0).getPath());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        // A second rename to "Movies", a name already taken, changes neither the directory nor the
        // entry.
        longPress(folders(), 1);
        click(R.id.ivRename);
        type("Movies");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(renamed, "trip.mp4").exists());
        assertEquals("Holidays", folder.artPath);
        assertEquals(renamed.getAbsolutePath(), folder.getName());
    }

    @Test
    public void renamingInAllVideosRenamesTheFile() throws Exception {
        // A second video titled "trip" in Movies, 10 bytes long.
        File twin = file("Movies/trip.mp4", 10, 1_000_000_000L);
        start();
        menu(activity.filesMenuItem);
        ArrayList<Track> all = AllVideoFragment.instance.videoList;
        // The first of the two videos titled "trip"
        File first = allVideosRow(trip) < allVideosRow(twin) ? trip : twin;
        File other = first == trip ? twin : trip;
        longPress(AllVideoFragment.instance.recyclerView, allVideosRow(first));
        click(R.id.ivRename);
        type("road");
        press(DialogInterface.BUTTON_POSITIVE);
        File road = new File(first.getParent(), "road.mp4");
        assertTrue(road.exists());
        assertFalse(first.exists());
        assertTrue(other.exists());
        assertNotNull(track(road.getAbsolutePath(), all));
        // A finished rename also clears the selection.
        assertTrue(AllVideoFragment.instance.selectedVideos.isEmpty());
    }

    @Test
    public void aBlankOrTakenNameRenamesNothing() {
        start();
        tap(folders(), 0);
        longPress(videos(), 0);
        click(R.id.ivRename);
        // A name of only spaces is ignored.
        type("   ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(clipA.exists());
        assertEquals(clipA.getAbsolutePath(), AllHdVideosActivity.nonEmptyFolders.get(0).getSongs().get(0).getPath());
        click(R.id.ivRename);
        // A name taken by clipB is refused too; clipB's 1000-byte length shows it was not
        // overwritten.
        type("clipB");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(clipA.exists());
        assertEquals(1000, clipB.length());
        assertEquals(clipA.getAbsolutePath(), AllHdVideosActivity.nonEmptyFolders.get(0).getSongs().get(0).getPath());
    }

    @Test
    public void infoShowsTheFolderOrVideoDetails() {
        start();
        longPress(folders(), 0);
        menu(activity.infoMenuItem);
        View info = dialog().getWindow().getDecorView();
        assertEquals(clipA.getParent(), text(info, R.id.tvFolderName));
        assertEquals("2 - Video", text(info, R.id.tvContailsValue));
        // 3000 + 1000 = 4000 bytes, and 4000 / 1024 = 3.906, shown as 3.9 KB.
        assertEquals("3.9 KB", text(info, R.id.tvTotalSizeValue));
        press(DialogInterface.BUTTON_POSITIVE);
        activity.onBackPressed();
        tap(folders(), 0);
        longPress(videos(), 0);
        menu(activity.infoMenuItem);
        info = dialog().getWindow().getDecorView();
        assertEquals("clipA", text(info, R.id.tvVideoName));
        assertEquals("00:01:05", text(info, R.id.tvVideoDuration));
        // 3000 / 1024 = 2.93, shown as 2.9 KB.
        assertEquals("2.9 KB", text(info, R.id.tvVideoSize));
    }

    @Test
    public void infoOnSeveralFoldersSumsTheirVideos() {
        start();
        longPress(folders(), 0);
        tap(folders(), 1);
        menu(activity.infoMenuItem);
        View info = dialog().getWindow().getDecorView();
        assertEquals("3 - Video", text(info, R.id.tvContailsValue));
        // 4000 + 5000 = 9000 bytes, and 9000 / 1024 = 8.79, shown as 8.8 KB, so the value is
        // rounded, not cut.
        assertEquals("8.8 KB", text(info, R.id.tvTotalSizeValue));
        // The folder-name row is hidden when several folders are selected.
        assertEquals(View.GONE, info.findViewById(R.id.llFolderName).getVisibility());
    }

    void sortBy(int... buttons) {
        // Opens the sort dialog, clicks each radio button in the given order, then confirms.
        shadowOf(activity).clickMenuItem(R.id.group_item_sorts);
        idle();
        for (int button : buttons) {
            dialog().findViewById(button).performClick();
        }
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void sortingBySizeReordersTheFolderList() {
        start();
        sortBy(R.id.rb_sort_size);
        // Larger first: Trips with 5000 bytes comes before Movies with 3000 + 1000.
        assertEquals("Trips", folderNames().get(0));
        assertEquals("Trips", text(row(folders(), 0), R.id.tvFolderName));
        // Inside Movies, clipA (3000) now comes before clipB (1000).
        assertEquals("clipA", AllHdVideosActivity.nonEmptyFolders.get(1).getSongs().get(0).getTitle());
    }

    @Test
    public void sortingByDateOrdersFoldersAndAnOpenFolderNewestFirst() {
        // The directories' own times are set after their files were written, so that Trips (2e9)
        // is newer than Movies (1e9).
        clipA.getParentFile().setLastModified(1_000_000_000L);
        trip.getParentFile().setLastModified(2_000_000_000L);
        start();
        sortBy(R.id.rb_sort_date);
        // Newest first, so Trips comes before Movies.
        assertEquals("Trips", folderNames().get(0));
        tap(folders(), 1);
        // Switching to name and back to date makes the date sort act on the open Movies folder:
        // clipB (3e9) before clipA (1e9).
        sortBy(R.id.rb_sort_name);
        sortBy(R.id.rb_sort_date);
        assertEquals("clipB", text(row(videos(), 0), R.id.tvVideoName));
    }

    @Test
    public void theLastPickedSortButtonWins() {
        clipA.getParentFile().setLastModified(1_000_000_000L);
        trip.getParentFile().setLastModified(2_000_000_000L);
        start();
        // Date would put Trips first, but name was clicked last, so Movies leads.
        sortBy(R.id.rb_sort_date, R.id.rb_sort_name);
        assertEquals("Movies", folderNames().get(0));
    }

    @Test
    public void sortingAppliesToTheAllVideosList() {
        start();
        menu(activity.filesMenuItem);
        sortBy(R.id.rb_sort_size);
        ArrayList<Track> all = AllVideoFragment.instance.videoList;
        // By size: trip 5000, then clipA 3000.
        assertEquals("trip", all.get(0).getTitle());
        assertEquals("clipA", all.get(1).getTitle());
        sortBy(R.id.rb_sort_name);
        assertEquals("clipA", all.get(0).getTitle());
        // A file removed outside the app sorts last, and the others keep their order.
        clipB.delete();
        sortBy(R.id.rb_sort_date);
        // Newest first, clipB (3e9) would lead; once it is gone it drops to index 2 behind trip
        // (2e9).
        assertEquals("trip", all.get(0).getTitle());
        assertEquals("clipB", all.get(2).getTitle());
    }

    @Test
    public void filesShowsAllVideosAndAllFoldersGoesBack() {
        start();
        menu(activity.filesMenuItem);
        assertEquals(activity.getString(R.string.videos_fragment_title), title());
        assertEquals(3, AllVideoFragment.instance.recyclerView.getAdapter().getItemCount());
        // Row 0 is clipB, not clipA, so this list does not open in name order.
        assertEquals("clipB", text(row(AllVideoFragment.instance.recyclerView, 0), R.id.tvVideoName));
        menu(activity.allFoldersMenuItem);
        assertEquals(activity.getString(R.string.app_name), title());
        assertEquals(2, folders().getAdapter().getItemCount());
    }

    // Picks the suggestion as the search box's drop-down would.
    void search(String name) {
        SearchView searchView = (SearchView) activity.searchItem.getActionView();
        AutoCompleteTextView searchText = searchView.findViewById(R.id.search_src_text);
        // A throwaway ListView hosts the search box's adapter so the suggestions can be read and
        // one can be clicked.
        ListView suggestions = new ListView(activity);
        suggestions.setAdapter(searchText.getAdapter());
        // One suggestion for each of the three video titles.
        assertEquals(3, suggestions.getCount());
        for (int position = 0; position < suggestions.getCount(); position++) {
            if (suggestions.getItemAtPosition(position).equals(name)) {
                // The search box's own listener is called directly, with the position passed as
                // the id too.
                searchText.getOnItemClickListener().onItemClick(suggestions, null, position, position);
            }
        }
        idle();
    }

    @Test
    public void pickingASuggestionShowsTheFirstMatch() {
        start();
        search("trip");
        assertEquals(View.VISIBLE, activity.searchResultLayout.getVisibility());
        assertEquals(View.GONE, activity.contentContainer.getVisibility());
        // The search result replaces the content and shows the matching video.
        assertEquals("trip", text(activity.searchResultLayout, R.id.tvVideoNameSearch));
        click(R.id.llSearchResult);
        Bundle info = started().getBundleExtra("video_info");
        // Clicking the result plays a list that starts with trip.
        assertEquals(trip.getAbsolutePath(), ((Track) ((ArrayList<?>) info.getSerializable("video_list")).get(0)).getPath());
        activity.onBackPressed();
        // Back hides the result and brings the content back.
        assertEquals(View.GONE, activity.searchResultLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.contentContainer.getVisibility());
    }

    @Test
    public void theSearchResultCanBeSharedInspectedRenamedAndDeleted() {
        start();
        search("clipB");
        // A long press on the search result starts selection, so the bottom bar's actions apply to
        // it.
        activity.searchResultLayout.performLongClick();
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        click(R.id.ivShare);
        assertEquals(Uri.fromFile(clipB), shared().getParcelableExtra(Intent.EXTRA_STREAM));
        menu(activity.infoMenuItem);
        assertEquals("clipB", text(dialog().getWindow().getDecorView(), R.id.tvVideoName));
        press(DialogInterface.BUTTON_POSITIVE);
        click(R.id.ivRename);
        type("later");
        press(DialogInterface.BUTTON_POSITIVE);
        File renamed = new File(clipB.getParent(), "later.mp4");
        assertTrue(renamed.exists());
        // The renamed entry stays at clipB's place in the Movies folder.
        assertEquals(renamed.getAbsolutePath(), AllHdVideosActivity.nonEmptyFolders.get(0).getSongs().get(1).getPath());
        start();
        search("later");
        click(R.id.ivDelete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(renamed.exists());
        assertEquals(1, AllHdVideosActivity.nonEmptyFolders.get(0).getSongs().size());
    }

    @Test
    public void renamingTheSearchResultLeavesVideosWhoseNamesHoldIt() throws Exception {
        trip.delete();
        File clip = file("Movies/clip.mp4", 10, 1_000_000_000L);
        start();
        // clip, clipA and clipB all contain "clip"; the suggestion picked is the exact title.
        search("clip");
        activity.searchResultLayout.performLongClick();
        click(R.id.ivRename);
        type("short");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(clip.getParent(), "short.mp4").exists());
        ArrayList<Track> movies = AllHdVideosActivity.nonEmptyFolders.get(0).getSongs();
        // Only clip.mp4 is renamed; clipA and clipB keep their paths.
        assertNotNull(track(clipA.getAbsolutePath(), movies));
        assertNotNull(track(clipB.getAbsolutePath(), movies));
    }

    @Test
    public void refreshPicksUpANewFile() throws Exception {
        start();
        // Written after the screen loaded, so only the refresh can show it.
        file("Clips/new.mp4", 100, 4_000_000_000L);
        menu(activity.refreshMenuItem);
        assertEquals(3, folders().getAdapter().getItemCount());
        assertTrue(folderNames().contains("Clips"));
    }

    @Test
    public void foldersGroupTheirOwnVideosWhenSubfoldersInterleave() throws Exception {
        // By path, Movies/m/inner.mp4 sorts between Movies/clipB and Movies/zed, so a path-ordered
        // scan leaves Movies and Movies/m interleaved.
        file("Movies/m/inner.mp4", 100, 1_000_000_000L);
        file("Movies/zed.mp4", 100, 1_000_000_000L);
        start();
        for (Playlist folder : AllHdVideosActivity.nonEmptyFolders) {
            for (Track video : folder.getSongs()) {
                assertEquals(folder.getName(), new File(video.getPath()).getParent());
            }
        }
        // Movies, Movies/m and Trips, with each video under its own parent.
        assertEquals(3, AllHdVideosActivity.nonEmptyFolders.size());
    }

    @Test
    public void backLeavesEachLevelThenReturnsHome() {
        start();
        menu(activity.filesMenuItem);
        longPress(AllVideoFragment.instance.recyclerView, 0);
        // The first back only ends the selection and leaves the all-videos list open.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertEquals(activity.getString(R.string.videos_fragment_title), title());
        // The second back returns to the folder list.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.app_name), title());
        longPress(folders(), 0);
        // On the folder list, back first clears the folder selection.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertFalse(AllHdVideosActivity.nonEmptyFolders.get(0).selected);
        activity.onBackPressed();
        // The last back opens HomeActivity and finishes this screen.
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    Activity startWithoutWritePermission() {
        // Only write is denied, on top of the storage access granted for every test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start();
    }

    void answerWrite(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the last request with its own code and a single result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    @Test
    public void writeIsAskedForAndGrantingLoadsTheFolders() {
        startWithoutWritePermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Nothing loads while write is refused.
        assertEquals(0, folders().getAdapter().getItemCount());
        answerWrite(PackageManager.PERMISSION_GRANTED);
        assertEquals(2, folders().getAdapter().getItemCount());
    }

    @Test
    public void aRefusalIsAskedAgainWhileARationaleMayShow() {
        startWithoutWritePermission();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answerWrite(PackageManager.PERMISSION_DENIED);
        // While a rationale may show, a refusal is met with a new request.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aRefusalForGoodLeadsToTheSettingsAndBack() {
        startWithoutWritePermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        answerWrite(PackageManager.PERMISSION_DENIED);
        // With no rationale allowed, a refusal shows the permission dialog, whose positive button
        // opens the app's settings.
        assertEquals(activity.getString(R.string.permission_dialog_title), text(dialog().getWindow().getDecorView(), R.id.alertTitle));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
        Host.grantStorage();
        // onResume is called directly, as on return from the settings screen, and then loads the
        // folders.
        VideoFolderGalleryFragment.instance.onResume();
        idle();
        assertEquals(2, folders().getAdapter().getItemCount());
    }

    @Test
    public void exitOnTheSettingsDialogClosesTheScreen() {
        startWithoutWritePermission();
        answerWrite(PackageManager.PERMISSION_DENIED);
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button closes the screen.
        assertTrue(activity.isFinishing());
    }
}
