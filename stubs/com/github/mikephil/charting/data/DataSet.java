// Plain stand-in for the MPAndroidChart library: a list of entries (kept as given) with its style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mEntries;
    protected String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private boolean mDrawValues = true;
    private IValueFormatter mValueFormatter;
    private float mValueTextSize = 10f;
    private int mValueTextColor = Color.BLACK;

    public DataSet(List<T> values, String label) {
        // A null list is kept as null here; the library swaps it for an empty list.
        mEntries = values;
        mLabel = label;
        // Gray is the default colour here; the library's default is a light blue.
        mColors.add(Color.GRAY);
    }

    public List<T> getValues() { return mEntries; }
    public void setLabel(String label) { mLabel = label; }
    public void setColor(int color) { mColors = new ArrayList<>(); mColors.add(color); }
    public void setColors(List<Integer> colors) { mColors = colors; }

    public void setColors(int[] colors, int alpha) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)));
    }

    public int getColor(int index) { return mColors.get(index % mColors.size()); }
    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
    public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public boolean isDrawValuesEnabled() { return mDrawValues; }
    /**
     * The argument is ignored here; the library stores it.
     */
    public void setHighlightEnabled(boolean enabled) { }
    public void setValueFormatter(IValueFormatter f) { mValueFormatter = f; }
    public IValueFormatter getValueFormatter() { return mValueFormatter; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public float getValueTextSize() { return mValueTextSize; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public int getValueTextColor() { return mValueTextColor; }

    @Override public int getEntryCount() { return mEntries.size(); }
    @Override public int getEntryIndex(T e) { return mEntries.indexOf(e); }

    /** The entry whose x is closest to the given x; the first on a tie. */
    @Override
    public T getEntryForXValue(float x) {
        T best = null;
        for (T e : mEntries) if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        return best;
    }

    @Override public float getYMin() { float m = Float.MAX_VALUE; for (T e : mEntries) m = Math.min(m, e.getY()); return m; }
    @Override public float getYMax() { float m = -Float.MAX_VALUE; for (T e : mEntries) m = Math.max(m, e.getY()); return m; }
    @Override public float getXMin() { float m = Float.MAX_VALUE; for (T e : mEntries) m = Math.min(m, e.getX()); return m; }
    @Override public float getXMax() { float m = -Float.MAX_VALUE; for (T e : mEntries) m = Math.max(m, e.getX()); return m; }
}
