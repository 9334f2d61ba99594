// Plain stand-in for the MPAndroidChart library: a point of values.
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double x, y;

    public static MPPointD getInstance(double x, double y) {
        MPPointD p = new MPPointD();
        p.x = x;
        p.y = y;
        return p;
    }

    public static void recycleInstance(MPPointD p) {
    }
}
