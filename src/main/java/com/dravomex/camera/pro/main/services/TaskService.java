/*
 * Runs the app's film timers. Each incoming intent rescans the database and schedules
 * java.util.Timer tasks that, when due, mark films developed or redeveloped, or clear the pending
 * new-film date and broadcast a local message. Timer tasks fire on the timer thread but post to
 * mHandler, so their database writes run on the thread that built the service, while picture
 * refiltering runs on a lazily started background HandlerThread. The synchronized id lists and the
 * two running flags are shared across these threads and keep a film from being scheduled or posted
 * twice. Each step opens its own RealmDB copy through initRealm and closes it when done.
 */
package com.dravomex.camera.pro.main.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.FilterHelper;
import com.dravomex.camera.pro.main.MainActivity;
import com.dravomex.camera.pro.main.Settings;
import com.dravomex.camera.pro.models.Film;
import com.dravomex.camera.pro.models.Picture;
import com.dravomex.camera.pro.utils.OnBaseAction;
import com.dravomex.camera.pro.utils.RealmDB;
import com.dravomex.camera.pro.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TaskService extends IntentService {
    private static final String TAG = "Task Service";
    public static final String KEY_RESET_TIMER = "KEY_RESET_TIMER";
    /**
     * Action of the local broadcast sent by updateActivityUI; receivers register for this action
     * and read TASK_MESSAGE from it.
     */
    public static final String TASK_RESULT = "com.dravomex.camera.pro.main.services.TaskService.REQUEST_PROCESSED";
    public static final String TASK_MESSAGE = "com.dravomex.camera.pro.main.services.TaskService.TASK_MSG";
    /**
     * Bound to the looper of the thread that constructs the service, because the no-argument
     * Handler constructor takes the current thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * One Timer, created lazily by whichever scheduler runs first, serves all three kinds of task;
     * its single thread runs them in due order.
     */
    private Timer mTimer;
    private boolean newFilmTaskIsRunning = false;
    private boolean redevelopmentIsRunning = false;
    private LocalBroadcastManager broadcaster;
    private Handler mBackgroundHandler;
    /**
     * Synchronized because the worker thread, the background thread and the mHandler thread all
     * read and change these lists.
     */
    private List<Long> filmIdsInRedevelopment = Collections.synchronizedList(new ArrayList<Long>());
    private List<Long> filmIdsInDevelopment = Collections.synchronizedList(new ArrayList<Long>());

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Starts one HandlerThread on first use and reuses it, so posted refilter jobs run one at a
     * time in posting order; onDestroy nulls the field, so a later call starts a fresh thread.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    /**
     * The system instantiates the service through this no-argument constructor.
     */
    public TaskService() {
        super("TaskService");
    }

    /**
     * The worker thread is named after the class's full name, not after the argument.
     */
    public TaskService(String name) {
        super(TaskService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("TaskService onHandleIntent just executed");
        // Every later step reaches the database through Settings.getRealm via initRealm, so
        // Settings is initialized first if no realm is set.
        if (Settings.getRealm() == null) {
            Settings.initialize(getApplicationContext());
        }
        // Releases the wake lock that WakefulBroadcastReceiver held for this intent, so the
        // scheduling below runs without it.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        broadcaster = LocalBroadcastManager.getInstance(this);

        // A zero date means no new film is pending; the flag keeps a second TimeDisplayTimerTask
        // from being scheduled while one waits.
        if (Settings.getNewFilmDate().longValue() != 0L) {
            if (!newFilmTaskIsRunning) {
                startTaskForNewFilm();
            }
        }

        startTaskForRedevelopment();
        startTaskForFilmDevelopment();
    }

    /**
     * Films due now are marked done in this update; the rest share one timer. Example: films A (5
     * minutes left) and B (10 minutes) in that order: both refilters are posted, only A gets a
     * timer, and B is considered again when A's task clears the flag and rescans, if B's id has
     * left the list by then.
     */
    private void startTaskForRedevelopment() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // Each task opens its own copy, as the timers and intents run on different threads, and
        // closes it when done.
        final RealmDB realm = initRealm();
        final List<Film> items = realm.getFilmsInRedevelopment();
        realm.update(new OnBaseAction() {
            @Override
            public void onAction() {
                for (Film item : items) {
                    final Long filmId = item.getId();
                    // An id is in the list from its posting until its background redevelopment
                    // ends, so a film already posted or being processed is not posted again.
                    if (!filmIdsInRedevelopment.contains(filmId)) {
                        // A negative delay means the redevelopment time has already passed.
                        long redevelopmentDelay = Utils.getReDevelopmentDelay(item.getRedevelopmentInitDate().getTime());
                        filmIdsInRedevelopment.add(filmId);
                        // Posted before the delay check, so the pictures are refiltered whether
                        // the film is due now or later.
                        getBackgroundHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                redevelopFilm(filmId);
                                filmIdsInRedevelopment.remove(filmId);
                            }
                        });
                        // The flags are written inside this same update, so no timer is needed for
                        // a film already due.
                        if (redevelopmentDelay < 0) {
                            item.setRedeveloped(true);
                            item.setDeveloped(true);
                            item.setRedevelopmentDate(new Date());
                        } else {
                            if (!redevelopmentIsRunning) {
                                mTimer.schedule(new FilmReDevelopedTimerTask(item.getId()), redevelopmentDelay);
                                redevelopmentIsRunning = true;
                            }
                        }
                    }
                }
            }
        });
        realm.close();
    }

    /**
     * Runs on the background thread with its own copy. Each picture's unfiltered bitmap is
     * filtered by its creation date, written to the picture's URL and recycled to free its pixel
     * memory before the next one is read.
     */
    private void redevelopFilm(Long filmId) {
        RealmDB realm = initRealm();
        List<Picture> pictures = realm.getRealm().where(Picture.class).equalTo("filmId", filmId).findAll();
        for (Picture picture : pictures) {
            Bitmap data = Utils.readBitmap(picture.getUrlNoFilter());
            // An unreadable picture ends the loop, so pictures after it in the result are not
            // written.
            if (data == null) {
                break;
            }
            Utils.saveFile(picture.getUrl(), FilterHelper.filterBitmap(getApplicationContext(), data, picture.getCreationDate()));
            data.recycle();
        }
        realm.close();
    }

    /**
     * Creates a film, records its id as the restored-picture film, then deletes in one update
     * every unfinished film except the current one and the new one.
     */
    private void startSpecialTask() {
        Log.i(TAG, "Start Special Task");
        final RealmDB realm = initRealm();
        try {
            Film film = realm.createFilm();
            Settings.setRestoredPictureFilmId(film.getId());
            final List<Film> items = realm.getNotFinishedFilms();
            realm.update(new OnBaseAction() {
                @Override
                public void onAction() {
                    String firstPictureUrl = null;
                    Picture firstPictureInFilm = null;
                    boolean hasFirstPhoto = (firstPictureInFilm != null);
                    for (Film item : items) {
                        if (!item.getId().equals(Settings.getFilmId()) && !item.getId().equals(film.getId())) {
                            item.deleteFromRealm();
                        }
                    }
                    if (hasFirstPhoto) {
                        firstPictureUrl = firstPictureInFilm.getUrl();
                        film.setFirstPictureUrl(firstPictureUrl);
                        film.setEndDate(firstPictureInFilm.getCreationDate());
                        film.finish();
                        film.develop();
                    } else {
                        film.deleteFromRealm();
                    }
                }
            });
        } catch (Exception exception) {
            Fabric.getLogger().e("SpecialTask", exception.getMessage());
            exception.printStackTrace();
        } finally {
            realm.close();
        }
    }

    private boolean specialTaskHasBeenStarted() {
        return Settings.specialTaskHasBeenStarted();
    }

    /**
     * Unlike redevelopment, every pending film gets its own timer. Example: films with 2 and 30
     * minutes left each get a task; an intent one minute later schedules neither again, since both
     * ids are still listed.
     */
    private void startTaskForFilmDevelopment() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        final RealmDB realm = initRealm();
        final List<Film> items = realm.getFilmListUnderDevelopment();
        realm.update(new OnBaseAction() {
            @Override
            public void onAction() {
                for (Film item : items) {
                    long developmentDelay = Utils.getDelay(item.getDevelopmentDate());
                    //Нужно проявить фотопленку прямо сейчас
                    if (developmentDelay < 0) {
                        item.develop();
                        // Copies through this same open copy, so the pictures are copied before
                        // realm.close below.
                        if (Settings.getAutoSavePhotosEnabled()) {
                            Utils.copyPicturesToGallery(item.getId(), realm, getApplicationContext());
                        }
                    } else {
                        if (!filmIdsInDevelopment.contains(item.getId())) {
                            filmIdsInDevelopment.add(item.getId());
                            mTimer.schedule(new FilmDevelopedTimerTask(item.getId()), developmentDelay);
                        }
                    }
                }
            }
        });
        realm.close();
    }

    /**
     * Each caller gets its own copy from the shared Settings realm and must close it; Settings
     * must be initialized first.
     */
    private RealmDB initRealm() {
        return Settings.getRealm().copyInstance();
    }

    private void startTaskForNewFilm() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        long newFilmDelay = Utils.getNewFilmDelay(Settings.getNewFilmDate());
        // A negative delay schedules nothing and leaves the flag false, so each later intent
        // recomputes it.
        if (newFilmDelay >= 0) {
            mTimer.schedule(new TimeDisplayTimerTask(), newFilmDelay);
            newFilmTaskIsRunning = true;
        }
    }

    /**
     * Static, so it can be called with any Context, not only from this service.
     */
    public static void sendNotification(int textResId, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Request code and flags are both zero, so repeated calls get a matching PendingIntent
        // that opens MainActivity.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textResId))
                .setContentIntent(pIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id makes each notification from this method replace the previous one instead of
        // stacking.
        int id = 100;
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Fires once when the new-film date arrives: tells listeners, clears the date and resets the
     * current film id to zero.
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            // run on another thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateActivityUI();
                        Settings.clearNewFilmDate();
                        Settings.setCurrentFilmId(0L);
                    } finally {
                        // Cleared even on failure, so a later intent can schedule again.
                        newFilmTaskIsRunning = false;
                    }
                }
            });
        }
    }

    /**
     * Marks one film redeveloped, then rescans so the next pending film can get the single
     * redevelopment timer.
     */
    class FilmReDevelopedTimerTask extends TimerTask {
        private final Long filmId;

        public FilmReDevelopedTimerTask(Long filmId) {
            this.filmId = filmId;
        }

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final RealmDB realm = initRealm();
                    try {
                        final Film film = realm.getFilm(filmId);
                        // Returning inside try still runs finally, so a deleted film still clears
                        // the flag and triggers the rescan.
                        if(film == null) {
                            return;
                        }
                        realm.update(new OnBaseAction() {
                            @Override
                            public void onAction() {
                                film.setRedeveloped(true);
                                film.setDeveloped(true);
                                film.setRedevelopmentDate(new Date());
                            }
                        });
                    } finally {
                        // Order matters: the flag is cleared before the rescan, because
                        // startTaskForRedevelopment schedules only while it is false.
                        realm.close();
                        redevelopmentIsRunning = false;
                        startTaskForRedevelopment();
                    }
                }
            });
        }
    }

    /**
     * quitSafely, from API 18, lets messages already due finish before the looper stops; quit on
     * older versions drops pending ones.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
    }

    class FilmDevelopedTimerTask extends TimerTask {
        private final Long filmId;

        public FilmDevelopedTimerTask(Long filmId) {
            this.filmId = filmId;
        }

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final RealmDB realm = initRealm();
                    try {
                        final Film film = realm.getFilm(filmId);
                        if (film == null) {
                            return;
                        }
                        // A film developed meanwhile, for instance by a rescan that found its
                        // delay negative, is skipped unless isValidDevelopmentTime holds.
                        if (film.isDeveloped() && !film.isValidDevelopmentTime()) {
                            return;
                        }
                        realm.update(new OnBaseAction() {
                            @Override
                            public void onAction() {
                                film.develop();
                            }
                        });
                        if (Settings.getAutoSavePhotosEnabled()) {
                            Utils.copyPicturesToGallery(filmId, realm, getApplicationContext());
                        }
                        // The rescan runs while this film's id is still listed, so it cannot
                        // schedule this film again; the id is removed only in finally.
                        startTaskForFilmDevelopment();
                    } finally {
                        filmIdsInDevelopment.remove(filmId);
                        realm.close();
                    }
                }
            });
        }
    }

    /**
     * broadcaster is set in onHandleIntent, which runs before any TimeDisplayTimerTask is
     * scheduled; LocalBroadcastManager delivers only to receivers in this process.
     */
    private void updateActivityUI() {
        Intent intent = new Intent(TASK_RESULT);
        intent.putExtra(TASK_MESSAGE, "new film");
        broadcaster.sendBroadcast(intent);

    }
}
