/*
 * onCreate must call Settings.initialize before it reads getRealm or any setting, since those read
 * the state that call fills. Besides that setup, the activity offers screens fragment replacement,
 * a background Handler started on first use, a progress view that hides itself after a delay, and
 * the rewarded ad, which is loaded only when rewards are on and no licence is held. What onCreate
 * registers, and the thread started on first use, are released in onDestroy.
 */
package com.dravomex.camera.pro.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.fragments.PictureSliderFragment;
import com.dravomex.camera.pro.main.services.TaskService;
import com.dravomex.camera.pro.models.Picture;
import com.dravomex.camera.pro.utils.RealmDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

/**
 * The app's one activity: it opens the settings and the database, starts TaskService, shows the
 * picture pager and hosts the screens in its container.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Public so screens can read it directly, as activity.realm.
     */
    public RealmDB realm;
    private View progress;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * Stays null when no ad was loaded, which the reward methods check before use.
     */
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Kept as one instance so showProgress can cancel the pending hide before posting it again.
     */
    private final Runnable hideProgress = new Runnable() {
        @Override
        public void run() {
            hideProgress();
        }
    };

    /** TaskService tells that a new film is ready: the user gets a notification. */
    private final BroadcastReceiver newFilmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TaskService.sendNotification(R.string.new_film_ready, context);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progress = findViewById(R.id.progress);
        // Must come first: getRealm and every Settings getter below read what initialize stores.
        Settings.initialize(this);
        realm = Settings.getRealm();
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(newFilmReceiver, new IntentFilter(TaskService.TASK_RESULT));
        startService(new Intent(this, TaskService.class));

        if (Settings.getRewardsEnabled() && !Settings.hasUserProLicence()) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.loadAd(getString(R.string.reward_ad_unit_id), new AdRequest.Builder().build());
        }
        // On recreation the fragment manager restores the shown screen itself, so the pager is
        // added only on first creation.
        if (savedInstanceState == null) {
            List<Picture> pictures = realm.getPictureList();
            // The pager opens on the first stored picture, or on id 0 when there is none.
            showFragment(PictureSliderFragment.newInstance(pictures.isEmpty() ? 0L : pictures.get(0).getId(), true), false);
        }
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment);
        // With the back stack entry, pressing back restores the replaced screen.
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }

    public Handler getBackgroundHandler() {
        // The thread starts on the first request and is reused afterwards; it is quit in
        // onDestroy.
        if (backgroundHandler == null) {
            backgroundThread = new HandlerThread("background");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        return backgroundHandler;
    }

    /** Shows the progress view for at most ms milliseconds. */
    public void showProgress(long ms) {
        progress.setVisibility(View.VISIBLE);
        // Dropping the pending hide lets a later call extend the time: showProgress(1000) followed
        // half a second later by showProgress(5000) hides at 5.5 seconds rather than at 1.
        progress.removeCallbacks(hideProgress);
        progress.postDelayed(hideProgress, ms);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public boolean isRewardReady() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    public void setOnRewardListener(RewardedVideoAdListener listener) {
        if (rewardedVideoAd != null) rewardedVideoAd.setRewardedVideoAdListener(listener);
    }

    public void showRewardAd() {
        // Does nothing when no ad is loaded.
        if (isRewardReady()) rewardedVideoAd.show();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newFilmReceiver);
        // backgroundThread is null if getBackgroundHandler was never called.
        if (backgroundThread != null) backgroundThread.quit();
        super.onDestroy();
    }
}
