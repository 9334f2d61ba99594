/*
 * Shows completed exercise sessions one at a time: a pager of per-session fragments, a chart built
 * from the session's samples, heart-rate zone circles and a map of the GPS track. onCreate binds
 * views, loads the list chosen by an intent code, adds the map fragment and builds the pager.
 * Selecting a page stores the session and calls refreshUI, which sets visibility by exercise type,
 * then showChart, which rebuilds the series lists and a new chart. The mode fields, series lists
 * and emptyChart are shared and refilled on every redraw. The map can only be shown after
 * onMapReady.
 */
package hk.com.drasalin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import hk.com.drasalin.R;
import hk.com.drasalin.database.BicycleData;
import hk.com.drasalin.database.GPSData;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.JoggingData;
import hk.com.drasalin.database.JumpingRopeData;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.fragment.BikeJogDetailFragment;
import hk.com.drasalin.fragment.HeartRateDetailFragment;
import hk.com.drasalin.fragment.RopeDetailFragment;
import hk.com.drasalin.model.ExerciseEffectiveInterval;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.TimeCircle;
import hk.com.drasalin.view.chart.ExerciseChartView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The current session and chart mode live in fields. Every button click changes one of them and
 * calls refreshUI, which redraws from scratch rather than patching the existing chart. getMapAsync
 * hands the GoogleMap back to this activity through onMapReady.
 */
public class ExerciseDetailActivity extends BaseActivity implements OnMapReadyCallback {
    private static final String TAG = "ExerciseDetailActivity";
    @Bind(R.id.bicycle_rope_chart_view)
    RelativeLayout exerciseChartView;
    @Bind(R.id.history_detail_horizontal_pager)
    ViewPager detailInfoViewPager;
    @Bind(R.id.data_type_choose_box)
    LinearLayout bicycleChartDataTypeBox;
    @Bind(R.id.bicycle_first_value)
    Button bicycleAltitudeOption;
    @Bind(R.id.bicycle_second_value)
    Button bicycleSpeedOption;
    @Bind(R.id.bicycle_third_value)
    Button bicycleCadenceOption;
    @Bind(R.id.detail_duration_btn)
    Button durationPresentationButton;
    @Bind(R.id.detail_distance_btn)
    Button distancePresentationButton;
    @Bind(R.id.bicycle_prezentation_type_box)
    RelativeLayout bicyclePrezentationTypeBox;
    @Bind(R.id.first_y_axies_icon)
    ImageView first_y_axies_icon;
    @Bind(R.id.second_y_axies_icon)
    ImageView second_y_axies_icon;
    @Bind(R.id.first_y_axies_unit)
    TextView first_y_axies_unit;
    @Bind(R.id.second_y_axies_unit)
    TextView second_y_axies_unit;
    @Bind(R.id.x_axies_unit)
    TextView x_axies_unit;
    @Bind(R.id.detail_page_indicators)
    LinearLayout detailPageIndicators;
    @Bind(R.id.chart_background_img)
    ImageView chartBackgroundImg;
    @Bind(R.id.history_detail_top_title)
    RelativeLayout titleBar;
    @Bind(R.id.map_chart_swicth)
    ImageView mapChartSwitch;
    @Bind(R.id.detail_middle_box)
    RelativeLayout detailMiddleBox;
    @Bind(R.id.bicycle_rope_chart_view_box)
    ConstraintLayout chartViewBox;
    @Bind(R.id.detail_bottom_btn)
    RelativeLayout detailBottomBtn;
    @Bind(R.id.session_share_button)
    ImageView shareButton;
    @Bind(R.id.fat_burn_circle)
    TimeCircle fatBurnCircle;
    @Bind(R.id.cardio_circle)
    TimeCircle cardioCircle;
    @Bind(R.id.anaerobic_circle)
    TimeCircle anaerobicCircle;
    @Bind(R.id.peak_circle)
    TimeCircle peakCircle;
    @Bind(R.id.heart_rate_percent_container)
    LinearLayout heartRateCircleContainer;
    @Bind(R.id.btn_detail_delete)
    ImageButton btnDelete;
    @Bind(R.id.speed_heartrate_container)
    ConstraintLayout speedHeartrateLayout;
    @Bind(R.id.speed_button)
    Button speedButton;
    @Bind(R.id.bicycle_heartrate_button)
    Button bicycleHeartRateButton;
    @Bind(R.id.heartrate_button)
    Button heartrateButton;
    @Bind(R.id.mid_options_container)
    ConstraintLayout midOptionsContainer;
    private int chartDataTypes = DATA_TYPE_ELEVATION_SPEED;//0 altitude speed  1 altitude cadence


    private int chartPresentationType = PRESENTATION_TYPE_DISTANCE;//1 distance  0 duration
    private List<Double> altitudeValues;
    private List<Double> speedValues;
    private List<Double> heartRateValues;
    private List<Double> crankCountValues;
    private List<Double> calorieValues;//sum of calorie values
    private List<Double> jumpValues;
    private List<Double> jumpSpeedValues;
    /**
     * X coordinate per sample, index-aligned with whichever series showChart draws. Each init*Data
     * method replaces this with a new list, and the distance variants clear and refill it in
     * place.
     */
    private List<Double> XValues = new ArrayList<>();
    private int densityDpi;
    private int mScreenWidth;//全屏宽度
    private int mScreenHeight;//全屏高度
    /**
     * Sessions selected by the intent's status code. The list stays empty when the code matches no
     * case, and onCreate then skips building the pager.
     */
    private List<SportsSession> historySessions = new ArrayList<>();
    /**
     * Index into historySessions of the page on screen. It is read from the intent, updated by
     * onPageSelected, and reset to 0 when out of range.
     */
    private int currentPosition;
    private int status;
    /**
     * Page dots, never more than 10 whatever the session count; refreshIndicator scales the
     * position onto them.
     */
    private List<ImageView> indicatorList = new ArrayList<>();
    /**
     * Set by each init*Data method. It is true when the session has no samples of the needed kind;
     * showChart then hides the chart background and adds no chart.
     */
    private boolean emptyChart = false;
    /**
     * Session length in minutes, (end - start) / 60000; for example 90,000 ms gives 1.5. It serves
     * as the duration x-range and as the last sample's x value.
     */
    double chartDuration;


    float currentZoom = 17.0f;
    private boolean isShowingMap = false;//是否正在显示地图
    private boolean isGoogleMapReady = false;

    Handler handler = new Handler();
    /**
     * Only ever set to 0, in initGoogleMap; isMapReady uses it to decide which readiness flag
     * applies.
     */
    private int currentMapChoice = 0;

    private GoogleMap mgoogleMap;
    private Marker marker;


    private SupportMapFragment googleMapFragment;


    /**
     * Index ranges of samples with no long gap between them. Each init*Data call refills this, and
     * it is passed to ExerciseChartView together with the series.
     */
    private List<ExerciseEffectiveInterval> effectiveIntervalList;
    /**
     * Session currently on screen. It is null until showSessionByPos first runs, which is why
     * refreshUI checks it before anything else.
     */
    private SportsSession session;


    public static final String MIN_BREAK_DURATION = "Minimum Break Duration";
    /**
     * Floor for the heart-rate break threshold, in ms. initData keeps any larger value passed
     * under MIN_BREAK_DURATION.
     */
    private static final long DEFAULT_BREAK_DURATION = 3 * 1000;
    private static final long BICYCLE_MAX_INTERVAL = 1 * 60 * 1000;
    private static final long JOGGING_MAX_INTERVAL = 2 * 60 * 1000;
    private static final long ROPE_MAX_INTERVAL = 10 * 1000 + 1 * 1000;//11000

    private long minBreakDuration = DEFAULT_BREAK_DURATION;

    //颜色
    private static final String ELEVATION_COLOR = "#EDD64C";
    /**
     * Eight-digit colours carry alpha first (#AARRGGBB), as Color.parseColor reads them; six-digit
     * ones are opaque.
     */
    private static final String SPEED_COLOR = "#CC3979C6";
    private static final String CADENCE_COLOR = "#CCE27A7A";
    private static final String KCAL_COLOR = "#EF4166";
    private static final String JUMPS_COLOR = "#aaB0E250";
    private static final String CHART_TAG_SPEED = "chart_speed_tag";
    private static final String CHART_TAG_HEART_RATE = "chart_heart_rate_tag";

    /**
     * Values of chartDataTypes and chartPresentationType. The chart builders and axis setters
     * compare against these during each redraw.
     */
    public static final int DATA_TYPE_ELEVATION_SPEED = 0;
    public static final int DATA_TYPE_ELEVATION_CADENCE = 1;
    public static final int PRESENTATION_TYPE_DURATION = 0;
    public static final int PRESENTATION_TYPE_DISTANCE = 1;

    /**
     * The generated binder wires this to both the speed and heart-rate buttons. It selects the
     * clicked button, clears the other and redraws. onCreate also calls it before any session is
     * loaded; refreshUI then finds session null and only clears the chart area.
     */
    @OnClick({R.id.speed_button, R.id.heartrate_button})
    public void onSpeedOrHeartrateButtonClicked(Button button) {
        button.setSelected(true);
        switch (button.getId()) {
            case R.id.speed_button:
                heartrateButton.setSelected(false);
                break;
            case R.id.heartrate_button:
                speedButton.setSelected(false);
                break;
        }
        refreshUI();

    }

    /**
     * Order matters here. Views must be bound before the option buttons are preselected, and
     * initData must fill historySessions before the map check and pager setup. initDensityDpi must
     * run before initViews, because the pager's first selection can draw charts that use
     * densityDpi.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bicycle_rope_detail);
        ButterKnife.bind(this);

        bicycleAltitudeOption.setSelected(true);
        bicycleSpeedOption.setSelected(true);
        onSpeedOrHeartrateButtonClicked(speedButton);

        initData();

        // The map fragment is skipped only when the starting position is valid and its session is
        // a heart-rate session; an out-of-range position still gets the map.
        if (currentPosition >= historySessions.size()
                || historySessions.get(currentPosition).exerciseType != SportsData.EXERCISE_TYPE_HEART_RATE) {
            initMap();
        }


        // With no sessions, neither the pager nor the button listeners are set up, so the screen
        // keeps its layout defaults.
        if (historySessions.size() > 0) {
            initDensityDpi();
            initViews();
        } else {
            Log.e(TAG, "onCreate: historySessions.size()  " + historySessions.size());
        }

        Log.d(TAG, "onCreate: heartRateCircleContainer: " + heartRateCircleContainer.getVisibility());
        Log.d(TAG, "onCreate: detailBottomBtn: " + detailBottomBtn.getVisibility());
        Log.d(TAG, "onCreate: midOptionsContainer: " + midOptionsContainer.getVisibility());
    }

    private void initData() {
        // When the extras are missing, status defaults to 1 (the bicycle list) and position to 0.
        Intent intent = getIntent();
        status = intent.getIntExtra("HISTORY_LIST_STATUS", 1);
        currentPosition = intent.getIntExtra("HISTORY_ITEM_POS", 0);
        // Math.max keeps the break floor at or above the 3000 ms default: an extra of 1000 gives
        // 3000, and one of 10000 gives 10000.
        minBreakDuration = Math.max(intent.getLongExtra(MIN_BREAK_DURATION, minBreakDuration), minBreakDuration);
        Log.d(TAG, "initData: currentPosition " + currentPosition);
        // Each code selects one SportsSession query. An unknown code leaves the empty list from
        // the field initializer.
        switch (status) {
            case 0:
                historySessions = SportsSession.getAllCompletedJoggingSession();
                break;
            case 1:
                historySessions = SportsSession.getAllCompletedBicycleSession();
                break;
            case 2:
                historySessions = SportsSession.getAllCompletedRopeSession();
                break;
            case 3:
                historySessions = SportsSession.getAllCompletedSession();
                break;
            case 4:
                historySessions = SportsSession.getAllCompletedHeartrateSession();
                break;
            case 5:
                historySessions = SportsSession.getAllCompletedYogaSession();
                break;
            case 6:
                historySessions = SportsSession.getAllCompletedBallGamesSession();
                break;
            case 7:
                historySessions = SportsSession.getAllCompletedGymnasiumSession();
                break;
            case 8:
                historySessions = SportsSession.getAllCompletedRunningSession();
                break;
            case 9:
                historySessions = SportsSession.getAllCompletedTennisSession();
                break;
            case 10:
                historySessions = SportsSession.getAllCompletedHikingSession();
                break;
            case 11:
                historySessions = SportsSession.getAllCompletedFootballSession();
                break;
            case 12:
                historySessions = SportsSession.getAllCompletedDanceSession();
                break;
            case 13:
                historySessions = SportsSession.getAllCompletedBreathSession();
                break;
            case 14:
                historySessions = SportsSession.getAllCompletedBasketballSession();
                break;
            case 15:
                historySessions = SportsSession.getAllCompletedBadmintonSession();
                break;
            case 16:
                historySessions = SportsSession.getAllCompletedTableTennisSession();
                break;
            default:
                break;
        }
    }


    @NonNull
    private void addIndicator() {
        // Adds one dot to the indicator bar and records it, so refreshIndicator can tint it by
        // index.
        ImageView indicator = new ImageView(this);
        indicator.setImageResource(R.drawable.home_point);
        indicator.setPadding(10, 0, 10, 0);//水平距离
        detailPageIndicators.addView(indicator);

        indicatorList.add(indicator);
    }


    /**
     * @param list points to draw
     */
    private void drawGooglePolyLine(List<LatLng> list) {
        // Clears every line and marker on the map before drawing, so an empty list leaves the map
        // blank. The points are joined in list order into one geodesic line.
        mgoogleMap.clear();
        int size = list.size();
        if (size > 0) {
            PolylineOptions polylineOptions = new PolylineOptions().geodesic(true);//线的选项
            polylineOptions.color(getResources().getColor(R.color.select_data_color));

            for (int i = 0; i < size; i++) {
                polylineOptions.add(list.get(i));
            }
            mgoogleMap.addPolyline(polylineOptions);
        }


    }

    /**
     * Builds the bike chart for the current pair of modes. The first argument follows
     * chartPresentationType, the second is 0 for speed and 1 for cadence, and the x-range is the
     * session distance in km or chartDuration in minutes. The series ranges come from getMaxValue
     * and getMinValue, which return 0 for a null or empty list.
     */
    private ExerciseChartView getBicycleChartView() {
        ExerciseChartView chartView;
        if (chartPresentationType == PRESENTATION_TYPE_DISTANCE) {
            if (chartDataTypes == DATA_TYPE_ELEVATION_SPEED) {
                Log.d(TAG, "getBicycleChartView:  session.distance " + session.distance);
                chartView = new ExerciseChartView(1,
                        0, session.distance / 1000.0f, densityDpi, this,
                        altitudeValues, speedValues,
                        XValues, effectiveIntervalList, Color.parseColor(ELEVATION_COLOR), Color.parseColor(SPEED_COLOR),
                        getMaxValue(altitudeValues), getMinValue(altitudeValues), getMaxValue(speedValues), getMinValue(speedValues), 1.0);

            } else {
                chartView = new ExerciseChartView(1,
                        1, session.distance / 1000.0f, densityDpi, this,
                        altitudeValues, crankCountValues,
                        XValues, effectiveIntervalList, Color.parseColor(ELEVATION_COLOR), Color.parseColor(CADENCE_COLOR),
                        getMaxValue(altitudeValues), getMinValue(altitudeValues), getMaxValue(crankCountValues), getMinValue(crankCountValues), 1.0);
            }
        } else {
            if (chartDataTypes == DATA_TYPE_ELEVATION_SPEED) {
                chartView = new ExerciseChartView(0,
                        0, chartDuration, densityDpi, this,
                        altitudeValues, speedValues,
                        XValues, effectiveIntervalList, Color.parseColor(ELEVATION_COLOR), Color.parseColor(SPEED_COLOR),
                        getMaxValue(altitudeValues), getMinValue(altitudeValues), getMaxValue(speedValues), getMinValue(speedValues), 1.0);
            } else {
                chartView = new ExerciseChartView(0,
                        1, chartDuration, densityDpi, this,
                        altitudeValues, crankCountValues,
                        XValues, effectiveIntervalList, Color.parseColor(ELEVATION_COLOR), Color.parseColor(CADENCE_COLOR),
                        getMaxValue(altitudeValues), getMinValue(altitudeValues), getMaxValue(crankCountValues), getMinValue(crankCountValues), 1.0);
            }
        }
        return chartView;
    }


    /**
     * Pager adapter with one page per entry of historySessions. It reads that list each time it is
     * asked, so the page count follows the list.
     */
    public class SessionDetailAdapter extends FragmentStatePagerAdapter {


        public SessionDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return historySessions.size();
        }

        /**
         * Chooses the fragment by exercise type. Codes 102, 103, 108, 115, 1200 and 1209 use the
         * bike/jog fragment and 101 uses the rope fragment. Every other code gets the heart-rate
         * fragment, which also receives the type under exercise_type. A null entry gets an empty
         * bike/jog fragment with no session set.
         */
        @Override
        public Fragment getItem(int position) {
            SportsSession session = historySessions.get(position);
            if (session == null) {
                return new BikeJogDetailFragment();
            }
            int exerciseType = session.exerciseType;
            switch (exerciseType) {
                case 102:
                case 103:
                case 108:
                case 115:
                case 1200:
                case 1209:
                    BikeJogDetailFragment bikeJogDetailFragment = new BikeJogDetailFragment();
                    bikeJogDetailFragment.setSession(session);
                    return bikeJogDetailFragment;

                case 101://rope
                    RopeDetailFragment ropeDetailFragment = new RopeDetailFragment();
                    ropeDetailFragment.setRopeSession(session);
                    return ropeDetailFragment;

                default:
                    HeartRateDetailFragment heartRateDetailFragment = new HeartRateDetailFragment();
                    Bundle args = new Bundle();
                    args.putInt("exercise_type", exerciseType);
                    heartRateDetailFragment.setArguments(args);
                    heartRateDetailFragment.setHeartRateSession(session);
                    return heartRateDetailFragment;
            }

        }

        /**
         * POSITION_NONE makes any notifyDataSetChanged rebuild every page instead of keeping the
         * existing fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Sets the bike axes: elevation in metres on the left, and km/h or rpm on the right depending
     * on chartDataTypes.
     */
    private void setBicycleYAxiesViews() {
        first_y_axies_icon.setVisibility(View.VISIBLE);
        first_y_axies_icon.setImageResource(R.drawable.icon_elevation);
        first_y_axies_unit.setVisibility(View.VISIBLE);
        second_y_axies_unit.setVisibility(View.VISIBLE);
        first_y_axies_unit.setText(R.string.bike_unit_meter);
        if (chartDataTypes == DATA_TYPE_ELEVATION_SPEED) {//显示y单位
            second_y_axies_unit.setText(R.string.kph_unit);
            second_y_axies_icon.setImageResource(R.drawable.icon_kph2);

        } else {//显示另外的y单位
            second_y_axies_unit.setText(R.string.rpm_unit);
            second_y_axies_icon.setImageResource(R.drawable.icon_rpm2);
        }


        //distance
        if (chartPresentationType == PRESENTATION_TYPE_DISTANCE) {

            // The x unit is km only when the distance exceeds 1000 m: 1500 m shows km, while 850 m
            // or exactly 1000 m shows metres. Duration mode always shows minutes.
            if (session.distance / 1000.0f > 1.0f) {
                x_axies_unit.setText(" " + getString(R.string.unit_km));
            } else {
                x_axies_unit.setText(" " + getString(R.string.bike_unit_meter));
            }

        }

        //duration or time
        else {
            x_axies_unit.setText(" " + getString(R.string.unit_min));

        }
    }

    /**
     * Same layout as the bike axes but without the cadence choice, so the right axis is always
     * km/h.
     */
    private void setJoggingYAxiesViews() {
        first_y_axies_icon.setVisibility(View.VISIBLE);
        first_y_axies_unit.setVisibility(View.VISIBLE);
        first_y_axies_icon.setImageResource(R.drawable.icon_elevation);
        second_y_axies_unit.setVisibility(View.VISIBLE);

        first_y_axies_unit.setText(R.string.bike_unit_meter);
        second_y_axies_unit.setText(R.string.kph_unit);
        second_y_axies_icon.setImageResource(R.drawable.icon_kph2);


        //distance
        if (chartPresentationType == PRESENTATION_TYPE_DISTANCE) {

            if (session.distance / 1000.0f > 1.0f) {
                x_axies_unit.setText(" " + getString(R.string.unit_km));
            } else {
                x_axies_unit.setText(" " + getString(R.string.bike_unit_meter));
            }

        }
        //duration
        else {

            x_axies_unit.setText(" " + getString(R.string.unit_min));
        }
    }

    /**
     * The first icon goes INVISIBLE so it keeps its space, while both unit labels are emptied and
     * set GONE. The x axis is always in minutes.
     */
    private void setHeartRateYAxiesViews() {
        first_y_axies_icon.setVisibility(View.INVISIBLE);
        first_y_axies_unit.setText("");
        first_y_axies_unit.setVisibility(View.GONE);
        second_y_axies_unit.setText("");
        second_y_axies_unit.setVisibility(View.GONE);
        second_y_axies_icon.setImageResource(R.drawable.icon_heartrate);
        x_axies_unit.setText(" " + getString(R.string.unit_min));

    }

    /**
     * Rope axes show cumulative kcal on the left and jumps per minute on the right, plotted over
     * minutes.
     */
    private void setRopeYAxiesViews() {
        first_y_axies_icon.setVisibility(View.VISIBLE);
        first_y_axies_unit.setVisibility(View.VISIBLE);
        second_y_axies_unit.setVisibility(View.VISIBLE);

        first_y_axies_icon.setImageResource(R.drawable.icon_kcal);
        second_y_axies_icon.setImageResource(R.drawable.icon_jumps);
        first_y_axies_unit.setText(R.string.kilo_calorie_unit);
        second_y_axies_unit.setText(R.string.jumps_per_min_unit);
        x_axies_unit.setText(" " + getString(R.string.unit_min));
    }

    /**
     * Keeps the two presentation buttons' selected states matching chartPresentationType;
     * showChart calls it on each bike or jogging redraw.
     */
    private void setPresentationOptionViews() {
        if (chartPresentationType == PRESENTATION_TYPE_DISTANCE) {
            durationPresentationButton.setSelected(false);
            distancePresentationButton.setSelected(true);
        } else {
            durationPresentationButton.setSelected(true);
            distancePresentationButton.setSelected(false);
        }
    }

    /**
     * Fills XValues, altitudeValues and speedValues from the session's jogging samples, then
     * builds the break intervals. An empty sample list sets emptyChart and returns; the new lists
     * stay empty and speedValues keeps its previous content.
     */
    private void initJoggingData() {

        effectiveIntervalList = new ArrayList<>();//有运动数据的区间
        XValues = new ArrayList<>();
        altitudeValues = new ArrayList<>();

        List<JoggingData> joggingDatas = session.getJoggingDatas();
        int size = joggingDatas.size();
        Log.d(TAG, "initJoggingData: joggingDatas size " + size);
        if (size == 0) {
            Log.e(TAG, "initJoggingData: joggingDatas is empty");
            emptyChart = true;
            return;
        }
        emptyChart = false;
        long startTime = session.startTime.getTime();
        long endTime = session.endTime.getTime();
        chartDuration = ((endTime - startTime) * 1.0f / 60000);//min
        speedValues = new ArrayList<>();

        JoggingData data;
        double xValue = 0;
        for (int i = 0; i < size; i++) {
            data = joggingDatas.get(i);
            Log.d(TAG, "initJoggingData: " + data.speed);
            Log.d(TAG, "initJoggingData: " + data.altitude);
            speedValues.add((double) data.speed);
            double altitude;
            // A sample without GPS altitude is stored as -999.0. That value goes into the series
            // as is and takes part in the min and max passed to the chart.
            if (data.hasAltitude) {
                altitude = data.altitude;
            } else {//没有gps高度值时，标记为需要修正的高度
                altitude = -999.0;

            }
            altitudeValues.add(altitude);

            // X is minutes since session start; for example, a sample 45,000 ms in gives 0.75. The
            // last sample is pinned to chartDuration so the line ends at the axis end.
            if (i != size - 1) {
                xValue = (data.dataCreatedAt.getTime() - startTime) * 1.0f / 60000;
            } else {
                //最后一个点用总时长
                xValue = chartDuration;//duration
            }

            XValues.add(xValue);

            Log.d(TAG, "initJoggingData: xValue " + xValue);
        }

        //休息区间
        if (chartPresentationType == PRESENTATION_TYPE_DISTANCE) {
            // In distance mode the time x values are replaced by cumulative distance and no gap
            // scan runs. effectiveIntervalList therefore stays empty, and the fallback below makes
            // one interval over all samples.
            initJoggingDistanceXValues(joggingDatas);

        } else {
            initEffectiveIntervalListForJogging(joggingDatas);
        }


        //如果全部都是没有运动 也要画
        if (effectiveIntervalList.size() == 0) {
            // The fallback covers every sample; with 5 samples it is the range 0 to 4.
            effectiveIntervalList.add(new ExerciseEffectiveInterval(0, altitudeValues.size() - 1));
        }

    }

    /**
     * Works like initJoggingData, but the right-hand series depends on chartDataTypes. Speed mode
     * rebuilds only speedValues and cadence mode only crankCountValues; the other list keeps
     * whatever an earlier call left.
     */
    private void initBicycleData() {
        effectiveIntervalList = new ArrayList<>();//有运动数据的区间
        XValues = new ArrayList<>();
        altitudeValues = new ArrayList<>();//高度的值


        List<BicycleData> bicycleDatas = session.getBicycleDatas();
        int size = bicycleDatas.size();
        Log.d(TAG, "initBicycleData: bicycleDatas size " + size);

        if (size == 0) {
            Log.e(TAG, "initBicycleData: bicycleDatas is empty");
            emptyChart = true;
            return;
        }

        emptyChart = false;
        long startTime = session.startTime.getTime();
        long endTime = session.endTime.getTime();
        chartDuration = ((endTime - startTime) * 1.0f / 60000);
        BicycleData data;
        double xValue = 0;
        if (chartDataTypes == DATA_TYPE_ELEVATION_SPEED) {
            speedValues = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                data = bicycleDatas.get(i);
                Log.d(TAG, "initBicycleData: " + data.speed);
                Log.d(TAG, "initBicycleData: " + data.altitude);

                speedValues.add((double) data.speed);
                double altitude;
                if (data.hasAltitude) {
                    altitude = data.altitude;
                } else {//没有gps高度值时，标记为需要修正的高度
                    altitude = -999.0;

                }
                altitudeValues.add(altitude);

                if (i != size - 1) {
                    xValue = (data.dataCreatedAt.getTime() - startTime) * 1.0f / 60000;
                } else {
                    //最后一个点用总时长
                    xValue = chartDuration;//duration
                }

                XValues.add(xValue);

                Log.d(TAG, "initBicycleData: xValue " + xValue);
            }
        } else {
            crankCountValues = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                data = bicycleDatas.get(i);
                Log.d(TAG, "initBicycleData: " + data.speed);
                Log.d(TAG, "initBicycleData: " + data.altitude);

                crankCountValues.add((double) data.crankCount);
                double altitude;
                if (data.hasAltitude) {
                    altitude = data.altitude;
                } else {//没有gps高度值时，标记为需要修正的高度
                    altitude = -999.0;
                }
                altitudeValues.add(altitude);
                if (i != size - 1) {
                    xValue = (data.dataCreatedAt.getTime() - startTime) * 1.0f / 60000;
                } else {
                    //最后一个点用总时长
                    xValue = chartDuration;//duration
                }

                XValues.add(xValue);
            }

        }
        //休息区间
        if (chartPresentationType == PRESENTATION_TYPE_DISTANCE) {
            // As for jogging, distance mode skips the gap scan and relies on the single fallback
            // interval.
            initBicycleDistanceXValues(bicycleDatas);
        } else {
            initEffectiveIntervalListForBicycle(bicycleDatas);
        }


        //如果全部都是没有运动 也要画
        if (effectiveIntervalList.size() == 0) {
            effectiveIntervalList.add(new ExerciseEffectiveInterval(0, altitudeValues.size() - 1));
        }

    }

    /**
     * Turns per-sample distances into a running total divided by 1000. Each x is this sample's
     * distance plus the sum of all earlier ones, so distances 200, 300 and 500 give 0.2, 0.5 and
     * 1.0.
     */
    private void initBicycleDistanceXValues(List<BicycleData> bicycleDatas) {
        XValues.clear();
        int size = bicycleDatas.size();

        BicycleData data;
        double xValue;
        double distanceOffset = 0.0;
        for (int i = 0; i < size; i++) {
            data = bicycleDatas.get(i);
            xValue = (data.distance + distanceOffset) / 1000;
            Log.d(TAG, "initBicycleDistanceXValues: xValue " + xValue + "  distanceOffset" + distanceOffset);
            XValues.add(xValue);
            distanceOffset += data.distance;
        }

    }

    /**
     * Jogging copy of the cumulative-distance rule: XValues is cleared and refilled in place, one
     * value per sample.
     */
    private void initJoggingDistanceXValues(List<JoggingData> joggingDatas) {
        XValues.clear();
        int size = joggingDatas.size();
        JoggingData data;
        double xValue;
        double distanceOffset = 0.0;
        for (int i = 0; i < size; i++) {
            data = joggingDatas.get(i);
            xValue = (data.distance + distanceOffset) / 1000;
            Log.d(TAG, "initJoggingDistanceXValues: xValue " + xValue + "  distanceOffset" + distanceOffset);
            XValues.add(xValue);
            distanceOffset += data.distance;
        }

    }

    /**
     * Builds the rope series. calorieValues holds running calorie totals and jumpSpeedValues each
     * sample's speed, with x in minutes as for jogging. No fallback interval is needed, because
     * initEffectiveIntervalListForRope adds at least one interval whenever there are samples.
     */
    private void initRopeData() {
        effectiveIntervalList = new ArrayList<>();//有运动数据的区间
        calorieValues = new ArrayList<>();
        jumpSpeedValues = new ArrayList<>();
        XValues = new ArrayList<>();

        List<JumpingRopeData> jumpingRopeDatas = session.getJumpingRopeDatas();
        int size = jumpingRopeDatas.size();
        Log.d(TAG, "initRopeData: jumpingRopeDatas size " + size);
        if (size == 0) {
            Log.e(TAG, "initRopeData: jumpingRopeDatas is empty");
            emptyChart = true;
            return;
        }
        emptyChart = false;
        long startTime = session.startTime.getTime();
        long endTime = session.endTime.getTime();
        chartDuration = ((endTime - startTime) * 1.0f / 60000);

        JumpingRopeData data;
        double xValue = 0, calorieSum = 0;
        for (int i = 0; i < size; i++) {
            data = jumpingRopeDatas.get(i);

            // Running total: calories 3, 4 and 5 become 3, 7 and 12 in the series.
            calorieSum = calorieSum + data.calories;//卡 累加
            calorieValues.add(calorieSum);

            jumpSpeedValues.add((double) data.speed);
            if (i != size - 1) {
                xValue = (data.dataCreatedAt.getTime() - startTime) * 1.0f / 60000;
            } else {
                //最后一个点用总时长
                xValue = chartDuration;//duration
            }

            XValues.add(xValue);
        }

        //休息区间
        initEffectiveIntervalListForRope(jumpingRopeDatas);

    }

    //心率的数据
    private void initHeartRateData() {
        // Heart-rate samples are fetched from HeartrateData by the session's time span, not from
        // the session's own sample list. Breaks are found in the same pass: a gap longer than
        // maxInterval ends the current interval at the previous sample and starts a new one at
        // this sample.
        effectiveIntervalList = new ArrayList<>();//有运动数据的区间
        heartRateValues = new ArrayList<>();//心率的值
        XValues = new ArrayList<>();

        List<HeartrateData> heartrateDatas = HeartrateData.heartrateData(session.startTime, session.endTime);
        int size = heartrateDatas.size();
        Log.d(TAG, "initHeartRateData: heartRateDataSize size " + size);
        if (size == 0) {
            Log.e(TAG, "initHeartRateData: heartrateDatas is empty");
            emptyChart = true;
            return;

        }
        emptyChart = false;
        long startTime = session.startTime.getTime();
        long endTime = session.endTime.getTime();
        // The break threshold computed next is a twentieth of the session length, but never below
        // minBreakDuration. A 40-minute session (2,400,000 ms) gives 120,000 ms, while 30 seconds
        // gives 1500 ms, which is raised to the 3000 ms default.
        chartDuration = ((endTime - startTime) * 1.0f / 60000);
        //两点间隔超过此值视为休息
        long maxInterval = Math.max((endTime - startTime) / 20, minBreakDuration);
        HeartrateData data;
        double xValue = 0;
        // Starting at Long.MAX_VALUE makes the first gap negative, so the first sample never
        // starts a break.
        long lastPointTime = Long.MAX_VALUE;

        int currentStartIndex = 0;
        for (int i = 0; i < size; i++) {
            data = heartrateDatas.get(i);
            heartRateValues.add((double) data.heartrate);

            if (i != size - 1) {
                // Heart-rate x values use deviceCreatedAt, whereas the other series use
                // dataCreatedAt.
                xValue = (data.deviceCreatedAt.getTime() - startTime) * 1.0f / 60000;
            } else {
                //最后一个点用总时长
                xValue = chartDuration;//duration
            }
            XValues.add(xValue);

            // The last sample always closes the open interval without its own gap being checked,
            // so a single sample yields the range 0 to 0.
            if (i == size - 1) {
                effectiveIntervalList.add(new ExerciseEffectiveInterval(currentStartIndex, i));
            } else if (data.deviceCreatedAt.getTime() - lastPointTime > maxInterval) {
                effectiveIntervalList.add(new ExerciseEffectiveInterval(currentStartIndex, i - 1));
                currentStartIndex = i;
            }
            lastPointTime = data.deviceCreatedAt.getTime();
        }

    }

    //需要休息区间
    private void initEffectiveIntervalListForRope(List<JumpingRopeData> jumpingRopeDatas) {

        // Scans the rope samples in order and closes an interval whenever a sample arrives more
        // than ROPE_MAX_INTERVAL after the previous one. Exactly two samples always form one
        // interval, with no gap check.
        if (jumpingRopeDatas.size() == 0) {
            return;
        }
        if (jumpingRopeDatas.size() == 2) {
            effectiveIntervalList.add(new ExerciseEffectiveInterval(0, jumpingRopeDatas.size() - 1));
            return;
        }

        Log.d(TAG, "initEffectiveIntervalListForRope: jumpingRopeDatas.size " + jumpingRopeDatas.size());
        JumpingRopeData data;
        int currentStartIndex = 0;//从第一个跳绳数据开始
        Date lastDataEndTime = null;
        int lastIndex = 0;//容错
        for (int i = 0; i < jumpingRopeDatas.size(); i++) {//点与点之间
            data = jumpingRopeDatas.get(i);
            //跟上一个点间隔超过11秒，
            if (i != 0 && data.dataCreatedAt.getTime() - lastDataEndTime.getTime() > ROPE_MAX_INTERVAL) {

                // Example: samples at 0, 5, 20 and 25 s break at index 2, because the 15 s gap
                // exceeds 11 s. That gives 0 to 1 here and 2 to 3 after the loop.
                Log.d(TAG, "initEffectiveIntervalListForRope: break!  lastIndex " + lastIndex + " newBreak " + i);
                Log.d(TAG, "initEffectiveIntervalListForRope: break!  lastDataEndTime " + lastDataEndTime + " startTime no we don't ___king care start time");
                effectiveIntervalList.add(new ExerciseEffectiveInterval(currentStartIndex, lastIndex));
                //刷新startIndex
                currentStartIndex = i;

            }

            lastDataEndTime = data.dataCreatedAt;//刷新

            lastIndex = i;
        }

        // Closes the last open interval at the final sample. This line always runs, so any
        // non-empty list yields at least one interval.
        effectiveIntervalList.add(new ExerciseEffectiveInterval(currentStartIndex, jumpingRopeDatas.size() - 1));

    }

    //需要休息区间
    private void initEffectiveIntervalListForBicycle(List<BicycleData> bicycleDatas) {

        // Same gap scan as the rope version, with a 60 s threshold and no two-sample shortcut; it
        // is used only in duration mode.
        if (bicycleDatas.size() == 0) {
            return;
        }
        Log.d(TAG, "initEffectiveIntervalListForBicycle: bicycleDatas.size " + bicycleDatas.size());
        BicycleData data;
        int currentStartIndex = 0;//从第一个bike数据开始
        Date lastDataEndTime = null;
        int lastIndex = 0;//容错
        for (int i = 0; i < bicycleDatas.size(); i++) {//点与点之间
            data = bicycleDatas.get(i);
            //跟上一个点间隔超过60秒，
            if (i != 0 && data.dataCreatedAt.getTime() - lastDataEndTime.getTime() > BICYCLE_MAX_INTERVAL) {

                Log.d(TAG, "initEffectiveIntervalListForBicycle: break!  lastIndex " + lastIndex + " newBreak " + i);
                Log.d(TAG, "initEffectiveIntervalListForBicycle: break!  lastDataEndTime " + lastDataEndTime + " startTime " + data.createdAt);
                effectiveIntervalList.add(new ExerciseEffectiveInterval(currentStartIndex, lastIndex));
                //刷新startIndex
                currentStartIndex = i;

            }

            lastDataEndTime = data.dataCreatedAt;//刷新

            lastIndex = i;
        }

        effectiveIntervalList.add(new ExerciseEffectiveInterval(currentStartIndex, bicycleDatas.size() - 1));

    }


    //需要休息区间
    private void initEffectiveIntervalListForJogging(List<JoggingData> joggingDatas) {

        // Same scan for jogging with a 120 s threshold, used only in duration mode. Samples at 0,
        // 60 and 200 s break at index 2, giving 0 to 1 and 2 to 2.
        if (joggingDatas.size() == 0) {
            return;
        }
        Log.d(TAG, "initEffectiveIntervalListForJogging: joggingDatas.size " + joggingDatas.size());
        JoggingData data;
        int currentStartIndex = 0;//从第一个jogging数据开始
        Date lastDataEndTime = null;
        int lastIndex = 0;//容错
        for (int i = 0; i < joggingDatas.size(); i++) {//点与点之间
            data = joggingDatas.get(i);
            //跟上一个点间隔超过120秒，
            if (i != 0 && data.dataCreatedAt.getTime() - lastDataEndTime.getTime() > JOGGING_MAX_INTERVAL) {
                Log.d(TAG, "initEffectiveIntervalListForJogging: break!  lastIndex " + lastIndex + " newBreak " + i);
                Log.d(TAG, "initEffectiveIntervalListForJogging: break!  lastDataEndTime " + lastDataEndTime + " startTime " + data.createdAt);
                effectiveIntervalList.add(new ExerciseEffectiveInterval(currentStartIndex, lastIndex));
                //刷新startIndex
                currentStartIndex = i;

            }
            //如果没有断开，就加在上一个里面
            lastDataEndTime = data.dataCreatedAt;//刷新

            lastIndex = i;
        }

        effectiveIntervalList.add(new ExerciseEffectiveInterval(currentStartIndex, joggingDatas.size() - 1));

    }


    /**
     * Sets the adapter, then the page listener, then the starting page and the dots. A non-zero
     * starting page reaches showSessionByPos through onPageSelected, which is why the listener
     * must be in place first.
     */
    private void initViewPager() {
        SessionDetailAdapter adapter = new SessionDetailAdapter(getSupportFragmentManager());
        detailInfoViewPager.setAdapter(adapter);

        detailInfoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each swipe records the position, loads and redraws that session, then moves the
            // highlighted dot.
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected() called with: position = [" + position + "]");
                currentPosition = position;


                //只管切数据
                showSessionByPos(position);

                refreshIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setCurrentPagerIndexSafely();// run after listener
        initIndicators();
        refreshIndicator();

    }

    //get info and set views
    private void initViews() {

        // After the pager is built, attaches the option buttons' listeners. Each one changes a
        // mode field or selection state and then calls refreshUI.
        initViewPager();


        bicycleSpeedOption.setOnClickListener(new View.OnClickListener() {
            // Does nothing if the button is already selected. Otherwise it switches to elevation
            // with speed, marks altitude and speed selected, and clears cadence and the bike
            // heart-rate choice.
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    chartDataTypes = DATA_TYPE_ELEVATION_SPEED;
                    bicycleAltitudeOption.setSelected(true);
                    bicycleSpeedOption.setSelected(true);
                    bicycleCadenceOption.setSelected(false);
                    bicycleHeartRateButton.setSelected(false);
                    refreshUI();
                }

            }
        });

        bicycleCadenceOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    chartDataTypes = DATA_TYPE_ELEVATION_CADENCE;
                    bicycleAltitudeOption.setSelected(true);
                    bicycleSpeedOption.setSelected(false);
                    bicycleCadenceOption.setSelected(true);
                    bicycleHeartRateButton.setSelected(false);
                    refreshUI();
                }
            }
        });

        // Switching to heart rate leaves chartDataTypes unchanged; only the selection states
        // change. showChart checks bicycleHeartRateButton to draw the heart-rate chart for a bike
        // session.
        bicycleHeartRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    bicycleAltitudeOption.setSelected(false);
                    bicycleSpeedOption.setSelected(false);
                    bicycleCadenceOption.setSelected(false);
                    bicycleHeartRateButton.setSelected(true);
                    refreshUI();
                }
            }
        });

        // The presentation buttons only change chartPresentationType. Their selected look is
        // applied later, by setPresentationOptionViews during the redraw.
        durationPresentationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chartPresentationType != PRESENTATION_TYPE_DURATION) {
                    chartPresentationType = PRESENTATION_TYPE_DURATION;
                    refreshUI();
                }
            }
        });

        distancePresentationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chartPresentationType != PRESENTATION_TYPE_DISTANCE) {
                    chartPresentationType = PRESENTATION_TYPE_DISTANCE;
                    refreshUI();
                }
            }
        });
        // Rope sessions never toggle the map. For other sessions, showing the map requires
        // isMapReady; otherwise an alert is shown. refreshUI runs in every case, including a null
        // session.
        mapChartSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session != null) {
                    if (session.exerciseType != SportsData.EXERCISE_TYPE_JUMPING_ROPE) {
                        if (isShowingMap) {//正在显示地图
                            hideMap();//不显示
                            isShowingMap = false;
                        } else {//正在显示图表
                            if (isMapReady()) {
                                showMap();//显示地图
                                isShowingMap = true;

                                refreshMap();
                            } else {
                                showMapNotReadyAlert();//地图未准备好
                            }

                        }
                    }//非跳绳

                }

                refreshUI();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //地图和图表
                if (isShowingMap) {
                    // Map mode is asynchronous. The snapshot callback draws the window's drawing
                    // cache, then the map snapshot 70 dp from the top, into a new bitmap. It saves
                    // the result through Util.saveShareImageFile and shares with shouldTake false.
                    GoogleMap.SnapshotReadyCallback snapshotReadyCallback = new GoogleMap.SnapshotReadyCallback() {

                        @Override
                        public void onSnapshotReady(Bitmap snapshot) {
                            try {
                                View rootView = getWindow().getDecorView().getRootView();
                                rootView.setDrawingCacheEnabled(true);
                                Bitmap mBmp = rootView.getDrawingCache();
                                // Copies the cache into a fresh bitmap of the same size and config
                                // before drawing the snapshot on top of it.
                                Bitmap bitmap = Bitmap.createBitmap(mBmp.getWidth(), mBmp.getHeight(), mBmp.getConfig());
                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawBitmap(mBmp, 0, 0, null);
                                canvas.drawBitmap(snapshot, 0, Util.convertDpToPixel(70f), null);

                                Util.saveShareImageFile(bitmap, densityDpi);
                                rootView.destroyDrawingCache();

                                shareScreen(ExerciseDetailActivity.this, v, false);

                            } catch (Exception e) {
                                // Any exception while compositing or saving is printed, and the
                                // share step is skipped.
                                e.printStackTrace();
                            }

                        }

                    };
                    mgoogleMap.snapshot(snapshotReadyCallback);
                } else {//图表 不等异步
                    // Chart mode shares at once with shouldTake true, without saving an image here
                    // first.
                    shareScreen(ExerciseDetailActivity.this, v, true);
                }

            }
        });

    }

    /**
     * currentMapChoice is 0 after initGoogleMap, so readiness follows isGoogleMapReady. onMapReady
     * sets that flag and a country-detection event clears it.
     */
    private boolean isMapReady() {

        if (currentMapChoice == 0) {
            return isGoogleMapReady;
        } else {
            return true;
        }

    }

    /**
     * Minutes between the two dates, by float division; 150,000 ms gives 2.5.
     */
    private double getDuration(Date startTime, Date endTime) {
        return (endTime.getTime() - startTime.getTime()) / 60000.0f;
    }

    /**
     * Returns the largest element, or 0 for a null or empty list. Starting from the first element
     * means an all-negative list still returns its real maximum.
     */
    private double getMaxValue(List<Double> list) {
        double maxValue = 0;
        if (list != null && list.size() != 0) {
            maxValue = list.get(0);
            for (double data : list) {
                if (data > maxValue) {
                    maxValue = data;
                }
            }
        }


        return maxValue;
    }

    /**
     * Returns the smallest element, or 0 for a null or empty list. Any -999.0 missing-altitude
     * marker in the list is therefore returned as the minimum.
     */
    private double getMinValue(List<Double> list) {
        double minValue = 0;

        if (list != null && list.size() != 0) {
            minValue = list.get(0);
            for (double data : list) {
                if (data < minValue) {
                    minValue = data;
                }
            }

        }

        return minValue;
    }

    /**
     * The map fragment is added and then hidden, so the chart shows first. Both transactions are
     * committed in that order.
     */
    private void initMap() {
        initGoogleMap();

        hideMap();


    }

    /**
     * Adds a fresh SupportMapFragment to history_map_area and requests the map asynchronously.
     * onMapReady receives it later; until then mgoogleMap keeps whatever value it already held.
     */
    private void initGoogleMap() {
        googleMapFragment = SupportMapFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.history_map_area, googleMapFragment, "Google_Map");
        transaction.commit();
        googleMapFragment.getMapAsync(ExerciseDetailActivity.this);
        currentMapChoice = 0;

    }

    private void refreshMap() {

        refreshGoogleMap();

    }

    /**
     * Clears the map, then after 200 ms on the activity's handler reads the session's GPS points,
     * draws them and fits the camera. The session is read when the delayed task runs, not when it
     * is posted.
     */
    private void refreshGoogleMap() {

        mgoogleMap.clear();

        if (mgoogleMap != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<LatLng> gpsGoogleLatLongList = GPSData.getGoogleLatLongListFromData(session.getGpsDatas());

                    drawGooglePolyLine(gpsGoogleLatLongList);
                    moveGoogleViewToCurrentLocation(gpsGoogleLatLongList);
                }
            }, 200);

        }

    }


    /**
     * move google map
     *
     * @param gpsGoogleLatLongList
     */
    private void moveGoogleViewToCurrentLocation(List<LatLng> gpsGoogleLatLongList) {
        // Fits the camera to the track with 50 px padding. A null or empty list, or no map yet,
        // only logs.
        if (gpsGoogleLatLongList == null || gpsGoogleLatLongList.size() == 0 || mgoogleMap == null) {
            Log.e(TAG, "moveGoogleViewToCurrentLocation error");

        } else {

            final LatLngBounds bounds = getGoogleLatLngBounds(gpsGoogleLatLongList);

            try {
                mgoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } catch (IllegalStateException e) {
                //地图尚未布局完成，布局后再移动
                final View mapView = googleMapFragment.getView();
                // The one-shot layout listener removes itself and retries the same bounds once the
                // map view has been laid out.
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mgoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        }
                    });
                }


            }


        }

    }


    /**
     * Builds the bounds from at most 51 points. Under 50 points all are used; otherwise it takes
     * 50 points stepping by size / 50, plus the last point. With 120 points the step is 2, so
     * indexes 0, 2, ..., 98 and 119 are included. The list must be non-empty, which
     * moveGoogleViewToCurrentLocation checks first.
     */
    @NonNull
    private LatLngBounds getGoogleLatLngBounds(List<LatLng> gpsGoogleLatLongList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        //gps点过多时只取部分点
        int size = gpsGoogleLatLongList.size();
        Log.d(TAG, "onGlobalLayout: size " + size);
        int max = 50;
        if (size < max) {
            for (int i = 0; i < size; i++) {
                builder.include(gpsGoogleLatLongList.get(i));

            }
        } else {
            int newSize = size / max;
            for (int i = 0; i < max; i++) {
                builder.include(gpsGoogleLatLongList.get(i * newSize));
            }
            //最后一个点
            builder.include(gpsGoogleLatLongList.get(gpsGoogleLatLongList.size() - 1));
        }
        return builder.build();
    }

    /**
     * With more than 10 sessions, the position is scaled onto the 10 dots. With 25 sessions,
     * position 12 gives (int) 4.8 = 4 and position 24 gives 9. The matching dot is tinted with
     * indicator_selected and the rest white.
     */
    private void refreshIndicator() {
        int currentIndex = currentPosition;
        //防止越界
        int maxCount = 10;
        int size = historySessions.size();

        if (size > maxCount) {
            currentIndex = (int) (currentPosition * 1.0f / size * maxCount);
        }
        for (int i = 0; i < indicatorList.size(); i++) {
            ImageView imageView = indicatorList.get(i);
            if (i == currentIndex) {
                imageView.setColorFilter(getResources().getColor(R.color.indicator_selected));
            } else {
                imageView.setColorFilter(Color.WHITE);
            }

        }
    }


    /**
     * Rebuilds the dots from scratch, capped at 10.
     */
    private void initIndicators() {
        indicatorList.clear();
        detailPageIndicators.removeAllViews();

        int size = historySessions.size();
        if (size > 10) {
            size = 10;
        }
        for (int i = 0; i < size; i++) {
            addIndicator();
        }

    }

    /**
     * Stores the density and full screen size. densityDpi is passed to every chart and image save;
     * the size is used by saveCurrentScreenSuccessfully.
     */
    private void initDensityDpi() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

    }

    /**
     * An empty list returns without showing anything. Position 0, or any out-of-range position
     * (reset to 0), is shown here directly; other valid positions rely on the page listener added
     * before this call.
     */
    private void setCurrentPagerIndexSafely() {

        final int size = historySessions.size();
        if (size == 0) {
            return;
        }
        if (currentPosition > 0 && currentPosition < size) {
            detailInfoViewPager.setCurrentItem(currentPosition);
        } else {
            currentPosition = 0;
            detailInfoViewPager.setCurrentItem(currentPosition);
            showSessionByPos(currentPosition);

        }

    }

    /**
     * Sets visibility for the session's exercise type and the speed/heart-rate choice, then always
     * rebuilds the chart. A null session only clears the chart area and returns before showChart.
     */
    private void refreshUI() {
        if (session == null) {
            Log.e(TAG, "refreshUI: current session is null! position " + currentPosition);
            showPlainPage();
            return;
        }
        switch (session.exerciseType) {
            // Rope sessions get no map switch or bottom buttons. The speed button shows the chart;
            // otherwise the zone circles show. A map left open from another session is closed.
            case 101://rope
                mapChartSwitch.setVisibility(View.GONE);
                detailBottomBtn.setVisibility(View.GONE);
                detailMiddleBox.setVisibility(View.INVISIBLE);
                speedHeartrateLayout.setVisibility(View.VISIBLE);
                hideBicycleChartButtons();
                if (speedButton.isSelected()) {
                    chartViewBox.setVisibility(View.VISIBLE);
                    midOptionsContainer.setVisibility(View.GONE);
                    heartRateCircleContainer.setVisibility(View.GONE);

                } else {
                    detailBottomBtn.setVisibility(View.GONE);
                    midOptionsContainer.setVisibility(View.VISIBLE);
                    heartRateCircleContainer.setVisibility(View.VISIBLE);


                    refreshCircles();

                }

                if (isShowingMap) {
                    hideMap();
                    isShowingMap = false;
                }
                break;
            // For a bike, the bike heart-rate button swaps the bottom buttons and map switch for
            // the zone circles. An open map is redrawn for this session.
            case 102://bike
                mapChartSwitch.setVisibility(View.VISIBLE);
                speedHeartrateLayout.setVisibility(View.GONE);
                detailMiddleBox.setVisibility(View.VISIBLE);
                midOptionsContainer.setVisibility(View.VISIBLE);
                showBicycleChartButtons();
                if (bicycleHeartRateButton.isSelected()) {

                    detailBottomBtn.setVisibility(View.GONE);
                    heartRateCircleContainer.setVisibility(View.VISIBLE);
                    mapChartSwitch.setVisibility(View.GONE);
                    refreshCircles();
                } else {
                    detailBottomBtn.setVisibility(View.VISIBLE);
                    heartRateCircleContainer.setVisibility(View.GONE);
                    mapChartSwitch.setVisibility(View.VISIBLE);

                }

                if (isShowingMap) {
                    refreshMap();
                }
                break;
            // Codes 103, 108 and 115 share the jogging layout. Speed shows the chart with only the
            // presentation buttons; heart rate shows the circles.
            case 103:
            case 108:
            case 115://jogging
                detailBottomBtn.setVisibility(View.GONE);
                speedHeartrateLayout.setVisibility(View.VISIBLE);
                midOptionsContainer.setVisibility(View.VISIBLE);
                detailMiddleBox.setVisibility(View.VISIBLE);
                if (speedButton.isSelected()) {
                    chartViewBox.setVisibility(View.VISIBLE);
                    detailBottomBtn.setVisibility(View.VISIBLE);
                    mapChartSwitch.setVisibility(View.VISIBLE);
                    heartRateCircleContainer.setVisibility(View.GONE);
                    bicycleChartDataTypeBox.setVisibility(View.GONE);
                    bicyclePrezentationTypeBox.setVisibility(View.VISIBLE);

                } else {
                    hideBicycleChartButtons();
                    detailBottomBtn.setVisibility(View.GONE);
                    heartRateCircleContainer.setVisibility(View.VISIBLE);
                    mapChartSwitch.setVisibility(View.GONE);

                    refreshCircles();
                }

                if (isShowingMap) {
                    refreshMap();
                }
                break;
            // Any other type shows only the heart-rate circles and chart, and closes an open map.
            default://只显示心率
                hideBicycleChartButtons();
                midOptionsContainer.setVisibility(View.VISIBLE);
                speedHeartrateLayout.setVisibility(View.GONE);
                detailBottomBtn.setVisibility(View.GONE);
                detailMiddleBox.setVisibility(View.GONE);
                heartRateCircleContainer.setVisibility(View.VISIBLE);
                mapChartSwitch.setVisibility(View.INVISIBLE);

                refreshCircles();
                if (isShowingMap) {
                    hideMap();
                    isShowingMap = false;
                }

                break;
        }
        showChart();//after map set
    }

    private void hideBicycleChartButtons() {
        bicycleChartDataTypeBox.setVisibility(View.GONE);
        bicyclePrezentationTypeBox.setVisibility(View.GONE);
    }

    private void showBicycleChartButtons() {
        bicycleChartDataTypeBox.setVisibility(View.VISIBLE);
        bicyclePrezentationTypeBox.setVisibility(View.VISIBLE);
    }

    /**
     * Each zone circle gets its duration and the session total, both divided by 60 first; for
     * example, 600 and 1800 are passed as 10 and 30.
     */
    private void refreshCircles() {
        fatBurnCircle.setMinute(session.fatBurnDuration / 60.0f, session.duration / 60.0f);
        cardioCircle.setMinute(session.cardioDuration / 60.0f, session.duration / 60.0f);
        anaerobicCircle.setMinute(session.anaerobicDuration / 60.0f, session.duration / 60.0f);
        peakCircle.setMinute(session.peakDuration / 60.0f, session.duration / 60.0f);
    }

    /**
     * Only clears the chart container; the other views keep their last state.
     */
    private void showPlainPage() {
        exerciseChartView.removeAllViews();
    }

    /**
     * An out-of-range position only logs and leaves the previous session on screen.
     */
    private void showSessionByPos(int position) {
        Log.d(TAG, "showSessionByPos() called with: position = [" + position + "]");
        final int size = historySessions.size();
        if (position < size) {
            session = historySessions.get(position);


            refreshUI();

        } else {
            Log.e(TAG, "showSessionByPos: out of index -- currentPosition " + position + " size " + size);

        }


    }


    /**
     * Each hide or show is its own committed transaction on the current googleMapFragment.
     */
    private void hideGoogleMap() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(googleMapFragment);
        transaction.commit();
    }

    private void showGoogleMap() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(googleMapFragment);
        transaction.commit();
    }

    /**
     * Restores the chart, middle box and bottom buttons, and sets the switch icon to the map
     * picture. Callers set isShowingMap themselves.
     */
    private void hideMap() {
        hideGoogleMap();
        detailMiddleBox.setVisibility(View.VISIBLE);
        chartViewBox.setVisibility(View.VISIBLE);
        detailBottomBtn.setVisibility(View.VISIBLE);
        mapChartSwitch.setImageResource(R.drawable.map_view);
    }

    private void showMap() {//显示地图时，隐藏图表
        showGoogleMap();
        // The chart views go INVISIBLE rather than GONE, so they keep their place in the layout.
        detailMiddleBox.setVisibility(View.INVISIBLE);
        chartViewBox.setVisibility(View.INVISIBLE);
        detailBottomBtn.setVisibility(View.INVISIBLE);
        mapChartSwitch.setImageResource(R.drawable.chart_view);

    }


    private void showMapNotReadyAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.map_title)
                .setMessage(R.string.map_is_not_ready_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /*
    when screen available
     */
    private boolean saveCurrentScreenSuccessfully() {
        // Forces the root view to the stored screen size, lays it out, builds the drawing cache
        // and saves it. Returns true when Util.saveShareImageFile gives back a file.
        // initDensityDpi must have set mScreenWidth and mScreenHeight first, or the view is
        // measured to zero size.
        boolean result = false;


        View rootView = getWindow().getDecorView().getRootView();

        rootView.setDrawingCacheEnabled(true);

        rootView.measure(View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mScreenHeight, View.MeasureSpec.EXACTLY));
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        rootView.buildDrawingCache();

        //init and save
        Bitmap bitmap = rootView.getDrawingCache();

        File file = Util.saveShareImageFile(bitmap, densityDpi);
        rootView.destroyDrawingCache();

        if (file != null) {
            result = true;
        }


        return result;
    }


    private void shareScreen(final ExerciseDetailActivity context, final View view, boolean shouldTake) {


        // Only the view's own context is used, cast to Activity; the context parameter is not
        // read.
        Util.shareScreen((Activity) view.getContext(), null, shouldTake);



    }


    /**
     * Stores the map, turns off its zoom controls and marks it ready, which lets the map switch
     * show it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mgoogleMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        isGoogleMapReady = true;

    }


    /**
     * Clears the chart area and rebuilds the series for the session's type from scratch, then adds
     * one new chart that fills the container. Each branch sets the axis labels, then loads the
     * data. When emptyChart is set, it hides the background image and adds no chart.
     */
    private void showChart() {
        exerciseChartView.removeAllViews();
        chartBackgroundImg.setVisibility(View.VISIBLE);
        ExerciseChartView chartView;
        switch (session.exerciseType) {
            case 102://bike

                setBicycleYAxiesViews();
                setPresentationOptionViews();
                initBicycleData();
                // For a bike, choosing heart rate replaces the axis labels just set with the
                // heart-rate ones.
                if (!bicycleHeartRateButton.isSelected()) {
                    if (emptyChart) {
                        chartBackgroundImg.setVisibility(View.INVISIBLE);
                    } else {
                        chartView = getBicycleChartView();
                        exerciseChartView.addView(chartView.getChart(), ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    }
                } else {
                    setHeartRateYAxiesViews();
                    initHeartRateData();
                    if (emptyChart) {
                        chartBackgroundImg.setVisibility(View.INVISIBLE);
                    } else {
                        // The heart-rate chart passes heartRateValues as the only series, with the
                        // second list null, and uses that list's range for both axes. The session
                        // start date is also handed to the chart.
                        final ExerciseChartView chartView1 = new ExerciseChartView(3,
                                0, chartDuration, densityDpi, this,
                                heartRateValues, null,
                                XValues, effectiveIntervalList, Color.parseColor(KCAL_COLOR), Color.parseColor(JUMPS_COLOR),
                                getMaxValue(heartRateValues), getMinValue(heartRateValues), getMaxValue(heartRateValues), getMinValue(heartRateValues), 0.1666666716337204);
                        chartView1.setStartDate(session.startTime);
                        chartView1.getChart().setTag(CHART_TAG_HEART_RATE);
                        exerciseChartView.addView(chartView1.getChart(), ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    }
                }
                break;
            case 101://rope
                setRopeYAxiesViews();

                initRopeData();
                // For rope, speedButton picks the calorie and jump chart; otherwise the heart-rate
                // chart is drawn.
                if (speedButton.isSelected()) {
                    if (emptyChart) {
                        chartBackgroundImg.setVisibility(View.INVISIBLE);
                    } else {

                        chartView = new ExerciseChartView(2,
                                0, chartDuration, densityDpi, this,
                                calorieValues, jumpSpeedValues,
                                XValues, effectiveIntervalList, Color.parseColor(KCAL_COLOR), Color.parseColor(JUMPS_COLOR),
                                getMaxValue(calorieValues), getMinValue(calorieValues), getMaxValue(jumpSpeedValues), getMinValue(jumpSpeedValues), 0.1666666716337204);
                        exerciseChartView.addView(chartView.getChart(), ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    }
                } else {

                    setHeartRateYAxiesViews();
                    initHeartRateData();
                    if (emptyChart) {
                        chartBackgroundImg.setVisibility(View.INVISIBLE);
                    } else {
                        final ExerciseChartView chartView1 = new ExerciseChartView(3,
                                0, chartDuration, densityDpi, this,
                                heartRateValues, null,
                                XValues, effectiveIntervalList, Color.parseColor(KCAL_COLOR), Color.parseColor(JUMPS_COLOR),
                                getMaxValue(heartRateValues), getMinValue(heartRateValues), getMaxValue(heartRateValues), getMinValue(heartRateValues), 0.1666666716337204);
                        chartView1.setStartDate(session.startTime);

                        exerciseChartView.addView(chartView1.getChart(), ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    }
                }

                break;

            case 103:
            case 108:
            case 115://jogging
                // Jogging sets its axes and presentation buttons only in speed mode; the
                // heart-rate chart below always spans chartDuration.
                if (speedButton.isSelected()) {
                    setJoggingYAxiesViews();
                    setPresentationOptionViews();
                    initJoggingData();
                    if (emptyChart) {
                        chartBackgroundImg.setVisibility(View.INVISIBLE);
                    } else {
                        chartView = getJoggingChartView();
                        exerciseChartView.addView(chartView.getChart(), ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    }
                } else {
                    setHeartRateYAxiesViews();
                    initHeartRateData();
                    if (emptyChart) {
                        chartBackgroundImg.setVisibility(View.INVISIBLE);
                    } else {
                        final ExerciseChartView chartView1 = new ExerciseChartView(3,
                                0, chartDuration, densityDpi, this,
                                heartRateValues, null,
                                XValues, effectiveIntervalList, Color.parseColor(KCAL_COLOR), Color.parseColor(JUMPS_COLOR),
                                getMaxValue(heartRateValues), getMinValue(heartRateValues), getMaxValue(heartRateValues), getMinValue(heartRateValues), 0.1666666716337204);
                        chartView1.setStartDate(session.startTime);
                        chartView1.getChart().setTag(CHART_TAG_HEART_RATE);
                        exerciseChartView.addView(chartView1.getChart(), ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    }
                }
                break;

            default:

                setHeartRateYAxiesViews();

                initHeartRateData();
                if (emptyChart) {
                    chartBackgroundImg.setVisibility(View.INVISIBLE);
                } else {
                    final ExerciseChartView chartView1 = new ExerciseChartView(3,
                            0, chartDuration, densityDpi, this,
                            heartRateValues, null,
                            XValues, effectiveIntervalList, Color.parseColor(KCAL_COLOR), Color.parseColor(JUMPS_COLOR),
                            getMaxValue(heartRateValues), getMinValue(heartRateValues), getMaxValue(heartRateValues), getMinValue(heartRateValues), 0.1666666716337204);
                    chartView1.setStartDate(session.startTime);
                    exerciseChartView.addView(chartView1.getChart(), ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                }
                break;

        }

    }

    /**
     * Jogging chart: duration mode spans chartDuration minutes and distance mode spans
     * session.distance / 1000. The second argument is 2 in both cases.
     */
    private ExerciseChartView getJoggingChartView() {
        ExerciseChartView chartView;
        if (chartPresentationType == PRESENTATION_TYPE_DURATION) {
            chartView = new ExerciseChartView(0,
                    2, chartDuration, densityDpi, this,
                    altitudeValues, speedValues,
                    XValues, effectiveIntervalList, Color.parseColor(ELEVATION_COLOR), Color.parseColor(SPEED_COLOR),
                    getMaxValue(altitudeValues), getMinValue(altitudeValues), getMaxValue(speedValues), getMinValue(speedValues), 0.1666666716337204);

        } else {
            Log.d(TAG, "getJoggingChartView:  session.distance " + session.distance);
            chartView = new ExerciseChartView(1,
                    2, session.distance / 1000.0f, densityDpi, this,//km
                    altitudeValues, speedValues,
                    XValues, effectiveIntervalList, Color.parseColor(ELEVATION_COLOR), Color.parseColor(SPEED_COLOR),
                    getMaxValue(altitudeValues), getMinValue(altitudeValues), getMaxValue(speedValues), getMinValue(speedValues), 0.1666666716337204);

        }
        return chartView;


    }


    /**
     * The flag stops a second copy of the dialog from stacking while one is open. It is cleared
     * only when OK is pressed, since the dialog cannot be cancelled.
     */
    private void showSyncingSessionAlert() {
        if (!isShowingSyncingSessionAlert) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.exercise_session_syncing_title)
                    .setMessage(R.string.exercise_session_syncing_message)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isShowingSyncingSessionAlert = false;

                        }
                    })
                    .setCancelable(false)
                    .show();
            isShowingSyncingSessionAlert = true;
        }
    }


    boolean isShowingSyncingSessionAlert = false;
    boolean isShowingSyncingCompletionAlert = false;

    /**
     * Same single-instance guard as the syncing alert. Pressing OK also recreates the activity,
     * which reloads the session list in onCreate.
     */
    private void showSyncingSessionCompletionAlert() {

        if (!isShowingSyncingCompletionAlert) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.exercise_session_syncing_title)
                    .setMessage(R.string.exercise_session_syncing_completion_message)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isShowingSyncingCompletionAlert = false;
                            recreate();
                        }
                    })
                    .setCancelable(false)
                    .show();
            isShowingSyncingCompletionAlert = true;
        }
    }


    /**
     * The activity is registered on the event bus only while resumed, so events posted while it is
     * paused are not delivered here.
     */
    @Override
    public void onPause() {
        super.onPause();
        Util.getEventBus().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);

    }

    //国家检测结果返回后重新加载地图
    public void onEventMainThread(NetworkRequestResultEvents.CountryDetectionResultEvent event) {
        // On a country-detection result, a failed one first starts a rough detection. The map
        // fragment is then replaced by a new one and marked not ready until its onMapReady. An
        // open map is closed back to the chart; otherwise the new fragment is hidden.
        if (!event.isSuccess) {
            Util.detectCountryCodeRoughly();
        }
        if (googleMapFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(googleMapFragment).commit();
        }
        isGoogleMapReady = false;
        initGoogleMap();//地图只隐藏 根据用户是否按地图按钮判断是否显示

        if (isShowingMap) {
            hideMap();
            isShowingMap = false;
        } else {
            hideGoogleMap();
        }

    }


}
