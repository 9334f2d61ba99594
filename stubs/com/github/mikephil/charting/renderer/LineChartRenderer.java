// Plain stand-in for the MPAndroidChart library: draws each line set as a polyline (steps for STEPPED), its fill and its values.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChartRenderer extends DataRenderer {
    private final BarLineChartBase<?> mChart;
    private final Paint mOtherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(BarLineChartBase<?> chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void drawData(Canvas c) {
        ChartData<?> d = mChart.getData();
        LineData data = d instanceof CombinedData ? ((CombinedData) d).getLineData() : (LineData) d;
        if (data == null) return;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            List<Entry> entries = set.getValues();
            if (entries.isEmpty()) continue;
            Path path = new Path();
            float[] first = null, prev = null;
            for (Entry e : entries) {
                float[] pt = mChart.toPixels(e.getX(), e.getY() * mAnimator.getPhaseY(), set.getAxisDependency());
                if (prev == null) {
                    path.moveTo(pt[0], pt[1]);
                    first = pt;
                } else {
                    // Only STEPPED changes the path, so CUBIC_BEZIER sets are drawn as straight
                    // segments in this stub, while MPAndroidChart curves them.
                    if (set.getMode() == LineDataSet.Mode.STEPPED) path.lineTo(pt[0], prev[1]);
                    path.lineTo(pt[0], pt[1]);
                }
                prev = pt;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                // In this stub the fill always closes along the content bottom, while
                // MPAndroidChart closes it at its fill formatter's line.
                fill.lineTo(prev[0], mViewPortHandler.contentBottom());
                fill.lineTo(first[0], mViewPortHandler.contentBottom());
                fill.close();
                mOtherPaint.setStyle(Paint.Style.FILL);
                mOtherPaint.setColor(set.getFillColor());
                mOtherPaint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, mOtherPaint);
            }
            mRenderPaint.setColor(set.getColor(0));
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            c.drawPath(path, mRenderPaint);
            if (set.isDrawValuesEnabled()) {
                mOtherPaint.setColor(set.getValueTextColor());
                mOtherPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
                mOtherPaint.setTextAlign(Paint.Align.CENTER);
                for (Entry e : entries) {
                    // Labels use the unanimated y here, while the line above uses the phase-scaled
                    // y.
                    float[] pt = mChart.toPixels(e.getX(), e.getY(), set.getAxisDependency());
                    String s = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler) : String.valueOf(e.getY());
                    c.drawText(s, pt[0], pt[1] - Utils.convertDpToPixel(4), mOtherPaint);
                }
            }
        }
    }
}
