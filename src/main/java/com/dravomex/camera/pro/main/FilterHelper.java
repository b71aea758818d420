package com.dravomex.camera.pro.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.models.manual.AspectRatio;
import com.dravomex.camera.pro.models.manual.PictureSettings;
import com.dravomex.camera.pro.models.manual.PreviewFilter;
import com.dravomex.camera.pro.utils.RealmDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's filters, by index: no filter, the film look (which prints the date on the picture),
 * and two plain colour treatments.
 */
public class FilterHelper {
    public static final int FILTER_NONE = 0;
    public static final int FILTER_FILM = 1;
    public static final int FILTER_MONO = 2;
    public static final int FILTER_SEPIA = 3;

    /** Slot 0 is replaced by the ratio of the image being cropped. */
    public static AspectRatio[] aspect_ratios = {new AspectRatio(1, 1), new AspectRatio(1, 1), new AspectRatio(3, 2),
            new AspectRatio(4, 3), new AspectRatio(16, 9), new AspectRatio(2, 3), new AspectRatio(3, 4), new AspectRatio(9, 16)};

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Scaled down so that its longer side is at most maxSize; a smaller bitmap keeps its size. */
    public static Bitmap scaleImageWithMaxSize(Bitmap bitmap, int maxSize) {
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    public static Bitmap filterBitmap(Context context, Bitmap bitmap, Date date) {
        return applyFilter(bitmap, FILTER_FILM, date);
    }

    /** The picture's stored crop and chosen filter; without stored settings, the film look. */
    public static Bitmap filterBitmapMain(Context context, Bitmap bitmap, Date date, RealmDB realm, Long pictureId) {
        PictureSettings settings = realm.getPictureSettings(pictureId);
        if (settings == null) {
            return filterBitmap(context, bitmap, date);
        }
        Bitmap cropped = crop(bitmap, settings);
        Bitmap result = applyFilter(cropped, settings.getFilterIndex() != null ? settings.getFilterIndex() : FILTER_FILM, date);
        if (cropped != bitmap) cropped.recycle();
        return result;
    }

    /** The stored crop (in bitmap pixels) of the bitmap; the bitmap itself when none is stored. */
    public static Bitmap crop(Bitmap bitmap, PictureSettings settings) {
        if (settings == null || settings.getActualCropWidth() == null) {
            return bitmap;
        }
        int x = settings.getActualCropX();
        int y = settings.getActualCropY();
        return Bitmap.createBitmap(bitmap, x, y, Math.min(settings.getActualCropWidth(), bitmap.getWidth() - x),
                Math.min(settings.getActualCropHeight(), bitmap.getHeight() - y));
    }

    /** A new bitmap with the filter applied; the source is left as it is. */
    public static Bitmap applyFilter(Bitmap source, int filter, Date date) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (filter == FILTER_NONE) {
            return result;
        }
        ColorMatrix matrix = new ColorMatrix();
        if (filter == FILTER_FILM) {
            matrix.setSaturation(0.8f);
            matrix.postConcat(new ColorMatrix(new float[]{1.1f, 0, 0, 0, 12, 0, 1, 0, 0, 6, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0}));
        } else {
            matrix.setSaturation(0);
            if (filter == FILTER_SEPIA) matrix.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, 0, 0, 0.9f, 0, 0, 0, 0, 0, 0.7f, 0, 0, 0, 0, 0, 1, 0}));
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, paint);
        if (filter == FILTER_FILM && date != null) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(0xFFFF8C00);
            text.setTextAlign(Paint.Align.RIGHT);
            text.setTextSize(Math.max(8, result.getHeight() / 20));
            int margin = result.getHeight() / 20;
            canvas.drawText(new SimpleDateFormat("''yy MM dd", Locale.US).format(date), result.getWidth() - margin, result.getHeight() - margin, text);
        }
        return result;
    }

    /** The editor's filter tiles, by filter index; entry 0 shows the source itself. */
    public static List<PreviewFilter> getPreviewFilters(Context context, Bitmap source) {
        List<PreviewFilter> filters = new ArrayList<>();
        filters.add(new PreviewFilter(context.getString(R.string.filter_none), R.color.white, false, source));
        filters.add(new PreviewFilter(context.getString(R.string.filter_film), R.color.filter_film, false, null));
        filters.add(new PreviewFilter(context.getString(R.string.filter_mono), R.color.filter_mono, false, null));
        filters.add(new PreviewFilter(context.getString(R.string.filter_sepia), R.color.filter_sepia, true, null));
        return filters;
    }
}
