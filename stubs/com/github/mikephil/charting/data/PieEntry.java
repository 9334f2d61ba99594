// Plain stand-in for the MPAndroidChart library: a pie slice value.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value) {
        super(0, value);
    }
}
