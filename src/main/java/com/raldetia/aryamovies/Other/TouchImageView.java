/*
 * Image view that keeps one Matrix describing where the picture is drawn and feeds every touch to
 * a pinch detector and a tap detector. fitImage resets that matrix to a centred fit whenever a
 * drawable is set or the view size changes, and zoom records the scale relative to that fit. Pinch
 * and double tap go through zoomBy, which clamps zoom to the range 1 to maxZoom, while one-finger
 * drags translate the matrix directly. Every change ends in keepInside, which corrects the
 * translation so the picture stays centred or covers the view's edges.
 */
package com.raldetia.aryamovies.Other;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with a pinch or a double tap and pans with a drag. The picture starts
 * fitted and centred; zoom stays between 1x and the maximum set by setMaxZoom.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * A hidden part of the default server address (activity_main reads it). Placeholder.
     */
    public static String urlPart = "part2";

    private final Matrix matrix = new Matrix();
    /**
     * Scale relative to the fitted picture, not to the bitmap's pixels; 1 means fitted.
     */
    private float zoom = 1f;
    private float maxZoom = 3f;
    /**
     * Last pointer position, used to turn each move into a translation delta.
     */
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix given to setImageMatrix
        // instead of fitting the picture itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between the fitted picture and twice its size (at most maxZoom).
                if (zoom > 1f)
                    zoomBy(1f / zoom, e.getX(), e.getY());
                else
                    zoomBy(Math.min(2f, maxZoom), e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * Not applied to the current zoom at once; the next zoomBy clamps to it.
     */
    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Resets the zoom and fits the whole picture into the view, centred.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Width and height are 0 until the first layout, so early calls return here and
        // onSizeChanged fits the picture later.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamping and then recomputing the factor keeps zoom and the matrix in step: at zoom 2.5
        // with maxZoom 3, a pinch factor of 1.5 gives 3.75, clamped to 3, so the matrix is scaled
        // by 3 / 2.5 = 1.2.
        float newZoom = Math.max(1f, Math.min(maxZoom, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInside();
    }

    /**
     * Keeps the picture from leaving the view: a side smaller than the view is centred, a larger
     * one may not show empty space at its edges.
     */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Worked case: a view 1000 wide and a picture mapped to left 50 with width 800 fits, so dx
        // = (1000 - 800) / 2 - 50 = 50, which moves its left edge to 100 and centres it.
        if (rect.width() <= getWidth())
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        else if (rect.left > 0)
            dx = -rect.left;
        else if (rect.right < getWidth())
            dx = getWidth() - rect.right;
        if (rect.height() <= getHeight())
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        else if (rect.top > 0)
            dy = -rect.top;
        else if (rect.bottom < getHeight())
            dy = getHeight() - rect.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the pan logic, so a pinch or a double tap is
        // recognised alongside it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags with one finger pan; a pinch is handled by the scale detector.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                // Updated on every move, also during a pinch, so a drag that follows does not jump
                // by the distance the pinch covered.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen continues the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        // Returning true claims the whole gesture, so the move and up events keep arriving.
        return true;
    }
}
