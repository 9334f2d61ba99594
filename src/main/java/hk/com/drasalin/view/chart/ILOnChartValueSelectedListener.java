package hk.com.drasalin.view.chart;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Selection listeners set on ILCombinedChart must implement this, since highlightValues casts to
 * it.
 */
public interface ILOnChartValueSelectedListener extends OnChartValueSelectedListener {

    /**
     * Callback that indicates that some number of values have been selected.
     *
     * @param h the selected highlights
     */
    public void onValuesSelected(Highlight[] h);
}
