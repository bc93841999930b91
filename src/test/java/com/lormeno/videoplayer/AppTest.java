/*
 * Gives every Robolectric test the same starting device: an emptied storage folder that Host is
 * pointed at, storage permission granted, AsyncTask work run on the calling thread, and the app's
 * static selection flags reset. The helpers then create files with a chosen size and modified
 * time, drain the main looper, lay out a RecyclerView so a row can be fetched, and read or drive
 * whatever AlertDialog was shown last. Since JUnit runs a superclass's @Before methods first, a
 * subclass's setup files are made after the wipe.
 */
package com.lormeno.videoplayer;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.videoplayer.adapter.AllVideosAdapter;
import com.lormeno.videoplayer.adapter.VideoFolderAdapter;
import com.lormeno.videoplayer.adapter.VideoGalleryAdapter;
import com.lormeno.videoplayer.view.AllHdVideosActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lays out external storage in a temporary folder served by the media store stand-in, with
 * storage allowed, and helps to read and press what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    // One folder for the whole run, as a device's storage path stays put (FileProvider keeps it).
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "storage-" + ProcessHandle.current().pid());

    /**
     * Runs before every test, so no file or static flag is carried over from an earlier test.
     */
    @Before
    public void setUpDevice() throws IOException {
        if (STORAGE.exists()) {
            // Reverse order deletes the deepest paths first, since File.delete does not remove a
            // directory that still holds entries.
            Files.walk(STORAGE.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        STORAGE.mkdirs();
        Host.useStorage(STORAGE);
        Host.grantStorage();
        // Anything handed to an AsyncTask runs at once on the caller, so its results are in place
        // once idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The app keeps its selection state in statics, which outlive an activity.
        VideoFolderAdapter.selectedCount = 0;
        VideoGalleryAdapter.selectedCount = 0;
        AllVideosAdapter.selectedCount = 0;
        AllHdVideosActivity.folderOpened = false;
        AllHdVideosActivity.folderSelectionMode = false;
    }

    /**
     * Paths are relative to the storage folder, e.g. "Movies/clipA.mp4".
     */
    protected static File storage(String path) {
        return new File(STORAGE, path);
    }

    /**
     * Writes size zero bytes and sets the modified time in milliseconds, e.g. 3000 bytes at
     * 1_000_000_000; missing parent directories are created first.
     */
    protected File file(String path, int size, long modified) throws IOException {
        File file = storage(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(modified);
        return file;
    }

    /**
     * Runs every task queued on the main looper, including ones posted while draining.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View row(RecyclerView list, int position) {
        idle();
        // An exact 480 by 2000 pixel layout makes the list bind its rows; a position not bound by
        // this layout gives a null holder and the call below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The cast fails if the latest dialog is not a support AlertDialog.
     */
    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(int button) {
        // Button ids are the DialogInterface.BUTTON_* values, and the idle runs whatever the click
        // handler posted.
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Types into the dialog's text field.
     */
    protected static void type(String text) {
        // The first EditText found depth-first in the dialog's view tree.
        EditText input = find(dialog().getWindow().getDecorView(), EditText.class);
        input.setText(text);
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked before its children; null comes back when no view of the type
        // exists.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int child = 0; child < ((ViewGroup) root).getChildCount(); child++) {
                T found = find(((ViewGroup) root).getChildAt(child), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
