/*
 * Shows one saved picture full-screen in a zoomable view and lets the user delete, share, save,
 * open it in the manual editor or re-run its filter. All picture data comes from the argument
 * bundle written by newInstance and read back by the getters, each of which returns null when no
 * arguments are set. The banner and the rewarded-video button appear only without the pro licence
 * and when settings enable them. Redeveloping decodes the unfiltered file on the activity's
 * background handler, overwrites the filtered file and thumbnail, stamps the database record, then
 * refreshes the view on the UI thread.
 */
package com.dravomex.camera.pro.main.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.Dialogs;
import com.dravomex.camera.pro.main.FilterHelper;
import com.dravomex.camera.pro.main.Settings;
import com.dravomex.camera.pro.main.absBaseManagingFragment;
import com.dravomex.camera.pro.main.fragments.manual.ProcessPictureFragment;
import com.dravomex.camera.pro.models.Picture;
import com.dravomex.camera.pro.models.manual.Adjustment;
import com.dravomex.camera.pro.utils.OnBaseAction;
import com.dravomex.camera.pro.utils.RealmDB;
import com.dravomex.camera.pro.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PictureDetailsFragment extends absBaseManagingFragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and the getters. A key changed in one place but not the
     * other makes its getter return null, or 0 for the id.
     */
    private static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
    private static final String KEY_PICTURE_URL_NO_FILTER = "KEY_PICTURE_URL_NO_FILTER";
    private static final String KEY_PICTURE_URL_WITH_FILTER = "KEY_PICTURE_URL_WITH_FILTER";
    private static final String KEY_PICTURE_ID = "KEY_PICTURE_ID";
    private static final String KEY_PICTURE_DATE = "KEY_PICTURE_DATE";
    private static final String KEY_ORIGINAL_CREATION_DATE = "KEY_ORIGINAL_CREATION_DATE";
    private static final String KEY_PICTURE_THUMBNAIL_URL = "KEY_PICTURE_THUMBNAIL_URL";
    private View mainView;
    private SubsamplingScaleImageView photoView;
    private TextView mDate;
    private View mSave;
    private View mReward;
    private View mBack;
    private View mShare;
    private View mTrash;
    private AdView mAdView;

    /**
     * Inflates the layout before setup, since setup finds every view through mainView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_picture_details, container, false);
        setup();
        return mainView;
    }

    /**
     * The picture path must be non-null, because new File throws NullPointerException on null.
     */
    private void setup() {
        String pictureURL = getPictureURL();
        mAdView = (AdView) mainView.findViewById(R.id.banner);

        // The banner requests an ad only when it will be shown; otherwise it is just hidden.
        if (Settings.showBanner() && !Settings.hasUserProLicence()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        mTrash = mainView.findViewById(R.id.trash);
        mTrash.setOnClickListener(this);
        mShare = mainView.findViewById(R.id.share);
        mShare.setOnClickListener(this);
        mBack = mainView.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mSave = mainView.findViewById(R.id.save);
        mSave.setOnClickListener(this);
        mainView.findViewById(R.id.redevelop)
                .setOnClickListener(this);
        mDate = (TextView) mainView.findViewById(R.id.date);
        mDate.setText(Utils.formatDateTime(getCreationDate()));

        photoView = (SubsamplingScaleImageView) mainView.findViewById(R.id.photo_view);

        mainView.findViewById(R.id.manual)
                .setOnClickListener(this);

        Uri imageURI = Uri.fromFile(new File(pictureURL));
        photoView.setImage(ImageSource.uri(imageURI));

        mReward = mainView.findViewById(R.id.reward);
        // The reward button stays hidden until the activity reports a ready ad, and
        // onRewardedVideoAdLoaded makes it visible once one loads.
        if (!Settings.hasUserProLicence() && Settings.getRewardsEnabled()) {
            mReward.setOnClickListener(this);
            if (!activity.isRewardReady()) {
                mReward.setVisibility(View.GONE);
            }
            activity.setOnRewardListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d("onRewardedVideoAdLoaded", "Reward Loaded");
                    mReward.setVisibility(View.VISIBLE);
                }

                // Callbacks with empty bodies ignore those ad events.
                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                // Grants the reward through Settings, hides both the reward button and the banner,
                // posts the toast with runOnUiThread so it works from whichever thread calls back,
                // and logs a completed reward event.
                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Settings.addReward();
                    Log.d("onRewarded", "Add Reward");
                    mReward.setVisibility(View.GONE);
                    mAdView.setVisibility(View.GONE);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PictureDetailsFragment.this.getContext(), R.string.reward_text, Toast.LENGTH_LONG).show();
                        }
                    });
                    Answers.getInstance().logCustom(new CustomEvent("Reward Ad")
                            .putCustomAttribute("Completed", "yes"));
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }
            });
        } else {
            mReward.setVisibility(View.GONE);
        }
    }

    /**
     * Frees the view's decoded image. Nulling photoView also makes the redevelop refresh skip a
     * view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (photoView != null) {
            photoView.recycle();
            photoView = null;
        }
    }

    @Override
    protected boolean needToRemoveAllViewsOnDestroy() {
        return false;
    }

    /**
     * INVISIBLE hides the four buttons but keeps their layout space; the reward button is left as
     * it was.
     */
    @Override
    public void onPause() {
        mTrash.setVisibility(View.INVISIBLE);
        mSave.setVisibility(View.INVISIBLE);
        mShare.setVisibility(View.INVISIBLE);
        mBack.setVisibility(View.INVISIBLE);
        super.onPause();
    }

    /**
     * Shows the four buttons again before the base class resumes.
     */
    @Override
    public void onResume() {
        mTrash.setVisibility(View.VISIBLE);
        mSave.setVisibility(View.VISIBLE);
        mShare.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.VISIBLE);
        super.onResume();
    }

    /**
     * True only when the installer package name is one of the two listed. getInstallerPackageName
     * returns null when no installer is recorded, which gives false.
     */
    public static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reward:
                activity.showRewardAd();
                break;
            case R.id.trash:
                // The activity's database handle is read at click time and used later by the
                // dialog's confirm action.
                final RealmDB realm = activity.realm;
                Dialogs.showRemovePictureDialog(getContext(),
                        new OnBaseAction() {
                            @Override
                            public void onAction() {
                                removeFile(realm);
                            }
                        }, null
                );
                break;
            case R.id.manual:
                Boolean hasGoodInstaller = verifyInstallerId(activity.getApplicationContext());
                // Manual editing needs the pro licence; otherwise only the purchase dialog opens.
                // Adjustment.init() runs before the editor is created, and the editor receives the
                // unfiltered path twice along with the current and thumbnail paths, the id and
                // both dates.
                if (Settings.hasUserProLicence()) {
                    Adjustment.init();
                    showFragment(ProcessPictureFragment.getInstance(getPictureURLNoFilter(), 0, getPictureURLNoFilter(), getPictureURL(), getThumbNailUrl(), getPictureId(), getCreationDate(), getOriginalCreationDate()), true);
                } else Dialogs.showPurchaseDialog(activity);
                break;
            case R.id.back:
                back();
                break;
            case R.id.share:
                shareFile();
                break;
            case R.id.save:
                Utils.savePhoto(getPictureURL(), getActivity(), true, true);
                break;
            case R.id.redevelop:
                // Same licence gate as manual editing.
                if (Settings.hasUserProLicence()) {
                    confirmAndRedevelop();
                } else Dialogs.showPurchaseDialog(activity);
                break;
        }
    }

    /**
     * Asks for confirmation. Confirming shows the activity progress with 1500 and starts
     * redevelop; the cancel action does nothing.
     */
    private void confirmAndRedevelop() {
        Dialogs.showConfirmDialog(getContext(), new OnBaseAction() {
            @Override
            public void onAction() {
                activity.showProgress(1500);
                redevelop();
            }
        }, new OnBaseAction() {
            @Override
            public void onAction() {

            }
        }, R.string.redevelop, R.string.redevelop_confirm_message, R.string.redevelop);
    }

    /**
     * Re-applies the filter to the unfiltered original and overwrites the filtered file, doing
     * nothing when the fragment has no activity. The application context is captured so the toast
     * uses a context that outlives the activity.
     */
    private void redevelop() {
        if (activity != null) {
            final Context context = activity.getApplicationContext();
            Log.d("Redevelopment", "Start");
            activity.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {

                    // A separate handle is taken for the background thread and closed once the
                    // work below ends, whether or not it succeeds.
                    final RealmDB realm = activity.realm.copyInstance();
                    // If the original cannot be read, nothing is written, no toast appears and
                    // only the close in finally runs.
                    try {
                        Log.d("Redevelopment", "Start Processing");
                        Bitmap original = Utils.readBitmap(getPictureURLNoFilter());
                        if (original != null) {
                            Bitmap newBitmap = FilterHelper.filterBitmapMain(context, original, getCreationDate(), realm, getPictureId());
                            //save the bitmap with filter
                            Utils.saveFile(getPictureURLWithFilter(), newBitmap);
                            // A thumbnail is written only when a non-empty path was given, scaled
                            // from the new image with a maximum size of 400.
                            if (getThumbNailUrl() != null && !getThumbNailUrl().equals("")) {
                                Bitmap thumb = FilterHelper.scaleImageWithMaxSize(newBitmap, 400);
                                Utils.saveFile(getThumbNailUrl(), thumb);
                            }
                            //update picture date
                            realm.update(new OnBaseAction() {
                                @Override
                                public void onAction() {
                                    Picture p = realm.getPicture(getPictureId());
                                    p.setLastModifyDate(new Date());
                                }
                            });

                            // The bitmaps are recycled only after both files have been saved.
                            newBitmap.recycle();
                            original.recycle();
                            // The result is only reported when the fragment still has an activity.
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, R.string.redevelopment_successfull, Toast.LENGTH_SHORT).show();
                                        //update preview, on the UI thread that owns the view
                                        if (getPictureURL().equals(getPictureURLWithFilter())) {
                                            // Reloaded only when the displayed path is the
                                            // filtered file just overwritten; when the unfiltered
                                            // image is shown, there is nothing new to display.
                                            Uri imageURI = Uri.fromFile(new File(getPictureURL()));
                                            if (activity != null && photoView != null)
                                                photoView.setImage(ImageSource.uri(imageURI));
                                        }
                                    }
                                });
                            }

                            Log.d("Redevelopment", "End Processing");
                        }
                    } finally {
                        realm.close();
                    }
                }
            });
        }
    }

    /**
     * Thumbnail path from the arguments; null if there are no arguments or the key is absent.
     */
    private String getThumbNailUrl() {
        return getArguments() != null ? getArguments().getString(KEY_PICTURE_THUMBNAIL_URL) : null;
    }

    /**
     * Leaves this screen by forwarding a back press to the activity, if attached.
     */
    private void back() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Deletes the database record first, then the file at the displayed path, then goes back.
     */
    private void removeFile(RealmDB realm) {
        //remove from database
        realm.removePicture(getPictureId());
        //remove from storage
        removeFileFromOS(getPictureURL());
        back();
    }

    /**
     * Takes a filesystem path. File.delete reports failure by returning false, which is not
     * checked, so callers continue either way.
     */
    public static void removeFileFromOS(String pictureURL) {
        File file = new File(pictureURL);
        file.delete();
    }

    /**
     * Sends the picture as a JPEG stream through a system chooser. The share event is logged when
     * the chooser opens, not when a share completes.
     */
    private void shareFile() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpeg");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Utils.sharePicture(activity, getPictureURL()));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));

        Answers.getInstance().logShare(new ShareEvent());
    }

    /**
     * urlWithFilter is stored as the filtered path and urlNoFilter as the unfiltered path. id must
     * be non-null because it is unboxed into putLong.
     */
    public static PictureDetailsFragment newInstance(String pictureURL, Long id, String urlWithFilter, String urlNoFilter, Date date, String thumbnail, Date originalCreationDate) {
        // Dates go in as Serializable and the getters cast them back to Date. The thumbnail may be
        // null, and getThumbNailUrl passes that through.
        Bundle args = new Bundle();
        args.putLong(KEY_PICTURE_ID, id);
        args.putString(KEY_PICTURE_URL, pictureURL);
        args.putString(KEY_PICTURE_THUMBNAIL_URL, thumbnail);
        args.putString(KEY_PICTURE_URL_WITH_FILTER, urlWithFilter);
        args.putString(KEY_PICTURE_URL_NO_FILTER, urlNoFilter);
        args.putSerializable(KEY_PICTURE_DATE, date);
        args.putSerializable(KEY_ORIGINAL_CREATION_DATE, originalCreationDate);
        PictureDetailsFragment fragment = new PictureDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public String getPictureURL() {
        return getArguments() != null ? getArguments().getString(KEY_PICTURE_URL) : null;
    }

    public String getPictureURLNoFilter() {
        return getArguments() != null ? getArguments().getString(KEY_PICTURE_URL_NO_FILTER) : null;
    }

    public String getPictureURLWithFilter() {
        return getArguments() != null ? getArguments().getString(KEY_PICTURE_URL_WITH_FILTER) : null;
    }

    public Date getCreationDate() {
        return getArguments() != null ? (Date) getArguments().getSerializable(KEY_PICTURE_DATE) : null;
    }

    public Date getOriginalCreationDate() {
        return getArguments() != null ? (Date) getArguments().getSerializable(KEY_ORIGINAL_CREATION_DATE) : null;
    }

    /**
     * Returns null only when there are no arguments; with arguments but no id stored, getLong
     * gives 0.
     */
    public Long getPictureId() {
        return getArguments() != null ? getArguments().getLong(KEY_PICTURE_ID) : null;
    }
}
