// Plain stand-in for the MPAndroidChart library: draws each bar (each stack part in the set's next colour) from 0 up.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {
    private final BarLineChartBase<?> mChart;

    public BarChartRenderer(BarLineChartBase<?> chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        ChartData<?> d = mChart.getData();
        BarData data = d instanceof CombinedData ? ((CombinedData) d).getBarData() : (BarData) d;
        if (data == null) return;
        float half = data.getBarWidth() / 2;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            BarDataSet set = (BarDataSet) data.getDataSetByIndex(i);
            for (BarEntry e : set.getValues()) {
                float[] vals = e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
                // Stack parts pile onto each other whatever their sign in this stub, while
                // MPAndroidChart stacks negative parts downward from zero on their own.
                float base = 0;
                for (int j = 0; j < vals.length; j++) {
                    float top = base + vals[j] * mAnimator.getPhaseY();
                    float[] a = mChart.toPixels(e.getX() - half, top, set.getAxisDependency());
                    float[] b = mChart.toPixels(e.getX() + half, base, set.getAxisDependency());
                    mRenderPaint.setColor(set.getColor(j));
                    c.drawRect(a[0], Math.min(a[1], b[1]), b[0], Math.max(a[1], b[1]), mRenderPaint);
                    base = top;
                }
            }
        }
    }
}
