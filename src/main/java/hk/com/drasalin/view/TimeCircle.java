/*
 * Draws a minute countdown ring: a pale full circle, a coloured arc from the bottom sweeping
 * clockwise in proportion to value/totalValue, and the value as centred text. setMinute stores
 * both numbers and calls invalidate, so onDraw rebuilds the geometry from the current size on each
 * frame. The radius comes from the shorter side, taken in dp, less 10 dp of padding. init must run
 * before setTypeface, because it creates textPaint.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import hk.com.drasalin.R;
import hk.com.drasalin.utils.Util;

public class TimeCircle extends View {

    private final String TAG = "TimeCircle";
    private Paint circlePaint, textPaint;
    private float totalValue, value;
    private RectF oval;
    private int circleColor = Color.parseColor("#4fcebc"), textColor = Color.parseColor("#696969");
    private int circle_width;
    private Typeface typeface;
    private Context context;

    public TimeCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Indexes 0 and 1 below are the first two attributes of this styleable, in their declared
        // order.
        TypedArray typedArg = context.obtainStyledAttributes(attrs, R.styleable.TimeCircle);
        this.circleColor = typedArg.getColor(0, Color.parseColor("#4fcebc"));
        this.textColor = typedArg.getColor(1, Color.parseColor(getResources().getString(R.string.label_text_color)));
        typedArg.recycle();

        // init runs after the colours are read so that textPaint picks up textColor.
        init();


    }

    public TimeCircle(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private void drawText(int outerRadius, int centerX, int centerY, Canvas canvas) {
        // The size is half the radius passed in, which onDraw gives as innerRadius.
        float textSize = outerRadius * 0.5f;
        textPaint.setTextSize(textSize);

        Paint.FontMetrics fm = textPaint.getFontMetrics();

        float textHeight = fm.bottom - fm.top;
        // Shifting the baseline down by a quarter of the line height places the glyphs near the
        // vertical centre.
        float offset = textHeight / 4f;
        // A zero total shows "--"; otherwise value is cut to a whole number, e.g. 4.9 shows as 4.
        canvas.drawText(totalValue == 0 ? String.format(context.getString(R.string.minute_format), "--") : String.format(context.getString(R.string.minute_format), String.valueOf((int) value)), centerX, centerY + offset, textPaint);
    }

    private void init() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(70);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // typeface is still null here, which leaves the default font until setTypeface is called.
        textPaint.setTypeface(typeface);
        oval = new RectF();

    }

    public static int pix2dip(Context context, float pixValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pixValue / scale + 0.5f);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int outerRadius, innerRadius;
        int radius_width;

        final int landscape_padding = 10;

        final int portrait_padding = 10;

        // Example: 1080x600 px at density 3 gives 360x200 dp, so the landscape branch runs.
        int total_width = pix2dip(context, getWidth());
        int total_height = pix2dip(context, getHeight());

        //if this is landscape, change the padding width
        if (total_width > total_height) {

            int new_total_height = total_height - landscape_padding;

            //define the radius by height, outRadius is 1/2 of the height
            outerRadius = dip2px(context, (new_total_height / 2.0f));

            //then ringWidth is 1/10 of outRadius
            int ringWidth = (int) (outerRadius * 0.1);
            innerRadius = outerRadius - ringWidth / 2;
            circle_width = (int) (outerRadius * 0.01);

        } else {

            int new_total_width = total_width - portrait_padding;

            //define the radius by width, outRadius is 1/2 of the width
            outerRadius = dip2px(context, (new_total_width / 2));

            //then ringWidth is 1/10 of outRadius
            int ringWidth = (int) (outerRadius * 0.1);
            innerRadius = outerRadius - ringWidth / 2;
            circle_width = (int) (outerRadius * 0.01);

        }

        // The stroke is a fixed 2.86 dp, whatever the radius.
        radius_width = (int) Util.convertDpToPixel(2.86f);

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        circlePaint.setARGB(255, 212, 225, 233);
        circlePaint.setStrokeWidth(radius_width);


        canvas.drawCircle(centerX, centerY, innerRadius, circlePaint);
        // The background circle is drawn before this colour change, so it stays grey and only the
        // arc uses circleColor.
        circlePaint.setColor(circleColor);
        oval.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
        float percentage = totalValue != 0 ? value / totalValue : 0;
        float sweepAngle = percentage * 360;
        // Android measures angles clockwise from three o'clock, so 90 starts at the bottom; 15 of
        // 60 minutes gives 0.25 × 360 = 90 degrees.
        canvas.drawArc(oval, 90, sweepAngle, false, circlePaint);
        drawText(innerRadius, centerX, centerY, canvas);
        super.onDraw(canvas);
    }

    public void setCircleColor(int color) {
        // No invalidate here, so a new colour appears only on the next redraw.
        this.circleColor = color;
    }

    public void setMinute(float value, float totalValue) {
        this.value = value;
        this.totalValue = totalValue;
        invalidate();
    }

    public void setTypeface(Typeface font) {
        this.typeface = font;
        textPaint.setTypeface(font);
    }
}
