// Plain stand-in for the MPAndroidChart library: a y axis, left or right of the content.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    final AxisDependency mAxisDependency;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public void setDrawTopYLabelEntry(boolean enabled) { mDrawTopLabel = enabled; }
}
