package app.chart;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;

/**
 * Static helper that reads the data from any bar, line, scatter, candle or bubble chart provider.
 */
public final class ChartDataAccessor {

    /**
     * Returns the current chart data
     *
     * @return current chart data
     */
    public static ChartData getChartData(BarLineScatterCandleBubbleDataProvider chart) {
        // Passes straight through to the provider; the result is whatever the provider holds now.
        return chart.getData();
    }
}
