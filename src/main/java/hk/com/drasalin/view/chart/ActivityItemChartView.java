/*
 * Builds a non-interactive MPAndroidChart line or bar chart of one health metric (steps, calories,
 * heart rate, SpO2, HRV, stress or sleep) over a day, week or month, and hands it out through
 * getChart. The general constructor calls prepareChartData, which sets the x range from startDate,
 * creates and styles the chart, loads rows from the database classes into LineData or BarData, and
 * then fits the Y axis to the loaded values. The sleep constructor does the same with the records
 * it is given. The x range, hasData and xAxisOffset are instance state that the inner formatter
 * classes read again whenever the chart draws its labels, so that state must be set before the
 * chart is built.
 */
package hk.com.drasalin.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import hk.com.drasalin.R;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.HrvData;
import hk.com.drasalin.database.HrvSummary;
import hk.com.drasalin.database.SleepRecordData;
import hk.com.drasalin.database.Spo2Data;
import hk.com.drasalin.database.Spo2Summary;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.fragment.ActivityScrollViewFragment;
import hk.com.drasalin.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;

/**
 * Callers display the chart returned by getChart; this View only builds and configures that chart.
 */
public class ActivityItemChartView extends View {

    /**
     * Selects the range and slot size: daily uses half-hour bars or raw samples, while weekly and
     * monthly use one value per day.
     */
    public static final int DAILY_SIMPLE_TYPE = 0;
    public static final int WEEKLY_SIMPLE_TYPE = 1;
    public static final int MONTHLY_SIMPLE_TYPE = 2;

    /**
     * Default Y caps that prepareChartData copies into maxYActivity. The copied value depends on
     * dateType and on whether the chart is calories or steps.
     */
    public static final int STEPS_DAILY_PAGE_MAX_Y = 1000;
    public static final int CALORIES_DAILY_PAGE_MAX_Y = 60;
    public static final int STEPS_WEEKLY_PAGE_MAX_Y = 10000;
    public static final int CALORIES_WEEKLY_PAGE_MAX_Y = 600;
    public static final int STEPS_MONTHLY_PAGE_MAX_Y = 10000;
    public static final int CALORIES_MONTHLY_PAGE_MAX_Y = 2400;

    private static final String TAG = "ActivityItemChartView";

    /**
     * Needed to create the chart objects and to resolve the string resources used as Y-axis
     * labels.
     */
    private Context context;
    /**
     * Only one of lineChart and barChart is in use at a time; isLineChart decides which one
     * getChart returns.
     */
    LineChart lineChart;
    BarChart barChart;

    LineData lineData;
    BarData barData;

    int dateType;
    ActivityScrollViewFragment.ViewType chartType;
    Date startDate;
    /**
     * Bounds of the x axis in epoch milliseconds. They are set before any init or generate method
     * runs, and the x formatters read them again at draw time.
     */
    private Date xStartDate;
    private Date xEndDate;
    /**
     * Set per range and metric in prepareChartData; getYAxisMax returns it for steps and calories.
     */
    private float maxYActivity;
    /**
     * The generate methods set this to true when their query returns rows. The steps, calories and
     * heart-rate branches of setYAxis read it to decide whether to ignore the data's own min and
     * max.
     */
    private boolean hasData;

    /**
     * Horizontal distance in milliseconds at which handleSinglePointSeries places the extra point
     * of a one-entry series, so that the series still draws a line.
     */
    private int xAxisOffset;

    boolean isLineChart;

    /**
     * Three minutes in milliseconds, added as slack to the weekly split threshold.
     */
    private final int buffer = 3*60*1000;

    /**
     * 48 * 60 * 1000 = 2,880,000 ms, which is 48 minutes. A gap longer than this between daily
     * heart-rate samples starts a new line segment.
     */
    private final int graphSplitThresholdDaily = 48*60*1000;

    /**
     * One day plus three minutes. Summaries exactly one day apart stay on the same line, while a
     * missing day (a gap of 48 hours) splits the line.
     */
    private final int graphSplitThresholdWeekly = 24*60*60*1000 + buffer;

    private int graphSplitThresholdMonthly = graphSplitThresholdWeekly;

    /**
     * Shared scratch Calendar. Every use first sets its time, so earlier values do not carry over.
     */
    Calendar calendar = Calendar.getInstance();


    int sum = 0;

    public int getSum() {

        return sum;
    }

    public int getAvg() {

        return avg;
    }

    int avg = 0;

    // Used for sleep chart
    private List<SleepRecordData> sleepRecordDatas;

    /**
     * Dummy point offsets in milliseconds: 5 minutes for daily charts, 1 hour for weekly charts
     * and 4 hours for monthly charts.
     */
    private int offsetDummyDataPointDaily = 300000;
    private int offsetDummyDataPointWeekly = 60*60*1000;
    private int offsetDummyDataPointMonthly = 240*60*1000;

    /**
     * Builds a daily sleep line chart straight from the given records instead of querying. The
     * first and last records are taken as the ends of the range, so the list is expected in
     * start-time order.
     */
    public ActivityItemChartView(Context context, List<SleepRecordData> sleepRecordDatas, Date startDate) {
        super(context);
        this.context = context;
        isLineChart = true;
        lineChart = new LineChart(context);

        dateType = DAILY_SIMPLE_TYPE;
        chartType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_SLEEP;

        this.sleepRecordDatas = sleepRecordDatas;

        this.startDate = startDate;

        // Start reading the calendar in the local time zone so that the date will be adjusted correctly
        calendar.setTimeZone(TimeZone.getDefault());

        // Configure round off time
        if (sleepRecordDatas.size() > 0) {
            // The start is the first record's start time, truncated to the whole hour.
            xStartDate = sleepRecordDatas.get(0).startTime;

            // Round the start date down to the hour
            calendar.setTime(xStartDate);
            calendar.set(Calendar.HOUR_OF_DAY, xStartDate.getHours());
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            xStartDate = calendar.getTime();


            // The end is derived from the last record only: its start hour plus the number of
            // hours its period covers.
            SleepRecordData sleepRecordData = sleepRecordDatas.get(sleepRecordDatas.size()-1);

            xEndDate = sleepRecordData.startTime;

            // Round the end date to the hour after the last record
            calendar.setTime(xEndDate);
            calendar.set(Calendar.HOUR_OF_DAY, xEndDate.getHours());
            // Advance to the next start time
            calendar.add(Calendar.HOUR_OF_DAY, (int) sleepRecordData.period / 60 + 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            xEndDate = calendar.getTime();
        } else {
            // With no records the axis spans the whole day of startDate, and initSleepChart
            // switches to the plain daily formatter.
            xStartDate = DateUtil.getStartOfTheDay(startDate);
            xEndDate = DateUtil.getEndOfTheDay(startDate);
        }
        xAxisOffset = offsetDummyDataPointDaily;
        // The chart is fully built when the constructor returns, so getChart can be called right
        // away.
        prepareSleepChartData();
    }

    /**
     * Steps and calories become bar charts; every other metric becomes a line chart.
     */
    public ActivityItemChartView(Context context, int dateType, ActivityScrollViewFragment.ViewType chartType, Date startDate) {
        super(context);
        this.context = context;
        if (chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_STEPS || chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_CALORIES) {
            isLineChart = false;
            barChart = new BarChart(context);
        } else {
            isLineChart = true;
            lineChart = new LineChart(context);
        }



        this.dateType = dateType;
        this.chartType = chartType;
        this.startDate = startDate;
        // This call must come after the three field assignments, because prepareChartData reads
        // dateType, chartType and startDate.
        prepareChartData();
    }

    public View getChart() {
        return isLineChart?lineChart:barChart;
    }

    /**
     * Creates and styles a static bar chart. The x axis is widened on each side by 1% of the range
     * so that the edge bars are not clipped.
     */
    private void initBarChart() {
        barChart = new BarChart(context);
        barChart.setBackgroundColor(Color.TRANSPARENT);
        barChart.getDescription().setEnabled(false);
        barChart.setTouchEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.getLegend().setEnabled(false);
        barChart.setAutoScaleMinMaxEnabled(true);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The millisecond difference is divided as a long and then widened. A span of about one
        // day gives a pad of about 864,000 ms on each side.
        float buffer = (xEndDate.getTime() - xStartDate.getTime()) / 100;
        xAxis.setAxisMinimum(xStartDate.getTime() - buffer);
        xAxis.setAxisMaximum(xEndDate.getTime() + buffer);
        xAxis.setAxisLineColor(Color.parseColor("#a8b1af"));
        xAxis.setTextColor(Color.parseColor("#a8b1af"));
        if (dateType == DAILY_SIMPLE_TYPE) {
            // The forced count of 7 places labels evenly across the padded day, which is roughly
            // every four hours. DailyXAxisValueFormatter turns each position into a whole hour.
            xAxis.setLabelCount(7, true);
            xAxis.setValueFormatter(new DailyXAxisValueFormatter());
        } else if (dateType == WEEKLY_SIMPLE_TYPE) {
            // In weekly mode the axis ends at DateUtil.getSatOfTheWeek plus the pad instead of at
            // xEndDate. WeeklyXAxisValueFormatter counts days back from this maximum, so the last
            // label reads "Sa".
            Date weekStart = DateUtil.getSatOfTheWeek(startDate);
            xAxis.setAxisMinimum(xStartDate.getTime() - buffer);
            xAxis.setAxisMaximum(weekStart.getTime() + buffer);
            xAxis.setLabelCount(7, true);
            xAxis.setValueFormatter(new WeeklyXAxisValueFormatter());
        } else if (dateType == MONTHLY_SIMPLE_TYPE) {
            DateTime dateTime1 = new DateTime(xStartDate);
            DateTime dateTime2 = new DateTime(xEndDate);
            Days diff = Days.daysBetween(dateTime1, dateTime2);
            // The label count is the whole-day difference between the range ends plus 3. For
            // example, a 29-day difference gives 32 evenly spaced positions, and the monthly
            // formatter then blanks most of them.
            xAxis.setLabelCount(diff.getDays() + 3, true);
            xAxis.setValueFormatter(new MonthlyXAxisValueFormatter());
        }
        barChart.getAxisRight().setEnabled(false);
        YAxis yAxisLeft = barChart.getAxisLeft();
        // setYAxis later sets the text size to 10 for the steps and calories axes.
        yAxisLeft.setTextSize(14);

        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getXAxis().setDrawAxisLine(false);
        barChart.getXAxis().setDrawGridLines(false);

        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getXAxis().setGridColor(Color.parseColor("#cfc3c9"));
        barChart.getAxisLeft().setDrawLabels(true);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getXAxis().setDrawLabels(true);
    }

    /**
     * Creates and styles a static line chart. The x range and label formatter depend on dateType
     * in the same way as initBarChart, except that the weekly pad is a fixed five minutes.
     */
    private void initLineChart() {
        lineChart = new LineChart(context);
        lineChart.setBackgroundColor(Color.TRANSPARENT);
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setAutoScaleMinMaxEnabled(true);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        if (dateType == DAILY_SIMPLE_TYPE) {
            float buffer = (xEndDate.getTime() - xStartDate.getTime()) / 100;
            xAxis.setAxisMinimum(xStartDate.getTime() - buffer);
            xAxis.setAxisMaximum(xEndDate.getTime() + buffer);
            xAxis.setLabelCount(7, true);
            xAxis.setValueFormatter(new DailyXAxisValueFormatter());
        } else if (dateType == WEEKLY_SIMPLE_TYPE) {
            Date weekStart = DateUtil.getSatOfTheWeek(startDate);
            float buffer = 1000 * 60 * 5;
            xAxis.setAxisMinimum(xStartDate.getTime() - buffer);
            xAxis.setAxisMaximum(weekStart.getTime() + buffer);
            xAxis.setLabelCount(7, true);
            xAxis.setValueFormatter(new WeeklyXAxisValueFormatter());
        } else if (dateType == MONTHLY_SIMPLE_TYPE) {
            float buffer = (xEndDate.getTime() - xStartDate.getTime()) / 100;
            xAxis.setAxisMinimum(xStartDate.getTime() - buffer);
            xAxis.setAxisMaximum(xEndDate.getTime() + buffer);

            DateTime dateTime1 = new DateTime(xStartDate);
            DateTime dateTime2 = new DateTime(xEndDate);
            Days diff = Days.daysBetween(dateTime1, dateTime2);
            xAxis.setLabelCount(diff.getDays() + 3, true);
            xAxis.setValueFormatter(new MonthlyXAxisValueFormatter());
        }
        lineChart.getAxisRight().setEnabled(false);
        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setTextSize(14);

        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getXAxis().setDrawAxisLine(false);
        // Vertical x grid lines are drawn only on heart-rate charts.
        lineChart.getXAxis().setDrawGridLines(chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_HEARTRATE);

        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getXAxis().setGridColor(Color.parseColor("#cfc3c9"));
        lineChart.getAxisLeft().setDrawLabels(true);
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getXAxis().setDrawLabels(true);
    }

    /**
     * Styles the sleep line chart. It shows one x label per whole hour between the rounded range
     * ends, and horizontal grid lines at the left-axis labels mark the sleep-stage levels.
     */
    private void initSleepChart() {
        lineChart = new LineChart(context);
        lineChart.setBackgroundColor(Color.TRANSPARENT);
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setAutoScaleMinMaxEnabled(true);

        // Without records the axis shows a whole day
        boolean noData = sleepRecordDatas.size() <= 0;

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        float buffer = (xEndDate.getTime() - xStartDate.getTime()) / 100;
        xAxis.setAxisMinimum(xStartDate.getTime() - buffer);
        xAxis.setAxisMaximum(xEndDate.getTime() + buffer);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Example: a range from 22:00 to 07:00 covers 9 hours, so there are 10 labels, one on each
        // hour including both ends.
        xAxis.setLabelCount(noData ? 7 : Hours.hoursBetween(new DateTime(xStartDate), new DateTime(xEndDate)).getHours() + 1, true);
        xAxis.setValueFormatter(noData ? new DailyXAxisValueFormatter() : new SleepDailyXAxisValueFormatter());
        lineChart.getAxisRight().setEnabled(false);
        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setTextSize(14);

        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getAxisLeft().setDrawAxisLine(true);
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setDrawGridLines(false);

        lineChart.getAxisLeft().setDrawGridLines(true);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getXAxis().setGridColor(Color.parseColor("#cfc3c9"));
        lineChart.getAxisLeft().setDrawLabels(true);
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getXAxis().setDrawLabels(true);
    }

    /**
     * Chooses a query, a slot count and a slot length from dateType, turns the rows into one value
     * per slot, and builds bars at fixed spacing starting at xStartDate.
     */
    private void generateSportsData() {
        List<SportsData> items;

        int itemCount;
        float barWidth;
        // 86,400,000 ms, one day, which fits in an int before it is widened to long.
        long interval = 24 * 60 * 60 * 1000;

        if (dateType  == WEEKLY_SIMPLE_TYPE) {
            // get data
            items = SportsData.getDailySportsDataForWeeklyDisplayByDateTime(xStartDate);
            // assume there is data for all dates in a week
            itemCount = 7;
            // Bar width is in x-axis units, which are epoch milliseconds here, so the bars stay
            // narrower than the one-day spacing.
            barWidth = 20000000f;
        } else if (dateType == MONTHLY_SIMPLE_TYPE) {
            // get data
            items = SportsData.getDailySportsDataForMonthlyDisplayByDateTime(xStartDate);
            calendar.setTime(this.startDate);
            // get the days number of current month
            itemCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            barWidth = 30000000f;
        } else {
            int valuePerHour = 2;
            // get data
            items = SportsData.getHalfHourSportsDataForDailyDisplayByDateTime(xStartDate);
            // assume there is data for 0:00 to 23:30
            itemCount = 24 * valuePerHour;
            // Daily slots are half an hour long: 86,400,000 / 2 = 1,800,000 ms, which gives 48
            // slots.
            interval = interval / valuePerHour;
            barWidth = 1000000f;
        }

        // With no rows, barData stays the empty BarData created in prepareChartData, and setYAxis
        // builds the axis from the minimum range alone.
        if (items.size() <= 0) {
            hasData = false;
            return;
        }
        hasData = true;

        List<Float> barDataList = getBarDataList(items, interval, itemCount);

        ArrayList<BarEntry> values = new ArrayList<>();

        // Bar x positions begin at xStartDate. getBarDataList measures item times from DateUtil's
        // start of the same day, week or month, and prepareChartData derives xStartDate the same
        // way, so both use the same origin.
        long x = xStartDate.getTime();

        for (Float val : barDataList) {
            values.add(new BarEntry(x, val));
            x += interval;
        }


        BarDataSet barDataSet = new BarDataSet(values, "");
        barDataSet.setColor(getLineColor());
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setHighlightEnabled(false);
        barData = new BarData(barDataSet);
        barData.setBarWidth(barWidth);
    }

    /**
     * Walks the slots j while a cursor i moves through the items, which must be in ascending time
     * order. An item fills slot j when its offset from the range start is below j * interval + 1
     * s; otherwise the slot gets 0. Each item fills at most one slot. For steps and calories the
     * result has itemCount values.
     */
    public List<Float> getBarDataList(List<SportsData> items, long interval, int itemCount) {
        int i = 0, size = items.size();
        Date startDate;

        if (dateType == DAILY_SIMPLE_TYPE) {
            startDate = DateUtil.getStartOfTheDay(this.startDate);
        } else if (dateType == WEEKLY_SIMPLE_TYPE) {
            startDate = DateUtil.getStartOfTheWeek(this.startDate);
        } else {
            startDate = DateUtil.getStartOfTheMonth(this.startDate);
        }

        List<Float> result = new ArrayList<>();
        for (int j = 0; j < itemCount; j++) {
            if (i < size) {
                SportsData item = items.get(i);

                Date current = item.deviceCreatedAt;
                // Example on a daily chart: an item at 00:30 has an offset of 1,800,000 ms. It
                // fails slot 0 (threshold 1,000) and fills slot 1 (threshold 1,801,000). An item
                // at 00:15 would also land in slot 1.
                if (current.getTime() - startDate.getTime() < j * interval + 1000) {
                    switch (chartType) {
                        case VIEW_TYPE_STEPS:
                            result.add((float) item.steps);
                            break;
                        case VIEW_TYPE_CALORIES:
                            result.add(item.calorie);
                            break;
                        default:
                            // Other chart types stop at the first item that still has to be
                            // placed, so the returned list can be shorter than itemCount.
                            return result;
                    }
                    i++;
                } else {
                    // This item belongs to a later slot, so the current slot is zero-filled and
                    // the cursor stays where it is.
                    result.add((float) 0);
                }

            } else {
                result.add((float) 0);
            }

        }

        return result;
    }



    /**
     * Gives the line, bar and circle colour for each metric, with white for any other chart type.
     */
    private int getLineColor() {
        switch (chartType) {
            case VIEW_TYPE_STEPS:
                return Color.parseColor("#1d7c6e");
            case VIEW_TYPE_CALORIES:
                return Color.parseColor("#ec543d");
            case VIEW_TYPE_HEARTRATE:
                return Color.parseColor("#ff004d");
            case VIEW_TYPE_SPO2:
                return Color.parseColor("#20abb5");
            case VIEW_TYPE_HRV:
                return Color.parseColor("#0174cd");
            case VIEW_TYPE_SLEEP:
                return Color.parseColor("#0096ff");
        }
        return Color.WHITE;
    }

    /**
     * Gives the colour of drawn data values; it matches getLineColor for every listed type and
     * falls back to black.
     */
    private int getValueTextColor() {
        switch (chartType) {
            case VIEW_TYPE_STEPS:
                return Color.parseColor("#1d7c6e");
            case VIEW_TYPE_CALORIES:
                return Color.parseColor("#ec543d");
            case VIEW_TYPE_HEARTRATE:
                return Color.parseColor("#ff004d");
            case VIEW_TYPE_SPO2:
                return Color.parseColor("#20abb5");
            case VIEW_TYPE_HRV:
                return Color.parseColor("#0174cd");
            case VIEW_TYPE_SLEEP:
                return Color.parseColor("#0096ff");
        }
        return Color.BLACK;
    }

    /**
     * Gives the upper bound for each metric: the per-range activity cap for steps and calories,
     * fixed constants for the others, and -1 for any type not listed.
     */
    private float getYAxisMax() {
        switch (chartType) {
            case VIEW_TYPE_STEPS:
                return maxYActivity;
            case VIEW_TYPE_CALORIES:
                return maxYActivity;
            case VIEW_TYPE_HEARTRATE:
                return MAX_Y_HEART_RATE;
            case VIEW_TYPE_SPO2:
                return MAX_Y_SPO2;
            case VIEW_TYPE_HRV:
                return MAX_Y_HRV;
            case VIEW_TYPE_STRESS:
                return MAX_Y_STRESS;
            default:
                return -1;
        }
    }

    /**
     * Weekly and monthly ranges plot per-day summaries; daily ranges plot the raw samples.
     */
    private void generateSpo2Data() {
        if (dateType == WEEKLY_SIMPLE_TYPE || dateType == MONTHLY_SIMPLE_TYPE) {
            generateSummarySpo2Data();
        } else {
            generateDailySpo2Data();
        }
    }

    /**
     * Plots one point per summary day at the SpO2 average. Consecutive days further apart than the
     * threshold go into separate data sets, so gaps are not bridged. With no rows it returns
     * before setting hasData, and lineData stays empty.
     */
    private void generateSummarySpo2Data() {
        List<Spo2Summary> items = Spo2Summary.spo2Summary(xStartDate, xEndDate);

        if (items.size()  <= 0) {
            return;
        }
        hasData = true;

        ArrayList<Entry> values = new ArrayList<>();
        List<ILineDataSet> lineDataSets = new ArrayList<>();

        Spo2Summary last = null;

        // Data processing
        for (Spo2Summary item : items) {

            if (last != null) {
                // Weekly example: summaries 48 hours apart exceed 24 h + 3 min and start a new
                // segment, while summaries 24 hours apart stay joined.
                if (item.summaryDate.getTime() - last.summaryDate.getTime() > (dateType==WEEKLY_SIMPLE_TYPE?graphSplitThresholdWeekly:graphSplitThresholdMonthly)) {
                    // generateLineDataSet may append a dummy point to the list it receives, so a
                    // fresh list is started after each flush.
                    lineDataSets.add(generateLineDataSet(values));

                    values = new ArrayList<>();
                }
            }
            values.add(new Entry(item.summaryDate.getTime(), item.spo2Average));
            last = item;
        }
        // The segment that is still open after the loop is always flushed, which handles the
        // single-segment case as well.
        lineDataSets.add(generateLineDataSet(values));


        lineData = new LineData(lineDataSets);
    }

    /**
     * Plots raw SpO2 samples. Only the first of several samples with the same timestamp is kept,
     * and a new segment starts after a gap of more than 7 hours (25,200,000 ms).
     */
    private void generateDailySpo2Data() {
        List<Spo2Data> items = Spo2Data.getSpo2DataInDateRange(xStartDate, xEndDate);

        if (items.size() > 0) {
            hasData = true;
        }

        ArrayList<Entry> values = new ArrayList<>();

        if (items.size() <= 0) {
            return;
        }

        List<ILineDataSet> lineDataSets = new ArrayList<>();

        Spo2Data last = null;

        // Data processing
        for (Spo2Data item : items) {
            // Only process the first result
            if (last == null || item.deviceCreatedAt.getTime() != last.deviceCreatedAt.getTime()) {
                if (last != null && item.deviceCreatedAt.getTime() - last.deviceCreatedAt.getTime() > 7*60*60*1000) {
                    lineDataSets.add(generateLineDataSet(values));

                    values = new ArrayList<>();

                }
                // Process the data
                values.add(new Entry(item.deviceCreatedAt.getTime(), item.spo2));
            }
            last = item;
        }
        lineDataSets.add(generateLineDataSet(values));


        lineData = new LineData(lineDataSets);
    }

    private void generateHrvStressData() {
        if (dateType == WEEKLY_SIMPLE_TYPE || dateType == MONTHLY_SIMPLE_TYPE) {
            generateSummaryHrvStressData();
        } else {
            generateDailyHrvStressData();
        }
    }

    /**
     * Same segmenting as the SpO2 summaries, but the plotted value is hrvAverage or stressAverage
     * depending on chartType.
     */
    private void generateSummaryHrvStressData() {
        List<HrvSummary> items = HrvSummary.hrvSummary(xStartDate, xEndDate);

        if (items.size() <= 0) {
            return;
        }
        hasData = true;

        ArrayList<Entry> values = new ArrayList<>();
        List<ILineDataSet> lineDataSets = new ArrayList<>();

        HrvSummary last = null;

        // Data processing
        for (HrvSummary item : items) {

            if (last != null) {
                if (item.summaryDate.getTime() - last.summaryDate.getTime() > (dateType==WEEKLY_SIMPLE_TYPE?graphSplitThresholdWeekly:graphSplitThresholdMonthly)) {
                    lineDataSets.add(generateLineDataSet(values));

                    values = new ArrayList<>();
                }
            }
            float value;
            switch (chartType) {
                case VIEW_TYPE_HRV:
                    value = item.hrvAverage;
                    break;
                case VIEW_TYPE_STRESS:
                    value = item.stressAverage;
                    break;
                default:
                    // Any other chart type returns at once with lineData left empty, even though
                    // hasData is already true.
                    return;
            }
            values.add(new Entry(item.summaryDate.getTime(), value));
            last = item;
        }
        lineDataSets.add(generateLineDataSet(values));


        lineData = new LineData(lineDataSets);
    }

    /**
     * The work is posted so that it runs after layout, when getHeight is known. A vertical
     * gradient is set as the shader on the renderer's paint, so each part of the line is coloured
     * by its height on screen. Each colour is repeated at a pair of positions, which makes four
     * solid bands with short blends between them (0–0.25, 0.3–0.45, 0.5–0.7, 0.75–1).
     */
    public void setGradient() {
        lineChart.post (new Runnable() {
            @Override
            public void run() {
                Paint paint = lineChart.getRenderer().getPaintRender();
                int[] colors = new int[]{Color.parseColor("#fd2900"), Color.parseColor("#fd2900"),
                        Color.parseColor("#cd8800"), Color.parseColor("#cd8800"),
                        Color.parseColor("#11f300"), Color.parseColor("#11f300"),
                        Color.parseColor("#00afee"), Color.parseColor("#00afee")};
                float[] positions = new float[]{0f, 0.25f, 0.3f, 0.45f, 0.5f, 0.7f, 0.75f, 1f};
                Shader shader = new LinearGradient(0, 0, 0,
                        lineChart.getHeight(), colors,
                        positions, Shader.TileMode.REPEAT);
                paint.setShader(shader);
                lineChart.invalidate();
            }
        });

    }

    /**
     * Plots raw HRV or stress samples with the same duplicate skipping and 7-hour split as
     * generateDailySpo2Data.
     */
    private void generateDailyHrvStressData() {
        List<HrvData> items = HrvData.getHrvDataInDateRange(xStartDate, xEndDate);

        if (items.size() > 0) {
            hasData = true;
        }

        ArrayList<Entry> values = new ArrayList<>();

        if (items.size() <= 0) {
            return;
        }

        List<ILineDataSet> lineDataSets = new ArrayList<>();

        HrvData last = null;

        for (HrvData item : items) {
            // Only process the first result
            if (last == null || item.deviceCreatedAt.getTime() != last.deviceCreatedAt.getTime()) {
                if (last != null && item.deviceCreatedAt.getTime() - last.deviceCreatedAt.getTime() > 7*60*60*1000) {
                    lineDataSets.add(generateLineDataSet(values));

                    values = new ArrayList<>();

                }

                // Process the data
                float value;
                switch (chartType) {
                    case VIEW_TYPE_HRV:
                        value = item.hrv;
                        break;
                    case VIEW_TYPE_STRESS:
                        value = item.stress;
                        break;
                    default:
                        // For any other chart type the method returns without building lineData.
                        return;
                }
                values.add(new Entry(item.deviceCreatedAt.getTime(), value));
            }
            last = item;
        }
        lineDataSets.add(generateLineDataSet(values));


        lineData = new LineData(lineDataSets);
    }

    private void generateHeartRateData() {
        if (dateType == WEEKLY_SIMPLE_TYPE || dateType == MONTHLY_SIMPLE_TYPE) {
            generateSummaryHeartRateData();
        } else {
            generateDailyHeartRateData();
        }
    }

    /**
     * Plots one heart-rate average per summary day, splitting on the weekly or monthly threshold
     * in the same way as the SpO2 summaries.
     */
    private void generateSummaryHeartRateData() {
        List<HeartrateSummary> items = HeartrateSummary.heartrateSummary(xStartDate, xEndDate);

        if (items.size()  <= 0) {
            return;
        }
        hasData = true;

        ArrayList<Entry> values = new ArrayList<>();
        List<ILineDataSet> lineDataSets = new ArrayList<>();

        HeartrateSummary last = null;

        // Data processing
        for (HeartrateSummary item : items) {

            if (last != null) {
                if (item.summaryDate.getTime() - last.summaryDate.getTime() > (dateType==WEEKLY_SIMPLE_TYPE?graphSplitThresholdWeekly:graphSplitThresholdMonthly)) {
                    lineDataSets.add(generateLineDataSet(values));

                    values = new ArrayList<>();
                }
            }
            values.add(new Entry(item.summaryDate.getTime(), item.heartrateAverage));
            last = item;
        }
        lineDataSets.add(generateLineDataSet(values));


        lineData = new LineData(lineDataSets);
    }

    /**
     * Plots raw heart-rate samples. Adjacent duplicates are skipped, and a new segment starts
     * after a gap of more than 48 minutes.
     */
    private void generateDailyHeartRateData() {
        List<HeartrateData> items = HeartrateData.heartrateData(xStartDate, xEndDate);

        if (items.size() > 0) {
            hasData = true;
        }

        ArrayList<Entry> values = new ArrayList<>();

        if (items.size() <= 0) {
            return;
        }

        List<ILineDataSet> lineDataSets = new ArrayList<>();

        HeartrateData last = null;

        for (HeartrateData item : items) {
            // Only process the first result
            if (last == null || item.deviceCreatedAt.getTime() != last.deviceCreatedAt.getTime()) {
                if (last != null && item.deviceCreatedAt.getTime() - last.deviceCreatedAt.getTime() > graphSplitThresholdDaily) {
                    lineDataSets.add(generateLineDataSet(values));

                    values = new ArrayList<>();

                }
                // Process the data
                values.add(new Entry(item.deviceCreatedAt.getTime(), item.heartrate));
            }
            last = item;
        }
        lineDataSets.add(generateLineDataSet(values));


        lineData = new LineData(lineDataSets);
    }

    /**
     * The order matters: initSleepChart reads the x range, generateSleepsData fills lineData, and
     * setYAxis must run before setData so that the axis is fixed when the data is attached.
     */
    private void prepareSleepChartData() {
        lineData = new LineData();
        initSleepChart();
        generateSleepsData();

        setYAxis(lineData);
        lineChart.setData(lineData);
        // Adds 10 units of extra space to the left of the chart.
        lineChart.setExtraLeftOffset(10);
        lineChart.invalidate();
    }

    /**
     * Each record becomes a point at its start time, at the level of its stage. In STEPPED mode
     * the line holds that level until the next point. A record whose stage type is not listed
     * keeps level 0.
     */
    private void generateSleepsData() {
        List<SleepRecordData> items = sleepRecordDatas;

        if (items.size() > 0) {
            hasData = true;
        }

        ArrayList<Entry> values = new ArrayList<>();

        if (items.size() <= 0) {
            return;
        }

        List<ILineDataSet> lineDataSets = new ArrayList<>();

        SleepRecordData last = null;

        // Data processing
        for (SleepRecordData item : items) {
            // Only process the first record of each start time
            if (last == null || item.startTime.getTime() != last.startTime.getTime()) {
                // Start a new line for each sleep summary
                if (last != null && item.summaryData != last.summaryData) {
                    lineDataSets.add(generateLineDataSet(values));

                    values = new ArrayList<>();
                }
                // Process the data
                float sleepValue = 0;
                switch (item.type) {
                    case 0: // deep sleep
                        sleepValue = SLEEP_DEEP_VALUE;
                        break;
                    case 1: // light sleep
                        sleepValue = SLEEP_LIGHT_VALUE;
                        break;
                    case 5: // REM sleep
                        sleepValue = SLEEP_REM_VALUE;
                        break;
                    case 2: // awake
                        sleepValue = SLEEP_AWAKE_VALUE;
                        break;
                }
                values.add(new Entry(item.startTime.getTime(), sleepValue));
            }
            last = item;
        }
        lineDataSets.add(generateLineDataSet(values));

        lineData = new LineData(lineDataSets);
    }

    /**
     * Changes the list in place. A lone entry gets a copy at x + xAxisOffset (for example 5
     * minutes later on a daily chart), so that a line segment is drawn. The true result tells
     * CustomValueFormatter to hide the copy's value.
     */
    private boolean handleSinglePointSeries(ArrayList<Entry> data) {
        // Add a dummy data point so that a line will appear
        if (data.size() == 1) {
            float x = data.get(0).getX();
            float y = data.get(0).getY();
            data.add(new Entry(x + xAxisOffset, y));
            return true;
        }
        return false;
    }

    /**
     * Wraps one segment of entries and styles it for chartType. The single-point padding happens
     * first, so the data set sees the dummy point.
     */
    private LineDataSet generateLineDataSet(ArrayList<Entry> data) {
        boolean bl = handleSinglePointSeries(data);
        LineDataSet set = new LineDataSet(data, "Line DataSet");
        set.setColor(getLineColor());
        set.setDrawCircles(true);
        set.setCircleColor(getLineColor());
        set.setLabel("");
        // Sleep and heart rate are drawn with 1.5 px lines; all other types use 2.86.
        set.setLineWidth(chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_SLEEP || chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_HEARTRATE ? 1.5f : 2.86f);
        // This later setDrawCircles call decides the setting: circles are drawn only for heart
        // rate and HRV among the line types.
        set.setDrawCircles(chartType != ActivityScrollViewFragment.ViewType.VIEW_TYPE_SPO2 && chartType != ActivityScrollViewFragment.ViewType.VIEW_TYPE_STRESS && chartType != ActivityScrollViewFragment.ViewType.VIEW_TYPE_SLEEP);
        set.setCircleRadius(1.5f);
        set.setDrawCircleHole(false);
        // Values are printed only for SpO2, stress and HRV, and those types get
        // CustomValueFormatter to thin the labels out.
        set.setDrawValues(chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_SPO2 || chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_STRESS || chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_HRV);
        set.setValueTextSize(11);
        set.setValueTextColor(getValueTextColor());
        set.setDrawHighlightIndicators(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        // STEPPED keeps each sleep stage flat until the next record; the other metrics use
        // smoothed curves.
        set.setMode(chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_SLEEP ? LineDataSet.Mode.STEPPED : LineDataSet.Mode.CUBIC_BEZIER);

        if (chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_SPO2 || chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_STRESS || chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_HRV) {
            // The formatter keeps the same list that backs the data set, dummy point included, so
            // its index lookups match the plotted entries.
            set.setValueFormatter(new CustomValueFormatter(data, bl));
        }

        return set;
    }

    /**
     * Sets the x range, dummy offset and activity cap from dateType, creates and styles the chart,
     * fills the data for chartType, then fits the Y axis and attaches the data.
     */
    private void prepareChartData() {

        switch (dateType) {
            case WEEKLY_SIMPLE_TYPE:
                xStartDate = DateUtil.getStartOfTheWeek(startDate);
                xEndDate = DateUtil.getEndOfTheWeek(startDate);
                xAxisOffset = offsetDummyDataPointWeekly;
                maxYActivity = chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_CALORIES ? CALORIES_WEEKLY_PAGE_MAX_Y : STEPS_WEEKLY_PAGE_MAX_Y;
                break;
            case MONTHLY_SIMPLE_TYPE:
                xStartDate = DateUtil.getStartOfTheMonth(startDate);
                xEndDate = DateUtil.getEndOfTheMonth(startDate);
                xAxisOffset = offsetDummyDataPointMonthly;
                maxYActivity = chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_CALORIES ? CALORIES_MONTHLY_PAGE_MAX_Y : STEPS_MONTHLY_PAGE_MAX_Y;
                break;
            default:
                xStartDate = DateUtil.getStartOfTheDay(startDate);
                xEndDate = DateUtil.getEndOfTheDay(startDate);
                xAxisOffset = offsetDummyDataPointDaily;
                maxYActivity = chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_CALORIES ? CALORIES_DAILY_PAGE_MAX_Y : STEPS_DAILY_PAGE_MAX_Y;
                break;
        }

        if (isLineChart) {
            // An empty data object is put in place first, so that the Y-axis code still has an
            // object to read when a generator returns early.
            lineData = new LineData();
            initLineChart();
        } else {
            barData = new BarData();
            initBarChart();
        }

        switch (chartType) {
            case VIEW_TYPE_STEPS:
            case VIEW_TYPE_CALORIES:
                generateSportsData();
                break;
            case VIEW_TYPE_HEARTRATE:
                generateHeartRateData();
                break;
            case VIEW_TYPE_SPO2:
                generateSpo2Data();
            case VIEW_TYPE_HRV:
            case VIEW_TYPE_STRESS:
                generateHrvStressData();
                break;
            default:
                break;
        }

        // setYAxis runs before setData so that the data is drawn against the fitted axis. The
        // stress gradient is applied last, after the chart has its data.
        if (isLineChart) {
            setYAxis(lineData);
            lineChart.setData(lineData);
            lineChart.invalidate();
            if (chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_STRESS) {
                setGradient();
            }
        } else {
            setYAxis(barData);
            barChart.setData(barData);
            barChart.invalidate();
        }

    }



    /**
     * Fixed Y bounds for each metric. setYAxis can only widen the SpO2 and HRV bounds; stress and
     * sleep always use fixed bounds.
     */
    public static final float MAX_Y_HRV = 120F;
    public static final float MIN_Y_HRV = 0f;

    public static final float MAX_Y_STRESS = 100F;
    public static final float MIN_Y_STRESS = 0F;

    /**
     * 100.5 leaves half a label step above 100.
     */
    public static final float MAX_Y_SPO2 = 100.5F;
    public static final float MIN_Y_SPO2 = 90F;

    public static final float MAX_Y_HEART_RATE = 250F;

    /**
     * Smallest Y span shown for each activity metric, so that flat or empty data does not produce
     * a squashed axis.
     */
    public static final float MIN_RANGE_HEARTRATE = 50;

    public static final float MIN_RANGE_CALORIES = 30;
    public static final float MIN_RANGE_STEPS = 1500;

    /**
     * Sleep stages are drawn as levels 1 to 4 on a 0–5 axis, and these values are also the keys of
     * the Y-axis labels.
     */
    public static final float SLEEP_DEEP_VALUE = 1;
    public static final float SLEEP_LIGHT_VALUE = 2;
    public static final float SLEEP_REM_VALUE = 3;
    public static final float SLEEP_AWAKE_VALUE = 4;

    /**
     * For steps, calories and heart rate, adds 5% padding, enforces the minimum span around the
     * centre, picks a readable step, and lays out 4 labels starting from a rounded minimum. The
     * other metrics get fixed or rounded bounds with named bands and dashed limit lines.
     */
    private void setYAxis(LineData lineData) {
        float maxYvalue = lineData.getYMax() ;
        float minYvalue = lineData.getYMin() ;
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        switch (chartType) {
            case VIEW_TYPE_STEPS:
            case VIEW_TYPE_CALORIES:
            case VIEW_TYPE_HEARTRATE:
                // Without rows both bounds become 0, so the axis comes from the minimum span. For
                // heart rate this gives 0 to 50 before rounding, then labels 0, 20, 40 and 60.
                if (!hasData) {
                    minYvalue =  0;
                    maxYvalue =  0;
                }
                float min_range = 0;
                if (chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_CALORIES) {
                    min_range = MIN_RANGE_CALORIES;
                } else if (chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_STEPS) {
                    min_range = MIN_RANGE_STEPS;
                } else if (chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_HEARTRATE) {
                    min_range = MIN_RANGE_HEARTRATE;
                }
                float padding = (maxYvalue-minYvalue)*0.05f;

                maxYvalue = maxYvalue + padding;
                minYvalue = Math.max(0, minYvalue - padding);
                float range = maxYvalue - minYvalue;
                // Heart-rate example: data from 60 to 100 pads to 58–102, a span of 44, which is
                // under 50. The centre is 80, so min becomes 55 and max becomes 105.
                if (range < min_range) {
                    float center = (minYvalue + maxYvalue) / 2;
                    minYvalue = Math.max(0, center - min_range / 2);
                }
                range = Math.max(range, min_range);
                maxYvalue = minYvalue + range;

                int intervalCount = 4;
                Log.d(TAG, "setYAxis: " + chartType.name());
                float intervals = calIntervals(minYvalue, maxYvalue, intervalCount);
                float finalYInterval = intervals;


                float base = getBase(minYvalue, maxYvalue, intervalCount);
                minYvalue = floor(minYvalue, base);
                // Continuing the example: the step is 20 and the base is 5, so min stays 55 and
                // max becomes 55 + 3 * 20 = 115. The labels are 55, 75, 95 and 115.
                maxYvalue = minYvalue + (intervalCount - 1) * intervals;
                Log.d(TAG, "setYAxis: " + minYvalue + " " + maxYvalue);

                leftAxis.setAxisMaximum(maxYvalue);
                leftAxis.setAxisMinimum(minYvalue);
                leftAxis.setLabelCount(4, true);
                leftAxis.setTextSize(10);
                // Labels are printed as integers when the step is a whole number; otherwise the
                // float's own string form is used.
                leftAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        if (finalYInterval % 1 == 0)
                                return String.valueOf((int) value);
                        return String.valueOf(value);
                    }

                    @Override
                    public int getDecimalDigits() {
                            if (finalYInterval % 1 == 0) {
                                return 0;
                            }
                        return 1;
                    }
                });
                break;
            case VIEW_TYPE_SPO2:
                // Rounds max up past the next 0.5 step and min down below the previous one, while
                // always covering 90 to 100.5. For example, data from 92.3 to 99.2 gives 91.5 and
                // 99.5, which are then widened to 90 and 100.5.
                maxYvalue = Math.max(((int) (maxYvalue / 0.5f) + 1) * 0.5f, MAX_Y_SPO2);
                minYvalue = Math.min(((int) (minYvalue / 0.5f) - 1) * 0.5f, MIN_Y_SPO2);


                leftAxis.setAxisMaximum(maxYvalue);
                leftAxis.setAxisMinimum(minYvalue);
                // One label every 0.5, so 90 to 100.5 gives 22 labels. Only the positions matching
                // the SpO2 reference levels get text.
                leftAxis.setLabelCount((int) ((leftAxis.mAxisMaximum - leftAxis.mAxisMinimum)/0.5f) + 1, true);

                leftAxis.setValueFormatter(new Spo2YAxisValueFormatter(leftAxis.mAxisMinimum, leftAxis.mAxisMaximum, leftAxis.getLabelCount()));

                // The limit lines are placed at the same values the formatter names. Earlier lines
                // are removed first so that repeated calls do not stack them.
                leftAxis.removeAllLimitLines();
                leftAxis.addLimitLine(getLimitLine(90.5f));
                leftAxis.addLimitLine(getLimitLine(94f));
                leftAxis.addLimitLine(getLimitLine(97.5f));

                break;
            case VIEW_TYPE_HRV:
                // max is (whole fives in max) + 3, times 5, but at least 120. For example, a
                // maximum of 88 gives 100, which becomes 120. Labels come every 5, so 0 to 120
                // gives 25 labels.
                maxYvalue = Math.max(((int) (maxYvalue / 5f) + 3) * 5f, MAX_Y_HRV);
                minYvalue = 0f;
                leftAxis.setAxisMaximum(maxYvalue);
                leftAxis.setAxisMinimum(minYvalue);
                leftAxis.setLabelCount((int) ((leftAxis.mAxisMaximum - leftAxis.mAxisMinimum)/5f + 1f), true);
                leftAxis.setValueFormatter(new HrvYAxisValueFormatter(leftAxis.mAxisMinimum, leftAxis.mAxisMaximum, leftAxis.getLabelCount()));

                leftAxis.removeAllLimitLines();
                leftAxis.addLimitLine(getLimitLine(15f));
                leftAxis.addLimitLine(getLimitLine(45f));
                leftAxis.addLimitLine(getLimitLine(75f));
                leftAxis.addLimitLine(getLimitLine(105f));
                break;
            case VIEW_TYPE_STRESS:
                maxYvalue = MAX_Y_STRESS;
                minYvalue = MIN_Y_STRESS;
                leftAxis.setAxisMaximum(maxYvalue);
                leftAxis.setAxisMinimum(minYvalue);
                // Labels come every 2.5 from 0 to 100, which gives 41 positions. Each stress
                // reference value falls exactly on one of them.
                leftAxis.setLabelCount((int) ((leftAxis.mAxisMaximum - leftAxis.mAxisMinimum)/2.5f + 1f), true);
                leftAxis.setValueFormatter(new StressYAxisValueFormatter(leftAxis.mAxisMinimum, leftAxis.mAxisMaximum, leftAxis.getLabelCount()));

                leftAxis.removeAllLimitLines();
                leftAxis.addLimitLine(getLimitLine(12.5f));
                leftAxis.addLimitLine(getLimitLine(37.5f));
                leftAxis.addLimitLine(getLimitLine(62.5f));
                leftAxis.addLimitLine(getLimitLine(87.5f));
                break;
            case VIEW_TYPE_SLEEP:
                maxYvalue = 5;
                minYvalue = 0;
                leftAxis.setAxisMaximum(maxYvalue);
                leftAxis.setAxisMinimum(minYvalue);
                // Six labels on 0 to 5 land on every integer, so levels 1 to 4 each get a stage
                // name.
                leftAxis.setLabelCount(6, true);
                leftAxis.setValueFormatter(new SleepYAxisValueFormatter(leftAxis.mAxisMinimum, leftAxis.mAxisMaximum, 6));
                break;
            default:
                // Any other metric gets no left axis at all.
                leftAxis.setEnabled(false);
        }
    }

    /**
     * Bar version of the activity branch above. The minimum is fixed at 0, so bars always rise
     * from the baseline. Steps example: a maximum of 800 pads to 840, which is widened to the 1500
     * minimum span. The step is 500, giving labels 0, 500, 1000 and 1500.
     */
    private void setYAxis(BarData barData) {
        float maxYvalue = barData.getYMax();
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        switch (chartType) {
            case VIEW_TYPE_STEPS:
            case VIEW_TYPE_CALORIES:
                if (!hasData) {
                    maxYvalue = 0;
                }
                float min_range = 0;
                if (chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_CALORIES) {
                    min_range = MIN_RANGE_CALORIES;
                } else if (chartType == ActivityScrollViewFragment.ViewType.VIEW_TYPE_STEPS) {
                    min_range = MIN_RANGE_STEPS;
                }
                // Bars always start from zero
                float minYvalue = 0;
                // With min at 0, the later Math.max(0, …) keeps it at 0 and only max grows.
                float padding = (maxYvalue - minYvalue) * 0.05f;

                maxYvalue = maxYvalue + padding;
                minYvalue = Math.max(0, minYvalue - padding);
                float range = maxYvalue - minYvalue;
                if (range < min_range) {
                    float center = (minYvalue + maxYvalue) / 2;
                    minYvalue = Math.max(0, center - min_range / 2);
                }
                range = Math.max(range, min_range);
                maxYvalue = minYvalue + range;

                int intervalCount = 4;
                Log.d(TAG, "setYAxis: " + chartType.name());
                float intervals = calIntervals(minYvalue, maxYvalue, intervalCount);
                float finalYInterval = intervals;

                float base = getBase(minYvalue, maxYvalue, intervalCount);
                minYvalue = floor(minYvalue, base);
                maxYvalue = minYvalue + (intervalCount - 1) * intervals;
                Log.d(TAG, "setYAxis: " + minYvalue + " " + maxYvalue);

                leftAxis.setAxisMaximum(maxYvalue);
                leftAxis.setAxisMinimum(minYvalue);
                leftAxis.setLabelCount(4, true);
                leftAxis.setTextSize(10);
                leftAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        if (finalYInterval % 1 == 0)
                                return String.valueOf((int) value);
                        return String.valueOf(value);
                    }

                    @Override
                    public int getDecimalDigits() {
                            if (finalYInterval % 1 == 0) {
                                return 0;
                            }
                        return 1;
                    }
                });
                break;
            default:
                leftAxis.setEnabled(false);
        }
    }

    /**
     * Logic of interval calculation for y axis
     *
     * @param minValue Min y value of dataset
     * @param maxValue Max y value of dataset
     * @param numbers  Number of y labels
     * @return Interval between the y labels
     */
    public float calIntervals(float minValue, float maxValue, int numbers) {
        // Splits the span into numbers - 1 gaps, so numbers must be at least 2. The minimum-span
        // step in setYAxis keeps the span positive, which the logarithm needs. The raw gap is then
        // rounded to its leading power of ten plus a remainder rounded up to half that power.
        // Example: a gap of 16.67 gives y = 1, a = 10, b = 6.67, z = 5, so the result is 10 + 10 =
        // 20.
        float interval = (maxValue - minValue) / (numbers - 1);
        float y = floor((float) Math.log10(interval), 1f);

        float a = floor(interval, (float) Math.pow(10f, y));
        float b = interval - a;
        float z = (float) (Math.pow(10f, y) / 2.0);

        float interval2 = a + ceil(b, z);
        // Formatted only for the debug log; the string has no effect on the result.
        String s = (String.format("min: %.1f, max: %.1f, x: %.1f, y: %.1f, a: %.1f, b: %.1f, z: %.1f, interval: %.1f", minValue, maxValue, interval, y, a, b, z, interval2));
        Log.d(TAG, "calIntervals: " + s);
        return interval2;
    }

    /**
     * Rounds a up to a multiple of b, for example ceil(6.67, 5) = 10.
     */
    public float ceil(float a, float b) {
        float m = (float) Math.ceil(a / b);
        return m * b;
    }

    /**
     * Rounds a down to a multiple of b, for example floor(1.22, 1) = 1 and floor(55, 5) = 55.
     */
    public float floor(float a, float b) {
        float m = (float) Math.floor(a / b);
        return m * b;
    }

    /**
     * Works out once, in the constructor, which of the evenly spaced axis positions gets which
     * band name. Subclasses supply reference values in ascending order and their names in the same
     * order. Lookup at draw time uses exact float keys, so any position that differs from min + i
     * * interval shows an empty string.
     */
    public abstract class BaseYAxisValueFormatter implements IAxisValueFormatter {
        Map<Float, String> labelMap;
        public BaseYAxisValueFormatter(float mAxisMinimum, float mAxisMaximum, int labelCount) {
            labelMap = getLabelMap(mAxisMinimum, mAxisMaximum, labelCount, getLabelValues(), getLabelDisplays());
        }

        public abstract List<Float> getLabelValues();
        public abstract List<String> getLabelDisplays();

        private Map<Float, String> getLabelMap(float mAxisMinimum, float mAxisMaximum, int labelCount, List<Float> labelValueList, List<String> labelDisplayList) {
            float min = mAxisMinimum;
            float max = mAxisMaximum;

            // labelCount must be at least 2, the same spacing the forced label count uses.
            float interval = (max - min) / (labelCount - 1);

            Map<Float, String> result = new HashMap<>();

            // One bit per reference index marks whether it has already been placed, so each name
            // appears at most once. An int holds at most 32 such flags.
            int usedBitset = 0, size = labelValueList.size();

            for (int i = 0; i < labelCount; i++) {
                float value = min + i * interval;
                boolean found = false;
                for (int idx = 0; idx < size; idx++) {
                    float reference = labelValueList.get(idx);
                    String labelDisplay = labelDisplayList.get(idx);

                    // A position takes the first unplaced reference that it has reached. Sleep
                    // example on 0–5 with 6 labels: position 0 gets nothing, positions 1 to 4 get
                    // deep, light, REM and awake, and position 5 stays blank.
                    if (value >= reference && (usedBitset & (1 << idx)) == 0) {
                        found = true;
                        usedBitset |= (1 << idx);

                        float previousVal = min + (i-1) * interval;

                        // When the distance test favours the previous position, the name moves to
                        // that position and the reference's own value is stored with an empty
                        // string.
                        if (Math.abs(reference - value) > Math.abs(previousVal - value) && result.containsKey(previousVal)) {
                            result.put(previousVal, labelDisplay);
                            result.put(reference, "");
                        } else {
                            result.put(value, labelDisplay);
                        }
                        break;
                    }


                }
                if (!found) {
                    result.put(value, "");
                }


            }
            return result;
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }



        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Positions that are not in the map, or that are mapped to "", are drawn without text.
            return labelMap.get(value) == null ? "" : labelMap.get(value);
        }
    }




    /**
     * Names the four sleep-stage levels with localised strings.
     */
    public class SleepYAxisValueFormatter extends BaseYAxisValueFormatter {



        public SleepYAxisValueFormatter(float mAxisMinimum, float mAxisMaximum, int labelCount) {
            super(mAxisMinimum, mAxisMaximum, labelCount);
        }

        @Override
        public List<Float> getLabelValues() {
            return Arrays.asList(new Float[]{SLEEP_DEEP_VALUE ,
                    SLEEP_LIGHT_VALUE ,
                    SLEEP_REM_VALUE ,
                    SLEEP_AWAKE_VALUE
            });
        }

        @Override
        public List<String> getLabelDisplays() {
            return Arrays.asList(new String[]{
                    context.getString(R.string.chart_label_deep),
                    context.getString(R.string.chart_label_light),
                    context.getString(R.string.rem),
                    context.getString(R.string.chart_label_awake)
            });
        }
    }

    /**
     * Names the four stress bands. Their values are multiples of 2.5, so each one lands exactly on
     * a stress axis label.
     */
    public class StressYAxisValueFormatter extends BaseYAxisValueFormatter {


        public StressYAxisValueFormatter(float mAxisMinimum, float mAxisMaximum, int labelCount) {
            super(mAxisMinimum, mAxisMaximum, labelCount);
        }

        @Override
        public List<Float> getLabelValues() {
            return Arrays.asList(new Float[]{12.5f,
                    37.5f,
                    62.5f,
                    87.5f
            });
        }

        @Override
        public List<String> getLabelDisplays() {
            return Arrays.asList(new String[]{
                    context.getString(R.string.rest),
                    context.getString(R.string.stress_low_title),
                    context.getString(R.string.stress_medium_title),
                    context.getString(R.string.stress_high_title)
            });
        }
    }

    /**
     * Names the four HRV bands. Their values are multiples of 5, which matches the HRV label step.
     */
    public class HrvYAxisValueFormatter extends BaseYAxisValueFormatter {


        public HrvYAxisValueFormatter(float mAxisMinimum, float mAxisMaximum, int labelCount) {
            super(mAxisMinimum, mAxisMaximum, labelCount);
        }

        @Override
        public List<Float> getLabelValues() {
            return Arrays.asList(new Float[]{15f,
                    45f,
                    75f,
                    105f
            });
        }

        @Override
        public List<String> getLabelDisplays() {
            return Arrays.asList(new String[]{
                    context.getString(R.string.hrv_low),
                    context.getString(R.string.hrv_normal),
                    context.getString(R.string.hrv_good),
                    context.getString(R.string.hrv_excellent)
            });
        }
    }

    /**
     * Names three SpO2 bands. Their values lie on the 0.5 label grid inside the minimum 90–100.5
     * range.
     */
    public class Spo2YAxisValueFormatter extends BaseYAxisValueFormatter {


        public Spo2YAxisValueFormatter(float mAxisMinimum, float mAxisMaximum, int labelCount) {
            super(mAxisMinimum, mAxisMaximum, labelCount);
        }

        @Override
        public List<Float> getLabelValues() {
            return Arrays.asList(new Float[]{90.5f,
                    94f,
                    97.5f
            });
        }

        @Override
        public List<String> getLabelDisplays() {
            return Arrays.asList(new String[]{
                    context.getString(R.string.critical),
                    context.getString(R.string.low),
                    context.getString(R.string.normal)
            });
        }
    }

    /**
     * Creates an unlabelled dashed horizontal guide line in the grid colour.
     */
    private LimitLine getLimitLine(float limit) {
        LimitLine ll1 = new LimitLine(limit, "");
        ll1.setLineColor(Color.parseColor("#cfc3c9"));
        ll1.enableDashedLine(10f, 10f, 0f);
        return ll1;
    }

    /**
     * Half of the power of ten below the raw label gap, used to round the axis minimum down. For
     * example, a gap of 16.67 gives 10 / 2 = 5.
     */
    public float getBase(float minValue, float maxValue, int numbers) {
        float interval = (maxValue - minValue) / (numbers - 1);
        float y = floor((float) Math.log10(interval), 1f);
        return (float) (Math.pow(10f, y) / 2.0);
    }

    /**
     * Names each label by its whole-day distance from the axis maximum, so the maximum itself
     * reads "Sa".
     */
    public class WeeklyXAxisValueFormatter implements IAxisValueFormatter {

        private ArrayList<String> xLabelStrings = new ArrayList<String>();


        public WeeklyXAxisValueFormatter() {
            xLabelStrings.add("Su");
            xLabelStrings.add("Mo");
            xLabelStrings.add("Tu");
            xLabelStrings.add("We");
            xLabelStrings.add("Th");
            xLabelStrings.add("Fr");
            xLabelStrings.add("Sa");
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // "value" represents the position of the label on the axis (x or y)
            value = 6 - Math.round((axis.getAxisMaximum() - value) / TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
            return xLabelStrings.get((int)value);
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

    public class MonthlyXAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // "value" represents the position of the label on the axis (x or y)
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d");
            String dateStr = simpleDateFormat.format(value);
            // Only odd days are labelled, except the first and the last day of the axis
            if (Integer.parseInt(dateStr) % 2 != 0) {
                // A day within half a day of xStartDate or xEndDate rounds to 0 and stays blank.
                // For example, day 1 at the axis start shows nothing, while day 15 in the middle
                // of the month shows "15".
                if (Math.round((xEndDate.getTime() - value) / TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)) != 0
                        && Math.round((value - xStartDate.getTime()) / TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)) != 0) {
                    return dateStr;
                }
            }
            return "";
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

    /**
     * Counts whole hours back from xEndDate and subtracts that from 24. This assumes xEndDate sits
     * at the end of a day. Example: a position about 4 hours after the start of the day rounds to
     * a 20-hour distance and prints "04:00".
     */
    public class DailyXAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // "value" represents the position of the label on the axis (x or y)
            int diff = Math.round((xEndDate.getTime() - value) / TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS));
            int hourOfDay = 24 - diff;
            // Both axis ends round to a 24-hour or 0-hour distance, so both show "00:00".
            if (hourOfDay == 24) hourOfDay = 0;
            return String.format("%02d:%02d", hourOfDay, 0);
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

    /**
     * Derives the hour from xEndDate's own hour minus the rounded distance, then wraps it modulo
     * 24, so ranges that cross midnight read correctly.
     */
    public class SleepDailyXAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // "value" represents the position of the label on the axis (x or y)
            int diff = Math.round((xEndDate.getTime() - value) / TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS));
            int hourOfDay = xEndDate.getHours() + 24 - diff;
            hourOfDay = hourOfDay % 24;
            if (hourOfDay == 24) hourOfDay = 0;

            int diff2 = Hours.hoursBetween(new DateTime(xStartDate), new DateTime(xEndDate)).getHours();
            // For ranges longer than 8 hours, only label every 4th hour
            if (diff2 > 8) {
                // Example for 22:00–07:00 (9 hours): only hours whose offset from 22 is a multiple
                // of 4 are named, so 22:00, 02:00 and 06:00 appear and the rest are blank.
                if ((hourOfDay + 24 - xStartDate.getHours()) % 4 > 0) {
                    return "";
                }
            }

            return String.format("%02d:%02d", hourOfDay, 0);
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

    /**
     * Decides which plotted values get a printed number, to reduce clutter. The position of an
     * entry in its segment list drives the choice.
     */
    public class CustomValueFormatter implements IValueFormatter {

        ArrayList<Entry> entries;

        boolean isSinglePointData;

        public CustomValueFormatter(ArrayList<Entry> entries, boolean isSinglePointData) {
            this.entries = entries;

            this.isSinglePointData = isSinglePointData;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            int idx = entries.indexOf(entry);

            // Hide the value of the dummy point
            if (isSinglePointData && idx == 1) {
                return "";
            }

            // Monthly charts print only every third value: indexes 0, 3, 6 and so on.
            if (dateType == MONTHLY_SIMPLE_TYPE && idx % 3 > 0) {
                return "";
            }

            // Odd indexes are at least 1, so the previous entry exists. For example, points at
            // 10:00 and 11:00 hide the second value, while points at 10:00 and 13:00 show both.
            if (dateType == DAILY_SIMPLE_TYPE && (idx % 2 > 0 && Math.abs(entry.getX() - entries.get(idx - 1).getX()) < 2*60*60*1000)) {
                return "";
            }

            // Values are printed rounded to a whole number.
            return String.format("%.0f", value);
        }
    }


}
