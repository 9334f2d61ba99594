// Plain stand-in for the MPAndroidChart library: touch on an x/y chart highlights the values under the finger; no zoom or drag.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.highlight.Highlight;

public class BarLineChartTouchListener extends ChartTouchListener<BarLineChartBase<? extends BarLineScatterCandleBubbleData<?>>> {
    public BarLineChartTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<?>> chart, Matrix touchMatrix, float dragTriggerDistance) {
        super(chart);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: startAction(event); break;
            case MotionEvent.ACTION_MOVE: performHighlightDrag(event); break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: endAction(event); break;
        }
        return true;
    }

    public void performHighlightDrag(MotionEvent e) {
        performHighlight(mChart.getHighlightByTouchPoint(e.getX(), e.getY()), e);
    }

    protected void performHighlight(Highlight h, MotionEvent e) {
        // Touching the highlighted value again keeps it highlighted in this stub, while
        // MPAndroidChart clears a repeated highlight.
        mChart.highlightValues(h == null ? null : new Highlight[]{h});
    }
}
