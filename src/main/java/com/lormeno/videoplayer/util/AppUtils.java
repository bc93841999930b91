/*
 * Stateless static helpers for window styling, write-permission checks and requests, text
 * formatting of byte counts, dates and durations, recursive directory sizes and hiding the soft
 * keyboard. Each method works only on its arguments. Most formatters pick a unit or field width
 * from the value and build the text with String.format or DecimalFormat.
 */
package com.lormeno.videoplayer.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lormeno.hdmxplayer.R;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    public static String appName = "Example Studio";
    /**
     * On Lollipop and later, lets the window draw behind transparent status and navigation bars
     * and uses the bg_gradient drawable as its background; on older versions it does nothing, and
     * the version check is what the NewApi suppression depends on.
     */
    @SuppressLint("NewApi")
    public static void setTransparentWindow(Activity context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            Drawable background = context.getResources().getDrawable(R.drawable.bg_gradient);
            // The bar colours set below only take effect while this flag is on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(context.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    // SI units step by 1000, binary units by 1024
    public static String formatByteCount(long size, boolean si) {
        // exp is the power of unit the size reaches, and it picks the prefix at index exp-1: 1536
        // with si false gives exp 1, prefix K and "1.5 KB", and with si true it gives "1.5 kB".
        // Sizes under one unit return early as plain bytes, which keeps exp at least 1.
        int unit = si ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";
        // Locale.US keeps the decimal point as "." whatever the device locale.
        return String.format(Locale.US,"%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    /**
     * The request goes through the fragment, so the result comes back to that fragment's
     * onRequestPermissionsResult with the same requestCode.
     */
    public static void requestWritePermission(Fragment fragment, int requestCode) {
        fragment.requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode
        );
    }


    /**
     * Below Android M there are no runtime permissions, so true is returned without a check.
     */
    public static boolean hasWritePermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowWriteRationale(Fragment fragment) {
        return fragment.shouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }


    /**
     * The one_string_format resource is the format pattern, and string is its only argument.
     */
    public static String getFormattedString(Context context, String string) {
        return String.format(
                context.getString(R.string.one_string_format),
                string
        );
    }

    /**
     * Size of a file, or the summed size of everything below a directory, in 1024-based units:
     * 1536 bytes gives digitGroups 1 and "1.5 KB".
     */
    public static String getFileSizeText(File myFile){
        long fileSize = calculateFileSize(myFile);
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // An empty file or directory is "0 B": log10(0) has no unit group.
        int digitGroups = fileSize > 0 ? (int) (Math.log10(fileSize)/Math.log10(1024)) : 0;
        return new DecimalFormat("#,##0.#").format(fileSize/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    public static String formatDate(long date){
        Date dat = new Date(date);
        // The pattern uses a 12-hour clock with an AM/PM marker, and it formats month names in the
        // default locale and time zone.
        DateFormat format = new SimpleDateFormat("dd MMMM yyyy , hh:mm a");
        return format.format(dat);
    }

    public static String formatBytes(long bytes){
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // Same 1024-based steps as getFileSizeText but for a given count; zero or a negative count
        // stays in group 0 and prints as bytes.
        int digitGroups = bytes > 0 ? (int) (Math.log10(bytes)/Math.log10(1024)) : 0;
        return new DecimalFormat("#,##0.#").format(bytes/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    // Sums the sizes of all files below a directory
    private static long calculateFileSize(File file){
        long length;
        if (file.isDirectory()) {
            length = 0;
            File[] files = file.listFiles();
            // A directory that cannot be listed adds nothing.
            if (files != null) {
                for (File value : files) {
                    length += calculateFileSize(value);
                }
            }
        }
        else{
            // A plain file adds its own length, which File.length reports as 0 when the file does
            // not exist.
            length=file.length();
        }
        return length;
    }
    /**
     * Left-pads one-digit values with a zero: 7 gives "07", 12 gives "12".
     */
    private static String padTwoDigits(int val) {

        String str;
        if (val < 10)
        {
            str = String.format("0%s", val);
        }
        else
        {
            str = String.valueOf(val) + "";
        }
        return str;
    }

    /**
     * Formats a millisecond count given as text: null gives "", and text that is not a whole
     * number throws NumberFormatException from parseLong. Under a minute the result is "00:ss",
     * under an hour "mm : ss" with spaces, and otherwise "hh:mm:ss".
     */
    public static String formatDurationString(String sVal)
    {
        String result;
        if (null == sVal)
            return "";
        sVal = sVal.trim();
        long millSecs = Long.parseLong(sVal);
        // Trace: "3725000" gives 3725 seconds, 62 minutes and 1 hour, so "01:02:05"; "75000" gives
        // "01 : 15"; "9000" gives "00:09".
        double millSeconds = millSecs / 1000;
        long seconds = (long) Math.floor(millSeconds);
        if (seconds > 59)
        {
            long minutes = (long) Math.floor(seconds / 60);
            if (minutes > 59)
            {
                // Hours are not wrapped, and padding only adds a digit, so 100 or more hours print
                // in full.
                long hours = (long) Math.floor(minutes / 60);
                StringBuilder sb = new StringBuilder();
                sb.append(padTwoDigits((int) hours));
                sb.append(":");
                sb.append(padTwoDigits((int)(minutes % 60)));
                sb.append(":");
                sb.append(padTwoDigits((int)(seconds % 60)));
                result = sb.toString();
            }
            else
            {
                StringBuilder sb = new StringBuilder();

                sb.append(padTwoDigits((int) minutes));
                sb.append(" : ");
                sb.append(padTwoDigits((int)(seconds % 60)));
                result = sb.toString();

            }
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append("00:");
            sb.append(padTwoDigits((int) seconds));
            result = sb.toString();
        }
        return result;
    }

    /**
     * A context that is not an Activity is skipped, because only an Activity provides the window
     * whose token the hide call needs.
     */
    public static void hideKeyboard(Context context){
        InputMethodManager inputManager =  (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard from the activity's window; toggling would show it when it is hidden.
        if (inputManager.isActive() && context instanceof Activity){
            inputManager.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        }
    }
    /**
     * Always hh:mm:ss with hours not wrapped at 24: 3725000 gives "01:02:05" and 90000000 gives
     * "25:00:00". Seconds are the total seconds minus those in whole minutes.
     */
    public static String formatHms(long millis){
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

    }

}
