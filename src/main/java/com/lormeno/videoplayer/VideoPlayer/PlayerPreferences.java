package com.lormeno.videoplayer.VideoPlayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The video side's settings in one private preferences file: the sort order and the last video
 * played with its folder path.
 */
public class PlayerPreferences {

    // Sort codes: 0 name, 1 last modified, 2 size
    public static final String SORT_ORDER = "SORT_ORDER";
    public static final String LAST_PLAYED_FOLDER = "LAST_PLAYED_FOLDER";
    public static final String LAST_PLAYED_VIDEO = "LAST_PLAYED_VIDEO";

    private final SharedPreferences preferences;

    private PlayerPreferences(Context context) {
        preferences = context.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE);
    }

    public static PlayerPreferences getInstance(Context context) {
        return new PlayerPreferences(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
