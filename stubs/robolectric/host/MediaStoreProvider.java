// Stand-in for the device's media store, which Robolectric lacks: registered for the "media"
// authority by the start (AppStart) and the tests, never by the app.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Walks external storage on every query: video files answer the MediaStore.Video URIs and .mp3
 * files the MediaStore.Audio ones. Each column comes from the file itself or, for title, duration
 * and resolution, from MediaMetadataRetriever. Rows are sorted as asked ("column ASC|DESC"), and a
 * delete by DATA removes the file.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "mkv", "3gp", "avi", "webm", "mov");
    private static final String[] ALL_COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    private static boolean isVideoUri(Uri uri) {
        return uri.getPathSegments().contains("video");
    }

    private static void walk(File directory, boolean videos, List<File> found) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, videos, found);
            } else if (videos ? VIDEO_TYPES.contains(extension(child)) : extension(child).equals("mp3")) {
                found.add(child);
            }
        }
    }

    private static List<File> mediaFiles(Uri uri) {
        List<File> found = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), isVideoUri(uri), found);
        return found;
    }

    private static Object value(String column, long id, File file, boolean video, MediaMetadataRetriever retriever) {
        String name = file.getName();
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DATA:
                return file.getAbsolutePath();
            case MediaStore.MediaColumns.TITLE:
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                return title != null ? title : name.substring(0, name.length() - extension(file).length() - 1);
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return name;
            case MediaStore.MediaColumns.MIME_TYPE:
                return video ? "video/" + extension(file) : "audio/mpeg";
            case MediaStore.MediaColumns.SIZE:
                return file.length();
            case MediaStore.MediaColumns.DATE_ADDED:
                return file.lastModified() / 1000;
            case MediaStore.Video.Media.DATE_TAKEN:
                return file.lastModified();
            case MediaStore.Video.Media.DURATION:
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return duration != null ? Long.parseLong(duration) : 0L;
            case MediaStore.Video.Media.RESOLUTION:
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                return width != null && height != null ? width + "x" + height : null;
            case MediaStore.Video.Media.BUCKET_ID:
                return String.valueOf(file.getParent().toLowerCase().hashCode());
            case MediaStore.Video.Media.BUCKET_DISPLAY_NAME:
                return file.getParentFile().getName();
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        boolean video = isVideoUri(uri);
        List<Object[]> rows = new ArrayList<>();
        long id = 1;
        for (File file : mediaFiles(uri)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            Object[] row = new Object[columns.length];
            for (int column = 0; column < columns.length; column++) {
                row[column] = value(columns[column], id, file, video, retriever);
            }
            rows.add(row);
            id++;
        }
        if (sortOrder != null) {
            // Only the first sort key and its ASC or DESC are used; an unknown column leaves rows
            // in walk order.
            String[] order = sortOrder.trim().split("\\s+");
            final int column = Arrays.asList(columns).indexOf(order[0]);
            if (column >= 0) {
                Comparator<Object[]> byColumn = new Comparator<Object[]>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public int compare(Object[] a, Object[] b) {
                        if (a[column] == null || b[column] == null) {
                            return a[column] == null ? (b[column] == null ? 0 : -1) : 1;
                        }
                        return ((Comparable<Object>) a[column]).compareTo(b[column]);
                    }
                };
                Collections.sort(rows, order.length > 1 && order[1].equalsIgnoreCase("DESC") ? Collections.reverseOrder(byColumn) : byColumn);
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    // Only "_data=?" is understood: the file at that path goes, as its row would.
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (File file : mediaFiles(uri)) {
            if (selectionArgs != null && selectionArgs.length > 0 && file.getAbsolutePath().equals(selectionArgs[0]) && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the media store, which reports a type for its URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and gives null, where the media store inserts the row and returns its URI.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows.
        return 0;
    }
}
