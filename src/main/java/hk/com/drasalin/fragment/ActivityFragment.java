/*
 * Drives a dashboard screen that shows sports statistics, with optional heart rate, or sleep
 * statistics for one day, week or month. It also shows a live heart rate readout and offers a
 * quick bracelet-sync button. The date pager, viewPager with TopPagerAdapter, maps each page
 * position to an offset from today through getTheDate. Selecting a page updates currentPageDate
 * and posts MSG_UPDATE_UI, and UIHandler then redraws the chart, the swipeable summary pages and
 * the three time circles from DataManager data. Most methods read the shared state
 * currentPageDate, currentActivityType and currentPageType. Bus events switch between sports and
 * sleep, report sync progress and trigger refreshes, while onResume/onPause and onHiddenChanged
 * start and stop event delivery, the heart rate subscription and a timer that stores the latest
 * heart rate every minute.
 */
package hk.com.drasalin.fragment;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.ActiveAndroid;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.ArchonActivity;
import hk.com.drasalin.activity.ExerciseDetailActivity;
import hk.com.drasalin.activity.SyncActivity;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SleepRecordData;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.Theme;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.SleepChartView;
import hk.com.drasalin.view.TimeCircle;
import hk.com.drasalin.view.chart.ActivityChartHeartrateView;
import hk.com.drasalin.view.chart.ActivityCharts;
import hk.com.drasalin.view.chart.ILCombinedChart;
import hk.com.drasalin.view.chart.MixedBarChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements the immediate heart rate listener, so DataManager can push readings to
 * didReceiveHeartrate and timeouts to didTimedOutHeartrate while this fragment is subscribed.
 */
@Deprecated
public class ActivityFragment extends Fragment implements ArchonBLE.ImmediateHeartrateListener {
    private static final String TAG = "ActivityFragment";
    /**
     * The only message UIHandler acts on. Every sender removes pending copies first, so a burst of
     * requests in one loop turn collapses into a single redraw.
     */
    private static final int MSG_UPDATE_UI = 0;
    /**
     * Page granularity kept in currentPageType. The same 0, 1 and 2 are passed as the first
     * ActivityCharts argument in prepareBarChart.
     */
    public final static int DAILY_PAGE = 0;
    public final static int WEEKLY_PAGE = 1;
    public final static int MONTHLY_PAGE = 2;
    public static final float bitmapCutStart = 0.0f;
    @Bind(R.id.dashboard_pager)
    ViewPager dashboardPager;
    @Bind(R.id.top_part_view_pager)
    ViewPager viewPager;
    @Bind(R.id.dashboard_page_indicator_view)
    LinearLayout dashboardPageIndicatorView;
    @Bind(R.id.previous_day_button)
    ImageView previousDayButton;
    @Bind(R.id.latter_day_button)
    ImageView latterDayButton;
    @Bind(R.id.activity_date_selector)
    TextView dateSelector;
    @Bind(R.id.activity_chart_view)
    RelativeLayout barChartView;
    @Bind(R.id.first_time_circle)
    TimeCircle firstTimeCircle;
    @Bind(R.id.second_time_circle)
    TimeCircle secondTimeCircle;
    @Bind(R.id.third_time_circle)
    TimeCircle thirdTimeCircle;
    @Bind(R.id.first_time_circle_label)
    TextView firstCircleLabel;
    @Bind(R.id.second_time_circle_label)
    TextView secondCircleLabel;
    @Bind(R.id.third_time_circle_label)
    TextView thirdCircleLabel;

    // assigned views
    @Bind(R.id.sleep_chart)
    SleepChartView sleepChartView;
    @Bind(R.id.sleep_chart_box)
    HorizontalScrollView horizontalSleepScrollView;
    @Bind(R.id.sleep_chart_labels_box)
    ViewGroup sleepChartLabelsBox;

    @Bind(R.id.heartrate_view)
    ActivityChartHeartrateView heartrateView;
    @Bind(R.id.heartrate_container)
    RelativeLayout heartrateContainer;
    @Bind(R.id.heartrate_icon)
    ImageView heartrateIcon;
    @Bind(R.id.chart_top_icon)
    ImageView chartTopIcon;

    @Bind(R.id.activity_complete_percent_label)
    TextView completePercentLabel;

    @Bind(R.id.activity_pair_button)
    ImageView deviceButton;
    @Bind(R.id.btn_measure)
    Button realTimeHrmButton;
    @Bind(R.id.heartrate_backgroundview)
    ImageView heartrateBackgroundView;
    @Bind(R.id.heartrate_textview)
    TextView heartrateTextView;

    /**
     * Holders for the inflated dashboard pages, replaced by showSportsAppearance and
     * showSleepAppearance. heartratePageViewHolder is null whenever the heart rate page is turned
     * off.
     */
    private StepsSleepPageViewHolder sleepPageViewHolder;
    private StepsSleepPageViewHolder stepsPageViewHolder;
    private HeartratePageViewHolder heartratePageViewHolder;
    @Bind(R.id.activity_share_button)
    ImageView shareButton;
    @Bind(R.id.activity_quick_sync_button)
    ImageView quickSyncButton;
    /**
     * Spins the quick sync icon while a sync runs. It is created in initSyncAnimator, started by
     * restartSyncAnimator and ended by pauseSyncAnimator.
     */
    ObjectAnimator syncButtonAnimator;

    private ProgressDialog shareProgressDialog;
    /**
     * Scratch calendar shared by initCurrentPageDate and getSelectorText. Each use sets its time
     * first, so nothing carries over between calls.
     */
    Calendar utilCalendar;
    /**
     * The date the whole screen reflects; charts, summaries and the selector label are all built
     * from it.
     */
    Date currentPageDate;
    /**
     * Holds SPORT_ACTIVITY_STATUS or SLEEP_ACTIVITY_STATUS and picks which data source every
     * refresh method uses.
     */
    int currentActivityType;
    /**
     * Holds DAILY_PAGE, WEEKLY_PAGE or MONTHLY_PAGE, which sets the unit for page offsets, dates
     * and labels.
     */
    int currentPageType;
    List<ImageView> dashboardPageIndicators;
    List<View> dashboardPages;
    TopPagerAdapter adapter;
    int densityDpi;
    /**
     * 0 for the steps or sleep page, 1 for the heart rate page; refreshTimeCircles uses it to
     * choose what the circles show.
     */
    int selectedDashboardPageIndex;

    List<SportsData> daySportsData;
    /**
     * Set to 1 when dashboard page 0 is selected and 0 otherwise, then handed to ActivityCharts.
     */
    private int currentChartSequence;
    /**
     * 0 is the default chart, 1 is toggled by heartrateIcon and 2 by chartTopIcon. Each toggle
     * only leaves mode 0 or returns to it, so modes 1 and 2 can't be entered from each other.
     */
    private int currentDisplayMode;

    List<SleepRecordData> sleepRecordDatas;

    Theme currentTheme;
    ActivityCharts activityCharts;

    LayoutInflater inflater;
    ActivityChartHeartrateView.HeartrateViewListener heartrateViewListener;
    View.OnClickListener selectorClickListener;

    DataManager dataManager = DataManager.getDataManager();

    int currentPageSelectedPosition;
    /**
     * Number of date pages: a summary count plus 1200 padding pages (720 + 480 equals
     * EXTRA_PAGES_FOR_ONE_SIDE * 2). Today's page sits at pageCount - EXTRA_PAGES_FOR_ONE_SIDE -
     * 1.
     */
    int pageCount = 720 + 480;

    /**
     * While true, onPageSelected keeps currentPageDate instead of deriving it from the new
     * position, so a programmatic jump made after a dialog choice doesn't move the date. Any
     * scroll-state change clears it.
     */
    private boolean willkeepCurrentDate = true;

    public final static int SPORT_ACTIVITY_STATUS = 0;
    public final static int SLEEP_ACTIVITY_STATUS = 1;

    /**
     * Example: a summary count of 30 gives pageCount 1230 and today's position 629. That leaves
     * 600 later pages (630 to 1229) for future dates and 629 earlier ones.
     */
    public final static int EXTRA_PAGES_FOR_ONE_SIDE = 600;

    public ActivityFragment() {
        super();
    }

    private void initCommonViews() {
        // Both arrows step the date pager by one page with a smooth scroll. That scroll reports a
        // scroll-state change, which clears willkeepCurrentDate, so onPageSelected recomputes the
        // date.
        previousDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });

        latterDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        // Both listener fields are created in initListeners, which onCreateView runs first;
        // attaching them any earlier would pass null.
        dateSelector.setOnClickListener(selectorClickListener);
        heartrateView.setListener(heartrateViewListener);

        shareButton.setVisibility(View.VISIBLE);
        // The click only posts a ScreenShotEvent on the bus; capturing and sharing happen wherever
        // that event is handled.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.getEventBus().post(new CommonEvents.ScreenShotEvent());
            }
        });

        quickSyncButton.setVisibility(View.VISIBLE);
        quickSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no active device, only the no-device alert is shown. Otherwise the sync
                // dialog opens and the value returned by job.start() picks the outcome.
                ArchonActivity activity = (ArchonActivity) getActivity();

                ArchonDevice activeDevice = DataManager.getDataManager().getActiveArchonDevice();
                if (activeDevice == null) {
                    activity.showNoDeviceAlert();
                    return;
                }
                SyncBraceletJob job = activity.getSyncBraceletJob();
                activity.showDeviceSyncDialog();
                // Stays 0 when there is no job, so that case falls through to the failure branch
                // below.
                int result = 0;
                if (job != null) {
                    // The spinner starts before start() so it is already turning when job events
                    // arrive; the BLE job event handlers end it.
                    restartSyncAnimator();
                    result = job.start();
                }
                // 1 flags the sync as started by the user, and 2 shows the already-syncing alert.
                // Any other value cancels the device sync and shows the failure alert.
                if (result == 1) {
                    ArchonApplication.getInstance().setSyncedBraceletByUser(true);
                } else if (result == 2) {
                    activity.showBraceletSyncingAlert();
                } else {
                    activity.cancelSyncDevice();
                    Log.e(TAG, "syncBraceletJob something wrong");
                    activity.showFailToSyncBraceletAlert();
                }
            }
        });

        deviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SyncActivity.class));
            }
        });

        chartTopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on the sports chart. It flips between modes 0 and 2, swaps the icon to
                // match, and rebuilds the chart for the current date; in mode 1 a tap does
                // nothing.
                if (currentActivityType == SPORT_ACTIVITY_STATUS) {
                    if (currentDisplayMode == 0) {
                        currentDisplayMode = 2;
                        chartTopIcon.setImageResource(R.drawable.chart_icon_default_sports_disabled);
                        prepareBarChart(currentPageDate);
                    } else if (currentDisplayMode == 2) {
                        currentDisplayMode = 0;
                        chartTopIcon.setImageResource(R.drawable.chart_icon_default_sports);
                        prepareBarChart(currentPageDate);
                    }
                }
            }
        });

        heartrateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between modes 0 and 1 whatever the activity type, swapping the icon and
                // rebuilding the chart; in mode 2 a tap does nothing.
                if (currentDisplayMode == 0) {
                    currentDisplayMode = 1;
                    heartrateIcon.setImageResource(R.drawable.icon_heartrate_disabled);
                    prepareBarChart(currentPageDate);
                } else if (currentDisplayMode == 1) {
                    currentDisplayMode = 0;
                    heartrateIcon.setImageResource(R.drawable.icon_heartrate);
                    prepareBarChart(currentPageDate);
                }
            }
        });
    }


    private void initListeners() {
        heartrateViewListener = new ActivityChartHeartrateView.HeartrateViewListener() {
            @Override
            public void onSessionButtonPressed(List<SportsSession> sessions, int index) {
                // Opens the detail screen for the tapped session with its id, a list status of 3,
                // and its position in the list of all completed sessions. indexOf yields -1 if the
                // session is not in that list.
                SportsSession session = sessions.get(index);
                int indexSession = SportsSession.getAllCompletedSession().indexOf(session);
                Intent intent = new Intent(getActivity(), ExerciseDetailActivity.class);
                intent.putExtra("sessionId", session.getId());
                intent.putExtra("HISTORY_LIST_STATUS", 3);
                intent.putExtra("HISTORY_ITEM_POS", indexSession);
                startActivity(intent);
                StringBuilder detailInfo = new StringBuilder();
                detailInfo.append("session index ").append(index).append("selected");
            }
        };

        selectorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers three items that depend on the page type. The item matching
                // the current granularity jumps to the current period's page, and the other two
                // switch granularity.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.date_selector_title);
                switch (currentPageType) {
                    case DAILY_PAGE:
                        dialog.setItems(ArchonApplication.getInstance().getResources().getStringArray(R.array.daily_picker_items), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set just before switching, so the adapter swap and page jump
                                // keep currentPageDate. Going from day to week therefore lands on
                                // the week containing the day being viewed.
                                setWillKeepCurrentDate();
                                switch (which) {
                                    case 0:
                                        switchToToday();
                                        break;
                                    case 1:
                                        switchToWeekly();
                                        break;
                                    case 2:
                                        switchToMonthly();
                                        break;
                                }
                            }
                        });
                        break;
                    case WEEKLY_PAGE:
                        dialog.setItems(ArchonApplication.getInstance().getResources().getStringArray(R.array.weekly_picker_items), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setWillKeepCurrentDate();
                                switch (which) {
                                    case 0:
                                        switchToDaily();
                                        break;
                                    case 1:
                                        switchToThisWeek();
                                        break;
                                    case 2:
                                        switchToMonthly();
                                        break;
                                }
                            }
                        });
                        break;
                    case MONTHLY_PAGE:
                        dialog.setItems(ArchonApplication.getInstance().getResources().getStringArray(R.array.mothly_picker_items), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setWillKeepCurrentDate();
                                switch (which) {
                                    case 0:
                                        switchToDaily();
                                        break;
                                    case 1:
                                        switchToWeekly();
                                        break;
                                    case 2:
                                        switchToThisMonth();
                                        break;
                                }
                            }
                        });
                        break;
                }
                dialog.show();
            }
        };
    }

    private void initCurrentPageDate() {
        // Starts from now with the hour forced to 4; minutes and seconds keep their current
        // values. utilCalendar must already exist, which onCreateView ensures.
        currentPageDate = new Date();
        utilCalendar.setTime(currentPageDate);
        utilCalendar.set(Calendar.HOUR_OF_DAY, 4);
        currentPageDate = utilCalendar.getTime();
    }

    /**
     * Order matters here. utilCalendar comes before initCurrentPageDate, and showThemeApperance
     * comes before anything reading currentTheme colours. initListeners precedes initCommonViews,
     * and initDashboard precedes initSportsViews, whose refreshDashboardPager calls
     * notifyDataSetChanged on the dashboard adapter.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activity, container, false);
        ButterKnife.bind(this, root);
        this.inflater = inflater;
        utilCalendar = Calendar.getInstance();
        initCurrentPageDate();
        currentActivityType = SPORT_ACTIVITY_STATUS;
        showThemeApperance();
        initWindowsAttributes();
        initListeners();
        initCommonViews();
        initDashboard();
        initSportsViews();
        initSyncAnimator();
        return root;
    }

    private void initSyncAnimator() {
        // Rotates the sync icon from 360 to 0 degrees every 600 ms, repeating until ended; 0 and
        // 360 look the same, so each restart is seamless.
        syncButtonAnimator = ObjectAnimator.ofFloat(this.quickSyncButton, "rotation", 360, 0);
        syncButtonAnimator.setDuration(600);
        syncButtonAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        syncButtonAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * Rebuilds the date pager for the current pageCount and date, then queues exactly one redraw.
     */
    private void refreshActivityFragmentUI() {
        refreshPagerAdapter();
        UIHandler.removeMessages(MSG_UPDATE_UI);
        UIHandler.sendEmptyMessage(MSG_UPDATE_UI);
    }

    /**
     * The page list starts empty and is filled later by showSportsAppearance or
     * showSleepAppearance.
     */
    private void initDashboard() {
        dashboardPages = new ArrayList<>();
        dashboardPageIndicators = new ArrayList<>();
        DashboardPagerAdapter adapter = new DashboardPagerAdapter();
        dashboardPager.setAdapter(adapter);
        selectedDashboardPageIndex = 0;
        dashboardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedDashboardPageIndex = position;
                refreshDashboardIndicator(position);
                refreshTimeCircles();
                if (position == 0) {
                    currentChartSequence = 1;
                } else {
                    currentChartSequence = 0;
                }
                prepareBarChart(currentPageDate);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void refreshDashboardIndicator(int position) {
        // The dot at position gets the selected colour and every other dot turns white; a position
        // past the end leaves them all white.
        for (int i = 0; i < dashboardPageIndicators.size(); ++i) {
            ImageView imageView = dashboardPageIndicators.get(i);
            if (i == position) {
                imageView.setColorFilter(getContext().getResources().getColor(R.color.indicator_selected));
            } else {
                imageView.setColorFilter(Color.WHITE);
            }
        }
    }

    private void refreshDashboardPager() {
        // The dot row is visible only when there is more than one page.
        if (dashboardPages.size() > 1) {
            dashboardPageIndicatorView.setVisibility(View.VISIBLE);
            initDashboardIndicators(dashboardPages.size());
        } else {
            dashboardPageIndicatorView.setVisibility(View.GONE);
            initDashboardIndicators(0);
        }
        // Rebuilds the dots for the actual page count after either branch; with a single page the
        // row stays hidden.
        initDashboardIndicators(dashboardPages.size());
        // Makes the dashboard pager drop and re-add its views, which the appearance methods have
        // just replaced.
        dashboardPager.getAdapter().notifyDataSetChanged();
        UIHandler.removeMessages(MSG_UPDATE_UI);
        UIHandler.sendEmptyMessage(MSG_UPDATE_UI);
    }

    private void initDashboardIndicators(int number) {
        // Replaces both the dot list and the row's children with number fresh dots, then marks the
        // first as selected.
        dashboardPageIndicators = new ArrayList<>();
        dashboardPageIndicatorView.removeAllViews();
        for (int i = 0; i < number; ++i) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.home_point);
            imageView.setPadding(10, 0, 10, 0);
            dashboardPageIndicatorView.addView(imageView);
            dashboardPageIndicators.add(imageView);
        }
        refreshDashboardIndicator(0);
    }

    private void initSportsViews() {
        // Builds the sports dashboard, summaries and chart for today before the date pager exists,
        // so the first screen renders immediately.
        showSportsAppearance();
        prepareThreeTimeCircleAndDashBoard(currentPageDate);
        currentChartSequence = 1;
        currentDisplayMode = 0;

        prepareBarChart(currentPageDate);

        adapter = new TopPagerAdapter(getChildFragmentManager());
        // Sized from the daily sports summary count; with 30 summaries pageCount is 1230 and the
        // pager opens on item 629, today.
        pageCount = dataManager.getSportsDailySummaryCount() + EXTRA_PAGES_FOR_ONE_SIDE * 2;

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pageCount - EXTRA_PAGES_FOR_ONE_SIDE - 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Redraws are coalesced: any queued update is removed before deciding the date and
                // sending a new one.
                currentPageSelectedPosition = position;
                UIHandler.removeMessages(MSG_UPDATE_UI);
                if (!willkeepCurrentDate) {
                    // The offset is today's position minus the selected position. With pageCount
                    // 1230, position 627 gives getTheDate(2), two days, weeks or months back;
                    // positions above 629 give negative offsets, meaning future periods.
                    currentPageDate = getTheDate(pageCount - EXTRA_PAGES_FOR_ONE_SIDE - 1 - currentPageSelectedPosition);
                }
                UIHandler.sendEmptyMessage(MSG_UPDATE_UI);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fires on every drag or settle, so user swipes always recompute the date;
                // setWillKeepCurrentDate has to be called right before a programmatic jump for the
                // date to survive it.
                resetWillKeepCurrentDate();
            }
        });
    }

    private void initWindowsAttributes() {
        // Reads the display density once; prepareBarChart hands it to the sleep bar charts.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
    }

    @Override
    public void onPause() {
        // Undoes what onResume set up. It stops bus delivery, ends the spinner, drops the heart
        // rate subscription and cancels the periodic save.
        super.onPause();
        Util.getEventBus().unregister(this);
        pauseSyncAnimator();
        dataManager.unsubscribeImmediateHeartrateMonitoring(this);
        ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
        // For an active device of type 9, the BLE manager is cast to AA01BLEManager to end its
        // real-time heart rate job; other device types are left alone.
        if ((archonDevice != null) && (archonDevice.deviceType == 9)) {
            ((AA01BLEManager) (archonDevice.bleManager())).requestEndActivityRealtimeHeartrateJob();
        }
        stopSavingHeartbeatPeriodically();
    }

    @Override
    public void onResume() {
        // Registers for bus events and queues a redraw, so data changed while paused appears on
        // return.
        super.onResume();
        Util.getEventBus().register(this);
        UIHandler.removeMessages(MSG_UPDATE_UI);
        UIHandler.sendEmptyMessage(MSG_UPDATE_UI);
        boolean enablethis = SharePreferenceManager.getShowHeartrateInActivityGraph();
        heartrateIcon.setVisibility(enablethis ? View.VISIBLE : View.INVISIBLE);
        // Returns whether heart rate data already exists, which decides whether the live heart
        // rate box is shown.
        boolean existingHeartrateData = dataManager.subscribeImmediateHeartrateMonitoring(this);
        ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
        if ((archonDevice != null) && (archonDevice.deviceType == 9)) {
            ((AA01BLEManager) (archonDevice.bleManager())).requestActivityRealtimeHeartrateJob();
        }
        heartrateContainer.setVisibility(existingHeartrateData ? View.VISIBLE : View.GONE);
        // Restarts the save cycle that onPause cancelled, first run after five seconds.
        startSavingHeartbeatPeriodically();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(ArchonApplication.getInstance().getResources().getString(R.string.share));
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.menu_activity_fragment_share, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The three share items are reported as handled by returning true; any other item returns
        // false so other handlers can take it.
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.share_activity_qq:
            case R.id.share_activity_wechat:
            case R.id.share_activity_weibo:
                break;
            default:
                return false;
        }
        return true;
    }

    private void showShareProgressDialog() {
        // The dialog is created on first use and reused afterwards, and show is skipped while it
        // is already visible.
        if (shareProgressDialog == null) {
            shareProgressDialog = new ProgressDialog(getActivity());
            shareProgressDialog.setMessage(ArchonApplication.getInstance().getString(R.string.share));
        }
        if (!shareProgressDialog.isShowing()) {
            shareProgressDialog.show();
        }
    }

    private void dismissShareProgressDialog() {
        if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
            shareProgressDialog.dismiss();
        }
    }

    /**
     * Built without an explicit looper, so it posts to the looper of the thread that constructs
     * the fragment. Each MSG_UPDATE_UI rebuilds the chart, the summaries and circles, and the
     * selector label for currentPageDate; with no date set it does nothing.
     */
    Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_UI:
                    if (currentPageDate != null) {
                        prepareBarChart(currentPageDate);
                        prepareThreeTimeCircleAndDashBoard(currentPageDate);
                        dateSelector.setText(getSelectorText());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private List<Double> getDailySportsDataset(Date date) {
        List<Double> resultList = dataManager.getDailyDisplaySportsCarlories(date);
        for (double l : resultList) {
            new StringBuilder().append(l).append(" ");
        }
        return resultList;
    }

    private List<Double> getWeeklySportsDataset(Date date) {
        return dataManager.getWeeklyDisplaySportsCarlories(date);
    }

    private List<Double> getMonthlySportsDataset(Date date) {
        return dataManager.getMonthlyDisplaySportsCarlories(date);
    }

    private String getSelectorText() {
        // Labels the current period. It shows the localised today, this week or this month text
        // when the date falls in the current period; otherwise it formats the date with or without
        // the year, depending on withinSameYear. Unknown page types leave the empty string.
        String result = "";
        Date date = currentPageDate;
        switch (currentPageType) {
            // daily page
            case DAILY_PAGE:
                if (DateUtil.withinToday(date)) {
                    result = ArchonApplication.getInstance().getResources().getString(R.string.today_text);
                } else {
                    if (withinSameYear(date)) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.day_with_month));
                        result = simpleDateFormat.format(date);
                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.day_with_month_with_year));
                        result = simpleDateFormat.format(date);
                    }
                }
                break;
            // weekly page
            case WEEKLY_PAGE:
                if (DateUtil.withinThisWeek(date)) {
                    result = ArchonApplication.getInstance().getResources().getString(R.string.this_week_text);
                } else {
                    Date startDateOfCurrentWeek = DateUtil.getStartOfTheWeek(date);
                    // The week's last day is one week after its start minus one day, so the label
                    // names both ends inclusively: a week starting on a Monday ends on the Sunday.
                    Date endDateOfCurrentWeek = DateUtil.getDateOneWeekLater(startDateOfCurrentWeek);
                    utilCalendar.setTime(endDateOfCurrentWeek);
                    utilCalendar.add(Calendar.DAY_OF_YEAR, -1);
                    endDateOfCurrentWeek = utilCalendar.getTime();
                    if (withinSameYear(date)) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.day_with_month));
                        result = simpleDateFormat.format(startDateOfCurrentWeek) + " - " + simpleDateFormat.format(endDateOfCurrentWeek);
                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.day_with_month_with_year));
                        result = simpleDateFormat.format(startDateOfCurrentWeek) + " - " + simpleDateFormat.format(endDateOfCurrentWeek);
                    }
                }
                break;
            // monthly page
            case MONTHLY_PAGE:
                if (DateUtil.withinThisMonth(date)) {
                    result = ArchonApplication.getInstance().getResources().getString(R.string.this_month_text);
                } else {
                    if (withinSameYear(date)) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.only_month));
                        result = simpleDateFormat.format(date);
                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.month_with_year));
                        result = simpleDateFormat.format(date);
                    }
                }
                break;
        }
        return result;
    }


    private void changeToSportsActivity() {
        // Does nothing when sports is already shown. Otherwise it rebuilds the sports dashboard
        // and re-runs the current granularity switch, so pageCount uses sports counts.
        if (currentActivityType != SPORT_ACTIVITY_STATUS) {
            currentActivityType = SPORT_ACTIVITY_STATUS;
            showSportsAppearance();
            showProperViews();
        }
    }

    private void changeToSleepActivity() {
        // Does nothing when sleep is already shown. Otherwise it rebuilds the single-page sleep
        // dashboard and re-runs the current granularity switch with sleep counts.
        if (currentActivityType != SLEEP_ACTIVITY_STATUS) {
            currentActivityType = SLEEP_ACTIVITY_STATUS;
            showSleepAppearance();
            showProperViews();
        }
    }

    private int calPagePosition(Date date) {
        // The inverse of the mapping in onPageSelected. With pageCount 1230, a date three days
        // back on the daily page maps to 629 - 3 = 626.
        int offset = getOffset(date);
        return pageCount - EXTRA_PAGES_FOR_ONE_SIDE - 1 - offset;
    }

    private int getOffset(Date date) {
        int retVal;
        // Counts whole days, weeks or months from date to now, the same unit getTheDate steps by;
        // unknown page types give 0.
        switch (currentPageType) {
            case DAILY_PAGE:
                retVal = DateUtil.getDaysBetween(date, new Date());
                break;
            case WEEKLY_PAGE:
                retVal = DateUtil.getWeeksBetween(date, new Date());
                break;
            case MONTHLY_PAGE:
                retVal = DateUtil.getMonthsBetween(date, new Date());
                break;
            default:
                retVal = 0;
                break;
        }
        return retVal;
    }

    private void showSleepAppearance() {
        // Only the daily sleep view uses the scrollable sleep chart, so the bar chart is hidden
        // for it and shown for week and month.
        if (currentPageType == DAILY_PAGE) {
            showDailySleepCharts();
            barChartView.setVisibility(View.INVISIBLE);
        } else {
            hideDailySleepCharts();
            barChartView.setVisibility(View.VISIBLE);
        }

        showThemeApperance();
        // The dashboard is rebuilt with just the sleep page, so refreshDashboardPager hides the
        // dot row.
        dashboardPages = new ArrayList<View>();
        View sleepPageView = inflater.inflate(R.layout.steps_sleep_page, dashboardPager, false);
        sleepPageViewHolder = new StepsSleepPageViewHolder(sleepPageView);
        dashboardPages.add(sleepPageView);
        refreshDashboardPager();
    }

    private void showSportsAppearance() {
        hideDailySleepCharts();
        barChartView.setVisibility(View.VISIBLE);
        showThemeApperance();
        dashboardPages = new ArrayList<>();
        // The steps page is always present; a heart rate page is added as page 1 only when the
        // preference turns it on.
        View stepsPage = inflater.inflate(R.layout.steps_sleep_page, dashboardPager, false);
        stepsPageViewHolder = new StepsSleepPageViewHolder(stepsPage);
        dashboardPages.add(stepsPage);
        if (SharePreferenceManager.getShowHeartrateInActivityGraph()) {
            View heartratePage = inflater.inflate(R.layout.heartrate_page, dashboardPager, false);
            heartratePageViewHolder = new HeartratePageViewHolder(heartratePage);
            dashboardPages.add(heartratePage);
        } else {
            // Cleared so refreshHeartrateSummary skips its work while the page is absent.
            heartratePageViewHolder = null;
        }
        refreshDashboardPager();
    }

    private void showProperViews() {
        // The heart rate toggle is visible only for sports with the preference on.
        if (currentActivityType == SPORT_ACTIVITY_STATUS) {
            boolean enablethis = SharePreferenceManager.getShowHeartrateInActivityGraph();
            heartrateIcon.setVisibility(enablethis ? View.VISIBLE : View.GONE);
        } else {
            heartrateIcon.setVisibility(View.GONE);
        }
        // A fresh adapter is installed, then the current granularity's switch method recomputes
        // pageCount for the new activity type and rebuilds the pager. An IllegalStateException
        // from these steps is caught here and not rethrown.
        adapter = new TopPagerAdapter(getChildFragmentManager());
        try {
            viewPager.setAdapter(adapter);
            switch (currentPageType) {
                case DAILY_PAGE:
                    switchToDaily();
                    break;
                case WEEKLY_PAGE:
                    switchToWeekly();
                    break;
                case MONTHLY_PAGE:
                    switchToMonthly();
                    break;
                default:
                    Log.e(TAG, "changeToSportsActivity wrong currentPageType");
                    break;
            }
        } catch (IllegalStateException ex) {
            new StringBuilder().append(" Alex: crash always happens here -- ").append(ex.getMessage());
        }
    }

    private void showThemeApperance() {
        // Loads the theme for the current activity type and picks the chart icon by name.
        // themeMode 0 yields chart_icon_default_sports, and any other value yields
        // chart_icon_default_sleep.
        saveThemeAccordingCurrentPageType();
        String imageName = "chart_icon" + (currentTheme.themeMode == 0 ? "_default_sports" : "_default_sleep");
        int chartTopIconRId = Util.getImageIdentifierByName(imageName);
        chartTopIcon.setImageResource(chartTopIconRId);
        // Queues a redraw so charts and circles pick up the new theme colours.
        UIHandler.removeMessages(MSG_UPDATE_UI);
        UIHandler.sendEmptyMessage(MSG_UPDATE_UI);
    }

    /**
     * Loads the theme for the current activity type and posts a theme change event.
     */
    private void saveThemeAccordingCurrentPageType() {
        // The posted event carries the theme type together with the activity type in mode.
        CommonEvents.ThemeChangedEvent event;
        // sports activity
        if (currentActivityType == SPORT_ACTIVITY_STATUS) {
            currentTheme = DataManager.getDataManager().getCurrentTheme();
            event = new CommonEvents.ThemeChangedEvent(currentTheme.theme_type);
            event.mode = SPORT_ACTIVITY_STATUS;
            // sleep activity
        } else {
            currentTheme = DataManager.getDataManager().getCurrentTheme(SLEEP_ACTIVITY_STATUS);
            event = new CommonEvents.ThemeChangedEvent(currentTheme.theme_type);
            event.mode = SLEEP_ACTIVITY_STATUS;
        }
        Util.getEventBus().post(event);
    }

    private void switchToThisMonth() {
        // This and the two methods below jump to today's position, pageCount -
        // EXTRA_PAGES_FOR_ONE_SIDE - 1; what that page shows depends on currentPageType.
        viewPager.setCurrentItem(this.pageCount - EXTRA_PAGES_FOR_ONE_SIDE - 1);
    }

    private void switchToThisWeek() {
        viewPager.setCurrentItem(this.pageCount - EXTRA_PAGES_FOR_ONE_SIDE - 1);
    }

    private void switchToToday() {
        viewPager.setCurrentItem(this.pageCount - EXTRA_PAGES_FOR_ONE_SIDE - 1);
    }

    private void switchToDaily() {
        // Recomputes pageCount from the daily summary count of the current activity type. 720 +
        // 480 is the same 1200 padding used in initSportsViews, so today stays at pageCount - 601.
        this.currentPageType = DAILY_PAGE;
        if (currentActivityType == SPORT_ACTIVITY_STATUS) {
            this.pageCount = dataManager.getSportsDailySummaryCount() + 720 + 480;
        } else {
            // Daily sleep swaps the bar chart for the scrollable sleep chart.
            showDailySleepCharts();
            this.barChartView.setVisibility(View.INVISIBLE);
            this.pageCount = dataManager.getSleepDailySummaryCount() + 720 + 480;
        }
        // Rebuilds the pager at currentPageDate and queues a redraw.
        refreshActivityFragmentUI();
    }

    private void switchToWeekly() {
        // Same as switchToDaily, using weekly summary counts; for sleep it brings back the bar
        // chart.
        this.currentPageType = WEEKLY_PAGE;
        if (currentActivityType == SPORT_ACTIVITY_STATUS) {
            this.pageCount = dataManager.getSportsWeeklySummaryCount() + 720 + 480;
        } else {
            hideDailySleepCharts();
            this.barChartView.setVisibility(View.VISIBLE);
            this.pageCount = dataManager.getSleepWeeklySummaryCount() + 720 + 480;
        }
        refreshActivityFragmentUI();
    }

    private void switchToMonthly() {
        // Same as switchToDaily, using monthly summary counts; for sleep it brings back the bar
        // chart.
        this.currentPageType = MONTHLY_PAGE;
        if (currentActivityType == SPORT_ACTIVITY_STATUS) {
            this.pageCount = dataManager.getSportsMonthlySummaryCount() + 720 + 480;
        } else {
            hideDailySleepCharts();
            this.barChartView.setVisibility(View.VISIBLE);
            this.pageCount = dataManager.getSleepMonthlySummaryCount() + 720 + 480;
        }
        refreshActivityFragmentUI();
    }

    private void showDailySleepCharts() {
        this.horizontalSleepScrollView.setVisibility(View.VISIBLE);
        this.sleepChartLabelsBox.setVisibility(View.VISIBLE);
    }

    private void hideDailySleepCharts() {
        this.horizontalSleepScrollView.setVisibility(View.GONE);
        this.sleepChartLabelsBox.setVisibility(View.GONE);
    }

    private void prepareBarChart(Date date) {
        // Sports builds ActivityCharts with type 0, 1 or 2 matching the page type, plus the
        // current sequence and display mode. Unknown types are logged, and the chart area is left
        // as it was.
        if (currentActivityType == SPORT_ACTIVITY_STATUS) {
            switch (currentPageType) {
                case DAILY_PAGE:
                    activityCharts = new ActivityCharts(0, getActivity(), date, currentChartSequence, currentDisplayMode);
                    break;
                case WEEKLY_PAGE:
                    activityCharts = new ActivityCharts(1, getActivity(), date, currentChartSequence, currentDisplayMode);
                    break;
                case MONTHLY_PAGE:
                    activityCharts = new ActivityCharts(2, getActivity(), date, currentChartSequence, currentDisplayMode);
                    break;
                default:
                    Log.e(TAG, "prepareBarChart  wrong currentPageType");
                    return;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            View combinedChart = activityCharts.getCombinedChart();
            combinedChart.setLayoutParams(layoutParams);
            // Also detaches the heart rate overlay added on the previous call; Android's addView
            // throws if a child still has a parent, so this must happen before re-adding it.
            barChartView.removeAllViews();
            barChartView.addView(combinedChart);

            // The overlay is bound to the new charts and added after the chart, so it draws on top
            // of it.
            heartrateView.bindChart(activityCharts);
            barChartView.addView(heartrateView);
        } else if (currentActivityType == SLEEP_ACTIVITY_STATUS) {
            switch (currentPageType) {
                case DAILY_PAGE:
                    // Records are fetched for 04:00 on the date's day via adjustSleepDate.
                    // Color.parseColor throws IllegalArgumentException if a theme colour string
                    // can't be parsed.
                    sleepRecordDatas = dataManager.getSleepRecordsDataWithinDay(adjustSleepDate(date));
                    int[] colors = new int[3];
                    colors[0] = Color.parseColor(currentTheme.graph_color_1);
                    colors[1] = Color.parseColor(currentTheme.graph_color_2);
                    colors[2] = Color.parseColor(currentTheme.graph_color_3);
                    sleepChartView.initiateChartViewData(ArchonApplication.getInstance(), sleepRecordDatas, colors);
                    sleepChartView.requestLayout();
                    sleepChartView.invalidate();
                    // Resets the horizontal scroll so each newly shown day starts at the chart's
                    // left edge.
                    horizontalSleepScrollView.scrollTo(0, 0);
                    break;
                case WEEKLY_PAGE:
                    List weeklySleepData = dataManager.getWeeklySleepChartData(date);
                    int[] colors2 = new int[3];
                    // Theme colours go in reverse order, 3, 2, 1, for the weekly and monthly bar
                    // charts, unlike the daily chart's 1, 2, 3.
                    colors2[0] = Color.parseColor(currentTheme.graph_color_3);
                    colors2[1] = Color.parseColor(currentTheme.graph_color_2);
                    colors2[2] = Color.parseColor(currentTheme.graph_color_1);
                    // The weekly chart is anchored on the current date, while the monthly one
                    // below is anchored on the first day of the viewed month.
                    ILCombinedChart combinedChart = new MixedBarChart(weeklySleepData, ArchonApplication.getInstance(), densityDpi, 0, new Date(), colors2, 720.0).getChart();
                    barChartView.removeAllViews();
                    barChartView.addView(combinedChart, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    break;
                case MONTHLY_PAGE:
                    List monthlySleepData = dataManager.getMonthlySleepChartData(date);
                    int[] colors3 = new int[3];
                    colors3[0] = Color.parseColor(currentTheme.graph_color_3);
                    colors3[1] = Color.parseColor(currentTheme.graph_color_2);
                    colors3[2] = Color.parseColor(currentTheme.graph_color_1);
                    ILCombinedChart combinedChart2 = new MixedBarChart(monthlySleepData, ArchonApplication.getInstance(), densityDpi, 1, DateUtil.getStartOfTheMonth(date), colors3, 720.0).getChart();
                    barChartView.removeAllViews();
                    barChartView.addView(combinedChart2, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    break;
                default:
                    Log.e(TAG, "prepareBarChart  wrong currentPageType");
                    return;
            }
        } else {
            Log.e(TAG, "prepareBarChart wrong currentActivityType");
            return;
        }
    }

    private void prepareThreeTimeCircleAndDashBoard(Date date) {
        // Summaries are refreshed before the circles because refreshTimeCircles reads the
        // sportsSummary, heartrateSummary or sleepSummary fields they set.
        if (currentActivityType == SPORT_ACTIVITY_STATUS) {
            refreshSportsSummary(date);
            refreshHeartrateSummary(date);
        } else {
            refreshSleepSummary(date);
        }
        refreshTimeCircles();
    }

    /**
     * Creates one ActivityTopFragment per date page, carrying the activity type, the date and a
     * progress angle in degrees. FragmentStatePagerAdapter builds pages on demand, so each page
     * reflects pageCount and the type fields as they are at the moment it is created.
     */
    public class TopPagerAdapter extends FragmentStatePagerAdapter {
        public TopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ActivityTopFragment result = new ActivityTopFragment();
            int dataPointer = pageCount;
            int degree = 0;
            if (dataPointer != 0) {
                // Same mapping as onPageSelected, offset = pageCount - 600 - 1 - position: with
                // pageCount 1230, position 629 is today and 628 is one period back.
                dataPointer -= EXTRA_PAGES_FOR_ONE_SIDE;
                Date date = getTheDate(dataPointer - 1 - position);
                if (currentActivityType == SPORT_ACTIVITY_STATUS) {
                    SportsData sportsData = null;
                    switch (currentPageType) {
                        case DAILY_PAGE:
                            // For today the live dashboard data is used first, falling back to the
                            // stored daily summary when its targetCalorie is 0.
                            if (DateUtil.withinToday(date)) {
                                sportsData = dataManager.getSportsDashBoardData(date);
                                if (sportsData.targetCalorie == 0f) {
                                    sportsData = dataManager.getSportsDailySummaryData(date);
                                }
                            } else {
                                sportsData = dataManager.getSportsDailySummaryData(date);
                            }
                            break;
                        case WEEKLY_PAGE:
                            sportsData = dataManager.getSportsWeeklySummaryData(date);
                            break;
                        case MONTHLY_PAGE:
                            sportsData = dataManager.getSportsMonthlySummaryData(date);
                            break;
                        default:
                            Log.e(TAG, "TopPagerAdapter getItem wrong currentPageType");
                            return new ActivityTopFragment();
                    }
                    // The calorie share is truncated to a whole percent before scaling to 360, so
                    // 333 of 1000 kcal gives 33 percent and 33 * 360 / 100 = 118 degrees. A target
                    // of 0 leaves the angle at 0.
                    if (sportsData.targetCalorie != 0f) {
                        degree = ((int) ((sportsData.calorie) * 100 / sportsData.targetCalorie)) * 360 / 100;
                    }
                } else if (currentActivityType == SLEEP_ACTIVITY_STATUS) {
                    SleepSummaryData sleepSummaryData = null;
                    // Sleep angle is total time over the goal for the period: the daily goal, 7
                    // times it for a week, or the month's day count times it. A total of 420
                    // minutes against a 480-minute goal gives 315 degrees; no summary or a goal of
                    // 0 leaves 0.
                    int goalMinutes = PersonalInfo.getPersonInfo().sleepingGoal;
                    switch (currentPageType) {
                        case DAILY_PAGE:
                            sleepSummaryData = dataManager.getSleepDailySummaryData(date);
                            if (sleepSummaryData != null && goalMinutes != 0) {
                                degree = Math.round(sleepSummaryData.totalTime * 360 / (goalMinutes));
                            }
                            break;
                        case WEEKLY_PAGE:
                            sleepSummaryData = dataManager.getSleepWeeklySummaryData(date);
                            if (sleepSummaryData != null && goalMinutes != 0) {
                                degree = Math.round(sleepSummaryData.totalTime * 360 / (goalMinutes * 7));
                            }
                            break;
                        case MONTHLY_PAGE:
                            sleepSummaryData = dataManager.getSleepMonthlySummaryData(date);
                            if (sleepSummaryData != null && goalMinutes != 0) {
                                degree = Math.round(sleepSummaryData.totalTime * 360 / (goalMinutes * DateUtil.getDaysInMonth(date)));
                            }
                            break;
                        default:
                            Log.e(TAG, "TopPagerAdapter getItem wrong currentPageType");
                            return new ActivityTopFragment();
                    }
                } else {
                    Log.e(TAG, "TopPagerAdapter getItem wrong currentActivityType");
                    return new ActivityTopFragment();
                }
                result.setCurrentActivityType(currentActivityType);
                result.setDegree(degree);
                result.setDate(date);
            } else {
                // Fallback for a pageCount of 0: today's date with no progress.
                result.setCurrentActivityType(currentActivityType);
                result.setDegree(0);
                result.setDate(new Date());
            }
            return result;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    private void refreshPagerAdapter() {
        // The position is computed from currentPageDate before the swap, so the new adapter, sized
        // by the pageCount just changed, opens on the same period. Any resulting onPageSelected
        // call then consults willkeepCurrentDate.
        int expectedPagePosition = calPagePosition(currentPageDate);
        adapter = new TopPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(expectedPagePosition);
    }

    private void refreshSportsSummary(Date date) {
        // Fills the steps page for date and stores the data in sportsSummary for
        // refreshTimeCircles. The next arrow slides the dashboard to page 1.
        stepsPageViewHolder.arrowNext.setVisibility(View.VISIBLE);
        stepsPageViewHolder.arrowNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardPager.setCurrentItem(1, true);
            }
        });
        switch (currentPageType) {
            case DAILY_PAGE:
                sportsSummary = dataManager.getSportsDailySummaryData(date);
                stepsPageViewHolder.dashboardValue1.setText(String.format("%d %s", sportsSummary.steps, getString(R.string.steps_unit)));
                stepsPageViewHolder.dashboardValue2.setText(String.format("%d %s", sportsSummary.distance, getString(R.string.distance_unit)));
                stepsPageViewHolder.dashboardValue3.setText(String.format("%.1f %s", sportsSummary.calorie, getString(R.string.kilo_calorie_unit)));
                // For today, sportsSummary becomes the live dashboard data, which the time circles
                // then read. The texts switch to that data only when its targetCalorie is
                // non-zero.
                if (DateUtil.withinToday(date)) {
                    SportsData dashboardData = dataManager.getSportsDashBoardData(date);
                    sportsSummary = dashboardData;
                    if (dashboardData.targetCalorie != 0f) {
                        stepsPageViewHolder.dashboardValue1.setText(String.format("%d %s", sportsSummary.steps, getString(R.string.steps_unit)));
                        stepsPageViewHolder.dashboardValue2.setText(String.format("%d %s", sportsSummary.distance, getString(R.string.distance_unit)));
                        stepsPageViewHolder.dashboardValue3.setText(String.format("%.1f %s", sportsSummary.calorie, getString(R.string.kilo_calorie_unit)));
                    }
                }
                // Returning here skips the icon updates at the end, so those run only for weekly
                // and monthly pages.
                return;
            case WEEKLY_PAGE:
                sportsSummary = dataManager.getSportsWeeklySummaryData(date);
                stepsPageViewHolder.dashboardValue1.setText(String.format("%d %s", sportsSummary.steps, getString(R.string.steps_unit)));
                stepsPageViewHolder.dashboardValue2.setText(String.format("%d %s", sportsSummary.distance, getString(R.string.distance_unit)));
                stepsPageViewHolder.dashboardValue3.setText(String.format("%.1f %s", sportsSummary.calorie, getString(R.string.kilo_calorie_unit)));
                break;
            case MONTHLY_PAGE:
                sportsSummary = dataManager.getSportsMonthlySummaryData(date);
                stepsPageViewHolder.dashboardValue1.setText(String.format("%d %s", sportsSummary.steps, getString(R.string.steps_unit)));
                stepsPageViewHolder.dashboardValue2.setText(String.format("%d %s", sportsSummary.distance, getString(R.string.distance_unit)));
                stepsPageViewHolder.dashboardValue3.setText(String.format("%.1f %s", sportsSummary.calorie, getString(R.string.kilo_calorie_unit)));
                break;
            default:
                Log.e(TAG, "refreshSportsSummary wrong currentPageType");
                return;
        }
        stepsPageViewHolder.dashboardIcon1.setImageResource(R.drawable.dash1_default_sports);
        stepsPageViewHolder.dashboardIcon2.setImageResource(R.drawable.dash2_default_sports);
        stepsPageViewHolder.dashboardIcon3.setImageResource(R.drawable.dash3_default_sports);
    }

    private void refreshHeartrateSummary(Date date) {

        // Skipped when the heart rate page is off or absent, leaving heartrateSummary with its
        // previous value.
        if (!SharePreferenceManager.getShowHeartrateInActivityGraph() || heartratePageViewHolder == null) return;

        switch (currentPageType) {
            case DAILY_PAGE:
                heartrateSummary = HeartrateSummary.getDailySummary(date);
                break;
            case WEEKLY_PAGE:
                heartrateSummary = HeartrateSummary.getWeeklySummary(date);
                break;
            case MONTHLY_PAGE:
                heartrateSummary = HeartrateSummary.getMonthlySummary(date);
                break;
            default:
                Log.e(TAG, "refreshHeartrateSummary wrong currentPageType");
                return;
        }

        // Each figure stays -- when there is no summary, and heartrateString also maps any value
        // of 0 or below to --.
        String heartrateMax = "--";
        String heartrateRest = "--";
        String heartrateAvg = "--";
        if (heartrateSummary != null) {
            heartrateMax = heartrateString(heartrateSummary.heartrateMax);
            heartrateRest = heartrateString(heartrateSummary.heartrateRest);
            heartrateAvg = heartrateString(heartrateSummary.heartrateAverage);
        }

        heartratePageViewHolder.heartrateMaxTextView.setText(getText(R.string.hr_max) + " " + heartrateMax + " " + getText(R.string.hr_unit));
        heartratePageViewHolder.heartrateRestTextView.setText(getText(R.string.hr_rest) + " " + heartrateRest + " " + getText(R.string.hr_unit));
        heartratePageViewHolder.heartrateAvgTextView.setText(getText(R.string.hr_avg) + " " + heartrateAvg + " " + getText(R.string.hr_unit));

        // The back arrow slides the dashboard to the steps page at index 0.
        heartratePageViewHolder.arrowPrevious.setVisibility(View.VISIBLE);
        heartratePageViewHolder.arrowPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardPager.setCurrentItem(0, true);
            }
        });
    }

    private String heartrateString(int heartrate) {
        if (heartrate > 0) {
            return "" + heartrate;
        }
        return "--";
    }

    private void refreshTimeCircles() {

        // Each circle shows one part of a whole. A null sports or sleep summary leaves the circles
        // exactly as they were.
        if (currentActivityType == SPORT_ACTIVITY_STATUS) {

            if (selectedDashboardPageIndex == 0) {
                if (sportsSummary != null) {
                    int calorie1 = sportsSummary.lowIntensity;
                    int calorie2 = sportsSummary.mediumIntensity;
                    int calorie3 = sportsSummary.highIntensity;
                    // Parts are measured against their own sum; intensities of 20, 10 and 5 are
                    // each drawn out of 35.
                    int sum = calorie1 + calorie2 + calorie3;
                    firstTimeCircle.setMinute(calorie1, sum);
                    secondTimeCircle.setMinute(calorie2, sum);
                    thirdTimeCircle.setMinute(calorie3, sum);
                    firstCircleLabel.setText(R.string.low_intensity_title);
                    secondCircleLabel.setText(R.string.medium_intensity_title);
                    thirdCircleLabel.setText(R.string.high_intensity_title);
                    firstTimeCircle.setCircleColor(Color.parseColor(currentTheme.graph_color_1));
                    secondTimeCircle.setCircleColor(Color.parseColor(currentTheme.graph_color_2));
                    thirdTimeCircle.setCircleColor(Color.parseColor(currentTheme.graph_color_3));
                }
            } else {
                if (heartrateSummary != null) {
                    // Starts at a 30-day span, which is also used for every month, so a 31-day
                    // month is measured against 43200 minutes. A day uses 1440 minutes and a week
                    // 10080.
                    int maxMinutes = 30 * 24 * 60;
                    switch (currentPageType) {
                        case DAILY_PAGE:
                            maxMinutes = 24 * 60;
                            break;
                        case WEEKLY_PAGE:
                            maxMinutes = 7 * 24 * 60;
                            break;
                        case MONTHLY_PAGE:
                            maxMinutes = 30 * 24 * 60;
                            break;
                    }
                    // Each zone value is divided by 60 before use, so 5400 becomes 90, drawn
                    // against 1440 on the daily page.
                    firstTimeCircle.setMinute(heartrateSummary.fatBurnZone / 60, maxMinutes);
                    secondTimeCircle.setMinute(heartrateSummary.cardioZone / 60, maxMinutes);
                    thirdTimeCircle.setMinute(heartrateSummary.peakZone / 60, maxMinutes);
                } else {
                    // With no heart rate summary all three circles get 0 of 0.
                    firstTimeCircle.setMinute(0, 0);
                    secondTimeCircle.setMinute(0, 0);
                    thirdTimeCircle.setMinute(0, 0);
                }
                firstCircleLabel.setText(R.string.hr_fat_burn_title);
                secondCircleLabel.setText(R.string.hr_cardio_title);
                thirdCircleLabel.setText(R.string.hr_peak_title);
                firstTimeCircle.setCircleColor(Constant.HR_FAT_BURN_ZONE_COLOR);
                secondTimeCircle.setCircleColor(Constant.HR_CARDIO_ZONE_COLOR);
                thirdTimeCircle.setCircleColor(Constant.HR_PEAK_ZONE_COLOR);
            }
        } else {
            // Sleep circles split awake, light and deep time over their sum, coloured with theme
            // colours 1 to 3.
            if (sleepSummary != null) {
                int calorie1 = sleepSummary.awakeTime;
                int calorie2 = sleepSummary.shallowSleepTime;
                int calorie3 = sleepSummary.deepSleepTime;
                int sum = calorie1 + calorie2 + calorie3;
                firstTimeCircle.setMinute(calorie1, sum);
                secondTimeCircle.setMinute(calorie2, sum);
                thirdTimeCircle.setMinute(calorie3, sum);
                firstCircleLabel.setText(R.string.awake_label);
                secondCircleLabel.setText(R.string.light_sleep_label);
                thirdCircleLabel.setText(R.string.deep_sleep_label);
                firstTimeCircle.setCircleColor(Color.parseColor(currentTheme.graph_color_1));
                secondTimeCircle.setCircleColor(Color.parseColor(currentTheme.graph_color_2));
                thirdTimeCircle.setCircleColor(Color.parseColor(currentTheme.graph_color_3));
            }
        }
    }

    /**
     * Serves the pre-inflated views in dashboardPages directly. getItemPosition returns
     * POSITION_NONE so notifyDataSetChanged drops and re-adds every page, which matters because
     * the appearance methods replace the list with newly inflated views.
     */
    public class DashboardPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return dashboardPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = dashboardPages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }

    private void resetWillKeepCurrentDate() {
        this.willkeepCurrentDate = false;
    }

    private void setWillKeepCurrentDate() {
        this.willkeepCurrentDate = true;
    }

    /**
     * Minutes, seconds and milliseconds are cleared as well, unlike in initCurrentPageDate, so the
     * result is exactly 04:00:00.000 in the default time zone.
     */
    private Date adjustSleepDate(Date date) {
        // Set the time to 4am of the given day
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.HOUR_OF_DAY, 4);
        return calendar.getTime();
    }

    /**
     * Steps back offSetFromCurrent days, weeks or months from now with the hour set to 5; a
     * negative offset steps forward. A daily offset of 2 at 14:30 gives 05:30 two days ago, with
     * minutes kept.
     */
    private Date getTheDate(int offSetFromCurrent) {
        Date result = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        switch (currentPageType) {
            case DAILY_PAGE:
                calendar.add(Calendar.DAY_OF_YEAR, -offSetFromCurrent);
                result = calendar.getTime();
                break;
            case WEEKLY_PAGE:
                calendar.add(Calendar.WEEK_OF_YEAR, -offSetFromCurrent);
                // Weekly and monthly results are normalised through DateUtil to the start of the
                // sleep week or month.
                result = DateUtil.getStartOfSleepWeek(calendar.getTime());
                break;
            case MONTHLY_PAGE:
                calendar.add(Calendar.MONTH, -offSetFromCurrent);
                result = DateUtil.getStartOfSleepMonth(calendar.getTime());
                break;
            default:
                result = calendar.getTime();
                break;
        }
        return result;
    }

    /**
     * Compares calendar years in the default time zone; the selector label drops the year when
     * they match.
     */
    private boolean withinSameYear(Date date) {
        int dateYear, todayYear;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        todayYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        dateYear = calendar.get(Calendar.YEAR);
        return todayYear == dateYear;
    }

    /**
     * Returns the period's goal minutes minus light and deep sleep; awake time isn't counted. The
     * result goes negative when sleep exceeds the goal, and an unknown dataType gives 0.
     */
    private int calculateSleepDebt(SleepSummaryData sleepSummaryData) {
        int totalMinutes;
        int debtTime = 0;
        int dataType = sleepSummaryData.dataType;
        long startTime = sleepSummaryData.startTime.getTime();
        long now = new Date().getTime();
        long diff = startTime - now;
        // If it has not began the sleep, then no debt
        if (diff > 0) { return 0; }
        switch (dataType) {
            // daily summary
            case 3:
                totalMinutes = PersonalInfo.getPersonInfo().sleepingGoal;
                debtTime = totalMinutes - sleepSummaryData.shallowSleepTime - sleepSummaryData.deepSleepTime;
                break;
            // weekly summary
            case 4:
                if (DateUtil.withinThisWeek(sleepSummaryData.startTime)) {
                    // For the running week only whole elapsed days count. A week started 2.5 days
                    // ago counts 2 days, so with a 480-minute goal and 600 minutes slept the debt
                    // is 960 - 600 = 360.
                    int days = (int) ((now - startTime) / 86400000L);
                    totalMinutes = PersonalInfo.getPersonInfo().sleepingGoal * days;
                    debtTime = totalMinutes - sleepSummaryData.shallowSleepTime - sleepSummaryData.deepSleepTime;
                } else {
                    totalMinutes = PersonalInfo.getPersonInfo().sleepingGoal * 7;
                    debtTime = totalMinutes - sleepSummaryData.shallowSleepTime - sleepSummaryData.deepSleepTime;
                }
                break;
            // monthly summary
            case 5:
                if (DateUtil.withinThisMonth(sleepSummaryData.startTime)) {
                    // The running month uses whole elapsed days the same way as the running week.
                    int days = (int) ((now - startTime) / 86400000L);
                    totalMinutes = PersonalInfo.getPersonInfo().sleepingGoal * days;
                    debtTime = totalMinutes - sleepSummaryData.shallowSleepTime - sleepSummaryData.deepSleepTime;
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sleepSummaryData.startTime);
                    // Past months use their actual length, so a leap-year February counts 29 goal
                    // days.
                    int maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    totalMinutes = PersonalInfo.getPersonInfo().sleepingGoal * maxDate;
                    debtTime = totalMinutes - sleepSummaryData.shallowSleepTime - sleepSummaryData.deepSleepTime;
                }
                break;
            default:
                break;
        }
        return debtTime;
    }

    private void refreshSleepSummary(Date date) {
        SleepSummaryData sleepSummaryData = null;
        switch (currentPageType) {
            case DAILY_PAGE:
                sleepSummaryData = dataManager.getSleepDailySummaryData(date);
                break;
            case WEEKLY_PAGE:
                sleepSummaryData = dataManager.getSleepWeeklySummaryData(date);
                break;
            case MONTHLY_PAGE:
                sleepSummaryData = dataManager.getSleepMonthlySummaryData(date);
                break;
            default:
                Log.e(TAG, "refreshSleepSummary wrong currentPageType");
                return;
        }
        // Stored even when null, so refreshTimeCircles sees the absence of data.
        this.sleepSummary = sleepSummaryData;
        if (sleepSummaryData != null) {
            // Shows total time, goIntoSleepTime and the computed debt; without a summary each
            // value shows --.
            sleepPageViewHolder.dashboardValue1.setText(DateUtil.formatTimeString(sleepSummaryData.totalTime));
            sleepPageViewHolder.dashboardValue2.setText(DateUtil.formatTimeString(sleepSummaryData.goIntoSleepTime));
            // Sleep debt
            int sleepDebt = calculateSleepDebt(sleepSummaryData);
            sleepPageViewHolder.dashboardValue3.setText(DateUtil.formatTimeString(sleepDebt));
        } else {
            sleepPageViewHolder.dashboardValue1.setText("--");
            sleepPageViewHolder.dashboardValue2.setText("--");
            sleepPageViewHolder.dashboardValue3.setText("--");
        }
        sleepPageViewHolder.dashboardIcon1.setImageResource(R.drawable.dash1_default_sleep);
        sleepPageViewHolder.dashboardIcon2.setImageResource(R.drawable.dash2_default_sleep);
        sleepPageViewHolder.dashboardIcon3.setImageResource(R.drawable.dash3_default_sleep);
        // The sleep dashboard has a single page, so its next arrow is hidden.
        sleepPageViewHolder.arrowNext.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds the three icon and value pairs and the next arrow of a steps_sleep_page view; the same
     * layout serves the sports and sleep dashboards.
     */
    public class StepsSleepPageViewHolder {
        @Bind(R.id.dashboard_first_icon)
        ImageView dashboardIcon1;
        @Bind(R.id.dashboard_second_icon)
        ImageView dashboardIcon2;
        @Bind(R.id.dashboard_third_icon)
        ImageView dashboardIcon3;
        @Bind(R.id.dashboard_first_value)
        TextView dashboardValue1;
        @Bind(R.id.dashboard_second_value)
        TextView dashboardValue2;
        @Bind(R.id.dashboard_third_value)
        TextView dashboardValue3;
        @Bind(R.id.arrow_next)
        ImageView arrowNext;

        View view;

        public StepsSleepPageViewHolder(View view) {
            ButterKnife.bind(this, view);
            this.view = view;
        }

        public void setTextColor(String color) {
            // Color.parseColor throws IllegalArgumentException for a string it can't parse.
            int color_int = Color.parseColor(color);
            dashboardValue1.setTextColor(color_int);
            dashboardValue2.setTextColor(color_int);
            dashboardValue3.setTextColor(color_int);
        }
    }

    /**
     * Binds the max, rest and average labels and the back arrow of a heartrate_page view.
     */
    public class HeartratePageViewHolder {
        @Bind(R.id.heartrate_max_value)
        TextView heartrateMaxTextView;
        @Bind(R.id.heartrate_rest_value)
        TextView heartrateRestTextView;
        @Bind(R.id.heartrate_avg_value)
        TextView heartrateAvgTextView;
        @Bind(R.id.arrow_previous)
        ImageView arrowPrevious;

        View view;

        public HeartratePageViewHolder(View view) {
            ButterKnife.bind(this, view);
            this.view = view;
        }

        public void setTextColor(String color) {
            int color_int = Color.parseColor(color);
            heartrateMaxTextView.setTextColor(color_int);
            heartrateRestTextView.setTextColor(color_int);
            heartrateAvgTextView.setTextColor(color_int);
        }
    }

    public void onEventMainThread(CommonEvents.ActivityFragmentSwitchCommandEvents event) {
        // A switch command of SPORT_ACTIVITY_STATUS shows sports, and any other value shows sleep.
        if (event.switchToWhich == SPORT_ACTIVITY_STATUS) {
            changeToSportsActivity();
        } else {
            changeToSleepActivity();
        }
    }

    public void onEventMainThread(CommonEvents.ActivityFragmentPageInfoEvent event) {
        // Appends a percent sign to the event's degree, so 75 is shown as 75%.
        String degree = event.degree + "%";
        completePercentLabel.setText(degree);
    }

    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        ArchonActivity activity = (ArchonActivity) getActivity();
        // Bluetooth off, sleeping or server-syncing states only stop the spinner, with no alert.
        if (activity.isBluetoothDisabled(event) || activity.isSleeping(event) || activity.isServerSynchronizing(event)) {
            pauseSyncAnimator();
            return;
        }
        // A job status code of 2 stops the spinner and shows the failure alert.
        if (event.archonBLEJob.lastStatusCode == 2) {
            pauseSyncAnimator();
            activity.showFailToSyncBraceletAlert();
            return;
        }

        SyncBraceletJob syncBraceletJob = activity.getSyncBraceletJob();
        // Only completion of the sync job or the day-time pairing job refreshes the screen and
        // shows success; completions of other jobs are ignored.
        if (event.archonBLEJob.equals(syncBraceletJob) || event.archonBLEJob.equals(activity.getSetDayTimePairJob())) {
            pauseSyncAnimator();
            refreshActivityFragmentUI();
            activity.showSucceedToSyncBraceletAlert();
        }
    }

    public void onEventMainThread(BLERequestResultEvents.BLEJobProgressEvent event) {
        ArchonActivity activity = (ArchonActivity) getActivity();
        SyncBraceletJob syncBraceletJob = activity.getSyncBraceletJob();
        // Progress from either sync-related job keeps the spinner turning; restartSyncAnimator
        // does nothing if it is already running.
        if (event.archonBLEJob.equals(syncBraceletJob) || event.archonBLEJob.equals(activity.getSetDayTimePairJob())) {
            restartSyncAnimator();
        }
    }

    public void onEventMainThread(BLERequestResultEvents.DeviceSyncCancelEvent event) {
        pauseSyncAnimator();
    }

    public void onEventMainThread(NetworkRequestResultEvents.ServerSyncedFinishedEvent serverSyncedFinishedEvent) {
        // A finished server sync may have changed stored summaries, so the pager and charts are
        // rebuilt.
        refreshActivityFragmentUI();
    }

    private void pauseSyncAnimator() {
        // end() rather than cancel() snaps the icon to the animator's end value, 0 degrees.
        if (syncButtonAnimator.isRunning()) {
            syncButtonAnimator.end();
        }
    }

    private void restartSyncAnimator() {
        if (!syncButtonAnimator.isRunning()) {
            syncButtonAnimator.start();
        }
    }

    /**
     * The latest summaries, loaded by the refresh methods and read by refreshTimeCircles; each
     * stays null until its refresh first runs.
     */
    SleepSummaryData sleepSummary = null;
    SportsData sportsSummary = null;
    HeartrateSummary heartrateSummary = null;

    // Real time HRM

    @Override
    public void didBraceletEndRecord(boolean isBraceletSideEvent) {
    }

    /**
     * Sentinel meaning there is no current reading; savingRunnable saves nothing while it is set.
     */
    private final int INVALID_HEARTBEAT = -1;
    private int currentHeartrate = INVALID_HEARTBEAT;
    private Date lastHeartbeatCreatedAt = null;

    @Override
    public void didReceiveHeartrate(final int heartrate, final Date createdAt) {
        // Readings may arrive on another thread, so fields and views are updated inside
        // runOnUiThread. savingRunnable reads these fields through mainHandler.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int bg = Util.getHRBackgroundResourceIDForHeartrate(heartrate);
                currentHeartrate = heartrate;
                lastHeartbeatCreatedAt = createdAt;
                heartrateBackgroundView.setImageResource(bg);
                heartrateTextView.setTextColor(Util.getHRTextColorForHeartrate(heartrate));
                heartrateTextView.setText(String.valueOf(heartrate));
            }
        });
    }

    @Override
    public void didTimedOutHeartrate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A timeout invalidates the reading, so nothing more is saved, and the display
                // switches to the invalid-zone style showing --.
                currentHeartrate = INVALID_HEARTBEAT;
                lastHeartbeatCreatedAt = null;
                int bg = Util.getHRBackgroundResourceIDForZone(Constant.HeartRateZone.Invalid);
                heartrateBackgroundView.setImageResource(bg);
                heartrateTextView.setTextColor(Util.getHRTextColorForZone(Constant.HeartRateZone.Invalid));
                heartrateTextView.setText("--");
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, where savingRunnable runs.
     */
    private Handler mainHandler = new Handler();

    private Runnable savingRunnable = new Runnable() {
        @Override
        public void run() {
            // Stores the latest reading as a HeartrateData record with its own timestamp, then
            // recomputes the heart rate summary on a background AsyncTask. A round is skipped when
            // there is no valid reading or an ActiveAndroid transaction is open.
            if (currentHeartrate != INVALID_HEARTBEAT) {
                if (!ActiveAndroid.inTransaction()) {
                    HeartrateData.newHeartrateData(currentHeartrate, lastHeartbeatCreatedAt);
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            DataManager.getDataManager().calculateHeartrateSummary();
                            return null;
                        }
                    };
                    task.execute();
                }
            }
            // Always reschedules itself, even after a skipped round, so the cycle continues every
            // 60 seconds until removed.
            mainHandler.postDelayed(savingRunnable, 60 * 1000);
        }
    };

    private void startSavingHeartbeatPeriodically() {
        // The first run comes after 5 seconds; later runs follow the 60-second reschedule inside
        // savingRunnable.
        mainHandler.postDelayed(savingRunnable, 1000 * 5);
    }

    private void stopSavingHeartbeatPeriodically() {
        // Removes every pending post of savingRunnable, which ends the cycle.
        mainHandler.removeCallbacks(savingRunnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Mirrors onPause and onResume for show/hide switching. When hidden, it posts a
        // sports-mode theme event with the current theme type, then stops the heart rate
        // subscription, the type 9 device job and the saving cycle.
        if (hidden) {
            CommonEvents.ThemeChangedEvent event;
            event = new CommonEvents.ThemeChangedEvent(currentTheme.theme_type);
            event.mode = SPORT_ACTIVITY_STATUS;
            Util.getEventBus().post(event);
            dataManager.unsubscribeImmediateHeartrateMonitoring(this);
            ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
            if ((archonDevice != null) && (archonDevice.deviceType == 9)) {
                ((AA01BLEManager) (archonDevice.bleManager())).requestEndActivityRealtimeHeartrateJob();
            }
            stopSavingHeartbeatPeriodically();
        } else {
            // When shown again, the theme for the current activity type is reloaded and the
            // subscription, device job and saving cycle restart.
            showThemeApperance();
            dataManager.subscribeImmediateHeartrateMonitoring(this);
            ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
            if ((archonDevice != null) && (archonDevice.deviceType == 9)) {
                ((AA01BLEManager) (archonDevice.bleManager())).requestActivityRealtimeHeartrateJob();
            }
            startSavingHeartbeatPeriodically();
        }
    }

}
