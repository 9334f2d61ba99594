// Plain stand-in for the MPAndroidChart library: a bar chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void init() {
        super.init();
        // Unlike the library, no BarHighlighter is installed here.
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }
}
