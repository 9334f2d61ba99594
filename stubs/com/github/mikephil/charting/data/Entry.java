// Plain stand-in for the MPAndroidChart library: one point (x, y).
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    protected float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }
    public float getY() { return y; }
}
