package com.dravomex.camera.pro.models.manual;

import android.graphics.Bitmap;

/**
 * One filter tile of the manual editor: its name, the colour behind the name, whether it needs the
 * pro licence, and its rendered preview (null until rendered).
 */
public class PreviewFilter {
    private final String name;
    private final int backgroundResId;
    private final boolean paid;
    private Bitmap bitmap;

    public PreviewFilter(String name, int backgroundResId, boolean paid, Bitmap bitmap) {
        this.name = name;
        this.backgroundResId = backgroundResId;
        this.paid = paid;
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public boolean isPaid() {
        return paid;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
