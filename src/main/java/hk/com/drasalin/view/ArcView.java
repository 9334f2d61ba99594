/*
 * Draws a gauge in three layers: a filled background, a sweep-gradient ring from startAngle across
 * sweepAngle, and a teal knob with a black rim that sits on the ring at the fraction given to
 * setValue. The setters only store values, and onDraw reads them on each pass. Every size is
 * scaled by the display density (or a fixed 3) and by the view width over 1080.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ArcView extends SurfaceView {

    private static final String TAG = "ArcView";
    float offsetX;
    float offsetY;
    float[] positionList;
    int width;
    int height;
    Paint paint;
    int backgroundColor = getResources().getColor(android.R.color.white);
    float circleRadiusInDp = 291;
    float circleWidthInDp = 12;
    int[] shader;
    private float value = 0;
    float startAngle = 0;
    float sweepAngle = 360;
    boolean isDependsOnDensity = true;

    public ArcView(Context context) {
        super(context);
        createPaint();
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPaint();
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPaint();
    }

    private void createPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        width = getWidth();
        height = getHeight();

        // Sizes are scaled against a reference width of 1080 pixels, so at width 540 every size is
        // halved.
        float ratio = ((float) width) / 1080f;
        Paint drawPaint = new Paint();
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setAntiAlias(true);

        drawPaint.setColor(backgroundColor);
        canvas.drawRect(0, 0, width, height, drawPaint);

        float density;
        if(isDependsOnDensity) {
            density = getResources().getDisplayMetrics().density;
        } else {
            density = 3;
        }
        float _offsetX = offsetX * density * ratio;
        float _offsetY = offsetY * density * ratio;
        // paint gradient color
        if (shader != null) {
            // positionList may be null, in which case SweepGradient spreads the colours evenly;
            // with no shader set, the wedge is painted in backgroundColor.
            drawPaint.setShader(new SweepGradient(width / 2f + _offsetX, height / 2f + _offsetY, shader, positionList));
        }

        // draw bottom arc
        float diameter = circleRadiusInDp * density * ratio;
        // The oval is a diameter-sized square, centred on the view plus the offset and inset by a
        // tenth on every side, so its radius is 2/5 of diameter; at width 1080 and density 3,
        // diameter 873 gives radius 349.2.
        RectF oval = new RectF(_offsetX + diameter / 10 + (width - diameter) / 2,
                _offsetY + diameter / 10 + (height - diameter) / 2,
                _offsetX + 9 * diameter / 10 + (width - diameter) / 2,
                _offsetY + 9 * diameter / 10 + (height - diameter) / 2);

        // useCenter true draws a filled wedge, and the inner circle drawn next covers its middle,
        // leaving a ring circleWidth thick.
        canvas.drawArc(oval, startAngle, sweepAngle, true, drawPaint);

        // draw inner circle
        drawPaint.setShader(null);
        drawPaint.setColor(backgroundColor);
        float circleWidth = circleWidthInDp * density * ratio;
        // Continuing the example, circleWidth is 36 and innerRadius is 349.2 - 36 = 313.2.
        float innerRadius = 2 * diameter / 5 - circleWidth;
        canvas.drawCircle(width / 2f + _offsetX, height / 2f + _offsetY, innerRadius, drawPaint);

        drawPaint.setShader(null);
        drawPaint.setColor(Color.rgb(0, 0, 0));
        float shadowRadius = 6 * density * ratio;
        double startNum = startAngle * (Math.PI / 180);
        double endNum = sweepAngle * (Math.PI / 180);
        // The knob angle is startAngle plus value times sweepAngle, in radians, at radius
        // innerRadius + circleWidth/2 (331.2 in the example), the middle of the ring; value 0.5
        // with the default angles puts it at 180 degrees, left of centre.
        float ratioX = (float) Math.cos((endNum * value) + startNum);
        float ratioY = (float) Math.sin((endNum * value) + startNum);
        ratioX *= (innerRadius + circleWidth / 2);
        ratioY *= (innerRadius + circleWidth / 2);
        float x = ratioX + width / 2f;
        float y = ratioY + height / 2f;
        String sizeString = String.format("width: %d, height: %d", width, height);
        String pointString = String.format("x: %f, y: %f, dx: %f, dy: %f", x, y, ratioX, ratioY);
        x += _offsetX;
        y += _offsetY;
        // This black circle's radius is 6 dp larger than the teal circle drawn over it, which
        // leaves a black rim.
        canvas.drawCircle(x, y, shadowRadius + circleWidth / 2, drawPaint);

        drawPaint.setColor(Color.rgb(24, 171, 174));
        canvas.drawCircle(x, y, circleWidth / 2, drawPaint);
    }

    public void setShader(int[] shader) {
        this.shader = shader;
    }

    public void setPosition(float[] positionList) {
        this.positionList = positionList;
    }

    public void setValue(float value) {
        // A NaN passes through both min and max unchanged, so it is caught below and stored as 0.
        float x = Math.max(0, Math.min(1, value));
        if(Float.isNaN(x)) {
            this.value = 0;
        } else {
            this.value = x;
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The superclass is not called, so this changes only the colour that onDraw paints, not
        // the view's own background.
        backgroundColor = color;
    }

    public void setCircleRadiusInDp(float radius) {
        circleRadiusInDp = radius;
    }

    public void setCircleWidthInDp(float width) {
        circleWidthInDp = width;
    }
}
