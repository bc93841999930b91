package com.lormeno.videoplayer.util;

/**
 * These static fields are shared process-wide state. They are not persisted.
 */
public class TimeUtils {

    public static String defaultTab = "favorite";
    public static int currentIndex;
    public static boolean repeatEnabled;
    /**
     * Takes milliseconds and leaves out the hour part when it is zero. Example: 3,725,000 gives
     * "01:02:05", and 65,000 gives "01:05".
     */
    public static String formatDuration(long duration) {
        String finalTimerString = "";
        String minutesString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (duration / (1000 * 60 * 60));
        int minutes = (int) (duration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours < 10 && hours!=0) {
            finalTimerString = "0" + hours + ":";
        } else if(hours >= 10) {
            finalTimerString = hours + ":";
        }

        // Prepending 0 to minutes if it is one digit
        if (minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = minutes+"";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = seconds + "";
        }

        finalTimerString = finalTimerString + minutesString + ":" + secondsString;
        // return timer string
        return finalTimerString;
    }
}
