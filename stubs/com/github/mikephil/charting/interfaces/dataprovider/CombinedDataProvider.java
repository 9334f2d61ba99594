// Plain stand-in for the MPAndroidChart library: a chart that shows combined data.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface CombinedDataProvider extends BarDataProvider {
}
