// Plain stand-in for the MPAndroidChart library: a chart that shows bars.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface BarDataProvider extends BarLineScatterCandleBubbleDataProvider {
}
