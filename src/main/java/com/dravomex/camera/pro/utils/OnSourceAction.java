/*
 * Supplier-style callback that produces and returns a value of type T.
 */
package com.dravomex.camera.pro.utils;

public interface OnSourceAction<T> {

    T onAction ();
}
