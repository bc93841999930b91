/*
 * Checks storage read permission at runtime and, when it is missing, requests a wider set of
 * permissions from the Activity, first showing an explanation dialog if the platform reports that
 * one is due. The request's result arrives later in the Activity's onRequestPermissionsResult with
 * request code 123. A false return means the permission is not granted yet, and the caller has to
 * act again when that result arrives.
 */
package com.lormeno.videoplayer.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lormeno.hdmxplayer.R;

@SuppressLint("NewApi")
public class PermissionUtils {

    /**
     * Six permissions are requested together, but only READ_EXTERNAL_STORAGE is checked before
     * asking.
     */
    public static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.INTERNET, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS};

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkStoragePermissions(final Context context) {
        // Below Android M permissions are granted at install, so true is returned without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The cast requires context to be an Activity on M and later; any other Context throws
            // ClassCastException.
            if (((Activity)context).checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The dialog's positive button sends the same request. Dismissing it sends none,
                // because the dialog is cancelable, and in either case the method has already
                // returned false.
                if (((Activity)context).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle(R.string.permission_necessary);
                    alertBuilder.setMessage(R.string.external_storage_and_camera_permission_are_necessary);
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity)context).requestPermissions(storagePermissions, 123);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ((Activity)context).requestPermissions(storagePermissions, 123);
                }
                return false;
            }
        }
        return true;
    }
}
