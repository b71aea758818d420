/*
 * Callback that receives a picked image's decoded Bitmap together with its EXIF data.
 */
package com.dravomex.camera.pro.utils;

import android.graphics.Bitmap;
import android.support.media.ExifInterface;

public interface IMultimediaPicker {
    void handleSelectedImage(Bitmap bitmap, ExifInterface data);
}
