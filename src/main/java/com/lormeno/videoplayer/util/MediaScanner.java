package com.lormeno.videoplayer.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Each call has its own connection, so a call made before an earlier one has connected does not
 * take over that earlier connection.
 */
public class MediaScanner {

    public static void scanFile(final Context context, final String path) {
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        connection[0] = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                // A null MIME type makes the scanner infer the type from the file extension.
                connection[0].scanFile(path, null);
            }

            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                // Disconnects only after the requested path reports completion.
                if (scannedPath.equals(path))
                    connection[0].disconnect();

            }
        });
        connection[0].connect();

    }

}
