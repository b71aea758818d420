/*
 * Generic selection callback that receives the chosen item of type E.
 */
package com.dravomex.camera.pro.utils;

public interface OnSelectAction<E> {
    void onSelect(E key);
}
