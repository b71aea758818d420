package com.dravomex.camera.pro.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's screens: they reach the hosting MainActivity through activity, set while
 * attached.
 */
public abstract class absBaseManagingFragment extends Fragment {
    protected MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        activity.showFragment(fragment, addToBackStack);
    }

    public void hideProgress() {
        activity.hideProgress();
    }

    public void doBack() {
        activity.onBackPressed();
    }

    /** True while the screen is resumed. */
    public boolean isActive() {
        return isResumed();
    }

    /** When true, the view's children are removed as the view is destroyed. */
    protected boolean needToRemoveAllViewsOnDestroy() {
        return true;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (needToRemoveAllViewsOnDestroy() && view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
        super.onDestroyView();
    }
}
