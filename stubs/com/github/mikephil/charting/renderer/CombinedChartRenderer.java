// Plain stand-in for the MPAndroidChart library: draws the sub-data of a combined chart in the chart's draw order.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class CombinedChartRenderer extends DataRenderer {
    protected List<DataRenderer> mRenderers = new ArrayList<>();
    private final CombinedChart mChart;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        createRenderers();
    }

    /** One renderer for each kind of sub-data the chart's data holds. */
    public void createRenderers() {
        mRenderers.clear();
        CombinedData data = mChart.getData();
        if (data == null) return;
        for (CombinedChart.DrawOrder order : mChart.getDrawOrder()) {
            // Only bar and line sub-data get a renderer in this stub, while MPAndroidChart also
            // makes bubble, candle and scatter renderers.
            if (order == CombinedChart.DrawOrder.BAR && data.getBarData() != null)
                mRenderers.add(new BarChartRenderer(mChart, mAnimator, mViewPortHandler));
            else if (order == CombinedChart.DrawOrder.LINE && data.getLineData() != null)
                mRenderers.add(new LineChartRenderer(mChart, mAnimator, mViewPortHandler));
        }
    }

    public List<DataRenderer> getSubRenderers() { return mRenderers; }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer r : mRenderers) r.drawData(c);
    }
}
