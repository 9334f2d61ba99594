/*
 * Builds an MPAndroidChart combined chart for one exercise session, with a line series on the left
 * axis and a filled "shadow" series on the right axis, both plotted against one shared list of x
 * values. The constructor stores the inputs, pads the line and shadow y ranges, then initChart
 * sets up the axes and puts the shadow datasets before the line datasets into one LineData. For
 * every type except distance biking, each effective interval gets its own datasets, so separate
 * intervals are not joined. For heart rate, a posted task later gives the line paint a vertical
 * zone gradient based on the person's max heart rate for startDate, so setStartDate must run
 * before that task does.
 */
package hk.com.drasalin.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;

import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.ExerciseEffectiveInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ExerciseChartView {
    private static final String TAG = "ExerciseChartView";
    public static final int SHADOW_SPEED = 0;
    public static final int SHADOW_CADENCE = 1;
    public static final int SHADOW_JOGGING_SPEED = 2;
    /**
     * Marker for a missing line sample: such points are skipped, and when one is the first sample
     * its x=0 start point is drawn at 0 instead.
     */
    public static final double INVALID_LINE_VALUE = -999;
    /**
     * Minimum y spans used when padding ranges: if the data range is below the offset, the padded
     * maximum becomes at least the offset.
     */
    private static final int MIN_KCAL_OFFSET = 5;
    private static final int MIN_JUMP_OFFSET = 20;
    private static final int MIN_RPM_OFFSET = 50;
    private static final int MIN_SPEED_OFFSET = 30;
    private static final int MIN_JOGGING_SPEED_OFFSET = 10;
    private static final int MIN_ELEVATION_OFFSET = 200;
    /**
     * Fixed top of the heart-rate line range, used both by processLineMaxMinY and by the vertical
     * line of the placeholder dataset.
     */
    private final float MAX_Y_HEART_RATE = 250;
    private double maxDurationOrDistance;
    private ILCombinedChart combinedChart;
    /**
     * Step subtracted from an interval's first x to place the anchor point just before that
     * interval.
     */
    private double xUnit;
    private double maxLineValue;
    private double minLineValue;
    private double maxShadowValue;
    private double minShadowValue;
    int lineColor;
    int shadowColor;
    int densityDpi;
    List<Double> lineValues;
    List<Double> shadowValues;
    int exerciseType;
    private List<Double> xValues;
    CombinedData data;
    Context context;
    List<ILineDataSet> lineDataSets = new ArrayList<>();
    private Date startDate;
    private int shadowType;

    private List<ExerciseEffectiveInterval> effectiveIntervalList;

    public static final int TYPE_BIKING_DURATION = 0;
    public static final int TYPE_BIKING_DISTANCE = 1;
    public static final int TYPE_JUMPING = 2;
    public static final int TYPE_HEART_RATE = 3;

    /**
     * Converts dp to px by scaling with densityDpi over the 160 baseline; for example 10 dp at 480
     * dpi gives 30 px.
     */
    private int dip2px(int dipValue) {
        float scale = this.densityDpi;
        return (int) (dipValue * scale / 160.0f);
    }

    /**
     * The lists are kept by reference and indexed in parallel with xValues. The range methods must
     * run before initChart, because initChart reads the padded maxLineValue and maxShadowValue to
     * set the axis maxima.
     */
    public ExerciseChartView(int exerciseType, int shadowType,
                             double maxDurationOrDistance, int density, Context context, List<Double> lineValues,
                             List<Double> shadowValues, List<Double> xValues, List<ExerciseEffectiveInterval> effectiveIntervalList, int lineColor, int shadowColor, double maxLineValue, double minLineValue, double maxShadowValue, double minShadowValue, double xUnit) {
        this.exerciseType = exerciseType;
        this.shadowType = shadowType;
        this.maxDurationOrDistance = maxDurationOrDistance;
        this.context = context;
        this.lineValues = lineValues;
        this.shadowValues = shadowValues;
        this.xValues = xValues;
        this.effectiveIntervalList = effectiveIntervalList;
        this.lineColor = lineColor;
        this.shadowColor = shadowColor;
        this.densityDpi = density;
        this.maxLineValue = maxLineValue;
        this.minLineValue = minLineValue;
        this.maxShadowValue = maxShadowValue;
        this.minShadowValue = minShadowValue;
        this.xUnit = xUnit;
        processLineMaxMinY();
        processShadowMaxMinY();
        initChart();
    }

    /**
     * Builds a vertical line at half the x maximum, running from 0 to MAX_Y_HEART_RATE, with the
     * same styling as a real line dataset.
     */
    private LineDataSet generateFakeLineDataset() {
        List<Entry> fakeLineValues;
        LineDataSet fakeLineDataSet;
        fakeLineValues = new ArrayList<>();
        fakeLineDataSet = new LineDataSet(fakeLineValues, "Line DataSet");
        fakeLineValues.add(new Entry((float) (maxDurationOrDistance * 0.5), 0));
        fakeLineValues.add(new Entry((float) (maxDurationOrDistance * 0.5), MAX_Y_HEART_RATE));
        fakeLineDataSet.setColor(lineColor);
        fakeLineDataSet.setLabel("");
        fakeLineDataSet.setLineWidth(exerciseType == TYPE_HEART_RATE ? 3 : 1);
        fakeLineDataSet.setDrawCircles(false);
        fakeLineDataSet.setDrawValues(false);
        fakeLineDataSet.setDrawHighlightIndicators(false);
        fakeLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        fakeLineDataSet.setCubicIntensity(0.08f);
        fakeLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return fakeLineDataSet;
    }

    /**
     * Styles one line series bound to the left axis, drawn as a gently curved cubic Bezier
     * (intensity 0.08) with no circles, values or highlight lines.
     */
    private LineDataSet generateLineDataset(List<Entry> lineValues) {
        LineDataSet lineDataSet;
        lineDataSet = new LineDataSet(lineValues, "Line DataSet");
        lineDataSet.setColor(lineColor);
        lineDataSet.setLabel("");
        lineDataSet.setLineWidth(exerciseType == TYPE_HEART_RATE ? 3 : 1);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawHighlightIndicators(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setCubicIntensity(0.08f);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return lineDataSet;
    }

    /**
     * Styles one shadow series as a filled area on the right axis; a fill alpha of 187 out of 255
     * leaves the fill partly see-through.
     */
    private LineDataSet generateShadowDataset(List<Entry> shadowValues) {
        LineDataSet shadowDataSet;
        shadowDataSet = new LineDataSet(shadowValues, "Line DataSet");
        shadowDataSet.setColor(shadowColor);
        shadowDataSet.setDrawFilled(true);
        shadowDataSet.setFillColor(shadowColor);
        shadowDataSet.setFillAlpha(187);
        shadowDataSet.setLabel("");
        shadowDataSet.setLineWidth(1);
        shadowDataSet.setDrawCircles(false);
        shadowDataSet.setDrawValues(false);
        shadowDataSet.setDrawHighlightIndicators(false);
        shadowDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        shadowDataSet.setCubicIntensity(0.08f);
        shadowDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return shadowDataSet;
    }

    /**
     * Inner class so it can read exerciseType and maxDurationOrDistance from the enclosing chart.
     */
    public class XAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public int getDecimalDigits() {
            return 0;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (exerciseType == TYPE_BIKING_DISTANCE) {
                // When the whole distance is under 1, ticks are scaled by 1000, so a 0.25 tick
                // becomes 250 and then prints as "250" because the scaled value picks the format.
                if (maxDurationOrDistance < 1) {
                    value = value * 1000.0f;
                    return String.format(getDurationStringFormat(value), value);
                }
                return String.format(getDurationStringFormat(value), value);
            } else if (exerciseType == TYPE_HEART_RATE) {
                return String.format(getHrmDurationStringFormat(), value);
            } else {
                return String.format(getDurationStringFormat(value), value);
            }
        }


    }

    /**
     * Picks decimals per tick value: 0 or any magnitude of 8 and up prints whole, so 10 gives
     * "10", while 2.5 gives "2.5".
     */
    private String getDurationStringFormat(float duration) {
        if (duration == 0 || Math.abs(duration) >= 8)
            return "%.0f";
        return "%.1f";
    }

    /**
     * Picks decimals from the x-axis maximum instead of the tick, so every tick on one chart has
     * the same precision: 5 and up (or 0) whole, 1 to under 5 one decimal, below 1 two decimals.
     */
    private String getHrmDurationStringFormat() {
        if (maxDurationOrDistance == 0 || Math.abs(maxDurationOrDistance) >= 5)
            return "%.0f";
        else if (Math.abs(maxDurationOrDistance) >= 1) {
            return "%.1f";
        } else
            return "%.2f";
    }

    /**
     * Gives the gradient stops as fractions from the top of the content area, using 1 - maxHr *
     * zonePercent / rightAxisMax for the 95, 85, 75, 65 and 55 percent thresholds. For example,
     * with maxHr 190 and a right axis max of 275, the 95 percent stop is 1 - 180.5 / 275 ≈ 0.344.
     * Neighbouring stops with nearly equal factors pair up with the doubled colours in
     * setGradient.
     */
    private float[] gradientPositions() {
        float maxHr = PersonalInfo.getPersonInfo().getMaxHeartrate(startDate);
        float[] positions = new float[]{
                0,
                1 - maxHr * 0.95f / combinedChart.getAxisRight().getAxisMaximum(),
                1 - maxHr * 0.84999996f / combinedChart.getAxisRight().getAxisMaximum(),
                1 - maxHr * 0.85f / combinedChart.getAxisRight().getAxisMaximum(),
                1 - maxHr * 0.75f / combinedChart.getAxisRight().getAxisMaximum(),
                1 - maxHr * 0.75f / combinedChart.getAxisRight().getAxisMaximum(),
                1 - maxHr * 0.65f / combinedChart.getAxisRight().getAxisMaximum(),
                1 - maxHr * 0.65000004f / combinedChart.getAxisRight().getAxisMaximum(),
                1 - maxHr * 0.55f / combinedChart.getAxisRight().getAxisMaximum(),
                1};
        return positions;
    }

    private void initChart() {
        combinedChart = new ILCombinedChart(context);
        combinedChart.setDescription(null);
        combinedChart.getLegend().setEnabled(false);
        combinedChart.setScaleEnabled(false);
        combinedChart.setDoubleTapToZoomEnabled(false);


        // The x axis always spans 0 to maxDurationOrDistance, whatever the x values hold.
        XAxis xAxis = combinedChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum((float) maxDurationOrDistance);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setValueFormatter(new XAxisValueFormatter());


        boolean shadowIsLine;
        // True when only line data exists; then the right axis copies the left axis scale and
        // draws the grid, and the left grid is hidden so the grid is drawn once.
        shadowIsLine = lineValues != null && shadowValues == null;

        YAxis rightAxis = combinedChart.getAxisRight();
        rightAxis.setAxisMinimum(0f);
        float rightAxisMaximum;
        if (shadowIsLine) {
            // A non-positive maximum falls back to 10 so the axis still has a span; otherwise 10%
            // headroom is added, for example 250 becomes 275.
            rightAxisMaximum = (float) (maxLineValue <= 0 ? 10 : maxLineValue * 1.1);
            rightAxis.setAxisMaximum(rightAxisMaximum);
        } else {
            // Unlike the line case, there is no fallback here, so the right maximum is 1.1 times
            // the padded shadow maximum.
            rightAxisMaximum = (float) (maxShadowValue * 1.1);
            rightAxis.setAxisMaximum(rightAxisMaximum);
        }
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setCenterAxisLabels(true);
        rightAxis.setDrawGridLines(shadowIsLine);
        rightAxis.setGridColor(Color.WHITE);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawTopYLabelEntry(false);


        YAxis leftAxis = combinedChart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        float leftAxisMaximum;
        leftAxisMaximum = (float) (maxLineValue <= 0 ? 10 : maxLineValue * 1.1);
        leftAxis.setAxisMaximum(leftAxisMaximum);
        leftAxis.setCenterAxisLabels(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(!shadowIsLine);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setDrawTopYLabelEntry(false);
        // Heart-rate charts show only the right-axis labels.
        if (exerciseType == TYPE_HEART_RATE) {
            leftAxis.setDrawLabels(false);
        }


        // Shadow datasets are added first, so line datasets come later in the same LineData and
        // are drawn over the fills.
        data = new CombinedData();
        initShadowDataset();
        initLineDataset();


        LineData lineData = new LineData(lineDataSets);
        data.setData(lineData);

        combinedChart.setData(data);

        combinedChart.invalidate();

        // The gradient needs the laid-out content rectangle, so setGradient posts its work instead
        // of applying it now.
        if (exerciseType == TYPE_HEART_RATE) {
            setGradient();
        }
    }

    /**
     * Turns line samples into entries; xValues must have at least as many items as lineValues,
     * because both are read at the same indexes.
     */
    private void initLineDataset() {
        List<Entry> lineEntries;
        lineEntries = new ArrayList<>();

        // For distance biking, one dataset covers every sample, with the first sample repeated at
        // x=0 so the curve starts at the origin.
        if (exerciseType == TYPE_BIKING_DISTANCE) {
            if (lineValues != null && lineValues.size() != 0) {
                Double lineVal = lineValues.get(0);
                lineEntries.add(new Entry(0,
                        lineVal == INVALID_LINE_VALUE ? 0 : lineVal.floatValue()));
                for (int i = 0; i < lineValues.size(); i++) {
                    Double yValue = lineValues.get(i);
                    Double xValue = xValues.get(i);
                    // Invalid markers and negative values are dropped, leaving a gap the curve
                    // bridges.
                    if (yValue == INVALID_LINE_VALUE || yValue < 0)
                        continue;
                    lineEntries.add(new Entry(xValue.floatValue(), yValue.floatValue()));
                }
            } else {
                lineEntries.add(new Entry(0, 0));
            }
            lineDataSets.add(generateLineDataset(lineEntries));
        } else {
            // One dataset is made per effective interval; an empty interval list gives no line
            // datasets, and a null list would fail here.
            int count = effectiveIntervalList.size();
            for (int i = 0; i < count; i++) {
                ExerciseEffectiveInterval interval = effectiveIntervalList.get(i);

                lineEntries = new ArrayList<>();
                if (lineValues != null && lineValues.size() != 0) {
                    // An interval starting at index 0 begins at x=0, using the first sample for
                    // biking duration and heart rate and 0 for jumping.
                    if (interval.start == 0) {
                        if (exerciseType == TYPE_BIKING_DURATION || exerciseType == TYPE_HEART_RATE) {
                            Double lineVal = lineValues.get(0);
                            lineEntries.add(new Entry(0,
                                    lineVal == INVALID_LINE_VALUE ? 0 : lineVal.floatValue()));
                        } else
                            lineEntries.add(new Entry(0, 0));
                    } else {
                        // Otherwise the anchor takes the sample before the interval, placed one
                        // xUnit before its first x; for example, start 5, xValues[5]=50 and xUnit
                        // 10 give an anchor at x=40 with lineValues[4]. An invalid sample there
                        // adds no anchor.
                        Double lineVal = lineValues.get(interval.start - 1);
                        Double xVal = xValues.get(interval.start) - xUnit;
                        if (lineVal != INVALID_LINE_VALUE) {
                            lineEntries.add(new Entry(xVal.floatValue(), lineVal.floatValue()));
                        }
                    }
                    // start and end are both inclusive indexes into lineValues and xValues.
                    for (int j = interval.start; j <= interval.end; j++) {
                        Double yValue = lineValues.get(j);
                        Double xValue = xValues.get(j);
                        if (yValue == INVALID_LINE_VALUE || yValue < 0)
                            continue;
                        lineEntries.add(new Entry(xValue.floatValue(), yValue.floatValue()));
                    }
                } else {
                    // With no line data, each interval still gets one (0,0) entry, so a dataset
                    // exists.
                    lineEntries.add(new Entry(0, 0));
                }
                // The chart library looks up entries assuming ascending x, so each interval's
                // entries, including the anchor, are sorted by x before use.
                Collections.sort(lineEntries, new Comparator<Entry>() {
                    @Override
                    public int compare(Entry o1, Entry o2) {
                        return Float.compare(o1.getX(), o2.getX());
                    }
                });
                lineDataSets.add(generateLineDataset(lineEntries));
            }
        }

    }

    /**
     * Builds shadow entries in the same way as the line entries but keeps every sample, with no
     * filtering of invalid or negative values.
     */
    private void initShadowDataset() {
        List<Entry> shadowEntries;
        if (exerciseType == TYPE_BIKING_DISTANCE) {
            shadowEntries = new ArrayList<>();
            if (shadowValues == null) {
                // With no shadow data at all, a single point at (1,0) is used; an empty list gives
                // (0,0) instead.
                shadowEntries.add(new Entry(1, 0));
            } else {
                int count = shadowValues.size();
                if (count == 0) {
                    shadowEntries.add(new Entry(0, 0));
                } else {
                    new StringBuilder().append("initShadowDataset: shadowValues.size ").append(count);
                    // The distance fill starts from (0,0) so the area rises from the origin.
                    shadowEntries.add(new Entry(0, 0));
                    for (int i = 0; i < count; i++) {
                        Double yValue = shadowValues.get(i);
                        Double xValue = xValues.get(i);
                        shadowEntries.add(new Entry(xValue.floatValue(), yValue.floatValue()));
                        new StringBuilder().append("initShadowDataset: xVal ").append(xValue).append(" Y ").append(yValue);
                    }
                }
            }
            lineDataSets.add(generateShadowDataset(shadowEntries));
        } else {
            int count = effectiveIntervalList.size();
            for (int i = 0; i < count; i++) {
                ExerciseEffectiveInterval interval = effectiveIntervalList.get(i);

                shadowEntries = new ArrayList<>();
                if (shadowValues == null) {
                    shadowEntries.add(new Entry(1, 0));
                } else {
                    int shadowCount = shadowValues.size();
                    new StringBuilder().append("initShadowDataset: shadowValues.size ").append(shadowCount);
                    // The fill starts at the baseline: at (0,0) for an interval at index 0,
                    // otherwise one xUnit before the interval's first x.
                    if (interval.start == 0) {
                        shadowEntries.add(new Entry(0, 0));
                    } else {
                        Double xAnchor = xValues.get(interval.start) - xUnit;
                        // Jumping instead anchors at the previous sample's height, so its fill
                        // continues from before the interval rather than rising from 0.
                        if (exerciseType == TYPE_JUMPING) {
                            Double yAnchor = shadowValues.get(interval.start - 1);
                            shadowEntries.add(new Entry(xAnchor.floatValue(), yAnchor.floatValue()));
                        } else {
                            shadowEntries.add(new Entry(xAnchor.floatValue(), 0));
                        }
                    }
                    for (int j = interval.start; j <= interval.end; j++) {
                        Double yValue = shadowValues.get(j);
                        Double xValue = xValues.get(j);

                        shadowEntries.add(new Entry(xValue.floatValue(), yValue.floatValue()));
                        new StringBuilder().append("initShadowDataset: xValue ").append(xValue).append(" Y ").append(yValue);
                    }
                }
                Collections.sort(shadowEntries, new Comparator<Entry>() {
                    @Override
                    public int compare(Entry o1, Entry o2) {
                        return Float.compare(o1.getX(), o2.getX());
                    }
                });
                lineDataSets.add(generateShadowDataset(shadowEntries));
            }
        }
    }

    /**
     * The chart is created in the constructor, so this never returns a chart that is not yet set
     * up.
     */
    public ILCombinedChart getChart() {
        return combinedChart;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The posted task runs after layout, so getContentRect is valid by then. It shades every
     * LineChartRenderer's paint, which includes the shadow datasets, since all series are line
     * data, and it needs the chart's renderer to be an ILCombinedChartRenderer.
     */
    public void setGradient() {
        combinedChart.post(new Runnable() {
            @Override
            public void run() {
                ILCombinedChartRenderer combinedChartRenderer = (ILCombinedChartRenderer) combinedChart.getRenderer();
                for (DataRenderer renderer : combinedChartRenderer.getSubRenderers()) {
                    if (renderer instanceof LineChartRenderer) {
                        LineChartRenderer lineChartRenderer = (LineChartRenderer) renderer;
                        Paint p = lineChartRenderer.getPaintRender(); //change paint here
                        RectF rect = combinedChart.getContentRect();
                        // Each zone colour appears twice so it fills the band between its two
                        // stops; MIRROR tiling covers drawing outside the content rectangle.
                        p.setShader(new LinearGradient(0, rect.top, 0, rect.top + rect.height(), new int[]{
                                Constant.HR_PEAK_ZONE_COLOR, Constant.HR_PEAK_ZONE_COLOR,
                                Constant.HR_ANAERABIC_ZONE_COLOR, Constant.HR_ANAERABIC_ZONE_COLOR,
                                Constant.HR_CARDIO_ZONE_COLOR, Constant.HR_CARDIO_ZONE_COLOR,
                                Constant.HR_FAT_BURN_ZONE_COLOR, Constant.HR_FAT_BURN_ZONE_COLOR,
                                Constant.HR_OUT_OF_ZONE_COLOR, Constant.HR_OUT_OF_ZONE_COLOR}, gradientPositions(), Shader.TileMode.MIRROR));
                        combinedChart.invalidate();
                    }
                }
            }
        });
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Pads the line y range. Heart rate is fixed at 0 to 250; jumping uses a minimum span of 5,
     * and every other type uses 200.
     */
    private void processLineMaxMinY() {
        int offset = MIN_ELEVATION_OFFSET;
        if (exerciseType == TYPE_JUMPING) {
            offset = MIN_KCAL_OFFSET;
        } else if (exerciseType == TYPE_HEART_RATE) {
            maxLineValue = MAX_Y_HEART_RATE;
            minLineValue = 0;
            return;
        }

        double chartMin = minLineValue;
        double chartMax = maxLineValue;
        double range = chartMax - chartMin;
        // gradMax is 10^(2 - ceil(log10 range)), so the padded minimum is cut to a step of
        // 10^(magnitude-2); for a range of 400 the step is 10.
        double magnitude = (int) Math.ceil(Math.log10(Math.abs(range)));
        double power = 2 - magnitude;
        double gradMax = Math.pow(10, power);
        // A small range is padded against the fixed offset, and a large one against chartMax
        // itself. For example, min 10 and max 60 with offset 200 give minDelta 200, a new min of
        // max(0, -10) = 0 and a new max of max(80, 200) = 200. Min 100 and max 500 give minDelta
        // 500, adjustMin (int)(50 * 0.1) / 0.1 = 50 and a max of 550.
        double minDelta = range >= offset ? chartMax : offset;
        double adjustMin = (int) ((chartMin - minDelta * 0.1) * gradMax) / gradMax;
        minLineValue = Math.max(0, adjustMin);
        maxLineValue = Math.max(chartMax + minDelta * 0.1, minDelta);
        String.format("processLineMaxMinY: chartMin %f chartMax %f minLineValue %f maxLineValue %f gradMax %f power %f magnitude %.3f " +
                        "minDelta %f adjustMin %f",
                chartMin, chartMax, minLineValue, maxLineValue, magnitude, power, gradMax,
                minDelta, adjustMin);
    }

    /**
     * Pads the shadow y range in the same way. Jumping uses a minimum span of 20; other types use
     * 10 for jogging speed, 30 for speed, and 50 for cadence or any other shadow type. Only the
     * padded maximum feeds the axis, because initChart pins the axis minimum at 0.
     */
    private void processShadowMaxMinY() {
        int offset = MIN_RPM_OFFSET;
        if (exerciseType == TYPE_JUMPING) {
            offset = MIN_JUMP_OFFSET;
        } else {
            if (shadowType == SHADOW_JOGGING_SPEED)
                offset = MIN_JOGGING_SPEED_OFFSET;
            else if (shadowType == SHADOW_SPEED)
                offset = MIN_SPEED_OFFSET;
        }

        double chartMin = minShadowValue;
        double chartMax = maxShadowValue;
        // For example, a cadence range of 60 to 90 gives a range of 30, which is under 50, so
        // minDelta is 50, the new min is (int)(55) = 55, the new max is max(95, 50) = 95, and the
        // right axis later becomes 104.5.
        double range = chartMax - chartMin;
        double magnitude = (int) Math.ceil(Math.log10(Math.abs(range)));
        double power = 2 - magnitude;
        double gradMax = Math.pow(10, power);
        double minDelta = range >= offset ? chartMax : offset;
        double adjustMin = (int) ((chartMin - minDelta * 0.1) * gradMax) / gradMax;
        minShadowValue = Math.max(0, adjustMin);
        maxShadowValue = Math.max(chartMax + minDelta * 0.1, minDelta);
        String.format("processShadowMaxMinY: chartMin %f chartMax %f minShadowValue %f maxShadowValue %f gradMax %f power %f magnitude %.3f " +
                        "minDelta %f adjustMin %f",
                chartMin, chartMax, minShadowValue, maxShadowValue, magnitude, power, gradMax,
                minDelta, adjustMin);
    }
}
