/*
 * Builds and shows the app's alert dialogs: a two-button confirmation that runs one of two
 * callbacks, a notice about the pro licence, and a single-choice list of aspect ratios. Each
 * method builds its AlertDialog and shows it at once, so results reach callers only through the
 * callbacks they pass in.
 */
package com.dravomex.camera.pro.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.models.manual.AspectRatio;
import com.dravomex.camera.pro.utils.OnBaseAction;

public class Dialogs {

    public static void showRemovePictureDialog(Context context, OnBaseAction yes, OnBaseAction no) {
        // Reuses the generic confirmation with the picture-removal title and message, and the
        // remove label on the positive button; yes and no are passed through unchanged.
        showConfirmDialog(context, yes, no, R.string.remove_picture, R.string.remove_picture_message, R.string.remove);
    }

    /** no may be null. */
    public static void showConfirmDialog(Context context, final OnBaseAction yes, final OnBaseAction no, int title, int message, int positiveButton) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // yes is called without a null check, so every caller must pass one.
                        yes.onAction();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The negative label is always the shared no string, whatever
                        // positiveButton is.
                        if (no != null) no.onAction();
                    }
                })
                .show();
    }

    /** Tells that the feature needs the pro licence; no purchase flow is built. */
    public static void showPurchaseDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pro_version)
                .setMessage(R.string.pro_licence_needed)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A single-choice list of FilterHelper.aspect_ratios; slot 0 is the image's own ratio. */
    public static void showAspectRatioSelectionDialog(Context context, int selected, final DialogInterface.OnClickListener listener) {
        String[] names = new String[FilterHelper.aspect_ratios.length];
        // The names array has one entry per slot of aspect_ratios, so the position a user picks is
        // also the index into that array.
        names[0] = context.getString(R.string.original_ratio);
        for (int i = 1; i < names.length; i++) {
            AspectRatio ratio = FilterHelper.aspect_ratios[i];
            // Other slots show their stored numbers, e.g. the 16,9 slot reads 16:9.
            names[i] = ratio.getX() + ":" + ratio.getY();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.aspect_ratio)
                .setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The listener runs before the dismiss, so picking an item both reports it
                        // and closes the list with no confirm step.
                        listener.onClick(dialogInterface, which);
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
}
