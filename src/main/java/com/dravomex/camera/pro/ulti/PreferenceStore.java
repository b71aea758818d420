/*
 * Static helpers that read and write single values in one private SharedPreferences file named by
 * STORAGE, shared by every key the app passes in. Each call fetches the preferences from the given
 * Context, so callers hold no state of their own. Reads return a fixed default when a key is
 * missing: null for strings, false for booleans, and 0 for numbers unless getInt is given a
 * default.
 */
package com.dravomex.camera.pro.ulti;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private  static String STORAGE = "store_data";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setInt(Context context, String key, int aInt) {
        SharedPreferences.Editor editor = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit();
        editor.putInt(key, aInt);
        // apply saves to disk in the background, but reads in this process see the new value at
        // once.
        editor.apply();
    }

    public static void setLong(Context context, String key, long aLong) {
        SharedPreferences.Editor editor = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit();
        editor.putLong(key, aLong);
        editor.apply();
    }

    public static void setBoolean(Context context, String key, Boolean aBool) {
        SharedPreferences.Editor editor = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, aBool);
        editor.apply();
    }

    public static Boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).getBoolean(key, false);
    }


    public  static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // Unlike the other setters, commit writes synchronously and blocks the calling thread
        // until the value is on disk.
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).getInt(key, 0);
    }


}
