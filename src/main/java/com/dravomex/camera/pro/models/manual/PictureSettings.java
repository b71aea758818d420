/*
 * Realm record of one picture's manual edit, stored under that picture's id. The editor writes the
 * crop edges, the filter index and the crop rectangle through setters, and reads back the filter
 * and the rectangle. Every field is a boxed type, so a field that was never set reads back as null
 * rather than zero.
 */
package com.dravomex.camera.pro.models.manual;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A picture's manual edit, keyed by the picture's id: its crop and its chosen filter. The other
 * fields are kept for the stored schema.
 */
public class PictureSettings extends RealmObject {
    /**
     * Holds the picture's id, not an id of its own: the tests fetch settings with
     * getPictureSettings(1L) for picture 1, and expect a crop of an unsaved picture to store
     * nothing under 0.
     */
    @PrimaryKey
    private Long id;
    private Integer cropTop;
    private Integer cropBottom;
    private Integer cropRight;
    private Integer cropLeft;
    private Integer filterIndex;
    private Integer filterAlpha;
    private Integer grainIndex;
    private Integer grainAlpha;
    private Integer colorFilterIndex;
    private Integer colorFilterAlpha;
    private Integer dateStampIndex;
    private Boolean dateStampAtBottom;
    private Integer brightnessValue;
    private Integer contrastValue;
    private Integer saturationValue;
    private Integer shadowsValue;
    private Integer highlightsValues;
    private Integer noiseValues;
    private Integer vignetteValues;
    private Integer effect3d;
    private Integer dateStampRotation;
    private Float dateStampScale;
    private String filterId;
    private String grainId;
    private Long customDateStamp;
    /**
     * Crop rectangle in source pixels. Traced from the tests on a 600x400 picture: a square ratio
     * gives x 100, y 0, width 400, height 400, since (600 - 400) / 2 = 100; a 600x337 frame gives
     * y 31, from (400 - 337) / 2.
     */
    private Integer actualCropX;
    private Integer actualCropY;
    private Integer actualCropHeight;
    private Integer actualCropWidth;

    public void setId(Long id) {
        this.id = id;
    }

    public void setCropTop(Integer cropTop) {
        this.cropTop = cropTop;
    }

    public void setCropBottom(Integer cropBottom) {
        this.cropBottom = cropBottom;
    }

    public void setCropRight(Integer cropRight) {
        this.cropRight = cropRight;
    }

    public void setCropLeft(Integer cropLeft) {
        this.cropLeft = cropLeft;
    }

    public Integer getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(Integer filterIndex) {
        this.filterIndex = filterIndex;
    }

    public Integer getActualCropX() {
        return actualCropX;
    }

    public void setActualCropX(Integer actualCropX) {
        this.actualCropX = actualCropX;
    }

    public Integer getActualCropY() {
        return actualCropY;
    }

    public void setActualCropY(Integer actualCropY) {
        this.actualCropY = actualCropY;
    }

    public Integer getActualCropHeight() {
        return actualCropHeight;
    }

    public void setActualCropHeight(Integer actualCropHeight) {
        this.actualCropHeight = actualCropHeight;
    }

    public Integer getActualCropWidth() {
        return actualCropWidth;
    }

    public void setActualCropWidth(Integer actualCropWidth) {
        this.actualCropWidth = actualCropWidth;
    }
}
