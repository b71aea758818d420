/*
 * Gives static access to the app's stored flags and ids, each read or written through
 * PreferenceStore under one KEY_ constant, plus the one RealmDB. initialize must run before any
 * other call, since every method reads the context or database it stores; MainActivity does this
 * first in onCreate. Calling it again replaces the database object.
 */
package com.dravomex.camera.pro.main;

import android.content.Context;

import com.dravomex.camera.pro.ulti.PreferenceStore;
import com.dravomex.camera.pro.utils.RealmDB;

/**
 * The app's settings over PreferenceStore, and the database that initialize opens.
 */
public class Settings {
    public static final String KEY_NEW_FILM_DATE = "KEY_NEW_FILM_DATE";
    public static final String KEY_FILM_ID = "KEY_FILM_ID";
    public static final String KEY_RESTORED_PICTURE_FILM_ID = "KEY_RESTORED_PICTURE_FILM_ID";
    public static final String KEY_SPECIAL_TASK_STARTED = "KEY_SPECIAL_TASK_STARTED";
    public static final String KEY_AUTO_SAVE_PHOTOS = "KEY_AUTO_SAVE_PHOTOS";
    public static final String KEY_HIDE_BANNER = "KEY_HIDE_BANNER";
    public static final String KEY_REWARDS_DISABLED = "KEY_REWARDS_DISABLED";
    public static final String KEY_REWARDS = "KEY_REWARDS";
    public static final String KEY_PRO_LICENCE = "KEY_PRO_LICENCE";

    private static Context context;
    private static RealmDB realm;

    public static void initialize(Context context) {
        // The application context is kept, so this static field does not hold on to an activity.
        Settings.context = context.getApplicationContext();
        realm = new RealmDB(Settings.context);
    }

    public static RealmDB getRealm() {
        return realm;
    }

    /** The time in milliseconds when the next film comes, 0 when none is pending. */
    public static Long getNewFilmDate() {
        return PreferenceStore.getLong(context, KEY_NEW_FILM_DATE);
    }

    public static void clearNewFilmDate() {
        PreferenceStore.setLong(context, KEY_NEW_FILM_DATE, 0);
    }

    public static void setCurrentFilmId(Long filmId) {
        PreferenceStore.setLong(context, KEY_FILM_ID, filmId);
    }

    public static Long getFilmId() {
        return PreferenceStore.getLong(context, KEY_FILM_ID);
    }

    public static void setRestoredPictureFilmId(Long filmId) {
        PreferenceStore.setLong(context, KEY_RESTORED_PICTURE_FILM_ID, filmId);
    }

    public static boolean specialTaskHasBeenStarted() {
        return PreferenceStore.getBoolean(context, KEY_SPECIAL_TASK_STARTED);
    }

    public static boolean getAutoSavePhotosEnabled() {
        return PreferenceStore.getBoolean(context, KEY_AUTO_SAVE_PHOTOS);
    }

    public static boolean showBanner() {
        // The key stores the hiding sense, so the result is the stored flag inverted.
        return !PreferenceStore.getBoolean(context, KEY_HIDE_BANNER);
    }

    public static boolean getRewardsEnabled() {
        // Same inversion: the stored flag disables rewards, so a false flag means they are on.
        return !PreferenceStore.getBoolean(context, KEY_REWARDS_DISABLED);
    }

    public static void addReward() {
        // Reads the count and stores it plus one, e.g. 2 becomes 3.
        PreferenceStore.setInt(context, KEY_REWARDS, PreferenceStore.getInt(context, KEY_REWARDS) + 1);
    }

    /** Only a stored purchase grants the licence; the app has no purchase flow that stores one. */
    public static boolean hasUserProLicence() {
        return PreferenceStore.getBoolean(context, KEY_PRO_LICENCE);
    }
}
