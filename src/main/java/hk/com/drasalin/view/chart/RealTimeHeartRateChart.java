/*
 * Builds an MPAndroidChart line chart of heart rate against seconds elapsed since a session start,
 * from a list of timed records. Each constructor stores its inputs and runs processData, which
 * derives the x range and splits the records into runs wherever consecutive timestamps are more
 * than three seconds apart. initChart then creates the chart, turns each run into its own sorted
 * line dataset and schedules a vertical gradient colored by heart-rate zone. setData repeats the
 * processing on new records and refreshes the existing chart data in place, and getChart hands the
 * view to the caller.
 */
package hk.com.drasalin.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import hk.com.drasalin.database.CurrentExerciseSession;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.ExerciseEffectiveInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 实时心率图
 */
public class RealTimeHeartRateChart {
    /**
     * Runs are split by comparing each record's braceletDataCreatedAt with the previous record's,
     * so a time-ordered list gives runs that match the real gaps.
     */
    private ArrayList<CurrentExerciseSession> chartData;
    private static final String TAG = "RealTimeHrmChart";
    /**
     * Gap in milliseconds above which a new run starts; records exactly 3000 ms apart stay in the
     * same run because the test is strictly greater.
     */
    private static final long SEPERATE_PLOT_THRESHOLD = 3000L;
    private LineChart lineChart;
    /**
     * Fixed top of the right axis; lineGradient divides by this value, so zone boundaries are
     * placed against 250 rather than against the data.
     */
    private final float MAX_Y_HEART_RATE = 250f;
    private double minLineValue;
    private double maxLineValue;
    /**
     * Session length in whole seconds, used as the x-axis maximum.
     */
    private double maxDurationOrDistance;
    private Date startTime;
    private Date endTime;
    private List<ExerciseEffectiveInterval> effectiveIntervalList;
    /**
     * Heart-rate value that is skipped when entries are built.
     */
    private static final int INVALID_LINE_VALUE = -999;
    private final Context context;

    /**
     * Cleared and refilled by initLineDataset on every build, with one dataset per run.
     */
    List<ILineDataSet> lineDataSets = new ArrayList<>();

    public RealTimeHeartRateChart(Context context, Date startTime, Date endTime, ArrayList<CurrentExerciseSession> data) {
        super();
        this.chartData = data;
        this.startTime = startTime;
        this.endTime = endTime;
        this.context = context;
        // processData must run first, because initChart reads maxDurationOrDistance for the x axis
        // and effectiveIntervalList for the datasets.
        processData();
        initChart(true);

    }

    /**
     * Same as the other constructor, except that showYLabel set to false hides the axis labels,
     * axis lines and grid.
     */
    public RealTimeHeartRateChart(Context context, Date startTime, Date endTime, ArrayList<CurrentExerciseSession> data, boolean showYLabel) {
        super();
        this.chartData = data;
        this.startTime = startTime;
        this.endTime = endTime;
        this.context = context;
        processData();
        initChart(showYLabel);

    }

    /**
     * Styles one run as a smooth cubic line with no point markers or value labels, bound to the
     * right axis, which is the only enabled y axis; the white color stays until setGradient puts
     * the shader on the render paint.
     */
    private LineDataSet generateShadowDataset(List<Entry> dataPoints) {
        LineDataSet block = new LineDataSet(dataPoints, "Line DataSet");
        block.setColor(Color.WHITE);
        block.setLabel("");
        block.setLineWidth(3f);
        block.setDrawCircles(false);
        block.setDrawValues(false);
        block.setDrawHighlightIndicators(false); // 取消选择的高亮
        block.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        block.setCubicIntensity(0.08f);

        block.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return block;
    }


    private void initChart(boolean showYLabel) {
        lineChart = new LineChart(context);
        lineChart.setDescription(null);
        lineChart.getLegend().setEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);

        //x轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawLabels(false);
        xAxis.setAxisMinimum(0f);
        // The x axis runs from 0 to the session length in seconds, matching the x values computed
        // in initLineDataset.
        xAxis.setAxisMaximum((float) maxDurationOrDistance);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.GRAY);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.GRAY);

        // y axis to display
        YAxis yAxisRight = lineChart.getAxisRight();
        // The y range is pinned to 0..250 whatever the data, so the gradient positions line up
        // with fixed heart-rate values.
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setAxisMaximum(MAX_Y_HEART_RATE);
        yAxisRight.setTextColor(Color.GRAY);
        yAxisRight.setCenterAxisLabels(true);
        yAxisRight.setDrawGridLines(true);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setGridColor(Color.GRAY);
        yAxisRight.setDrawTopYLabelEntry(false);

        // Without y labels all axis decoration is hidden, leaving only the lines.
        if(!showYLabel){
            xAxis.setDrawLabels(false);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);

            yAxisRight.setDrawLabels(false);
            yAxisRight.setDrawGridLines(false);
            yAxisRight.setDrawAxisLine(false);
        }

        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setEnabled(false);

        // The datasets must exist before the chart data is built; setGradient comes last because
        // the gradient depends on the right-axis maximum set above.
        initLineDataset();
        data = new ILLineData(lineDataSets);
        lineChart.setData(data);
        setGradient();

    }

    /**
     * 相邻数据时间间隔超过阈值时分段，让图像能表达真实的情况
     *
     * @param dataList
     */
    private void initEffectiveIntervalListForBicycle(List<CurrentExerciseSession> dataList) {
        // A fresh list is made on each call; an empty input leaves it empty, so no dataset is
        // drawn.
        effectiveIntervalList = new ArrayList<>();
        if (dataList.size() == 0) {
            return;
        }
        long lastTime = 0L;
        int intervalStart = 0;
        int intervalEnd;
        for (int i = 0; i < dataList.size(); i++) {
            CurrentExerciseSession record = dataList.get(i);
            // Example: timestamps 0, 1000, 5000 and 6000 ms give a 4000 ms gap at index 2, which
            // closes run [0,1] and starts a new run at 2; the final add after the loop then
            // records [2,3].
            if (i != 0 && record.braceletDataCreatedAt.getTime() - lastTime > SEPERATE_PLOT_THRESHOLD) {
                intervalEnd = i - 1;
                effectiveIntervalList.add(new ExerciseEffectiveInterval(intervalStart, intervalEnd));
                intervalStart = i;
            }
            lastTime = record.braceletDataCreatedAt.getTime();
        }

        //加入最后一段
        effectiveIntervalList.add(new ExerciseEffectiveInterval(intervalStart, dataList.size() - 1));
    }

    private void initLineDataset() {
        lineDataSets.clear();
        int intervalCount = effectiveIntervalList.size();
        int highestValue = 0;
        for (int i = 0; i < intervalCount; i++) {
            ExerciseEffectiveInterval effectiveInterval = effectiveIntervalList.get(i);
            List<Entry> dataPoints = new ArrayList<>();

            if (chartData != null && chartData.size() != 0) {
                // Run bounds are inclusive indices into chartData.
                for (int j = effectiveInterval.start; j <= effectiveInterval.end; j++) {

                    // The highest value is tracked before the checks below; the skipped values are
                    // all below zero, so they never raise it.
                    int heartrate = chartData.get(j).heartrate;
                    if (highestValue < heartrate) {
                        highestValue = heartrate;
                    }
                    Double Y = (double) chartData.get(j).heartrate;
                    // x is whole seconds since startTime: the millisecond difference is divided as
                    // a long, so 90500 ms becomes 90.0.
                    Double xValue = (double) ((chartData.get(j).braceletDataCreatedAt.getTime() - startTime.getTime()) / 1000);

                    if (Y == INVALID_LINE_VALUE) {
                        continue;
                    }
                    // Besides the -999 marker, any other negative reading is also dropped, so a
                    // run can end up with fewer points than records.
                    if (Y >= 0) {
                        dataPoints.add(new Entry(xValue.floatValue(), Y.floatValue()));
                    }
                }

            } else {
                dataPoints.add(new Entry(0, 0));
            }

            //进行排序，防止绘图出现错误
            Collections.sort(dataPoints, new Comparator<Entry>() {
                @Override
                public int compare(Entry e1, Entry e2) {
                    return Float.compare(e1.getX(), e2.getX());
                }
            });

            // Each run becomes a separate dataset, so the line breaks across gaps instead of
            // joining them.
            lineDataSets.add(generateShadowDataset(dataPoints));
        }
        // Highest heart rate across all runs, or 0 when there are no records.
        maxLineValue = highestValue;
    }

    //根据最大心率设置心率区间渐变
    private LinearGradient lineGradient() {
        //最终颜色
        int[] colors = new int[10];
        colors[0] = colors[1] = Constant.HR_PEAK_ZONE_COLOR;
        colors[2] = colors[3] = Constant.HR_ANAERABIC_ZONE_COLOR;
        colors[4] = colors[5] = Constant.HR_CARDIO_ZONE_COLOR;
        colors[6] = colors[7] = Constant.HR_FAT_BURN_ZONE_COLOR;
        colors[8] = colors[9] = Constant.HR_OUT_OF_ZONE_COLOR;

        // The user's maximum heart rate for the current date anchors the zone boundaries.
        float maxHeartrate = PersonalInfo.getPersonInfo().getMaxHeartrate(new Date());

        //颜色分区临界点坐标
        float[] positions = new float[10];
        float yAxisRange = lineChart.getAxisRight().getAxisMaximum();
        positions[0] = 0f;
        // Positions run from the top of the content area (0) to the bottom (1), so a heart rate h
        // maps to 1 - h / 250. Example: a maximum of 190 puts positions[1] at 1 - 0.95 * 190 / 250
        // ≈ 0.278, the boundary at 180.5 bpm.
        positions[1] = 1 - 0.95f * maxHeartrate / yAxisRange;
        positions[2] = 1 - 0.84999996f * maxHeartrate / yAxisRange;
        positions[3] = 1 - 0.85f * maxHeartrate / yAxisRange;
        positions[4] = 1 - 0.75f * maxHeartrate / yAxisRange;
        positions[5] = 1 - 0.75f * maxHeartrate / yAxisRange;
        positions[6] = 1 - 0.65f * maxHeartrate / yAxisRange;
        positions[7] = 1 - 0.65000004f * maxHeartrate / yAxisRange;
        positions[8] = 1 - 0.55f * maxHeartrate / yAxisRange;
        positions[9] = 1f;

        // The content rect only has its final size after layout, which is why setGradient defers
        // this call.
        RectF bounds = lineChart.getContentRect();
        lineChart.getContentRect().height();
        // The gradient is vertical and spans the plotted area from top to bottom, so the line's
        // color depends only on its y value.
        return new LinearGradient(0f, bounds.top, 0f, bounds.top + bounds.height(),
                colors, positions, Shader.TileMode.MIRROR);
    }

    private void processData() {
        // Whole seconds, truncated by long division before the result is stored as a double.
        maxDurationOrDistance = (endTime.getTime() - startTime.getTime()) / 1000; //second;
        minLineValue = 0;
        initEffectiveIntervalListForBicycle(chartData);
    }

    ILLineData data;

    /**
     * Reuses the existing chart data object and swaps in rebuilt datasets instead of creating a
     * new one, and updates the x maximum for the new session length.
     */
    private void updateChart() {

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum((float) maxDurationOrDistance);

        initLineDataset();
        data.setDataSets(lineDataSets);
        data.notifyDataChanged();
    }

    public LineChart getChart() {
        return lineChart;
    }

    /**
     * Replaces the records and the time window, rebuilds the datasets and redraws; the gradient
     * set at construction stays in place.
     */
    public void setData(ArrayList<CurrentExerciseSession> data, Date csst, Date cset) {
        this.chartData = data;
        this.startTime = csst;
        this.endTime = cset;

        processData();
        updateChart();

        // The chart must recompute its cached ranges after the data changes and then be
        // invalidated so it redraws.
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }

    public void setGradient() {
        // Posted to the view's message queue so the content rect and renderer are read after the
        // chart has been laid out, not during construction.
        lineChart.post(new Runnable() {
            @Override
            public void run() {
                lineChart.getRenderer().getPaintRender().setShader(lineGradient());
            }
        });
    }
}
