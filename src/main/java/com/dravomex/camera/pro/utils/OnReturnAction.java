/*
 * Generic callback that is handed one value of type T.
 */
package com.dravomex.camera.pro.utils;

public interface OnReturnAction<T> {
    void onAction(T key);
}
