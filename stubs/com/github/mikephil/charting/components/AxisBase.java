// Plain stand-in for the MPAndroidChart library: an axis: range, label count, formatter; draws plain labels, grid and limit lines.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMinimum, mAxisMaximum;
    private boolean mCustomMin, mCustomMax;
    private int mLabelCount = 6;
    private IAxisValueFormatter mFormatter;
    private boolean mDrawGridLines = true, mDrawAxisLine = true, mDrawLabels = true;
    boolean mDrawTopLabel = true;
    private int mGridColor = Color.GRAY, mAxisLineColor = Color.GRAY;
    private DashPathEffect mGridDash;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setAxisMinimum(float min) { mCustomMin = true; mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mCustomMax = true; mAxisMaximum = max; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public void setLabelCount(int count) { mLabelCount = count; }
    public void setLabelCount(int count, boolean force) { mLabelCount = count; }
    public int getLabelCount() { return mLabelCount; }
    public void setValueFormatter(IAxisValueFormatter f) { mFormatter = f; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public void setGridColor(int color) { mGridColor = color; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public void setCenterAxisLabels(boolean enabled) { }
    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }
    public void removeAllLimitLines() { mLimitLines.clear(); }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /** Takes the data's range where no minimum/maximum was set. */
    public void calculate(float dataMin, float dataMax) {
        // Unlike the library, no spacing is added and an equal minimum and maximum stay as they
        // are; the library widens a zero range by 1 each way.
        if (dataMin > dataMax) return;
        if (!mCustomMin) mAxisMinimum = dataMin;
        if (!mCustomMax) mAxisMaximum = dataMax;
    }

    public boolean hasLabels() { return mEnabled && mDrawLabels; }

    /** Position of a value along the axis, 0 at the minimum, 1 at the maximum. */
    public float fraction(float value) { return (value - mAxisMinimum) / range(); }

    public float valueAt(float fraction) { return mAxisMinimum + fraction * range(); }

    private float range() {
        float r = mAxisMaximum - mAxisMinimum;
        return r > 0 ? r : 1;
    }

    /** Evenly spaced labels from minimum to maximum, formatted by the formatter set. */
    public void draw(Canvas c, RectF r, Paint p) {
        if (!mEnabled) return;
        boolean x = this instanceof XAxis, right = !x && ((YAxis) this).mAxisDependency == YAxis.AxisDependency.RIGHT;
        float gap = Utils.convertDpToPixel(4);
        int n = Math.max(mLabelCount, 2);
        p.setTextSize(Utils.convertDpToPixel(mTextSize));
        p.setTextAlign(x ? Paint.Align.CENTER : right ? Paint.Align.LEFT : Paint.Align.RIGHT);
        for (int i = 0; i < n; i++) {
            // The library rounds label steps to tidy intervals; here labels sit at equal parts of
            // the raw range, so 0 to 7 with 6 labels gives 0, 1.4, 2.8, 4.2, 5.6, 7.
            float v = mAxisMinimum + i * (mAxisMaximum - mAxisMinimum) / (n - 1);
            float pos = x ? r.left + r.width() * fraction(v) : r.bottom - r.height() * fraction(v);
            if (mDrawGridLines) {
                p.setColor(mGridColor);
                p.setPathEffect(mGridDash);
                if (x) c.drawLine(pos, r.top, pos, r.bottom, p); else c.drawLine(r.left, pos, r.right, pos, p);
                p.setPathEffect(null);
            }
            if (mDrawLabels && (x || mDrawTopLabel || i < n - 1)) {
                String s = mFormatter != null ? mFormatter.getFormattedValue(v, this) : new DecimalFormat("0.#").format(v);
                p.setColor(mTextColor);
                if (x) c.drawText(s, pos, r.bottom + gap + p.getTextSize(), p);
                else c.drawText(s, right ? r.right + gap : r.left - gap, pos, p);
            }
        }
        // Limit lines are drawn horizontal at a y fraction on every axis and without labels; the
        // library draws x-axis limit lines vertical and can draw their labels.
        for (LimitLine l : mLimitLines) {
            float pos = r.bottom - r.height() * fraction(l.mLimit);
            p.setColor(l.mLineColor);
            p.setPathEffect(l.mDash);
            c.drawLine(r.left, pos, r.right, pos, p);
            p.setPathEffect(null);
        }
        if (mDrawAxisLine) {
            p.setColor(mAxisLineColor);
            float pos = x ? r.bottom : right ? r.right : r.left;
            if (x) c.drawLine(r.left, pos, r.right, pos, p); else c.drawLine(pos, r.top, pos, r.bottom, p);
        }
    }
}
