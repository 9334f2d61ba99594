// Plain stand-in for the MPAndroidChart library: no animation; every phase is complete.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseX() { return 1f; }
    public float getPhaseY() { return 1f; }
}
