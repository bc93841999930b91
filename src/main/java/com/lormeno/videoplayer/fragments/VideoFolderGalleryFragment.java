/*
 * Lists the device's video folders and, once one is opened, that folder's videos, using two
 * RecyclerViews that take turns being visible. It also carries out actions on the checked items:
 * info dialogs, delete, rename, share and play. Both lists read folder data from static fields of
 * AllHdVideosActivity (nonEmptyFolders, selectedFolderIndex), and the adapters call back through
 * the static instance to toggle selection, so showFolderVideos must run before any method that
 * works on videos. Loading waits for write permission: initList asks for it,
 * onRequestPermissionsResult and onResume retry, and loadVideos fills the folders on a background
 * thread before refreshing the list, the empty text and the resume button. Disk changes come
 * first, then scan broadcasts or MediaScannerConnection bring the media store in line.
 */
package com.lormeno.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.VideoPlayer.PlayerPreferences;
import com.lormeno.videoplayer.adapter.VideoFolderAdapter;
import com.lormeno.videoplayer.adapter.VideoGalleryAdapter;
import com.lormeno.videoplayer.model.Playlist;
import com.lormeno.videoplayer.util.AppUtils;
import com.lormeno.videoplayer.view.AllHdVideosActivity;
import com.lormeno.videoplayer.view.HdVideoPlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The host must be an AllHdVideosActivity, because onAttach casts the context to it and many
 * methods reach into that activity's views and static fields.
 */
public class VideoFolderGalleryFragment extends Fragment {

    /**
     * Matched in onRequestPermissionsResult, so only answers to this fragment's own
     * write-permission request trigger loading.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 11001;
    /**
     * The return from the settings screen is detected through awaitingSettings in onResume, not
     * through this request code.
     */
    private static final int REQUEST_APP_INFO = 1112;

    /**
     * Set only by newInstance. The adapters, dialogs and permission calls reach the fragment
     * through it, so they act on the fragment that newInstance created last.
     */
    @SuppressLint("StaticFieldLeak")
    public static VideoFolderGalleryFragment instance;
    public RecyclerView folderList;
    public RecyclerView videoList;
    public VideoFolderAdapter folderAdapter;
    public VideoGalleryAdapter videoAdapter;
    /**
     * Holds Track objects taken from the open folder's list, so remove(Object) finds them through
     * equals on those same entries.
     */
    public ArrayList<Playlist.Track> selectedVideos;
    /**
     * Entries are references into AllHdVideosActivity.nonEmptyFolders, which lets deleteFolder
     * remove them from that list by equals.
     */
    public ArrayList<Playlist> selectedFolders;
    public TextView noVideoText;
    Context context;
    AllHdVideosActivity activity;
    PlayerPreferences prefs;
    /**
     * Set to 1 when a deletion hits the folder or video stored as last played, so the resume
     * button can be hidden afterwards. It is reset to 0 before each delete.
     */
    int playingDeleted = 0;
    /**
     * Set to 1 just before the app-settings screen opens. onResume sees the flag once, clears it
     * and checks the permission again.
     */
    int awaitingSettings = 0;

    public VideoFolderGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * The empty Bundle gives getArguments a non-null value. A fragment that the system re-creates
     * through the empty constructor does not update instance.
     */
    public static VideoFolderGalleryFragment newInstance() {
        VideoFolderGalleryFragment fragment = new VideoFolderGalleryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        instance = fragment;
        return fragment;
    }

    public static void notifyMediaScanner(Context context, File newFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(newFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The old MediaStore row is removed and the new path broadcast only when renameTo succeeds. A
     * failed rename changes nothing, and an existing file or folder is never replaced. Returns
     * whether the rename was made.
     */
    public static boolean renameFile(Context context, File file, File newFile) {
        if (!newFile.exists() && file.renameTo(newFile)) {
            // The row is looked up by the old absolute path, so it has to be deleted before
            // anything else refers to the new path.
            deleteMediaEntry(context, file);
            notifyMediaScanner(context, newFile);
            return true;
        }
        return false;
    }

    /**
     * Throws NullPointerException when the fragment is not attached, because the broadcast is sent
     * through getActivity.
     */
    private void scanPath(String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        Objects.requireNonNull(getActivity()).sendBroadcast(scanFileIntent);
    }

    /**
     * Removes every external video row whose DATA column equals the absolute path exactly. A
     * folder path therefore matches only a row stored under that exact string.
     */
    private static void deleteMediaEntry(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        resolver.delete(uri, MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    private void initList() {
        // Fresh lists are made each time the view is created, so any selection from an earlier
        // view is dropped.
        selectedVideos = new ArrayList<>();
        selectedFolders = new ArrayList<>();
        selectedFolders.clear();
        selectedVideos.clear();

        folderList.setHasFixedSize(true);
        videoList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        folderList.setLayoutManager(layoutManager);
        videoList.removeAllViews();


        // A divider is added to videoList every time initList runs.
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(Objects.requireNonNull(getContext()), DividerItemDecoration.VERTICAL);
        videoList.addItemDecoration(dividerItemDecoration);

        LinearLayoutManager videoLayoutManager =
                new LinearLayoutManager(context);

        videoList.setLayoutManager(videoLayoutManager);

        // The adapter is built over the shared nonEmptyFolders list. loadVideos later only
        // notifies it and does not build a new adapter.
        folderAdapter = new VideoFolderAdapter(this, context, AllHdVideosActivity.nonEmptyFolders);
        folderList.setAdapter(folderAdapter);

        // Without permission nothing loads here. Loading then happens from
        // onRequestPermissionsResult once permission is granted.
        if (AppUtils.hasWritePermission(context))
            loadVideos();
        else {
            AppUtils.requestWritePermission(instance, PERMISSION_REQUEST_STORAGE);
        }
    }

    private void showPermissionDialog() {
        // The dialog cannot be cancelled, so the user has to open the app settings or close the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setTitle(getResources().getString(R.string.permission_dialog_title));
        builder.setMessage(getResources().getString(R.string.permission_dialog_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.setting_btn_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Set before leaving, so onResume knows to check the permission again when
                        // the user comes back from settings.
                        awaitingSettings = 1;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                                .parse("package:" + getActivity().getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivityForResult(intent, REQUEST_APP_INFO);
                        arg0.dismiss();
                    }
                }
        );
        builder.setNegativeButton(getResources().getString(R.string.exit_btn_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closes the whole activity, because nothing can be listed without storage
                        // permission.
                        getActivity().finish();
                    }
                });
        builder.create().show();
    }

    /**
     * position indexes nonEmptyFolders. Storing it as selectedFolderIndex is what every later
     * video-level method relies on to find the open folder.
     */
    public void showFolderVideos(int position) {
        folderList.setVisibility(GONE);
        videoList.setVisibility(VISIBLE);
        videoAdapter = new VideoGalleryAdapter(this, context, AllHdVideosActivity.nonEmptyFolders.get(position).getSongs());
        videoList.setAdapter(videoAdapter);
        AllHdVideosActivity.folderOpened = true;
        AllHdVideosActivity.selectedFolderIndex = position;
    }

    /**
     * Calling this twice with isForAdd true for the same folder leaves two entries, and remove
     * takes out only the first equal one.
     */
    public void toggleFolderSelection(int position, boolean isForAdd) {
        if (isForAdd)
            selectedFolders.add(AllHdVideosActivity.nonEmptyFolders.get(position));
        else
            selectedFolders.remove(AllHdVideosActivity.nonEmptyFolders.get(position));
    }

    /**
     * Children are handled before their parent, which is then removed too, and each handled path
     * is broadcast for a rescan so the media store follows the disk.
     */
    public void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
                scanPath(child.getAbsolutePath());
            }
            // File.delete removes a directory only once it is empty, and the result is not
            // checked, so a child that could not be deleted leaves the folder in place without any
            // error.
            fileOrDirectory.delete();

        } else {
            fileOrDirectory.delete();
        }

        scanPath(fileOrDirectory.getAbsolutePath());
    }

    /**
     * Unchecks only the videos of the open folder, found through selectedFolderIndex, and resets
     * the adapter's shared selectedCount to zero.
     */
    public void clearVideoSelection() {
        AllHdVideosActivity.folderSelectionMode = false;
        selectedVideos.clear();
        for (int i = 0; i < AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().size(); i++) {
            AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(i).setChecked(false);
        }
        VideoGalleryAdapter.selectedCount = 0;
        instance.videoAdapter.notifyDataSetChanged();
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * The folder path is stored under LAST_PLAYED_FOLDER so that loadVideos can later decide
     * whether to offer the resume button.
     */
    public void playVideo(int position) {
        prefs.setString(PlayerPreferences.LAST_PLAYED_FOLDER, AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getName());
        Intent intent = new Intent(context, HdVideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        // The player reads video_index as a position inside the video_list sent with it. Both
        // values travel inside the Bundle stored under video_info.
        bundle.putInt("video_index", position);
        bundle.putSerializable("video_list", AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs());
        intent.putExtra("video_info", bundle);
        startActivity(intent);
        // Shows the resume button right away, without waiting for the next loadVideos check.
        activity.setLastPlayVisible(true);
    }

    /**
     * position is an index into the open folder's videos, not into nonEmptyFolders.
     */
    public void toggleVideoSelection(int position, boolean isForAdd) {
        if (isForAdd)
            selectedVideos.add(AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(position));
        else
            selectedVideos.remove(AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(position));
    }


    @SuppressLint("StaticFieldLeak")
    public void loadVideos() {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, which is
        // why every view update is made in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                AllHdVideosActivity.loadVideoFolders(getActivity());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // folderAdapter is null only if initList has not yet run, in which case there is
                // nothing to refresh.
                if (folderAdapter != null) {
                    try {
                        folderAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (AllHdVideosActivity.nonEmptyFolders.size() > 0)
                    noVideoText.setVisibility(GONE);
                else
                    noVideoText.setVisibility(VISIBLE);


                // Both keys default to "", so a fresh install matches only a folder or video whose
                // name is empty.
                String playingPath = prefs.getString(PlayerPreferences.LAST_PLAYED_FOLDER, "");
                String playingTitle = prefs.getString(PlayerPreferences.LAST_PLAYED_VIDEO, "");
                // The resume button is shown only when a folder whose path equals
                // LAST_PLAYED_FOLDER holds a video whose name equals LAST_PLAYED_VIDEO. The break
                // leaves only the inner loop, but once fileFound is true it stays true.
                boolean fileFound = false;
                for (int j = 0; j < AllHdVideosActivity.nonEmptyFolders.size(); j++) {
                    if (AllHdVideosActivity.nonEmptyFolders.get(j).getName().equals(playingPath)) {

                        for (int i = 0; i < AllHdVideosActivity.nonEmptyFolders.get(j).getSongs().size(); i++) {
                            if (AllHdVideosActivity.nonEmptyFolders.get(j).getSongs().get(i).getTitle().equals(playingTitle)) {
                                fileFound = true;
                                break;
                            }
                        }
                    }
                }
                // Rebuilds the options menu after the folder list has changed.
                activity.supportInvalidateOptionsMenu();

                //show bottom layout with resume media button
                if (fileFound)
                    activity.lastPlayButton.setVisibility(VISIBLE);
                else
                    activity.lastPlayButton.setVisibility(GONE);

            }
        }.execute();
    }

    /**
     * Exactly one selected folder shows name, location and date. Any other count, zero included,
     * hides those rows and shows only the total: with no folder selected this reads "0 - Video".
     */
    public void showFolderInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.info, null);

        LinearLayout folderNameLayout, locationLayout, dateLayout, containsLayout, totalSizeLayout;
        TextView location, date, contains, totalSize, folderName;

        folderNameLayout = (LinearLayout) view.findViewById(R.id.llFolderName);
        locationLayout = (LinearLayout) view.findViewById(R.id.llLocation);
        dateLayout = (LinearLayout) view.findViewById(R.id.llDate);
        containsLayout = (LinearLayout) view.findViewById(R.id.llContains);
        totalSizeLayout = (LinearLayout) view.findViewById(R.id.llTotalSize);


        location = (TextView) view.findViewById(R.id.tvLocationValue);
        date = (TextView) view.findViewById(R.id.tvDateValue);
        contains = (TextView) view.findViewById(R.id.tvContailsValue);
        totalSize = (TextView) view.findViewById(R.id.tvTotalSizeValue);
        folderName = (TextView) view.findViewById(R.id.tvFolderName);
        long fileSize = 0;

        if (selectedFolders.size() == 1) {
            locationLayout.setVisibility(VISIBLE);
            locationLayout.setVisibility(VISIBLE);
            dateLayout.setVisibility(VISIBLE);
            folderName.setText(AppUtils.getFormattedString(getActivity(), selectedFolders.get(0).getName()));
            location.setText(AppUtils.getFormattedString(getActivity(), selectedFolders.get(0).name));
            // The folder's name is used as its path on disk, and the date comes from that
            // directory's lastModified.
            Date lastModDate = new Date(new File(selectedFolders.get(0).name).lastModified());
            // The pattern comes from R.string.date_format and is applied in the default locale.
            String fmodifiedDate = new SimpleDateFormat(getString(R.string.date_format)).format(lastModDate);
            date.setText(AppUtils.getFormattedString(getActivity(), fmodifiedDate));
            contains.setText(AppUtils.getFormattedString(getActivity(), selectedFolders.get(0).songs.size() + " - Video"));
            totalSize.setText(AppUtils.getFormattedString(getActivity(), AppUtils.getFileSizeText(new File(selectedFolders.get(0).getName()))));

            for (int i = 0; i < selectedFolders.get(0).getSongs().size(); i++) {
                fileSize = fileSize + selectedFolders.get(0).getSongs().get(i).getDateAdded();
            }

        } else {
            folderNameLayout.setVisibility(GONE);
            locationLayout.setVisibility(GONE);
            dateLayout.setVisibility(GONE);
            int fileCount = 0;
            // The video count is added up across all selected folders.
            for (int i = 0; i < selectedFolders.size(); i++) {
                fileCount = fileCount + selectedFolders.get(i).getSongs().size();
            }
            contains.setText(AppUtils.getFormattedString(getActivity(), fileCount + " - Video"));

            for (int i = 0; i < selectedFolders.size(); i++) {
                for (int j = 0; j < selectedFolders.get(i).getSongs().size(); j++) {
                    fileSize = fileSize + selectedFolders.get(i).getSongs().get(j).getDateAdded();
                }
            }
        }
        // This overwrites any size set above with the sum of the tracks' byte sizes. For
        // example, two folders with 3 and 4 videos show "7 - Video" and the size of all seven.
        totalSize.setText(AppUtils.getFormattedString(getActivity(), AppUtils.formatBytes(fileSize)));

        builder.setView(view);
        // The listener does nothing because AlertDialog closes itself when a button is tapped.
        builder.setPositiveButton(getString(R.string.rename_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * A single selected video shows its details, with its size read from the file on disk. Several
     * videos show only the count and the summed byte sizes.
     */
    public void showVideoInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.video_selected_info, null);

        LinearLayout videoName, videoLocation, videoDate, videoResolution, videoDuration, videoContains, videoSize;
        TextView locations, date, contains, size, resolution, duration, name;

        videoName = (LinearLayout) view.findViewById(R.id.llVideoName);
        videoLocation = (LinearLayout) view.findViewById(R.id.llVideoLocation);
        videoDate = (LinearLayout) view.findViewById(R.id.llVideoDate);
        videoResolution = (LinearLayout) view.findViewById(R.id.llVideoResolution);
        videoDuration = (LinearLayout) view.findViewById(R.id.llVideoDuration);
        videoContains = (LinearLayout) view.findViewById(R.id.llVideoContains);
        videoSize = (LinearLayout) view.findViewById(R.id.llVideoSize);

        name = (TextView) view.findViewById(R.id.tvVideoName);
        locations = (TextView) view.findViewById(R.id.tvVideoLocation);
        date = (TextView) view.findViewById(R.id.tvVideoDate);
        resolution = (TextView) view.findViewById(R.id.tvVideoResolution);
        duration = (TextView) view.findViewById(R.id.tvVideoDuration);
        size = (TextView) view.findViewById(R.id.tvVideoSize);
        contains = (TextView) view.findViewById(R.id.tvVideoContains);

        long fileSize = 0;

        if (selectedVideos.size() == 1) {
            videoName.setVisibility(VISIBLE);
            videoLocation.setVisibility(VISIBLE);
            videoDate.setVisibility(VISIBLE);
            videoResolution.setVisibility(VISIBLE);
            videoDuration.setVisibility(VISIBLE);
            videoContains.setVisibility(GONE);
            videoSize.setVisibility(VISIBLE);
            name.setText(AppUtils.getFormattedString(getActivity(), selectedVideos.get(0).getTitle()));
            // Location is the parent directory of the video's path, for example "/sdcard/Movies"
            // for "/sdcard/Movies/clip.mp4".
            String location = new File(selectedVideos.get(0).getPath()).getParentFile().getAbsolutePath();
            locations.setText(AppUtils.getFormattedString(getActivity(), location));
            date.setText(AppUtils.getFormattedString(getActivity(), selectedVideos.get(0).getGenre()));
            resolution.setText(AppUtils.getFormattedString(getActivity(), selectedVideos.get(0).getAlbumArt()));
            duration.setText(AppUtils.getFormattedString(getActivity(), selectedVideos.get(0).getAlbum()));
            size.setText(AppUtils.getFormattedString(getActivity(), AppUtils.getFileSizeText(new File(selectedVideos.get(0).getPath()))));

        } else {
            videoName.setVisibility(GONE);
            videoLocation.setVisibility(GONE);
            videoDate.setVisibility(GONE);
            videoResolution.setVisibility(GONE);
            videoDuration.setVisibility(GONE);
            videoContains.setVisibility(VISIBLE);
            videoSize.setVisibility(VISIBLE);

            for (int j = 0; j < selectedVideos.size(); j++) {
                fileSize = fileSize + selectedVideos.get(j).getDateAdded();
            }

            contains.setText(AppUtils.getFormattedString(getActivity(), selectedVideos.size() + " - Video"));
            size.setText(AppUtils.getFormattedString(getActivity(), AppUtils.formatBytes(fileSize)));
        }
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.rename_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * At least one folder must be selected, because the log line reads selectedFolders.get(0)
     * before the dialog opens.
     */
    public void deleteFolder() {

        Log.d("Tag", "" + new File(instance.selectedFolders.get(0).name));
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(R.string.delete_folder_message);
        builder.setNegativeButton(getString(R.string.delete_cancel_button), null);
        builder.setPositiveButton(getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A folder counts as playing when its path equals the stored LAST_PLAYED_FOLDER.
                // Reset first, so the flag reflects only this deletion.
                playingDeleted = 0;
                for (int j = 0; j < instance.selectedFolders.size(); j++) {

                    if (instance.selectedFolders.get(j).getName().equals(prefs.getString(PlayerPreferences.LAST_PLAYED_FOLDER, ""))) {
                        playingDeleted = 1;
                    }

                    // Each folder leaves the shared list, matched by equals, before it is deleted
                    // on disk, so the adapter refresh below no longer shows it.
                    AllHdVideosActivity.nonEmptyFolders.remove(instance.selectedFolders.get(j));
                    deleteRecursive(new File(instance.selectedFolders.get(j).name));
                    // The deleted folder's own path is scanned again, so the media store drops
                    // rows under it.
                    scanPath(new File(instance.selectedFolders.get(j).name).getAbsolutePath());

                }
                // The deleted folders leave the selection.
                instance.selectedFolders.clear();


                VideoFolderAdapter.selectedCount = 0;
                activity.searchResultLayout.setVisibility(GONE);
                activity.contentContainer.setVisibility(VISIBLE);
                instance.folderAdapter.notifyDataSetChanged();
                activity.bottomBar.setVisibility(GONE);
                // Resets the activity's toolbar actions and hides the bottom bar, since no
                // selection remains after the delete.
                activity.showDefaultActions();

                if (playingDeleted == 1) {
                    activity.setLastPlayVisible(false);
                }

            }
        });
        builder.show();


    }

    public void deleteFiles() {
        // Reset here, when the dialog opens, so only videos deleted by this confirmation can hide
        // the resume button.
        playingDeleted = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.delete_file_message));
        builder.setNegativeButton(getString(R.string.delete_cancel_button), null);
        builder.setPositiveButton(getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every video in the open folder is unchecked and compared, by title, with each
                // selected video. For videos [a, b, c] with b selected: b matches at i=1 and is
                // removed, i goes back to 0 and then up to 1, so c is checked next and none is
                // skipped.
                for (int i = 0; i < AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().size(); i++) {
                    AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(i).setChecked(false);
                    for (int j = 0; j < instance.selectedVideos.size(); j++) {
                        if (AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(i).title.equals(instance.selectedVideos.get(j).title)) {
                            // Only the title is compared with LAST_PLAYED_VIDEO, so a video with
                            // the same name in another folder counts as well.
                            if (AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(i).getTitle().equals(prefs.getString(PlayerPreferences.LAST_PLAYED_VIDEO, ""))) {
                                playingDeleted = 1;
                            }
                            deleteRecursive(new File(instance.selectedVideos.get(j).getPath()));
                            // Scanning the removed path lets the media store drop the row of a
                            // file that is gone.
                            MediaScannerConnection.scanFile(getActivity(), new String[]{AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(i).getPath()}, new String[]{"video/*"}, null);
                            scanPath(new File(instance.selectedVideos.get(j).getPath()).getAbsolutePath());
                            AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().remove(i);
                            // the next video has moved to index i, look at it again
                            i--;
                            break;
                        }
                    }
                }
                activity.searchResultLayout.setVisibility(GONE);
                activity.contentContainer.setVisibility(VISIBLE);
                instance.selectedVideos.clear();
                // currentFolderPosition is reset to 0 after any file delete.
                AllHdVideosActivity.currentFolderPosition = 0;
                VideoGalleryAdapter.selectedCount = 0;
                instance.videoAdapter.notifyDataSetChanged();
                instance.folderAdapter.notifyDataSetChanged();
                activity.bottomBar.setVisibility(GONE);
                activity.showDefaultActions();

                // When the delete empties the folder, the view goes back to the folder list and
                // the title returns to the app name. The empty folder entry stays in
                // nonEmptyFolders.
                if (AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().size() > 0) {
                    videoList.setVisibility(VISIBLE);
                    noVideoText.setVisibility(GONE);
                } else {
                    videoList.setVisibility(GONE);
                    noVideoText.setVisibility(GONE);
                    folderList.setVisibility(VISIBLE);
                    activity.setTitleAndHomeUp(getString(R.string.app_name), false);
                }

                if (playingDeleted == 1) {
                    activity.setLastPlayVisible(false);
                }

            }

        });

        builder.show();
    }

    public void renameVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setTitle(R.string.rename_file);

        // Set up the input
        final EditText input = new EditText(getActivity());
        builder.setView(input);

        // The first selected video's title fills the field as the starting name.
        input.setText(instance.selectedVideos.get(0).title);

        builder.setPositiveButton(getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank or whitespace-only name closes the dialog and changes nothing.
                if (input.getText().toString().trim().length() > 0) {
                    for (int i = 0; i < AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().size(); i++) {
                        for (int j = 0; j < instance.selectedVideos.size(); j++) {
                            // Videos are matched by title, so the entry renamed is the first one
                            // in the folder whose title equals a selected title.
                            if (AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(i).title.equals(instance.selectedVideos.get(j).title)) {
                                File file = new File(instance.selectedVideos.get(j).path);
                                String extension = file.getName();
                                // The extension keeps its leading dot and is taken from the last
                                // '.' in the file name. For example, "/sdcard/Movies/clip.mp4"
                                // renamed to "trip" becomes "/sdcard/Movies/trip.mp4". A name
                                // without a '.' has no extension.
                                extension = extension.contains(".") ? extension.substring(extension.lastIndexOf(".")) : "";
                                // The new path keeps the video's own parent directory and adds the
                                // trimmed name and the extension, so the file stays in its folder.
                                String newName = new File(AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(i).getPath()).getParentFile().getAbsolutePath() + "/" + input.getText().toString().trim() + extension;
                                File newFile = new File(newName);
                                File oldFile = new File(instance.selectedVideos.get(j).getPath());

                                //rename the file; the entry keeps its path when that fails
                                boolean renamed = renameFile(activity, oldFile, newFile);

                                //update the file in mediastore
                                MediaScannerConnection.scanFile(activity, new String[]{oldFile.getPath()}, new String[]{"video/*"}, null);

                                if (renamed) {
                                    AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(i).setPath(newFile.getAbsolutePath());
                                }
                                AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(i).setChecked(false);

                                AllHdVideosActivity.nonEmptyFolders.get(AllHdVideosActivity.selectedFolderIndex).getSongs().get(i).setChecked(false);
                                activity.showDefaultActions();
                                instance.selectedVideos.clear();
                                VideoGalleryAdapter.selectedCount = 0;
                                // Only this row is redrawn, since the rename changes a single
                                // entry.
                                instance.videoAdapter.notifyItemChanged(i);
                                activity.bottomBar.setVisibility(GONE);

                                activity.showDefaultActions();
                                // selectedVideos is now empty, so for every later video the inner
                                // loop has nothing to compare. At most one video is renamed.
                                break;
                            }
                        }
                    }
                }
            }

        });

        builder.setNegativeButton("cancel", null);
        builder.show();

    }

    public void renameFolder() {
        // Renaming is offered only when the activity reports that exactly one item is selected.
        if (activity.singleItemSelected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

            // Set up the input
            final EditText input = new EditText(getActivity());
            builder.setView(input);

            builder.setTitle(getString(R.string.rename_folder_title));
            builder.setNegativeButton(getString(R.string.delete_cancel_button), null);
            // The field is filled with the folder's artPath, which is also the value replaced with
            // the new name after a successful rename.
            input.setText(instance.selectedFolders.get(0).artPath);

            builder.setPositiveButton(getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (input.getText().toString().trim().length() > 0) {
                        for (int i = 0; i < instance.selectedFolders.size(); i++) {
                            for (int j = 0; j < AllHdVideosActivity.nonEmptyFolders.size(); j++) {

                                if (AllHdVideosActivity.nonEmptyFolders.get(j).getName().equals(instance.selectedFolders.get(0).getName())) {
                                    File file = new File(AllHdVideosActivity.nonEmptyFolders.get(j).getName());
                                    // The new folder lives in the same parent directory, for
                                    // example "/sdcard/A" renamed to "B" becomes "/sdcard/B".
                                    File newFile = new File(file.getParent() + File.separator + input.getText().toString().trim());

                                    // Name, path and the videos' paths change only when the folder
                                    // was renamed on disk.
                                    if (renameFile(activity, file, newFile)) {
                                        AllHdVideosActivity.nonEmptyFolders.get(j).setArtPath(input.getText().toString().trim());
                                        AllHdVideosActivity.nonEmptyFolders.get(j).setName(newFile.getAbsolutePath());
                                        for (Playlist.Track video : AllHdVideosActivity.nonEmptyFolders.get(j).getSongs()) {
                                            // Each video keeps its file name under the new folder,
                                            // so "/sdcard/A/x.mp4" becomes "/sdcard/B/x.mp4".
                                            video.setPath(new File(newFile, new File(video.getPath()).getName()).getAbsolutePath());
                                        }
                                    }
                                    //update in media scanner

                                    MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, new String[]{"*/*"}, null);
                                    AllHdVideosActivity.nonEmptyFolders.get(j).setSelected(false);
                                    instance.selectedFolders.clear();
                                    activity.showDefaultActions();
                                    activity.bottomBar.setVisibility(GONE);
                                    VideoFolderAdapter.selectedCount = 0;


                                    // A scan of the whole external storage root follows, so files
                                    // under the new folder path are found again.
                                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()));
                                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                    folderAdapter.notifyItemChanged(j);
                                    activity.showDefaultActions();
                                    activity.bottomBar.setVisibility(GONE);

                                    // selectedFolders was cleared above, so the outer loop also
                                    // stops and only the first match is renamed.
                                    break;
                                }

                            }
                        }
                    }
                }
            });
            builder.show();
        }
    }

    public void shareVideo() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Uri.parse("file://" + instance.selectedVideos.get(0).getPath());

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String shareBody = getString(R.string.let_me_recommand) + "\n\n";
        intent.putExtra(Intent.EXTRA_TEXT, shareBody + getString(R.string.applink));

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
    }

    public void shareFolder() {
        ArrayList<Uri> uris = new ArrayList<Uri>();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        for (int i = 0; i < VideoFolderGalleryFragment.instance.selectedFolders.get(0).getSongs().size(); i++) {
            Uri uri = Uri.parse("file://" + instance.selectedFolders.get(0).getSongs().get(i).getPath());

            uris.add(uri);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String shareBody = getString(R.string.let_me_recommand) + "\n\n";
        intent.putExtra(Intent.EXTRA_TEXT, shareBody + getString(R.string.applink));

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException when the host is not an AllHdVideosActivity.
        activity = (AllHdVideosActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so prefs is ready when initList calls loadVideos,
        // whose onPostExecute reads it.
        prefs = PlayerPreferences.getInstance(getActivity());
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_folder_gallery, container, false);
        folderList = (RecyclerView) view.findViewById(R.id.rvVideoFolderList);
        noVideoText = (TextView) view.findViewById(R.id.tv_no_video_found);
        videoList = (RecyclerView) view.findViewById(R.id.rvVideoList);
        // initList needs the three views bound above, so it must stay after the findViewById
        // calls.
        initList();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            // An empty result array, as when the request is interrupted, leaves the screen
            // unloaded. Only the first result is checked.
            if (grantResults.length > 0) {
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) {
                    loadVideos();
                } else {
                    boolean showRationale = AppUtils.shouldShowWriteRationale(instance);
                    if (!showRationale) {
                        // user also checked "never ask again", direct them to the app settings
                        showPermissionDialog();

                    } else {
                        // While a rationale still applies, the request is made again at once, so
                        // the user is asked again until they allow or choose never to be asked.
                        AppUtils.requestWritePermission(instance, PERMISSION_REQUEST_STORAGE);
                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the settings button in showPermissionDialog sets this flag, so ordinary resumes
        // skip the permission check.
        if (awaitingSettings == 1) {
            awaitingSettings = 0;
            if (AppUtils.hasWritePermission(getActivity())) {
                loadVideos();
            } else
                AppUtils.requestWritePermission(instance, PERMISSION_REQUEST_STORAGE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


}
