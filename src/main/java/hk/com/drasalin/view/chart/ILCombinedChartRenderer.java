/*
 * Adds to the combined renderer a method that draws a vertical line at pixel x, from the top to
 * the bottom of the content area, using the highlight paint. ILCombinedChart calls it from onDraw.
 */
package hk.com.drasalin.view.chart;

import android.graphics.Canvas;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ILCombinedChartRenderer extends CombinedChartRenderer {

    public ILCombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler
            viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void drawIndicatorLine(float x, Canvas c) {
        Path p = new Path();
        p.reset();
        p.moveTo(x, mViewPortHandler.contentTop());
        p.lineTo(x, mViewPortHandler.contentBottom());
        c.drawPath(p, mHighlightPaint);
    }
}
