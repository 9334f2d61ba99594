/*
 * Extends the combined chart so that touch lookups, marker drawing, selection callbacks and a
 * vertical indicator line go through the custom highlighter, renderer and listener types in this
 * package. init and setData install an ILCombinedChartHighlighter and an ILCombinedChartRenderer,
 * and several methods cast to those types, so both must stay in place. The indicator depends on
 * shared state: drawIndicatorLine records an x pixel, onDraw asks the renderer to draw there when
 * showIndicator is set, and clearHighlightsAndIndicator resets it. Markers are drawn only for
 * non-bar data.
 */
package hk.com.drasalin.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public class ILCombinedChart extends CombinedChart {
    /**
     * Sentinel for "no touch recorded"; onDraw compares against it exactly and skips the line
     * while it is set.
     */
    private static final float LAST_TOUCH_EVENT_X_INVALID = -999;
    public float lastTouchEventX = LAST_TOUCH_EVENT_X_INVALID;

    private boolean showIndicator;

    public ILCombinedChart(Context context) {
        super(context);
    }

    public ILCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ILCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isBarChartData(Highlight highlight) {
        int yValDataIndex = highlight.getDataIndex();
        return mData.getDataByIndex(yValDataIndex) instanceof BarData;
    }

    public void addTopDrawables(Drawable drawable) {
    }

    public void clearHighlightsAndIndicator() {
        lastTouchEventX = LAST_TOUCH_EVENT_X_INVALID;
        highlightValues(null);
    }

    /**
     * Only stores x; y is ignored and nothing is invalidated, so the line shows at the next
     * onDraw, and only if showIndicator is true.
     */
    public void drawIndicatorLine(float x, float y) {
        this.lastTouchEventX = x;
    }

    /**
     * Follows the base marker loop but skips highlights with no entry or whose entry the x
     * animation hasn't reached yet. For example, with 100 entries and phaseX 0.5, indexes above 50
     * are skipped. Positions outside the content area are skipped too.
     */
    @Override
    public void drawMarkers(Canvas canvas) {
        if (mMarker != null && isDrawMarkersEnabled() && valuesToHighlight()) {
            for (int i = 0; i < mIndicesToHighlight.length; i++) {

                Highlight highlight = mIndicesToHighlight[i];

                IDataSet set = mData.getDataSetByIndex(highlight.getDataSetIndex());

                Entry e = mData.getEntryForHighlight(mIndicesToHighlight[i]);

                int entryIndex = set.getEntryIndex(e);
                if (e == null || (float) entryIndex > (float) set.getEntryCount() * mAnimator.getPhaseX()) {
                    continue;
                }

                float[] pos = getMarkerPosition(highlight);
                if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
                    continue;
                }

                // markers are only drawn for non-bar data
                if (!isBarChartData(highlight)) {
                    mMarker.refreshContent(e, highlight);
                    mMarker.draw(canvas, pos[0], pos[1]);
                }
            }
        }
    }

    public float getChartAreaHeight() {
        return mViewPortHandler.getContentRect().height();
    }

    public float getChartAreaOffsetBottom() {
        return mViewPortHandler.offsetBottom();
    }

    public float getChartAreaOffsetLeft() {
        return mViewPortHandler.offsetLeft();
    }

    public float getChartAreaOffsetRight() {
        return mViewPortHandler.offsetRight();
    }

    public float getChartAreaOffsetTop() {
        return mViewPortHandler.offsetTop();
    }


    /**
     * Returns null when no data is set. Otherwise it delegates, relying on the highlighter being
     * the ILCombinedChartHighlighter that init and setData install.
     */
    public List<Highlight> getHighlightsByTouchPoint(float x, float y) {
        if (mData == null) {
            Log.e(LOG_TAG, "Can't select by touch. No data set.");
            return null;
        } else
            return ((ILCombinedChartHighlighter) getHighlighter()).getHighlights(x, y);
    }

    @Override
    public void highlightValues(Highlight[] highs) {
        super.highlightValues(highs);

        // With no highlights, including the null sent by clearHighlightsAndIndicator,
        // onNothingSelected fires. Otherwise the listener must implement
        // ILOnChartValueSelectedListener for the cast to succeed, and it receives the array as
        // passed.
        if (mSelectionListener != null) {
            if (!valuesToHighlight())
                mSelectionListener.onNothingSelected();
            else {
                ((ILOnChartValueSelectedListener) mSelectionListener).onValuesSelected(highs);
            }
        }
    }

    @Override
    public void init() {
        super.init();

        // Bars are drawn first so that bubbles, lines, candles and scatter render on top of them.
        mDrawOrder = new DrawOrder[]{
                DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE, DrawOrder.SCATTER
        };

        setHighlighter(new ILCombinedChartHighlighter(this, this));

        setHighlightFullBarEnabled(true);

        mRenderer = new ILCombinedChartRenderer(this, mAnimator, mViewPortHandler);


        mChartTouchListener = new ILBarLineChartTouchListener(this, mViewPortHandler.getMatrixTouch(), 3f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showIndicator) {
            if (lastTouchEventX != LAST_TOUCH_EVENT_X_INVALID) {
                ((ILCombinedChartRenderer) mRenderer).drawIndicatorLine(lastTouchEventX, canvas);
            }
        }
    }

    /**
     * These settings live on the current highlighter, and setData replaces it with one holding
     * defaults, so call them after setData.
     */
    public void setEnableMarkerOnMultipleLine(boolean enable) {
        ((ILCombinedChartHighlighter) getHighlighter()).setEnableMarkerOnMultipleLine(enable);
    }

    public void setIndicatorDistanceThreshold(float distance) {
        ((ILCombinedChartHighlighter) getHighlighter()).setDistanceThreshold(distance);
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    @Override
    public void setData(CombinedData data) {
        super.setData(data);

        // The custom highlighter is installed again after the base setData so the casts elsewhere
        // hold. The new highlighter starts with the default threshold and multi-line flag.
        setHighlighter(new ILCombinedChartHighlighter(this, this));

        ((ILCombinedChartRenderer) mRenderer).createRenderers();

        mRenderer.initBuffers();

    }


}
