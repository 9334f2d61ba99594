/*
 * Draws a ring-shaped progress indicator. It paints a filled wedge for the value fraction and a
 * tinted wedge for the rest, then a background-coloured circle over the middle that leaves only an
 * outer band. Sizes are scaled to the view width against a 1080-pixel reference. Colours and sizes
 * come from XML attributes or setters, and the setters only store values, so a change appears on
 * the next draw.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import hk.com.drasalin.R;

public class FullArcView extends View {
    private static final String TAG = "FullArcView";

    int width;
    int height;

    float startAngle = 0;
    float sweepAngle = 360;

    float circleRadiusInDp = 291;
    float circleWidthInDp = 12;

    int backgroundColor = getResources().getColor(android.R.color.white);

    boolean isDependsOnDensity = false;

    Paint paint;


    int color = Color.parseColor("#20c3ac");
    int colorTint = Color.parseColor("#dbedea");
    float value = 0;


    public FullArcView(Context context) {
        super(context);
        setUpDefaultAttr(context, null);
    }

    public FullArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpDefaultAttr(context, attrs);
    }

    public FullArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpDefaultAttr(context, attrs);
    }

    /**
     * The wedges start at 90 degrees, which in Android canvas angles (clockwise from three
     * o'clock) is the bottom. Attributes are read by index into R.styleable.FullArcView: 0 radius,
     * 1 band width, 2 colour, 3 tint; a missing attribute falls back to the default value.
     */
    private void setUpDefaultAttr(Context context, AttributeSet attrs){

        paint = new Paint();

        startAngle=90;
        sweepAngle=360;


        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FullArcView);
            color=a.getColor(2, Color.parseColor("#20c3ac"));
            colorTint=a.getColor(3, Color.parseColor("#dbedea"));
            circleRadiusInDp=a.getFloat(0, 291);
            circleWidthInDp=a.getFloat(1, 12);
            a.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        width = getWidth();
        height = getHeight();
        float widthRate=width/1080f;

        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        //draw background
        paint.setColor(backgroundColor);
        canvas.drawRect(0 ,0, width, height, paint);


        //calculate radius
        float radius=0;
        // Non-density mode uses a fixed factor of 3. Example at width 1080 with radius 291:
        // widthRate is 1 and the radius becomes 873.
        if(isDependsOnDensity){
           radius  = getResources().getDisplayMetrics().density;
        } else {
            radius=3;
        }
        radius*=circleRadiusInDp*widthRate;


        float deltaR=radius/10;
        // The box is centred and inset by a tenth of the radius on each side, giving sides of 0.8
        // * radius; at radius 873 the sides are 698.4 pixels, which is a wedge radius of 349.2.
        RectF rectF = new RectF((width-radius)/2+deltaR, (height-radius)/2+deltaR, (width-radius)/2+9*radius/10, (height-radius)/2+9*radius/10);


        //draw arc
        paint.setColor(color);
        canvas.drawArc(rectF, startAngle, sweepAngle * value, true, paint);


        paint.setColor(colorTint);
        canvas.drawArc(rectF, startAngle + sweepAngle * value, sweepAngle - sweepAngle * value, true, paint);


        //circle
        paint.setColor(backgroundColor);
        // The inner circle takes 2/5 of the radius, which equals the wedge radius, minus the band
        // width times the same factor; with the defaults that is 349.2 - 12 * 3 = 313.2, which
        // leaves a 36-pixel band.
        radius=radius*2/5;
        float widthInPiex=circleWidthInDp*widthRate;
        radius=radius-widthInPiex*(isDependsOnDensity? getResources().getDisplayMetrics().density : 3);
        canvas.drawCircle(width / 2f , height / 2f , radius , paint);


    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCircleRadiusInDp(float circleRadiusInDp){
        this.circleRadiusInDp=circleRadiusInDp;
    }

    public void setCircleWidthInDp(float circleWidthInDp){
        this.circleWidthInDp=circleWidthInDp;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorTint(int colorTint) {
        this.colorTint = colorTint;
    }

    public void setValue(float value) {
        // Math.min and Math.max pass NaN through, so a separate check is needed to turn NaN into
        // 0.
        value=Math.max(0, Math.min(1,value));
        if(Float.isNaN(value)){
            this.value=0;
        } else {
            this.value = value;
        }
    }
}
