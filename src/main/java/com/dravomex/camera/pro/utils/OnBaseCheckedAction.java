/*
 * Callback taking a checked state as a boxed Boolean, which can be null.
 */
package com.dravomex.camera.pro.utils;

public interface OnBaseCheckedAction {
    void onAction(Boolean checked);
}
