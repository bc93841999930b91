package com.lormeno.videoplayer.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * The connection is static, so the callbacks always use the most recently created one.
 */
public class MediaScanner {
    private static MediaScannerConnection connection;

    public static void scanFile(final Context context, final String path) {
        MediaScanner.connection = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                // A null MIME type makes the scanner infer the type from the file extension.
                connection.scanFile(path, null);
            }

            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                // Disconnects only after the requested path reports completion.
                if (scannedPath.equals(path))
                    connection.disconnect();

            }
        });
        connection.connect();

    }

}
