/*
 * Shared Robolectric fixture: before each test it initialises Settings and takes its RealmDB. Its
 * helpers seed films and pictures backed by real JPEG files in the app's files dir, start
 * MainActivity, drain the main looper, and read dialogs and private fields. Tests seed data before
 * calling start(), so the activity finds that data when it first loads.
 */
package com.dravomex.camera.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dravomex.camera.pro.main.MainActivity;
import com.dravomex.camera.pro.main.Settings;
import com.dravomex.camera.pro.models.Film;
import com.dravomex.camera.pro.models.Picture;
import com.dravomex.camera.pro.ulti.PreferenceStore;
import com.dravomex.camera.pro.utils.RealmDB;
import com.dravomex.camera.pro.utils.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the app's settings and database, stored pictures with real files. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context context;
    protected RealmDB realm;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        // Settings.initialize has to run before getRealm, which returns the database it set up.
        Settings.initialize(context);
        realm = Settings.getRealm();
    }

    protected MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted while being created, so its views are filled in before
        // the test looks at them.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void setPro(boolean pro) {
        PreferenceStore.setBoolean(context, Settings.KEY_PRO_LICENCE, pro);
    }

    protected String path(String name) {
        return new File(context.getFilesDir(), name).getPath();
    }

    /** A 600x400 picture: a solid unfiltered original and a white filtered file, and a thumbnail path. */
    protected Picture addPicture(long id, long filmId, long created) {
        // Two colours make a rewrite visible: the filtered file is white, and anything produced
        // from the orange original differs from it. No thumbnail file is written; only its path is
        // stored.
        Utils.saveFile(path(id + "_original.jpg"), solid(Color.rgb(200, 100, 50)));
        Utils.saveFile(path(id + ".jpg"), solid(Color.WHITE));
        Picture picture = new Picture(id, filmId, path(id + ".jpg"), path(id + "_original.jpg"), path(id + "_thumbnail.jpg"), new Date(created), null);
        realm.createPicture(picture);
        return picture;
    }

    protected static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    protected Film addFilm(long created) {
        realm.getRealm().beginTransaction();
        // copyToRealm needs the open transaction and returns the managed copy, which is what the
        // caller gets back.
        Film film = realm.getRealm().copyToRealm(new Film(new Date(created)));
        realm.getRealm().commitTransaction();
        return film;
    }

    protected static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at fields declared on the object's runtime class, not at
        // inherited ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    protected static void setField(Object object, String name, Object value) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    /** Waits up to five seconds for the condition, running the main looper's due tasks meanwhile. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 100 tries of 50 ms give the five seconds; the loop stops as soon as the condition holds.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checks once more, so a timeout fails the test instead of returning quietly.
        assertTrue(condition.call());
    }
}
