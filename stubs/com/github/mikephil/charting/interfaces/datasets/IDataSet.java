// Plain stand-in for the MPAndroidChart library: a data set as charts read it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();
    int getEntryIndex(T e);
    T getEntryForXValue(float xValue);
    float getYMin();
    float getYMax();
    float getXMin();
    float getXMax();
    YAxis.AxisDependency getAxisDependency();
}
