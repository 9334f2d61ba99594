// Plain stand-in for the MPAndroidChart library: a chart's touch handling.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;

public abstract class ChartTouchListener<T extends Chart<?>> extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    public enum ChartGesture { SINGLE_TAP }

    protected ChartGesture mLastGesture;
    protected T mChart;
    protected GestureDetector mGestureDetector;

    public ChartTouchListener(T chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
    }

    /**
     * This is empty in this stub, while MPAndroidChart tells the chart's gesture listener that a
     * gesture started.
     */
    public void startAction(MotionEvent me) {
    }

    public void endAction(MotionEvent me) {
    }
}
