/*
 * Robolectric tests of the manual editor: filter tiles and saving, the crop screen with aspect
 * ratios, reset and rotate, the licence check on paid tiles, and a preview that arrives after its
 * tile was reused. Most tests open the editor from the picture screen's manual button on a 600x400
 * picture. The rest show PreparePictureFragment directly for a given file Uri.
 */
package com.dravomex.camera.pro.main.fragments.manual;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dravomex.camera.pro.AppTest;
import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.FilterHelper;
import com.dravomex.camera.pro.main.MainActivity;
import com.dravomex.camera.pro.main.adapters.manual.IFilterPreview;
import com.dravomex.camera.pro.main.adapters.manual.ProcessedPictureAdapter;
import com.dravomex.camera.pro.main.views.manual.CropImageView;
import com.dravomex.camera.pro.models.Picture;
import com.dravomex.camera.pro.models.manual.PictureSettings;
import com.dravomex.camera.pro.models.manual.PreviewFilter;
import com.dravomex.camera.pro.utils.OnSelectAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ManualEditTest extends AppTest {
    /**
     * Set by openEditor or by the test itself before any assertion reads its paths.
     */
    private Picture picture;

    /** The picture screen's manual button, with the pro licence, on a 600x400 picture. */
    private MainActivity openEditor() {
        picture = addPicture(1, 1, 100);
        setPro(true);
        MainActivity activity = start();
        activity.findViewById(R.id.manual).performClick();
        idle();
        return activity;
    }

    private static View tile(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // this throws for a tile that is not laid out.
        return ((RecyclerView) activity.findViewById(R.id.filters)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void chooseRatio(MainActivity activity, int index) {
        click(activity, R.id.ratio);
        // The index picks a row of the ratio dialog. In these tests, row 1 yields a square frame
        // and row 4 a 600x337 one on the 600x400 picture.
        dialog().getListView().performItemClick(null, index, index);
        idle();
    }

    private static boolean isGray(String path) {
        // Samples one pixel near the corner: it counts as gray when the three channels are within
        // 4 of each other and red is below 200. White 255,255,255 fails the red test and the
        // original 200,100,50 fails the channel test, so only a filtered result passes.
        int pixel = BitmapFactory.decodeFile(path).getPixel(10, 10);
        return Math.abs(Color.red(pixel) - Color.green(pixel)) < 4 && Math.abs(Color.green(pixel) - Color.blue(pixel)) < 4 && Color.red(pixel) < 200;
    }

    @Test
    public void savedFilterIsStoredAndRepeatedByRedevelopment() throws Exception {
        MainActivity activity = openEditor();
        // Tile positions equal filter indices, so the mono tile sits at FILTER_MONO.
        tile(activity, FilterHelper.FILTER_MONO).findViewById(R.id.image).performClick();
        click(activity, R.id.save);
        assertTrue(isGray(picture.getUrl()));
        assertEquals(400, BitmapFactory.decodeFile(picture.getThumbnailUrl()).getWidth());
        // Saving stores the chosen filter under the picture's id, along with the gray file and a
        // thumbnail 400 pixels wide.
        assertEquals(Integer.valueOf(FilterHelper.FILTER_MONO), realm.getPictureSettings(1L).getFilterIndex());

        // The file is overwritten with white, so it can only turn gray again if redevelopment
        // reapplies the stored mono filter to the original.
        com.dravomex.camera.pro.utils.Utils.saveFile(picture.getUrl(), solid(Color.WHITE));
        click(activity, R.id.redevelop);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return field(picture, "lastModifyDate") != null;
            }
        });
        assertTrue(isGray(picture.getUrl()));
    }

    @Test
    public void cropNextStoresTheFrameAndWritesTheCroppedFile() throws Exception {
        picture = addPicture(1, 1, 100);
        // Tags the original's EXIF Make, so the check below shows the crop carried the tag into
        // the written file.
        ExifInterface source = new ExifInterface(picture.getUrlNoFilter());
        source.setAttribute(ExifInterface.TAG_MAKE, "Dravomex");
        source.saveAttributes();
        MainActivity activity = start();
        setPro(true);
        click(activity, R.id.manual);
        click(activity, R.id.crop);
        // Ratio row 1 on 600x400 gives the largest centred square: 400x400 at x = (600 - 400) / 2
        // = 100, y 0.
        chooseRatio(activity, 1);
        click(activity, R.id.next);

        PictureSettings settings = realm.getPictureSettings(1L);
        assertEquals(Arrays.asList(100, 0, 400, 400), Arrays.asList(settings.getActualCropX(), settings.getActualCropY(), settings.getActualCropWidth(), settings.getActualCropHeight()));
        Bitmap cropped = BitmapFactory.decodeFile(picture.getUrl());
        assertEquals(Arrays.asList(400, 400), Arrays.asList(cropped.getWidth(), cropped.getHeight()));
        assertEquals("Dravomex", new ExifInterface(picture.getUrl()).getAttribute(ExifInterface.TAG_MAKE));
        ImageView preview = (ImageView) activity.findViewById(R.id.preview);
        // The preview now shows the square crop, so its drawable's width equals its height.
        assertEquals(preview.getDrawable().getIntrinsicWidth(), preview.getDrawable().getIntrinsicHeight());

        click(activity, R.id.crop);
        // Reopening the crop restores the stored frame instead of starting a fresh one.
        assertArrayEquals(new int[]{100, 0, 400, 400}, ((CropImageView) activity.findViewById(R.id.cropImageView)).getActualCropRect());
        chooseRatio(activity, 4);
        click(activity, R.id.next);
        // The same record is updated, and the object read earlier shows the new values: full width
        // 600 and height 337, centred at y = (400 - 337) / 2 = 31 with integer division.
        assertEquals(settings, realm.getPictureSettings(1L));
        assertEquals(Arrays.asList(0, 31, 600, 337), Arrays.asList(settings.getActualCropX(), settings.getActualCropY(), settings.getActualCropWidth(), settings.getActualCropHeight()));
    }

    /**
     * For both next and cancel, a picture that can't be read returns from the crop screen, and
     * nothing is stored under id 0.
     */
    @Test
    public void cropOfAnUnreadablePictureGoesBackOnNextOrCancel() {
        MainActivity activity = start();
        for (int button : new int[]{R.id.next, R.id.cancel}) {
            activity.showFragment(PreparePictureFragment.getInstance(Uri.fromFile(new File(path("missing.jpg")))), true);
            idle();
            click(activity, button);
            assertNull(activity.findViewById(R.id.cropImageView));
        }
        assertNull(realm.getPictureSettings(0L));
    }

    /**
     * Settings stored under id 0 with a square crop must not be applied to a picture opened by
     * Uri. That picture gets the same whole-image rect that reset produces.
     */
    @Test
    public void aContentPictureIsFramedWholeNotByAnotherOnesCrop() {
        PictureSettings earlier = new PictureSettings();
        earlier.setId(0L);
        earlier.setActualCropX(100);
        earlier.setActualCropY(0);
        earlier.setActualCropHeight(400);
        earlier.setActualCropWidth(400);
        realm.createPictureSettings(earlier);
        MainActivity activity = start();
        activity.showFragment(PreparePictureFragment.getInstance(Uri.fromFile(new File(addPicture(1, 1, 100).getUrl()))), true);
        idle();
        assertArrayEquals(new int[]{0, 0, 400, 600}, ((CropImageView) activity.findViewById(R.id.cropImageView)).getActualCropRect());
    }

    @Test
    public void resetFramesTheWholeImageAndRotateLeftTurnsIt() {
        MainActivity activity = openEditor();
        click(activity, R.id.crop);
        CropImageView image = (CropImageView) activity.findViewById(R.id.cropImageView);
        // reset stays GONE until a ratio is chosen, and turns GONE again once it is used.
        assertEquals(View.GONE, activity.findViewById(R.id.reset).getVisibility());
        chooseRatio(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reset).getVisibility());
        click(activity, R.id.reset);
        assertEquals(View.GONE, activity.findViewById(R.id.reset).getVisibility());
        assertArrayEquals(new int[]{0, 0, 400, 600}, image.getActualCropRect());

        // Rotating left gives aspect ratio 2:3 and swaps the rect's last two values.
        click(activity, R.id.rotate_left);
        assertEquals(Arrays.asList(2, 3), Arrays.asList(image.getAspectRatio().getX(), image.getAspectRatio().getY()));
        assertArrayEquals(new int[]{0, 0, 600, 400}, image.getActualCropRect());
    }

    /**
     * The adapter is replaced by one whose preview returns its source unchanged and which records
     * each reported key. Without the licence, a tap on the paid sepia tile reports key 3 but
     * leaves the selection overlay on tile 0.
     */
    @Test
    public void aPaidTileIsNotSelectedWithoutTheLicenceButIsReported() {
        MainActivity activity = openEditor();
        final List<String> picked = new ArrayList<>();
        ((RecyclerView) activity.findViewById(R.id.filters)).setAdapter(new ProcessedPictureAdapter(activity,
                FilterHelper.getPreviewFilters(activity, solid(Color.RED)), new OnSelectAction<String>() {
            @Override
            public void onSelect(String key) {
                picked.add(key);
            }
        }, new IFilterPreview() {
            @Override
            public Bitmap getFilterPreview(android.content.Context context, PreviewFilter filter, int position, Bitmap source) {
                return source;
            }
        }));
        idle();
        setPro(false);
        tile(activity, FilterHelper.FILTER_SEPIA).findViewById(R.id.image).performClick();
        idle();
        assertEquals(Collections.singletonList("3"), picked);
        assertEquals(View.GONE, tile(activity, FilterHelper.FILTER_SEPIA).findViewById(R.id.overlay).getVisibility());
        assertEquals(View.VISIBLE, tile(activity, 0).findViewById(R.id.overlay).getVisibility());

        // With the licence, the same tap moves the overlay to the sepia tile.
        setPro(true);
        tile(activity, FilterHelper.FILTER_SEPIA).findViewById(R.id.image).performClick();
        idle();
        assertEquals(View.VISIBLE, tile(activity, FilterHelper.FILTER_SEPIA).findViewById(R.id.overlay).getVisibility());
    }

    @Test
    public void aPreviewFinishedAfterItsTileWasReboundIsNotShownThere() {
        MainActivity activity = openEditor();
        List<PreviewFilter> filters = FilterHelper.getPreviewFilters(activity, solid(Color.RED));
        ProcessedPictureAdapter adapter = new ProcessedPictureAdapter(activity, filters, null,
                (IFilterPreview) activity.getSupportFragmentManager().findFragmentById(R.id.container));
        ProcessedPictureAdapter.ViewHolder holder = adapter.createViewHolder((RecyclerView) activity.findViewById(R.id.filters), 0);
        // Background work runs inline on the calling thread, but each result still reaches the
        // main looper only at idle(), after the holder has been rebound.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
        adapter.bindViewHolder(holder, FilterHelper.FILTER_MONO);
        adapter.bindViewHolder(holder, 0);
        idle();
        // The holder, bound first to the mono tile and then to tile 0, must end up showing tile
        // 0's bitmap, with the late mono result ignored.
        assertEquals(filters.get(0).getBitmap(), ((BitmapDrawable) ((ImageView) holder.itemView.findViewById(R.id.image)).getDrawable()).getBitmap());
    }
}
