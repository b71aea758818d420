/*
 * Holds the crop frame in bitmap pixel coordinates and maps it to the view only for drawing,
 * reporting and touch, through one matrix that scales the whole bitmap to fit and centres it.
 * Loading a bitmap, turning it or changing the ratio settings resets the frame, while
 * initCroppingSelection and setCroppingBorders set it directly. A caller that wants the starting
 * frame asks through requestInitialRect, which waits for layout and answers once.
 */
package com.dravomex.camera.pro.main.views.manual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravomex.camera.pro.models.manual.AspectRatio;
import com.dravomex.camera.pro.models.manual.PictureSettings;
import com.dravomex.camera.pro.utils.OnReturnAction;

/**
 * Shows a bitmap, fitted and centred, with a crop frame over it that can be dragged. The frame is
 * kept in bitmap pixels.
 */
public class CropImageView extends View {
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    /**
     * Kept in bitmap pixels, so it can cut the bitmap directly and stays valid when the view
     * resizes.
     */
    private Rect crop = new Rect();
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean activeInitialSelection;
    private OnReturnAction<Rect> initialRectListener;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    /** Shows the bitmap turned as its EXIF orientation says, framed whole. */
    public void setImageBitmap(Bitmap bitmap, ExifInterface exif) {
        this.bitmap = turn(bitmap, exif.getRotationDegrees());
        crop = fullImage();
        invalidate();
    }

    /** Turns the image left by degrees and frames it anew. */
    public void rotateImage(int degrees) {
        // A 4000 by 3000 image turned by 90 becomes 3000 by 4000, so the frame is rebuilt to fit
        // the new size.
        bitmap = turn(bitmap, -degrees);
        applyRatio();
        invalidate();
    }

    private static Bitmap turn(Bitmap bitmap, int degrees) {
        // Multiples of 360, including 0 and -360, return the same bitmap with no copy.
        if (degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Rect fullImage() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The image's own ratio, reduced. */
    public AspectRatio getAspectRatio() {
        // e.g. 4000 by 3000 has divisor 1000 and gives 4:3.
        int divisor = gcd(bitmap.getWidth(), bitmap.getHeight());
        return new AspectRatio(bitmap.getWidth() / divisor, bitmap.getHeight() / divisor);
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        applyRatio();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        applyRatio();
    }

    /** With a fixed ratio the frame becomes the largest centred one of that ratio. */
    private void applyRatio() {
        // Before any bitmap the ratio is only stored; setImageBitmap frames the whole image
        // without applying it.
        if (bitmap == null) return;
        if (!fixedAspectRatio) {
            crop = fullImage();
        } else {
            // e.g. 4000 by 3000 at 16:9: width is min(4000, 5333) = 4000 and height min(3000,
            // 2250) = 2250, so the frame starts 375 pixels down; integer division truncates each
            // step.
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectX / aspectY);
            int height = Math.min(bitmap.getHeight(), width * aspectY / aspectX);
            int left = (bitmap.getWidth() - width) / 2;
            int top = (bitmap.getHeight() - height) / 2;
            crop = new Rect(left, top, left + width, top + height);
        }
        invalidate();
    }

    public void setActiveInitialSelection(boolean active) {
        activeInitialSelection = active;
    }

    /** Reports the whole image, once laid out, while the initial selection is active. */
    public void requestInitialRect(OnReturnAction<Rect> listener) {
        initialRectListener = listener;
        // If the view is already laid out the answer comes now; otherwise onLayout gives it.
        if (getWidth() > 0) reportInitialRect();
    }

    private void reportInitialRect() {
        OnReturnAction<Rect> listener = initialRectListener;
        // Cleared before the call, so each request is answered at most once; when inactive or
        // without a bitmap it is dropped.
        initialRectListener = null;
        if (listener != null && activeInitialSelection && bitmap != null) listener.onAction(fullImage());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        reportInitialRect();
    }

    public void initCroppingSelection(Rect rect) {
        crop = new Rect(rect);
        invalidate();
    }

    /** Restores the frame stored by a previous crop. */
    public void setCroppingBorders(PictureSettings settings) {
        if (settings.getActualCropWidth() == null) return;
        int x = settings.getActualCropX();
        int y = settings.getActualCropY();
        crop = new Rect(x, y, x + settings.getActualCropWidth(), y + settings.getActualCropHeight());
        invalidate();
    }

    /** The frame as shown on the view. */
    public Rect getCroppedRect() {
        RectF shown = new RectF(crop);
        // Uses the drawing matrix: 4000 by 3000 in a 1000 by 1000 view scales by 0.25 and shifts
        // down 125, so the frame (0, 375, 4000, 2625) becomes (0, 219, 1000, 781) after rounding.
        toView().mapRect(shown);
        Rect rect = new Rect();
        shown.round(rect);
        return rect;
    }

    /** The frame in bitmap pixels: x, y, height, width. */
    public int[] getActualCropRect() {
        return new int[]{crop.left, crop.top, crop.height(), crop.width()};
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private Matrix toView() {
        Matrix matrix = new Matrix();
        float scale = scale();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // PreparePictureFragment recycles the bitmap as it leaves; a last frame draws nothing.
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0) return;
        Matrix matrix = toView();
        canvas.drawBitmap(bitmap, matrix, null);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF(crop);
        matrix.mapRect(image);
        matrix.mapRect(frame);
        // Four bands around the frame: the top and bottom ones span the image width and the side
        // ones only the frame's height, so no area is shaded twice.
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /** Dragging moves the frame, kept inside the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // View movement is divided by the scale to get bitmap pixels: at 0.25, a 10 pixel drag
            // moves the frame 40.
            int dx = Math.round((event.getX() - lastX) / scale());
            int dy = Math.round((event.getY() - lastY) / scale());
            // Clamped so the frame stays inside the image: dx runs from -left to width minus
            // right.
            dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
            crop.offset(dx, dy);
            invalidate();
        }
        // Updated on every event, including the first touch, so a move is measured from where the
        // finger went down.
        lastX = event.getX();
        lastY = event.getY();
        // Consuming the event keeps later move events coming to this view.
        return true;
    }
}
