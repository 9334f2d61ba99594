package hk.com.drasalin.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import hk.com.drasalin.database.SleepRecordData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The night chart of the old Activity screen. */
@RunWith(RobolectricTestRunner.class)
public class SleepChartViewTest {

    /** Fault: a night that ends in a gap (type 17) drew the gap as a line in the stage before it. */
    @Test
    public void aClosingGapIsLeftEmpty() {
        long start = new Date().getTime() - 3 * 3600000L;
        List<SleepRecordData> night = Arrays.asList(record(5, start, 30), record(0, start + 1800000L, 60), record(17, start + 5400000L, 60));
        SleepChartView chart = new SleepChartView(RuntimeEnvironment.getApplication(), null);
        chart.setLayoutParams(new ViewGroup.LayoutParams(800, 440));
        chart.initiateChartViewData(RuntimeEnvironment.getApplication(), night, new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE});
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 800, 440);
        List<float[]> deepLines = new ArrayList<>();
        chart.onDraw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                if (paint.getColor() == Color.BLUE && paint.getStrokeWidth() == 5) {
                    deepLines.add(new float[]{startX, stopX});
                }
            }
        });
        // the deep hour is drawn once, and nothing in its colour runs on into the gap's hour
        assertTrue(deepLines.size() == 1 && deepLines.get(0)[1] - deepLines.get(0)[0] > 0);
    }

    private static SleepRecordData record(int type, long start, long minutes) {
        SleepRecordData r = new SleepRecordData();
        r.type = type;
        r.startTime = new Date(start);
        r.period = minutes;
        return r;
    }
}
