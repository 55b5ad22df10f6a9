package com.ixtera.chromavid.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. The application calls getInstance once
 * at start; after that every screen reads and writes through the static getValue/setValue.
 * Each getValue takes the default the caller wants when the key was never written.
 */
public class Pref {
    private static final String PREF_NAME = "chromavid_pref";
    private static Pref instance;
    private static SharedPreferences sharedPreferences;

    public static Pref getInstance(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new Pref();
        }
        return instance;
    }

    public static String getValue(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void setValue(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static int getValue(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static void setValue(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public static boolean getValue(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setValue(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
