// Plain stand-in for the MPAndroidChart library: finds the entries of each data set closest to a touched x.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.ArrayList;
import java.util.List;

public class ChartHighlighter<T extends BarLineScatterCandleBubbleDataProvider> {
    protected T mChart;

    public ChartHighlighter(T chart) {
        mChart = chart;
    }

    public Highlight getHighlight(float x, float y) {
        MPPointD pos = getValsForTouch(x, y);
        List<Highlight> list = getHighlightsAtXValue((float) pos.x, x, y);
        // This stub takes the first match, in data set order, while MPAndroidChart picks the
        // highlight nearest the touch in pixels.
        return list.isEmpty() ? null : list.get(0);
    }

    protected MPPointD getValsForTouch(float x, float y) {
        return mChart.getValuesByTouchPoint(x, y, YAxis.AxisDependency.LEFT);
    }

    protected List<Highlight> getHighlightsAtXValue(float xVal, float x, float y) {
        List<Highlight> list = new ArrayList<>();
        addHighlights(mChart.getData(), 0, xVal, list);
        return list;
    }

    protected void addHighlights(ChartData<?> data, int dataIndex, float xVal, List<Highlight> list) {
        for (int i = 0; i < data.getDataSets().size(); i++) {
            IDataSet<?> set = data.getDataSetByIndex(i);
            Entry e = set.getEntryForXValue(xVal);
            if (e == null) continue;
            Highlight h = new Highlight(e.getX(), e.getY(), i);
            h.setDataIndex(dataIndex);
            list.add(h);
        }
    }
}
