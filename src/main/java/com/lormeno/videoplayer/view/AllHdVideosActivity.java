/*
 * Lists the device's videos from the MediaStore and groups them into folders by bucket id. It
 * hosts a folder gallery fragment and an all-videos fragment, and sends menu, bottom-bar and back
 * actions to whichever view is current. loadVideoFolders fills the static folders, nonEmptyFolders
 * and seenBucketIds lists, and the search filter, rename, delete and play code read and change
 * those lists in place. Mode flags (allFilesMode, searchActive, folderOpened, folderSelectionMode,
 * searchSelectionMode) decide where each action goes, and onBackPressed unwinds them one level at
 * a time. The last-played folder and title kept in PlayerPreferences let the last-play button
 * restart playback, after an interstitial ad when one is loaded.
 */
package com.lormeno.videoplayer.view;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.VideoPlayer.PlayerPreferences;
import com.lormeno.videoplayer.adapter.AllVideosAdapter;
import com.lormeno.videoplayer.adapter.VideoFolderAdapter;
import com.lormeno.videoplayer.adapter.VideoGalleryAdapter;
import com.lormeno.videoplayer.callback.FragmentListener;
import com.lormeno.videoplayer.fragments.AllVideoFragment;
import com.lormeno.videoplayer.fragments.VideoFolderGalleryFragment;
import com.lormeno.videoplayer.model.Playlist;
import com.lormeno.videoplayer.model.Playlist.Track;
import com.lormeno.videoplayer.util.AppUtils;
import com.lormeno.videoplayer.util.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

/**
 * Implements Filterable for the search box and FragmentListener so that both fragments report taps
 * and selection changes back here. The activity then uses its mode flags to decide which fragment
 * acts on them.
 */
public class AllHdVideosActivity extends AppCompatActivity implements View.OnClickListener, Filterable, FragmentListener {
    /**
     * Every bucket met in the MediaStore cursor, in the order it was first seen; entry i belongs
     * to seenBucketIds.get(i). The list is static, so it outlives the activity instance and other
     * classes can read it.
     */
    public static ArrayList<Playlist> folders;
    /**
     * The folders from the folders list that hold at least one video, sorted by the saved sort
     * order. The UI, search, rename and last-play lookup all work on this list.
     */
    public static ArrayList<Playlist> nonEmptyFolders;
    /**
     * Bucket ids in the same order as folders, so loadVideoFolders can find the folder of a
     * repeated bucket with indexOf.
     */
    public static ArrayList<String> seenBucketIds;
    /**
     * True while one folder's videos are shown instead of the folder list. The sort dialog,
     * refresh, play and back logic all branch on it.
     */
    public static Boolean folderOpened = false;
    /**
     * Index into nonEmptyFolders of the folder last opened; the sort dialog sorts that folder's
     * songs.
     */
    public static int selectedFolderIndex = 0;
    /**
     * False means the bottom-bar actions apply to selected folders; true means they apply to
     * selected videos inside an open folder. The two selection callbacks set it.
     */
    public static boolean folderSelectionMode = false;
    /**
     * Working counter for loadVideoFolders, which must start a load at 0. The load resets it at
     * its end, and the refresh, sort and back paths reset it before reloading.
     */
    public static int currentFolderPosition = 0;
    /**
     * Assigned in onCreate. Static code such as loadVideoFolders reads the sort order from it, so
     * it needs an activity to have been created first.
     */
    static PlayerPreferences playerPrefs;
    /**
     * Projection shared by loadVideoFolders and queryVideos. readVideos and the folder loop look
     * columns up by name, and getColumnIndexOrThrow throws for a column missing from this list.
     */
    private static String[] mediaColumns = new String[]{MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_TAKEN};
    public LinearLayout bottomBar;
    public ImageView lastPlayButton;
    public LinearLayout searchResultLayout;
    public FrameLayout contentContainer;
    public AllVideoFragment allVideosFragment;
    public boolean singleItemSelected;
    public MenuItem refreshMenuItem;
    public MenuItem infoMenuItem;
    public MenuItem playMenuItem;
    public MenuItem groupMenuItem;
    public MenuItem allFoldersMenuItem;
    public MenuItem filesMenuItem;
    public MenuItem searchItem;
    /**
     * Tracks matching the last search pick, at most one per folder. The search bar shows, plays,
     * shares, renames and deletes entry 0.
     */
    public ArrayList<Track> searchResults = new ArrayList<>();
    /**
     * Set by the delete dialog when the removed video's title equals the saved last-played title,
     * so that the last-play button can be hidden.
     */
    boolean currentVideoDeleted = false;
    RecyclerView searchRecyclerView;
    VideoFolderGalleryFragment folderGalleryFragment;
    ImageView searchThumb;
    TextView searchDuration;
    TextView searchName;
    boolean searchActive;
    MenuItem searchViewItem;
    ArrayAdapter<String> suggestionAdapter;
    ImageView shareButton;
    ImageView deleteButton;
    Toolbar toolbar;
    /**
     * True while the all-videos fragment is shown. Most dispatch code checks it before
     * searchActive, so it wins when both are set.
     */
    boolean allFilesMode;
    /**
     * True after a long press on the search result; the next tap on the result then leaves
     * selection instead of playing.
     */
    boolean searchSelectionMode;
    private InterstitialAd interstitialAd;
    /**
     * Action to run when the interstitial closes; 101 is the only value this class sets.
     */
    private int pendingAction;
    /**
     * Turns each remaining row of the cursor into a Track, starting from the cursor's current
     * position, so a cursor that has already moved forward skips rows. DATE_ADDED holds seconds
     * and is multiplied by 1000 before formatting, so 1600000000 becomes 1600000000000 ms.
     * Long.parseLong throws on a null or non-numeric column, and that exception ends the method.
     * The cursor is not closed here; queryVideos closes it.
     */
    public static ArrayList<Track> readVideos(Cursor videoCursor) {
        ArrayList<Track> videoList = new ArrayList<>();
        while (videoCursor.moveToNext()) {
            Track song = new Track();
            song.setDuration(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))));
            // The data path is stored twice, as the path and again as the note.
            song.setPath(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            song.setTitle(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
            song.setGenre(AppUtils.formatDate(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow
                    (MediaStore.Video.Media.DATE_ADDED))) * 1000));
            song.setAlbum(AppUtils.formatDurationString(videoCursor.getString(videoCursor.getColumnIndexOrThrow
                    (MediaStore.Video.Media.DURATION))));
            song.setAlbumArt(videoCursor.getString(videoCursor.getColumnIndexOrThrow
                    (MediaStore.Video.Media.RESOLUTION)));
            song.setDateAdded(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))));
            song.setArtists(AppUtils.formatByteCount(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow
                    (MediaStore.Video.Media.SIZE))), false));
            song.setNote(videoCursor.getString(videoCursor.getColumnIndexOrThrow
                    (MediaStore.Video.Media.DATA)));
            song.setPlaylistName(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
            videoList.add(song);

        }
        return videoList;
    }

    /**
     * Rebuilds the three static folder lists from a fresh MediaStore query, then filters and sorts
     * them. Rows come ordered by file path, descending, and folders are created in the order their
     * bucket first appears. The lists are cleared first, so they must already exist, which
     * onCreate ensures. Any exception inside the try is logged; depending on where it struck,
     * folders may be partly built and nonEmptyFolders empty or unsorted.
     */
    public static void loadVideoFolders(Context context) {
        folders.clear();
        nonEmptyFolders.clear();
        seenBucketIds.clear();
        Uri scanFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()));       //Scanning file to add all changes to media store
        // sendBroadcast returns at once, so the query below does not wait for this scan and reads
        // the media store as it is at that moment.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFileUri));
        Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, MediaStore.Video.Media.DATA + " DESC");
        try {
            // With assertions off, as is usual at runtime, a null cursor passes this line, and the
            // NullPointerException on the next line is caught below.
            assert videoCursor != null;
            // If the query returned no rows, moveToFirst fails and the first getString in the do
            // loop throws, so an empty store ends in the catch with no folders.
            videoCursor.moveToFirst();
            int bucketNameColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            // A row whose bucket id has not been seen starts a new folder. Any later row of
            // that bucket is appended to its folder.
            do {
                // A new Playlist is built for every row, but only a row of an unseen bucket adds
                // it to folders.
                Playlist videoFolder = new Playlist();
                String bucketName = videoCursor.getString(bucketNameColumn);
                String bucketId = videoCursor.getString(bucketIdColumn);
                if (!seenBucketIds.contains(bucketId)) {
                    seenBucketIds.add(bucketId);
                    // artPath holds the bucket display name, which becomes the toolbar title when
                    // the folder opens. name holds the parent directory's absolute path, which is
                    // used for sorting, last-play lookup and playVideo.
                    videoFolder.artPath = bucketName;
                    String fullPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // The parent is the directory holding the file: /sdcard/Movies/a.mp4 gives
                    // /sdcard/Movies.
                    File parentDir = new File(fullPath).getParentFile();
                    videoFolder.name = parentDir.getAbsolutePath();
                    String size = AppUtils.formatByteCount(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))), false);
                    Long sizeLong = Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                    videoFolder.setSubtitle(size);
                    // The folder's size fields come from the first row of its bucket only; later
                    // rows of the bucket do not update them.
                    videoFolder.setCreatedAt(sizeLong);
                    folders.add(videoFolder);
                    String duration = AppUtils.formatHms(videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                    String resolution = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                    String dateAdded = AppUtils.formatDate(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow
                            (MediaStore.Video.Media.DATE_ADDED))) * 1000);
                    Long bytes = Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                    String mimeType = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    // The counter yields the new folder's index. Starting from 0, the first folder
                    // makes it 1, which equals size 1, so it drops back to 0. The second folder
                    // makes it 1 with size 2 and it stays; the third makes it 2 with size 3. This
                    // matches folders.size() - 1 only when the counter is 0 at the start of the
                    // load.
                    currentFolderPosition++;
                    if (currentFolderPosition == folders.size()) {
                        currentFolderPosition = folders.size() - 1;
                    }
                    // The first row of a bucket becomes the first song of the folder just created.
                    folders.get(currentFolderPosition).songs.add(new Track(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE)), videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA)), videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media._ID)), duration, size, resolution, dateAdded, bytes, mimeType));
                } else {
                    // Seen bucket: the row is added to that bucket's folder. Folders are created
                    // in the same order as seenBucketIds, so the index matches.
                    String size = AppUtils.formatByteCount(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))), false);
                    String duration = AppUtils.formatHms(videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                    String resolution = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                    String dateAdded = AppUtils.formatDate(Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow
                            (MediaStore.Video.Media.DATE_ADDED))) * 1000);
                    Long bytes = Long.parseLong(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                    String mimeType = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    folders.get(seenBucketIds.indexOf(bucketId)).songs.add(new Track(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE)), videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA)), videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media._ID)), duration, size, resolution, dateAdded, bytes, mimeType));
                }
            } while (videoCursor.moveToNext());

            videoCursor.close();

            // Each folder created above gets its first song at once, so every complete folder
            // passes this check. It is this copy, not folders, that gets sorted.
            for (int index = 0; index < folders.size(); index++) {
                if (folders.get(index).getSongs().size() > 0) {
                    nonEmptyFolders.add(folders.get(index));
                }
            }
            // Sort code 0 (name), like any unknown code, orders folders by directory path and
            // songs by title, ignoring case in both.
            if (playerPrefs.getInt(PlayerPreferences.SORT_ORDER, 0) == 0) {
                Collections.sort(nonEmptyFolders, new NameComparator());
                for (int counter = 0; counter < nonEmptyFolders.size(); counter++) {
                    Collections.sort(nonEmptyFolders.get(counter).getSongs(), new Comparator<Track>() {
                        @Override
                        public int compare(Track a1, Track a2) {
                            return a1.getTitle().compareToIgnoreCase(a2.getTitle());
                        }
                    });
                }
            } else if (playerPrefs.getInt(PlayerPreferences.SORT_ORDER, 0) == 1) {
                // Code 1 orders folders by the directory's last-modified time and songs by each
                // file's last-modified time, newest first in both.
                Collections.sort(nonEmptyFolders, new ModifiedTimeComparator());
                for (int counter = 0; counter < nonEmptyFolders.size(); counter++) {
                    Collections.sort(nonEmptyFolders.get(counter).getSongs(), new Comparator<Track>() {
                        @Override
                        public int compare(Track a1, Track a2) {
                            // A file missing from disk has lastModified 0 and sorts last.
                            File file1 = new File(a1.getPath());
                            File file2 = new File(a2.getPath());
                            if (file1.lastModified() > file2.lastModified()) {
                                return -1;
                            } else if (file1.lastModified() < file2.lastModified()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
            } else if (playerPrefs.getInt(PlayerPreferences.SORT_ORDER, 0) == 2) {
                // Code 2 ranks folders by the sum of their songs' getDateAdded values, largest
                // first; the unary plus in m1 + +x changes nothing. With songs of 5 and 3 in one
                // folder and a song of 10 in another, the sums are 8 and 10, so the second folder
                // comes first.
                Collections.sort(nonEmptyFolders, new Comparator<Playlist>() {
                    @Override
                    public int compare(Playlist b1, Playlist b2) {
                        long m1 = 0, m2 = 0;
                        for (int index = 0; index < b1.getSongs().size(); index++) {
                            m1 = m1 + +b1.getSongs().get(index).getDateAdded();
                        }
                        for (int index = 0; index < b2.getSongs().size(); index++) {
                            m2 = m2 + +b2.getSongs().get(index).getDateAdded();
                        }
                        return Long.compare(m2, m1);
                    }
                });
                for (int counter = 0; counter < nonEmptyFolders.size(); counter++) {
                    // Within each folder, code 2 orders songs by getDateAdded, largest first.
                    Collections.sort(nonEmptyFolders.get(counter).getSongs(), new Comparator<Track>() {
                        @Override
                        public int compare(Track a1, Track a2) {
                            return Long.compare(a2.getDateAdded(), a1.getDateAdded());
                        }
                    });
                }
            } else {
                Collections.sort(nonEmptyFolders, new NameComparator());
                for (int counter = 0; counter < nonEmptyFolders.size(); counter++) {
                    Collections.sort(nonEmptyFolders.get(counter).getSongs(), new Comparator<Track>() {
                        @Override
                        public int compare(Track a1, Track a2) {
                            return a1.getTitle().compareToIgnoreCase(a2.getTitle());
                        }
                    });
                }
            }
        } catch (Exception e) {
            if (videoCursor != null) {
                videoCursor.close();
            }
            Log.d("Tag", e.getMessage());
            e.printStackTrace();
        }
        // Reset so that the next load's counter starts from 0 again.
        currentFolderPosition = 0;
    }

    /**
     * Removes entries depth first: a plain file is deleted, while the directory branch deletes
     * only the directory's contents. Every path touched, children included, is sent to the media
     * scanner so the store picks up the change.
     */
    public void deleteFile(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteFile(child);
                notifyMediaScanner(child.getAbsolutePath());
            }
        } else {
            file.delete();
        }
        notifyMediaScanner(file.getAbsolutePath());
    }

    /**
     * Does nothing unless both the parent directory and the source file exist, and never replaces
     * an existing file. Returns whether the rename was made.
     */
    private boolean renameFile(File file, File newfile) {
        if (file.getParentFile().exists()) {
            if (file.exists() && !newfile.exists()) {
                return file.renameTo(newfile);
            }
        }
        return false;
    }

    /**
     * Broadcasts a scan request for one path so the media store picks up whatever changed at that
     * path.
     */
    private void notifyMediaScanner(String filename) {
        Uri scanFileUri = Uri.fromFile(new File(filename));       //Scanning file to add all changes to media store
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFileUri));
    }

    /**
     * Asks before deleting. On OK it handles only selectedSongs.get(0): it takes that entry out of
     * each playlist that holds its path, deletes and rescans its file, then refreshes the folder
     * views and menu. Cancel does nothing. The search bar is hidden afterwards, whatever started
     * the delete.
     */
    private void confirmDelete(final ArrayList<Playlist> playlists, final ArrayList<Track> selectedSongs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.delete_video));
        builder.setPositiveButton(getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In each playlist, the song with the selected song's path is removed. The loop
                // then moves on to the next playlist.
                currentVideoDeleted = false;
                for (int i = 0; i < playlists.size(); i++) {
                    for (int j = 0; j < playlists.get(i).getSongs().size(); j++) {
                        if (playlists.get(i).getSongs().get(j).getPath().equals(selectedSongs.get(0).getPath())) {
                            // The match against the saved last-played value uses titles, not
                            // paths.
                            if (playlists.get(i).getSongs().get(j).getTitle().equals(playerPrefs.getString(PlayerPreferences.LAST_PLAYED_VIDEO, ""))) {
                                currentVideoDeleted = true;
                            }
                            // Breaking right after remove(j) means the shifted index is never read
                            // again.
                            playlists.get(i).getSongs().remove(j);
                            break;
                        }
                    }
                    // These calls run once per playlist in the outer loop. After the first pass
                    // the file is already gone, so later passes only repeat the delete attempt and
                    // the scan.
                    deleteFile(new File(selectedSongs.get(0).getPath()));
                    notifyMediaScanner(new File(selectedSongs.get(0).getPath()).getAbsolutePath());
                }
                // Clears the static folder-selection count so the back handler does not treat any
                // folder as still selected.
                VideoFolderAdapter.selectedCount = 0;
                searchResultLayout.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                currentFolderPosition = 0;
                // Either adapter may be null, so each is checked before it is notified.
                if (folderGalleryFragment.videoAdapter != null) {
                    folderGalleryFragment.videoAdapter.notifyDataSetChanged();
                }
                if (folderGalleryFragment.folderAdapter != null) {
                    folderGalleryFragment.folderAdapter.notifyDataSetChanged();
                }
                // Rebuilds the options menu, which also rebuilds the search suggestions from the
                // changed lists.
                supportInvalidateOptionsMenu();
                dialog.dismiss();
                if (currentVideoDeleted) {
                    setLastPlayVisible(false);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.delete_cancel_button), null);
        builder.show();
    }

    /**
     * Returns every external video as a Track, newest added first, or an empty list when the query
     * returns null. The finally block closes the cursor even if readVideos throws, and the
     * exception then propagates.
     */
    public static ArrayList<Track> queryVideos(Context context) {
        ArrayList<Track> videoList = new ArrayList<>();
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, sortOrder);
        if (videoCursor != null) {
            try {
                videoList = readVideos(videoCursor);
            } finally {
                videoCursor.close();
            }
        }
        return videoList;
    }

    /**
     * Creates the interstitial and starts its first load. Only the dismiss callback does anything:
     * it runs a pending last-play request and starts loading the next ad, so a later tap can show
     * one.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_interstitial));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // 101 marks a pending "play last video" request from the last-play button
                if (pendingAction == 101) {
                    playCurrentVideo();
                }
                reloadInterstitialAd();
            }
        });
    }

    /**
     * Loads again into the same InterstitialAd object.
     */
    private void reloadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Needs bindViews to have run, since it uses the bound views. Taps go to onClick. A long press
     * on the search result enters search selection mode once, grays the row and shows the bottom
     * bar and the selection menu.
     */
    private void setListeners() {
        lastPlayButton.setOnClickListener(this);
        searchResultLayout.setOnClickListener(this);
        searchResultLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        searchResultLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!searchSelectionMode) {
                    searchSelectionMode = true;
                    searchResultLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
                    bottomBar.setVisibility(View.VISIBLE);
                    // showSelectionActions uses menu items that onCreateOptionsMenu sets, so this
                    // needs the menu to exist by the time a result can be long-pressed.
                    showSelectionActions();
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        findViewById(R.id.ivVideoThumbSearch).setOnClickListener(this);
        findViewById(R.id.ivRename).setOnClickListener(this);
    }

    /**
     * Only caches view references. findViewById returns null for an id missing from the layout set
     * in onCreate, and that field then stays null.
     */
    private void bindViews() {
        lastPlayButton = (ImageView) findViewById(R.id.iv_last_play_track);
        toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        contentContainer = (FrameLayout) findViewById(R.id.flContainer);
        bottomBar = (LinearLayout) findViewById(R.id.llBottom);
        searchRecyclerView = (RecyclerView) findViewById(R.id.rvSearch);
        searchResultLayout = (LinearLayout) findViewById(R.id.llSearchResult);
        searchThumb = (ImageView) findViewById(R.id.ivVideoThumbSearch);
        searchDuration = (TextView) findViewById(R.id.tvVideoDurationSearch);
        searchName = (TextView) findViewById(R.id.tvVideoNameSearch);
        shareButton = (ImageView) findViewById(R.id.ivShare);
        deleteButton = (ImageView) findViewById(R.id.ivDelete);
    }

    /**
     * Must follow bindViews. It installs the toolbar as the action bar, which setTitleAndHomeUp
     * depends on, and creates both fragments once for the activity's lifetime. The folder gallery
     * is shown first.
     */
    private void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.icon_back);
        setSupportActionBar(toolbar);
        AppUtils.setTransparentWindow(this);
        folderGalleryFragment = VideoFolderGalleryFragment.newInstance();
        allVideosFragment = AllVideoFragment.newInstance();
        showFragment(folderGalleryFragment);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Returns from the all-videos list to the folder gallery. It clears allFilesMode, restores the
     * app title without an up arrow and resets the load counter before the gallery is shown again;
     * folderOpened is left as it is.
     */
    private void showAllFolders() {
        Uri scanFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()));       //Scanning file to add all changes to media store
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFileUri));
        allFilesMode = false;
        setTitleAndHomeUp(getString(R.string.app_name), false);
        currentFolderPosition = 0;
        showFragment(folderGalleryFragment);
        allFilesMode = false;
    }

    /**
     * Renames the file of searchResults.get(0) to the typed name, keeping the old extension. The
     * matching song's path in nonEmptyFolders is updated only if the rename on disk succeeds. The
     * title is left unchanged, and nothing is rescanned here.
     */
    private void showRenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.rename_file));
        builder.setMessage(getString(R.string.rename_video));
        final EditText input = new EditText(this);
        builder.setView(input);
        // The field is prefilled with the track title, not the file name, so the suggested text
        // can differ from the name on disk.
        input.setText(searchResults.get(0).title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A blank or all-space name skips everything; the dialog still closes, since
                // AlertDialog buttons dismiss it by default.
                if (input.getText().toString().trim().length() > 0) {
                    for (int i = 0; i < nonEmptyFolders.size(); i++) {
                        for (int j = 0; j < nonEmptyFolders.get(i).getSongs().size(); j++) {
                            for (int k = 0; k < searchResults.size(); k++) {
                                if (nonEmptyFolders.get(i).getSongs().get(j).getPath().equals(searchResults.get(0).getPath())) {
                                    String dir = new File(nonEmptyFolders.get(i).getSongs().get(j).getPath()).getParentFile().getAbsolutePath();
                                    // The extension includes the dot, and a name without one has
                                    // none. Renaming "/sdcard/Movies/clip.mp4" to " trip " gives
                                    // "/sdcard/Movies/trip.mp4".
                                    String fileName = new File(searchResults.get(0).getPath()).getName();
                                    String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                                    // renameFile refuses when the target exists, so a name already
                                    // used in the folder leaves both the file and the stored path
                                    // untouched.
                                    if (renameFile(new File(searchResults.get(0).getPath()), new File(dir + "/" + input.getText().toString().trim() + extension))) {
                                        // The filter adds folder songs to searchResults directly,
                                        // so the search result and this folder entry are the same
                                        // Track and setPath updates both.
                                        nonEmptyFolders.get(i).getSongs().get(j).setPath(dir + "/" + input.getText().toString().trim() + extension);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    searchResultLayout.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    supportInvalidateOptionsMenu();
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void shareVideo() {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Uri.parse("file://" + searchResults.get(0).getPath());
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String extra = getString(R.string.let_me_recommand) + "\n\n";
        extra += getString(R.string.applink);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, extra);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
    }

    /**
     * Shows the sort choices and, on OK, applies the saved code to whatever is visible. The
     * all-videos fragment sorts its own list, an open folder is sorted here, and otherwise the
     * folder list is reloaded by the gallery fragment.
     */
    private void showSortDialog() {
        RadioButton nameButton, dateButton, sizeButton;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogExit);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.sorting, null);
        nameButton = (RadioButton) dialogView.findViewById(R.id.rb_sort_name);
        dateButton = (RadioButton) dialogView.findViewById(R.id.rb_sort_date);
        sizeButton = (RadioButton) dialogView.findViewById(R.id.rb_sort_size);
        // Each button writes its code as soon as it is checked; the button it unchecks writes
        // nothing. Pressing Cancel does not bring back the previous order.
        nameButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    playerPrefs.setInt(PlayerPreferences.SORT_ORDER, 0);
                }
            }
        });
        dateButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    playerPrefs.setInt(PlayerPreferences.SORT_ORDER, 1);
                }
            }
        });
        sizeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    playerPrefs.setInt(PlayerPreferences.SORT_ORDER, 2);
                }
            }
        });
        builder.setTitle(getString(R.string.sort_dialog_title));
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (allFilesMode) {
                    allVideosFragment.sortVideos();
                    allVideosFragment.adapter.notifyDataSetChanged();
                } else if (folderOpened) {
                    // Codes checked here: 0 is title (case-sensitive, unlike the ignore-case order
                    // of loadVideoFolders), 2 is file length, 1 is last-modified time, and
                    // anything else is title.
                    if (playerPrefs.getInt(PlayerPreferences.SORT_ORDER, 0) == 0) {
                        Collections.sort(nonEmptyFolders.get(selectedFolderIndex).getSongs(), new Comparator<Track>() {
                            @Override
                            public int compare(Track a1, Track a2) {
                                return a1.getTitle().compareTo(a2.getTitle());
                            }
                        });
                    } else if (playerPrefs.getInt(PlayerPreferences.SORT_ORDER, 0) == 2) {
                        // Size here is read from disk with File.length, largest first. A missing
                        // file has length 0 and sorts last.
                        Collections.sort(nonEmptyFolders.get(selectedFolderIndex).getSongs(), new Comparator<Track>() {
                            @Override
                            public int compare(Track a1, Track a2) {
                                File file1 = new File(a1.getPath());
                                File file2 = new File(a2.getPath());
                                if (file1.length() > file2.length()) {
                                    return -1;
                                } else if (file1.length() < file2.length()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                    } else if (playerPrefs.getInt(PlayerPreferences.SORT_ORDER, 0) == 1) {
                        Collections.sort(nonEmptyFolders.get(selectedFolderIndex).getSongs(), new Comparator<Track>() {
                            @Override
                            public int compare(Track a1, Track a2) {
                                File file1 = new File(a1.getPath());
                                File file2 = new File(a2.getPath());
                                if (file1.lastModified() > file2.lastModified()) {
                                    return -1;
                                } else if (file1.lastModified() < file2.lastModified()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                    } else {
                        Collections.sort(nonEmptyFolders.get(selectedFolderIndex).getSongs(), new Comparator<Track>() {
                            @Override
                            public int compare(Track a1, Track a2) {
                                return a1.getTitle().compareTo(a2.getTitle());
                            }
                        });
                    }
                    // videoAdapter is used without a null check, so this branch expects the open
                    // folder's adapter to exist.
                    folderGalleryFragment.videoAdapter.notifyDataSetChanged();
                } else {
                    // Counter reset so the reload's folder indexing starts at 0.
                    currentFolderPosition = 0;
                    folderGalleryFragment.loadVideos();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.delete_cancel_button), null);
        builder.show();
    }

    /**
     * Finds the saved last-played folder by its directory path and the saved video by its title,
     * then plays from that song in the folder's current order. If either is not found, nothing
     * happens; a null saved title never matches, since equals(null) is false. The break leaves
     * only the song loop.
     */
    public void playCurrentVideo() {
        String lastPlayFolder = playerPrefs.getString(PlayerPreferences.LAST_PLAYED_FOLDER, "");
        String lastPlayVideo = playerPrefs.getString(PlayerPreferences.LAST_PLAYED_VIDEO, null);
        for (int folderIndex = 0; folderIndex < nonEmptyFolders.size(); folderIndex++) {
            if (nonEmptyFolders.get(folderIndex).getName().equals(lastPlayFolder)) {
                for (int j = 0; j < nonEmptyFolders.get(folderIndex).getSongs().size(); j++) {
                    if (nonEmptyFolders.get(folderIndex).getSongs().get(j).getTitle().equals(lastPlayVideo)) {
                        playVideo(j, nonEmptyFolders.get(folderIndex).getSongs(), nonEmptyFolders.get(folderIndex).getName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Saves folderPath as the last-played folder, then opens the player with the list and start
     * index in a bundle under video_info, and shows the last-play button. The last-played title is
     * not written here.
     */
    public void playVideo(int position, ArrayList<Track> videoList, String folderPath) {
        playerPrefs.setString(PlayerPreferences.LAST_PLAYED_FOLDER, folderPath);
        Intent player = new Intent(getApplicationContext(), HdVideoPlayerActivity.class);
        Bundle b = new Bundle();
        b.putInt("video_index", position);
        // putSerializable stores the list object itself, so every Track in it must be serializable
        // for the intent to be delivered.
        b.putSerializable("video_list", videoList);
        player.putExtra("video_info", b);
        startActivity(player);
        setLastPlayVisible(true);
    }

    /**
     * Each call replaces the container's fragment and pushes a back-stack entry named after the
     * fragment class. onBackPressed here never calls the superclass, so the back key does not pop
     * these entries.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.flContainer, fragment);
        fragmentManager.addToBackStack(fragment.getClass().getCanonicalName());
        fragmentManager.commit();
    }

    /**
     * Dispatches bottom-bar and search-bar taps by mode, checking searchActive first, then
     * allFilesMode, then folder selection. The last-play button goes through the ad first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShare:
                if (searchActive) {
                    shareVideo();
                } else if (allFilesMode) {
                    allVideosFragment.shareVideos();
                } else {
                    // folderSelectionMode true means videos inside an open folder are selected;
                    // false means whole folders are.
                    if (folderSelectionMode) {
                        folderGalleryFragment.shareVideo();
                    } else {
                        folderGalleryFragment.shareFolder();
                    }
                }
                break;
            case R.id.ivDelete:
                if (searchActive) {
                    // Delete from a search result is ignored while the all-videos list is behind
                    // it.
                    if (allFilesMode) {
                        return;
                    }
                    // Deletes the first search result from every folder that holds its path.
                    confirmDelete(nonEmptyFolders, searchResults);
                } else if (allFilesMode) {
                    allVideosFragment.deleteSelectedVideos();
                } else {
                    if (folderSelectionMode) {
                        folderGalleryFragment.deleteFiles();
                    } else {
                        folderGalleryFragment.deleteFolder();
                    }
                }
                break;
            case R.id.ivRename:
                if (searchActive) {
                    showRenameDialog();
                } else if (allFilesMode) {
                    allVideosFragment.renameSelectedVideo();
                } else {
                    if (folderSelectionMode) {
                        // Renaming videos here needs at least one selected video.
                        if (folderGalleryFragment.selectedVideos.size() > 0) {
                            folderGalleryFragment.renameVideo();
                        }
                    } else {
                        folderGalleryFragment.renameFolder();
                    }
                }
                break;
            case R.id.ivVideoThumbSearch:
            case R.id.llSearchResult:
                // Outside selection mode, a tap plays the search result and remembers its parent
                // directory as the folder.
                if (!searchSelectionMode) {
                    playVideo(0, searchResults, new File(searchResults.get(0).getPath()).getParent());
                } else {
                    searchSelectionMode = false;
                    searchResultLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    bottomBar.setVisibility(View.GONE);
                    showDefaultActions();
                }
                break;
            case R.id.iv_last_play_track:
                // Set before the ad is shown so the dismiss callback knows to play afterwards;
                // with no ad ready, playback starts at once.
                pendingAction = 101;
                if (interstitialAd != null) {
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else {
                        playCurrentVideo();
                    }
                } else {
                    playCurrentVideo();
                }
                break;
        }
    }

    /**
     * Sets things up in a fixed order: VM policy, layout, ad, preferences, static lists, then
     * views. Preferences and lists are created before setupToolbar shows the folder gallery, since
     * loadVideoFolders reads playerPrefs and clears the lists without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_hd_video_list);
        loadInterstitialAd();
        playerPrefs = PlayerPreferences.getInstance(this);
        AppUtils.setTransparentWindow(this);
        // Fresh lists are made on every create, so folders from an earlier instance are dropped.
        folders = new ArrayList<>();
        nonEmptyFolders = new ArrayList<>();
        seenBucketIds = new ArrayList<>();

        Uri scanFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()));       //Scanning file to add all changes to media store
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFileUri));

        // bindViews must come first, because setupToolbar and setListeners both use the bound
        // views.
        bindViews();
        setupToolbar();
        setListeners();
    }

    /**
     * Inflates the menu and fills the search box suggestions with every song title in
     * nonEmptyFolders at this moment. It also stores the menu items that showSelectionActions and
     * showDefaultActions toggle. It runs again after each supportInvalidateOptionsMenu, which is
     * how the suggestions follow deletes and renames.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.videofolder_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchViewItem = menu.findItem(R.id.item_search);
        final SearchView searchView = (SearchView) searchViewItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        final SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchText.setDropDownBackgroundResource(android.R.color.white);
        // Suggestions appear after one typed character.
        searchText.setThreshold(1);
        ArrayList<String> searchValues = new ArrayList<>();
        for (int j = 0; j < nonEmptyFolders.size(); j++) {
            for (int k = 0; k < nonEmptyFolders.get(j).getSongs().size(); k++) {
                if (nonEmptyFolders.get(j).getSongs().get(k).getTitle() != null) {
                    if (nonEmptyFolders.get(j).getSongs().size() > k) {
                        searchValues.add(nonEmptyFolders.get(j).getSongs().get(k).getTitle());
                    }
                }
            }
        }
        String[] stringArray = new String[searchValues.size()];
        for (int n = 0; n < searchValues.size(); n++) {
            stringArray[n] = searchValues.get(n);
        }
        suggestionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stringArray);
        searchText.setAdapter(suggestionAdapter);
        searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only picking a suggestion runs the filter. The picked title becomes the search
                // text, so its own folder yields a match.
                String selection = (String) parent.getItemAtPosition(position);
                searchText.setText(selection);
                searchView.clearFocus();
                MenuItemCompat.collapseActionView(searchViewItem);
                AppUtils.hideKeyboard(AllHdVideosActivity.this);
                getFilter().filter(selection);
            }
        });
        // Typed text alone does not filter: change events are consumed, and submit returns false
        // so the SearchView's default submit handling runs.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        infoMenuItem = menu.findItem(R.id.item_info);
        searchItem = menu.findItem(R.id.item_search);
        refreshMenuItem = menu.findItem(R.id.item_refresh);
        allFoldersMenuItem = menu.findItem(R.id.group_item_all_folders);
        filesMenuItem = menu.findItem(R.id.group_item_files);
        groupMenuItem = menu.findItem(R.id.item_group);
        playMenuItem = menu.findItem(R.id.item_play);
        return true;
    }

    /**
     * Shows details of searchResults.get(0) with the contains row hidden. The size is read from
     * the file on disk when the dialog opens.
     */
    public void showVideoInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.video_selected_info, null);
        LinearLayout nameLayout = (LinearLayout) layout.findViewById(R.id.llVideoName);
        LinearLayout locationLayout = (LinearLayout) layout.findViewById(R.id.llVideoLocation);
        LinearLayout dateLayout = (LinearLayout) layout.findViewById(R.id.llVideoDate);
        LinearLayout resolutionLayout = (LinearLayout) layout.findViewById(R.id.llVideoResolution);
        LinearLayout durationLayout = (LinearLayout) layout.findViewById(R.id.llVideoDuration);
        LinearLayout containsLayout = (LinearLayout) layout.findViewById(R.id.llVideoContains);
        LinearLayout sizeLayout = (LinearLayout) layout.findViewById(R.id.llVideoSize);
        TextView nameText = (TextView) layout.findViewById(R.id.tvVideoName);
        TextView locationText = (TextView) layout.findViewById(R.id.tvVideoLocation);
        TextView dateText = (TextView) layout.findViewById(R.id.tvVideoDate);
        TextView resolutionText = (TextView) layout.findViewById(R.id.tvVideoResolution);
        TextView durationText = (TextView) layout.findViewById(R.id.tvVideoDuration);
        TextView sizeText = (TextView) layout.findViewById(R.id.tvVideoSize);
        TextView containsText = (TextView) layout.findViewById(R.id.tvVideoContains);
        nameLayout.setVisibility(View.VISIBLE);
        locationLayout.setVisibility(View.VISIBLE);
        dateLayout.setVisibility(View.VISIBLE);
        resolutionLayout.setVisibility(View.VISIBLE);
        durationLayout.setVisibility(View.VISIBLE);
        containsLayout.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.VISIBLE);
        nameText.setText(AppUtils.getFormattedString(getApplicationContext(), searchResults.get(0).getTitle()));
        locationText.setText(AppUtils.getFormattedString(getApplicationContext(), new File(searchResults.get(0).getPath()).getParentFile().getAbsolutePath()));
        dateText.setText(AppUtils.getFormattedString(getApplicationContext(), searchResults.get(0).getGenre()));
        resolutionText.setText(AppUtils.getFormattedString(getApplicationContext(), searchResults.get(0).getAlbumArt()));
        durationText.setText(AppUtils.getFormattedString(getApplicationContext(), searchResults.get(0).getAlbum()));
        sizeText.setText(AppUtils.getFormattedString(getApplicationContext(), AppUtils.getFileSizeText(new File(searchResults.get(0).getPath()))));
        builder.setView(layout);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * Throws NullPointerException when no action bar is set, so it needs setupToolbar to have run.
     */
    public void setTitleAndHomeUp(String title, boolean homeUp) {
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(homeUp);
        getSupportActionBar().setHomeButtonEnabled(homeUp);
    }

    public void setLastPlayVisible(boolean shouldVisible) {
        if (shouldVisible) {
            lastPlayButton.setVisibility(View.VISIBLE);
        } else {
            lastPlayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handles menu taps. Every path returns true, so no item reaches the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.group_item_sorts:
                showSortDialog();
                break;
            // The "all folders" entry is checked while the folders show, and "files" unchecks it.
            case R.id.group_item_all_folders:
                showAllFolders();
                allFoldersMenuItem.setChecked(true);
                break;
            case R.id.group_item_files:
                // Switches to the flat list of all videos. allFilesMode is set before the fragment
                // is shown, so actions from that view go to allVideosFragment.
                setTitleAndHomeUp(getString(R.string.videos_fragment_title), true);
                allFilesMode = true;
                showFragment(allVideosFragment);
                allFoldersMenuItem.setChecked(false);
                return true;
            // Info follows the same order as the other actions: search first, then all videos,
            // then folder or video selection.
            case R.id.item_info:
                if (searchActive) {
                    showVideoInfo();
                } else if (allFilesMode) {
                    allVideosFragment.showVideoInfo();
                } else {
                    if (!folderSelectionMode) {
                        folderGalleryFragment.showFolderInfo();
                    } else {
                        folderGalleryFragment.showVideoInfo();
                    }
                }
                return true;
            case R.id.item_refresh:
                // TAG only records which branch ran, for the debug log.
                String TAG = "IF";
                // Both branches rescan the whole external storage root through MediaScanner and
                // reset the load counter before the fragment reloads. The open-folder branch also
                // invalidates both lists; the other branch refreshes the adapter and the menu.
                if (folderOpened) {
                    File file = new File(Environment.getExternalStorageDirectory().toString());
                    MediaScanner.scanFile(getApplicationContext(), file.getAbsolutePath());
                    currentFolderPosition = 0;
                    folderGalleryFragment.folderList.invalidate();
                    folderGalleryFragment.videoList.invalidate();
                    folderGalleryFragment.loadVideos();
                } else {
                    TAG = "ELSE";
                    File file = new File(Environment.getExternalStorageDirectory().toString());
                    MediaScanner.scanFile(getApplicationContext(), file.getAbsolutePath());
                    currentFolderPosition = 0;
                    folderGalleryFragment.loadVideos();
                    if (folderGalleryFragment.videoAdapter != null) {
                        folderGalleryFragment.videoAdapter.notifyDataSetChanged();
                    }
                    supportInvalidateOptionsMenu();
                }
                Log.d("Tag", TAG);
                return true;
            case R.id.item_play:
                ArrayList<Track> videoList;
                String parent;
                // Each branch remembers the parent of the first item, so each needs a non-empty
                // list. The play item is shown only by showSelectionActions, which runs when
                // something is selected.
                if (allFilesMode) {
                    videoList = allVideosFragment.videoList;
                    parent = new File(allVideosFragment.videoList.get(0).getPath()).getParent();
                } else if (searchActive) {
                    videoList = searchResults;
                    parent = new File(searchResults.get(0).getPath()).getParent();
                } else if (!folderOpened) {
                    videoList = new ArrayList<>();
                    // With several folders selected, their songs are joined in the order of
                    // selectedFolders, but only the first folder's path is saved as last played.
                    for (int index = 0; index < folderGalleryFragment.selectedFolders.size(); index++) {
                        videoList.addAll(folderGalleryFragment.selectedFolders.get(index).getSongs());
                    }
                    parent = folderGalleryFragment.selectedFolders.get(0).getName();
                } else {
                    videoList = folderGalleryFragment.selectedVideos;
                    parent = new File(folderGalleryFragment.selectedVideos.get(0).getPath()).getParent();
                }
                playVideo(0, videoList, parent);
                return true;
            default:
                break;
        }
        return true;

    }


    /**
     * Records the tapped folder's index, shows its bucket name as the title with an up arrow, and
     * asks the gallery to list its videos. Only the gallery fragment is handled.
     */
    @Override
    public void onFolderSelected(Fragment fragment, int position) {
        selectedFolderIndex = position;
        if (fragment.getClass().getCanonicalName().equals(folderGalleryFragment.getClass().getCanonicalName())) {
            setTitleAndHomeUp(nonEmptyFolders.get(position).artPath, true);
            folderGalleryFragment.showFolderVideos(position);
        }
    }

    /**
     * Updates folder selection in the gallery and clears folderSelectionMode so the bottom bar
     * acts on folders. singleItemSelected is true when exactly one folder is selected and also
     * when none is: 1 gives true, 2 gives false, 0 gives true.
     */
    @Override
    public void onFolderSelectedChanged(Fragment fragment, int position, boolean b) {
        if (fragment.getClass().getCanonicalName().equals(folderGalleryFragment.getClass().getCanonicalName())) {
            folderGalleryFragment.toggleFolderSelection(position, b);
            if (folderGalleryFragment.selectedFolders.size() > 0) {
                folderSelectionMode = false;
                showSelectionActions();
                bottomBar.setVisibility(View.VISIBLE);
                singleItemSelected = folderGalleryFragment.selectedFolders.size() == 1;
            } else {
                showDefaultActions();
                singleItemSelected = true;
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onVideoSelected(Fragment fragment, int position) {
        if (fragment.getClass().getCanonicalName().equals(folderGalleryFragment.getClass().getCanonicalName())) {
            folderGalleryFragment.playVideo(position);
        } else if (fragment.getClass().getCanonicalName().equals(allVideosFragment.getClass().getCanonicalName())) {
            allVideosFragment.playVideo(position);
        }
    }

    /**
     * Works like the folder version, but for videos. In the gallery it sets folderSelectionMode so
     * that actions target the open folder's selected videos; in the all-videos list only the bar
     * and the menu change.
     */
    @Override
    public void onVideoSelectedChanged(Fragment fragment, int position, boolean b) {
        if (fragment.getClass().getCanonicalName().equals(folderGalleryFragment.getClass().getCanonicalName())) {
            folderSelectionMode = true;
            folderGalleryFragment.toggleVideoSelection(position, b);
            if (folderGalleryFragment.selectedVideos.size() > 0) {
                showSelectionActions();
                bottomBar.setVisibility(View.VISIBLE);
                singleItemSelected = folderGalleryFragment.selectedVideos.size() == 1;
            } else {
                showDefaultActions();
                singleItemSelected = true;
                bottomBar.setVisibility(View.GONE);
            }
        } else if (fragment.getClass().getCanonicalName().equals(allVideosFragment.getClass().getCanonicalName())) {
            allVideosFragment.setItemSelected(position, b);
            if (allVideosFragment.selectedVideos.size() > 0) {
                showSelectionActions();
                bottomBar.setVisibility(View.VISIBLE);
                singleItemSelected = allVideosFragment.selectedVideos.size() == 1;
            } else {
                showDefaultActions();
                singleItemSelected = true;
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs the menu items from onCreateOptionsMenu; called before the menu exists, it throws
     * NullPointerException.
     */
    public void showSelectionActions() {
        playMenuItem.setVisible(true);
        infoMenuItem.setVisible(true);
        searchItem.setVisible(false);
        refreshMenuItem.setVisible(false);
        groupMenuItem.setVisible(false);
    }

    public void showDefaultActions() {
        playMenuItem.setVisible(false);
        infoMenuItem.setVisible(false);
        refreshMenuItem.setVisible(true);
        searchItem.setVisible(true);
        groupMenuItem.setVisible(true);
    }

    /**
     * Returns a new Filter on each call, so no filtering state is kept between searches; the
     * results live in searchResults.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // performFiltering runs on the Filter's worker thread and writes searchResults
                // directly; publishResults then reads it on the main thread.
                if (constraint.toString().isEmpty()) {
                    searchResults.clear();
                } else {
                    searchResults.clear();
                    for (Playlist folder : nonEmptyFolders) {
                        for (int index = 0; index < folder.getSongs().size(); index++) {
                            if (folder.getSongs().get(index).getTitle() != null) {
                                // String.contains is case-sensitive here. The break keeps at most
                                // one match per folder, the first in that folder's current order,
                                // so 3 folders that each hold a match give 3 results.
                                if (folder.getSongs().get(index).getTitle().contains(constraint)) {
                                    searchResults.add(folder.getSongs().get(index));
                                    break;
                                }
                            }
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = searchResults;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only entry 0 is shown: its album text fills the duration line, and Glide loads
                // the thumbnail from its path.
                if (searchResults.size() > 0) {
                    searchActive = true;
                    searchResultLayout.setVisibility(View.VISIBLE);
                    contentContainer.setVisibility(View.GONE);
                    searchDuration.setText(searchResults.get(0).getAlbum());
                    searchName.setText(searchResults.get(0).getTitle());
                    Glide.with(AllHdVideosActivity.this).load(searchResults.get(0).path).centerCrop().placeholder(R.drawable.folder_icon).into(
                            searchThumb);
                } else {
                    searchResultLayout.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    searchActive = false;
                }
            }
        };
    }

    /**
     * Unwinds one level per press, in this order: all-videos selection, all-videos list, search
     * selection, search result, video selection in a folder, folder selection, open folder, and
     * finally leaving for HomeActivity. The superclass is never called.
     */
    @Override
    public void onBackPressed() {
        if (allFilesMode) {
            // In all-videos mode a selection is cleared first; with nothing selected, the next
            // press returns to the folders.
            if (AllVideosAdapter.selectedCount > 0) {
                showDefaultActions();
                for (Track video : allVideosFragment.videoList) {
                    video.setChecked(false);
                }
                allVideosFragment.selectedVideos.clear();
                AllVideosAdapter.selectedCount = 0;
                // An error from refreshing the adapter is printed and ignored, so clearing the
                // selection still completes.
                try {
                    allVideosFragment.adapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                showAllFolders();
                return;
            }
        } else if (searchActive) {
            if (searchSelectionMode) {
                searchSelectionMode = false;
                searchResultLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                bottomBar.setVisibility(View.GONE);
                showDefaultActions();
            } else {
                searchResultLayout.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                searchActive = false;
            }
            return;
        } else if (VideoGalleryAdapter.selectedCount > 0) {
            folderSelectionMode = false;
            folderGalleryFragment.clearVideoSelection();
            showDefaultActions();
        } else {
            // Selected folders are unchecked one by one and the static count is reset, so the
            // adapter draws them unselected.
            if (VideoFolderAdapter.selectedCount > 0) {
                folderGalleryFragment.selectedFolders.clear();
                folderOpened = false;
                bottomBar.setVisibility(View.GONE);
                for (int index = 0; index < nonEmptyFolders.size(); index++) {
                    nonEmptyFolders.get(index).setSelected(false);
                }
                VideoFolderAdapter.selectedCount = 0;
                folderGalleryFragment.folderAdapter.notifyDataSetChanged();
            } else {
                // Closing an open folder resets every index and count and reloads the folder list.
                // It shows the empty text when no folder has videos.
                if (folderOpened) {
                    folderGalleryFragment.videoList.setVisibility(View.GONE);
                    folderGalleryFragment.folderList.setVisibility(View.VISIBLE);
                    folderGalleryFragment.videoList.removeAllViews();
                    folderGalleryFragment.videoList.invalidate();
                    VideoFolderAdapter.selectedCount = 0;
                    currentFolderPosition = 0;
                    selectedFolderIndex = 0;
                    folderGalleryFragment.loadVideos();
                    VideoGalleryAdapter.selectedCount = 0;
                    folderGalleryFragment.videoAdapter.notifyDataSetChanged();
                    folderOpened = false;
                    setTitleAndHomeUp(getString(R.string.app_name), false);
                    bottomBar.setVisibility(View.GONE);
                    showDefaultActions();
                    if (nonEmptyFolders.size() > 0) {
                        folderGalleryFragment.noVideoText.setVisibility(View.GONE);
                    } else {
                        folderGalleryFragment.noVideoText.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                selectedFolderIndex = 0;
                Intent intent = new Intent(this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK removes this activity's task before HomeActivity
                // starts, so back from home does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }
            showDefaultActions();
        }
        // Reached only from the selection-clearing branches, and each of them ends with the bottom
        // bar hidden.
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Orders folders by name, which loadVideoFolders sets to the directory's absolute path,
     * ignoring case; /sdcard/DCIM comes before /sdcard/movies.
     */
    public static class NameComparator implements Comparator<Playlist> {
        NameComparator() {
        }

        @Override
        public int compare(Playlist a1, Playlist a2) {
            return a1.getName().compareToIgnoreCase(a2.getName());
        }
    }

    /**
     * Newest last-modified first. A path missing on disk has lastModified 0 and sorts last.
     */
    static class ModifiedTimeComparator implements Comparator<Playlist> {
        @Override
        public int compare(Playlist a1, Playlist a2) {
            // name is the folder's directory path, so this compares the times of the directories
            // themselves, not of their videos.
            File file1 = new File(a1.getName());
            File file2 = new File(a2.getName());
            if (file1.lastModified() > file2.lastModified()) {
                return -1;
            } else if (file1.lastModified() < file2.lastModified()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
