// Plain stand-in for the MPAndroidChart library: highlights over every sub-data of a combined chart.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.CombinedDataProvider;

import java.util.ArrayList;
import java.util.List;

public class CombinedHighlighter extends ChartHighlighter<CombinedDataProvider> {
    public CombinedHighlighter(CombinedDataProvider chart, BarDataProvider barChart) {
        // barChart is ignored in this stub, while MPAndroidChart builds a bar highlighter from it
        // for bar data.
        super(chart);
    }

    @Override
    protected List<Highlight> getHighlightsAtXValue(float xVal, float x, float y) {
        List<Highlight> list = new ArrayList<>();
        List<BarLineScatterCandleBubbleData<?>> all = ((CombinedData) mChart.getData()).getAllData();
        for (int i = 0; i < all.size(); i++) addHighlights(all.get(i), i, xVal, list);
        return list;
    }
}
