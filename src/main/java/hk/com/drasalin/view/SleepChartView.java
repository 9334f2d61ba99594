/*
 * Plots a list of sleep records as a stepped timeline. Each recognised record type sits on its own
 * horizontal row, and the x position comes from minutes since the chart start.
 * initiateChartViewData stores the records and derives the chart time window, the hour labels and
 * each record's start offset in minutes. It then sets the line colours and asks for a redraw.
 * onMeasure turns the view size into chart width, row height and x-axis length. onDraw combines
 * those with the derived minute values to place every line. A Calendar field is shared by the
 * time-window and label steps, so each resets it before use.
 */
package hk.com.drasalin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.SleepRecordData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SleepChartView extends View {
    
    /**
     * Log tag used when the data passed in is null or empty.
     */
    private final String TAG = "SleepChartView";
    
    private List<SleepRecordData> sleepRecordDatas;
    
    private float mLeftorRightRect;
    private float chartHeight;
    private float chartWidth;
    private float unitCellHeight;
    private float chartStartX;
    private float XAxisLength;
    private float leftLabelLength;
    private int rawWidth;
    private int rawHeight;
    private int verticalDividerLineColor;
    
    private float textFontSize;
    
    /**
     * Window shown on the x-axis: one hour before the first record's start to one hour after the
     * last record's end. Set by initChartStartEndTime.
     */
    Date chartStartTime;
    Date chartEndTime;
    
    /**
     * Length of that window in whole minutes. Used as the divisor that gives each minute's width
     * in pixels.
     */
    private long totalMinutes;
    
    /**
     * Left edge of the chart in pixels. The x-axis length is the chart width minus this.
     */
    private final static float DEFAULT_CHART_START_X = 10;
    
    /**
     * Indexes 0 to 3 hold the row colours for record types 2, 5, 1 and 0. Index 4 holds the
     * vertical connector colour.
     */
    private int[] chartLineColors = new int[5];
    
    /**
     * Text for each axis tick. The first and last entries are the chart start and end, and only
     * the ones between them are drawn.
     */
    private List<String> timeLabelStrings;
    /**
     * Offset of each label in minutes from chartStartTime, in step with timeLabelStrings.
     */
    private List<Float> timeLabelGraduations;
    
    /**
     * Offset of each record's start in whole minutes from chartStartTime. onDraw scales it to
     * pixels.
     */
    private List<Float> recordStartXs;
    
    Calendar calendar = Calendar.getInstance();
    
    public SleepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewScale(attrs);
        setLayerType(SleepChartView.LAYER_TYPE_SOFTWARE, null);
    }
    
    /**
     * Gives 500 for WRAP_CONTENT and the explicit size for a fixed height. For match/fill parent
     * it uses the spec size, and a spec of 0 falls back to half the display height. Any result of
     * 0 also becomes half the display height.
     */
    private int getViewHeigh(Display display, int heightMeasureSpec) {
        
        int height = 500;
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
            height = 500;
        else if (getLayoutParams().height != ViewGroup.LayoutParams.FILL_PARENT && getLayoutParams().height != ViewGroup.LayoutParams.FILL_PARENT) {
            height = getLayoutParams().height;
        } else {
            if (heightMeasureSpec == 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(display.getHeight() / 2, MeasureSpec.UNSPECIFIED);
            }
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        if (height == 0) {
            height = display.getHeight() / 2;
        }
        return height;
    }
    
    /**
     * Same scheme as getViewHeigh, with 400 for WRAP_CONTENT and the full display width as the
     * fallback.
     */
    private int getViewWidth(Display display, int widthMeasureSpec) {
        
        int width = 400;
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT)
            width = 400;
        else if (getLayoutParams().width != ViewGroup.LayoutParams.FILL_PARENT && getLayoutParams().width != ViewGroup.LayoutParams.FILL_PARENT) {
            width = getLayoutParams().width;
        } else {
            if (widthMeasureSpec == 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(display.getWidth(), MeasureSpec.EXACTLY);
            }
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        
        if (width == 0) {
            width = display.getWidth();
        }
        return width;
    }
    
    /**
     * Reads the font size from the first SleepChart attribute, defaulting to 13 pixels.
     */
    private void initViewScale(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SleepChart);
        textFontSize = typedArray.getDimension(0, 13f);
        typedArray.recycle();
    }
    
    /**
     * Widens the chart when there are 10 or more labels, using integer division first. For
     * example, width 405 with 12 labels gives 405/10 = 40, then 40 * 12 = 480. Labels only exist
     * once data has been processed, so the widening depends on data set before measurement.
     */
    private float adjustWidthAccordingly(int width) {
        float adjustedWidth = width;
        
        if (timeLabelStrings != null) {
            int labelLen = timeLabelStrings.size();
            if (labelLen >= 10) {
                adjustedWidth = width / 10 * labelLen;
            }
        }
        
        return adjustedWidth;
        
    }
    
    /**
     * The measured width can exceed the incoming spec when adjustWidthAccordingly widens it. The
     * height is split into 11 equal cells, which onDraw uses to place the rows, axis and labels.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        int viewWidth = getViewWidth(display, widthMeasureSpec);
        int viewHeigh = getViewHeigh(display, heightMeasureSpec);
        
        rawWidth = viewWidth;
        rawHeight = viewHeigh;
        
        chartWidth = adjustWidthAccordingly(viewWidth);
        chartHeight = viewHeigh;
        
        int width = Math.round(chartWidth);
        int height = viewHeigh;
        
        setMeasuredDimension(width, height);
        
        chartStartX = DEFAULT_CHART_START_X;
        
        XAxisLength = chartWidth - DEFAULT_CHART_START_X;
        
        unitCellHeight = chartHeight / 11;
    }
    
    /**
     * The given array entries are stored as colour values, not resolved as resources, and at least
     * four are required. The connector colour comes from the chart_line resource via the
     * application instance.
     */
    public void initChartLineColors(Context context, int[] chartLineColorIds) {
        
        context.getResources().getColor(R.color.chart_line);
        
        chartLineColors[0] = chartLineColorIds[0];// higher
        chartLineColors[1] = chartLineColorIds[1];// high
        chartLineColors[2] = chartLineColorIds[2];// low
        chartLineColors[3] = chartLineColorIds[3];// lower
        chartLineColors[4] = ArchonApplication.getInstance().getResources().getColor(R.color.chart_line);
        verticalDividerLineColor = this.chartLineColors[4];
    }
    
    /**
     * The records must run in time order, because the first and last entries define the chart
     * window. With null or empty data, processing only logs, and onDraw draws nothing.
     */
    public void initiateChartViewData(Context context, List<SleepRecordData> data, int[] chartLineColorIds) {
        
        sleepRecordDatas = data;
        processSleepRecordDatas();
        initChartLineColors(context, chartLineColorIds);
        invalidate();
    }
    
    /**
     * Example: first start 23:20, last start 06:40 with a period of 30 minutes. The window is then
     * 22:20 to 08:10, so totalMinutes is 590. The last record's period is added as minutes.
     */
    private void initChartStartEndTime() {
        
        SleepRecordData firstSleepRecordData = sleepRecordDatas.get(0);
        
        chartStartTime = firstSleepRecordData.startTime;
        
        calendar.setTime(chartStartTime);
        
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        
        chartStartTime = calendar.getTime();
        
        int len = sleepRecordDatas.size();
        
        SleepRecordData lastSleepRecordData = sleepRecordDatas.get(len - 1);
        
        chartEndTime = lastSleepRecordData.startTime;
        
        calendar.setTime(chartEndTime);
        
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        
        calendar.add(Calendar.MINUTE, (int) lastSleepRecordData.period);
        
        chartEndTime = calendar.getTime();
        
        totalMinutes = (chartEndTime.getTime() - chartStartTime.getTime()) / (1000 * 60);
    }
    
    /**
     * Order matters: labels and record offsets both read chartStartTime and chartEndTime, which
     * initChartStartEndTime sets.
     */
    private void processSleepRecordDatas() {
        
        if (sleepRecordDatas == null || sleepRecordDatas.size() == 0) {
            Log.e(TAG, "sleepRecordDatas is null or empty");
            return;
        }
        
        initChartStartEndTime();
        
        generateTimeLabelsAndGraduations();
        
        generateRecordStartXs();
    }
    
    private void generateRecordStartXs() {
        recordStartXs = new ArrayList<Float>();
        long chartStart = chartStartTime.getTime();
        for (SleepRecordData record : sleepRecordDatas) {
            // whole minutes since chart start
            float tempX = (record.startTime.getTime() - chartStart) / (1000 * 60);
            recordStartXs.add(tempX);
        }
    }
    
    /**
     * With a 22:20 start, the first hour mark is 23:00 at 60 - 20 = 40 minutes. Later marks follow
     * at 100, 160 and so on up to 08:00 at 580. The end label for 08:10 gets 640 - 60 + 10 = 590,
     * which equals totalMinutes.
     */
    private void generateTimeLabelsAndGraduations() {
        
        timeLabelStrings = new ArrayList<String>();
        timeLabelGraduations = new ArrayList<Float>();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        // first label: chart start
        timeLabelStrings.add(dateFormat.format(chartStartTime));
        timeLabelGraduations.add(0f);
        
        calendar.setTime(chartStartTime);
        // Minutes past the hour of the chart start. They decide how far the first whole-hour mark
        // lies from offset 0.
        int minutes = calendar.get(Calendar.MINUTE);
        float interval = 60 - minutes;
        
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        
        Date tempDate = calendar.getTime();
        while (tempDate.before(chartEndTime)) {
            timeLabelStrings.add(dateFormat.format(tempDate));
            timeLabelGraduations.add(interval);
            
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            tempDate = calendar.getTime();
            
            interval = interval + 60;
        }
        
        // last label: chart end
        
        calendar.setTime(chartEndTime);
        
        int lastRecordMinutes = calendar.get(Calendar.MINUTE);
        timeLabelStrings.add(dateFormat.format(chartEndTime));
        // After the loop, interval is one hour past the last mark, so 60 is taken off before
        // adding the end time's minutes.
        interval = interval - 60 + lastRecordMinutes;
        timeLabelGraduations.add(interval);
        
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (sleepRecordDatas == null || sleepRecordDatas.size() == 0) {
            return;
        }
        
        // Unreachable as a zero after the early return above, so recordSize is always the list
        // size here.
        int recordSize = sleepRecordDatas.size();
        if (recordSize == 0) {
            recordSize = 1;
        }
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(1);
        
        // Rows sit at cells 2, 4, 6 and 8 of the 11-cell height. The time axis is at 9.5 and the
        // label text baseline at 10.5.
        float topY = unitCellHeight * 2;
        float wakeY = unitCellHeight * 4;
        float remY = unitCellHeight * 6;
        float deepY = unitCellHeight * 8;
        float timeLineY = unitCellHeight * 9.5f;
        float timeLabelY = unitCellHeight * 10.5f;
        
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
        canvas.drawLine(chartStartX, topY, chartWidth, topY, linePaint);
        canvas.drawLine(chartStartX, wakeY, chartWidth, wakeY, linePaint);
        canvas.drawLine(chartStartX, remY, chartWidth, remY, linePaint);
        canvas.drawLine(chartStartX, deepY, chartWidth, deepY, linePaint);
        
        p.setTextSize(textFontSize);
        p.setColor(Color.BLACK);
        p.setStrokeWidth(1);
        
        canvas.drawLine(chartStartX, timeLineY, chartWidth, timeLineY, p);
        
        // Half the width of a sample time string is used to centre each label on its tick. It also
        // sets the margin kept at both ends of the axis.
        float labelWidth = p.measureText("00:00");
        
        labelWidth = labelWidth / 2;
        mLeftorRightRect = labelWidth + 5;
        
        // Example: an axis of 590 px, a 15 px margin each side and 590 minutes give 560 / 590 ≈
        // 0.95 px per minute.
        float eachMinuteWidth = (XAxisLength - 2 * mLeftorRightRect) / totalMinutes;
        
        // The first and last labels are skipped, so only whole-hour marks get a 15 px tick and
        // text.
        for (int k = 1, len = timeLabelStrings.size(); k < len - 1; k++) {
            float labelX = chartStartX + timeLabelGraduations.get(k) * eachMinuteWidth;
            
            canvas.drawLine(labelX, timeLineY - 15, labelX, timeLineY, p);
            canvas.drawText(timeLabelStrings.get(k), labelX - labelWidth, timeLabelY, p);
            
        }
        
        float startX;
        float startY = topY;
        // These values stay set across iterations. A record whose type matches no case reuses the
        // previous record's colour and row.
        int lineColor = 0;

        float endY = 0;
        int nextLineColor = 0;
        
        for (int i = 0; i < recordSize; i++) {
            SleepRecordData sleepRecordData = sleepRecordDatas.get(i);
            // Type 2 goes to the top row, 5 to the wake row, 1 to the REM row and 0 to the deep
            // row, each with its own colour index.
            switch (sleepRecordData.type) {
                case 2:
                    
                    lineColor = chartLineColors[0];
                    startY = topY;
                    
                    break;
                case 5:
                    
                    lineColor = chartLineColors[1];
                    startY = wakeY;
                    
                    break;
                case 1:
                    lineColor = chartLineColors[2];
                    startY = remY;
                    break;
                case 0:
                    lineColor = chartLineColors[3];
                    startY = deepY;
                    break;
                
            }
            
            startX = recordStartXs.get(i) * eachMinuteWidth + chartStartX;
            
            // The last record pairs with itself, so its segment has no vertical connector.
            int endIndex = ((i + 1) < recordSize) ? i + 1 : i;
            
            SleepRecordData sleepRecordData2 = sleepRecordDatas.get(endIndex);
            switch (sleepRecordData2.type) {
                case 2:
                    nextLineColor = chartLineColors[0];
                    endY = topY;
                    break;
                case 5:
                    nextLineColor = chartLineColors[1];
                    endY = wakeY;
                    break;
                case 1:
                    nextLineColor = chartLineColors[2];
                    endY = remY;
                    break;
                case 0:
                    nextLineColor = chartLineColors[3];
                    endY = deepY;
                    break;
                
            }
            
            float endx = startX + eachMinuteWidth * sleepRecordData.period;
            
            // endY is still 0 only if no following record so far had a recognised type. The
            // segment then stays flat on the record's own row.
            if (endY == 0) {
                endY = startY;
            }
            
            switch (sleepRecordData.type) {
                // these record types are not drawn
                case 17:
                case 4:
                    
                    break;
                
                default:
                    // When the type matches the next record's, one horizontal bar is drawn.
                    // Otherwise a horizontal bar is drawn in the record's colour, then a thinner
                    // vertical connector from this row to the next record's row at the bar's end.
                    if (sleepRecordData.type == sleepRecordData2.type) {
                        p.setColor(lineColor);
                        p.setStrokeWidth(5);
                        canvas.drawLine(startX, startY, endx, endY, p);
                    } else {
                        p.setColor(lineColor);
                        p.setStrokeWidth(5);
                        canvas.drawLine(startX, startY, endx, startY, p);
                        
                        p.setColor(verticalDividerLineColor);
                        p.setStrokeWidth(2);
                        canvas.drawLine(endx, startY, endx, endY, p);
                        
                        // Draws the final record in its own color, unless it is a gap. The last
                        // iteration draws the same span again, because that record pairs with itself.
                        if (i == recordSize - 2 && sleepRecordData2.type != 17 && sleepRecordData2.type != 4) {
                            p.setColor(nextLineColor);
                            p.setStrokeWidth(5);
                            canvas.drawLine(endx, endY, endx + eachMinuteWidth * sleepRecordData2.period, endY, p);
                        }
                    }
                    
                    break;
            }
            
        }
        
    }
    
    /**
     * Same setup as the two-argument constructor, with an explicit default style.
     */
    public SleepChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewScale(attrs);
        setLayerType(SleepChartView.LAYER_TYPE_SOFTWARE, null);
    }
    
}
