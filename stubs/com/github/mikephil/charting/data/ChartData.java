// Plain stand-in for the MPAndroidChart library: the data sets a chart shows; ranges are read from the entries.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public List<T> getDataSets() { return mDataSets; }
    public T getDataSetByIndex(int index) { return mDataSets.get(index); }

    /**
     * Does nothing here; the library recomputes its cached minimum and maximum, while this stub
     * scans the entries on every range call.
     */
    public void notifyDataChanged() {
    }

    public Entry getEntryForHighlight(Highlight h) {
        if (h.getDataSetIndex() >= mDataSets.size()) return null;
        return mDataSets.get(h.getDataSetIndex()).getEntryForXValue(h.getX());
    }

    public float getYMin() { float m = Float.MAX_VALUE; for (T s : mDataSets) m = Math.min(m, s.getYMin()); return m; }
    public float getYMax() { float m = -Float.MAX_VALUE; for (T s : mDataSets) m = Math.max(m, s.getYMax()); return m; }
    public float getXMin() { float m = Float.MAX_VALUE; for (T s : mDataSets) m = Math.min(m, s.getXMin()); return m; }
    public float getXMax() { float m = -Float.MAX_VALUE; for (T s : mDataSets) m = Math.max(m, s.getXMax()); return m; }
}
