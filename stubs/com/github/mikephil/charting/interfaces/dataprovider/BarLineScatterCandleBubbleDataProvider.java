// Plain stand-in for the MPAndroidChart library: a chart with x and y axes, as highlighters read it.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.utils.MPPointD;

public interface BarLineScatterCandleBubbleDataProvider {
    BarLineScatterCandleBubbleData<?> getData();
    MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis);
}
