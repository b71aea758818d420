/*
 * Callback with no arguments; RealmDB.update and PicturesPicker run it as a deferred step.
 */
package com.dravomex.camera.pro.utils;

public interface OnBaseAction {
    void onAction();
}
