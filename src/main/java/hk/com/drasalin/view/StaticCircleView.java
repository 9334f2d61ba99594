/*
 * Draws a fixed progress ring: a white filled disc, a circle of white tick marks, and a coloured
 * arc from the top. The arc sweeps clockwise by degree. Size is taken from the view bounds on each
 * draw, and colour and degree come from XML attributes or the setters. Measurement gives a square
 * of 200 px by default.
 */
package hk.com.drasalin.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import hk.com.drasalin.R;

public class StaticCircleView extends View {
    private int screen_width;
    private int screen_height;
    private int degree = 0;
    private Paint paint;
    private Context context;
    private RectF oval;
    private int circle_width;
    private int inner_radius;
    private int ring_width;
    /**
     * Screen density, cached statically on the first dp or px conversion and then shared by all
     * instances.
     */
    private static float density = 0;
    private final static String TAG = "StaticCircleView";
    private final static int DEFAULT_VIEW_WIDTH = 200;
    private final static int DEFAULT_VIEW_HEIGHT = 200;
    
    private int circleColor;
    
    boolean showLabel;
    
    /**
     * Rounds to the nearest pixel; for example, 10 dp at density 2.0 gives 20.5, which becomes 20.
     */
    public static int dip2px(Context context, float dpValue) {
        if (density == 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        }
        return (int) (dpValue * density + 0.5f);
    }
    
    /**
     * Casts the context to Activity, so a view built from any other context type fails here.
     */
    private void init () {
        paint = new Paint();
        paint.setAntiAlias(true);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;
        oval = new RectF();
    }
    
    /**
     * Inverse of dip2px, rounded the same way.
     */
    public static int pix2dip(Context context, float pixValue) {
        if (density == 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        }
        return (int) (pixValue / density + 0.5f);
    }
    
    /**
     * Attribute index 1 is the arc colour, defaulting to green. Index 0 is the sweep in degrees,
     * defaulting to 75.
     */
    private void processAttr(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StaticCircleView);
        circleColor = typedArray.getColor(1, Color.GREEN);
        degree = typedArray.getInteger(0, 75);
        typedArray.recycle();
    }
    
    public int getDegree () {
        return degree;
    }

    /**
     * EXACTLY uses the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED
     * returns the default.
     */
    public int measureDimension(int defaultSize, int measureSpec) {
 
        int result = defaultSize;
 
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
 
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }
    
    @Override
    public void onDraw (Canvas canvas) {

        // Example: a 400×300 px view at density 2.0 is 200×150 dp. The smaller side minus 10 gives
        // 140 dp, half of that is 70 dp, which becomes 140 px. That yields ring_width 2 and
        // inner_radius 139.
        int width = pix2dip(context,this.getWidth());
        int height = pix2dip(context,this.getHeight());
        int min = (width > height) ? height - 10 : width - 10;        
        min = dip2px(context, min/2);
        ring_width = (int)(min * 0.02);
        inner_radius = min - ring_width/2;
        circle_width = (int)(min * 0.01);
        int cx = getWidth()/2;
        int cy = getHeight()/2;
 
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(255, 255, 255, 255);
        // This stroke width also applies to the tick and progress arcs below, because the paint is
        // reused.
        paint.setStrokeWidth(ring_width + 3);
        canvas.drawCircle(cx, cy, inner_radius - 6, paint);
        
        paint.setStyle(Paint.Style.STROKE);

        // The arc's bounding box lies 10 px outside inner_radius, so the arcs draw just beyond the
        // white disc.
        oval.set(cx - inner_radius - 10f,
        		cy - inner_radius - 10f,
        		cx + inner_radius + 10f,
        		cy + inner_radius + 10f);

        paint.setColor(Color.WHITE);
        
        // 72 ticks at 5° spacing cover the full 360°, each 1.5° long.
        for (int i = 0; i < 72; i++) {
            canvas.drawArc(oval, i*5, 1.5f, false, paint);
        }
        paint.setColor(circleColor);
        // Canvas angles start at 3 o'clock, so -89.5° starts the sweep just past 12 o'clock.
        canvas.drawArc(oval, -89.5f, degree, false, paint);
        // At 360° or more, an extra 30° arc from -110° covers the gap just left of the top.
        if (degree >= 360) {
            canvas.drawArc(oval, -110f, 30, false, paint);
        }
        super.onDraw(canvas);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       // Height defaults to the resolved width, so an unconstrained view is square.
       int width = measureDimension(DEFAULT_VIEW_WIDTH , widthMeasureSpec);
       int height = measureDimension(width , heightMeasureSpec);  
       setMeasuredDimension(width, height);
   }

    /**
     * Takes effect on the next draw.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }
    
    public void setDegree (int degree) {
        this.degree = degree;
    }
    
    public StaticCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        processAttr(attrs);
        init();
    }

    public StaticCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        processAttr(attrs);
        init();
    }

    /**
     * Skips attribute processing, so the colour stays 0 (fully transparent) and the degree stays 0
     * until a setter runs.
     */
    public StaticCircleView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StaticCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        processAttr(attrs);
        init();
    }
}
