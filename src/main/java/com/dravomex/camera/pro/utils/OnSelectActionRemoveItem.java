/*
 * Selection callback that receives the chosen item as an untyped Object.
 */
package com.dravomex.camera.pro.utils;

public interface OnSelectActionRemoveItem {
    void onSelect(Object key);
}
