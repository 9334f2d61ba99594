// Plain stand-in for the MPAndroidChart library: a pie chart drawn as plain arcs with an optional hole and centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends Chart<PieData> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence mCenterText;
    private boolean mDrawHole = true, mDrawCenterText = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f, mRotationAngle = 270f;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * This setter and the transparent-circle and rotation setters ignore their argument here; the
     * library stores each.
     */
    public void setUsePercentValues(boolean enabled) { }
    public void setCenterText(CharSequence text) { mCenterText = text; }
    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }
    public void setHoleColor(int color) { mHoleColor = color; }
    public void setTransparentCircleColor(int color) { }
    public void setHoleRadius(float percent) { mHoleRadius = percent; }
    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }
    public void setRotationAngle(float angle) { mRotationAngle = angle; }
    public void setRotationEnabled(boolean enabled) { }

    @Override
    protected void onDraw(Canvas c) {
        // Unlike the library, no slice values, entry labels or transparent circle around the hole
        // are drawn.
        super.onDraw(c);
        if (mData == null) return;
        RectF r = getContentRect();
        float rad = Math.min(r.width(), r.height()) / 2, cx = r.centerX(), cy = r.centerY();
        PieDataSet set = mData.getDataSetByIndex(0);
        float sum = 0, angle = mRotationAngle;
        for (PieEntry e : set.getValues()) sum += e.getY();
        for (int i = 0; i < set.getEntryCount() && sum > 0; i++) {
            float sweep = 360f * set.getValues().get(i).getY() / sum;
            mPaint.setColor(set.getColor(i));
            c.drawArc(new RectF(cx - rad, cy - rad, cx + rad, cy + rad), angle, sweep, true, mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            c.drawCircle(cx, cy, rad * mHoleRadius / 100f, mPaint);
        }
        if (mDrawCenterText && mCenterText != null) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(Utils.convertDpToPixel(12));
            c.drawText(mCenterText.toString(), cx, cy, mPaint);
        }
    }
}
