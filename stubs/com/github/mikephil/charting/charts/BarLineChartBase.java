// Plain stand-in for the MPAndroidChart library: a chart with an x axis and two y axes; values map linearly into the content rect.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<?>> extends Chart<T> implements BarLineScatterCandleBubbleDataProvider {
    protected XAxis mXAxis;
    protected YAxis mAxisLeft, mAxisRight;
    protected ChartHighlighter<?> mHighlighter;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    protected IMarker mMarker;
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) { super(context); }
    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void init() {
        super.init();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mHighlighter = new ChartHighlighter<>(this);
        mChartTouchListener = new BarLineChartTouchListener(this, mViewPortHandler.getMatrixTouch(), 3f);
    }

    public XAxis getXAxis() { return mXAxis; }
    public float getXChartMax() { return mXAxis.mAxisMaximum; }
    public float getXChartMin() { return mXAxis.mAxisMinimum; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setHighlighter(ChartHighlighter<?> highlighter) { mHighlighter = highlighter; }
    public ChartHighlighter<?> getHighlighter() { return mHighlighter; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    /**
     * Each setter here ignores its argument; the library stores the flag.
     */
    public void setDrawGridBackground(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public void setAutoScaleMinMaxEnabled(boolean enabled) { }
    /**
     * Always true here; the library returns the flag set by setDrawMarkers, which is true by
     * default.
     */
    public boolean isDrawMarkersEnabled() { return true; }

    /** Axes without a set minimum/maximum take the data's range. */
    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    public Highlight getHighlightByTouchPoint(float x, float y) {
        return mData == null ? null : mHighlighter.getHighlight(x, y);
    }

    /** null or an empty array clears the highlights. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    public float[] toPixels(float x, float y, YAxis.AxisDependency axis) {
        RectF r = getContentRect();
        YAxis a = axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        return new float[]{r.left + r.width() * mXAxis.fraction(x), r.bottom - r.height() * a.fraction(y)};
    }

    @Override
    public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        RectF r = getContentRect();
        YAxis a = axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        return MPPointD.getInstance(mXAxis.valueAt((x - r.left) / r.width()), a.valueAt((r.bottom - y) / r.height()));
    }

    protected float[] getMarkerPosition(Highlight high) {
        // The library returns the drawn position saved on the Highlight; here x and y are mapped
        // again, always on the left axis.
        return toPixels(high.getX(), high.getY(), YAxis.AxisDependency.LEFT);
    }

    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || !valuesToHighlight()) return;
        for (Highlight h : mIndicesToHighlight) {
            float[] pos = getMarkerPosition(h);
            // Unlike the library, a highlight with no matching entry is not skipped, so
            // refreshContent may get null.
            mMarker.refreshContent(mData.getEntryForHighlight(h), h);
            mMarker.draw(canvas, pos[0], pos[1]);
        }
    }

    @Override
    protected void calculateOffsets() {
        // Fixed room of 30dp and 15dp is used here; the library measures the label text instead.
        float w = Utils.convertDpToPixel(30), h = Utils.convertDpToPixel(15);
        calculateOffsets(mAxisLeft.hasLabels() ? w : 0, 0, mAxisRight.hasLabels() ? w : 0, mXAxis.hasLabels() ? h : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        calculateOffsets();
        if (mData == null) return;
        mXAxis.draw(canvas, getContentRect(), mAxisPaint);
        mAxisLeft.draw(canvas, getContentRect(), mAxisPaint);
        mAxisRight.draw(canvas, getContentRect(), mAxisPaint);
        mRenderer.drawData(canvas);
        drawMarkers(canvas);
    }
}
