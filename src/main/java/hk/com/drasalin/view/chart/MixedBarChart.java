/*
 * Builds a configured ILCombinedChart that shows one stacked bar per day for a week or a month.
 * The constructor stores the inputs and calls initChartElements. That method styles the axes,
 * picks dayNum and an x-axis formatter from the type, then builds the bars through buildBarData,
 * which reads dayNum. The x axis spans 0 to dayNum + 1 with bars at 1..dayNum, and both formatters
 * leave the empty end positions unlabelled.
 */
package hk.com.drasalin.view.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MixedBarChart {
    /**
     * Any type other than WEEKLY_TYPE takes the monthly path.
     */
    public static final int WEEKLY_TYPE = 0;
    public static final int MONTH_TYPE = 1;
    Context context;
    private ILCombinedChart combinedChart;
    /**
     * Only its length is used, giving four stack slots per bar.
     */
    String[] titles = {"awake", "rem", "light", "deep"};
    int densityDpi;
    List<double[]> values;
    int dayNum;
    /**
     * Fixed top of the left axis, which the bars are plotted against.
     */
    private double maxY;
    int type;
    int[] colors;
    Date startDate;

    public MixedBarChart(List<double[]> values, Context context, int densityDpi,
                         int type, Date date, int[] colors, double maxY) {
        this.values = values;
        this.context = context;
        this.densityDpi = densityDpi;
        this.type = type;
        this.startDate = date;
        this.colors = colors;
        this.maxY = maxY;
        this.initChartElements();

    }

    /**
     * config the chart
     */
    private void initChartElements() {
        combinedChart = new ILCombinedChart(context);

        combinedChart.setBackgroundColor(Color.TRANSPARENT);
        combinedChart.setDrawGridBackground(false);
        combinedChart.setDrawBarShadow(false);

        combinedChart.setHighlightFullBarEnabled(true);


        combinedChart.setScaleEnabled(false);
        combinedChart.setDoubleTapToZoomEnabled(false);

        combinedChart.setDescription(null);
        combinedChart.setShowIndicator(false);
        Legend legend = combinedChart.getLegend();
        legend.setEnabled(false);

        YAxis rightYAxis = combinedChart.getAxisRight();
        rightYAxis.setAxisMinimum(0);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setTextColor(Color.TRANSPARENT);

        YAxis leftYAxis = combinedChart.getAxisLeft();
        leftYAxis.setAxisMinimum(0);
        leftYAxis.setAxisMaximum((float) maxY);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setTextColor(Color.TRANSPARENT);

        XAxis xAxis = combinedChart.getXAxis();
        // Weekly always uses seven days. Monthly takes the day count from the first series, so
        // values must not be empty.
        if (type == WEEKLY_TYPE) {
            dayNum = 7;
            xAxis.setValueFormatter(new WeeklyXAxisValueFormatter());
        } else {
            dayNum = this.values.get(0).length;
            // Forcing dayNum + 2 labels over the range 0..dayNum+1 puts exactly one label on each
            // integer position.
            xAxis.setLabelCount(dayNum + 2, true);
            xAxis.setValueFormatter(new MonthlyXAxisValueFormatter());
        }

        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        // Leaves one empty slot on each side of the bars, which sit at x = 1..dayNum.
        xAxis.setAxisMaximum(dayNum + 1);
        xAxis.setAxisLineColor(Color.parseColor("#a8b1af"));
        xAxis.setTextColor(Color.parseColor("#a8b1af"));
        CombinedData data = new CombinedData();

        //bardata
        BarData barData = buildBarData(titles, values);
        data.setData(barData);
        combinedChart.setData(data);
        combinedChart.invalidate();
    }


    /**
     * build bar data, one stacked bar per day
     *
     * @param titles the series titles
     * @param values one array of daily values per series
     * @return the bar data
     */
    public BarData buildBarData(String[] titles, List<double[]> values) {
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        List<float[]> sleepValueArrayList = new ArrayList<>();

        // One four-slot array per day, filled series by series. A series shorter than dayNum
        // leaves zeros, and each series must hold at most dayNum values.
        for (int i = 0; i < dayNum; i++) {
            sleepValueArrayList.add(new float[titles.length]);
        }
        for (int j = 0, lengthJ = titles.length; j < lengthJ; j++) {
            double[] temp = values.get(j);

            for (int i = 0, lengthI = temp.length; i < lengthI; i++) {
                sleepValueArrayList.get(i)[j] = (float) temp[i];
            }
        }

        // turn cumulative values into stack segments
        for (float[] floats : sleepValueArrayList) {
            // Input slots are read as cumulative values and turned into stack segments. Inputs [8,
            // 6, 4, 1] become [1, 3, 2, 2], so the bar tops out at the slot-0 value 8. Inputs must
            // not increase from slot 0 to slot 3, or segments come out negative.
            float totalSleep = floats[0];
            float deep = floats[1];
            float light = floats[2];
            float awake = floats[3];
            floats[0] = awake;
            floats[1] = light - awake;
            floats[2] = deep - light;
            floats[3] = totalSleep - deep;
            // indexOf finds this very array, because arrays compare by identity, which gives its
            // day position. Adding 1 puts the first day at x = 1.
            BarEntry barEntry = new BarEntry(sleepValueArrayList.indexOf(floats) + 1, floats);
            barEntries.add(barEntry);
        }
        BarDataSet sleepSet = new BarDataSet(barEntries, "");
        // Colors go to the stack segments in order, fully opaque.
        sleepSet.setColors(colors, 255);
        sleepSet.setDrawValues(false);
        sleepSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        sleepSet.setHighlightEnabled(false);//设置是否可以选中

        BarData barData = new BarData(sleepSet);
        return barData;
    }


    public ILCombinedChart getChart() {
        return combinedChart;
    }

    public class WeeklyXAxisValueFormatter implements IAxisValueFormatter {
        private ArrayList<String> xLabelStrings = new ArrayList<String>();

        public WeeklyXAxisValueFormatter() {
            xLabelStrings.add("Sun");
            xLabelStrings.add("Mon");
            xLabelStrings.add("Tue");
            xLabelStrings.add("Wed");
            xLabelStrings.add("Thu");
            xLabelStrings.add("Fri");
            xLabelStrings.add("Sat");

        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Positions 1..7 map to Sun..Sat. Position 0 and position 8 (Calendar.SATURDAY + 1)
            // are the empty end slots and get no label.
            int curIndex = (int) value;
            if (curIndex == 0 || curIndex == (Calendar.SATURDAY + 1)) {
                return "";
            } else {
                return xLabelStrings.get((int) value - 1);
            }

        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

    public class MonthlyXAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Only odd days up to dayNum get a label. With 30 days, 1, 3, ..., 29 are shown, while
            // 0, even days and 31 stay blank.
            int curIndex = (int) value;
            if (curIndex % 2 == 0 || curIndex > dayNum) {
                return "";
            } else {
                return String.valueOf(curIndex);
            }
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }
}
