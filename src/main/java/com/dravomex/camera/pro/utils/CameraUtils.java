/*
 * Crops a captured Bitmap from its top-left corner, either to the on-screen CameraView's aspect
 * ratio or to a fixed 3:2 ratio. The source bitmap is recycled whenever a separate cropped bitmap
 * is made.
 */
package com.dravomex.camera.pro.utils;

import android.graphics.Bitmap;

import com.google.android.cameraview.CameraView;

public class CameraUtils {

    public static Bitmap fitViewport(CameraView view, Bitmap picture) {
        int[] cropRatio = new int[]{view.getWidth(), view.getHeight()};
        int[] pictureResolution = new int[]{picture.getWidth(), picture.getHeight()};
        int baseSide = 0;
        // baseSide indexes the view's longer side, 0 for width and 1 for height. Example: a
        // 1080x1920 view gives baseSide 1, so a 3000x4000 picture gets height min(4000,
        // 3000*1920/1080=5333)=4000 and width 4000*1080/1920=2250.
        if (cropRatio[0] < cropRatio[1])  baseSide = 1;

        int otherSide = (baseSide + 1) % 2;
        int[] cropResolution = new int[]{0, 0};

        // The longer side is capped at 4000 px, and at the length that the picture's other side
        // allows at the view's ratio
        cropResolution[baseSide] = Math.min(Math.min(pictureResolution[baseSide], 4000), pictureResolution[otherSide] * cropRatio[baseSide] / cropRatio[otherSide]);


        cropResolution[otherSide] = cropResolution[baseSide] * cropRatio[otherSide] / cropRatio[baseSide];

        Bitmap croppedBitmap = Bitmap.createBitmap(picture, 0, 0, cropResolution[0], cropResolution[1]);
        // Bitmap.createBitmap can return the source itself, so recycling is skipped in that case
        // to keep the returned bitmap usable.
        if (croppedBitmap != picture) {
            picture.recycle();
        }
        return croppedBitmap;
    }

    public static Bitmap crop3To2(CameraView view, Bitmap picture) {
        int[] pictureResolution = new int[]{picture.getWidth(), picture.getHeight()};
        int[] cropRatio = new int[]{3, 2};
        int baseSide = 0;
        if (cropRatio[0] < cropRatio[1])  baseSide = 1;
        int otherSide = (baseSide + 1) % 2;
        int[] cropResolution = new int[]{0, 0};

        // The longer side is capped at 4000 px, and at the width that the picture's height allows
        cropResolution[baseSide] = Math.min(Math.min(pictureResolution[baseSide], 4000), pictureResolution[otherSide] * cropRatio[baseSide] / cropRatio[otherSide]);

        // Width is the base side, so height is width*2/3, truncated; a 4000x3000 picture is
        // cropped to 4000x2666.
        cropResolution[otherSide] = cropResolution[baseSide] * cropRatio[otherSide] / cropRatio[baseSide];

        Bitmap croppedBitmap = Bitmap.createBitmap(picture, 0, 0, cropResolution[0], cropResolution[1]);
        if (croppedBitmap != picture) {
            picture.recycle();
        }
        return croppedBitmap;
    }
}
