/*
 * A TextView with the same blue glow, a zero-offset shadow of radius 10. The glow is reapplied in
 * onDraw before drawing and after setTextAppearance, because a text appearance can carry its own
 * shadow settings.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class GlowTextView extends TextView {
    private final String customShadowColor = "#0000ff";
    private final float customShadowRadius = 10.0f;

    public GlowTextView(Context context) {
        super(context);
    }

    public GlowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the shadow at construction; the other constructors leave it to the first onDraw.
     */
    public GlowTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.setShadowLayer(customShadowRadius, 0, 0, Color.parseColor(customShadowColor));
    }

    public GlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.setShadowLayer(customShadowRadius, 0, 0, Color.parseColor(customShadowColor));
        super.onDraw(canvas);
    }

    @Override
    public void setTextAppearance(int resId) {
        // Restores the glow after the appearance is applied, in case the appearance set its own
        // shadow.
        super.setTextAppearance(resId);
        this.setShadowLayer(customShadowRadius, 0, 0, Color.parseColor(customShadowColor));
    }

}
