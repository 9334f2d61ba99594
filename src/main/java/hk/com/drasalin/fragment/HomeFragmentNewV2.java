/*
 * Drives the home screen: a header with the user's name and avatar, today's date, weekday,
 * distance, active time, last night's sleep and cached weather, plus a ViewPager of metric grids.
 * The first page is a dashboard, and the cycling, rope-skipping and running pages are left out
 * when isArchonSchoolUser is true. Each grid is a RecyclerView whose ListAdapter reads one of four
 * shared ListItem lists, which the refresh methods clear, refill from the database classes and
 * announce with notifyDataSetChanged. ButterKnife binds the header views in onCreateView, before
 * initViews builds the pages, and clears them in onDestroyView. refreshUI reruns every refresh on
 * onResume, when the fragment is shown again, and when a ServerSyncedFinishedEvent arrives on the
 * event bus, to which the fragment stays registered from onCreateView until onDestroy.
 */
package hk.com.drasalin.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.squareup.picasso.Picasso;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.ArchonActivity;
import hk.com.drasalin.activity.BicycleJogMeasureActivity;
import hk.com.drasalin.activity.CloudActivity;
import hk.com.drasalin.activity.ExerciseDetailActivity;
import hk.com.drasalin.activity.HeartRateMeasureActivity;
import hk.com.drasalin.activity.MediaRecorderActivity;
import hk.com.drasalin.activity.RopeMeasureActivity;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.database.DailyBraceletData;
import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.HrvData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.Spo2Data;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.CustomAvatarLoader;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.HalfArcView;
import hk.com.drasalin.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives event-bus events through its public onEventMainThread methods, matched by their
 * parameter type. Weather, account, device-job, server-sync and theme events each trigger a
 * partial or full refresh.
 */
public class HomeFragmentNewV2 extends Fragment {

    private static final String TAG = "HomeFragmentNewV2";

    /**
     * The four lists are final and filled in place. Each ListAdapter keeps a reference to one of
     * them from its constructor, so a refresh must clear and re-add rather than assign a new list,
     * or the adapter would keep rendering the old items.
     */
    final List<ListItem> dashboardListItems = new ArrayList<>();
    final List<ListItem> cyclingListItems = new ArrayList<>();
    final List<ListItem> ropeSkippingListItems = new ArrayList<>();
    final List<ListItem> runningListItems = new ArrayList<>();
    /**
     * Holds one page dot per entry of activityViews, in the same order, so refreshIndicator can
     * colour the dot whose index equals currentIndex.
     */
    List<ImageView> indicatorList = new ArrayList<>();
    /**
     * Pre-built page views handed out by HomeActivityAdapter. The list index is the ViewPager
     * position, which the share handler also uses through currentIndex to find the page to
     * capture.
     */
    List<View> activityViews = new ArrayList<>();
    HomeActivityAdapter adapter;
    /**
     * Holds the dialog most recently shown by onArcMenuClicked; the menu's click listener reads it
     * so it can dismiss the dialog after handling a tap.
     */
    AlertDialog arcMenuDialog;
    @Bind(R.id.arc_menu)
    ImageView arcMenu;
    @Bind(R.id.home_fragment_info_avata)
    RoundImageView avatar;

    @Bind(R.id.top_part_image)
    ImageView topPartImage;

    @Bind(R.id.amazing_snow_switch_button)
    ImageView amazingSnowSwitch;

    @Bind(R.id.home_archon_logo)
    ImageView homeArchonLogo;

    @Bind(R.id.hkjc_switch_button)
    ImageView hkjcSwitch;

    @Bind(R.id.pow_cult_switch_button)
    ImageView powCultSwitch;

    @Bind(R.id.home_share_button)
    ImageView homeShareButton;

    @Bind(R.id.camera_button)
    ImageView cameraButton;

    @Bind(R.id.home_sync_button)
    ImageView syncButton;

    @Bind(R.id.home_fragment_user_name)
    TextView userName;
    @Bind(R.id.page_indicators)
    LinearLayout pageIndicators;
    @Bind(R.id.home_fragment_info_edit_icon)
    ImageView editIcon;
    @Bind(R.id.temperature_label)
    TextView temperatureLabel;
    @Bind(R.id.humidity_label)
    TextView humidityLabel;
    @Bind(R.id.weather_icon)
    ImageView weatherIcon;
    @Bind(R.id.weather_information_box)
    RelativeLayout weatherInforBox;
    @Bind(R.id.date_label)
    TextView dateLabel;
    @Bind(R.id.week_day_label)
    TextView weekDayLabel;
    @Bind(R.id.distance_value)
    TextView distanceText;
    @Bind(R.id.active_time_value)
    TextView activeTimeText;
    @Bind(R.id.sleep_time_value)
    TextView sleepTimeText;
    @Bind(R.id.activities_pager)
    ViewPager viewPager;
    @Bind(R.id.top_part)
    ConstraintLayout topPart;
    /**
     * Kept from onCreateView because initActivityViews and ListAdapter.onCreateViewHolder inflate
     * with it, so it must be set before initViews runs.
     */
    LayoutInflater inflater;
    ListAdapter dashboardListAdapter;
    ListAdapter cyclingListAdapter;
    ListAdapter ropeSkippingListAdapter;
    ListAdapter runningListAdapter;
    /**
     * Reassigned by every init*View method and by the share handler. After initActivityViews it
     * wraps the last page built; it serves only to reach a page's RecyclerView.
     */
    ListItemViewHolder listItemViewHolder;
    /**
     * Position of the selected page, kept by the pager listener; zero matches the ViewPager's
     * starting page before any swipe.
     */
    int currentIndex = 0;
    /**
     * Passed to the ListAdapter constructor, whose switch uses the literal values 0 to 3, so these
     * numbers and that switch have to stay in step.
     */
    public final int LIST_TYPE_DASHBOARD = 0;
    public final int LIST_TYPE_CYCLING = 1;
    public final int LIST_TYPE_ROPE_SKIPPING = 2;
    public final int LIST_TYPE_RUNNING = 3;

    public HomeFragmentNewV2() {

    }

    /**
     * Creates one dot with 10 pixels of padding on each side and appends it to both the layout and
     * indicatorList. It is called once for every page added to activityViews, so dot indexes line
     * up with page positions; the dot's colour is left to refreshIndicator.
     */
    @NonNull
    private void addIndicator() {
        ImageView indicator = new ImageView(getActivity());
        indicator.setImageResource(R.drawable.home_point);
        indicator.setPadding(10, 0, 10, 0);
        pageIndicators.addView(indicator);
        indicatorList.add(indicator);
    }

    /**
     * Switches both the theme type and the character type to 1, saves the personal record through
     * savePersoninfoWithLock, then posts one event for each change. The save comes first, so the
     * stored record already holds the new values when the events go out. This fragment's own
     * ThemeChangedEvent handler reloads the top image.
     */
    private void applyHkjcTheme() {
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
        personInfo.themeType = 1;
        personInfo.characterType = 1;
        DataManager.getDataManager().savePersoninfoWithLock(personInfo);
        Util.getEventBus().post(new CommonEvents.ThemeChangedEvent(personInfo.themeType));
        Util.getEventBus().post(new CommonEvents.CharacterChangedEvent(personInfo.characterType));
    }

    /**
     * Same save-then-post sequence as applyHkjcTheme, but only the theme type changes and only
     * ThemeChangedEvent is posted.
     */
    private void applyTheme(int themeType) {
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
        personInfo.themeType = themeType;
        DataManager.getDataManager().savePersoninfoWithLock(personInfo);
        Util.getEventBus().post(new CommonEvents.ThemeChangedEvent(personInfo.themeType));
    }

    /**
     * Writes -999 to temperature, humidity and weather code. refreshWeatherViews(int) treats a
     * weather code of -999 as no data and hides the weather box, so the box stays hidden until a
     * successful weather response is handled.
     */
    private void clearWeatherInfo() {
        SharePreferenceManager.setTemperature(-999);
        SharePreferenceManager.setHumidity(-999);
        SharePreferenceManager.setWeatherCode(-999);
    }

    /**
     * Picks a pattern and locale from Util.getCurrentLanguage. Codes 0 and 1 use the Chinese
     * year-month-day pattern with its unit characters, code 3 uses the French locale, and every
     * other code uses English. The last two share one pattern: day, abbreviated month name,
     * four-digit year. A new SimpleDateFormat is built on each call.
     */
    private String getDateString(Date date) {
        Locale locale;
        int languageCode = Util.getCurrentLanguage();
        switch (languageCode) {
            case 0:
            case 1:
                locale = Locale.CHINESE;
                return new SimpleDateFormat("yyyy年MM月dd日", locale).format(date);
            case 3:
                locale = Locale.FRENCH;
                return new SimpleDateFormat("d MMM yyyy", locale).format(date);
            default:
                locale = Locale.ENGLISH;
                return new SimpleDateFormat("d MMM yyyy", locale).format(date);
        }
    }

    /**
     * All three branches use the full weekday pattern EEEE; only the locale changes, following the
     * same language-code mapping as getDateString.
     */
    private String getWeekString(Date date){
        Locale locale;
        int languageCode = Util.getCurrentLanguage();
        switch (languageCode) {
            case 0:
            case 1:
                locale = Locale.CHINESE;
                return new SimpleDateFormat("EEEE", locale).format(date);
            case 3:
                locale = Locale.FRENCH;
                return new SimpleDateFormat("EEEE", locale).format(date);
            default:
                locale = Locale.ENGLISH;
                return new SimpleDateFormat("EEEE", locale).format(date);
        }
    }

    /**
     * Builds the pages in a fixed order: dashboard, cycling, rope skipping, running. Each page
     * inflates the same list layout with viewPager as parent but without attaching, so it gets the
     * pager's layout parameters while HomeActivityAdapter.instantiateItem does the adding later. A
     * page and its dot are always added together. When isArchonSchoolUser is true, only the
     * dashboard page exists, so activityViews and indicatorList each hold one entry and the pager
     * shows a single page.
     */
    private void initActivityViews() {
        boolean isHideLessImportantInfo = DataManager.getDataManager().isArchonSchoolUser();

        View dashboardView = inflater.inflate(R.layout.home_activity_list, viewPager, false);
        initDashboardView(dashboardView);
        activityViews.add(dashboardView);
        addIndicator();

        if (!isHideLessImportantInfo) {
            View cyclingView = inflater.inflate(R.layout.home_activity_list, viewPager, false);
            initCyclingView(cyclingView);
            activityViews.add(cyclingView);
            addIndicator();
        }

        if (!isHideLessImportantInfo) {
            View ropeSkippingView = inflater.inflate(R.layout.home_activity_list, viewPager, false);
            initRopeSkippingView(ropeSkippingView);
            activityViews.add(ropeSkippingView);
            addIndicator();
        }

        if (!isHideLessImportantInfo) {
            View runningView = inflater.inflate(R.layout.home_activity_list, viewPager, false);
            initRunningView(runningView);
            activityViews.add(runningView);
            addIndicator();
        }
    }

    /**
     * Wraps the page in a ListItemViewHolder to reach its RecyclerView, attaches a cycling
     * ListAdapter with a two-column grid, then fills cyclingListItems. The adapter field is
     * assigned before the refresh, so the refresh's notifyDataSetChanged reaches it.
     */
    private void initCyclingView(View view) {
        listItemViewHolder = new ListItemViewHolder(view);

        cyclingListAdapter = new ListAdapter(LIST_TYPE_CYCLING);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        listItemViewHolder.recyclerView.setAdapter(cyclingListAdapter);
        listItemViewHolder.recyclerView.setLayoutManager(layoutManager);

        refreshCyclingListItemView();
    }

    /**
     * Same setup as initCyclingView, for the dashboard list. The dashboard grid holds seven or ten
     * items, which fill four or five rows of two.
     */
    private void initDashboardView(View view) {
        listItemViewHolder = new ListItemViewHolder(view);

        dashboardListAdapter = new ListAdapter(LIST_TYPE_DASHBOARD);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        listItemViewHolder.recyclerView.setAdapter(dashboardListAdapter);
        listItemViewHolder.recyclerView.setLayoutManager(layoutManager);

        refreshDashboardListItemView();
    }

    /**
     * Same setup as initCyclingView, for the rope-skipping list of four items.
     */
    private void initRopeSkippingView(View view) {
        listItemViewHolder = new ListItemViewHolder(view);

        ropeSkippingListAdapter = new ListAdapter(LIST_TYPE_ROPE_SKIPPING);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        listItemViewHolder.recyclerView.setAdapter(ropeSkippingListAdapter);
        listItemViewHolder.recyclerView.setLayoutManager(layoutManager);

        refreshRopeSkippingListItemView();
    }

    /**
     * Same setup as initCyclingView, for the running list of four items.
     */
    private void initRunningView(View view) {
        listItemViewHolder = new ListItemViewHolder(view);

        runningListAdapter = new ListAdapter(LIST_TYPE_RUNNING);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        listItemViewHolder.recyclerView.setAdapter(runningListAdapter);
        listItemViewHolder.recyclerView.setLayoutManager(layoutManager);

        refreshRunningListItemView();
    }

    /**
     * Pages are built before the adapter is set, so getCount already reflects the final page count
     * when the ViewPager first asks. The dots get their colours later, from refreshUI in onResume
     * or from the listener below.
     */
    private void initViewPager() {
        initActivityViews();
        adapter = new HomeActivityAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Storing the position first lets refreshIndicator highlight the new dot; the
                // share handler reads the same value.
                currentIndex = i;
                refreshIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The three switch icons are always hidden here. Camera and sync visibility are decided once,
     * when the view is created, and refreshUI does not revisit them. The camera button needs both
     * an active wristband that supports camera and music control and a user who is not a school
     * user; the sync button needs any active device.
     */
    private void initViews() {
        hkjcSwitch.setVisibility(View.GONE);
        amazingSnowSwitch.setVisibility(View.GONE);
        powCultSwitch.setVisibility(View.GONE);

        DataManager manager = DataManager.getDataManager();
        if (manager.activeWristbandSupportsCameraAndMusicControl() && !DataManager.getDataManager().isArchonSchoolUser()) {
            cameraButton.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setVisibility(View.GONE);
        }
        syncButton.setVisibility(manager.hasActiveDevice() ? View.VISIBLE : View.GONE);
        initViewPager();
    }

    /**
     * All four items carry the same latest bicycle session, which may be null. Each item type
     * renders a different field of it and falls back to placeholders when it is null. For school
     * users the cycling page is never built and cyclingListAdapter stays null, so the check lets
     * refreshUI still refill the list without notifying a missing adapter.
     */
    private void refreshCyclingListItemView() {
        SportsSession latestSportSession = SportsSession.getLatestBicycleSession();
        cyclingListItems.clear();
        cyclingListItems.add(new ListItem(ListItem.TYPE_CYCLING_TIME, latestSportSession));
        cyclingListItems.add(new ListItem(ListItem.TYPE_CYCLING_DURATION, latestSportSession));
        cyclingListItems.add(new ListItem(ListItem.TYPE_CYCLING_CALORIES, latestSportSession));
        cyclingListItems.add(new ListItem(ListItem.TYPE_CYCLING_DISTANCE, latestSportSession));

        if (cyclingListAdapter != null) {
            cyclingListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects today's dashboard data. Sports figures come from DataManager and fall back to the
     * daily summary when the dashboard record has a target calorie of zero. Sleep is taken from
     * the previous day's summary. SpO2 and HRV readings recorded before the start of today are
     * dropped, so an earlier reading shows as '--' instead of an old value.
     */
    private void refreshDashboardListItemView() {
        Date now = new Date();
        Date todayStart = DateUtil.getStartOfTheDay(now);

        SportsData sportsData = DataManager.getDataManager().getSportsDashBoardData(now);
        SportsData dailySummarySports = SportsData.getDailySummarySportsDataByDateTime(now);
        // The calorie and steps renderers both treat a null record or a zero target calorie as no
        // data and print '--'.
        if (sportsData.targetCalorie == 0.0f) sportsData = dailySummarySports;

        SleepSummaryData sleepSummaryData = SleepSummaryData.getDailySummaryByDateTime(DateUtil.getPreviousDay(now));
        HeartrateSummary heartrateSummary = HeartrateSummary.getDailySummary(now);
        Spo2Data spo2Data = Spo2Data.getLatestSpo2Data();
        if (spo2Data != null) {
            if (spo2Data.deviceCreatedAt.before(todayStart)) spo2Data = null;
        }
        // The record from HrvData.getLatestSpo2Data gets the same today-only filter; the stress
        // and HRV items share it.
        HrvData hrvData = HrvData.getLatestSpo2Data();
        if (hrvData != null) {
            if (hrvData.deviceCreatedAt.before(todayStart)) hrvData = null;
        }

        dashboardListItems.clear();

        dashboardListItems.add(new ListItem(ListItem.TYPE_CALORIES, sportsData));
        dashboardListItems.add(new ListItem(ListItem.TYPE_STEPS, sportsData));
        dashboardListItems.add(new ListItem(ListItem.TYPE_HEART_RATE, heartrateSummary));

        // Seven-day average from SportsData.get7DaysAverageMVPA. The renderer truncates it to an
        // int and shows '--' when it is null.
        Float steps = SportsData.get7DaysAverageMVPA(now);
        dashboardListItems.add(new ListItem(ListItem.TYPE_MVPA, steps));
        // The BMI item carries sportsData, but its renderer ignores item data and reads height and
        // weight from PersonalInfo.
        dashboardListItems.add(new ListItem(ListItem.TYPE_BMI, sportsData));
        // When shouldShowHrvSpo2Data is false, the three items are skipped. Sleep and peak zone
        // then move up from positions 8 and 9 to 5 and 6, and the grid has seven items instead of
        // ten.
        if (DataManager.getDataManager().shouldShowHrvSpo2Data()) {
            dashboardListItems.add(new ListItem(ListItem.TYPE_STRESS, hrvData));
            dashboardListItems.add(new ListItem(ListItem.TYPE_HRV, hrvData));
            dashboardListItems.add(new ListItem(ListItem.TYPE_SPO2, spo2Data));
        }
        dashboardListItems.add(new ListItem(ListItem.TYPE_SLEEP, sleepSummaryData));
        dashboardListItems.add(new ListItem(ListItem.TYPE_PEAK_ZONE, heartrateSummary));

        if (dashboardListAdapter != null) {
            dashboardListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Colours the dot at currentIndex with indicator_selected and every other dot white through a
     * colour filter. It runs after each page change and at the end of refreshUI, and reads
     * resources through getContext, so the fragment has to be attached.
     */
    private void refreshIndicator() {
        for (int i = 0; i < indicatorList.size(); i++) {
            ImageView circle = indicatorList.get(i);
            if (i == currentIndex) {
                circle.setColorFilter(getContext().getResources().getColor(R.color.indicator_selected));
            } else {
                circle.setColorFilter(Color.WHITE);
            }
        }
    }

    /**
     * Same pattern as refreshCyclingListItemView, using the latest rope-skipping session. The
     * adapter check matters for school users, whose rope-skipping page is never built.
     */
    private void refreshRopeSkippingListItemView() {
        SportsSession latestSportSession = SportsSession.getLatestRopeSkippingSession();
        ropeSkippingListItems.clear();
        ropeSkippingListItems.add(new ListItem(ListItem.TYPE_ROPE_SKIPPING_TIME, latestSportSession));
        ropeSkippingListItems.add(new ListItem(ListItem.TYPE_ROPE_SKIPPING_DURATION, latestSportSession));
        ropeSkippingListItems.add(new ListItem(ListItem.TYPE_ROPE_SKIPPING_CALORIES, latestSportSession));
        ropeSkippingListItems.add(new ListItem(ListItem.TYPE_ROPE_SKIPPING_SKIPS, latestSportSession));

        if (ropeSkippingListAdapter != null) {
            ropeSkippingListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as refreshCyclingListItemView, using the latest running session;
     * runningListAdapter stays null for school users.
     */
    private void refreshRunningListItemView() {
        SportsSession latestSportSession = SportsSession.getLatestRunningSession();
        runningListItems.clear();
        runningListItems.add(new ListItem(ListItem.TYPE_RUNNING_TIME, latestSportSession));
        runningListItems.add(new ListItem(ListItem.TYPE_RUNNING_DURATION, latestSportSession));
        runningListItems.add(new ListItem(ListItem.TYPE_RUNNING_CALORIES, latestSportSession));
        runningListItems.add(new ListItem(ListItem.TYPE_RUNNING_DISTANCE, latestSportSession));

        if (runningListAdapter != null) {
            runningListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delegates to Util.loadImageInto. It runs at view creation, in every refreshUI and on each
     * ThemeChangedEvent, so a theme change swaps the header image without a full refresh.
     */
    private void refreshTopImage() {
        Util.loadImageInto(topPartImage);
    }

    /**
     * Full refresh of the header and every grid. For school users the arc menu is hidden here. The
     * walking view runs before the grids and starts a weather request when one is due. The
     * indicator is recoloured last, because initActivityViews leaves the dots uncoloured.
     */
    private void refreshUI() {
        DataManager.getDataManager().getActiveArchonDevice();
        if (DataManager.getDataManager().isArchonSchoolUser()) {
            arcMenu.setVisibility(View.GONE);
        }

        refreshTopImage();
        refreshUserProfileView();
        refreshWalkingView();
        refreshDashboardListItemView();
        refreshCyclingListItemView();
        refreshRopeSkippingListItemView();
        refreshRunningListItemView();
        refreshIndicator();

    }

    /**
     * Anonymous users get an INVISIBLE name, which keeps its layout space, and the default cloud
     * picture. Signed-in users get their username and the avatar that CustomAvatarLoader loads
     * from the stored profile photo value.
     */
    private void refreshUserProfileView() {

        if (User.isAnonymousUser()) {
            userName.setVisibility(View.INVISIBLE);
            avatar.setImageResource(R.drawable.cloud_profilepic);
        } else {
            userName.setVisibility(View.VISIBLE);
            User user = User.getUser();
            userName.setText(user.username);

            PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
            CustomAvatarLoader.setAvatar(avatar, personalInfo.profilePhoto);
        }
    }

    /**
     * Fills the header summary. Distance clamps negatives to zero, divides by 1000 and adds the km
     * unit with two decimals: 1500 gives 1.50, while zero or below gives '--' with the unit.
     * Active time is split from seconds into hours and minutes, so 5430 gives 01:30, and stays
     * '--:--' with no bracelet record. Sleep comes from the previous day's summary and is
     * formatted as zero when missing. Weather is checked and redrawn at the end.
     */
    private void refreshWalkingView() {
        SportsData sportsData = DataManager.getDataManager().getSportsDashBoardData(new Date());
        if (sportsData.targetCalorie == 0.0f) sportsData = SportsData.getDailySummarySportsDataByDateTime(new Date());

        float walkingKM = Math.max(sportsData.distance, 0) / 1000.0F;
        String distanceString = walkingKM != 0.0f ? String.format("%.2f %s", walkingKM, getString(R.string.km_unit)) : String.format("-- %s", getString(R.string.km_unit));
        SleepSummaryData sleepSummaryData = SleepSummaryData.getDailySummaryByDateTime(DateUtil.getPreviousDay(new Date()));
        String sleepString = DateUtil.formatTimeString(sleepSummaryData != null ? sleepSummaryData.totalTime : 0);
        DailyBraceletData bracelet = DailyBraceletData.getDailyBraceletDataByDate(new Date());
        String dateLabelString = getDateString(new Date());
        String weekString = getWeekString(new Date());

        String timeString = "--:--";
        if (bracelet != null) {
            int activeTime = bracelet.activeTime;
            int hour = activeTime / 60 / 60;
            int minute = activeTime / 60 % 60;
            timeString = String.format("%02d:%02d", hour, minute);
        }

        dateLabel.setText(dateLabelString);
        weekDayLabel.setText(weekString);
        distanceText.setText(distanceString);
        activeTimeText.setText(timeString);
        sleepTimeText.setText(sleepString);
        requestWeatherInforIfNeed();
        refreshWeatherViews();
    }

    /**
     * Redraws from the weather code now stored in SharePreferenceManager, which is -999 right
     * after clearWeatherInfo.
     */
    private void refreshWeatherViews() {
        refreshWeatherViews(SharePreferenceManager.getWeatherCode());
    }

    /**
     * A request made 30 minutes ago (1,800,000 ms) does nothing here, while one made 61 minutes
     * ago clears the cached weather and asks NetworkManager again. Because the cache is cleared
     * first, the weather box stays hidden until a successful WeatherInformationEvent redraws it.
     */
    private void requestWeatherInforIfNeed() {
        long lastRequestTime = SharePreferenceManager.getWeatherRequestTime();
        Date now = new Date();
        // refresh the weather at most once an hour
        if (now.getTime() - lastRequestTime > 3600000L) {
            clearWeatherInfo();
            NetworkManager.getInstance().requestWeatherInformation();
        }
    }

    /**
     * Shows a dialog listing sixteen activity types, all wired to one listener that picks the
     * activity from the tapped view's id. Rope skipping opens RopeMeasureActivity with no extra.
     * Biking, jogging, running and hiking open BicycleJogMeasureActivity with measure_type 1, 2, 3
     * and 4. The rest open HeartRateMeasureActivity with an exercise_type code. After any tap the
     * dialog is dismissed.
     */
    @OnClick(R.id.arc_menu)
    public void onArcMenuClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // This local inflater shadows the field and comes from the host activity. Inflating with a
        // null parent leaves sizing of the layout to the dialog.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_arc_menu, null);
        // Click listeners
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null for an id not listed below; nothing is then started and the dialog is
                // only dismissed.
                Intent intent = null;
                switch (view.getId()) {
                    case R.id.jump_rope:
                        intent = new Intent(getContext(), RopeMeasureActivity.class);
                        break;
                    case R.id.biking:
                        intent = new Intent(getContext(), BicycleJogMeasureActivity.class);
                        intent.putExtra("measure_type", 1);
                        break;
                    case R.id.jogging:
                        intent = new Intent(getContext(), BicycleJogMeasureActivity.class);
                        intent.putExtra("measure_type", 2);
                        break;
                    case R.id.ball_games:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 107);
                        break;
                    case R.id.gymnasium:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 106);
                        break;
                    case R.id.yoga:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 105);
                        break;
                    case R.id.heartrate_exercise:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 104);
                        break;
                    case R.id.running:
                        intent = new Intent(getContext(), BicycleJogMeasureActivity.class);
                        intent.putExtra("measure_type", 3);
                        break;
                    case R.id.badminton:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 109);
                        break;
                    case R.id.football:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 110);
                        break;
                    case R.id.tennis:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 111);
                        break;
                    case R.id.breath:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 112);
                        break;
                    case R.id.dance:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 113);
                        break;
                    case R.id.basketball:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 114);
                        break;
                    case R.id.hiking:
                        intent = new Intent(getContext(), BicycleJogMeasureActivity.class);
                        intent.putExtra("measure_type", 4);
                        break;
                    case R.id.table_tennis:
                        intent = new Intent(getContext(), HeartRateMeasureActivity.class);
                        intent.putExtra("exercise_type", 116);
                        break;
                }
                if (intent != null) {
                    getContext().startActivity(intent);
                }
                // arcMenuDialog is read when a tap arrives, after the assignment at the end of
                // onArcMenuClicked has run, since show() returns the dialog before any tap can be
                // delivered.
                arcMenuDialog.dismiss();
            }
        };

        // Jump rope
        layout.findViewById(R.id.jump_rope).setOnClickListener(listener);
        // Biking
        layout.findViewById(R.id.biking).setOnClickListener(listener);
        // Jogging
        layout.findViewById(R.id.jogging).setOnClickListener(listener);
        // Ball games
        layout.findViewById(R.id.ball_games).setOnClickListener(listener);
        // Gymnasium
        layout.findViewById(R.id.gymnasium).setOnClickListener(listener);
        // Yoga
        layout.findViewById(R.id.yoga).setOnClickListener(listener);
        // Heart rate exercise
        layout.findViewById(R.id.heartrate_exercise).setOnClickListener(listener);
        // Running
        layout.findViewById(R.id.running).setOnClickListener(listener);
        // Badminton
        layout.findViewById(R.id.badminton).setOnClickListener(listener);
        // Football
        layout.findViewById(R.id.football).setOnClickListener(listener);
        // Tennis
        layout.findViewById(R.id.tennis).setOnClickListener(listener);
        // Breath
        layout.findViewById(R.id.breath).setOnClickListener(listener);

        // Dance
        layout.findViewById(R.id.dance).setOnClickListener(listener);
        // Basketball
        layout.findViewById(R.id.basketball).setOnClickListener(listener);
        // Hiking
        layout.findViewById(R.id.hiking).setOnClickListener(listener);
        // Table tennis
        layout.findViewById(R.id.table_tennis).setOnClickListener(listener);

        arcMenuDialog = builder
                .setView(layout)
                .show();
    }

    @OnClick(R.id.camera_button)
    public void onCameraButtonClicked() {
        // The button is visible only when initViews found a wristband with camera and music
        // control and a user who is not a school user.
        startActivity(new Intent(getActivity(), MediaRecorderActivity.class));
    }

    /**
     * Shared handler for the edit icon and the share button, told apart by view id. Editing opens
     * CloudActivity. Sharing wraps the page at currentIndex to reach its RecyclerView, then posts
     * a ScreenShotEvent carrying the header layout and that RecyclerView to whichever subscriber
     * takes the screenshot.
     */
    @OnClick({R.id.home_fragment_info_edit_icon, R.id.home_share_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_fragment_info_edit_icon:
                startActivity(new Intent(getActivity(), CloudActivity.class));
                break;
            case R.id.home_share_button:
                // currentIndex indexes activityViews directly, since pages were added in pager
                // order. This also repoints listItemViewHolder to the visible page.
                listItemViewHolder = new ListItemViewHolder(activityViews.get(currentIndex));
                RecyclerView recyclerView = listItemViewHolder.recyclerView;
                // bind every item so the whole list can be captured in the screenshot
                for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
                    // Each holder is created fresh and bound outside the RecyclerView, so it is
                    // not attached to the list; binding also sets its click listener.
                    RecyclerView.ViewHolder viewHolder = recyclerView.getAdapter().createViewHolder(recyclerView,
                                                                                                    recyclerView.getAdapter().getItemViewType(i));
                    recyclerView.getAdapter().onBindViewHolder(viewHolder, i);
                }
                Util.getEventBus().post(new CommonEvents.ScreenShotEvent(topPart, recyclerView));
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new_v2, container, false);
        // Order matters here. Binding must run before initViews reads the bound views, and the
        // inflater must be stored before initActivityViews and the adapters inflate pages and
        // items.
        ButterKnife.bind(this, view);
        this.inflater = inflater;
        initViews();
        refreshTopImage();
        // Registered here and unregistered in onDestroy, so events arrive from view creation until
        // the fragment is destroyed.
        Util.getEventBus().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        Util.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife.unbind runs this class's ViewBinder.unbind, setting every bound header field
        // back to null.
        ButterKnife.unbind(this);
    }

    public void onEventMainThread(NetworkRequestResultEvents.WeatherInformationEvent event) {
        // Only a success redraws. On failure the -999 values written by clearWeatherInfo stay, so
        // the weather box stays hidden.
        if (event.isSuccess) {
            refreshWeatherViews();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            refreshUI();
            if (!User.isAnonymousUser()) {
                NetworkManager.getInstance().getAccountInfo(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full refresh on every resume, which also starts a weather request that has become due.
        refreshUI();
    }

    @OnClick(R.id.home_sync_button)
    public void onSyncButtonClicked() {
        ArchonActivity activity = (ArchonActivity) getActivity();
        if (DataManager.getDataManager().getActiveArchonDevice() == null) {
            activity.showNoDeviceAlert();
            return;
        }
        SyncBraceletJob syncBraceletJob = activity.getSyncBraceletJob();

        activity.showDeviceSyncDialog();
        int result = 0;
        if (syncBraceletJob != null) {
            // Posted only when a job exists, just before start is called.
            Util.getEventBus().post(new ActivityScrollViewFragment.StartSyncingEvent());
            result = syncBraceletJob.start();
        }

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

    private void refreshWeatherViews(int weatherCode) {
        // A code of -999 hides the whole weather box. Any other code shows the box with humidity
        // plus a percent sign and temperature in degrees Celsius, both read from preferences.
        // Picasso loads the icon that Util.getWeatherIconId maps from the code.
        if (weatherCode == -999) {
            weatherInforBox.setVisibility(View.GONE);
        } else {
            weatherInforBox.setVisibility(View.VISIBLE);
            humidityLabel.setText(SharePreferenceManager.getHumidity() + "%");
            temperatureLabel.setText(SharePreferenceManager.getTemperature() + "°C");
            Picasso.with(getActivity())
                    .load(Util.getWeatherIconId(weatherCode))
                    .into(weatherIcon);
        }
    }

    public void onEventMainThread(NetworkRequestResultEvents.GetUserAccountResultEvent event) {
        // Only a successful result flagged isOnlySyncing makes the name visible and replaces it
        // with the stored username.
        if (event.isOnlySyncing && event.isSuccess) {
            userName.setVisibility(View.VISIBLE);
            User user = User.getUser();
            userName.setText(user.username);
        }
    }

    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        // Reacts only when the finished job is the activity's current sync job, and then redraws
        // just the header summary. The grids update when ServerSyncedFinishedEvent triggers
        // refreshUI.
        SyncBraceletJob syncBraceletJob = ((ArchonActivity) getActivity()).getSyncBraceletJob();
        if (event.archonBLEJob.equals(syncBraceletJob)) {
            refreshWalkingView();
        }
    }

    public void onEventMainThread(NetworkRequestResultEvents.ServerSyncedFinishedEvent event) {
        // Server sync finishing triggers the same full refresh as onResume.
        refreshUI();
    }

    public void onEventMainThread(CommonEvents.ThemeChangedEvent event) {
        refreshTopImage();
    }

    /**
     * Pairs a type constant with the object its renderer casts. Dashboard types below 100 carry
     * SportsData, HeartrateSummary, a Float, HrvData, Spo2Data or SleepSummaryData, while the 100,
     * 200 and 300 ranges carry a SportsSession for cycling, rope skipping and running. The data
     * may be null. Each renderer then falls back to placeholders or, for the peak zone, to an
     * empty summary, while BMI ignores the data and reads PersonalInfo.
     */
    public static class ListItem {
        static final int TYPE_CALORIES = 0;
        static final int TYPE_HEART_RATE = 1;
        static final int TYPE_BMI = 2;
        static final int TYPE_STEPS = 3;
        static final int TYPE_MVPA = 4;
        static final int TYPE_STRESS = 5;
        static final int TYPE_HRV = 6;
        static final int TYPE_SPO2 = 7;
        static final int TYPE_SLEEP = 8;
        static final int TYPE_PEAK_ZONE = 9;
        static final int TYPE_SPORTS = 10;
        static final int TYPE_CYCLING_TIME = 100;
        static final int TYPE_CYCLING_DURATION = 101;
        static final int TYPE_CYCLING_CALORIES = 102;
        static final int TYPE_CYCLING_DISTANCE = 103;
        static final int TYPE_ROPE_SKIPPING_TIME = 200;
        static final int TYPE_ROPE_SKIPPING_DURATION = 201;
        static final int TYPE_ROPE_SKIPPING_CALORIES = 202;
        static final int TYPE_ROPE_SKIPPING_SKIPS = 203;
        static final int TYPE_RUNNING_TIME = 300;
        static final int TYPE_RUNNING_DURATION = 301;
        static final int TYPE_RUNNING_CALORIES = 302;
        static final int TYPE_RUNNING_DISTANCE = 303;

        /**
         * Decides both the layout, through getItemViewType, and the cast applied to data, so the
         * two must agree when an item is built.
         */
        int type;
        Object data;

        public ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }

    }

    /**
     * One holder class serves all three item layouts. Every field except clickAreaView is
     * optional, because each layout contains only some of these views, and a field whose view is
     * absent stays null. onBindViewHolder therefore touches only the fields that belong to the
     * layout the holder was inflated from.
     */
    public static class SportDataViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @Bind(R.id.sport_type_icon)
        ImageView iconView;

        @Nullable
        @Bind(R.id.sport_type_label)
        TextView sportTypeLabel;

        @Nullable
        @Bind(R.id.sport_type_label_top)
        TextView sportTypeLabelTop;

        @Nullable
        @Bind(R.id.sport_type_text)
        TextView sportTypeText;

        @Nullable
        @Bind(R.id.sport_type_text2)
        TextView sportTypeText2;

        @Nullable
        @Bind(R.id.arc_view)
        HalfArcView arcView;

        @Nullable
        @Bind(R.id.middle_text)
        TextView middleText;

        @Nullable
        @Bind(R.id.left_text)
        TextView leftText;

        @Nullable
        @Bind(R.id.right_text)
        TextView rightText;

        @Nullable
        @Bind(R.id.center_text)
        TextView centerText;

        @Nullable
        @Bind(R.id.bottom_text_1_left)
        TextView bottomTextLeft1;

        @Nullable
        @Bind(R.id.bottom_text_1_right)
        TextView bottomTextRight1;

        @Nullable
        @Bind(R.id.bottom_text_2_left)
        TextView bottomTextLeft2;

        @Nullable
        @Bind(R.id.bottom_text_2_right)
        TextView bottomTextRight2;

        @Nullable
        @Bind(R.id.pie_chart)
        PieChart pieChart;

        /**
         * Required in all three layouts; onBindViewHolder attaches the item click listener to it.
         */
        @Bind(R.id.click_area)
        View clickAreaView;

        public SportDataViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Not a RecyclerView holder. It only binds the home_recycler_view inside a page, so the init
     * methods and the share handler can reach that page's RecyclerView.
     */
    public class ListItemViewHolder {

        @Bind(R.id.home_recycler_view)
        RecyclerView recyclerView;

        public ListItemViewHolder(View fragmentView) {

            ButterKnife.bind(this, fragmentView);
        }
    }

    /**
     * Renders one of the four shared lists into a two-column grid. There are three view types: an
     * arc gauge for calories, heart rate and BMI, a pie chart for the peak zone, and an icon tile
     * for everything else. onCreateViewHolder inflates by view type, and onBindViewHolder fills
     * the holder by item type.
     */
    public class ListAdapter extends RecyclerView.Adapter<SportDataViewHolder> {

        private final int VIEW_TYPE_ARC = 0;
        private final int VIEW_TYPE_ICON = 1;
        private final int VIEW_TYPE_PIE_CHART = 2;
        /**
         * Replaced in the constructor for list types 0 to 3; any other value keeps this empty
         * list, giving zero items.
         */
        List<ListItem> listItems = new ArrayList<>();
        private int listType;

        public ListAdapter(int listType) {
            this.listType = listType;
            // The cases are the literal LIST_TYPE_* values, from dashboard 0 to running 3.
            switch (listType) {
                case 0:
                    this.listItems = dashboardListItems;
                    break;
                case 1:
                    this.listItems = cyclingListItems;
                    break;
                case 2:
                    this.listItems = ropeSkippingListItems;
                    break;
                case 3:
                    this.listItems = runningListItems;
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The default branch catches every type not named here, including all session items
            // and the remaining dashboard tiles.
            ListItem item = listItems.get(position);
            switch (item.type) {
                case ListItem.TYPE_CALORIES:
                case ListItem.TYPE_HEART_RATE:
                case ListItem.TYPE_BMI:
                    return VIEW_TYPE_ARC;
                case ListItem.TYPE_PEAK_ZONE:
                    return VIEW_TYPE_PIE_CHART;
                default:
                    return VIEW_TYPE_ICON;
            }
        }

        /**
         * Session items in the 100, 200 and 300 ranges open ExerciseDetailActivity with the
         * session id. They add HISTORY_LIST_STATUS 2, 1 or 8 for exercise types 101, 102 and 108,
         * and no status otherwise. Dashboard items post ActivityFragmentViewTypeEvent with the
         * matching view type, and BMI or any unlisted type maps to VIEW_TYPE_HEADER. A session
         * item whose session is null leaves both values null, so the tap does nothing.
         */
        private void onListItemClicked(ListItem item) {
            if (item == null) return;
            ActivityScrollViewFragment.ViewType viewType = null;
            SportsSession session = null;
            switch (item.type) {
                case ListItem.TYPE_CYCLING_TIME:
                case ListItem.TYPE_CYCLING_DURATION:
                case ListItem.TYPE_CYCLING_CALORIES:
                case ListItem.TYPE_CYCLING_DISTANCE:
                case ListItem.TYPE_RUNNING_TIME:
                case ListItem.TYPE_RUNNING_DURATION:
                case ListItem.TYPE_RUNNING_CALORIES:
                case ListItem.TYPE_RUNNING_DISTANCE:
                case ListItem.TYPE_ROPE_SKIPPING_TIME:
                case ListItem.TYPE_ROPE_SKIPPING_DURATION:
                case ListItem.TYPE_ROPE_SKIPPING_CALORIES:
                case ListItem.TYPE_ROPE_SKIPPING_SKIPS:
                    session = (SportsSession) item.data;
                    break;
                case ListItem.TYPE_CALORIES:
                    viewType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_CALORIES;
                    break;
                case ListItem.TYPE_HEART_RATE:
                    viewType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_HEARTRATE;
                    break;
                case ListItem.TYPE_STEPS:
                    viewType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_STEPS;
                    break;
                case ListItem.TYPE_MVPA:
                    viewType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_MVPA;
                    break;
                case ListItem.TYPE_STRESS:
                    viewType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_STRESS;
                    break;
                case ListItem.TYPE_HRV:
                    viewType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_HRV;
                    break;
                case ListItem.TYPE_SPO2:
                    viewType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_SPO2;
                    break;
                case ListItem.TYPE_SLEEP:
                    viewType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_SLEEP;
                    break;
                case ListItem.TYPE_PEAK_ZONE:
                    viewType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_HEARTRATE_ZONE;
                    break;
                case ListItem.TYPE_BMI:
                default:
                    viewType = ActivityScrollViewFragment.ViewType.VIEW_TYPE_HEADER;
                    break;
            }
            if (session == null && viewType != null) {
                Util.getEventBus().post(new CommonEvents.ActivityFragmentViewTypeEvent(viewType));
            } else if (session != null) {
                Intent intent = new Intent(getActivity(), ExerciseDetailActivity.class);
                intent.putExtra("sessionId", session.getId());
                switch (session.exerciseType) {
                    case 101:
                        intent.putExtra("HISTORY_LIST_STATUS", 2);
                        break;
                    case 102:
                        intent.putExtra("HISTORY_LIST_STATUS", 1);
                        break;
                    case 108:
                        intent.putExtra("HISTORY_LIST_STATUS", 8);
                        break;
                }
                startActivity(intent);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull SportDataViewHolder holder, int position) {

            ListItem item = listItems.get(position);
            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_ARC) {
                holder.middleText.setVisibility(View.GONE);
                holder.leftText.setVisibility(View.GONE);
                holder.rightText.setVisibility(View.GONE);
                holder.centerText.setVisibility(View.GONE);
                holder.bottomTextLeft1.setVisibility(View.GONE);
                holder.bottomTextLeft2.setVisibility(View.GONE);
                holder.bottomTextRight1.setVisibility(View.GONE);
                holder.bottomTextRight2.setVisibility(View.GONE);

                // Defaults used when data is missing: an empty arc and '--' in the middle.
                float factor = 0.0f;
                String str = "--";
                switch (item.type) {
                    case ListItem.TYPE_CALORIES: {
                        SportsData data = (SportsData) item.data;
                        String startString = "--";
                        String endString = "--";

                        // Scales the arc against the larger of consumed and target calories. 300
                        // of 500 gives a factor of 0.6 and a right label of 500. 700 of 500 raises
                        // max to 700, giving a full arc and a right label of 700. A zero target
                        // leaves every label '--'.
                        if (data != null && data.targetCalorie != 0) {
                            float max = Math.max(data.calorie, data.targetCalorie);
                            factor = data.calorie / max;
                            str = String.format("%.1f", data.calorie);
                            startString = "0";
                            endString = String.format("%.0f", max);
                        }
                        holder.sportTypeLabel.setText(getString(R.string.calories));
                        holder.middleText.setVisibility(View.VISIBLE);
                        holder.middleText.setText(str);
                        holder.leftText.setVisibility(View.VISIBLE);
                        holder.leftText.setText(startString);
                        holder.rightText.setVisibility(View.VISIBLE);
                        holder.rightText.setText(endString);
                        holder.arcView.setValue(factor);
                    }
                    break;
                    case ListItem.TYPE_HEART_RATE: {
                        String peak = "--";
                        String rest = "--";

                        HeartrateSummary data = (HeartrateSummary) item.data;
                        if (data != null) {
                            int average = data.heartrateAverage;
                            int peakData = data.heartrateMax;
                            int restData = data.heartrateRest;
                            // The arc shows average over peak: an average of 72 with a maximum of
                            // 144 gives 0.5. A zero maximum gives 0 instead of dividing by zero.
                            factor = peakData != 0 ? average / (float) peakData : 0.0f;
                            str = String.format("%d", average);
                            peak = String.format("%d", peakData);
                            rest = String.format("%d", restData);
                        }
                        holder.sportTypeLabel.setText(getString(R.string.heart_rate));
                        holder.middleText.setVisibility(View.VISIBLE);
                        holder.middleText.setText(str);
                        holder.arcView.setValue(factor);
                        holder.bottomTextLeft1.setVisibility(View.VISIBLE);
                        holder.bottomTextRight1.setVisibility(View.VISIBLE);
                        holder.bottomTextLeft2.setVisibility(View.VISIBLE);
                        holder.bottomTextRight2.setVisibility(View.VISIBLE);
                        holder.bottomTextLeft1.setText(getString(R.string.peak));
                        holder.bottomTextRight1.setText(peak);
                        holder.bottomTextLeft2.setText(getString(R.string.rest));
                        holder.bottomTextRight2.setText(rest);
                    }
                    break;


                    case ListItem.TYPE_BMI:
                        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
                        // Weight over the square of height divided by 100: weight 70 and height
                        // 175 give 70 / 3.0625 = 22.857, shown as 22.9. Item data is not used.
                        double bmi = personalInfo.weight / Math.pow(personalInfo.height / 100.0, 2);
                        String bmiString;

                        float underWeightBound = personalInfo.getBmiBound(getActivity(), new Date(), true);
                        float overWeightBound = personalInfo.getBmiBound(getActivity(), new Date(), false);
                        // Places BMI between the two bounds from getBmiBound. With bounds 18.5 and
                        // 24, the example gives (22.857 - 18.5) / 5.5 ≈ 0.79. A BMI outside the
                        // bounds gives a factor below 0 or above 1, which is passed to setValue as
                        // is. The centre text always shows the normal label.
                        factor = ((float) bmi - underWeightBound) / (overWeightBound - underWeightBound);
                        String centerText = getString(R.string.normal);
                        bmiString = String.format("%.1f", bmi);

                        holder.sportTypeLabel.setText(getString(R.string.bmi));
                        holder.middleText.setVisibility(View.VISIBLE);
                        holder.middleText.setText(bmiString);
                        holder.centerText.setVisibility(View.VISIBLE);
                        holder.centerText.setText(centerText);
                        holder.leftText.setVisibility(View.VISIBLE);
                        holder.leftText.setText(getString(R.string.under_weight));
                        holder.rightText.setVisibility(View.VISIBLE);
                        holder.rightText.setText(getString(R.string.over_weight));
                        holder.arcView.setValue(factor);

                        break;
                }

                // Lets the arc view draw, then asks for a redraw so the value just set appears.
                holder.arcView.setWillNotDraw(false);
                holder.arcView.invalidate();

            } else if (getItemViewType(position) == VIEW_TYPE_ICON) {
                // sportTypeLabelTop is shown only by TYPE_SPORTS, so hiding all three here keeps
                // it off every other recycled tile.
                holder.sportTypeLabel.setVisibility(View.GONE);
                holder.sportTypeLabelTop.setVisibility(View.GONE);
                holder.sportTypeText.setVisibility(View.GONE);

                switch (item.type) {
                    case ListItem.TYPE_CYCLING_TIME:
                        SportsSession data = (SportsSession) item.data;
                        String sportTypeString = "--";
                        String sportTypeString2 = "--";
                        if (data != null) {
                            sportTypeString = data.startDateToString();
                            sportTypeString2 = String.format("%s-%s", DateUtil.timeToString(data.startTime),
                                                             DateUtil.timeToString(data.endTime));
                        }
                        holder.sportTypeLabel.setText(getString(R.string.target_time_string));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        Date todayStart = DateUtil.getStartOfTheDay(new Date());
                        // A session that started before today shows its start date. Today's
                        // session, or no session at all, shows the start-end time range, which
                        // stays '--' when there is no session.
                        if (data != null && data.startTime.before(todayStart)) {
                            holder.sportTypeText.setText(sportTypeString);
                            holder.sportTypeText.setVisibility(View.VISIBLE);

                        } else {

                            holder.sportTypeText.setText(sportTypeString2);
                            holder.sportTypeText.setVisibility(View.VISIBLE);

                        }
                        Picasso.with(getContext()).load(R.drawable.home_cycling).into(holder.iconView);
                        break;

                    case ListItem.TYPE_CYCLING_DURATION:
                        data = (SportsSession) item.data;
                        String cyclingTime = "--:--";
                        if (data != null) {
                            // duration is divided by 60 twice: 5430 becomes 90, then 01:30.
                            int totalDuration = data.duration / 60;
                            int hour = totalDuration / 60;
                            int minute = totalDuration % 60;
                            cyclingTime = String.format("%02d:%02d", hour, minute);
                        }
                        holder.sportTypeLabel.setText(getString(R.string.duration));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(cyclingTime);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_duration).into(holder.iconView);
                        break;

                    case ListItem.TYPE_CYCLING_CALORIES:
                        data = (SportsSession) item.data;
                        String calories = "--";
                        if (data != null) {
                            calories = String.format("%.1f", data.calories);
                        }
                        // The unit is appended even to the '--' placeholder.
                        calories += getString(R.string.kilo_calorie_unit);
                        holder.sportTypeLabel.setText(getString(R.string.calories));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(calories);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_calories).into(holder.iconView);
                        break;

                    case ListItem.TYPE_CYCLING_DISTANCE:
                        data = (SportsSession) item.data;
                        String distance = "--";
                        if (data != null) {
                            distance = String.format("%s", data.getFormattedKmDistanceString());
                        }
                        distance += getString(R.string.km_unit);
                        holder.sportTypeLabel.setText(getString(R.string.distance));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(distance);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_distance).into(holder.iconView);
                        break;

                    case ListItem.TYPE_ROPE_SKIPPING_TIME:
                        data = (SportsSession) item.data;
                        String sportTypeString_rope = "--";
                        String sportTypeString2_rope = "--";
                        if (data != null) {
                            sportTypeString_rope = data.startDateToString();
                            sportTypeString2_rope = String.format("%s-%s", DateUtil.timeToString(data.startTime),
                                                                  DateUtil.timeToString(data.endTime));
                        }
                        holder.sportTypeLabel.setText(getString(R.string.target_time_string));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        todayStart = DateUtil.getStartOfTheDay(new Date());
                        if (data != null && data.startTime.before(todayStart)) {
                            holder.sportTypeText.setText(sportTypeString_rope);
                            holder.sportTypeText.setVisibility(View.VISIBLE);

                        } else {
                            holder.sportTypeText.setText(sportTypeString2_rope);
                            holder.sportTypeText.setVisibility(View.VISIBLE);

                        }
                        Picasso.with(getContext()).load(R.drawable.home_jumprope).into(holder.iconView);
                        break;

                    case ListItem.TYPE_ROPE_SKIPPING_DURATION:
                        data = (SportsSession) item.data;
                        String cyclingTime_rope = "--:--";
                        if (data != null) {
                            int totalDuration = data.duration / 60;
                            int hour = totalDuration / 60;
                            int minute = totalDuration % 60;
                            cyclingTime_rope = String.format("%02d:%02d", hour, minute);
                        }
                        holder.sportTypeLabel.setText(getString(R.string.duration));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(cyclingTime_rope);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_duration).into(holder.iconView);
                        break;

                    case ListItem.TYPE_ROPE_SKIPPING_CALORIES:
                        data = (SportsSession) item.data;
                        String calories_rope = "--";
                        if (data != null) {
                            calories_rope = String.format("%.1f", data.calories);
                        }
                        calories_rope += getString(R.string.kilo_calorie_unit);
                        holder.sportTypeLabel.setText(getString(R.string.calories));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(calories_rope);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_calories).into(holder.iconView);
                        break;

                    case ListItem.TYPE_ROPE_SKIPPING_SKIPS:
                        data = (SportsSession) item.data;
                        String skips = "--";
                        if (data != null) {
                            skips = String.valueOf(data.jumps);
                        }
                        skips += getString(R.string.jump_unit);
                        holder.sportTypeLabel.setText(getString(R.string.skips));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(skips);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_skips).into(holder.iconView);
                        break;

                    case ListItem.TYPE_RUNNING_TIME:
                        data = (SportsSession) item.data;
                        String sportTypeString_running = "--";
                        String sportTypeString2_running = "--";
                        if (data != null) {
                            sportTypeString_running = data.startDateToString();
                            sportTypeString2_running = String.format("%s-%s", DateUtil.timeToString(data.startTime),
                                                                     DateUtil.timeToString(data.endTime));
                        }
                        holder.sportTypeLabel.setText(getString(R.string.target_time_string));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        todayStart = DateUtil.getStartOfTheDay(new Date());
                        if (data != null && data.startTime.before(todayStart)) {
                            holder.sportTypeText.setText(sportTypeString_running);
                            holder.sportTypeText.setVisibility(View.VISIBLE);

                        } else {

                            holder.sportTypeText.setText(sportTypeString2_running);
                            holder.sportTypeText.setVisibility(View.VISIBLE);

                        }
                        Picasso.with(getContext()).load(R.drawable.home_running).into(holder.iconView);
                        break;

                    case ListItem.TYPE_RUNNING_DURATION:
                        data = (SportsSession) item.data;
                        String runningTime = "--:--";
                        if (data != null) {
                            int totalDuration = data.duration / 60;
                            int hour = totalDuration / 60;
                            int minute = totalDuration % 60;
                            runningTime = String.format("%02d:%02d", hour, minute);
                        }
                        holder.sportTypeLabel.setText(getString(R.string.duration));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(runningTime);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_duration).into(holder.iconView);
                        break;

                    case ListItem.TYPE_RUNNING_CALORIES:
                        data = (SportsSession) item.data;
                        String calories_running = "--";
                        if (data != null) {
                            calories_running = String.format("%.1f", data.calories);
                        }
                        calories_running += getString(R.string.kilo_calorie_unit);
                        holder.sportTypeLabel.setText(getString(R.string.calories));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(calories_running);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_calories).into(holder.iconView);
                        break;

                    case ListItem.TYPE_RUNNING_DISTANCE:
                        data = (SportsSession) item.data;
                        String distance_running = "--";
                        if (data != null) {
                            distance_running = String.format("%s", data.getFormattedKmDistanceString());
                        }
                        distance_running += getString(R.string.km_unit);
                        holder.sportTypeLabel.setText(getString(R.string.distance));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(distance_running);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_distance).into(holder.iconView);
                        break;

                    case ListItem.TYPE_STEPS:
                        SportsData sportsData = (SportsData) item.data;
                        String sportTypeText = "--";
                        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
                        // Uses the same no-data rule as the calorie arc: a null record or a zero
                        // target calorie. With data, 6500 steps against a target of 10000 shows
                        // 6500/10000; a target of zero or below shows only the count.
                        if (sportsData != null && sportsData.targetCalorie != 0) {
                            if (personInfo.targetSteps > 0) {
                                sportTypeText = String.format("%d/%d", sportsData.steps, personInfo.targetSteps);
                            } else {
                                sportTypeText = String.format("%d", sportsData.steps);
                            }
                        }
                        holder.sportTypeLabel.setText(getString(R.string.steps_type_title));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(sportTypeText);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_steps2).into(holder.iconView);
                        break;

                    case ListItem.TYPE_MVPA:
                        Float steps = (Float) item.data;
                        String stepString = "--";
                        if (steps != null) {
                            personInfo = PersonalInfo.getPersonInfo();
                            // intValue truncates, so an average of 23.7 shows 23 over the personal
                            // MVPA target.
                            stepString = String.format("%d/%d", steps.intValue(), personInfo.targetMvpa);
                        }
                        holder.sportTypeLabel.setText(getString(R.string.avg_mvpa));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(stepString);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_mvpa).into(holder.iconView);
                        break;

                    case ListItem.TYPE_STRESS:
                        HrvData hrvData = (HrvData) item.data;
                        String stressText = "--";

                        if (hrvData != null) {
                            int stress = hrvData.stress;
                            // Bands: 0 to 25 shows the rest label, 26 to 50 low, 51 to 75 medium
                            // and above 75 high, so a stress of 60 shows medium.
                            if (stress <= 25) {
                                stressText = getString(R.string.rest);
                            } else if (stress <= 50) {
                                stressText = getString(R.string.stress_low_title);
                            } else if (stress <= 75) {
                                stressText = getString(R.string.stress_medium_title);
                            } else {
                                stressText = getString(R.string.stress_high_title);
                            }

                        }
                        holder.sportTypeLabel.setText(getString(R.string.stress));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(stressText);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_stress).into(holder.iconView);
                        break;

                    case ListItem.TYPE_HRV:
                        hrvData = (HrvData) item.data;
                        String hrvText = "--";

                        if (hrvData != null) {
                            hrvText = String.format("%d", hrvData.hrv);
                        }
                        holder.sportTypeLabel.setText(getString(R.string.hrv));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(hrvText);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_hrv).into(holder.iconView);
                        break;

                    case ListItem.TYPE_SPO2:
                        Spo2Data spo2Data = (Spo2Data) item.data;
                        String spo2Text = "--";

                        if (spo2Data != null) {
                            spo2Text = String.format("%d", spo2Data.spo2);
                        }
                        holder.sportTypeLabel.setText(getString(R.string.spo2));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(spo2Text);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_spo2).into(holder.iconView);
                        break;

                    case ListItem.TYPE_SLEEP:
                        SleepSummaryData sleepSummaryData = (SleepSummaryData) item.data;
                        String sleepString = "--:--";
                        // A missing summary or a non-positive total is formatted as zero time, so
                        // this tile never keeps its '--:--' default.
                        if (sleepSummaryData != null) {
                            int totalSleepTime = sleepSummaryData.totalTime;
                            if (totalSleepTime > 0) {
                                sleepString = DateUtil.formatTimeString(totalSleepTime);
                            } else {
                                sleepString = DateUtil.formatTimeString(0);
                            }
                        } else {
                            sleepString = DateUtil.formatTimeString(0);
                        }
                        holder.sportTypeLabel.setText(getString(R.string.care_remind_sleep_title));
                        holder.sportTypeLabel.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(sleepString);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(R.drawable.home_sleep).into(holder.iconView);
                        break;

                    case ListItem.TYPE_SPORTS:
                        SportsSession session = (SportsSession) item.data;
                        String sportName = "--";
                        int exerciseTypeDrawableRes;
                        // Without a session the name stays '--' and the heart-rate drawable is
                        // used as the icon.
                        if (session != null) {
                            sportName = Util.getExerciseTypeName(getContext(), session.exerciseType);
                            exerciseTypeDrawableRes = Util.getExerciseTypeDrawableRes(session.exerciseType);
                        } else {
                            exerciseTypeDrawableRes = R.drawable.home_heartrate;
                        }
                        holder.sportTypeLabelTop.setText(getString(R.string.sports));
                        holder.sportTypeLabelTop.setVisibility(View.VISIBLE);
                        holder.sportTypeText.setText(sportName);
                        holder.sportTypeText.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(exerciseTypeDrawableRes).into(holder.iconView);
                        break;

                }
            } else {
                // The pie chart is reconfigured on every bind. It uses percent values with slice
                // values hidden, a transparent hole of radius 80, a fixed rotation, no tap
                // highlight and no legend.
                PieChart pieChart = holder.pieChart;
                pieChart.setUsePercentValues(true);
                pieChart.getDescription().setEnabled(false);

                pieChart.setDrawHoleEnabled(true);
                pieChart.setHoleColor(Color.TRANSPARENT);

                pieChart.setTransparentCircleColor(Color.TRANSPARENT);

                pieChart.setHoleRadius(80);
                pieChart.setDrawCenterText(true);

                pieChart.setRotationAngle(-90);
                pieChart.setRotationEnabled(false);
                pieChart.setHighlightPerTapEnabled(false);

                pieChart.getLegend().setEnabled(false);

                ArrayList<PieEntry> entries = new ArrayList<>();

                HeartrateSummary data = (HeartrateSummary) item.data;

                // A null summary is replaced by a fresh HeartrateSummary, so the zone fields below
                // can be read.
                if (data == null) {
                    data = new HeartrateSummary();
                }

                int peakZone = data.peakZone;
                int anaerobicZone = data.anaerobicZone;
                int cardioZone = data.cardioZone;
                int fatBurnZone = data.fatBurnZone;

                // Each zone is doubled. With percent values the doubling does not change
                // proportions, so zones of 10, 20, 30 and 40 still give slices of 10, 20, 30 and
                // 40 percent.
                entries.add(new PieEntry(peakZone * 2));
                entries.add(new PieEntry(anaerobicZone * 2));
                entries.add(new PieEntry(cardioZone * 2));
                entries.add(new PieEntry(fatBurnZone * 2));

                // Colours pair with entries by index, in the order peak, anaerobic, cardio, fat
                // burn; a new zone needs a colour at the same position.
                ArrayList<Integer> colors = new ArrayList<>();
                colors.add(Color.parseColor("#f97f3d"));
                colors.add(Color.parseColor("#16c7f0"));
                colors.add(Color.parseColor("#d53078"));
                colors.add(Color.parseColor("#8fcb2e"));

                // with no zone data, show a grey placeholder ring
                if (peakZone + anaerobicZone + cardioZone + fatBurnZone == 0) {
                    // The four slices are all zero here, so the grey entry of 10 fills the whole
                    // ring; LTGRAY is the fifth colour, matching the fifth entry.
                    entries.add(new PieEntry(10.0f));
                    colors.add(Color.LTGRAY);
                }

                PieDataSet dataSet = new PieDataSet(entries, getString(R.string.heartrate_zone));
                dataSet.setDrawValues(false);

                dataSet.setSliceSpace(0f);

                dataSet.setColors(colors);


                PieData pieData = new PieData(dataSet);

                pieChart.setData(pieData);

                pieChart.invalidate();

                Picasso.with(getContext()).load(R.drawable.home_cardio).into(holder.iconView);
            }

            // Set on every bind, so a recycled holder opens the item now shown in it rather than
            // the one it held before.
            holder.clickAreaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onListItemClicked(item);
                }
            });
        }

        @NonNull
        @Override
        public SportDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case VIEW_TYPE_ARC:
                    view = inflater.inflate(R.layout.item_sport_data_arc, parent, false);
                    break;
                case VIEW_TYPE_PIE_CHART:
                    view = inflater.inflate(R.layout.item_sport_data_pir_chart, parent, false);
                    break;
                default:
                case VIEW_TYPE_ICON:
                    view = inflater.inflate(R.layout.item_sport_data_icon, parent, false);
                    break;
            }
            SportDataViewHolder viewHolder = new SportDataViewHolder(view);
            return viewHolder;
        }
    }

    /**
     * Serves the pre-built views in activityViews instead of creating pages. instantiateItem adds
     * the stored view and returns it as the page key, and destroyItem only removes it from the
     * container. A page therefore keeps its RecyclerView and adapter when scrolled away and is
     * re-added unchanged, and isViewFromObject compares by identity.
     */
    public class HomeActivityAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return activityViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = activityViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
