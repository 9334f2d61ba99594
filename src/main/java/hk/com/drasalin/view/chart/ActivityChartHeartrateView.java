/*
 * Draws a sport icon above each exercise-session position of a combined chart and reports taps on
 * those icons. bindChart must run first: it stores the ActivityCharts, takes the horizontal plot
 * area from its offsets and this view's width, then calls setup, which reads the chart's x range
 * and visible sessions, sorts their positions and builds one flat session list in that order.
 * onDraw and onTouchEvent both turn a position into a pixel with the same linear mapping. refresh
 * reruns setup against the already bound charts.
 */
package hk.com.drasalin.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.common.collect.ArrayListMultimap;

import hk.com.drasalin.R;
import hk.com.drasalin.database.SportsSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityChartHeartrateView extends View {
    /**
     * Keys are chart x positions; every session stored under one key shares a single marker.
     */
    ArrayListMultimap<Long, SportsSession> sessionMultimap;
    /**
     * Holds all sessions in ascending key order, so the listener gets one list covering every
     * marker.
     */
    ArrayList<SportsSession> flattenSessions;
    ActivityCharts charts;
    float xMin;
    float xMax;
    /**
     * Pixel bounds of the plot area inside this view, from bindChart.
     */
    float chartXStart;
    float chartXEnd;
    float chartWidth;
    /**
     * Width of the heart icon, used as the hit width for every marker whatever icon that marker
     * shows.
     */
    int markerWidth;

    // Interaction
    private HeartrateViewListener listener;

    // Make an interface for callback
    public interface HeartrateViewListener {
        /**
         * sessions is the flat list; index is where the tapped marker's first session sits in it.
         */
        void onSessionButtonPressed(List<SportsSession> sessions, int index);
    }

    // The x location of each exercise session marker, sorted ascending
    List<Long> markerLocation = null;


    public ActivityChartHeartrateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityChartHeartrateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActivityChartHeartrateView(Context context) {
        super(context);
    }

    /**
     * Needs charts to be set, so it is only reached through bindChart or refresh.
     */
    private void setup() {
        xMax = charts.getCombinedChart().getXChartMax();
        xMin = charts.getCombinedChart().getXChartMin();

        sessionMultimap = charts.getVisibleSportsSessions();

        markerLocation = new ArrayList<>(sessionMultimap.keySet());

        // Orders positions ascending, so the flat list and the touch scan both run from left to
        // right.
        Collections.sort(markerLocation, new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                if (o1 < o2) {
                    return -1;
                }
                if (o1 == o2) {
                    return 0;
                }
                if (o1 > o2) {
                    return 1;
                }
                return 0;
            }
        });

        flattenSessions = new ArrayList<>();
        // ArrayListMultimap keeps each key's values in insertion order, so sessions under one
        // position stay together in that order.
        for(Long l : markerLocation) {
            flattenSessions.addAll(sessionMultimap.get(l));
        }

        // convenience to ask just for the size (type 104 uses the heart icon)
        markerWidth = getDrawableBySportType(104).getIntrinsicWidth();

        // Schedules a redraw with the new range and sessions.
        this.invalidate();
    }

    public void bindChart(ActivityCharts charts) {
        this.charts = charts;

        chartXStart = charts.getChartAreaOffsetLeft();
        // Reads the view's current width, so the plot area reflects the size at the moment of
        // binding.
        chartXEnd = this.getWidth() - charts.getChartAreaOffsetRight();
        chartWidth = chartXEnd - chartXStart;
        setup();
    }

    /**
     * Several codes share one icon; 104 and any unlisted code fall through to the heart icon.
     */
    public Drawable getDrawableBySportType(int sportType) {
        int iconResId = 0;
        switch(sportType) {
            case 101:
            case 1101:
                iconResId = R.drawable.graph_jumprope;
                break;

            case 103:
                iconResId = R.drawable.graph_jogging;
                break;

            case 102:
            case 1102:
            case 1201:
                iconResId = R.drawable.graph_cycling;
                break;

            case 108:
            case 1103:
            case 1200:
                iconResId = R.drawable.graph_sportmode;
                break;
            case 109:
            case 1202:
                iconResId = R.drawable.graph_badminton;
                break;
            case 110:
            case 1203:
                iconResId = R.drawable.graph_football;
                break;
            case 111:
            case 1204:
                iconResId = R.drawable.graph_tennis;
                break;
            case 105:
            case 1205:
                iconResId = R.drawable.graph_yoga;
                break;
            case 112:
            case 1206:
                iconResId = R.drawable.graph_breath;
                break;
            case 113:
            case 1207:
                iconResId = R.drawable.graph_dance;
                break;
            case 114:
            case 1208:
                iconResId = R.drawable.graph_basketball;
                break;
            case 115:
            case 1209:
                iconResId = R.drawable.graph_hiking;
                break;
            case 106:
            case 1210:
                iconResId = R.drawable.graph_weighttrain;
                break;
            case 116:
            case 1211:
                iconResId = R.drawable.graph_tabletennis;
                break;

            case 107:
                iconResId = R.drawable.graph_ballgames;
                break;
            case 104:
            default:
                iconResId = R.drawable.graph_heart;
                break;
        }
        return ContextCompat.getDrawable(getContext(), iconResId);
    }

    public HeartrateViewListener getListener() {
        return listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // keys() yields a key once per stored session, so a position holding two sessions draws
        // the same icon twice at the same bounds.
        for(long markerXLoc : sessionMultimap.keys()) {
            // Positions outside the chart's current x range get no marker.
            if (markerXLoc < xMin || markerXLoc > xMax) {
                continue;
            }
            // Example: xMin 0, xMax 100, key 25 gives 0.25; with chartXStart 40 and chartWidth 400
            // the icon is centred at pixel 140.
            float posRatio = (markerXLoc - xMin) / (xMax - xMin);

            // inspect the first session only
            List<SportsSession> sessions = sessionMultimap.get(markerXLoc);
            Drawable d = getDrawableBySportType(sessions.get(0).exerciseType);

            // Centres the icon on the marker horizontally, anchored at the top edge, at its
            // intrinsic size.
            d.setBounds(
                (int) (posRatio * chartWidth + chartXStart) - d.getIntrinsicWidth() / 2,
                0,
                (int) (posRatio * chartWidth + chartXStart) + d.getIntrinsicWidth() / 2,
                        d.getIntrinsicHeight());

            d.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only vertical position is ignored; the first marker, scanning left to right, whose band
        // contains the x wins.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (Long l : markerLocation) {
                float markerX = (l - xMin) / (xMax - xMin) * chartWidth + chartXStart;

                // Integer halving: with markerWidth 30 and markerX 140 the band is 125 to 155.
                if (ev.getX() >= markerX - markerWidth / 2 && ev.getX() <= markerX + markerWidth / 2) {
                    if (listener != null) {

                        // indexOf finds the first equal entry in the flat list, which for sorted
                        // keys is this marker's first session.
                        int sessionIndex = flattenSessions.indexOf( sessionMultimap.get(l).get(0) );

                        listener.onSessionButtonPressed(flattenSessions, sessionIndex);

                    }
                    // The tap is consumed even when no listener is set.
                    return true;
                }
            }
        }

        return super.onTouchEvent(ev);
    }

    public void refresh() {
        // refresh relies on an earlier bindChart to supply the chart.
        if (charts == null) {
            throw new IllegalStateException("ActivityChartHeartrateView must be used with " +
                    "ActivityCharts object");
        }
        setup();
    }

    public void setListener(HeartrateViewListener listener) {
        this.listener = listener;
    }
}
