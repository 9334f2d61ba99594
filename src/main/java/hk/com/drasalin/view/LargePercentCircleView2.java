/*
 * Draws a 270-degree gauge that is open at the bottom: a tint track running clockwise from 135
 * degrees, tick dots just inside it, a progress arc covering the fraction value of the track, and
 * a light dot at the arc's end. setValue clamps the fraction and builds the two-stop arrays that
 * onDraw turns into a SweepGradient. refresh and pause schedule or cancel AnimationRunnable, which
 * steps animationDegree up one degree every 3 ms and invalidates the view.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;

import hk.com.drasalin.R;

import java.util.ArrayList;
import java.util.List;

public class LargePercentCircleView2 extends View {

    Paint paint;//画笔对象类
    RectF oval;//矩形对象
    float circleWidth = 30;

    float startAngle = 135f, sweepAngle = 270f, animationDegree;

    float value = 0;

    Handler handler = new Handler();
    AnimationRunnable animationRunnable = new AnimationRunnable();

    int [] shader;
    float [] positionList;

    int colorGradientStart = Color.parseColor("#08dae3");
    int colorGradientEnd = Color.parseColor("#00fea4");

    int colorTint = Color.parseColor("#76b8cb");
    int colorPoint = Color.parseColor("#e8e8e8");

    public LargePercentCircleView2(Context context) {
        super(context);
        init(context,null);
    }

    public LargePercentCircleView2(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        paint = new Paint();
        paint.setAntiAlias(true);
        oval = new RectF();
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LargePercentCircleView2);
            // Only a view inflated with attributes reads this value, with a default of 12; a view
            // built in code keeps the field's 30.
            circleWidth = a.getFloat(0, 12);
            a.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw (canvas);

        float centX = this.getWidth() / 2.0f;//圆心X
        float centY = this.getHeight() / 2.0f;//圆心Y
        float oringinWidth = 1080.0f;
        // Sizes are given for a 1080 px wide view and scaled by the actual width: at 540 px, unit
        // is 0.5 and a width of 30 becomes a 15 px stroke.
        float unit = this.getWidth() / oringinWidth;
        float circleWidthValue = circleWidth * unit;
        // The stroke is centred on the radius, so half its width and a 20-unit margin are taken
        // off: a 540 px square with a 15 px stroke gives 252.5.
        float radius = Math.min(this.getWidth(), this.getHeight())/2.0f - (circleWidthValue/2.0f) - 20*unit;//半径

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(colorTint);
        paint.setStrokeWidth(5 * unit);
        paint.setStyle(Paint.Style.STROKE);
        float tickRadius = radius - (1.5f * circleWidthValue);
        //定义一个矩形
        oval.set(centX-tickRadius, centY-tickRadius, centX+tickRadius, centY+tickRadius);
        // 54 steps of 5 degrees plus one tick cover both ends, 135 and 405 degrees, for 55 ticks;
        // each 0.1-degree arc with a round cap shows as a dot.
        int tickCount = (int) (sweepAngle / 5f) + 1;
        for (int i = 0; i < tickCount; i++) {//绘制第i个起始角度
            canvas.drawArc(oval, startAngle + i * 5f - 0.5f, 0.1f, false, paint);
        }

        paint.setColor(colorTint);
        //画笔宽度
        paint.setStrokeWidth(circleWidthValue);
        //定义一个矩形
        oval.set(centX-radius, centY-radius, centX+radius, centY+radius);
        //绘画弧线
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);

        // Until setValue is first called there is no gradient, and the progress arc is drawn in
        // plain colorGradientStart.
        if (shader!=null){
            SweepGradient sweepGradient = new SweepGradient(centX, centY, shader, positionList);
            Matrix gradientMatrix = new Matrix();
            // addAngle is the angle the round cap reaches back past the arc's start; rotating the
            // gradient back by it gives the cap the start colour too. With a 15 px stroke and a
            // 252.5 px radius it is about 1.7 degrees.
            float addAngle = (float)(Math.asin(circleWidthValue/2/radius)/Math.PI*180);
            gradientMatrix.setRotate(startAngle - addAngle, centX, centY);
            sweepGradient.setLocalMatrix(gradientMatrix);
            paint.setShader(sweepGradient);
        }

        paint.setColor(colorGradientStart);
        paint.setStrokeWidth(circleWidthValue);
        //定义一个矩形
        oval.set(centX-radius, centY-radius, centX+radius, centY+radius);
        //绘画弧线
        canvas.drawArc(oval, startAngle, value * sweepAngle, false, paint);

        // The constant converts degrees to radians. Value 0.5 ends at 270 degrees, which on this
        // clockwise canvas is straight up, so the dot lands at the top centre.
        double endAngle = startAngle * 0.017453292519943295 + sweepAngle * 0.017453292519943295 * value;
        float diffX = (float)Math.cos(endAngle)*radius;
        float diffY = (float)Math.sin(endAngle)*radius;
        paint.setShader(null);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorPoint);
        canvas.drawCircle(centX+diffX, centY+diffY, circleWidthValue/2, paint);
    }

    public void pause() {
        handler.removeCallbacks(animationRunnable);
    }

    public void refresh() {
        handler.removeCallbacks(animationRunnable);
        handler.postDelayed(animationRunnable, 100);
    }

    public void resetCircle() {
        animationDegree = 0;
        this.postInvalidate();
    }

    public void setValue(float value){
        // Math.min and Math.max pass NaN through, so the check below is what turns it into 0; 1.4
        // clamps to 1 and -0.2 to 0.
        float clamped = Math.max(0 , Math.min(1 , value));
        if(Float.isNaN(clamped)) {
            this.value = 0;
        }else {
            this.value = clamped;
        }

        java.util.List<Integer> colorList = new ArrayList<Integer>();
        java.util.List<Float> positions = new ArrayList<Float>();

        // The start colour sits at 0 and the end colour at the clamped value, so the gradient ends
        // where the filled arc's value places it.
        positions.add(0.0f);
        colorList.add(colorGradientStart);
        positions.add(this.value);
        colorList.add(colorGradientEnd);

        this.shader = Ints.toArray(colorList);
        this.positionList = Floats.toArray(positions);
    }

    public class AnimationRunnable implements Runnable {
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                animationDegree = msg.arg1;//获取角度
                postInvalidate();
            }
        };

        public void run() {
            resetCircle();
            // One message per whole degree of the filled sweep: value 0.5 gives 135 messages, the
            // last one due 402 ms after run.
            int count = (int)(sweepAngle * value);
            for (int i = 0; i < count; i++) {
                Message msg = new Message();
                msg.arg1 = i;
                handler.sendMessageDelayed(msg, 3 * i);
            }

        }
    }
}
