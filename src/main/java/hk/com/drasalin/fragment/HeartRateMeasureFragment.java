/*
 * Runs one live heart-rate exercise session on screen. onCreateView binds views, zeroes the
 * counters, starts a one-second timer and subscribes to the active wristband's immediate
 * heart-rate stream. Each reading arrives through didReceiveHeartrate and goes into a rolling
 * buffer for the chart. While measuring, it is also saved as a temporary row and folded into the
 * max, average, calorie and zone counters. Each timer tick advances duration, refreshes the text
 * and circles, saves the SportsSession, and ends the session after ten minutes without readings.
 * endSession saves the finished session off the main thread through saveEndedSession, then calls
 * the SessionCompletedListener.
 */
package hk.com.drasalin.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.ActiveAndroid;

import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AA01.AA01HeartRateMeasureActionJob;
import hk.com.drasalin.ble.AM03.AM03BLEManager;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.customInterface.SessionCompletedListener;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.CurrentExerciseSession;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.BikeMeasureBotViewPager;
import hk.com.drasalin.view.TimeCircle;
import hk.com.drasalin.view.chart.RealTimeHeartRateChart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Receives heart-rate callbacks from the wristband layer and button callbacks from the bottom
 * pager's first page.
 */
public class HeartRateMeasureFragment extends Fragment implements
        ArchonBLE.ImmediateHeartrateListener,
        BikeMeasureBotBtnFragment.OnBotBtnClickedListener {
    private static final String TAG = "RealTimeHRM";
    /**
     * Checked on every timer tick while measuring, measured from lastReceivedTime. It never fires
     * before the first reading arrives, because lastReceivedTime is still null then.
     */
    private static final long AUTO_END_SESSION_INTERVAL = 600000; // 10 min
    /**
     * Caps tempDataArray. Adding a 71st reading drops the oldest, so the chart always works from
     * at most 70 recent readings.
     */
    private static final int tempDataArrayMaxSize = 70;

    @Bind(R.id.tv_heart_beat_realtime)
    TextView tvRealTimeHeartRate;
    @Bind(R.id.hrm_chart_view)
    RelativeLayout hrmChartContainer;
    /**
     * Created lazily by updateChart on the first tick after a session starts, then reused by
     * passing it new data.
     */
    RealTimeHeartRateChart chart;
    @Bind(R.id.hrm_circle_target_img)
    ImageView ivZone;

    @Bind(R.id.heartrate_max_value)
    TextView tvMaxVal;
    @Bind(R.id.heartrate_avg_value)
    TextView tvAvgVal;
    @Bind(R.id.heartrate_cal_value)
    TextView tvCaloriesVal;

    @Bind(R.id.fat_burn_circle)
    TimeCircle fatBurnCircle;
    @Bind(R.id.cardio_circle)
    TimeCircle cardioCircle;
    @Bind(R.id.anaerobic_circle)
    TimeCircle anaerobicCircle;
    @Bind(R.id.peak_circle)
    TimeCircle peakCircle;

    @Bind(R.id.hrm_elasped_tv)
    TextView tvDuration;

    @Bind(R.id.bottom_part_view_pager)
    BikeMeasureBotViewPager botPager;

    @Bind(R.id.hrm_start)
    Button btnStart;

    @Bind(R.id.rope_measure_title)
    TextView measureTitle;

    /**
     * Always changed through setIsMeasuring, so DataManager's copy stays in step with this one.
     */
    private boolean isMeasuring;

    private SportsSession sportsSession;
    ViewPager.OnPageChangeListener pageChangeListener;
    private SessionCompletedListener sessionCompletedListener;

    /**
     * For most devices this is a running sum of per-reading estimates. For deviceType 9 it is
     * replaced wholesale by the calorie value reported in AA01HeartRateMeasureActionJob events.
     */
    private float accumulatedCalories;

    /**
     * Seconds of measuring, counted by timer ticks rather than by readings.
     */
    private int duration;
    /**
     * Running mean over sessionDataCount readings, kept as a float and rounded only when shown or
     * saved.
     */
    private float avgVal;
    private int maxVal, sessionDataCount;
    /**
     * Each counts readings whose activity zone matched, incremented once per reading.
     * updateCircles divides them by 60, as it does duration.
     */
    private int fatBurnDuration, cardioDuration, peakDuration, anaerobicDuration;
    private ArrayList<CurrentExerciseSession> tempDataArray;
    private int latestHeartrate;
    /**
     * True before the first reading and again after a timeout. While true, the timer keeps showing
     * "--" and the disabled heart.
     */
    private boolean isIdle;
    private boolean isInBackground;
    /**
     * Starts true, so the timer skips chart updates and didBraceletEndRecord ignores events until
     * startSession clears it.
     */
    private boolean sessionEnded = true;
    /**
     * Phone wall-clock time of the latest reading, not the reading's own receivedDate. It drives
     * auto-end, lastActiveTime and the saved endTime.
     */
    private Date lastReceivedTime = null;
    @Bind(R.id.exercise_icon)
    ImageView exerciseIcon;

    int exerciseType;

    ArchonDevice archonDevice;

    /**
     * Registered in onCreateView for these two local broadcast actions. While a session is
     * measuring, going to the background schedules the measuring notification alarm and returning
     * cancels it. isInBackground also decides whether endSession posts an end-of-session
     * notification.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("app did enter background")) {
                isInBackground = true;
                if (isMeasuring) { // if session still in progress
                    Util.scheduleMeasuringNotifAlarm(getActivity());
                }
            } else if (action.equals("app did enter foreground")) {
                isInBackground = false;
                if (isMeasuring) {
                    Util.cancelMeasuringNotifAlarm(getActivity());
                }
            }
        }
    };

    @OnClick(R.id.close_btn)
    public void closePressed(ImageButton btn) {
        closeOrBackPressed();
    }

    /**
     * When not measuring, the activity finishes at once. Otherwise the user must confirm.
     * Confirming calls endSession, which saves the session and hands control to the completion
     * listener instead of finishing directly.
     */
    private void closeOrBackPressed() {
        if (!isMeasuring) {
            getActivity().finish();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.session_in_progress_alert_title)
                    .setMessage(R.string.session_in_progress_alert_msg)
                    .setPositiveButton(R.string.session_in_progress_alert_end, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            endSession(new Date());
                        }
                    })
                    .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
            alert.show();
        }
    }


    /**
     * Copies the file at absolutePath to Archon.db inside the base folder in 1 KB chunks. It
     * creates the folder if needed and removes any earlier copy first. Failures are only logged.
     */
    private void copyFile(String absolutePath) {
        String baseFolder = Constant.ARCHON_BASE_FOLDER;
        try {
            File dir = new File(baseFolder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            new File(baseFolder + "Archon.db").delete();

            InputStream in = new FileInputStream(absolutePath);
            OutputStream out = new FileOutputStream(baseFolder + "Archon.db");
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // write the output file
            out.flush();
            out.close();
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }


    /**
     * Saves a new row immediately with status 0, a fresh uuid and all timestamps set to now. Later
     * updateSportsSession calls therefore rewrite this same row. The statistics come from the
     * current counter fields, which onCreateView zeroes.
     */
    private void createSportsSession() {
        sportsSession = new SportsSession();
        sportsSession.exerciseType = exerciseType;
        sportsSession.uuid = UUID.randomUUID().toString();
        sportsSession.status = 0;
        Date date = new Date();
        sportsSession.createdAt = date;
        sportsSession.updatedAt = date;
        sportsSession.startTime = date;
        sportsSession.lastActiveTime = date;
        sportsSession.userId = User.getUser().userId;
        sportsSession.timezoneOffset = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();
        sportsSession.syncState = 0;

        //init with 0;
        sportsSession.calories = accumulatedCalories;
        sportsSession.duration = duration;
        sportsSession.heartbeat = Math.round(avgVal);
        sportsSession.maxHeartbeat = maxVal;
        sportsSession.fatBurnDuration = fatBurnDuration;
        sportsSession.cardioDuration = cardioDuration;
        sportsSession.peakDuration = peakDuration;
        sportsSession.anaerobicDuration = anaerobicDuration;

        // Saving here gives the row an identity before the first tick calls updateSportsSession.
        sportsSession.save();
    }

    /**
     * The order matters. For deviceType 9, stopHeartRateMeasurement runs while sessionEnded may
     * still be false, so it can send the end request to the bracelet. setIsMeasuring(false) then
     * stops ticks from counting and readings from being saved.
     */
    private void endSession(final Date endTime) {
        if (archonDevice.deviceType == 9) {
            stopHeartRateMeasurement();
        }

        setIsMeasuring(false);
        sessionEnded = true;

        Util.cancelMeasuringNotifAlarm(getActivity());

        if (isInBackground) {
            Util.sendEndSessionNotification();
        }

        // The non-cancelable dialog blocks the UI while the database work runs on the thread pool.
        // onPostExecute dismisses it and calls the listener back on the main thread.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(R.string.processing_data);
                progressDialog.setCancelable(false);
                progressDialog.show();

            }

            @Override
            protected Void doInBackground(Void... voids) {
                sportsSession.status = 1;
                // endTime is when the last reading arrived. If none arrived, it is start plus
                // counted seconds. For example, a 10:00:00 start with duration 90 gives 10:01:30.
                sportsSession.endTime = lastReceivedTime;

                if (lastReceivedTime == null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sportsSession.startTime);
                    calendar.add(Calendar.SECOND, duration);
                    sportsSession.endTime = calendar.getTime();
                }
                saveEndedSession(sportsSession);

                // Keeps the processing dialog up for at least one more second after the save.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressDialog.dismiss();
                progressDialog = null;
                // Requires setSessionCompletedListener to have been called before any session
                // ends.
                sessionCompletedListener.sessionCompleted();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Also ends bike and jog sessions. All steps run in one transaction: move the readings to
     * HeartrateData, clear the temporary table, save the ended session, then dedupe and summarise.
     * If any step throws, the transaction is never marked successful and endTransaction rolls
     * everything back, leaving the temporary rows in place.
     */
    static void saveEndedSession(SportsSession sportsSession) {
        ActiveAndroid.beginTransaction();
        try {
            for (CurrentExerciseSession s : CurrentExerciseSession.getEffectiveHeartrateData()) {
                HeartrateData.newHeartrateData(s.heartrate, s.braceletDataCreatedAt);
            }
            CurrentExerciseSession.deleteAll();
            sportsSession.save();
            // Both calls use the final [startTime, endTime] range, so they come after
            // endTime is set. The summary takes its whole days: a day's summary row is kept only
            // when its date (the day's start) lies within the range.
            HeartrateData.removeDuplicates(sportsSession.startTime, sportsSession.endTime);
            HeartrateSummary.calculateSummary(DateUtil.getStartOfTheDay(sportsSession.startTime), DateUtil.getEndOfTheDay(sportsSession.endTime));

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "exception");
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Formats seconds as HH:MM:SS. For example, 3725 becomes 01:02:05. Hours are taken modulo 60.
     */
    private String getFormattedTimeString(int duration) {
        StringBuffer buffer = new StringBuffer();
        int second = duration % 60;
        int minute = (duration / 60) % 60;
        int hour = ((duration / 60) / 60) % 60;
        buffer.append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute)).append(":").append(String.format("%02d", second));
        return buffer.toString();
    }

    /**
     * Discards the session instead of saving it: it deletes the SportsSession row and the
     * temporary readings, then restores the start button. The counters keep their values.
     */
    private void resetUI() {
        setIsMeasuring(false);
        sportsSession.delete();
        CurrentExerciseSession.deleteAll();
        btnStart.setVisibility(View.VISIBLE);
        botPager.setVisibility(View.GONE);
        botPager.setPagingEnabled(false);
    }

    /**
     * Mirrors the flag into the DataManager singleton so code outside this fragment can read it.
     */
    private void setIsMeasuring(boolean b) {
        isMeasuring = b;
        DataManager.getDataManager().isMeasuringHeartrate = isMeasuring;
    }

    /**
     * Subscribes this fragment to readings only when the wristband supports heart rate. For
     * devices with a measurement action other than type 9, it turns measuring on through
     * AM03BLEManager, and that cast requires such a manager. Type 9 is started from startSession
     * instead, because its request carries exerciseType. Devices without the action get an
     * enlarged toast asking the user to turn measuring on.
     */
    private void startHeartRateMeasurement() {
        DataManager dataManager = DataManager.getDataManager();

        if (dataManager.activeWristbandSupportsHeartrate()) {
            dataManager.subscribeImmediateHeartrateMonitoring(this);
            if (dataManager.activeWristbandSupportsHeartrateMeasurementAction()) {
                BraceletBLEManager braceletBLEManager = archonDevice.bleManager();
                if (archonDevice.deviceType != 9) {
                    ((AM03BLEManager) braceletBLEManager).requestHeartRateMeasurementAction(true);
                }
            } else {
                String s = getString(R.string.turn_on_heart_rate_measurement_message);
                SpannableStringBuilder biggerText = new SpannableStringBuilder(s);
                biggerText.setSpan(new RelativeSizeSpan(1.35f), 0, s.length(), 0);
                Toast.makeText(getContext(), biggerText, Toast.LENGTH_LONG).show();
            }
        }
    }

    @OnClick(R.id.hrm_start)
    public void startClicked(Button btn) {
        startSession();
    }

    /**
     * Resetting sessionEnded and lastReceivedTime makes auto-end and endTime count only readings
     * from this session. Showing page 1 with paging enabled arms the swipe to page 0 that ends the
     * session.
     */
    private void startSession() {

        if (archonDevice.deviceType == 9) {
            ((AA01BLEManager) archonDevice.bleManager()).requestHeartRateMeasurementAction(exerciseType);
        }

        sessionEnded = false;
        lastReceivedTime = null;
        setIsMeasuring(true);
        createSportsSession();

        btnStart.setVisibility(View.GONE);

        botPager.setVisibility(View.VISIBLE);
        botPager.setCurrentItem(1, false);
        botPager.setPagingEnabled(true);
    }

    /**
     * Reads the active device afresh from DataManager rather than the field. For type 9 it sends
     * the end request only while sessionEnded is false. Other devices with the action are switched
     * off through AM03BLEManager.
     */
    private void stopHeartRateMeasurement() {
        DataManager dataManager = DataManager.getDataManager();

        if (dataManager.activeWristbandSupportsHeartrate()) {
            dataManager.unsubscribeImmediateHeartrateMonitoring(this);
            if (dataManager.activeWristbandSupportsHeartrateMeasurementAction()) {
                ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
                BraceletBLEManager braceletBLEManager = archonDevice.bleManager();
                if (archonDevice.deviceType == 9) {
                    AA01BLEManager rs = (AA01BLEManager) braceletBLEManager;
                    if (!sessionEnded) {
                        rs.requestEndHeartRateMeasurementAction();
                    }
                } else {
                    ((AM03BLEManager) braceletBLEManager).requestHeartRateMeasurementAction(false);
                }
            } else {
                String s = getString(R.string.turn_off_heart_rate_measurement_message);
                SpannableStringBuilder biggerText = new SpannableStringBuilder(s);
                biggerText.setSpan(new RelativeSizeSpan(1.35f), 0, s.length(), 0);
                Toast.makeText(getContext(), biggerText, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Ignored once the session has ended. When sessionNotStarted is true, the session is discarded
     * with resetUI and an alert. Otherwise it ends normally. Setting sessionEnded before
     * endSession stops stopHeartRateMeasurement from sending an end request back to a bracelet
     * that already ended.
     */
    @Override
    public void didBraceletEndRecord(final boolean sessionNotStarted) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sessionEnded) {
                    return;
                }
                if (sessionNotStarted) {
                    sessionEnded = true;
                    resetUI();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("Bracelet already started a sport session");
                    builder.setPositiveButton(R.string.alert_dialog_ok, null);
                    builder.show();
                } else {
                    sessionEnded = true;
                    endSession(new Date());
                }
            }
        });
    }

    /**
     * Runs on the UI thread, like the timer task, so the counters are not touched concurrently.
     * Every reading enters the chart buffer, but only readings taken while measuring are saved and
     * counted.
     */
    @Override
    public void didReceiveHeartrate(final int heartrate, final Date receivedDate) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CurrentExerciseSession s = CurrentExerciseSession.newTempHeartrateData(heartrate, receivedDate);
                tempDataArray.add(s);
                if (tempDataArray.size() > tempDataArrayMaxSize) {
                    tempDataArray.remove(0);
                }

                if (isMeasuring) {
                    s.save();
                    updateZoneDurations(heartrate);
                    if (archonDevice.deviceType != 9) {
                        // Uses a factor of 1.0 per reading. Type 9 skips this because its calories
                        // arrive through onEventMainThread.
                        accumulatedCalories += PersonalInfo.getPersonInfo().getCalorieByHeartrate(heartrate, 1.0f);
                    }
                    if (maxVal < heartrate)
                        maxVal = heartrate;

                    // Incremental mean. For example, an average of 80 over 3 readings plus a
                    // reading of 100 gives (240 + 100) / 4 = 85.
                    avgVal = (avgVal * sessionDataCount + heartrate) / (sessionDataCount + 1);
                    sessionDataCount++;
                }

                isIdle = false;
                latestHeartrate = heartrate;
                // Uses the time on the phone at arrival, which is what the ten-minute auto-end
                // check compares against.
                lastReceivedTime = new Date();
            }
        });
    }

    /**
     * Shows "--" with the disabled heart. Setting isIdle keeps the timer from redrawing the last
     * value until a new reading arrives.
     */
    @Override
    public void didTimedOutHeartrate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvRealTimeHeartRate.setText("--");
                updateRealTimeCircle(false, 0);
                isIdle = true;
            }
        });
    }


    /**
     * Page 0 is the button page, with this fragment as its listener. Page 1 is the slide page for
     * the exercise type. Any other position returns null.
     */
    public class HrmBotPagerAdapter extends FragmentPagerAdapter {
        public HrmBotPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    BikeMeasureBotBtnFragment fragment = BikeMeasureBotBtnFragment.newInstance(true);
                    fragment.setListener(HeartRateMeasureFragment.this);
                    return fragment;
                case 1:
                    return BikeMeasureBotSlideFragment.newInstance(HeartRateMeasureFragment.this.exerciseType, true);
            }

            return null;
        }


    }

    /**
     * Starts on page 1. Selecting page 0 ends the session. endSession is posted through a Handler
     * so it runs after the page-change callback has returned.
     */
    public void initBotPager() {
        botPager.setAdapter(new HrmBotPagerAdapter(getActivity().getSupportFragmentManager()));
        botPager.setCurrentItem(1, false);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            endSession(new Date());
                        }
                    });

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        botPager.addOnPageChangeListener(pageChangeListener);
    }


    public void onBackPressed() {
        closeOrBackPressed();
    }

    /**
     * ButterKnife.bind must come first, because every later step uses bound views. The arguments
     * must contain exercise_type. Types not listed below keep the layout's default title and icon.
     * archonDevice is fetched before startHeartRateMeasurement because that method reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_measure_heart_rate, container, false);
        ButterKnife.bind(this, v);
        // Registers for onEventMainThread, which delivers BLE job results.
        Util.getEventBus().register(this);
        Bundle bundle = getArguments();
        exerciseType = bundle.getInt("exercise_type");

        switch (exerciseType) {
            case 101:
                //跳绳
                measureTitle.setText(R.string.jump_rope);
                exerciseIcon.setImageResource(R.drawable.hrm_skipping_rope_icon);
                break;
            case 104:
                //其他运动
                measureTitle.setText(R.string.other_exercise);
                exerciseIcon.setImageResource(R.drawable.hrm_heartrate_icon);
                break;
            case 105:
                //瑜伽
                measureTitle.setText(R.string.yoga);
                exerciseIcon.setImageResource(R.drawable.hrm_yoga_icon);
                break;
            case 106:
                //健身房
                measureTitle.setText(R.string.gymnasium);
                exerciseIcon.setImageResource(R.drawable.hrm_gymnasium_icon);
                break;
            case 107:
                //球类运动
                measureTitle.setText(R.string.ball_games);
                exerciseIcon.setImageResource(R.drawable.hrm_ball_games_icon);
                break;
            case 108:
                //跑步
                measureTitle.setText(R.string.running);
                exerciseIcon.setImageResource(R.drawable.hrm_running_icon);
                break;
            case 109:
                //羽毛球
                measureTitle.setText(R.string.badminton);
                exerciseIcon.setImageResource(R.drawable.hrm_badminton_icon);
                break;
            case 110:
                //足球
                measureTitle.setText(R.string.football);
                exerciseIcon.setImageResource(R.drawable.hrm_football_icon);
                break;
            case 111:
                //网球
                measureTitle.setText(R.string.tennis);
                exerciseIcon.setImageResource(R.drawable.hrm_tennis_icon);
                break;
            case 112:
                //呼吸
                measureTitle.setText(R.string.breath);
                exerciseIcon.setImageResource(R.drawable.hrm_breath_icon);
                break;
            case 113:
                //跳舞
                measureTitle.setText(R.string.dance);
                exerciseIcon.setImageResource(R.drawable.hrm_dance_icon);
                break;
            case 114:
                //篮球
                measureTitle.setText(R.string.basketball);
                exerciseIcon.setImageResource(R.drawable.hrm_basketball_icon);
                break;
            case 115:
                //徒步
                measureTitle.setText(R.string.hiking);
                exerciseIcon.setImageResource(R.drawable.hrm_hiking_icon);
                break;
            case 116:
                //乒乓球
                measureTitle.setText(R.string.table_tennis);
                exerciseIcon.setImageResource(R.drawable.hrm_tabletennis_icon);
                break;
        }

        accumulatedCalories = 0;
        avgVal = 0;
        maxVal = 0;
        sessionDataCount = 0;
        duration = 0;
        tempDataArray = new ArrayList<CurrentExerciseSession>();

        peakDuration = 0;
        cardioDuration = 0;
        fatBurnDuration = 0;
        anaerobicDuration = 0;

        latestHeartrate = 0;
        isIdle = true;
        isInBackground = false;
        setIsMeasuring(false);

        timer = new Timer();
        // Ticks start at once and repeat every second for the fragment's life. Until a session
        // starts, they only refresh the heart display.
        timer.scheduleAtFixedRate(new HeartRateSessionTimerTask(), 0, 1000);

        // Clears temporary readings left by any earlier screen, so saveEndedSession only moves
        // readings from this one.
        CurrentExerciseSession.deleteAll();
        updateRealTimeCircle(false, 0);

        initBotPager();

        tvMaxVal.setText(R.string.hrm_max_placeholder);
        tvAvgVal.setText(R.string.hrm_avg_placeholder);
        tvCaloriesVal.setText(R.string.hrm_calories_placeholder);

        DataManager dataManager = DataManager.getDataManager();
        archonDevice = dataManager.getActiveArchonDevice();

        startHeartRateMeasurement();

        IntentFilter intentFilter = new IntentFilter("app did enter background");
        intentFilter.addAction("app did enter foreground");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);

        // Without heart-rate support, the start button stays disabled, so no session can begin.
        if (!dataManager.activeWristbandSupportsHeartrate()) {
            btnStart.setEnabled(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.heart_rate_measurement);
            builder.setMessage(R.string.am01_and_am03_only_message);
            builder.setPositiveButton(R.string.alert_dialog_ok, null);
            builder.show();
        }


        return v;
    }

    /**
     * Stops the timer before unsubscribing, so no further ticks update views of a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        cancelTimer();
        stopHeartRateMeasurement();
        Util.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * The button page's stop and resume actions do nothing here. Ending is handled by the page
     * change in initBotPager.
     */
    @Override
    public void onStopClicked() {

    }

    @Override
    public void onResumeClicked() {

    }

    /**
     * Only acts while measuring. The job's calorie value replaces the running total rather than
     * being added to it.
     */
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent bleJobCompletedEvent) {
        ArchonBLEJob job = bleJobCompletedEvent.archonBLEJob;
        if (job instanceof AA01HeartRateMeasureActionJob) {
            if (isMeasuring) {
                AA01HeartRateMeasureActionJob aa01HeartRateMeasureActionJob = (AA01HeartRateMeasureActionJob) job;
                accumulatedCalories = aa01HeartRateMeasureActionJob.calorie;
            }
        }
    }


    private Timer timer;

    /**
     * The null check and reset make repeated calls harmless.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static final int SEC_IN_MS = 1000;

    /**
     * Runs on the timer's thread and posts each tick to the UI thread, where all shared counters
     * are changed.
     */
    public class HeartRateSessionTimerTask extends TimerTask {
        private HeartRateSessionTimerTask() {
        }

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Date now = new Date();

                    if (isMeasuring) {
                        duration++;
                        tvDuration.setText(getFormattedTimeString(duration));
                        updateCircles();


                        tvMaxVal.setText(String.format(getString(R.string.hrm_max_format), maxVal));
                        tvAvgVal.setText(String.format(getString(R.string.hrm_avg_format), Math.round(avgVal)));
                        tvCaloriesVal.setText(String.format(getString(R.string.hrm_calories_format), accumulatedCalories));

                        // Auto-ends only after at least one reading has arrived and then none for
                        // the full interval.
                        if (lastReceivedTime != null && (now.getTime() - lastReceivedTime.getTime() >= AUTO_END_SESSION_INTERVAL)) {
                            endSession(new Date());
                        }

                        updateSportsSession();
                    }

                    // The chart keeps scrolling between sessions only until the first session
                    // ends, since sessionEnded then stays true.
                    if (!sessionEnded) {
                        updateChart();
                    }

                    // Shows the grey heart when no session is running or readings have timed out.
                    if (sessionEnded || isIdle) {
                        updateRealTimeCircle(false, 0);
                    } else {
                        updateRealTimeCircle(true, latestHeartrate);
                    }
                }
            });
        }
    }

    /**
     * Builds the chart on first use and afterwards passes it the buffer with a sliding window. For
     * example, at 12:00:10 the window runs from 11:59:09 to 12:00:09.
     */
    private void updateChart() {
        // show the last minute, ending one second ago
        Date current = new Date();
        Date endDateTime = new Date(current.getTime() - SEC_IN_MS);
        Date startDateTime = new Date(endDateTime.getTime() - 60 * SEC_IN_MS);

        if (chart == null) {
            chart = new RealTimeHeartRateChart(getActivity(), startDateTime, endDateTime, tempDataArray);
            hrmChartContainer.addView(chart.getChart(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            chart.setData(tempDataArray, startDateTime, endDateTime);
        }
    }


    /**
     * Called every measuring tick so the stored row tracks progress. lastActiveTime stays null
     * until the first reading.
     */
    private void updateSportsSession() {
        sportsSession.calories = accumulatedCalories;
        sportsSession.duration = duration;
        sportsSession.lastActiveTime = lastReceivedTime;
        sportsSession.heartbeat = Math.round(avgVal);
        sportsSession.maxHeartbeat = maxVal;
        sportsSession.fatBurnDuration = fatBurnDuration;
        sportsSession.cardioDuration = cardioDuration;
        sportsSession.peakDuration = peakDuration;
        sportsSession.anaerobicDuration = anaerobicDuration;

        sportsSession.save();
    }

    /**
     * Zones 1 to 4 each add one to their counter. Any other zone value from getActivityZone is not
     * counted anywhere.
     */
    private void updateZoneDurations(int heartrate) {
        PersonalInfo p = PersonalInfo.getPersonInfo();

        switch (p.getActivityZone(heartrate)) {
            case 1:
                fatBurnDuration++;
                break;
            case 2:
                cardioDuration++;
                break;
            case 3:
                peakDuration++;
                break;
            case 4:
                anaerobicDuration++;
                break;
        }
    }

    /**
     * The text uses latestHeartrate, which is the value the timer passes in, while the zone comes
     * from the parameter. Zones 3 and 4 share the peak image, and any other zone shows
     * record_heart_out.
     */
    private void updateRealTimeCircle(boolean dataValid, int heartrate) {
        if (!dataValid) {
            tvRealTimeHeartRate.setText("--");
            ivZone.setImageResource(R.drawable.record_heart_disable);
            return;
        }

        tvRealTimeHeartRate.setText(String.format("%d", latestHeartrate));

        PersonalInfo p = PersonalInfo.getPersonInfo();
        int colour = R.drawable.record_heart_out;
        switch (p.getActivityZone(heartrate)) {
            case 1:
                colour = R.drawable.record_heart_fat_burn;
                break;
            case 2:
                colour = R.drawable.record_heart_cardio;
                break;
            case 3:
            case 4:
                colour = R.drawable.record_heart_peak;
                break;
        }

        ivZone.setImageResource(colour);
    }

    /**
     * Passes each zone's count and the total duration, both divided by 60. For example, 90
     * fat-burn and 180 total give 1.5 of 3.0 minutes.
     */
    private void updateCircles() {
        fatBurnCircle.setMinute(fatBurnDuration / 60.0f, duration / 60.0f);
        cardioCircle.setMinute(cardioDuration / 60.0f, duration / 60.0f);
        anaerobicCircle.setMinute(anaerobicDuration / 60.0f, duration / 60.0f);
        peakCircle.setMinute(peakDuration / 60.0f, duration / 60.0f);
    }

    /**
     * Must be set before any session ends, because endSession's completion step calls it without a
     * null check.
     */
    public void setSessionCompletedListener(SessionCompletedListener sessionCompletedListener) {
        this.sessionCompletedListener = sessionCompletedListener;
    }
}
