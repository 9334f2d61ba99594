// Plain stand-in for the MPAndroidChart library: draws a chart's data with plain paints.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer {
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mHighlightPaint.setColor(Color.GRAY);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintRender() { return mRenderPaint; }

    /**
     * This is empty in this stub, while in MPAndroidChart it is abstract and each renderer
     * allocates its drawing buffers there.
     */
    public void initBuffers() {
    }

    public abstract void drawData(Canvas c);
}
