/*
 * Configures the ArcView superclass as a half arc. It sets the start and sweep angles both to 180,
 * sets the size, offset and background fields, and installs a four-stop colour gradient. Each
 * constructor runs setUpDefaultAttr after super, so these values replace whatever the superclass
 * constructor set.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.List;

public class HalfArcView extends ArcView {
    public HalfArcView(Context context) {
        super(context);
        setUpDefaultAttr();
    }

    public void setUpDefaultAttr(){
        startAngle=180;
        sweepAngle=180;
        circleWidthInDp=35;
        circleRadiusInDp=400;
        offsetY=70;
        backgroundColor=Color.rgb(241, 248, 254);
        isDependsOnDensity=false;
        // The colour and position lists are filled in step, so the stop at index i pairs colour i
        // with position i: white at 0, then the other three colours at 0.5, 0.75 and 1.
        List<Float> positions=new ArrayList<Float>();
        List<Integer> colors=new ArrayList<Integer>();
        positions.add(0f);
        colors.add(Color.rgb(255, 255, 255));
        positions.add(0.5f);
        colors.add(Color.rgb(197, 83, 162));
        positions.add(0.75f);
        colors.add(Color.rgb(121, 202, 180));
        positions.add(1f);
        colors.add(Color.rgb(246, 222, 10));
        // Guava's Ints.toArray and Floats.toArray turn the boxed lists into the primitive arrays
        // that the setters take.
        setShader(Ints.toArray(colors));
        setPosition(Floats.toArray(positions));
    }

    public HalfArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpDefaultAttr();
    }

    public HalfArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpDefaultAttr();
    }
}
