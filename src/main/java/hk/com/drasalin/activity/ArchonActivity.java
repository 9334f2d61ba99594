/*
 * Runs the app's main tabbed screen and the start-up work around it. onCreate binds views, runs
 * the time-throttled app and firmware version checks, queues campaign pop-ups, wires the tab bar
 * and selects the home tab. It then resumes an unfinished exercise session if one is stored, and
 * asks for Bluetooth and notification permissions. Each tab button shows its fragment in the
 * single container, creating it under a fixed tag the first time and hiding the other tabs'
 * fragments in the same transaction. Event-bus handlers and two local broadcast receivers react to
 * theme, screenshot, version, re-login, view-type and foreground/background events, and each
 * registration made in onCreate is undone in onDestroy.
 */
package hk.com.drasalin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.CurrentExerciseSession;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.fragment.ActivityFragmentNewV2;
import hk.com.drasalin.fragment.ActivityScrollViewFragment;
import hk.com.drasalin.fragment.GamesFragment;
import hk.com.drasalin.fragment.HistoryFragment;
import hk.com.drasalin.fragment.HomeFragmentNewV2;
import hk.com.drasalin.fragment.SettingFragment;
import hk.com.drasalin.helper.PermissionHelper;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

import java.io.File;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ArchonActivity extends BaseActivity {

    private static final String TAG = "ArchonActivity";
    private static final int MY_PERMISSIONS_REQUEST_FOR_GPS = 70;
    /**
     * Campaign ids given to showPopUp. They choose both the image the pop-up shows and the page
     * that tapping the image opens.
     */
    private static final int CAMPAIGN_POCARI = 1;
    private static final int CAMPAIGN_POW_CULT = 2;

    /**
     * The view type given to ActivityFragmentNewV2's constructor. It only takes effect when the
     * activity tab's fragment is created; a fragment that already exists is just shown.
     */
    ActivityScrollViewFragment.ViewType initialViewType;
    /**
     * The one manager that all five tab listeners query by tag. It lets a tap find the fragment
     * instance added by an earlier tap.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * This field and the seven bound fields below are filled by ButterKnife.bind in onCreate. They
     * are null before that call.
     */
    @Bind(R.id.button_to_home)
    RelativeLayout homeButton;
    @Bind(R.id.button_to_activity)
    RelativeLayout activityButton;
    @Bind(R.id.button_to_games)
    RelativeLayout gameButton;
    @Bind(R.id.button_to_history)
    RelativeLayout historyButton;
    @Bind(R.id.button_to_health_secret)
    RelativeLayout healthSecretButton;
    @Bind(R.id.button_to_setting)
    RelativeLayout settingButton;
    @Bind(R.id.button_to_dollar)
    RelativeLayout dollarButton;
    @Bind(R.id.main_fragment_container)
    FrameLayout fragmentContainer;

    /**
     * Each tab fragment is added under one of these tags. findFragmentByTag can then return the
     * existing instance rather than a second copy stacked in the container.
     */
    private static final String HOME_FRAGMENT_TAG = "home_fragment_tag";
    private static final String GAMES_FRAGMENT_TAG = "games_fragment_tag";
    private static final String HISTORY_FRAGMENT_TAG = "history_fragment_tag";
    private static final String HEALTHY_FRAGMENT_TAG = "healthy_fragment_tag";
    private static final String SETTING_FRAGMENT_TAG = "setting_fragment_tag";
    private static final String ACTIVITY_FRAGMENT_TAG = "activity_fragment_tag";
    private static final String DOWNLOAD_URL = "https://app.company.example/download/android.html";

    /**
     * Set by initWindowsAttributes in onCreate. saveCurrentScreenSuccessfully uses these values to
     * measure the root view to full screen and to scale the saved image.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int densityDpi;

    /**
     * Both flags are reset to false by broadcastReceiver when the app reports it has entered the
     * background.
     */
    private boolean presentedPromotion;
    private boolean presentedConclusion;

    /**
     * Holds the LocalBroadcastManager that receiver is registered with, so onDestroy can
     * unregister it from the same instance.
     */
    LocalBroadcastManager manager;

    /**
     * Lets another component switch to the activity tab by sending a local broadcast. performClick
     * runs the same listener as a user tap, so the tab background and fragment visibility change
     * together.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "GOTO_ACTIVITY_ACTION":
                    activityButton.performClick();
                    break;
            }
        }
    };

    /**
     * The order matters. Views must be bound before initViews attaches listeners, and listeners
     * must exist before initFragments clicks the home tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registered before checkAppVersionIfNeeded starts the version request, so an
        // AppVersionEvent posted from it can reach onEventMainThread here.
        Util.getEventBus().register(this);
        checkAppVersionIfNeeded();
        checkFirmwareVersionIfNeeded();
        // Both pop-up calls only queue a runnable, so the dialogs appear after onCreate returns.
        // When both campaigns qualify, both dialogs are shown.
        showPocariPopUp();
        showPowCultPopUp();


        initWindowsAttributes();
        initViews();
        initFragments();
        initBroadcastreceiver();

        // Runs after the tab setup, so a resumed measurement screen is started on top of the main
        // screen.
        gotoBikingRopeMeasurementIfNeeded();

        // Bluetooth permissions are only requested when a device is active. Notification
        // permission is requested either way.
        if(DataManager.getDataManager().hasActiveDevice()){
            startBluetoothForAllAndroidVersions();
        }

        startPostNotificationsRequest();

        // A second receiver listens for the app's own foreground and background broadcasts.
        IntentFilter intentFilter = new IntentFilter("app did enter background");
        intentFilter.addAction("app did enter foreground");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Going to the background clears both presentation flags; the foreground action does nothing
     * here.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            new StringBuilder().append("onReceive: ").append(action);
            if ( action.equals("app did enter background")) {
                ArchonActivity.this.presentedPromotion = false;
                ArchonActivity.this.presentedConclusion = false;
            } else if ( action.equals("app did enter foreground")) {

            }
        }
    };



    /**
     * Only the first unfinished session in the returned list is handled. The branches are tried in
     * order, so a session type that matches a named sport never reaches the numeric range test. A
     * type matching none of them is only logged.
     */
    private void gotoBikingRopeMeasurementIfNeeded() {
        List<SportsSession> sessions = SportsSession.getUnfinishedSessions();
        if (sessions.size() > 0) {
            SportsSession session = sessions.get(0);
            if (session.exerciseType == SportsData.EXERCISE_TYPE_BICYCLE ) {
                gotoBikingMeasurement(session);
            }
            else if (session.exerciseType == SportsData.EXERCISE_TYPE_JUMPING_ROPE ) {
                gotoJumpingRopeMeasurement(session);
            }
            else if (session.exerciseType == SportsData.EXERCISE_TYPE_JOGGING ||
                    session.exerciseType == SportsData.EXERCISE_TYPE_RUNNING ||
                    session.exerciseType == SportsData.EXERCISE_TYPE_HIKING) {

                gotoJoggingMeasurement(session);
            } else if (session.exerciseType >= 104 &&
                    session.exerciseType < 1101) {
                processUnfinishedHeartrateSession(session);
            } else {
                Log.e(TAG, "gotoBikingRopeMeasurementIfNeeded: exerciseType wrong");
            }
        }
    }

    /**
     * The receiving activity gets the session id, so it can reload that stored session.
     */
    private void gotoJumpingRopeMeasurement(SportsSession session) {
        Intent intent = new Intent(this, RopeMeasureActivity.class);
        intent.putExtra("sessionId", session.getId());
        startActivity(intent);
    }

    /**
     * Only exercise types 103, 108 and 115 open the screen, with measure_type 2, 3 and 4. For
     * example, type 108 starts it with measure_type 3. Any other type returns before
     * startActivity, so nothing opens.
     */
    private void gotoJoggingMeasurement(SportsSession session) {
        Intent intent = new Intent(this, BicycleJogMeasureActivity.class);
        intent.putExtra("sessionId", session.getId());
        switch (session.exerciseType){
            case 103 :{
                intent.putExtra("measure_type", 2);
                break;
            }
            case 108 :{
                intent.putExtra("measure_type", 3);
                break;
            }
            case 115 :{
                intent.putExtra("measure_type", 4);
                break;
            }
            default:{
                return;
            }
        }
        startActivity(intent);
    }

    /**
     * Biking reuses the jogging measurement screen with measure_type 1.
     */
    private void gotoBikingMeasurement(SportsSession session) {
        Intent intent = new Intent(this, BicycleJogMeasureActivity.class);
        intent.putExtra("sessionId", session.getId());
        intent.putExtra("measure_type", 1);
        startActivity(intent);
    }

    /**
     * Without a last-active time there is no range to recover data from. The session is marked
     * with status 1 and deleted, and no heart-rate rows are written.
     */
    private void processUnfinishedHeartrateSession(SportsSession session) {
        Date lastActiveTime = session.lastActiveTime;
        if (lastActiveTime == null) {
            session.status = 1;
            session.markAsDeleted();
            return;
        }
        // Reads the temporary samples recorded between the session start and its last activity.
        List<CurrentExerciseSession> sessionData = CurrentExerciseSession.tempHeartrateData(session.startTime, lastActiveTime);
        int sessionDataCount = sessionData.size();
        // Up to 300 samples are copied one for one.
        if (sessionDataCount <= 300) {
            for (CurrentExerciseSession tmpSessionData : sessionData) {
                HeartrateData.newHeartrateData(tmpSessionData.heartrate, tmpSessionData.braceletDataCreatedAt);
            }
        } else {
            // Thin out the samples to roughly 300, at most one per minute
            float saveInterval = 60 * 1000;
            // Above 18000 samples the interval stays at 60000 ms. At or below, it is count/300
            // minus 0.2 seconds. For example, 3000 samples give (10 − 0.2) × 1000 = 9800 ms, and
            // 18000 give 59800 ms.
            if (sessionDataCount <= 18000) {
                saveInterval = (float) (sessionDataCount * 1.0f / 300 - 0.2) * 1000;
            }
            new StringBuilder().append("stopSession - sessionDataCount : ").append(sessionDataCount).append(", saveInterval : ").append(saveInterval);
            Date lastSavedDate = null;
            for (CurrentExerciseSession tmpSessionData : sessionData) {

                // The first sample is always kept. After that, a sample is kept only if at least
                // saveInterval ms have passed since the last kept one. With 9800 ms, samples at 0
                // s, 5 s and 10 s keep 0 s and 10 s.
                if (lastSavedDate == null || tmpSessionData.braceletDataCreatedAt.getTime() - lastSavedDate.getTime() >= saveInterval) {
                    HeartrateData.newHeartrateData(tmpSessionData.heartrate, tmpSessionData.braceletDataCreatedAt);
                    lastSavedDate = tmpSessionData.braceletDataCreatedAt;
                }
            }
        }
        // The session closes with status 1 and ends at its last activity time. It is saved before
        // the temporary table is cleared below, so the copied heart-rate rows stay tied to a
        // finished session.
        session.status = 1;
        session.endTime = session.lastActiveTime;
        session.save();
        //Clean the data
        CurrentExerciseSession.deleteAll();

        // Duplicates are removed before the summary is computed, so the summary counts each
        // reading once. A failure in either step is only printed, so onCreate carries on.
        try {
            HeartrateData.removeDuplicates();
            HeartrateSummary.calculateSummary();
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the display's density and pixel size once, for the screenshot code.
     */
    private void initWindowsAttributes() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }


    /**
     * Starts the GOTO_ACTIVITY_ACTION listener. onDestroy must unregister it through the same
     * manager.
     */
    private void initBroadcastreceiver() {

        manager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("GOTO_ACTIVITY_ACTION");
        manager.registerReceiver(receiver, filter);

    }

    /**
     * The home tab is opened by simulating a tap, so start-up uses the same add/show/hide path as
     * a user tap.
     */
    private void initFragments() {
        homeButton.performClick();
    }

    /**
     * Every tab listener follows the same pattern. It marks its own button background as selected
     * and the others as unselected, adds or shows its fragment, and hides the other four tab
     * fragments, all in one transaction. healthSecretButton is hidden and gets no listener.
     */
    private void initViews() {
        healthSecretButton.setVisibility(View.GONE);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_true);
                activityButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                gameButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                settingButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                historyButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);

                // All adds, shows and hides go into one transaction, so the tab switch is applied
                // together when committed.
                FragmentTransaction ft = fragmentManager.beginTransaction();

                HomeFragmentNewV2 homeFragment = (HomeFragmentNewV2) fragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG);

                // The first tap creates and adds the fragment under its tag. Later taps find that
                // instance and only show it, so its state survives tab switches.
                if (homeFragment == null ) {
                    homeFragment = new HomeFragmentNewV2();
                    ft.add(R.id.main_fragment_container, homeFragment, HOME_FRAGMENT_TAG);
                } else {
                    ft.show(homeFragment);
                }

                ActivityFragmentNewV2 activityFragment = (ActivityFragmentNewV2) fragmentManager.findFragmentByTag(ACTIVITY_FRAGMENT_TAG);
                SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag(SETTING_FRAGMENT_TAG);
                GamesFragment gamesFragment = (GamesFragment) fragmentManager.findFragmentByTag(GAMES_FRAGMENT_TAG);
                HistoryFragment historyFragment = (HistoryFragment) fragmentManager.findFragmentByTag(HISTORY_FRAGMENT_TAG);

                if ( historyFragment != null ) {
                    ft.hide(historyFragment);
                }

                if ( gamesFragment != null ) {
                    ft.hide(gamesFragment);
                }

                if (settingFragment != null) {
                    ft.hide(settingFragment);
                }

                if ( activityFragment != null) {
                    ft.hide(activityFragment);
                }

                // commit schedules the transaction rather than applying it at once. A
                // findFragmentByTag call made right after a first add may still return null.
                ft.commit();
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                activityButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                gameButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                settingButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                historyButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_true);

                FragmentTransaction ft = fragmentManager.beginTransaction();
                HistoryFragment historyFragment = (HistoryFragment) fragmentManager.findFragmentByTag(HISTORY_FRAGMENT_TAG);

                if (historyFragment == null) {
                    historyFragment = new HistoryFragment();
                    ft.add(R.id.main_fragment_container, historyFragment, HISTORY_FRAGMENT_TAG);
                } else {
                    ft.show(historyFragment);
                }
                //hide other tabs
                ActivityFragmentNewV2 activityFragment = (ActivityFragmentNewV2) fragmentManager.findFragmentByTag(ACTIVITY_FRAGMENT_TAG);
                Fragment homeFragment = fragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG);
                SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag(SETTING_FRAGMENT_TAG);
                GamesFragment gamesFragment = (GamesFragment) fragmentManager.findFragmentByTag(GAMES_FRAGMENT_TAG);

                if ( gamesFragment != null ) {
                    ft.hide(gamesFragment);
                }

                if (settingFragment != null) {
                    ft.hide(settingFragment);
                }

                if (homeFragment != null ) {
                    ft.hide(homeFragment);
                }

                if ( activityFragment != null) {
                    ft.hide(activityFragment);
                }
                ft.commit();
            }
        });
        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                activityButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                gameButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_true);
                settingButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                historyButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);

                FragmentTransaction ft = fragmentManager.beginTransaction();
                GamesFragment gameFragment = (GamesFragment) fragmentManager.findFragmentByTag(GAMES_FRAGMENT_TAG);
                if (gameFragment == null) {
                    gameFragment = new GamesFragment();
                    ft.add(R.id.main_fragment_container, gameFragment, GAMES_FRAGMENT_TAG);
                } else {
                    ft.show(gameFragment);
                }
                ActivityFragmentNewV2 activityFragment = (ActivityFragmentNewV2) fragmentManager.findFragmentByTag(ACTIVITY_FRAGMENT_TAG);
                Fragment homeFragment = fragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG);
                SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag(SETTING_FRAGMENT_TAG);
                HistoryFragment historyFragment = (HistoryFragment) fragmentManager.findFragmentByTag(HISTORY_FRAGMENT_TAG);


                if ( historyFragment != null ) {
                    ft.hide(historyFragment);
                }

                if (settingFragment != null) {
                    ft.hide(settingFragment);
                }

                if (homeFragment != null ) {
                    ft.hide(homeFragment);
                }

                if ( activityFragment != null) {
                    ft.hide(activityFragment);
                }


                ft.commit();
            }
        });
        activityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity tab passes initialViewType to the fragment only when it creates it.
                // It hides the settings, home, games and history fragments.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ActivityFragmentNewV2 activityFragment = (ActivityFragmentNewV2) fragmentManager.findFragmentByTag(ACTIVITY_FRAGMENT_TAG);
                if (activityFragment == null) {
                    activityFragment = new ActivityFragmentNewV2(initialViewType);
                    ft.add(R.id.main_fragment_container, activityFragment, ACTIVITY_FRAGMENT_TAG);
                } else {
                    ft.show(activityFragment);
                }
                SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag(SETTING_FRAGMENT_TAG);

                if (settingFragment != null) {
                    ft.hide(settingFragment);
                }

                homeButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                activityButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_true);
                gameButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                settingButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                historyButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);

                Fragment homeFragment = fragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG);
                GamesFragment gamesFragment = (GamesFragment) fragmentManager.findFragmentByTag(GAMES_FRAGMENT_TAG);
                HistoryFragment historyFragment = (HistoryFragment) fragmentManager.findFragmentByTag(HISTORY_FRAGMENT_TAG);

                if ( historyFragment != null ) {
                    ft.hide(historyFragment);
                }

                if ( gamesFragment != null ) {
                    ft.hide(gamesFragment);
                }

                if (homeFragment != null ) {
                    ft.hide(homeFragment);
                }
                ft.commit();
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for settings. It hides the activity, history, games and home
                // fragments.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag(SETTING_FRAGMENT_TAG);
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    ft.add(R.id.main_fragment_container, settingFragment, SETTING_FRAGMENT_TAG);
                } else {
                    ft.show(settingFragment);
                }
                ActivityFragmentNewV2 activityFragment = (ActivityFragmentNewV2) fragmentManager.findFragmentByTag(ACTIVITY_FRAGMENT_TAG);

                if ( activityFragment != null) {
                    ft.hide(activityFragment);
                }

                homeButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                activityButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                gameButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);
                settingButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_true);
                historyButton.setBackgroundResource(R.drawable.main_selected_tab_2_selected_false);

                Fragment homeFragment = fragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG);
                GamesFragment gamesFragment = (GamesFragment) fragmentManager.findFragmentByTag(GAMES_FRAGMENT_TAG);
                HistoryFragment historyFragment = (HistoryFragment) fragmentManager.findFragmentByTag(HISTORY_FRAGMENT_TAG);

                if ( historyFragment != null ) {
                    ft.hide(historyFragment);
                }

                if ( gamesFragment != null ) {
                    ft.hide(gamesFragment);
                }

                if (homeFragment != null ) {
                    ft.hide(homeFragment);
                }


                ft.commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.unregisterReceiver(receiver);
        Util.getEventBus().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Theme changes re-apply the screen background.
     */
    public void onEventMainThread(CommonEvents.ThemeChangedEvent event) {
        applyThemeBackground(event.mode);
    }

    public void onEventMainThread(CommonEvents.ScreenShotEvent event) {
        Util.shareScreen(this, event);
    }

    /**
     * Failed version requests are ignored, so no dialog is shown.
     */
    public void onEventMainThread(NetworkRequestResultEvents.AppVersionEvent event) {
        if (event.isSuccess) {
            handleAppVersion(event);
        }
    }

    private void handleAppVersion(NetworkRequestResultEvents.AppVersionEvent event) {
        // The running version is compared part by part with the server's minimum and current
        // versions. At least three dot-separated parts are needed, or nothing happens.
        String appVersion = "6.38.461";
        String[] versionNames = appVersion.split("\\.");
        if (versionNames.length >= 3) {
            int major = Integer.parseInt(versionNames[0]);
            int minor = Integer.parseInt(versionNames[1]);
            int build = Integer.parseInt(versionNames[2]);
            // The minimum check comes first, so a force-update dialog takes precedence over a
            // recommendation. For example, against a minimum of 6.40.0, 6.38.461 fails on the
            // minor part (38 < 40) and gets the force dialog. Against a minimum of 6.0.0 and a
            // current version of 6.38.500, it gets the recommendation (461 < 500).
            if (major < event.minVerMajor || (major == event.minVerMajor && minor < event.minVerMinor) || (major == event.minVerMajor && minor == event.minVerMinor && build < event.minVerBuild)) {
                showForceUpdateDialog(event.storeUrl);
            } else if (major < event.currentVerMajor || (major == event.currentVerMajor && minor < event.currentVerMinor) || (major == event.currentVerMajor && minor == event.currentVerMinor && build < event.currentVerBuild)) {
                showRecommendUpdateDialog(event.storeUrl);
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. The user must choose either the
     * store or cancel.
     */
    private void showRecommendUpdateDialog(final String storeUrl) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.app_version_update_reminder)
                .setMessage(R.string.app_version_update_reminder_message)
                .setPositiveButton(R.string.go_to_play_store, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The store link is built from the server's storeUrl. If no app
                            // handles it, DOWNLOAD_URL is opened in the browser instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + storeUrl )));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Same store choice as the recommendation, but the only other button quits. finishAffinity
     * closes this activity and those below it in the task.
     */
    private void showForceUpdateDialog(final String storeUrl) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.app_version_update_reminder)
                .setMessage(R.string.app_version_force_update)
                .setPositiveButton(R.string.go_to_play_store, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + storeUrl )));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
                        }
                    }
                })
                .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                }).show();
    }




    /**
     * Forces the root view to the full screen size, draws it into the drawing cache, and saves
     * that bitmap through Util.saveShareImageFile. It returns true when a file came back. The
     * cache is destroyed after saving so the bitmap is not kept.
     */
    private boolean saveCurrentScreenSuccessfully() {
        View viewRoot = getWindow().getDecorView().getRootView();
        viewRoot.setDrawingCacheEnabled(true);
        viewRoot.measure(View.MeasureSpec.makeMeasureSpec(
                mScreenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mScreenHeight,
                        View.MeasureSpec.EXACTLY));
        viewRoot.layout(0, 0, viewRoot.getMeasuredWidth(),
                viewRoot.getMeasuredHeight());
        viewRoot.buildDrawingCache();
        File screenShotFile = Util.saveShareImageFile(viewRoot.getDrawingCache(), densityDpi);
        viewRoot.destroyDrawingCache();

        return screenShotFile != null;
    }

    public void showSpecialAwardIfNecessary() {
    }

    /**
     * Sets the R.drawable.bg background on the root layout, whatever mode is passed.
     */
    private void applyThemeBackground(int mode) {
         RelativeLayout main = findViewById(R.id.activity_main);
         main.setBackgroundResource(R.drawable.bg);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ArchonActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity as the application's current one each time it comes to the
        // front.
        ArchonApplication.getInstance().setCurrentAty(this);
        applyThemeBackground(0);
        Util.checkLocation(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from another screen can show the help page or a
        // pending firmware alert.
        showHelpPageIfNeed();
        checkFirmwareUpdate();
    }

    /**
     * The stored flag is cleared right after the alert, so it appears once per flag set.
     */
    private void checkFirmwareUpdate() {
        if (SharePreferenceManager.getNeedsAlertFirmwareUpgrade()) {
            Util.showFirmwareUpgradeAlert(this);
            SharePreferenceManager.setNeedsAlertFirmwareUpgrade(false);
        }
    }

    /**
     * Sends the version request at most once per 86400000 ms (24 hours). A stored time of 0 on
     * first run always passes. The time is saved when the request starts, not when it succeeds, so
     * a failed request is not retried until the next day. It returns true when a request was sent.
     */
    private boolean checkAppVersionIfNeeded() {
        SharedPreferences prefs = getSharedPreferences("versionPref", Context.MODE_PRIVATE);
        long lastCheckTime = prefs.getLong("app_last_check", 0);
        // check at most once a day
        if (new Date().getTime() - lastCheckTime > 86400000L) {
            getAppVersionInfo();
            prefs.edit().putLong("app_last_check", new Date().getTime()).commit();
            return true;
        }
        return false;
    }

    /**
     * Checks at most once per 300000 ms (5 minutes). The time is saved before the device test, so
     * the wait also applies when no device is active.
     */
    private void checkFirmwareVersionIfNeeded() {
        SharedPreferences prefs = getSharedPreferences("versionPref", Context.MODE_PRIVATE);
        long lastCheckTime = prefs.getLong("firmware_last_check", 0);
        //only check for firmware update every 5 min.
        if (new Date().getTime() - lastCheckTime > 300000) {
            prefs.edit().putLong("firmware_last_check", new Date().getTime()).commit();
            ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
            if ((device != null && device.supportFirmwareUpgrade()) && Util.isFirmwareUpdateAvailable(device)) {
                Util.showFirmwareUpgradeAlert(this);
            }
        }
    }

    private void getAppVersionInfo() {
        NetworkManager.getInstance().downloadAppVersion();
    }

    /**
     * The instruction screen opens 800 ms later, after this screen has had time to appear.
     */
    private void showHelpPageIfNeed() {
        if (SharePreferenceManager.shouldShowInstructionPage()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(ArchonActivity.this, InstructionActivity.class));
                }
            }, 800);
        }
    }

    /**
     * A delay of 0 still queues the runnable on the main thread, so the dialog is built after the
     * current start-up work finishes.
     */
    private void showPocariPopUp(){

        if (Util.shouldShowPocariPopup()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopUp(CAMPAIGN_POCARI);
                }
            }, 0);
        }


    }

    private void showPowCultPopUp(){

        if(Util.shouldShowPowCultPopup()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopUp(CAMPAIGN_POW_CULT);
                }
            }, 0);
        }
    }

    /**
     * The dialog is shown before setContentView. This way, the pop-up layout replaces the layout
     * the dialog installs when first shown. A transparent window background lets the pop-up's own
     * shape show, and an outside tap does not close it.
     */
    private void showPopUp(int campaign){

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_screen, null);
        final Dialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(linearLayout);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View closeButton = linearLayout.findViewById(R.id.imageView_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        ImageView imageView = linearLayout.findViewById(R.id.imageView);

        if (imageView != null) {

            // If the layout has no imageView, the pop-up has only the close button and no link.
            switch (campaign){
                case CAMPAIGN_POCARI:
                    imageView.setImageResource(R.drawable.popup_adv);
                    break;
                case CAMPAIGN_POW_CULT:
                    imageView.setImageResource(R.drawable.popup_adv_pow_cult);
                    break;
                default:
                    break;
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Dismiss Dialog
                    alertDialog.dismiss();

                    //Open the campaign's page
                    switch (campaign){
                        // The campaign page is tried first through its app link; the web page is
                        // the fallback when no app handles it.
                        case CAMPAIGN_POCARI:
                            try {
                                //open app if it's installed
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/SPONSOR_PAGE_ID")));
                            } catch (ActivityNotFoundException e) {
                                //device didn't have app installed, open webpage
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SponsorPage/")));
                            }
                            break;
                        case CAMPAIGN_POW_CULT:
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sponsor-two.example")));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Runs when logging back in fails. The device is logged out, the user, personal info and other
     * local data are deleted, and the stored flags are reset.
     */
    public void onEventMainThread(NetworkRequestResultEvents.ReLoginFailedEvent event) {
        BraceletBLEManager bleManager = getBleManager();
        if (bleManager != null) {
            bleManager.handleLogout();
        }
        User.deleteAllUser();
        PersonalInfo.deleteAll();
        DataManager.getDataManager().deleteAllLocalDataWithoutUserAndPersonalInfo();
        SharePreferenceManager.updateShouldShowInstructionPageFlag(false);
        SharePreferenceManager.updateBraceletBatteryLevel(50);

        //Reset the timer for notifications alerts
        SharePreferenceManager.resetLastNotificationPermissonAlertTime();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes the whole back stack, so the user cannot go back into
        // the logged-out main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * The view type is stored before the click, so a newly created activity fragment receives it.
     */
    public void onEventMainThread(CommonEvents.ActivityFragmentViewTypeEvent event) {
        initialViewType = event.activityViewType;
        activityButton.callOnClick();
    }

    @Override
    public void onEventMainThread(NetworkRequestResultEvents.ServerSyncedFinishedEvent event) {
        showSpecialAwardIfNecessary();
        super.onEventMainThread(event);
    }

    /**
     * Called through the dispatcher after the user accepts the explanation dialog. When granted,
     * this method does nothing further.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION})
    public void startBackgroundLocation() {

    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION})
    public void showDeniedForBackgroundLocation() {
        Toast.makeText(this, R.string.permission_denied_for_background_location, Toast.LENGTH_SHORT).show();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @OnNeverAskAgain({Manifest.permission.ACCESS_BACKGROUND_LOCATION})
    public void showNeverAskForBackgroundLocation() {
        Toast.makeText(this, R.string.permission_denied_for_background_location, Toast.LENGTH_SHORT).show();
    }

    /**
     * Path for versions before Android 12. Once location and legacy Bluetooth permissions are
     * granted, it may offer the background-location dialog and then call
     * onForegroundServicePermissionGranted.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void startBluetooth() {
        requestBackgroundPermission();
        onForegroundServicePermissionGranted();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void showDeniedForBluetooth() {
        Toast.makeText(this, R.string.permission_denied_for_location, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void showNeverAskForBluetooth() {
        Toast.makeText(this, R.string.permission_denied_for_location, Toast.LENGTH_SHORT).show();
    }



    /*******For Android 12 and later*********/
    @RequiresApi(api = Build.VERSION_CODES.S)
    @NeedsPermission({Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void startBluetoothSdk31() {
        onForegroundServicePermissionGranted();
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @OnPermissionDenied({Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void showDeniedForBluetoothSdk31() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * On Android 13 and later, notifications need their own runtime permission before
     * onForegroundServicePermissionGranted runs.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @NeedsPermission({Manifest.permission.POST_NOTIFICATIONS})
    public void startPostNotifications() {
        onForegroundServicePermissionGranted();
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @OnPermissionDenied({Manifest.permission.POST_NOTIFICATIONS})
    public void showDeniedForNotifications() {
        Toast.makeText(this, R.string.notification_permission_requirement, Toast.LENGTH_SHORT).show();
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @OnNeverAskAgain({Manifest.permission.POST_NOTIFICATIONS})
    public void showNeverAskForNotifications() {
        Toast.makeText(this, R.string.notification_permission_requirement, Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks the permission set by SDK level. Each dispatcher call requests what is missing and
     * runs the matching start method once everything is granted.
     */
    public void startBluetoothForAllAndroidVersions(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ArchonActivityPermissionsDispatcher.startBluetoothSdk31WithPermissionCheck(this);
        } else {
            ArchonActivityPermissionsDispatcher.startBluetoothWithPermissionCheck(this);
        }
    }

    /**
     * Below Android 13 nothing is requested.
     */
    public void startPostNotificationsRequest(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArchonActivityPermissionsDispatcher.startPostNotificationsWithPermissionCheck(this);
        }
    }

    /*******End of For Android 12 and later*********/

    private void requestBackgroundPermission() {
        // Only on Android 10 and later, and only when background location is not yet held, an
        // explanation is shown first. OK starts the request, and cancel just closes the dialog.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_title)
                        .setMessage(R.string.background_location_permission_for_bluetooth_explanation)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ArchonActivityPermissionsDispatcher.startBackgroundLocationWithPermissionCheck(ArchonActivity.this);
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, null)
                        .setCancelable(false)
                        .show();
            }
        }
    }

}
