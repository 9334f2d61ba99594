// Plain stand-in for the MPAndroidChart library: a bar; a stacked bar keeps its values and their sum as y.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, 0);
        mYVals = vals;
        for (float v : vals) y += v;
    }

    public float[] getYVals() { return mYVals; }
}
