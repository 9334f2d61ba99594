/*
 * Shows one page of activity summary cards (a header, then calories, steps, MVPA, heart rate,
 * sleep, SpO2, HRV, stress and heart rate zones) in a vertical RecyclerView, for the date in
 * pageDate at the daily, weekly or monthly scale in currentPageType. The static viewTypeList sets
 * which cards appear and in what order, and the adapter uses each card's index in it as its view
 * type, so each card has its own layout and bind method. While resumed, pages talk over the shared
 * event bus: when scrolling stops, a ScrollChangedEvent moves every registered page to the same
 * spot, page-type changes rebind all cards, and sync events start and stop the header's spinning
 * sync button. pageDate and currentPageType survive re-creation through the saved state; the
 * scroll position does not.
 */
package hk.com.drasalin.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.ArchonActivity;
import hk.com.drasalin.activity.BaseActivity;
import hk.com.drasalin.activity.SyncActivity;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.HrvSummary;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SleepRecordData;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.Spo2Summary;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.FullArcView;
import hk.com.drasalin.view.LargePercentCircleView2;
import hk.com.drasalin.view.TimeCircle;
import hk.com.drasalin.view.chart.ActivityItemChartView;
import hk.com.drasalin.view.chart.ILCombinedChart;
import hk.com.drasalin.view.chart.MixedBarChart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * The lint warning is suppressed because TAG is 26 characters, longer than the 23 the LongLogTag
 * check allows.
 */
@SuppressLint("LongLogTag")
public class ActivityScrollViewFragment extends Fragment {
    /**
     * Cards in screen order: initViewTypeList copies values() in declaration order, so moving a
     * constant here moves its card on every page.
     */
    public enum ViewType {
        VIEW_TYPE_HEADER,
        VIEW_TYPE_CALORIES,
        VIEW_TYPE_STEPS,
        VIEW_TYPE_MVPA,
        VIEW_TYPE_HEARTRATE,
        VIEW_TYPE_SLEEP,
        VIEW_TYPE_SPO2,
        VIEW_TYPE_HRV,
        VIEW_TYPE_STRESS,
        VIEW_TYPE_HEARTRATE_ZONE
    }

    /**
     * Marks an int holding a page's progress as a percentage (0 to 100).
     */
    public @interface degree {
    }
    /**
     * Shared by all instances and rebuilt on each initViewTypeList call; it stays null until the
     * first one. The adapter reads it for its count, view types and binds, so any change to its
     * contents needs notifyDataSetChanged on an adapter that is showing it.
     */
    public static List<ViewType> viewTypeList = null;
    /**
     * Values of currentPageType: each card picks its daily, weekly or monthly summary by it, and
     * weekly and monthly pages scale the daily targets by 7 or by the days in the month.
     */
    public static final int DAILY_PAGE = 0;
    public static final int WEEKLY_PAGE = 1;
    public static final int MONTHLY_PAGE = 2;
    public static final String TAG = "ActivityScrollViewFragment";
    /**
     * Starts from all ten cards and removes SpO2, HRV and stress when DataManager says those are
     * not to be shown, so the list holds either ten or seven entries.
     */
    public static void initViewTypeList() {
        viewTypeList = new ArrayList<>(Arrays.asList(ViewType.values()));
        if (!DataManager.getDataManager().shouldShowHrvSpo2Data()){
            viewTypeList.remove(ViewType.VIEW_TYPE_SPO2);
            viewTypeList.remove(ViewType.VIEW_TYPE_HRV);
            viewTypeList.remove(ViewType.VIEW_TYPE_STRESS);
        }
    }
    /**
     * Rebuilds the list first so the index follows the current SpO2/HRV setting, and returns -1
     * for a card that was removed. Example: HEARTRATE_ZONE is at 9 with all cards and at 6 once
     * the three are removed.
     */
    public static int viewItemPosition(ViewType viewtype) {
        initViewTypeList();
        return viewTypeList.indexOf(viewtype);
    }
    /**
     * Set by ButterKnife.bind in onCreateView and cleared by the binder's unbind.
     */
    @Bind(R.id.recycler_view) RecyclerView recyclerView;
    /**
     * Created in onCreateView only when an activity is attached; the scroll listener and
     * setScrollPosition both use it.
     */
    LinearLayoutManager layoutManager;
    /**
     * Last state reported to the listener, so a stop is reported only on the change into idle and
     * not on a repeated idle report.
     */
    int scrollState = 0;
    /**
     * When a drag or fling settles, posts the first visible item and its decorated top in pixels
     * relative to the list, which is negative when the item is partly scrolled off. Example: item
     * 2 with its top 40 px above the list's edge gives (2, -40), which scrollToPositionWithOffset
     * puts back in the same place.
     */
    RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    View firstView = layoutManager.findViewByPosition(firstVisibleItemPosition);
                    // With no view for that position, as with NO_POSITION on an empty list, the
                    // offset falls back to 0.
                    int firstItemTop = (firstView == null) ? 0 : layoutManager.getDecoratedTop(firstView);
                    // Every fragment registered on the bus receives this, this one included, so
                    // all resumed pages scroll to the same card.
                    Util.getEventBus().post(new ScrollChangedEvent(firstVisibleItemPosition, firstItemTop));
                }
            }
            // Stored after the check so the next callback compares against this state.
            scrollState = newState;
        }
    };
    /**
     * Starts as the daily page; the constructor, saved state and PageTypeChangedEvent can change
     * it.
     */
    int currentPageType = DAILY_PAGE;
    /**
     * The scroll to restore: set by the constructor and by each ScrollChangedEvent, and applied
     * again in onResume.
     */
    public int scrollPosition, scrollOffset;
    /**
     * Null until onCreateView runs with an activity attached; each event handler that uses it
     * checks for null first.
     */
    RecyclerViewAdapter adapter;
    /**
     * Every card looks up its data from this date; it is kept across re-creation by
     * onSaveInstanceState and onCreate.
     */
    Date pageDate;

    public ActivityScrollViewFragment() {
    }

    /**
     * The values given here are not stored in an arguments Bundle. A fragment re-created through
     * the no-arg constructor starts with zero scroll, and onCreate takes its pageDate and
     * currentPageType back from the saved state.
     */
    @SuppressLint("ValidFragment")
    public ActivityScrollViewFragment(int scrollPosition, int scrollOffset, Date pageDate, int currentPageType) {
        this.scrollPosition = scrollPosition;
        this.scrollOffset = scrollOffset;
        this.pageDate = pageDate;
        this.currentPageType = currentPageType;
    }

    /**
     * Only restores when a saved state exists, reading the same keys onSaveInstanceState writes; a
     * missing int key reads as 0, which is DAILY_PAGE. Without a saved state the constructor's
     * values stay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pageDate = (Date) savedInstanceState.getSerializable("pageDate");
            currentPageType = savedInstanceState.getInt("currentPageType");
        }
    }

    /**
     * Only the date and page type are saved; the scroll values are not, so a re-created page
     * starts at the top until a ScrollChangedEvent arrives.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("pageDate", pageDate);
        outState.putInt("currentPageType", currentPageType);
    }

    /**
     * Binding has to come before anything touches recyclerView. The list is rebuilt so the adapter
     * follows the current SpO2/HRV setting. Without an activity, the view is returned with no
     * adapter or layout manager, and adapter stays null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activity_scroll_view, container, false);
        ButterKnife.bind(this, rootView);
        initViewTypeList();
        if (getActivity() == null) {
            return rootView;
        }
        adapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The listener is added last, after the layout manager it reads.
        recyclerView.addOnScrollListener(listener);

        return rootView;
    }

    /**
     * The values are stored before the activity check, so a page with no activity still restores
     * this position on its next onResume.
     */
    public void onEventMainThread(ScrollChangedEvent scrollChangedEvent) {
        scrollPosition = scrollChangedEvent.scrollPosition;
        scrollOffset = scrollChangedEvent.scrollOffset;
        if (getActivity() == null)
            return;
        setScrollPosition(scrollChangedEvent.scrollPosition, scrollChangedEvent.scrollOffset);
    }

    /**
     * Each card's bind method reads currentPageType, so a full rebind is what switches every card
     * to the new scale.
     */
    public void onEventMainThread(ActivityFragmentNewV2.PageTypeChangedEvent event) {
        currentPageType = event.pageType;
        Log.e(TAG, "onEventMainThread: " + event.pageType);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted by the quick-sync handler just before the job starts; starts the header button's
     * spin.
     */
    public void onEventMainThread(StartSyncingEvent startSyncingEvent) {
        if (adapter != null)
            adapter.startSyncAnimator();
    }

    /**
     * A cancelled sync stops the spin without an alert.
     */
    public void onEventMainThread(BLERequestResultEvents.DeviceSyncCancelEvent deviceSyncCancelEvent) {
        if (adapter != null)
            adapter.pauseSyncAnimator();
    }

    /**
     * Three activity checks run first; when any matches, the spin stops and the method returns
     * with no alert. Otherwise lastStatusCode decides: for any value other than 2, the spin stops,
     * the cards reload and the success alert shows, but only when the finished job is the
     * activity's sync job or its set-day-time pair job; other jobs are ignored. A code of 2 stops
     * the spin and shows the failure alert whichever job sent it.
     */
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent bleJobCompletedEvent) {
        BaseActivity activity = (ArchonActivity) getActivity();

        if (activity.isBluetoothDisabled(bleJobCompletedEvent)
                || activity.isSleeping(bleJobCompletedEvent)
                || activity.isServerSynchronizing(bleJobCompletedEvent)) {
            if (adapter != null)
                adapter.pauseSyncAnimator();
            return;
        }

        if (bleJobCompletedEvent.archonBLEJob.lastStatusCode != 2) {
            SyncBraceletJob syncBraceletJob = activity.getSyncBraceletJob();

            // check pair with the job
            if (bleJobCompletedEvent.archonBLEJob.equals(syncBraceletJob)
                    || bleJobCompletedEvent.archonBLEJob.equals(activity.getSetDayTimePairJob())) {
                if (adapter != null) {
                    adapter.pauseSyncAnimator();
                    // Rebinding reloads every card, so figures from the finished sync show up.
                    adapter.notifyDataSetChanged();
                }
                activity.showSucceedToSyncBraceletAlert();
            }
        } else {
            if (adapter != null)
                adapter.pauseSyncAnimator();
            activity.showFailToSyncBraceletAlert();
        }
    }

    /**
     * Unregisters so a paused page gets no events; paired with the register in onResume. Scroll
     * events sent while paused are not stored, so the page comes back to the last position it
     * received.
     */
    @Override
    public void onPause() {
        super.onPause();
        Util.getEventBus().unregister(this);
    }

    /**
     * Registers before refreshing so events sent from here on are received. The refresh picks up
     * data changed while paused, and the stored scroll is then applied again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            setScrollPosition(scrollPosition, scrollOffset);
        }
    }

    /**
     * Posted to the view's queue so the jump runs after the layout already pending, such as the
     * rebind onResume asks for just before.
     */
    public void setScrollPosition(int position, int offset) {
        recyclerView.post(new java.lang.Runnable() {
            @Override
            public void run() {
                // The fragment may have lost its activity by the time the posted task runs.
                if (getActivity() == null)
                    return;
                // The listener is detached around the jump so the jump itself is not seen by it.
                recyclerView.removeOnScrollListener(listener);
                String.format("setScrollPosition : %d, %d", position, offset);
                layoutManager.scrollToPositionWithOffset(position, offset);
                recyclerView.addOnScrollListener(listener);
            }
        });
    }

    /**
     * The first visible item's index and its top offset in pixels, in the form
     * scrollToPositionWithOffset takes.
     */
    public static class ScrollChangedEvent {
        public int scrollPosition;
        public int scrollOffset;

        public ScrollChangedEvent(int scrollPosition, int scrollOffset) {
            this.scrollPosition = scrollPosition;
            this.scrollOffset = scrollOffset;
        }
    }

    /**
     * Posted by the header's day buttons, true for the previous day and false for the next; this
     * fragment registers no handler for it.
     */
    public static class DayChangeEvent {
        public boolean isPreviousDay;

        public DayChangeEvent(boolean isPreviousDay) {
            this.isPreviousDay = isPreviousDay;
        }
    }

    /**
     * Carries no data; only its arrival is used.
     */
    public static class StartSyncingEvent {
    }

    /**
     * Each position is its own view type, so each card gets its own layout and a holder is only
     * ever rebound at its own position. The holder field points to the holder of the latest bind,
     * and every bind method writes through it.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        /**
         * Set at the start of onBindViewHolder; the bind methods and initSyncAnimator read it, so
         * calling them outside a bind would write to whichever card was bound last.
         */
        ViewHolder holder;
        /**
         * Null until the header is first bound; startSyncAnimator and pauseSyncAnimator call it
         * without a check, so they need that bind to have happened.
         */
        ObjectAnimator syncButtonAnimator;

        /**
         * One class for every card layout: each field is nullable because a layout holds only its
         * own ids, and each bind method reads only the fields of its own card.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            // Common bind
            @Nullable
            @Bind(R.id.chart) RelativeLayout chart;

            @Nullable
            @Bind(R.id.max_value) TextView maxValue;
            @Nullable
            @Bind(R.id.min_value) TextView minValue;
            @Nullable
            @Bind(R.id.avg_value) TextView avgValue;

            // Calories
            @Nullable
            @Bind(R.id.goal_value) TextView goalValue;
            @Nullable
            @Bind(R.id.total_value) TextView totalValue;

            // Heartrate
            @Nullable
            @Bind(R.id.peak_value) TextView peakValue;
            @Nullable
            @Bind(R.id.rest_value) TextView restValue;

            // MVPA
            @Nullable
            @Bind(R.id.vigorous_progressbar) ProgressBar vigorousProgressBar;
            @Nullable
            @Bind(R.id.medium_progressbar) ProgressBar mediumProgressBar;
            @Nullable
            @Bind(R.id.low_progressbar) ProgressBar lowProgressBar;
            @Nullable
            @Bind(R.id.vigorous_min_value) TextView vigorousMinute;
            @Nullable
            @Bind(R.id.medium_min_value) TextView mediumMinute;
            @Nullable
            @Bind(R.id.low_min_value) TextView lowMinute;
            @Nullable
            @Bind(R.id.vigorous_percent) TextView vigorousPercent;
            @Nullable
            @Bind(R.id.medium_percent) TextView mediumPercent;
            @Nullable
            @Bind(R.id.low_percent) TextView lowPercent;
            @Nullable
            @Bind(R.id.mvpa_value) TextView mvpaValue;
            @Nullable
            @Bind(R.id.exercise_value) TextView exerciseValue;

            // Sleep
            @Nullable
            @Bind(R.id.awake_time_circle) TimeCircle awakeTimeCircle;
            @Nullable
            @Bind(R.id.sleep_time_circle) TimeCircle sleepTimeCircle;
            @Nullable
            @Bind(R.id.deep_time_circle) TimeCircle deepTimeCircle;
            @Nullable
            @Bind(R.id.rem_time_circle) TimeCircle remTimeCircle;
            @Nullable
            @Bind(R.id.total_sleep_duration) TextView totalSleepDuration;

            // Heartrate zone
            @Nullable
            @Bind(R.id.heartrate_zone_pie_chart) PieChart heartrateZonePieChart;
            @Nullable
            @Bind(R.id.peak_min_value) TextView peakMinute;
            @Nullable
            @Bind(R.id.anaerobic_min_value) TextView anaerobicMinute;
            @Nullable
            @Bind(R.id.aerobic_min_value) TextView aerobicMinute;
            @Nullable
            @Bind(R.id.fat_burn_min_value) TextView fatBurnMinute;
            @Nullable
            @Bind(R.id.aerobic_percent) TextView aerobicPercent;
            @Nullable
            @Bind(R.id.peak_percent) TextView peakPercent;
            @Nullable
            @Bind(R.id.anaerobic_percent) TextView anaerobicPercent;
            @Nullable
            @Bind(R.id.fat_burn_percent) TextView fatBurnPercent;

            // Header bind
            @Nullable
            @Bind(R.id.activity_quick_sync_button) ImageView quickSyncButton;
            @Nullable
            @Bind(R.id.character) ImageView characterImage;
            @Nullable
            @Bind(R.id.summary_goals_value) TextView summaryGoals;
            @Nullable
            @Bind(R.id.step_count) TextView stepCount;
            @Nullable
            @Bind(R.id.step_percentage) TextView stepPercentage;
            @Nullable
            @Bind(R.id.calorie_value) TextView calorieValue;
            @Nullable
            @Bind(R.id.distance_value) TextView distanceValue;
            @Nullable
            @Bind(R.id.duration_value) TextView durationValue;

            @Nullable
            @Bind(R.id.calorie_circle_view) FullArcView calorieCircleView;
            @Nullable
            @Bind(R.id.distance_circle_view) FullArcView distanceCircleView;
            @Nullable
            @Bind(R.id.duration_circle_view) FullArcView durationCircleView;
            @Nullable
            @Bind(R.id.activity_complete_percent_circle) LargePercentCircleView2 stepCircleView;

            /**
             * Binds fields and click listeners from this item's views once; later binds reuse
             * them.
             */
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this,itemView);
            }

            /**
             * Only posts the event; this fragment does not change pageDate itself.
             */
            @Nullable
            @OnClick(R.id.previous_day_button) public void onPrevoiusDayButtonClicked() {
                Util.getEventBus().post(new DayChangeEvent(true));
            }

            @Nullable
            @OnClick(R.id.latter_day_button) public void onLatterDayButtonClicked() {
                Util.getEventBus().post(new DayChangeEvent(false));
            }

            /**
             * The first argument is null and the whole recycler view is passed as the screenshot
             * source.
             */
            @Nullable
            @OnClick(R.id.activity_share_button) public void onShareButtonClicked() {
                Util.getEventBus().post(new CommonEvents.ScreenShotEvent(null, recyclerView));
            }

            @Nullable
            @OnClick(R.id.activity_pair_button) public void onPairButtonClicked() {
                startActivity(new Intent(getActivity(), SyncActivity.class));
            }

            /**
             * With no active device, shows an alert and starts nothing. Otherwise the sync dialog
             * opens, and if the activity has a sync job, StartSyncingEvent starts the spin before
             * start() runs. The result then picks what follows: 1 calls
             * setSyncedBraceletByUser(true), 2 calls showBraceletSyncingAlert, and any other
             * value, including the 0 kept when there is no job, cancels the sync and shows the
             * failure alert.
             */
            @Nullable
            @OnClick(R.id.activity_quick_sync_button) public void onQuickSyncButtonClicked() {
                int synBStatus = 0;
                BaseActivity activity = (ArchonActivity) getActivity();
                if (DataManager.getDataManager().getActiveArchonDevice() == null) {
                    activity.showNoDeviceAlert();
                    return;
                }

                SyncBraceletJob syncBraceletJob = activity.getSyncBraceletJob();
                activity.showDeviceSyncDialog();
                if (syncBraceletJob != null) {
                    Util.getEventBus().post(new StartSyncingEvent());
                    synBStatus = syncBraceletJob.start();
                }

                if (synBStatus == 1) {
                    ArchonApplication.getInstance().setSyncedBraceletByUser(true);
                } else if (synBStatus == 2) {
                    activity.showBraceletSyncingAlert();
                } else {
                    activity.cancelSyncDevice();
                    Log.e(TAG, "syncBraceletJob something wrong");
                    activity.showFailToSyncBraceletAlert();
                }
            }
        }

        /**
         * Spins the quick-sync button counter-clockwise, one turn every 600 ms, until end() is
         * called. A new animator replaces the old one each time the header is bound; a spin under
         * way ends on the old one and goes on on the new one.
         */
        private void initSyncAnimator() {
            // Checked before the old animator is replaced; end() on it also moves the old button's
            // rotation to the final 0, so it is not left at an angle.
            boolean spinning = syncButtonAnimator != null && syncButtonAnimator.isStarted();
            if (spinning) syncButtonAnimator.end();
            // Animates from 360 down to 0, which turns the view counter-clockwise, and targets the
            // button of the header being bound now.
            syncButtonAnimator = ObjectAnimator.ofFloat(holder.quickSyncButton, "rotation", 360f, 0f);
            syncButtonAnimator.setDuration(600);
            syncButtonAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            syncButtonAnimator.setRepeatMode(ObjectAnimator.RESTART);
            if (spinning) syncButtonAnimator.start();
        }

        public void startSyncAnimator() {
            // Needs the header to have been bound once; see syncButtonAnimator.
            syncButtonAnimator.start();
        }

        public void pauseSyncAnimator() {
            // end() rather than cancel(): the button jumps to rotation 0 instead of stopping
            // wherever the spin was.
            syncButtonAnimator.end();
        }

        /**
         * Moves the date to 04:00 of the same day.
         */
        private Date adjustSleepDate(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Time fields are cleared before the hour is set. Example: 22:15:30.250 becomes
            // 04:00:00.000 of the same day, which is earlier than the input.
            calendar.clear(Calendar.HOUR_OF_DAY);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.HOUR_OF_DAY, 4);
            return calendar.getTime();
        }

        /**
         * Picks one SportsData by page type and scales the daily step and MVPA targets to the
         * period. When the chosen data has a targetCalorie of 0, it counts as no data: the goal
         * still shows, every figure shows "--", and the circles keep whatever values they had
         * before. The duration figure is medium plus high intensity minutes; on the daily page it
         * always comes from the daily summary, even when the dashboard data supplies the rest.
         */
        public void initHeader() {
            DataManager dataManager = DataManager.getDataManager();
            PersonalInfo personInfo = PersonalInfo.getPersonInfo();
            showProperCharacter(personInfo);
            int targetStep = personInfo.targetSteps;
            new LocalDate(PersonalInfo.getPersonInfo().birthday);
            new LocalDate();
            int targetMvpa = PersonalInfo.getPersonInfo().targetMvpa;
            SportsData sportsData, previousSportsData;
            switch (currentPageType) {
                case DAILY_PAGE:
                    // The dashboard data is used only when pageDate is today and its targetCalorie
                    // is not 0; any other day, or a zero target, falls back to the daily summary.
                    sportsData = DataManager.getDataManager().getSportsDashBoardData(pageDate);
                    previousSportsData = dataManager.getSportsDailySummaryData(pageDate);
                    if (sportsData.targetCalorie == 0
                            || !DateUtil.withinToday(pageDate)) { // only return dashboard data when target calories != 0
                        sportsData = previousSportsData;
                    }
                    break;
                case WEEKLY_PAGE:
                    sportsData = dataManager.getSportsWeeklySummaryData(pageDate);
                    // scale up the target step/mvpa as weekly mode
                    targetStep *= 7;
                    targetMvpa *= 7;
                    previousSportsData = null;
                    break;
                case MONTHLY_PAGE:
                    sportsData = dataManager.getSportsMonthlySummaryData(pageDate);
                    // scale up the target step/mvpa as monthly mode
                    targetStep *= DateUtil.getDaysInMonth(pageDate);
                    targetMvpa *= DateUtil.getDaysInMonth(pageDate);
                    previousSportsData = null;
                    break;
                default:
                    Log.e(TAG, "refreshSportsSummary wrong currentPageType");
                    return;
            }

            if (sportsData.targetCalorie == 0) {
                holder.summaryGoals.setText(String.valueOf(targetStep));
                holder.stepCount.setText("--");
                holder.stepPercentage.setText("--%");
                holder.distanceValue.setText("--");
                holder.calorieValue.setText("--");
                holder.durationValue.setText("--");
            } else {
                int step = sportsData.steps;
                // Example: 4500 steps of 8000 gives 56.25, shown as "56%", and the step circle
                // gets 0.5625.
                float stepPercentage = (((float) step / (float) targetStep) * 100.0f);
                int totalMedIntAndHighInt = 0;
                if (previousSportsData != null) {
                    totalMedIntAndHighInt = previousSportsData.mediumIntensity + previousSportsData.highIntensity;
                } else {
                    totalMedIntAndHighInt = sportsData.mediumIntensity + sportsData.highIntensity;
                }

                holder.summaryGoals.setText(String.valueOf(targetStep));
                holder.stepCount.setText(String.valueOf(step));
                holder.stepPercentage.setText(valueString(stepPercentage) + "%");
                // Distance is divided by 1000 and shown with one decimal, so 3456 becomes "3.5";
                // String.format uses the default locale's decimal mark.
                holder.distanceValue.setText(String.format("%.1f", (sportsData.distance / 1000.0f)));
                holder.calorieValue.setText(String.format("%.1f", sportsData.calorie));
                holder.durationValue.setText(String.valueOf(totalMedIntAndHighInt));

                // Both circles take fractions, not percentages: 250 calories of a 500 target gives
                // 0.5. The distance goal is what Util.getDistanceFrom gives for the scaled target
                // steps with the user's gender and height.
                float calPer = sportsData.calorie / sportsData.targetCalorie;
                float disPer = (float) (sportsData.distance / Util.getDistanceFrom(targetStep, personInfo.gender, personInfo.height));

                holder.stepCircleView.setValue(stepPercentage / 100.0f);
                holder.stepCircleView.invalidate();
                holder.calorieCircleView.setValue(calPer);
                // The arc views have their skip-drawing flag cleared so invalidate() leads to a
                // redraw; the step circle gets no such call.
                holder.calorieCircleView.setWillNotDraw(false);
                holder.calorieCircleView.invalidate();
                holder.distanceCircleView.setValue(disPer);
                holder.distanceCircleView.setWillNotDraw(false);
                holder.distanceCircleView.invalidate();
                // Example: 15 minutes against a target of 30 gives 0.5.
                holder.durationCircleView.setValue(totalMedIntAndHighInt / (float) (targetMvpa));
                holder.durationCircleView.setWillNotDraw(false);
                holder.durationCircleView.invalidate();
            }
        }

        /**
         * Shows goal, average and total calories and puts in a new calorie chart. The average
         * divides the total by divider: on the daily page, the number of half-hour records halved
         * and raised to at least 1; on weekly and monthly pages, the number of daily records.
         * Example: 12 half-hour records give 6, so 300 calories show an average of "50". A
         * targetCalorie of 0 leaves all three values at "--".
         */
        public void initCalorieView() {
            DataManager dataManager = DataManager.getDataManager();
            float divider;
            SportsData sportsData;
            switch (currentPageType) {
                case DAILY_PAGE:
                    sportsData = dataManager.getSportsDailySummaryData(pageDate);
                    divider = SportsData.getHalfHourSportsDataForDailyDisplayByDateTime(DateUtil.getStartOfTheDay(pageDate)).size();
                    // prevent divide by zero
                    divider /= 2.0f;
                    divider = Math.max(1, divider);
                    break;
                case WEEKLY_PAGE:
                    sportsData = dataManager.getSportsWeeklySummaryData(pageDate);
                    divider = SportsData.getDailySportsDataForWeeklyDisplayByDateTime(DateUtil.getStartOfTheWeek(pageDate)).size();
                    break;
                case MONTHLY_PAGE:
                    sportsData = dataManager.getSportsMonthlySummaryData(pageDate);
                    divider = SportsData.getDailySportsDataForMonthlyDisplayByDateTime(DateUtil.getStartOfTheMonth(pageDate)).size();
                    break;
                default:
                    Log.e(TAG, "refreshSportsSummary wrong currentPageType");
                    return;
            }
            ActivityItemChartView chartView = new ActivityItemChartView(getActivity(), currentPageType, ViewType.VIEW_TYPE_CALORIES, pageDate);
            // Old charts are removed first; the same holder is bound again on each refresh, and
            // without this the charts would pile up in the container.
            holder.chart.removeAllViews();
            holder.chart.addView(chartView.getChart(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            String goalValue = "--";
            String avgValue = "--";
            String totalValue = "--";
            if (sportsData.targetCalorie != 0) {
                goalValue = valueString(sportsData.targetCalorie);
                avgValue = valueString(sportsData.calorie / divider);
                totalValue = valueString(sportsData.calorie);

            }
            holder.goalValue.setText(goalValue);
            holder.avgValue.setText(avgValue);
            holder.totalValue.setText(totalValue);
        }

        /**
         * Same data and divider as the calorie card, but the goal is the personal step target
         * scaled to the period and shows even without data. Example: 6000 steps on a day with 24
         * half-hour records gives a divider of 12 and an average of "500".
         */
        public void initStepsView() {
            DataManager dataManager = DataManager.getDataManager();
            float divider;
            SportsData sportsData;
            switch (currentPageType) {
                case DAILY_PAGE:
                    sportsData = dataManager.getSportsDailySummaryData(pageDate);
                    divider = SportsData.getHalfHourSportsDataForDailyDisplayByDateTime(DateUtil.getStartOfTheDay(pageDate)).size();
                    // prevent divide by zero
                    divider /= 2.0f;
                    divider = Math.max(1, divider);
                    break;
                case WEEKLY_PAGE:
                    sportsData = dataManager.getSportsWeeklySummaryData(pageDate);
                    divider = SportsData.getDailySportsDataForWeeklyDisplayByDateTime(DateUtil.getStartOfTheWeek(pageDate)).size();
                    break;
                case MONTHLY_PAGE:
                    sportsData = dataManager.getSportsMonthlySummaryData(pageDate);
                    divider = SportsData.getDailySportsDataForMonthlyDisplayByDateTime(DateUtil.getStartOfTheMonth(pageDate)).size();
                    break;
                default:
                    Log.e(TAG, "refreshSportsSummary wrong currentPageType");
                    return;
            }
            ActivityItemChartView chartView = new ActivityItemChartView(getActivity(), currentPageType, ViewType.VIEW_TYPE_STEPS, pageDate);
            holder.chart.removeAllViews();
            holder.chart.addView(chartView.getChart(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
            int personalTargetStep = personalInfo.targetSteps;
            if (currentPageType == WEEKLY_PAGE) {
                personalTargetStep *= 7;
            } else if (currentPageType == MONTHLY_PAGE) {
                personalTargetStep *= DateUtil.getDaysInMonth(pageDate);
            }

            String goalValue = valueString(personalTargetStep);
            String avgValue = "--";
            String totalValue = "--";
            // targetCalorie decides whether there is data, as on the other sports cards, even
            // though it is not shown here.
            if (sportsData.targetCalorie != 0) {
                avgValue = valueString(sportsData.steps / divider);
                totalValue = valueString(sportsData.steps);
            }
            holder.goalValue.setText(goalValue);
            holder.avgValue.setText(avgValue);
            holder.totalValue.setText(totalValue);
        }

        /**
         * Shows the minutes and share of vigorous, medium and low intensity, with MVPA as vigorous
         * plus medium against the scaled target. A targetCalorie of 0 counts as no data: the bars
         * go to 0 and the figures read "--", but the goal still shows.
         */
        public void initMvpaView() {
            DataManager dataManager = DataManager.getDataManager();
            int targetMvpa = PersonalInfo.getPersonInfo().targetMvpa;
            SportsData sportsData;
            switch (currentPageType) {
                case DAILY_PAGE:
                    sportsData = dataManager.getSportsDailySummaryData(pageDate);
                    break;
                case WEEKLY_PAGE:
                    sportsData = dataManager.getSportsWeeklySummaryData(pageDate);
                    targetMvpa *= 7;
                    break;
                case MONTHLY_PAGE:
                    sportsData = dataManager.getSportsMonthlySummaryData(pageDate);
                    targetMvpa *= DateUtil.getDaysInMonth(pageDate);
                    break;
                default:
                    Log.e(TAG, "refreshSportsSummary wrong currentPageType");
                    return;
            }

            if (sportsData.targetCalorie == 0) {
                holder.vigorousPercent.setText("--%");
                holder.mediumPercent.setText("--%");
                holder.lowPercent.setText("--%");

                holder.mvpaValue.setText("--");
                holder.exerciseValue.setText("--");
                holder.goalValue.setText(valueString(targetMvpa));

                holder.vigorousProgressBar.setProgress(0);
                holder.mediumProgressBar.setProgress(0);
                holder.lowProgressBar.setProgress(0);
                holder.vigorousMinute.setText("--");
                holder.mediumMinute.setText("--");
                holder.lowMinute.setText("--");
            } else {
                holder.vigorousMinute.setText(String.valueOf(sportsData.highIntensity));
                holder.mediumMinute.setText(String.valueOf(sportsData.mediumIntensity));
                holder.lowMinute.setText(String.valueOf(sportsData.lowIntensity));

                int totalDuration = sportsData.highIntensity + sportsData.mediumIntensity + sportsData.lowIntensity;
                int vigorousPercentage = 0;
                int mediumPercentage = 0;
                int lowPercentage = 0;
                // With no minutes at all, every share stays 0 and no division happens.
                if (totalDuration > 0) {
                    vigorousPercentage = (int) (Math.round(sportsData.highIntensity * 100.0 / (double) totalDuration));
                    mediumPercentage = (int) (Math.round(sportsData.mediumIntensity * 100.0 / (double) totalDuration));
                    lowPercentage = (int) (Math.round(sportsData.lowIntensity * 100.0 / (double) totalDuration));
                    // The rounded shares can miss 100, so the last non-zero band takes the rest.
                    // Example: 1, 1, 1 minutes round to 33 each, total 99, so low becomes 34. With
                    // 3 vigorous, 5 medium and no low, the shares round to 38 and 63, so medium
                    // becomes 62.
                    if (vigorousPercentage + mediumPercentage + lowPercentage != 100) {
                        // to ensure 3 percentage sum up by 100
                        if (lowPercentage > 0) {
                            lowPercentage = 100 - vigorousPercentage - mediumPercentage;
                        } else if (mediumPercentage > 0) {
                            mediumPercentage = 100 - vigorousPercentage;
                        }
                    }
                }
                holder.vigorousPercent.setText(valueString(vigorousPercentage) + "%");
                holder.mediumPercent.setText(valueString(mediumPercentage) + "%");
                holder.lowPercent.setText(valueString(lowPercentage) + "%");
                holder.vigorousProgressBar.setProgress(vigorousPercentage);
                holder.mediumProgressBar.setProgress(mediumPercentage);
                holder.lowProgressBar.setProgress(lowPercentage);

                // MVPA counts vigorous and medium minutes; exercise counts all three bands.
                holder.mvpaValue.setText(valueString(sportsData.highIntensity + sportsData.mediumIntensity));
                holder.exerciseValue.setText(valueString(totalDuration));
                holder.goalValue.setText(valueString(targetMvpa));
            }
        }

        /**
         * A null summary means no data for the period, so all three values read "--"; valueString
         * also shows "--" for any negative value.
         */
        public void initHrvView() {
            HrvSummary hrvSummary;
            switch (currentPageType) {
                case DAILY_PAGE:
                    hrvSummary = HrvSummary.getDailySummary(pageDate);
                    break;
                case WEEKLY_PAGE:
                    hrvSummary = HrvSummary.getWeeklySummary(pageDate);
                    break;
                case MONTHLY_PAGE:
                    hrvSummary = HrvSummary.getMonthlySummary(pageDate);
                    break;
                default:
                    Log.e(TAG, "refreshHrvSummary wrong currentPageType");
                    return;
            }

            String maxValue = "--";
            String minValue = "--";
            String avgValue = "--";

            if (hrvSummary != null) {
                maxValue = valueString(hrvSummary.hrvMax);
                minValue = valueString(hrvSummary.hrvMin);
                avgValue = valueString(hrvSummary.hrvAverage);
            }
            holder.maxValue.setText(maxValue);
            holder.avgValue.setText(avgValue);
            holder.minValue.setText(minValue);

            ActivityItemChartView chartView = new ActivityItemChartView(getActivity(), currentPageType, ViewType.VIEW_TYPE_HRV, pageDate);
            holder.chart.removeAllViews();
            holder.chart.addView(chartView.getChart(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        /**
         * Reads the same HrvSummary as the HRV card but shows its stress fields.
         */
        public void initStressView() {
            HrvSummary hrvSummary;
            switch (currentPageType) {
                case DAILY_PAGE:
                    hrvSummary = HrvSummary.getDailySummary(pageDate);
                    break;
                case WEEKLY_PAGE:
                    hrvSummary = HrvSummary.getWeeklySummary(pageDate);
                    break;
                case MONTHLY_PAGE:
                    hrvSummary = HrvSummary.getMonthlySummary(pageDate);
                    break;
                default:
                    Log.e(TAG, "refreshHrvSummary wrong currentPageType");
                    return;
            }

            String maxValue = "--";
            String minValue = "--";
            String avgValue = "--";

            if (hrvSummary != null) {
                maxValue = valueString(hrvSummary.stressMax);
                minValue = valueString(hrvSummary.stressMin);
                avgValue = valueString(hrvSummary.stressAverage);
            }
            holder.maxValue.setText(maxValue);
            holder.avgValue.setText(avgValue);
            holder.minValue.setText(minValue);

            ActivityItemChartView chartView = new ActivityItemChartView(getActivity(), currentPageType, ViewType.VIEW_TYPE_STRESS, pageDate);
            holder.chart.removeAllViews();
            holder.chart.addView(chartView.getChart(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        /**
         * A null summary leaves all three values at "--".
         */
        public void initSpo2View() {
            Spo2Summary spo2Summary;
            switch (currentPageType) {
                case DAILY_PAGE:
                    spo2Summary = Spo2Summary.getDailySummary(pageDate);
                    break;
                case WEEKLY_PAGE:
                    spo2Summary = Spo2Summary.getWeeklySummary(pageDate);
                    break;
                case MONTHLY_PAGE:
                    spo2Summary = Spo2Summary.getMonthlySummary(pageDate);
                    break;
                default:
                    Log.e(TAG, "refreshSpo2Summary wrong currentPageType");
                    return;
            }

            String maxValue = "--";
            String minValue = "--";
            String avgValue = "--";

            if (spo2Summary != null) {
                maxValue = valueString(spo2Summary.spo2Max);
                minValue = valueString(spo2Summary.spo2Min);
                avgValue = valueString(spo2Summary.spo2Average);
            }
            holder.maxValue.setText(maxValue);
            holder.avgValue.setText(avgValue);
            holder.minValue.setText(minValue);

            ActivityItemChartView chartView = new ActivityItemChartView(getActivity(), currentPageType, ViewType.VIEW_TYPE_SPO2, pageDate);
            holder.chart.removeAllViews();
            holder.chart.addView(chartView.getChart(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        /**
         * Peak shows heartrateMax and rest shows heartrateRest; a null summary leaves all three at
         * "--".
         */
        public void initHeartRateView() {
            HeartrateSummary heartRateSummary;
            switch (currentPageType) {
                case DAILY_PAGE:
                    heartRateSummary = HeartrateSummary.getDailySummary(pageDate);
                    break;
                case WEEKLY_PAGE:
                    heartRateSummary = HeartrateSummary.getWeeklySummary(pageDate);
                    break;
                case MONTHLY_PAGE:
                    heartRateSummary = HeartrateSummary.getMonthlySummary(pageDate);
                    break;
                default:
                    Log.e(TAG, "refreshHeartrateSummary wrong currentPageType");
                    return;
            }

            String peakValue = "--";
            String restValue = "--";
            String avgValue = "--";
            if (heartRateSummary != null) {
                peakValue = valueString(heartRateSummary.heartrateMax);
                restValue = valueString(heartRateSummary.heartrateRest);
                avgValue = valueString(heartRateSummary.heartrateAverage);
            }
            holder.peakValue.setText(peakValue);
            holder.avgValue.setText(avgValue);
            holder.restValue.setText(restValue);

            ActivityItemChartView chartView = new ActivityItemChartView(getActivity(), currentPageType, ViewType.VIEW_TYPE_HEARTRATE, pageDate);
            holder.chart.removeAllViews();
            holder.chart.addView(chartView.getChart(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        /**
         * Draws a ring of four zone slices starting at the top, with no touch rotation, tap
         * highlight or legend. A null summary is replaced by an empty one and counts as no data.
         */
        public void initHeartrateZoneView() {
            holder.heartrateZonePieChart.setUsePercentValues(true);
            holder.heartrateZonePieChart.getDescription().setEnabled(false);
            holder.heartrateZonePieChart.setCenterText(generateCenterSpannableText());
            holder.heartrateZonePieChart.setDrawHoleEnabled(true);
            holder.heartrateZonePieChart.setHoleColor(Color.WHITE);
            holder.heartrateZonePieChart.setTransparentCircleColor(Color.TRANSPARENT);
            holder.heartrateZonePieChart.setHoleRadius(70f);
            holder.heartrateZonePieChart.setDrawCenterText(true);
            holder.heartrateZonePieChart.setRotationAngle(-90f);
            holder.heartrateZonePieChart.setRotationEnabled(false);
            holder.heartrateZonePieChart.setHighlightPerTapEnabled(false);
            holder.heartrateZonePieChart.getLegend().setEnabled(false);
            ArrayList<PieEntry> entries = new ArrayList();
            HeartrateSummary heartRateSummary;
            boolean hasData = true;
            switch (currentPageType) {
                case DAILY_PAGE:
                    heartRateSummary = HeartrateSummary.getDailySummary(pageDate);
                    break;
                case WEEKLY_PAGE:
                    heartRateSummary = HeartrateSummary.getWeeklySummary(pageDate);
                    break;
                case MONTHLY_PAGE:
                    heartRateSummary = HeartrateSummary.getMonthlySummary(pageDate);
                    break;
                default:
                    Log.e(TAG, "refreshHeartrateSummary wrong currentPageType");
                    return;
            }

            if (heartRateSummary == null) {
                heartRateSummary = new HeartrateSummary();
                hasData = false;
            }

            int peakZone = heartRateSummary.peakZone;
            int anaerobicZone = heartRateSummary.anaerobicZone;
            int cardioZone = heartRateSummary.cardioZone;
            int fatBurnZone = heartRateSummary.fatBurnZone;

            int totalZone = peakZone + anaerobicZone + cardioZone + fatBurnZone;

            // Every slice is its zone times 2; since all four are scaled the same, the ring's
            // proportions are the zones' proportions.
            entries.add(new PieEntry(peakZone * 2));
            entries.add(new PieEntry(anaerobicZone * 2));
            entries.add(new PieEntry(cardioZone * 2));
            entries.add(new PieEntry(fatBurnZone * 2));

            // Colors follow the order of the entries, one per slice.
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.parseColor("#f97f3d")); // peak
            colors.add(Color.parseColor("#16c7f0")); // anaerobic
            colors.add(Color.parseColor("#d53078")); // cardio
            colors.add(Color.parseColor("#8fcb2e")); // fat burn

            // With every zone at 0, one extra grey slice is added with its own color so the ring
            // shows as a full grey circle.
            if (totalZone == 0) {
                entries.add(new PieEntry(10));
                colors.add(Color.LTGRAY);
            }

            PieDataSet dataSet = new PieDataSet(entries, getString(R.string.heartrate_zone));
            // Values and labels are not drawn on the slices; only the colors show.
            dataSet.setDrawValues(false);
            dataSet.setSliceSpace(0f);
            dataSet.setColors(colors);

            PieData data = new PieData(dataSet);
            holder.heartrateZonePieChart.setData(data);
            holder.heartrateZonePieChart.invalidate();

            // A summary that exists but has every zone at 0 makes each division 0/0, NaN, which
            // Math.round turns into 0, so every share shows "0%".
            if (hasData) {
                int peakPercentage = (int) Math.round(peakZone * 100d / totalZone);
                int anaerobicPercentage = (int) Math.round(anaerobicZone * 100d / totalZone);
                int cardioPercentage = (int) Math.round(cardioZone * 100d / totalZone);
                int fatBurnPercentage = (int) Math.round(fatBurnZone * 100d / totalZone);

                // The rounded shares can miss 100, so the last non-zero zone takes the rest.
                // Example: zones 1, 1, 1, 0 round to 33, 33, 33, 0; fat burn is 0, so cardio
                // becomes 100 - 33 - 33 = 34.
                if (peakPercentage + anaerobicPercentage + cardioPercentage + fatBurnPercentage != 100) {
                    if (fatBurnPercentage > 0) {
                        fatBurnPercentage = 100 - peakPercentage - anaerobicPercentage - cardioPercentage;
                    } else if (cardioPercentage > 0) {
                        cardioPercentage = 100 - peakPercentage - anaerobicPercentage;
                    } else if (anaerobicPercentage > 0) {
                        anaerobicPercentage = 100 - peakPercentage;
                    }
                }

                holder.peakPercent.setText(valueString(peakPercentage) + "%");
                holder.anaerobicPercent.setText(valueString(anaerobicPercentage) + "%");
                // Cardio figures go to the aerobic fields.
                holder.aerobicPercent.setText(valueString(cardioPercentage) + "%");
                holder.fatBurnPercent.setText(valueString(fatBurnPercentage) + "%");

                // Zone values are divided by 60 and rounded; the long from Math.round goes to the
                // float overload of valueString. Example: 150 gives 2.5, shown as "3".
                holder.peakMinute.setText(valueString(Math.round(peakZone / 60d)));
                holder.anaerobicMinute.setText(valueString(Math.round(anaerobicZone / 60d)));
                holder.aerobicMinute.setText(valueString(Math.round(cardioZone / 60d)));
                holder.fatBurnMinute.setText(valueString(Math.round(fatBurnZone / 60d)));
            } else {
                holder.peakPercent.setText("--%");
                holder.anaerobicPercent.setText("--%");
                holder.aerobicPercent.setText("--%");
                holder.fatBurnPercent.setText("--%");

                holder.peakMinute.setText("--");
                holder.anaerobicMinute.setText("--");
                holder.aerobicMinute.setText("--");
                holder.fatBurnMinute.setText("--");
            }
        }

        /**
         * On the daily page, sleep records are fetched from the day anchored at 04:00. Weekly and
         * monthly pages use bar charts whose series colors are, in order, deep, shallow, REM,
         * awake. A null summary counts as an empty one, so the circles and the total text show no
         * sleep.
         */
        public void initSleepView() {
            DataManager dataManager = DataManager.getDataManager();
            SleepSummaryData sleepSummaryData;

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Screen density is passed to MixedBarChart for the weekly and monthly charts.
            int density = metrics.densityDpi;

            int awakeCol = Color.parseColor("#ABE1FF");
            int remCol = Color.parseColor("#6bbce8");
            int shallowSleepCol = Color.parseColor("#2EA7E0");
            int deepSleepCol = Color.parseColor("#0079A8");
            switch (currentPageType) {
                case DAILY_PAGE:
                    // On the daily page, records come from the day moved to 04:00 by
                    // adjustSleepDate, while the summary below is still looked up with pageDate
                    // itself.
                    List<SleepRecordData> rawTempList = dataManager.getSleepRecordsDataWithinDay(adjustSleepDate(pageDate));
                    holder.chart.removeAllViews();
                    ActivityItemChartView chartView = new ActivityItemChartView(getActivity(), rawTempList, pageDate);
                    holder.chart.addView(chartView.getChart(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    sleepSummaryData = dataManager.getSleepDailySummaryData(pageDate);
                    break;
                case WEEKLY_PAGE:
                    List rawWeeklySleepList = dataManager.getWeeklySleepChartData(pageDate);
                    int[] sleepDataRange = new int[]{deepSleepCol, shallowSleepCol, remCol, awakeCol};
                    // The weekly chart gets the current time, not pageDate, as its date argument;
                    // the monthly one gets the start of the month.
                    ILCombinedChart weeklyChartView = new MixedBarChart(rawWeeklySleepList, ArchonApplication.getInstance(), density, 0, new Date(), sleepDataRange, 720.0).getChart();
                    holder.chart.removeAllViews();
                    holder.chart.addView(weeklyChartView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    sleepSummaryData = dataManager.getSleepWeeklySummaryData(pageDate);
                    break;
                case MONTHLY_PAGE:
                    List sleepList = dataManager.getMonthlySleepChartData(pageDate);
                    int[] sleepDataRangeMonth = new int[]{deepSleepCol, shallowSleepCol, remCol, awakeCol};
                    ILCombinedChart chart = new MixedBarChart(sleepList, ArchonApplication.getInstance(), density, 1, DateUtil.getStartOfTheMonth(pageDate), sleepDataRangeMonth, 720.0).getChart();
                    holder.chart.removeAllViews();
                    holder.chart.addView(chart, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    sleepSummaryData = dataManager.getSleepMonthlySummaryData(pageDate);
                    break;
                default:
                    Log.e(TAG, "prepareBarChart wrong currentPageType");
                    return;
            }

            // An empty summary has every time at 0, so the circles and total below show no sleep
            // instead of failing.
            if (sleepSummaryData == null) {
                sleepSummaryData = new SleepSummaryData();
            }

            int awakeTime = sleepSummaryData.awakeTime;
            int shallowSleepTime = sleepSummaryData.shallowSleepTime;
            int deepSleepTime = sleepSummaryData.deepSleepTime;
            int remTime = sleepSummaryData.remTime;
            int totalTime = awakeTime + shallowSleepTime + deepSleepTime + remTime;

            // Each circle gets its own minutes together with the total of all four.
            holder.awakeTimeCircle.setMinute(awakeTime, (float) totalTime);
            holder.remTimeCircle.setMinute(remTime, (float) totalTime);
            holder.sleepTimeCircle.setMinute(shallowSleepTime, (float) totalTime);
            holder.deepTimeCircle.setMinute(deepSleepTime, (float) totalTime);

            float hour = (float) totalTime / 60f;

            String totalSleepDurationText;
            // Under an hour the total is shown in minutes; from 60 up it is shown in hours with
            // one decimal. Example: 45 shows "45" in the minute format and 90 shows "1.5" in the
            // hour format.
            if (totalTime == 0) {
                totalSleepDurationText = String.format(getString(R.string.minute_format), "--");
            } else if (totalTime < 60) {
                String minuteText = String.valueOf(totalTime);
                totalSleepDurationText = String.format(getString(R.string.minute_format), minuteText);
            } else {
                String hourText = String.format("%.1f", hour);
                totalSleepDurationText = String.format(getString(R.string.hour_format), hourText);
            }

            holder.totalSleepDuration.setText(totalSleepDurationText);
            holder.awakeTimeCircle.setCircleColor(awakeCol);
            holder.remTimeCircle.setCircleColor(remCol);
            holder.sleepTimeCircle.setCircleColor(shallowSleepCol);
            holder.deepTimeCircle.setCircleColor(deepSleepCol);
        }

        /**
         * viewType is the position returned by getItemViewType, so indexing viewTypeList gives the
         * card. Every ViewType has a case, so any entry in the list gets a layout.
         */
        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = null;
            ViewType type = viewTypeList.get(viewType);

            switch (type) {
                case VIEW_TYPE_HEADER:
                    v = View.inflate(getActivity(), R.layout.item_activity_summary_header, null);
                    break;
                case VIEW_TYPE_CALORIES:
                    v = View.inflate(getActivity(), R.layout.item_chartview_calorie, null);
                    break;
                case VIEW_TYPE_STEPS:
                    v = View.inflate(getActivity(), R.layout.item_chartview_steps, null);
                    break;
                case VIEW_TYPE_MVPA:
                    v = View.inflate(getActivity(), R.layout.item_chartview_mvpa, null);
                    break;
                case VIEW_TYPE_HEARTRATE:
                    v = View.inflate(getActivity(), R.layout.item_chartview_heartrate, null);
                    break;
                case VIEW_TYPE_SLEEP:
                    v = View.inflate(getActivity(), R.layout.item_chartview_sleep, null);
                    break;
                case VIEW_TYPE_SPO2:
                    v = View.inflate(getActivity(), R.layout.item_chartview_spo2, null);
                    break;
                case VIEW_TYPE_HRV:
                    v = View.inflate(getActivity(), R.layout.item_chartview_hrv, null);
                    break;
                case VIEW_TYPE_STRESS:
                    v = View.inflate(getActivity(), R.layout.item_chartview_stress, null);
                    break;
                case VIEW_TYPE_HEARTRATE_ZONE:
                    v = View.inflate(getActivity(), R.layout.item_chartview_heartrate_zone, null);
                    break;
            }
            return new ViewHolder(v);
        }

        /**
         * The holder is stored before the bind method runs, because every bind method writes
         * through this.holder. The header also rebuilds the sync animator around its button after
         * its data is filled in.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            this.holder = holder;
            ViewType type = viewTypeList.get(position);

            switch (type) {
                case VIEW_TYPE_HEADER:
                    initHeader();
                    initSyncAnimator();
                    break;
                case VIEW_TYPE_CALORIES:
                    initCalorieView();
                    break;
                case VIEW_TYPE_STEPS:
                    initStepsView();
                    break;
                case VIEW_TYPE_MVPA:
                    initMvpaView();
                    break;
                case VIEW_TYPE_HEARTRATE:
                    initHeartRateView();
                    break;
                case VIEW_TYPE_SLEEP:
                    initSleepView();
                    break;
                case VIEW_TYPE_SPO2:
                    initSpo2View();
                    break;
                case VIEW_TYPE_HRV:
                    initHrvView();
                    break;
                case VIEW_TYPE_STRESS:
                    initStressView();
                    break;
                case VIEW_TYPE_HEARTRATE_ZONE:
                    initHeartrateZoneView();
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Ten cards, or seven when SpO2, HRV and stress are hidden.
            return viewTypeList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each card its own type, so the pool never hands one
            // card's holder to another card's position.
            return position;
        }

        /**
         * Negative values show as "--": -1 gives "--" and 42 gives "42".
         */
        private String valueString(int value) {
            if (value >= 0) {
                return String.format("%d", value);
            } else {
                return "--";
            }
        }

        /**
         * Rounds to a whole number and shows negatives as "--": 56.25 gives "56" and 2.5 gives
         * "3".
         */
        private String valueString(float value) {
            if (value >= 0) {
                return String.format("%.0f", value);
            } else {
                return "--";
            }
        }

        /**
         * Upper-cases the zone label and doubles its size for the center of the ring.
         */
        private SpannableString generateCenterSpannableText() {
            String s = getString(R.string.zone);
            SpannableString string = new SpannableString(s.toUpperCase());
            string.setSpan(new RelativeSizeSpan(2f), 0, s.length(), 0);
            return string;
        }

        /**
         * Outside HK, CN and MO as reported by Util.isHKOrCNOrMO, the default character is used
         * whatever the setting. The type picks a drawable name such as "hero_walk_animation" for
         * 2, looked up by name; any type outside 1 to 10 gets the default. The drawable must be an
         * AnimationDrawable, since it is cast and started.
         */
        private void showProperCharacter(PersonalInfo personInfo) {
            int characterType = personInfo.characterType;
            // for non-HK/CN/MO
            if (!Util.isHKOrCNOrMO()) {
                characterType = 0;
            }
            StringBuilder characterName = new StringBuilder();
            switch (characterType) {
                case 1:
                    characterName.append("horse_");
                    break;
                case 2:
                    characterName.append("hero_");
                    break;
                case 3:
                    characterName.append("sword_");
                    break;
                case 4:
                    characterName.append("shadow_");
                    break;
                case 5:
                    characterName.append("beke_");
                    break;
                case 6:
                    characterName.append("macy_");
                    break;
                case 7:
                    characterName.append("dad_");
                    break;
                case 8:
                    characterName.append("girl_");
                    break;
                case 9:
                    characterName.append("mom_");
                    break;
                case 10:
                    characterName.append("boy_");
                    break;
                case 0:
                default:
                    characterName.append("default_");
                    break;
            }
            characterName.append("walk_animation");

            String characterDrawbleName = characterName.toString();
            int characterId = ArchonApplication.getInstance().getResources().getIdentifier(characterDrawbleName, "drawable", ArchonApplication.getInstance().getPackageName());
            holder.characterImage.setImageResource(characterId);
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.characterImage.getDrawable();
            // Setting the callback and calling setVisible(true, true) makes the animation start
            // again from its first frame on each bind, before start() runs it.
            animationDrawable.setCallback(holder.characterImage);
            animationDrawable.setVisible(true, true);
            animationDrawable.start();
        }
    }
}
