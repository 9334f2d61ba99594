// Plain stand-in for the MPAndroidChart library: line and bar data in one chart; data index 0 is the line data when there is any.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<? extends Entry>> {
    private LineData mLineData;
    private BarData mBarData;

    public void setData(LineData data) { mLineData = data; notifyDataChanged(); }
    public void setData(BarData data) { mBarData = data; notifyDataChanged(); }
    public LineData getLineData() { return mLineData; }
    public BarData getBarData() { return mBarData; }

    public List<BarLineScatterCandleBubbleData<?>> getAllData() {
        List<BarLineScatterCandleBubbleData<?>> all = new ArrayList<>();
        if (mLineData != null) all.add(mLineData);
        if (mBarData != null) all.add(mBarData);
        return all;
    }

    public BarLineScatterCandleBubbleData<?> getDataByIndex(int index) { return getAllData().get(index); }

    /** The data sets of all sub-data, in getAllData order. */
    @Override
    public void notifyDataChanged() {
        mDataSets = new ArrayList<>();
        for (BarLineScatterCandleBubbleData<?> d : getAllData()) mDataSets.addAll(d.getDataSets());
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        if (h.getDataIndex() >= getAllData().size()) return null;
        return getDataByIndex(h.getDataIndex()).getEntryForHighlight(h);
    }
}
