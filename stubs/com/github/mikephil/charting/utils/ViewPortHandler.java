// Plain stand-in for the MPAndroidChart library: the chart's content rect inside the view.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();
    private final Matrix mMatrixTouch = new Matrix();
    private float mWidth, mHeight;

    /**
     * This stub takes the offsets here, while MPAndroidChart's setChartDimens takes only width and
     * height and restrainViewPort sets the offsets.
     */
    public void setChartDimens(float width, float height, float left, float top, float right, float bottom) {
        mWidth = width;
        mHeight = height;
        mContentRect.set(left, top, width - right, height - bottom);
    }

    public RectF getContentRect() { return mContentRect; }
    public Matrix getMatrixTouch() { return mMatrixTouch; }
    public float contentTop() { return mContentRect.top; }
    public float contentBottom() { return mContentRect.bottom; }
    public float offsetLeft() { return mContentRect.left; }
    public float offsetTop() { return mContentRect.top; }
    public float offsetRight() { return mWidth - mContentRect.right; }
    public float offsetBottom() { return mHeight - mContentRect.bottom; }

    public boolean isInBounds(float x, float y) {
        return mContentRect.contains(x, y);
    }
}
