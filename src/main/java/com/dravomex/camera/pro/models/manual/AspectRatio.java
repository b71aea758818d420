package com.dravomex.camera.pro.models.manual;

/**
 * A width to height ratio, such as 3:2.
 */
public class AspectRatio {
    private final int x;
    private final int y;

    public AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
