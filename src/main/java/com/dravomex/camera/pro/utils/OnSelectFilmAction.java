/*
 * Selection callback receiving film and picture ids, a file path and a view flag.
 */
package com.dravomex.camera.pro.utils;

public interface OnSelectFilmAction  {
    void onSelect(Long filmId, Long pictureId, String filePath, Boolean developFilmView);
}
