/*
 * Checks the two crop helpers against a CameraView laid out at a given size, comparing results as
 * [width, height].
 */
package com.dravomex.camera.pro.utils;

import android.graphics.Bitmap;

import com.dravomex.camera.pro.AppTest;
import com.google.android.cameraview.CameraView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CameraUtilsTest extends AppTest {

    private CameraView view(int width, int height) {
        CameraView view = new CameraView(context);
        view.layout(0, 0, width, height);
        return view;
    }

    private static List<Integer> size(Bitmap bitmap) {
        return Arrays.asList(bitmap.getWidth(), bitmap.getHeight());
    }

    @Test
    public void fitViewportCropsToTheViewsRatio() {
        Bitmap portrait = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // A 108x192 view has a width-to-height ratio of 0.5625, so a 300x400 bitmap keeps its
        // height and is cut to 400*108/192 = 225 wide.
        assertEquals(Arrays.asList(225, 400), size(CameraUtils.fitViewport(view(108, 192), portrait)));
        Bitmap landscape = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        assertEquals(Arrays.asList(400, 225), size(CameraUtils.fitViewport(view(192, 108), landscape)));
        Bitmap narrow = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        // With a 0.75 view, the narrow bitmap keeps its width 90 and is cut to 90*160/120 = 120
        // high.
        assertEquals(Arrays.asList(90, 120), size(CameraUtils.fitViewport(view(120, 160), narrow)));
        Bitmap large = Bitmap.createBitmap(2500, 5000, Bitmap.Config.ALPHA_8);
        // 2500x5000 already matches the 1:2 view, yet comes back as 2000x4000, so the result is
        // also scaled down.
        assertEquals(Arrays.asList(2000, 4000), size(CameraUtils.fitViewport(view(100, 200), large)));
    }

    @Test
    public void crop3To2KeepsTheWidthThatFits() {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Height is width * 2 / 3 rounded down: 400 gives 266.
        assertEquals(Arrays.asList(400, 266), size(CameraUtils.crop3To2(view(108, 192), picture)));
        Bitmap wide = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        // For 160x90 the height limits the crop, giving a width of 90*3/2 = 135.
        assertEquals(Arrays.asList(135, 90), size(CameraUtils.crop3To2(view(108, 192), wide)));
        Bitmap large = Bitmap.createBitmap(4500, 3000, Bitmap.Config.ALPHA_8);
        // The width comes back as 4000 instead of 4500, and the height 2666 is derived from that
        // width.
        assertEquals(Arrays.asList(4000, 2666), size(CameraUtils.crop3To2(view(108, 192), large)));
    }
}
