/*
 * Tests for the background service that develops finished films, ends redevelopments and announces
 * new films. Each test runs TaskService once through Robolectric and then checks the film records,
 * the picture files in the gallery or the notifications. The helpers build films whose due time is
 * placed relative to now. Cases that are not yet due are checked twice: right after the run
 * nothing has changed, and then waitFor polls until the service's timer has done the work.
 */
package com.dravomex.camera.pro.main.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dravomex.camera.pro.AppTest;
import com.dravomex.camera.pro.main.MainActivity;
import com.dravomex.camera.pro.main.Settings;
import com.dravomex.camera.pro.models.Film;
import com.dravomex.camera.pro.models.Picture;
import com.dravomex.camera.pro.ulti.PreferenceStore;
import com.dravomex.camera.pro.utils.OnBaseAction;
import com.dravomex.camera.pro.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskServiceTest extends AppTest {

    private void runService() {
        // handleIntent runs the service's work on the test thread, so anything already due is done
        // before this returns; later work comes only from the service's own timer.
        Robolectric.buildIntentService(TaskService.class, new Intent(context, TaskService.class)).create().handleIntent();
    }

    /** A finished film whose development date comes after the given milliseconds (negative: has come). */
    private Film finishedFilm(long id, final long dueIn) {
        final Film film = addFilm(id);
        // The changes are made inside realm.update so they are written within a transaction.
        realm.update(new OnBaseAction() {
            @Override
            public void onAction() {
                // If development falls due DEVELOPMENT_TIME after the end date, this puts it at
                // now + dueIn. For example, dueIn -1000 is one second overdue, and 300 falls due
                // in 0.3 s.
                film.setEndDate(new Date(System.currentTimeMillis() - Film.DEVELOPMENT_TIME + dueIn));
                film.finish();
            }
        });
        return film;
    }

    /** A film whose redevelopment ends after the given milliseconds (negative: has ended). */
    private Film filmInRedevelopment(long id, long dueIn) throws Exception {
        // Starts from a film whose development has been due for a second.
        Film film = finishedFilm(id, -1000);
        film.develop();
        film.setRedeveloped(false);
        // The start date is set by field name through setField, so renaming that field breaks this
        // helper only at run time.
        setField(film, "redevelopmentInitDate", new Date(System.currentTimeMillis() - Utils.REDEVELOPMENT_TIME + dueIn));
        return film;
    }

    @Test
    public void aDueFilmIsDevelopedAndSavedToTheGallery() {
        // Auto-save is switched on first; the gallery copy at the end depends on it.
        PreferenceStore.setBoolean(context, Settings.KEY_AUTO_SAVE_PHOTOS, true);
        Film film = finishedFilm(1, -1000);
        addPicture(10, 1, 100);
        runService();
        assertTrue(film.isDeveloped());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera/10.jpg").exists());
    }

    @Test
    public void aFilmDueSoonIsDevelopedByItsTimer() throws Exception {
        final Film film = finishedFilm(1, 300);
        runService();
        assertFalse(film.isDeveloped());
        // Nothing is due yet, so the run neither develops the film nor creates the Camera folder.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera").exists());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return film.isDeveloped();
            }
        });
    }

    @Test
    public void aPassedRedevelopmentIsMarkedAndItsPicturesRefiltered() throws Exception {
        filmInRedevelopment(1, -1000);
        final Picture picture = addPicture(10, 1, 100);
        // Picture 20 belongs to film 2, which is not in redevelopment, and serves as a control
        // whose bytes must not change.
        Picture otherFilms = addPicture(20, 2, 100);
        final byte[] before = bytes(picture.getUrl());
        runService();
        assertTrue(realm.getFilmsInRedevelopment().isEmpty());
        // The film is marked at once, but its pictures are filtered again later, so the test polls
        // until the file bytes differ.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !Arrays.equals(before, bytes(picture.getUrl()));
            }
        });
        assertArrayEquals(before, bytes(otherFilms.getUrl()));
    }

    @Test
    public void aRedevelopmentNotYetDueIsMarkedByItsTimer() throws Exception {
        filmInRedevelopment(1, 300);
        runService();
        assertEquals(1, realm.getFilmsInRedevelopment().size());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return realm.getFilmsInRedevelopment().isEmpty();
            }
        });
    }

    @Test
    public void aNewFilmIsAnnouncedWithANotificationThatOpensTheApp() throws Exception {
        MainActivity activity = start();
        // The new-film date is 200 ms ahead, so the notification comes from the service's timer
        // and not from the run itself.
        PreferenceStore.setLong(context, Settings.KEY_NEW_FILM_DATE, System.currentTimeMillis() + 200);
        Settings.setCurrentFilmId(5L);
        // Setting the film date and id is expected to make the running activity start TaskService;
        // that intent is then handled directly.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(new ComponentName(context, TaskService.class), started.getComponent());
        Robolectric.buildIntentService(TaskService.class, started).create().handleIntent();

        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).size() == 1;
            }
        });
        // Once the film has been announced, both settings are reset to 0.
        assertEquals(Long.valueOf(0), Settings.getNewFilmDate());
        assertEquals(Long.valueOf(0), Settings.getFilmId());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(context, MainActivity.class), opens.getComponent());
    }
}
