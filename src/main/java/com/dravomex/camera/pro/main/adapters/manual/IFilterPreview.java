package com.dravomex.camera.pro.main.adapters.manual;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravomex.camera.pro.models.manual.PreviewFilter;

/**
 * Renders the preview of the filter tile at position from the source bitmap.
 */
public interface IFilterPreview {
    Bitmap getFilterPreview(Context context, PreviewFilter filter, int position, Bitmap source);
}
