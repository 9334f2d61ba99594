/*
 * Builds one combined chart of calories (bars on the left axis) and heart rate (lines on the right
 * axis) for the day, week or month that contains a given date. The constructor stores its settings
 * and calls prepareChartData. That method fixes the x range and calorie maximum from the page
 * type, configures the chart and axes in initChart, and fills a CombinedData with one bar set plus
 * heart-rate line sets. Line sets are split wherever consecutive points are too far apart. The
 * inner formatters turn x values, which are epoch milliseconds, into labels by measuring their
 * distance from xStartDate and xEndDate, so those fields must be set before anything is drawn.
 */
package hk.com.drasalin.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.google.common.collect.ArrayListMultimap;

import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ActivityCharts {

    /**
     * Top of the left (calorie) axis for each page type. prepareChartData copies one into
     * maxYActivity, and initChart and generateActivityData later compare against these values to
     * pick the label count and bar width.
     */
    public static final int WEEKLY_PAGE_MAX_Y = 600;
    public static final int MONTHLY_PAGE_MAX_Y = 2400;
    public static final int DAILY_PAGE_MAX_Y = 60;

    /**
     * Values for chartSequence. With SEQUENCE_HEART_RATE_TOP the bars are drawn before the lines,
     * so the lines sit on top; any other value reverses the order.
     */
    public static final int SEQUENCE_HEART_RATE_TOP = 0;
    public static final int SEQUENCE_CALORIE_TOP = 1;

    /**
     * Values for displayMode. They decide which generators run and which axis draws grid lines;
     * any value other than the two single modes behaves like DISPLAY_MODE_BOTH.
     */
    public static final int DISPLAY_MODE_BOTH = 0;
    public static final int DISPLAY_MODE_CALORIE_ONLY = 1;
    public static final int DISPLAY_MODE_HEART_RATE_ONLY = 2;

    /**
     * Values for type. They choose the date range, the bar step, the x formatter and whether heart
     * rate comes from raw readings or daily summaries; an unknown value is treated as daily.
     */
    public static final int DAILY_SIMPLE_TYPE = 0;
    public static final int WEEKLY_SIMPLE_TYPE = 1;
    public static final int MONTHLY_SIMPLE_TYPE = 2;

    /**
     * Fixed top of the right (heart-rate) axis. YAxisValueFormatter blanks a label at exactly this
     * value, and gradientPositions reads it back as the axis maximum.
     */
    private final float MAX_Y_HEART_RATE = 250f;

    /**
     * Chart x range in milliseconds, set by prepareChartData before initChart runs; the axis
     * limits, getVisibleSportsSessions and all x formatters depend on it.
     */
    private Date xStartDate;
    private Date xEndDate;

    private float maxYActivity;

    /**
     * The gap thresholds are in milliseconds: 3 min = 180,000; daily is 48 min = 2,880,000; weekly
     * and monthly are one day plus the buffer = 86,580,000. Consecutive heart-rate points further
     * apart than the threshold go into separate line sets, so the line breaks instead of bridging
     * the gap.
     */
    private final int buffer = 3 * 60 * 1000;
    private final int graphSplitThresholdDaily = 48 * 60 * 1000;
    private final int graphSplitThresholdWeekly = (24 * 60 * 60 * 1000) + buffer;
    private int graphSplitThresholdMonthly = (24 * 60 * 60 * 1000) + buffer;

    /**
     * xAxisOffset is the spacing of the extra point handleSinglePointSeries adds to a one-point
     * series. It is 5 min for daily, 1 h for weekly and 4 h for monthly, so the added segment
     * stays short relative to the page width.
     */
    private int xAxisOffset;
    private int offsetDummyDataPointDaily = 5 * 60 * 1000;
    private int offsetDummyDataPointWeekly = 60 * 60 * 1000;
    private int offsetDummyDataPointMonthly = 4 * 60 * 60 * 1000;

    /**
     * Eight-digit strings are parsed as ARGB, so the avg line and both fills are translucent,
     * while the six-digit peak line colour is opaque.
     */
    private final int heartRateDataAvgLineColor = Color.parseColor("#4def3030");
    private final int heartRateDataAvgFillColor = Color.parseColor("#99f9ae70");
    private final int heartRateDataPeakLineColor = Color.parseColor("#f4d32c");
    private final int heartRateDataPeakFillColor = Color.parseColor("#99f4d32c");

    private final int itemcount = 12;

    /**
     * Start false and are only ever set to true by the generators. prepareChartData reads them
     * afterwards to hide the axis that has no data.
     */
    private boolean hasActivityData;
    private boolean hasHearRatetData;

    private ILCombinedChart combinedChart;

    private TextView highlightBubble;
    /**
     * Holds the latest touch event other than ACTION_UP. It is cleared on release and read by
     * updateIndicatorBubble to place the bubble next to the finger.
     */
    private MotionEvent lastTouchEvent;

    private Context context;
    /**
     * Highlights from the latest multi-value selection, or null after a tap on empty space.
     */
    private Highlight lastHilights[];
    DataManager dataManager = DataManager.getDataManager();

    /**
     * Filled by the generate methods through setData, one bar part and one line part, then handed
     * to the chart in prepareChartData.
     */
    CombinedData data;
    int chartSequence;
    int displayMode;
    int type;
    Date startDate;

    /**
     * The chart and its data are fully built before the constructor returns; callers obtain the
     * view through getCombinedChart.
     */
    public ActivityCharts(int type, Context context, Date startDate, int chartSequence, int displayMode) {
        this.type = type;
        this.context = context;
        this.startDate = startDate;
        this.chartSequence = chartSequence;
        this.displayMode = displayMode;
        prepareChartData();
    }

    public float getChartAreaOffsetLeft() {
        return combinedChart.getChartAreaOffsetLeft();
    }

    public float getChartAreaOffsetRight() {
        return combinedChart.getChartAreaOffsetRight();
    }

    public ILCombinedChart getCombinedChart() {
        return combinedChart;
    }

    /**
     * Walks the x range in the same steps the calorie bars use (30 min daily, 6 h weekly, 1 day
     * monthly). For each step it collects the completed sessions of that period under the step's
     * start time. Because generateActivityData also starts at xStartDate with the same step, each
     * key equals the x of a bar; steps without sessions get no key.
     */
    public ArrayListMultimap<Long, SportsSession> getVisibleSportsSessions() {
        ArrayListMultimap<Long, SportsSession> result = ArrayListMultimap.create();

        int samplingIntervalMillis;
        long currentDate = xStartDate.getTime();
        switch (type) {
            case DAILY_SIMPLE_TYPE:   samplingIntervalMillis = 30 * 60 * 1000; break;
            case WEEKLY_SIMPLE_TYPE:  samplingIntervalMillis = 6 * 60 * 60 * 1000; break;
            case MONTHLY_SIMPLE_TYPE: samplingIntervalMillis = 24 * 60 * 60 * 1000; break;
            default:                  samplingIntervalMillis = 30 * 60 * 1000;
        }

        long endTimestamp = xEndDate.getTime();
        while (currentDate < endTimestamp) {
            List<SportsSession> list = SportsSession.getCompletedSessionsInPeriod(currentDate, samplingIntervalMillis);
            if (list.size() > 0) {
                result.putAll(currentDate, list);
            }
            currentDate += samplingIntervalMillis;
        }
        return result;
    }

    /**
     * Configures the chart view and its axes. It needs xStartDate, xEndDate and maxYActivity, so
     * it must run after the type switch in prepareChartData and before any data is attached.
     */
    private void initChart() {
        combinedChart = new ILCombinedChart(context);
        combinedChart.setBackgroundColor(Color.WHITE);
        combinedChart.setDrawGridBackground(false);
        combinedChart.setDrawBarShadow(false);
        combinedChart.setHighlightFullBarEnabled(true);
        combinedChart.setScaleEnabled(false);
        combinedChart.setDoubleTapToZoomEnabled(false);
        combinedChart.setDescription(null);
        combinedChart.setExtraBottomOffset(-50f);  // Custom xLabel offset

        // Later entries in the draw order are painted over earlier ones.
        if (chartSequence == SEQUENCE_HEART_RATE_TOP)
            combinedChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                    CombinedChart.DrawOrder.BAR,
                    CombinedChart.DrawOrder.LINE});
        else
            combinedChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                    CombinedChart.DrawOrder.LINE,
                    CombinedChart.DrawOrder.BAR});
        combinedChart.setShowIndicator(false);
        Legend l = combinedChart.getLegend();
        l.setEnabled(false);  // make the legend invisible

        // The heart-rate axis always spans 0 to 250 regardless of the data; the shared formatter
        // blanks the end labels.
        final YAxis heartZoneAxis  = combinedChart.getAxisRight();
        heartZoneAxis.setAxisMinimum(0f);
        heartZoneAxis.setAxisMaximum(MAX_Y_HEART_RATE);
        heartZoneAxis.setDrawAxisLine(false);
        heartZoneAxis.setLabelCount(5);
        heartZoneAxis.setValueFormatter(new YAxisValueFormatter());
        heartZoneAxis.setTextColor(Color.parseColor("#a8b1af"));
        heartZoneAxis.setGridColor(Color.parseColor("#a8b1af"));

        // The calorie axis spans 0 to the page maximum. Monthly pages get five labels and the
        // others three, and the top label is suppressed so it does not clash with the chart edge.
        final YAxis activityAxis   = combinedChart.getAxisLeft();
        activityAxis.setAxisMinimum(0f);
        activityAxis.setAxisMaximum(maxYActivity);
        if (maxYActivity == MONTHLY_PAGE_MAX_Y)
            activityAxis.setLabelCount(5);
        else
            activityAxis.setLabelCount(3);
        activityAxis.setDrawTopYLabelEntry(false);
        activityAxis.setDrawAxisLine(false);
        activityAxis.setValueFormatter(new YAxisValueFormatter());
        activityAxis.setTextColor(Color.parseColor("#a8b1af"));
        activityAxis.setGridColor(Color.parseColor("#a8b1af"));
        // only display the leftYAxis (default: right YAxis)
        if (displayMode == DISPLAY_MODE_CALORIE_ONLY) {
            // show activityZoneAxisGuideLine on activityZoneAxis
            activityAxis.setDrawGridLines(true);
            heartZoneAxis.setDrawGridLines(false);
        } else {
            // In any mode that shows heart rate, guide lines follow the heart-rate axis;
            // hideRightAxisLabelsAndGridLines turns the left grid back on when no heart-rate data
            // exists.
            activityAxis.setDrawGridLines(false);
            heartZoneAxis.setDrawGridLines(true);
        }

        final XAxis xAxis = combinedChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Pads each end by 1% of the range so edge bars are not clipped. For a full day this is
        // about 864,000 ms (14.4 min), more than half the daily bar width of 1,000,000 ms. The
        // long division truncates before the float conversion.
        long chartDurationInMillis = xEndDate.getTime() - xStartDate.getTime();
        float margin = chartDurationInMillis / 100;
        xAxis.setAxisMinimum(xStartDate.getTime() - margin);
        xAxis.setAxisMaximum(xEndDate.getTime() + margin);
        xAxis.setAxisLineColor(Color.parseColor("#a8b1af"));
        xAxis.setTextColor(Color.parseColor("#a8b1af"));
        // Forced label counts spread labels evenly from axis minimum to maximum, margins included.
        // The formatters therefore round each value to the nearest hour or day instead of
        // expecting exact boundaries.
        if (type == DAILY_SIMPLE_TYPE) {
            xAxis.setLabelCount(7, true);
            xAxis.setValueFormatter(new DailyXAxisValueFormatter());
        } else if (type == WEEKLY_SIMPLE_TYPE) {
            // Eight labels match the eight entries of WeeklyXAxisValueFormatter, Sunday through
            // the following Sunday.
            xAxis.setLabelCount(8, true);
            xAxis.setValueFormatter(new WeeklyXAxisValueFormatter());
        }else if (type == MONTHLY_SIMPLE_TYPE) {
            // Count the last day
            xAxis.setLabelCount(Days.daysBetween(new DateTime(xStartDate), new DateTime(xEndDate)).getDays() + 3, true);
            xAxis.setValueFormatter(new MonthlyXAxisValueFormatter());
        }

        combinedChart.setOnChartValueSelectedListener(new ILOnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight highlight) {
                new StringBuilder().append("").append(highlight.getX());
            }

            /* callback of highlight (all dataSets)
            (1) touch on empty space -> called onNothingSelected()
            (2) touch on the dataSets -> called onValueSelected -> called onValuesSelected
            (3) drag the pointer and across the x value(index)*/
            @Override
            public void onValuesSelected(Highlight[] highlights) {
                // Stores every highlight of the current selection for later bubble updates.
                lastHilights = highlights;
            }

            @Override
            public void onNothingSelected() {
                lastHilights = null;
            }
        });

        // Returns false in both branches, so the chart still receives every touch and keeps its
        // own highlight and drag handling.
        combinedChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastTouchEvent = null;
                    return false;
                } else {
                    lastTouchEvent = event;
                    return false;
                }
            }
        });
    }

    /**
     * Order matters: the range and maximum are set first, initChart uses them, then the generators
     * fill data and set the has-data flags, and only then are empty axes hidden and the data
     * attached. The default label shares the daily branch, so an unknown type gets a daily range.
     */
    private void prepareChartData() {
        switch (type) {
            case DAILY_SIMPLE_TYPE:
            default:
                xStartDate = DateUtil.getStartOfTheDay(startDate);
                xEndDate = DateUtil.getEndOfTheDay(startDate);
                xAxisOffset = offsetDummyDataPointDaily;
                maxYActivity = DAILY_PAGE_MAX_Y;
                break;
            case WEEKLY_SIMPLE_TYPE:
                xStartDate = DateUtil.getStartOfTheWeek(startDate);
                xEndDate = DateUtil.getEndOfTheWeek(startDate);
                xAxisOffset = offsetDummyDataPointWeekly;
                maxYActivity = WEEKLY_PAGE_MAX_Y;
                break;
            case MONTHLY_SIMPLE_TYPE:
                xStartDate = DateUtil.getStartOfTheMonth(startDate);
                xEndDate = DateUtil.getEndOfTheMonth(startDate);
                xAxisOffset = offsetDummyDataPointMonthly;
                maxYActivity = MONTHLY_PAGE_MAX_Y;
                break;
        }

        initChart();

        data = new CombinedData();

        // Any displayMode other than the two single modes runs both generators, bars first.
        if (displayMode == DISPLAY_MODE_CALORIE_ONLY) {
            generateActivityData();
        } else if (displayMode == DISPLAY_MODE_HEART_RATE_ONLY) {
            generateHeartRateData();
        } else {
            generateActivityData();
            generateHeartRateData();
        }

        // Hiding happens after generation because the flags are only known then; hiding the right
        // axis also switches the left grid on.
        if (!hasHearRatetData) {
            hideRightAxisLabelsAndGridLines();
        }
        if (!hasActivityData) {
            hideLeftAxisLabelsAndGridLines();
        }

        combinedChart.setData(data);
        combinedChart.invalidate();
        // Daily charts get the zone gradient on their lines. Weekly and monthly charts keep the
        // flat peak and avg colours and instead enable the marker across multiple lines.
        if (this.type == DAILY_SIMPLE_TYPE) {
            setGradient();
        } else {
            combinedChart.setEnableMarkerOnMultipleLine(true);
        }
    }

    /**
     * Places one stacked bar with a single value per list element at xStartDate plus i times the
     * step. For a weekly page, element 5 lands at start + 30 h. Bar widths are in x units (ms):
     * 1,000,000 for 30 min slots, 10,000,000 (about 2.8 h) for 6 h slots and 50,000,000 (about
     * 13.9 h) for day slots. Widths are chosen by comparing maxYActivity, so they stay tied to the
     * page constants.
     */
    private void generateActivityData() {

        List<Double> activityData;
        long milliseconds = 0;

        switch (type) {
            case DAILY_SIMPLE_TYPE: activityData = getDailySportsDataset(startDate); milliseconds = 1800000; break;
            case WEEKLY_SIMPLE_TYPE: activityData = getWeeklySportsDataset(startDate); milliseconds = 6 * 3600 * 1000; break;
            case MONTHLY_SIMPLE_TYPE: activityData = getMonthlySportsDataset(startDate); milliseconds = 24 * 3600 * 1000; break;
            default: activityData = getDailySportsDataset(startDate); milliseconds = 1800000; break;
        }

        final ArrayList<BarEntry> yVals = new ArrayList<>();
        long currentDate = xStartDate.getTime();

        for (Double calories : activityData) {
            yVals.add(new BarEntry(currentDate, new float[]{calories.floatValue()}));
            currentDate += milliseconds;
            // Any strictly positive value marks the page as having activity; an all-zero list
            // leaves the flag false, and the left axis is then hidden.
            if (calories > 0 && !hasActivityData) {
                hasActivityData = true;
            }
        }

        BarDataSet set1 = new BarDataSet(yVals, "");
        set1.setColor(Color.parseColor("#2EA7E0"));
        set1.setDrawValues(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Bars cannot be highlighted, so selections only come from the heart-rate lines.
        set1.setHighlightEnabled(false);

        BarData activityDataSet = new BarData(set1);
        if (maxYActivity == DAILY_PAGE_MAX_Y) {
            activityDataSet.setBarWidth(1E6f);
        } else if (maxYActivity == WEEKLY_PAGE_MAX_Y) {
            activityDataSet.setBarWidth(10E6f);
        } else {
            activityDataSet.setBarWidth(50E6f);
        }
        data.setData(activityDataSet);
    }

    /**
     * Returns before touching data when there are no summaries, so the chart then has no line
     * part. Otherwise it emits a peak set and an avg set for each run of summaries, starting a new
     * pair whenever two consecutive items are more than one day plus 3 min apart. For example,
     * summaries on day 1, day 2 and day 4 give two pairs. Gaps are measured between neighbours in
     * list order, and the peak set of each pair is added before its avg set.
     */
    private void generateSummaryHeartRateData() {
        List<HeartrateSummary> allSummaryData = HeartrateSummary.heartrateSummary(xStartDate, xEndDate);
        if (allSummaryData.size() > 0) {
            hasHearRatetData = true;
        } else {
            return;
        }

        ArrayList<Entry> peakEntryList = new ArrayList<>();
        ArrayList<Entry> avgEntryList = new ArrayList<>();
        HeartrateSummary lastSummary = null;
        List<ILineDataSet> dataSets = new ArrayList<>();
        for (HeartrateSummary currentSummary : allSummaryData) {
            if (lastSummary != null) {
                if ((currentSummary.summaryDate.getTime() - lastSummary.summaryDate.getTime()) > ((type == WEEKLY_SIMPLE_TYPE) ? graphSplitThresholdWeekly : graphSplitThresholdMonthly)) {
                    dataSets.add(generateSummaryHeartRateLineDataSet(peakEntryList, heartRateDataPeakLineColor, heartRateDataPeakFillColor));
                    dataSets.add(generateSummaryHeartRateLineDataSet(avgEntryList, heartRateDataAvgLineColor, heartRateDataAvgFillColor));
                    peakEntryList = new ArrayList<>();
                    avgEntryList = new ArrayList<>();
                }
            }
            peakEntryList.add(new Entry(currentSummary.summaryDate.getTime(), (float) currentSummary.heartrateMax));
            avgEntryList.add(new Entry(currentSummary.summaryDate.getTime(), (float) currentSummary.heartrateAverage));
            lastSummary = currentSummary;
        }

        // Last range
        dataSets.add(generateSummaryHeartRateLineDataSet(peakEntryList, heartRateDataPeakLineColor, heartRateDataPeakFillColor));
        dataSets.add(generateSummaryHeartRateLineDataSet(avgEntryList, heartRateDataAvgLineColor, heartRateDataAvgFillColor));

        LineData set = new LineData(dataSets);

        data.setData(set);
    }

    /**
     * The flag is set before the early return, so any reading, even one that would be skipped as a
     * duplicate, marks heart rate as present.
     */
    private void generateDailyHeartRateData() {
        // for the heart rate data points
        List<HeartrateData> heartrateDataList = HeartrateData.heartrateData(xStartDate, xEndDate);

        if (heartrateDataList.size() > 0) {
            hasHearRatetData = true;
        }

        ArrayList<Entry> entryList = new ArrayList<>();

        if (heartrateDataList.size() <= 0) {
            return;
        }

        List<ILineDataSet> dataSets = new ArrayList<>();
        HeartrateData lastHeartrateData = null;
        for (HeartrateData currentHeartrate : heartrateDataList) {

            // A reading whose timestamp equals the last kept one is skipped, so the first of
            // several readings at the same instant wins. A gap above 48 min closes the current
            // line set and starts a new one.
            if (lastHeartrateData == null || lastHeartrateData.deviceCreatedAt.getTime() != currentHeartrate.deviceCreatedAt.getTime()) {
                if (lastHeartrateData != null) {
                    if ((currentHeartrate.deviceCreatedAt.getTime() - lastHeartrateData.deviceCreatedAt.getTime()) > graphSplitThresholdDaily) {
                        dataSets.add(generateDailyHeartRateLineDataSet(entryList));
                        entryList = new ArrayList<>();
                    }
                }
                entryList.add(new Entry(currentHeartrate.deviceCreatedAt.getTime(), (float) currentHeartrate.heartrate));
                lastHeartrateData = currentHeartrate;
            }
        }
        // Last range
        dataSets.add(generateDailyHeartRateLineDataSet(entryList));

        LineData set = new LineData(dataSets);

        data.setData(set);
    }

    /**
     * Styles one daily line segment for the right axis. The white colour only shows until
     * setGradient puts its shader on the line paint, since a paint shader replaces the solid
     * colour.
     */
    private LineDataSet generateDailyHeartRateLineDataSet(ArrayList<Entry> entryList) {

        handleSinglePointSeries(entryList);

        LineDataSet hearRateDataSet = new LineDataSet(entryList, "Line DataSet");
        hearRateDataSet.setColor(Color.WHITE);
        hearRateDataSet.setLabel("");
        hearRateDataSet.setLineWidth(2.86f);
        hearRateDataSet.setDrawCircles(false);
        hearRateDataSet.setDrawValues(false);
        hearRateDataSet.setDrawHighlightIndicators(false);
        hearRateDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return hearRateDataSet;
    }

    /**
     * Filled area under the line, with alpha 153 of 255 (60%). Peak and avg sets differ only in
     * the colours passed in.
     */
    private LineDataSet generateSummaryHeartRateLineDataSet(ArrayList<Entry> entryList, int lineColor, int fillColor) {
        handleSinglePointSeries(entryList);
        LineDataSet hearRateDataSet = new LineDataSet(entryList, "Line DataSet");
        hearRateDataSet.setColor(lineColor);
        hearRateDataSet.setDrawFilled(true);
        hearRateDataSet.setFillColor(fillColor);
        hearRateDataSet.setFillAlpha(153);
        hearRateDataSet.setLabel("");
        hearRateDataSet.setLineWidth(1);
        hearRateDataSet.setDrawCircles(false);
        hearRateDataSet.setDrawValues(false);
        hearRateDataSet.setDrawHighlightIndicators(false);
        hearRateDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return hearRateDataSet;
    }

    /**
     * Weekly and monthly pages use per-day summaries; any other type plots raw readings.
     */
    private void generateHeartRateData() {
        if (type == WEEKLY_SIMPLE_TYPE || type == MONTHLY_SIMPLE_TYPE) {
            generateSummaryHeartRateData();
        } else {
            generateDailyHeartRateData();
        }
    }

    /**
     * Each list entry is taken as one bar slot, and generateActivityData assumes its length and
     * order match the page step.
     */
    private List<Double> getDailySportsDataset(Date date) {
        return dataManager.getDailyDisplaySportsCarlories(date);
    }

    private List<Double> getWeeklySportsDataset(Date date) {
        return dataManager.getWeeklyDisplaySportsCarlories(date);
    }

    private List<Double> getMonthlySportsDataset(Date date) {
        return dataManager.getMonthlyDisplaySportsCarlories(date);
    }

    /**
     * Transparent text and grid keep the axis width, so the plot area stays aligned with charts
     * that do have heart-rate data. The left grid is turned on so the chart still has guide lines.
     */
    private void hideRightAxisLabelsAndGridLines() {
        final YAxis rightYAxis = combinedChart.getAxisRight();
        rightYAxis.setGridColor(Color.TRANSPARENT);
        rightYAxis.setTextColor(Color.TRANSPARENT);
        final YAxis leftYAxis = combinedChart.getAxisLeft();
        leftYAxis.setDrawGridLines(true);
    }

    /**
     * Only colours change here. The left grid-line flag is left as initChart or
     * hideRightAxisLabelsAndGridLines set it, but the lines become invisible.
     */
    private void hideLeftAxisLabelsAndGridLines() {
        final YAxis leftYAxis = combinedChart.getAxisLeft();
        leftYAxis.setGridColor(Color.TRANSPARENT);
        leftYAxis.setTextColor(Color.TRANSPARENT);
    }

    // Support only LineChartRenderer
    public void setGradient() {
        // Posted to the view's message queue so it runs after layout, when getContentRect reflects
        // the real plot bounds. Each line sub-renderer's paint gets a vertical gradient from the
        // plot top to bottom, followed by a redraw.
        combinedChart.post(new Runnable() {
            @Override
            public void run() {
                ILCombinedChartRenderer renderer = (ILCombinedChartRenderer) combinedChart.getRenderer();
                for (DataRenderer r : renderer.getSubRenderers()) {
                    if (r instanceof LineChartRenderer) {
                        Paint paintRender = r.getPaintRender();
                        RectF contentRect = combinedChart.getContentRect();
                        // Ten colours pair with the ten positions from gradientPositions: each
                        // zone colour is given twice, and the shader blends between neighbouring
                        // stops.
                        paintRender.setShader(new LinearGradient(0, contentRect.top, 0,
                                contentRect.bottom,
                                new int[]{
                                            Constant.HR_PEAK_ZONE_COLOR, Constant.HR_PEAK_ZONE_COLOR,
                                            Constant.HR_ANAERABIC_ZONE_COLOR, Constant.HR_ANAERABIC_ZONE_COLOR,
                                            Constant.HR_CARDIO_ZONE_COLOR, Constant.HR_CARDIO_ZONE_COLOR,
                                            Constant.HR_FAT_BURN_ZONE_COLOR, Constant.HR_FAT_BURN_ZONE_COLOR,
                                            Constant.HR_OUT_OF_ZONE_COLOR, Constant.HR_OUT_OF_ZONE_COLOR},
                                gradientPositions(),
                                Shader.TileMode.MIRROR));

                        combinedChart.invalidate();
                    }
                }
            }
        });
    }

    /**
     * A heart rate h sits at fraction 1 - h / axisMax from the top. With a max heart rate of 190
     * and the 250 axis, 95% (180.5) gives 0.278 and 55% (104.5) gives 0.582. The positions stay
     * within 0 to 1 only while 0.95 × max heart rate is at most the axis maximum.
     */
    private float[] gradientPositions() {
        float maxHeartrate = (float) PersonalInfo.getPersonInfo().getMaxHeartrate(startDate);
        float maxAxisValue = combinedChart.getAxisRight().getAxisMaximum();

        // positions run from the top (0) to the bottom (1) of the chart;
        // zone boundaries sit at 95/85/75/65/55 percent of the max heart rate
        return new float[]{0f, 1f - 0.95f * maxHeartrate / maxAxisValue, 1f - 0.84999996f * maxHeartrate / maxAxisValue,
                1f - 0.85f * maxHeartrate / maxAxisValue, 1f - 0.75f * maxHeartrate / maxAxisValue, 1f - 0.75f * maxHeartrate / maxAxisValue,
                1f - 0.65f * maxHeartrate / maxAxisValue, 1f - 0.65000004f * maxHeartrate / maxAxisValue, 1f - 0.55f * maxHeartrate / maxAxisValue, 1f};
    }

    /**
     * A single point cannot draw a line segment, so a copy at the same y is appended xAxisOffset
     * later, for example 10:00 plus a point at 10:05 on a daily page. The list passed in is
     * modified in place; empty lists and lists of two or more entries are left untouched.
     */
    private void handleSinglePointSeries(ArrayList<Entry> entries) {
        if (entries.size() == 1) {
            float xValue = entries.get(0).getX();
            float yValue = entries.get(0).getY();
            entries.add(new Entry(xValue + xAxisOffset, yValue));
        }
    }

    /**
     * Labels odd days of the month only, using the day number of the millisecond value. A value
     * within half a day of the range start or end gets no label. For example, a tick on the 15th
     * shows "15" and one on the 14th shows nothing.
     */
    public class MonthlyXAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            String day = new SimpleDateFormat("d").format(value);
            if (Integer.parseInt(day) % 2 == 0) {
                return "";
            }
            // The float difference is divided by the milliseconds in a day, and Math.round turns
            // it into a whole-day distance.
            long diffEndFromValue = Math.round((xEndDate.getTime() - value) / TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
            long diffStartFromValue = Math.round((value - xStartDate.getTime()) / TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
            if (diffEndFromValue == 0 || diffStartFromValue == 0) {
                return "";
            } else
            return day;
        }

        @Override
        public int getDecimalDigits() { return 0;  }
    }

    /**
     * Indexes a label by how many whole days the value lies before xEndDate: a value at the end
     * gives index 7 ("Sun") and one seven days earlier gives index 0. Rounded offsets must stay
     * within 0..7 to index the eight entries.
     */
    public class WeeklyXAxisValueFormatter implements IAxisValueFormatter {
        private ArrayList<String> xLabelStrings;

        public WeeklyXAxisValueFormatter() {
            xLabelStrings = new ArrayList<>();
            xLabelStrings.add("Sun");
            xLabelStrings.add("Mon");
            xLabelStrings.add("Tue");
            xLabelStrings.add("Wed");
            xLabelStrings.add("Thu");
            xLabelStrings.add("Fri");
            xLabelStrings.add("Sat");

            // Weekly count last day
            xLabelStrings.add("Sun");
        }
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            long offset = 7 - Math.round((xEndDate.getTime() - value) / TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
            return xLabelStrings.get((int)offset);
        }

        @Override
        public int getDecimalDigits() { return 0;  }
    }

    /**
     * Counts whole hours back from xEndDate and converts them to an hour of day. A value at the
     * end gives 24, shown as "00:00", a value 12 h earlier gives "12:00", and a value at the start
     * of a 24 h range gives "00:00" again. Minutes are always printed as 00.
     */
    public class DailyXAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            long offsetHourFromStart = Math.round((xEndDate.getTime() - value) / TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS));
            offsetHourFromStart = 24 - offsetHourFromStart;

            long hourLabel = offsetHourFromStart == 24 ? 0 : offsetHourFromStart;
            long minuteLabel = 0;

            return String.format("%02d:%02d", hourLabel, minuteLabel);
        }

        @Override
        public int getDecimalDigits() { return 0;  }
    }

    /**
     * Builds one text line per highlight. For a bar it lists every stacked value of the entry at
     * that x, such as "12.0,"; for a line it uses the highlight's y. A null or empty array shows
     * "--".
     */
    private void updateIndicatorBubble(Highlight[] highlights) {
        String messageString = "";

        if (highlights == null || highlights.length == 0) {
            messageString = "--";
        } else {

            for (int chartIndex = 0; chartIndex < highlights.length; chartIndex++) {
                Highlight currentHighlight = highlights[chartIndex];

                int dataIndex = currentHighlight.getDataIndex();
                int dataSetIndex = currentHighlight.getDataSetIndex();

                // which data object represents the value of the selection
                float xVal = currentHighlight.getX();
                BarLineScatterCandleBubbleData data = (BarLineScatterCandleBubbleData) combinedChart.getData().getDataByIndex(dataIndex);

                if (data instanceof BarData) {
                    BarData barData = (BarData) data;
                    IBarDataSet dataSet = barData.getDataSetByIndex(dataSetIndex);
                    BarEntry e = dataSet.getEntryForXValue(xVal);
                    String stackYValueString = "";
                    for (float f : e.getYVals()) {
                        stackYValueString += String.format("%.1f,", f);
                    }
                    messageString += String.format("chartIndex : %d, yVal : %s\n", chartIndex, stackYValueString);
                } else {
                    messageString += String.format("chartIndex : %d, yVal : %.1f\n", chartIndex, currentHighlight.getY());
                }
            }
        }

        highlightBubble.setText(messageString);

        if (lastTouchEvent != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) highlightBubble.getLayoutParams();
            int previousLeft = lp.leftMargin;
            int previousRight = lp.rightMargin;
            int previousBottom = lp.bottomMargin;

            float xTouch = lastTouchEvent.getX();
            // When the touch lies in the left half of the chart, the bubble's left edge sits at
            // the finger; otherwise the bubble is shifted left by its own layout width, so it
            // opens toward the centre. The top margin is fixed at half the chart height.
            int newLeft = xTouch < combinedChart.getWidth() / 2 ? Math.round(xTouch) : Math.round(xTouch) - lp.width;
            lp.setMargins(newLeft, Math.round(combinedChart.getHeight() / 2), previousRight, previousBottom);
            highlightBubble.setLayoutParams(lp);
        }
    }


    /**
     * Shared by both y axes. It blanks labels at exactly 0 and 250 and truncates others to whole
     * numbers, so 62.5 becomes "62". On the calorie axis only 0 is blanked unless a label falls
     * exactly on 250.
     */
    public class YAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (value == 0  || value == MAX_Y_HEART_RATE) {
                // hide Yaxis in 0 & max
                return "";
            } else {
                return String.valueOf((int) value);
            }
        }

        @Override
        public int getDecimalDigits() { return 0;  }
    }
}
