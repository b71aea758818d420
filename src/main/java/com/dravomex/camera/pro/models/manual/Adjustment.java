package com.dravomex.camera.pro.models.manual;

import com.dravomex.camera.pro.main.FilterHelper;

/**
 * The manual editor's current choices. init() resets them before the editor opens.
 */
public class Adjustment {
    public static int filterIndex;

    public static void init() {
        filterIndex = FilterHelper.FILTER_FILM;
    }
}
