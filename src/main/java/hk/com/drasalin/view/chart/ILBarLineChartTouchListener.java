/*
 * Extends the library's chart touch listener for ILCombinedChart. A tap tells the gesture listener
 * and highlights the touched point; a touch start and every drag highlight all entries under the
 * finger and draw an indicator line; ending the touch clears both. mChart is cast to
 * ILCombinedChart, so this listener works only on that chart type.
 */
package hk.com.drasalin.view.chart;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.List;

public class ILBarLineChartTouchListener extends BarLineChartTouchListener {
    public ILBarLineChartTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart, Matrix touchMatrix, float dragTriggerDistance) {
        super(chart, touchMatrix, dragTriggerDistance);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        mLastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;

        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null)
            l.onChartSingleTapped(e);

        // When per-tap highlighting is off, the listener is still notified, but nothing is
        // highlighted and false is returned.
        if (!mChart.isHighlightPerTapEnabled()) {
            return false;
        }

        Highlight high = mChart.getHighlightByTouchPoint(e.getX(), e.getY());
        performHighlight(high, e);

        return super.onSingleTapUp(e);
    }

    @Override
    public void endAction(MotionEvent ev) {
        super.endAction(ev);
        ((ILCombinedChart) mChart).clearHighlightsAndIndicator();
    }

    @Override
    public void performHighlightDrag(MotionEvent e) {
        // Gathers every dataset's highlight at the touch point, so the line and the shadow are
        // marked together, then copies them into an array for highlightValues.
        List<Highlight> highlightList = ((ILCombinedChart) mChart).getHighlightsByTouchPoint(e.getX(), e.getY());


        Highlight[] highlights = new Highlight[highlightList.size()];
        highlightList.toArray(highlights);
        mChart.highlightValues(highlights);
        ((ILCombinedChart) mChart).drawIndicatorLine(e.getX(), e.getY());
    }

    @Override
    public void startAction(MotionEvent ev) {
        super.startAction(ev);
        // Highlighting at touch-down shows the indicator at once, without waiting for the first
        // drag move.
        performHighlightDrag(ev);
    }
}
