// Plain stand-in for the MPAndroidChart library: base chart view; keeps its data and draws plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {
    public static final String LOG_TAG = "MPAndroidChart";

    protected T mData;
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator = new ChartAnimator();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected ChartTouchListener<?> mChartTouchListener;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected boolean mTouchEnabled = true, mHighlightPerTapEnabled = true;
    protected float mExtraLeftOffset, mExtraBottomOffset;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Runs from the constructors; subclasses set up here (their field initialisers run later). */
    protected void init() {
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() { return mData; }

    public void notifyDataSetChanged() {
    }

    public DataRenderer getRenderer() { return mRenderer; }
    public RectF getContentRect() { return mViewPortHandler.getContentRect(); }
    public void setDescription(Description desc) { mDescription = desc; }
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }
    public boolean isHighlightPerTapEnabled() { return mHighlightPerTapEnabled; }
    public void setExtraLeftOffset(float offsetDp) { mExtraLeftOffset = offsetDp; }
    public void setExtraBottomOffset(float offsetDp) { mExtraBottomOffset = offsetDp; }
    /**
     * Always null here; the library returns the listener given to setOnChartGestureListener.
     */
    public OnChartGestureListener getOnChartGestureListener() { return null; }

    /** Content rect: 10dp margins plus the given room (px) and the extra offsets (dp). */
    protected void calculateOffsets(float left, float top, float right, float bottom) {
        float m = Utils.convertDpToPixel(10);
        mViewPortHandler.setChartDimens(getWidth(), getHeight(), Math.max(0, m + left + Utils.convertDpToPixel(mExtraLeftOffset)),
                m + top, m + right, Math.max(0, m + bottom + Utils.convertDpToPixel(mExtraBottomOffset)));
    }

    protected void calculateOffsets() {
        calculateOffsets(0, 0, 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        calculateOffsets();
        // With no data this draws nothing; the library draws its no-data text instead.
        if (mData != null && mRenderer != null) mRenderer.drawData(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mData != null && mTouchEnabled && mChartTouchListener != null && mChartTouchListener.onTouch(this, event);
    }
}
