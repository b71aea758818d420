/*
 * Selection callback that receives a Long key together with its associated value.
 */
package com.dravomex.camera.pro.utils;

public interface OnSelectDictionaryValueAction<E> {
    void onSelect(Long key, E value);
}
