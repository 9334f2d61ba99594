/*
 * A button whose text gets a blue glow: a shadow layer of radius 10 with no offset. The shadow is
 * set again before every draw and after every text appearance change, so any shadow applied from
 * XML or a style is replaced.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class GlowButton extends Button {
    private final String customShadowColor = "#0000ff";
    private final float customShadowRadius = 10.0f;

    public GlowButton(Context context) {
        super(context);
    }

    public GlowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor sets the shadow at creation; the others leave it to the first onDraw.
     */
    public GlowButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.setShadowLayer(customShadowRadius, 0, 0, Color.parseColor(customShadowColor));
    }

    public GlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Reapplying the shadow here means nothing that changed it between draws survives into the
        // drawn text.
        this.setShadowLayer(customShadowRadius, 0, 0, Color.parseColor(customShadowColor));
        super.onDraw(canvas);
    }

    @Override
    public void setTextAppearance(int resId) {
        super.setTextAppearance(resId);
        this.setShadowLayer(customShadowRadius, 0, 0, Color.parseColor(customShadowColor));
    }
}
