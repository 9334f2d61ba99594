// Plain stand-in for the MPAndroidChart library: a horizontal line at a y value.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class LimitLine {
    final float mLimit;
    int mLineColor = Color.RED;
    DashPathEffect mDash;

    public LimitLine(float limit, String label) {
        mLimit = limit;
    }

    public void setLineColor(int color) { mLineColor = color; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
}
