/*
 * Runs a jump-rope session screen that counts jumps, time and calories from a connected rope over
 * BLE, optionally with live heart rate from a wristband. BLE results arrive as event-bus events:
 * connection changes, rope readings, battery level, rope mode and finished wristband jobs. These
 * update one SportsSession row, and a Timer stores the jump increments as JumpingRopeData records
 * every 10 seconds. A main-thread Handler drives the one-second elapsed-time tick, the 15-second
 * auto-pause, the 15-minute auto-end and the blinking progress circle. The session moves through
 * Idle, Running and the two paused states. Each transition must go through startSession,
 * pauseSession, restartSession or stopSession, which keep the rope, the wristband and the timers
 * in step.
 */
package hk.com.drasalin.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.RopeMeasureActivity;
import hk.com.drasalin.activity.TargetSettingActivity;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AA01.AA01HeartRateMeasureActionJob;
import hk.com.drasalin.ble.AM03.AM03BLEManager;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.rope.JR01BLEManager;
import hk.com.drasalin.ble.rope.RopeBLEManager;
import hk.com.drasalin.customInterface.SessionCompletedListener;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.CurrentExerciseSession;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.JumpingRopeData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.helper.PermissionHelper;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.StaticCircleView;
import hk.com.drasalin.view.chart.RealTimeHeartRateChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class RopeMeasureFragment extends Fragment implements ArchonBLE.ImmediateHeartrateListener {

    /**
     * Value that currentHeartrate holds while no heart-rate reading is current.
     */
    private static final int INVALID_HEARTBEAT = -1;
    private static final long JUMP_DATA_SAVE_INTERVAL = 10 * 1000; // 10 seconds
    /**
     * A rope reading whose jump count rose by this much or more since the previous reading is
     * treated as bad and not added.
     */
    private static final int LARGEST_POSSIBLE_JUMPS_DIFF = 80;
    /**
     * A Running session with no change in the jump count for this long is paused automatically.
     */
    private static final long AUTO_PAUSE_INTERVAL = 15 * 1000; // 15 seconds
    /**
     * A session left paused this long is stopped as if stop had been pressed.
     */
    private static final long AUTO_END_INTERVAL = 15 * 60 * 1000; // 15 minutes

    // device type of the AA01 wristband
    private static final int DEVICE_TYPE_AA01 = 9;
    // exercise type of a jump rope session
    private static final int EXERCISE_TYPE_JUMP_ROPE = 101;

    @Bind(R.id.jumps_tv)
    TextView jumpTv;
    @Bind(R.id.temp_status_tv)
    TextView tempStatusTv;
    @Bind(R.id.target_setting_btn)
    ImageView targetSettingBtn;
    @Bind(R.id.rope_elasped_tv)
    TextView elapsedTimeTv;
    @Bind(R.id.rope_calories_tv)
    TextView kcalTv;
    @Bind(R.id.rope_speed_tv)
    TextView speedTv;
    @Bind(R.id.circle_target_text)
    TextView targetTv;
    @Bind(R.id.circle_target_img)
    ImageView targetImg;
    @Bind(R.id.rope_start_btn)
    Button startBtn;
    @Bind(R.id.rope_pause_btn)
    Button pauseBtn;
    @Bind(R.id.rope_play_btn)
    Button playBtn;
    @Bind(R.id.rope_stop_btn)
    Button stopBtn;
    @Bind(R.id.rope_bluetooth_icon)
    ImageView bluetoothImg;
    @Bind(R.id.rope_percent_circle)
    StaticCircleView circleView;
    @Bind(R.id.circle_target_unit)
    TextView circleTargetUnitLabel;
    @Bind(R.id.jump_rope_set_target_hint)
    TextView setTargetHint;
    @Bind(R.id.text_rope_battery)
    TextView batteryLabel;

    // heart rate charts
    @Bind(R.id.heartrate_chart)
    RelativeLayout hrmChartContainer;
    /**
     * Created lazily by HeartRateChartTimerTask on its first tick, then only given new data.
     */
    RealTimeHeartRateChart chart;
    public int currentHeartrate;

    @Bind(R.id.heartrate_measure_chart_container)
    RelativeLayout heartRateChartContainer;

    @Bind(R.id.heartrate_container)
    RelativeLayout heartRateContainer;

    @Nullable
    @Bind(R.id.heartrate_backgroundview)
    ImageView heartrateBackgroundView;

    @Nullable
    @Bind(R.id.heartrate_textview)
    TextView heartrateTextView;

    public static final String TAG = "RopeMeasureFragment";
    ArchonDevice archonDevice;
    /**
     * Values for measureStatus. Heart-rate samples are stored and added to the statistics only
     * while it is not idle.
     */
    protected static final int MEASURE_STATUS_IDLE = 0;
    protected static final int MEASURE_STATUS_RECORDING = 1;
    protected static final int MEASURE_STATUS_PAUSED = 2;

    /**
     * PausedAutomatically comes from inactivity or disconnection and resumes by itself on the next
     * jump. PausedManually comes from the pause button and needs the play button. Rope readings
     * are ignored in PausedManually and in Idle.
     */
    public enum SessionStatus {
        Idle,
        PausedAutomatically,
        PausedManually,
        Running,
    }

    /**
     * Heart-rate statistics for the current session, filled in by didReceiveHeartrate and written
     * to the session in saveSession.
     */
    private int maxHrVal = 0;
    private float avgHrVal = 0;
    private int hrSessionDataCount = 0;
    private float accumulatedHrCalories = 0;

    /**
     * Elapsed seconds, incremented once per tick only while Running, so pauses are not counted.
     */
    private int sec;
    /**
     * Progress toward the target as degrees of the circle. It goes beyond 360 once the target is
     * exceeded.
     */
    private int completedDegree;
    private SportsSession currentSession;

    /**
     * Previous rope reading. Null means the next reading only becomes the baseline and adds no
     * jumps.
     */
    private RopeBLEManager.JumpingRopeReadEvent lastEvent;
    /**
     * Reading at the last save. saveJumpRopeData stores the difference between it and lastEvent.
     */
    private RopeBLEManager.JumpingRopeReadEvent lastSavedEvent = RopeBLEManager.JumpingRopeReadEvent.getEmptyEvent();

    /**
     * Task run by timer every 10 seconds during a session. A cancelled Timer cannot be reused, so
     * stopSession replaces both timer and task.
     */
    private TimerTask saveTask;
    private Timer timer = new Timer();

    private static final long READ_BATTERY_TIME_INTERVAL = 5 * 1000; // 5 seconds
    /**
     * Capacity of the chart buffer. The oldest sample is dropped once the buffer holds more than
     * this.
     */
    private static final int tempDataArrayMaxSize = 70;
    private ArrayList<CurrentExerciseSession> tempHeartRateDataArray =
            new ArrayList<CurrentExerciseSession>(tempDataArrayMaxSize);


    protected int measureStatus;

    private RopeBLEManager jumpRope;
    /**
     * Value of sec when the last JumpingRopeData record was saved.
     */
    private int lastActiveTime = 0;

    /**
     * Set in onStop and cleared in onResume. It decides whether a lost connection restarts
     * scanning and whether the completion alert is cleared automatically.
     */
    private boolean inBackground = false;

    private Calendar utilCalendar = Calendar.getInstance();
    private boolean hasSetTarget = false;
    private boolean hasSentCompletionNotification = false;
    /**
     * Becomes true once a wristband job reports calories. After that, rope readings no longer
     * overwrite the session's calories.
     */
    private boolean usingHrCalories;

    private RopeBLEManager.TargetType targetType = RopeBLEManager.TargetType.Time;
    /**
     * Interpreted by targetType: seconds for Time, a count for Jumps, kilocalories for Calories.
     */
    private int targetValue = -1;
    private SessionStatus sessionStatus = SessionStatus.Idle;
    /**
     * handler runs every timed session runnable on the main thread. batteryHandle is separate, so
     * cancelling battery polling does not touch them.
     */
    private Handler handler = new Handler();
    private Handler batteryHandle = new Handler();
    private boolean deviceAvailable = false;

    /**
     * Stays true until startSession. stopHeartRateMeasurement only asks the AA01 band to end its
     * measurement while this is false.
     */
    private boolean sessionEnded = true;
    /**
     * Set when the fragment was opened with an unfinished session's id. It keeps the play and stop
     * buttons shown while the rope is not connected.
     */
    boolean backFromUnfinishedSession = false;

    /**
     * Counts of heart-rate samples that fell into each activity zone, one per stored sample.
     */
    private int anaerobicDuration;
    private int peakDuration;
    private int cardioDuration;
    private int fatBurnDuration;

    private SessionCompletedListener sessionCompletedListener;

    public static RopeMeasureFragment newInstance() {
        return new RopeMeasureFragment();
    }

    /**
     * Turns the target fraction into degrees. For a Jumps target of 500: 250 jumps gives 0.5, so
     * 180 degrees, and 600 jumps gives 432. With no session or a zero target the result is 0.
     */
    private int calculateCompletedDegree() {
        float percent = 0;
        if (currentSession != null) {
            switch (targetType) {
                case Time:
                    percent = calcTargetPercent(currentSession.duration, targetValue);
                    break;
                case Jumps:
                    percent = calcTargetPercent(currentSession.jumps, targetValue);
                    break;
                case Calories:
                    percent = calcTargetPercent(currentSession.calories, targetValue);
                    break;
            }
        }

        int degree = (int) (360 * percent);
        Log.d(TAG, "calculateCompletedDegree() returned: " + degree);
        return degree;
    }

    /**
     * Guards against division by zero. The result is not capped at 1.
     */
    private float calcTargetPercent(float value, float target) {
        if (target == 0) return 0;
        return value / target;
    }

    /**
     * Display the elapse time in the format hh:mm:ss
     *
     * @param sec the seconds of duration of a session
     * @return A formatted string in hh:mm:ss
     */
    @NonNull
    private String getFormattedTimeString(int sec) {
        // Example: 3725 seconds gives 01:02:05. The hour part is also taken modulo 60, so 60 hours
        // or more wrap around.
        String ss = String.format("%02d", sec % 60);
        int minutes = sec / 60;
        String mi = String.format("%02d", minutes % 60);
        String hh = String.format("%02d", (minutes / 60) % 60);
        return hh + ":" + mi + ":" + ss;
    }

    int twinkleCount = 0;

    /**
     * Alternates the circle between blue and yellow every 300 ms. It makes 13 runs, while
     * twinkleCount goes from 0 to 12, then restores blue and stops posting itself.
     */
    Runnable TwinkleCircleRunnable = new Runnable() {
        @Override
        public void run() {
            if (twinkleCount % 2 == 1) {
                circleView.setCircleColor(Constant.ROPE_CIRCLE_YELLOW_COLOR);
            } else {
                circleView.setCircleColor(Constant.ROPE_CIRCLE_BLUE_COLOR);
            }
            circleView.invalidate();
            twinkleCount++;
            if (twinkleCount > 12) {
                circleView.setCircleColor(Constant.ROPE_CIRCLE_BLUE_COLOR);
                circleView.invalidate();
                twinkleCount = 0;
            } else {
                handler.postDelayed(TwinkleCircleRunnable, 300);
            }
        }
    };


    /**
     * Posted by scheduleAutoPause. It pauses as an automatic pause, so the next jump change
     * resumes the session.
     */
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            pauseSession(false);
            refreshButtonsLayout();
        }
    };

    private void cancelAutoPause() {
        handler.removeCallbacks(pauseRunnable);
    }

    private boolean isAutoEnd = false;

    /**
     * Marks the stop as automatic before stopping, which makes saveSession leave out the idle time
     * before the pause.
     */
    private Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            isAutoEnd = true;
            stopSessionClicked();
        }
    };

    private void cancelAutoEnd() {
        handler.removeCallbacks(endRunnable);
    }

    private Runnable timerUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted first, so a stopSession that this tick reaches removes it.
            handler.postDelayed(this, 1000);
            // Paused ticks still reschedule, so the loop keeps running until stopTimerUpdate
            // removes it. Each counted second also updates the session's duration and the progress
            // circle, which can stop the session once the target is exceeded.
            if (sessionStatus == SessionStatus.Running) {
                sec++;
                currentSession.duration = sec;
                elapsedTimeTv.setText(getFormattedTimeString(sec));
                completedDegree = calculateCompletedDegree();
                refreshCircleView();
            }
        }
    };

    /**
     * Requests the battery level and then repeats every 5 seconds, but only while the rope stays
     * connected.
     */
    private Runnable readBatteryRunnable = new Runnable() {
        @Override
        public void run() {
            jumpRope.requestReadBattery();
            if (jumpRope.isDeviceConnected()) {
                batteryHandle.postDelayed(this, READ_BATTERY_TIME_INTERVAL);
            }
        }
    };

    private void cancelRequestBattery() {
        batteryHandle.removeCallbacks(readBatteryRunnable);
    }

    /**
     * When the fragment's arguments carry a positive sessionId, reloads that unfinished session as
     * automatically paused and restores its seconds and jumps. It then sends the rope only what is
     * left of the target. For example, a Time target of 900 with 300 seconds done sends 600, and
     * the result never drops below 0. targetType and targetValue must already be loaded, so
     * initTarget has to run first.
     */
    private void extractInfoFromArgument() {
        long sessionId = getArguments().getLong("sessionId", -1L);
        if (sessionId > 0) {
            backFromUnfinishedSession = true;
            currentSession = SportsSession.getSportsSession(sessionId);
            if (currentSession != null) {
                sessionStatus = SessionStatus.PausedAutomatically;
                sec = currentSession.duration;
                totalJumps = currentSession.jumps;
                float target = 0;
                switch (targetType) {
                    case Time:
                        target = Math.max(0, targetValue - sec);
                        break;

                    case Jumps:
                        target = Math.max(0, targetValue - totalJumps);
                        break;

                    case Calories:
                        target = Math.max(0, targetValue - currentSession.calories);
                        break;
                }
                if (targetValue > 0) {
                    jumpRope.startSession(targetType, target);
                    startHeartRateMeasurement();
                }
            }
            Log.d(TAG, "extractInfoFromArgument currentSession " + currentSession);
        }
    }

    /**
     * Order matters: the stored target is read first, then any unfinished session is restored
     * against it. Only after that are the connection state and progress degree computed. The
     * heart-rate statistics are zeroed last.
     */
    private void initData() {
        initTarget();
        extractInfoFromArgument();

        deviceAvailable = jumpRope.isDeviceConnected();

        completedDegree = calculateCompletedDegree();
        saveTask = newTimerTask();

        measureStatus = MEASURE_STATUS_IDLE;
        currentHeartrate = INVALID_HEARTBEAT;
        accumulatedHrCalories = 0;
        avgHrVal = 0;
        maxHrVal = 0;
        hrSessionDataCount = 0;
        anaerobicDuration = 0;
        peakDuration = 0;
        cardioDuration = 0;
        fatBurnDuration = 0;

    }

    /**
     * Reads the last chosen target. With nothing stored it defaults to a Time target of 900
     * seconds and shows the set-target hint.
     */
    private void initTarget() {
        SharedPreferences pref = getActivity().getSharedPreferences("target_pref", Context.MODE_PRIVATE);
        targetType = RopeBLEManager.TargetType.getTargetTypeFromStringRepresenation(pref.getString(
                "target_type", RopeBLEManager.TargetType.TIME_STRING));
        targetValue = pref.getInt("target_vl", 15 * 60);
        hasSetTarget = pref.getBoolean("has_set_before", false);
    }

    /**
     * The target button opens TargetSettingActivity with request code 100 and passes the current
     * target. It also passes a device value that differs for the JR01 rope. onActivityResult
     * receives the answer.
     */
    private void initViews() {

        refreshTargetHintVisibility();

        targetSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TargetSettingActivity.class);
                intent.putExtra("targetType", targetType.getStringRepresentation());
                intent.putExtra("targetValue", targetValue);
                intent.putExtra("deviceValue", jumpRope instanceof JR01BLEManager ? 4 : 10);
                startActivityForResult(intent, 100);
            }
        });

        updateTargetView(targetValue);
        tempStatusTv.setVisibility(View.GONE);

        refreshBluetoothIcon();
        refreshButtonsLayout();
        refreshCircleView();
    }

    private void refreshTargetHintVisibility() {
        if (hasSetTarget) {
            setTargetHint.setVisibility(View.GONE);
        } else {
            setTargetHint.setVisibility(View.VISIBLE);
        }
    }

    private void refreshBluetoothIcon() {
        if (deviceAvailable) {
            bluetoothImg.setImageResource(R.drawable.bluet_01);
        } else {
            bluetoothImg.setImageResource(R.drawable.bluet_02);
        }
    }

    /**
     * Chooses which controls are visible from the connection state and sessionStatus. When
     * connected: Idle shows start and the target controls, Running shows pause and stop, and
     * either paused state shows play and stop. When disconnected, the buttons stay visible but are
     * made unclickable.
     */
    private void refreshButtonsLayout() {
        Log.d(TAG, "refreshButtonsLayout sessionStatus " + sessionStatus.ordinal());
        if (deviceAvailable) {
            startBtn.setClickable(true);
            playBtn.setClickable(true);
            playBtn.setBackgroundColor(getContext().getResources().getColor(R.color.btn_session_control_bg));
            if (sessionStatus == SessionStatus.Idle) {
                startBtn.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.GONE);
                targetSettingBtn.setVisibility(View.VISIBLE);
                refreshTargetHintVisibility();
            } else if (sessionStatus == SessionStatus.Running) {
                startBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.VISIBLE);
                targetSettingBtn.setVisibility(View.GONE);
                setTargetHint.setVisibility(View.GONE);
            } else if (sessionStatus == SessionStatus.PausedAutomatically || sessionStatus == SessionStatus.PausedManually) {
                startBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
                stopBtn.setVisibility(View.VISIBLE);
                targetSettingBtn.setVisibility(View.GONE);
                setTargetHint.setVisibility(View.GONE);
            }
        } else {
            // A restored session keeps play and stop visible while the rope is away, with play
            // greyed out and not clickable until the rope connects.
            if (backFromUnfinishedSession) {
                startBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
                playBtn.setBackgroundColor(getContext().getResources().getColor(R.color.grey));
                playBtn.setClickable(false);
                stopBtn.setVisibility(View.VISIBLE);
            } else if (sessionStatus == SessionStatus.PausedAutomatically || sessionStatus == SessionStatus.PausedManually) {
                startBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
                playBtn.setClickable(false);
                stopBtn.setVisibility(View.VISIBLE);
            } else {
                startBtn.setVisibility(View.VISIBLE);
                startBtn.setClickable(false);
                pauseBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows how much of the target is left. Passing the target stops the session and shows the
     * achieved value instead. For example, a Jumps target of 500 with 510 jumps leaves -10, so the
     * session stops and 510 is shown. Exactly 500 shows 0 and keeps running.
     */
    private void refreshCircleInfoBoard() {
        int target = targetValue;
        if (currentSession != null) {
            int v = 0;
            switch (targetType) {
                case Time:
                    int duration = currentSession.duration;
                    v = duration;
                    target = targetValue - duration;
                    break;
                case Jumps:
                    int jumps = currentSession.jumps;
                    v = jumps;
                    target = targetValue - jumps;
                    break;
                case Calories:
                    int kcal = ((int) currentSession.calories);
                    v = kcal;
                    target = targetValue - kcal;
                    break;
            }

            if (target < 0) {
                stopSession(true);
                updateTargetView(v);
            } else {
                updateTargetView(target);
            }
        }
    }

    /**
     * Shows the circle's progress and raises the completion alert once 360 degrees is reached. The
     * alert fires only once per session because of hasSentCompletionNotification.
     */
    private void refreshCircleView() {
        refreshCircleInfoBoard();
        circleView.setDegree(completedDegree);
        circleView.invalidate();

        if (completedDegree >= 360) {
            sendCompletionNotifyAlert();
        }
    }

    /**
     * Fills the statistics from the session, or with zeros when no session exists yet.
     */
    private void refreshInfoBoard() {
        if (currentSession == null) {
            elapsedTimeTv.setText("00:00:00");
            speedTv.setText("0");
            jumpTv.setText("0");
            kcalTv.setText("0");
        } else {
            elapsedTimeTv.setText(getFormattedTimeString(currentSession.duration));
            speedTv.setText(String.format("%.0f", currentSession.speed));
            jumpTv.setText("" + currentSession.jumps);
            kcalTv.setText(String.format("%.0f", currentSession.calories));
        }
    }

    /**
     * The parameter hides the field of the same name. Negative values are shown as 0.
     */
    private void updateTargetView(int targetValue) {
        Log.d(TAG, "updateTargetView() called with: newVal = [" + targetValue + "]");
        if (targetValue < 0) targetValue = 0;
        switch (targetType) {
            case Time:
                updateTargetTimerTv(targetValue);
                break;

            case Jumps:
                updateTargetJumpTv(targetValue);
                break;

            case Calories:
                updateTargetKcalTv(targetValue);
                break;
        }
    }

    private void updateTargetKcalTv(int kcal) {
        Log.d(TAG, "updateTargetKcalTv() called with: kcal = [" + kcal + "]");
        String str = String.format("%.0f", 1.0f * kcal);
        targetTv.setText(str);
        targetImg.setImageResource(R.drawable.jump_big_kcal);
        circleTargetUnitLabel.setVisibility(View.VISIBLE);
        circleTargetUnitLabel.setText(R.string.kilo_calorie_unit);
    }

    private void updateTargetJumpTv(int jump) {
        Log.d(TAG, "updateTargetJumpTv() called with: jump = [" + jump + "]");
        String str = "" + jump;
        targetTv.setText(str);
        targetImg.setImageResource(R.drawable.jump_big_jump);
        circleTargetUnitLabel.setVisibility(View.VISIBLE);
        circleTargetUnitLabel.setText(R.string.jump_unit);
    }

    /**
     * Time targets carry no unit label, so the label is hidden but keeps its space.
     */
    private void updateTargetTimerTv(int totalSec) {
        Log.d(TAG, "updateTargetTimerTv() called with: seconds = [" + totalSec + "]");
        String str = getFormattedTimeString(totalSec);
        targetTv.setText(str);
        targetImg.setImageResource(R.drawable.jump_big_clock);
        circleTargetUnitLabel.setVisibility(View.INVISIBLE);

    }

    /**
     * Rounds up to the next whole ten seconds, with milliseconds cleared. Example: 12:00:07.350
     * becomes 12:00:10.000. A time already on a multiple of ten keeps its second and only loses
     * the milliseconds, so 12:00:20.500 becomes 12:00:20.000.
     */
    private Date getNearestTenSecDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int second = c.get(Calendar.SECOND);
        second = second % 10;
        c.add(Calendar.SECOND, second == 0 ? 0 : 10 - second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Moves the date forward to complete a ten-second slot. For example, a 4-second record is
     * shifted by 6 seconds. It uses and changes the shared utilCalendar.
     */
    private Date nextTenSecond(Date date, int second) {
        utilCalendar.setTime(date);
        utilCalendar.add(Calendar.SECOND, 10 - second);
        return utilCalendar.getTime();
    }

    /**
     * Rounds up to a whole second: 12:00:05.001 becomes 12:00:06.000, and an exact second is
     * unchanged. It also uses the shared utilCalendar.
     */
    private Date getNearestSecDate(Date date) {
        utilCalendar.setTime(date);
        final int ms = utilCalendar.get(Calendar.MILLISECOND);
        if (ms > 0) {
            utilCalendar.add(Calendar.SECOND, 1);
            utilCalendar.set(Calendar.MILLISECOND, 0);
        }
        return utilCalendar.getTime();
    }

    private void resetLastEvent() {
        lastEvent = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Result codes 101, 102 and 103 select a Time, Jumps or Calories target. For example, 1 hour
     * 30 minutes becomes 5400 seconds. Any other code, including a cancel, leaves the target as it
     * was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 101) {
                targetType = RopeBLEManager.TargetType.Time;
                targetValue = data.getIntExtra("hour", 0) * 3600 + data.getIntExtra("minute", 0) * 60;
                updateTargetView(targetValue);
                storeTarget();
            } else if (resultCode == 102) {
                targetType = RopeBLEManager.TargetType.Jumps;
                targetValue = data.getIntExtra("jumps", 0);
                updateTargetView(targetValue);
                storeTarget();
            } else if (resultCode == 103) {
                targetType = RopeBLEManager.TargetType.Calories;
                targetValue = data.getIntExtra("kcal", 0);
                updateTargetView(targetValue);
                storeTarget();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View row = inflater.inflate(R.layout.fragment_measure_rope_2, container, false);
        // Views must be bound before anything below touches them. Registering with the event bus
        // routes the onEventMainThread methods to this fragment.
        ButterKnife.bind(this, row);
        Util.getEventBus().register(this);

        archonDevice = DataManager.getDataManager().getActiveArchonDevice();
        jumpRope = RopeBLEManager.getActiveInstance();
        // Without an active rope manager, only the dialog is shown and nothing else is set up.
        // onDestroy copes with jumpRope being null.
        if (jumpRope == null) {
            showNoRopeDeviceDialog();
        } else {
            initData();
            initViews();

            startBluetoothForAllAndroidVersions();

            jumpRope.setInMeasurementScreen(true);
            jumpRope.setShouldAutoConnect(true);
            jumpRope.startScan();

            // Clears any temporary heart-rate rows left from before, so only this screen's samples
            // are stored later.
            CurrentExerciseSession.deleteAll();

            // The chart task runs every second on the Timer's own thread and passes the drawing to
            // the UI thread.
            heartrateChartTimer = new Timer();
            heartrateChartTimer.scheduleAtFixedRate(new HeartRateChartTimerTask(), 0, ONE_SEC);

            DataManager dataManager = DataManager.getDataManager();
            boolean hasHeartRate = dataManager.activeWristbandSupportsHeartrate();
            if (!hasHeartRate) {
                heartRateContainer.setVisibility(View.GONE);
                heartRateChartContainer.setVisibility(View.GONE);
            }

        }
        return row;
    }

    private static final int ONE_SEC = 1000;

    Timer heartrateChartTimer;

    /**
     * Redraws the chart over the 60 seconds ending one second ago, using the shared heart-rate
     * buffer. At 10:00:30 the window is 09:59:29 to 10:00:29.
     */
    public class HeartRateChartTimerTask extends TimerTask {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateHeartRateChart();
                }
            });
        }

        private void updateHeartRateChart() {
            Date endTime = new Date();
            Date endTimePlus1 = new Date(endTime.getTime() - ONE_SEC);
            Date startTime = new Date(endTimePlus1.getTime() - 1000 * 60);
            if (chart == null) {
                chart = new RealTimeHeartRateChart(getActivity(), startTime, endTimePlus1, tempHeartRateDataArray, false);
                hrmChartContainer.addView(chart.getChart(), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                chart.setData(tempHeartRateDataArray, startTime, endTimePlus1);
            }
        }
    }

    /**
     * Called on the main thread when a BLE job has completed; takes over the
     * calories measured by the AA01 heart rate measurement.
     */
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        ArchonBLEJob job = event.archonBLEJob;
        // Only jobs that finish while a session is Running or automatically paused are used.
        if (sessionStatus != SessionStatus.PausedAutomatically && sessionStatus != SessionStatus.Running) {
            return;
        }

        if (job instanceof AA01HeartRateMeasureActionJob) {
            AA01HeartRateMeasureActionJob job2 = (AA01HeartRateMeasureActionJob) job;

            if (currentSession != null) {
                usingHrCalories = true;
                // The wristband's calorie figure replaces the session's. From now on rope readings
                // keep it, rather than overwrite it.
                currentSession.calories = job2.calorie;
                currentSession.save();
                kcalTv.setText(String.format("%.1f", job2.calorie));
            }

            Log.d(TAG, "onEventMainThread: accumulatedHrCalories: " + currentSession.calories);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Stops battery polling and heart rate monitoring, disconnects and stops scanning before
        // unregistering from the event bus. The chart timer, the save timer and the screen's
        // timed runnables are cancelled so they no longer run for a finished activity.
        cancelRequestBattery();
        stopHeartRateMeasurement();
        if (jumpRope != null) {
            jumpRope.setInMeasurementScreen(false);
            jumpRope.setShouldAutoConnect(false);

            if (jumpRope.isDeviceConnected()){
                jumpRope.disconnectActiveDeviceIfAny();
            }
            jumpRope.stopScan();
        }

        Util.getEventBus().unregister(this);

        if (heartrateChartTimer != null) {
            heartrateChartTimer.cancel();
            heartrateChartTimer = null;
        }
        timer.cancel();
        stopTimerUpdate();
        cancelAutoPause();
        cancelAutoEnd();
        handler.removeCallbacks(TwinkleCircleRunnable);

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Coming back to the foreground turns auto-connect back on and redraws the board and
        // buttons from the current session.
        super.onResume();
        inBackground = false;
        if (jumpRope != null) {
            jumpRope.setShouldAutoConnect(true);
        }
        refreshInfoBoard();
        refreshButtonsLayout();
    }


    /**
     * Handles connection changes and rope readings. Readings are counted only against the previous
     * reading, so the rope's own running total is never added directly.
     */
    public void onEventMainThread(final RopeBLEManager.JumpingRopeEvent event) {

        if (event instanceof RopeBLEManager.JumpingRopeConnectionStatusEvent) {
            deviceAvailable = ((RopeBLEManager.JumpingRopeConnectionStatusEvent) event).isConnected;
            if (deviceAvailable) {
                // Battery polling starts one second after each connection.
                scheduleReadBatteryIfNeeded();
            } else {//disconnected
                Log.d(TAG, "onEventMainThread disconnected --> inBackground " + inBackground);
                // Losing the rope counts as an automatic pause, and does nothing when not Running.
                pauseSession(false);
                cancelRequestBattery();

                // Scanning restarts only while the screen is in the foreground and the activity is
                // not finishing.
                if ( !inBackground && !getActivity().isFinishing()) {// not in background
                    jumpRope.startScan();
                }

                if (sessionStatus != SessionStatus.Idle) {
                    sendDisconnectedNotification();
                }
                // After reconnecting, the first read only sets the baseline, so the rope counter
                // restarting is not counted as jumps. The jumps read before are stored first.
                saveJumpRopeData();
                resetLastEvent();
            }

            refreshBluetoothIcon();
            refreshButtonsLayout();

        } else if (event instanceof RopeBLEManager.JumpingRopeReadEvent) {
            // Readings are ignored when Idle or paused manually, so jumps made then never reach
            // the session.
            if (sessionStatus != SessionStatus.PausedAutomatically && sessionStatus != SessionStatus.Running) {
                return;
            }

            RopeBLEManager.JumpingRopeReadEvent currentEvent = (RopeBLEManager.JumpingRopeReadEvent) event;
            String str = String.format("event.jumps:%d speed:%d calories:%d total jumps:%d last jump:%d",
                    currentEvent.jumps, currentEvent.speed, currentEvent.calories, totalJumps,
                    lastEvent != null ? lastEvent.jumps : 0);

            // A changed count, or a first reading, means activity. An auto-paused session resumes,
            // and a running one re-arms its 15-second auto-pause.
            if (lastEvent == null || currentEvent.jumps != lastEvent.jumps) {
                if (sessionStatus == SessionStatus.PausedAutomatically) {
                    restartSession();
                    refreshButtonsLayout();
                } else {
                    cancelAutoPause();
                    scheduleAutoPause();
                }
            }

            if (lastEvent != null) {
                // Adds only plausible increases. For example, 120 then 135 adds 15. A zero or
                // negative difference, such as a counter restart, is skipped, as is a jump of 80
                // or more. lastEvent still moves to the new reading, which becomes the next
                // baseline.
                int jumpDiff = currentEvent.jumps - lastEvent.jumps;
                if (jumpDiff > 0 && jumpDiff < LARGEST_POSSIBLE_JUMPS_DIFF) {// in case errorneous value of total jumps
                    totalJumps += jumpDiff;
                    Log.d(TAG, "onEventMainThread: currentEvent.jumps " + currentEvent.jumps
                            + " lastEvent.jumps " + lastEvent.jumps
                            + " totalJumps " + totalJumps);
                    speedTv.setText("" + currentEvent.speed);
                    jumpTv.setText("" + totalJumps);
                    currentSession.updatedAt = new Date();
                    currentSession.lastActiveTime = currentSession.updatedAt;
                    currentSession.jumps = totalJumps;
                    currentSession.speed = jumpsPerMinute(currentSession.jumps, currentSession.duration);
                    // With wristband calories in use, the reading is overwritten with the
                    // session's value, so that saveJumpRopeData computes calorie differences from
                    // the same source.
                    if (usingHrCalories) {
                        currentEvent.calories = ((int) currentSession.calories);
                    } else {
                        currentSession.calories = (currentEvent.calories);
                        kcalTv.setText("" + currentEvent.calories);
                    }
                    currentSession.save();
                }
            } else {
                // A baseline reading becomes the reference for saves, so the next record holds
                // only jumps made after it.
                lastSavedEvent = currentEvent;
            }
            lastEvent = currentEvent;
        }
    }

    /**
     * The rope reports a target chosen on the device. It replaces the current target and is stored
     * as the user's target.
     */
    public void onEventMainThread(RopeBLEManager.RopeModeEvent event){
        targetType = event.targetType;
        updateTargetView(targetValue = event.targetValue);
        storeTarget();
    }


    /**
     * A TimerTask can be scheduled only once, so a new task is needed for each session. It runs on
     * the Timer's thread, not the main thread.
     */
    @NonNull
    private TimerTask newTimerTask() {
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                saveJumpRopeData();
            }
        };
        return task;
    }

    /**
     * commit writes synchronously. Storing any target also hides the hint for good.
     */
    private void storeTarget() {
        SharedPreferences pref = getActivity().getSharedPreferences("target_pref", Context.MODE_PRIVATE);
        String targetTypeStr = targetType.getStringRepresentation();
        int targetVal = targetValue;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("target_type", targetTypeStr);
        editor.putInt("target_vl", targetVal);
        editor.putBoolean("has_set_before", true);
        editor.commit();

        setTargetHint.setVisibility(View.GONE);
        hasSetTarget = true;
    }

    /**
     * Example: 300 jumps in 150 seconds gives 120 per minute. Zero seconds gives 0.
     */
    private float jumpsPerMinute(int jumps, int duration) {
        if (duration == 0) return 0;
        return 1.0f * jumps * 60 / duration;
    }

    /**
     * Save the jump rope data of the period of time.
     * It will be equal to, but not more than, 10 seconds period.
     */
    private void saveJumpRopeData() {

        // Seconds since the last saved record. Zero means no tick has passed since then, so there
        // is nothing to store.
        int duration = sec - lastActiveTime;
        if (duration == 0) {
            Log.e(TAG, "saveJumpRopeData: activeDuration == 0");
            return;
        }

        if (lastEvent == null || lastSavedEvent == null) {
            Log.e(TAG, "saveJumpRopeData: lastEvent == null || lastSavedEvent == null");
            return;
        }

        // A record is stored only if jumps increased, but lastSavedEvent still moves forward
        // below. Example: saved at 100 jumps and 20 kcal, now 130 and 22, sec 50 and
        // lastActiveTime 40. That stores 10 seconds, 30 jumps, 2 kcal and a speed of 180.
        if (lastEvent.jumps - lastSavedEvent.jumps > 0) {
            JumpingRopeData rope = new JumpingRopeData();
            Log.d(TAG, "saveJumpRopeData: lastEvent " + lastEvent
                    + "\nlastSavedEvent " + lastSavedEvent);
            rope.duration = duration;
            int calories = lastEvent.calories - lastSavedEvent.calories;
            // The calorie counter can fall between readings, for example after a device reset, so
            // a negative difference is stored as 0.
            if (calories < 0) calories = 0;
            rope.calories = calories;
            rope.jumps = (lastEvent.jumps - lastSavedEvent.jumps);
            rope.speed = ((int) jumpsPerMinute(rope.jumps, duration));
            Date createdAt = new Date();
            // A record shorter than 10 seconds is dated at the end of its ten-second slot.
            if (duration < 10) {
                createdAt = nextTenSecond(createdAt, duration);
            }
            rope.updatedAt = createdAt;
            rope.createdAt = createdAt;
            rope.session = (currentSession);
            // dataCreatedAt is the same moment rounded up to a whole second.
            Date dataCreatedAt = getNearestSecDate(createdAt);
            rope.dataCreatedAt = dataCreatedAt;
            // lastActiveTime moves only when a record is saved, so seconds with no jumps count
            // toward the next record's duration.
            lastActiveTime = sec;
            rope.save();
        }
        lastSavedEvent = lastEvent;

    }

    public void onEventMainThread(RopeBLEManager.RopeBatteryEvent event) {
        int batteryVal = event.batteryLevel;
        batteryLabel.setText(batteryVal + "%");
    }

    /**
     * Cancels any pending read first, so repeated connections never leave two polling loops
     * running.
     */
    private void scheduleReadBatteryIfNeeded() {
        cancelRequestBattery();
        batteryHandle.postDelayed(readBatteryRunnable, 1 * 1000);
    }

    private int totalJumps = 0;

    /**
     * Clearing lastEvent makes the first reading after resuming a new baseline, so jumps the rope
     * counted while paused are not added.
     */
    @OnClick(R.id.rope_pause_btn)
    public void pauseSessionClicked() {
        resetLastEvent();
        pauseSession(true);
        refreshButtonsLayout();
    }

    @OnClick(R.id.rope_play_btn)
    public void restartSessionClicked() {
        restartSession();
        refreshButtonsLayout();
    }

    /**
     * A start while disconnected only shows an error. A new session, with a fresh row and zeroed
     * counters, starts only from Idle.
     */
    @OnClick(R.id.rope_start_btn)
    public void startSessionClicked() {
        if (!deviceAvailable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.archon_jump_is_not_connected);
            builder.setPositiveButton(R.string.alert_dialog_ok, null);
            builder.show();
            return;
        }
        if (sessionStatus == SessionStatus.Idle) {
            resetData();
            resetViews();
            startSession();
        }

        refreshButtonsLayout();

    }

    @OnClick(R.id.rope_stop_btn)
    public void stopSessionClicked() {
        stopSession(false);
    }

    /**
     * Deletes the current session row and its temporary heart-rate rows, then returns the screen
     * to Idle with fresh data.
     */
    private void resetUI() {
        currentSession.delete();
        CurrentExerciseSession.deleteAll();
        resetData();
        resetViews();
        sessionStatus = SessionStatus.Idle;
        refreshButtonsLayout();
    }

    /**
     * initSessionObject creates and saves a new session row, so each reset begins a new record.
     */
    private void resetData() {
        initSessionObject();
        resetLastEvent();
        completedDegree = 0;
        sec = 0;
        totalJumps = 0;
    }

    private void resetViews() {
        refreshCircleView();
        refreshInfoBoard();
    }

    private void updateSessionStatus(SessionStatus status) {
        Log.d(TAG, "updateSessionStatus() called with: status = [" + status + "]");
        sessionStatus = status;
    }

    private void scheduleAutoPause() {
        handler.postDelayed(pauseRunnable, AUTO_PAUSE_INTERVAL);
    }

    /**
     * Only a Running session can be paused. It pauses the AA01 band's measurement and the rope,
     * replaces the pending auto-pause with an auto-end 15 minutes later, and records which kind of
     * pause it was.
     */
    public void pauseSession(boolean pausedManually) {
        Log.d(TAG, "pauseSession() called with: manually = [" + pausedManually + "]");
        if (sessionStatus != SessionStatus.Running) {
            Log.e(TAG, "not running");
            return;
        }

        if (archonDevice != null) {
            if (archonDevice.deviceType == DEVICE_TYPE_AA01) {
                AA01BLEManager bleManager = (AA01BLEManager) archonDevice.bleManager();
                bleManager.requestPauseHeartRateMeasurementAction();
            }
        }

        measureStatus = MEASURE_STATUS_PAUSED;
        jumpRope.pauseSession(pausedManually);
        updateSessionStatus(pausedManually ? SessionStatus.PausedManually : SessionStatus.PausedAutomatically);
        cancelAutoPause();
        cancelAutoEnd();
        scheduleAutoEnd();
    }

    /**
     * Needs a connected rope and a session that is not Running. The tick loop is removed before
     * being posted again, so only one loop counts seconds. The auto-end is replaced by a fresh
     * auto-pause.
     */
    public void restartSession() {

        if (!jumpRope.isDeviceConnected()) {
            Log.e(TAG, "Not connected to device");
            return;
        }

        if (sessionStatus == SessionStatus.Running) {
            Log.e(TAG, "already running");
            return;
        }

        if (archonDevice != null) {
            if (archonDevice.deviceType == DEVICE_TYPE_AA01) {
                AA01BLEManager bleManager = (AA01BLEManager) archonDevice.bleManager();
                bleManager.requestResumeHeartRateMeasurementAction();
            }
        }

        measureStatus = MEASURE_STATUS_RECORDING;
        jumpRope.resumeSession();
        updateSessionStatus(SessionStatus.Running);
        stopTimerUpdate();
        startTimerUpdate();
        cancelAutoEnd();
        scheduleAutoPause();
    }

    private void scheduleAutoEnd() {
        handler.postDelayed(endRunnable, AUTO_END_INTERVAL);
        Log.e(TAG, "scheduled auto end");
    }

    /**
     * Needs a connected rope and a session that is not Running. The AA01 band starts its own
     * jump-rope measurement, and the rope gets the full target. The first 10-second save runs at
     * the next whole ten seconds of the clock. saveTask must be a task that has never been
     * scheduled.
     */
    public void startSession() {

        if (!jumpRope.isDeviceConnected()) {
            Log.e(TAG, "Not connected to device");
            return;
        }

        if (sessionStatus == SessionStatus.Running) {
            Log.e(TAG, "already running");
            return;
        }

        if (archonDevice != null) {
            if (archonDevice.deviceType == DEVICE_TYPE_AA01) {
                AA01BLEManager bleManager = (AA01BLEManager) archonDevice.bleManager();
                bleManager.requestHeartRateMeasurementAction(EXERCISE_TYPE_JUMP_ROPE);
            }
        }

        sessionEnded = false;
        measureStatus = MEASURE_STATUS_RECORDING;
        jumpRope.startSession(targetType, targetValue);

        startTimerUpdate();
        updateSessionStatus(SessionStatus.Running);
        scheduleAutoPause();

        timer.scheduleAtFixedRate(saveTask, getNearestTenSecDate(new Date()), JUMP_DATA_SAVE_INTERVAL);
    }

    /**
     * Method to stop recording
     */
    public void stopSession(boolean targetReached) {
        // The remaining jumps are saved before lastEvent is cleared. Otherwise the last partial
        // record would be lost.
        Log.d(TAG, String.format("stopSession: targetReached:%s", targetReached ? "Y" : "N"));
        hasSentCompletionNotification = false;
        saveJumpRopeData();
        resetLastEvent();

        if (archonDevice != null) {
            if (archonDevice.deviceType == DEVICE_TYPE_AA01) {
                // Runs while sessionEnded is still false, so the AA01 end-measurement request is
                // still sent.
                stopHeartRateMeasurement();
            }
        }

        sessionEnded = true;
        jumpRope.stopSession();
        measureStatus = MEASURE_STATUS_IDLE;
        updateSessionStatus(SessionStatus.Idle);
        cancelAutoPause();
        cancelAutoEnd();

        stopTimerUpdate();
        saveSession();

        // A cancelled Timer cannot take new tasks, so a fresh Timer and task are made for the next
        // session.
        timer.cancel();
        saveTask = newTimerTask();
        timer = new Timer();
        refreshButtonsLayout();
        if (jumpRope instanceof JR01BLEManager) {
            ((JR01BLEManager) jumpRope).stopRequestData();
        }

        // Auto-connect is turned off while disconnecting, so the rope is not picked up again right
        // away.
        disconnectRopeDevice();

        // When the target was reached, the listener is called 3 seconds later, leaving time for
        // the blinking circle and alert. A listener must have been set before any stop.
        if (targetReached) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sessionCompletedListener.sessionCompleted();
                }
            }, 3 * 1000);
        } else {
            sessionCompletedListener.sessionCompleted();
        }
    }

    /**
     * Auto-connect is disabled before the disconnect, so the manager does not reconnect to the
     * rope straight away.
     */
    private void disconnectRopeDevice() {
        jumpRope.setShouldAutoConnect(false);
        jumpRope.disconnectActiveDeviceIfAny();
    }

    /**
     * Writes the finished session. An automatic end subtracts 15 seconds, so 615 seconds are
     * stored as 600.
     */
    private void saveSession() {
        currentSession.endTime = new Date();
        if (isAutoEnd){
            // the idle time before the automatic pause is not counted
            currentSession.duration = sec - (int)AUTO_PAUSE_INTERVAL / 1000;
        }else {
            currentSession.duration = sec;
        }

        // Inside this loop, currentSession is the temporary heart-rate row and not the field. Each
        // effective sample is copied to HeartrateData before the temporary rows are cleared.
        List<CurrentExerciseSession> list = CurrentExerciseSession.getEffectiveHeartrateData();
        for (CurrentExerciseSession currentSession : list) {
            HeartrateData.newHeartrateData(currentSession.heartrate, currentSession.braceletDataCreatedAt);
        }
        CurrentExerciseSession.deleteAll();

        currentSession.jumps = totalJumps;
        currentSession.speed = jumpsPerMinute(currentSession.jumps, currentSession.duration);
        // Status 1 marks the session ended. Sessions are created with status 0.
        currentSession.status = 1; // ended
        currentSession.updatedAt = new Date();
        currentSession.lastActiveTime = currentSession.updatedAt;
        currentSession.heartbeat = Math.round(avgHrVal);
        currentSession.maxHeartbeat = maxHrVal;
        currentSession.fatBurnDuration = fatBurnDuration;
        currentSession.cardioDuration = cardioDuration;
        currentSession.peakDuration = peakDuration;
        currentSession.anaerobicDuration = anaerobicDuration;
        currentSession.save();

        // Sync starts after the row is saved, so the ended session can be sent.
        NetworkManager.getInstance().startSyncServer();
    }

    private void stopTimerUpdate() {
        handler.removeCallbacks(timerUpdateRunnable);
    }

    private void startTimerUpdate() {
        handler.postDelayed(timerUpdateRunnable, 1000);
    }

    /**
     * Alerts once per session, since the flag is cleared in stopSession. On API 26 and above the
     * sound belongs to a high-importance channel; below that it is set on the notification itself.
     * The notification uses a fixed id, so a new one replaces the old. In the foreground it is
     * removed after 3 seconds.
     */
    private void sendCompletionNotifyAlert() {

        if (hasSentCompletionNotification) {
            return;
        }

        startTwinkleCircle();

        Intent mAlertIntent = new Intent(ArchonApplication.getInstance(), RopeMeasureActivity.class);

        mAlertIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mAlertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int randomNum = -317324335;

        PendingIntent mAlertPIntent = PendingIntent.getActivity(ArchonApplication.getInstance(),
                randomNum, mAlertIntent, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        Uri mAlertManagerSound = Uri.parse("android.resource://"
                + getActivity().getPackageName() + "/raw/alert_mild2");

        final NotificationManager mAlertManager = (NotificationManager) ArchonApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);

        String channelID = "archon_jumping_completion";

        if (android.os.Build.VERSION.SDK_INT >= 26) {

            NotificationChannel mChannel = new NotificationChannel(
                    channelID,
                    "Temp/Humidity Alert",
                    NotificationManager.IMPORTANCE_HIGH);

            mChannel.setLightColor(Color.RED);
            mChannel.enableLights(true);
            mChannel.setDescription("LogSmart Temp/Humidity Alert");

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            if (mAlertManagerSound != null) {
                mChannel.setSound(mAlertManagerSound, audioAttributes);
            }

            if (mAlertManager != null) {
                mAlertManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder mAlertBuilder = new NotificationCompat.Builder(
                ArchonApplication.getInstance(),
                channelID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(ArchonApplication.getInstance().getResources().getString(R.string.jump_rope))
                .setContentText(ArchonApplication.getInstance().getResources().
                        getString(R.string.jump_rope_target_completion))
                .setShowWhen(true);

        if (android.os.Build.VERSION.SDK_INT < 26) {
            mAlertBuilder.setSound(mAlertManagerSound);
        }

        mAlertManager.notify(-317324335, mAlertBuilder.build());
        hasSentCompletionNotification = true;
        if (!inBackground) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAlertManager.cancel(-317324335);
                }
            }, 3 * 1000);
        }
    }

    /**
     * Restarts the count, so a new blink always runs its full 13 steps.
     */
    private void startTwinkleCircle() {
        twinkleCount = 0;
        handler.postDelayed(TwinkleCircleRunnable, 300);
    }

    /**
     * Uses an id from the hash of the current time, so each disconnection gives its own
     * notification rather than replacing the last. Tapping it opens the measurement activity, and
     * the notification then clears itself.
     */
    private void sendDisconnectedNotification() {

        int randomCode = ("archon" + System.currentTimeMillis()).hashCode();
        Intent intent = new Intent(ArchonApplication.getInstance(), RopeMeasureActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(ArchonApplication.getInstance(),
                randomCode, intent, PendingIntent.FLAG_ONE_SHOT
                        | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                ArchonApplication.getInstance(), Constant.NOTIF_CHANNEL_ID);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(ArchonApplication.getInstance().getResources().getString(R.string.jump_rope))
                .setContentText(ArchonApplication.getInstance().getResources().getString(R.string.jump_rope_disconnect))
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setVibrate(new long[]{500, 1000})
                .setSound(defaultSoundUri);

        NotificationManager mAlertManager = (NotificationManager) ArchonApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);

        mAlertManager.notify(randomCode, notificationBuilder.build());

    }

    public void setSessionCompletedListener(SessionCompletedListener sessionCompletedListener) {
        this.sessionCompletedListener = sessionCompletedListener;
    }

    /**
     * Creates and saves an open session for the current user with all its measures at zero, so the
     * saved jump records can refer to it from the start.
     */
    public void initSessionObject() {
        currentSession = new SportsSession();
        currentSession.status = 0;
        currentSession.uuid = UUID.randomUUID().toString();
        Date now = new Date();
        currentSession.createdAt = now;
        currentSession.updatedAt = now;
        currentSession.startTime = now;
        currentSession.lastActiveTime = now;
        currentSession.userId = User.getUser().userId;
        currentSession.exerciseType = EXERCISE_TYPE_JUMP_ROPE;
        currentSession.calories = 0;
        currentSession.climb = 0;
        currentSession.descend = 0;
        currentSession.pace = 0;
        currentSession.speed = 0;
        currentSession.maxSpeed = 0;
        currentSession.endLocation = null;
        currentSession.startLocation = null;
        currentSession.save();
    }

    /**
     * Returns true only when Idle, after disconnecting the rope and finishing the activity. During
     * a session it shows a warning that depends on the state and returns false.
     */
    public boolean onBackPressed() {
        if (sessionStatus != SessionStatus.Idle) {
            String msg = null;
            switch (sessionStatus){
                case Running:
                    msg = getString(R.string.back_running_warning);
                    break;
                case PausedManually:
                case PausedAutomatically:
                    msg = getString(R.string.back_paused_warning);
                    break;
            }
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.back_warning_title)
                    .setMessage(msg)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        } else {
            disconnectRopeDevice();
            getActivity().finish();
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        // Marks the screen as in the background, which keeps a lost connection from restarting the
        // scan.
        inBackground = true;
        super.onStop();
    }

    /**
     * The only way out is to finish the activity, since nothing else was set up without a rope.
     */
    private void showNoRopeDeviceDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.generic_error_title)
                .setMessage(R.string.no_device_pairing_warning)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the generated dispatcher, which then calls the matching granted,
        // denied or never-ask method.
        RopeMeasureFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Permission set for versions below Android 12. startBluetoothSdk31 uses the newer scan and
     * connect permissions instead.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void startBluetooth() {
        startBluetoothCommon();
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void startBluetoothSdk31(){
        startBluetoothCommon();
    }

    /**
     * Runs once the Bluetooth permissions are granted: it starts heart rate, may ask for
     * background location, and then sets up the BLE service.
     */
    public void startBluetoothCommon(){
        startHeartRateMeasurement();
        requestBackgroundPermission();
        ArchonApplication.getInstance().setupBLEService();
    }

    public void startBluetoothForAllAndroidVersions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RopeMeasureFragmentPermissionsDispatcher.startBluetoothSdk31WithPermissionCheck(this);
        } else {
            RopeMeasureFragmentPermissionsDispatcher.startBluetoothWithPermissionCheck(this);
        }
    }

    /**
     * Subscribes this fragment to live heart rate when the band supports it. A band other than the
     * AA01 that supports the measurement action is cast to AM03BLEManager and told to start. The
     * AA01 is started in startSession instead. A band without the action gets a larger toast
     * asking the user to turn measurement on.
     */
    private void startHeartRateMeasurement() {
        DataManager dataManager = DataManager.getDataManager();
        if (dataManager.activeWristbandSupportsHeartrate()) {
            dataManager.subscribeImmediateHeartrateMonitoring(this);
            if (dataManager.activeWristbandSupportsHeartrateMeasurementAction()) {
                BraceletBLEManager bleManager = archonDevice.bleManager();
                if (archonDevice.deviceType != DEVICE_TYPE_AA01) {
                    AM03BLEManager am03BLEManager = (AM03BLEManager) bleManager;
                    am03BLEManager.requestHeartRateMeasurementAction(true);
                }
            } else {
                String msg = getString(R.string.turn_on_heart_rate_measurement_message);
                SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                ssb.setSpan(new RelativeSizeSpan(1.35f), 0, msg.length(), 0);
                Toast.makeText(getContext(), ssb, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks only on Android 10 and above and only when background location is missing. The
     * explanation dialog must be confirmed before the system request.
     */
    private void requestBackgroundPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!PermissionHelper.hasPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_title).setMessage(R
                        .string.background_location_permission_explanation).setPositiveButton(R.string
                        .alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RopeMeasureFragmentPermissionsDispatcher.startBackgroundLocationWithPermissionCheck(RopeMeasureFragment.this);
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, null).setCancelable(false).show();
            }
        }
    }

    /**
     * Empty body: the generated dispatcher only needs a target method so that it can request the
     * permission.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @NeedsPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    public void startBackgroundLocation() {
    }

    /**
     * Like the background-location prompt, but cancelling leads to the dialog that closes the
     * screen.
     */
    private void showLocationPermissionNeedExplanation() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_title).setMessage(R.string
                .background_location_permission_for_bluetooth_explanation).setPositiveButton(R.string
                .alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RopeMeasureFragmentPermissionsDispatcher.startBackgroundLocationWithPermissionCheck(RopeMeasureFragment.this);
            }
        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showNoPermissionDialog();
            }
        }).setCancelable(false).show();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void showNeverAskForBluetooth() {
        showNoPermissionDialog();
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void showNeverAskForBluetoothSdk31() {
        showNoPermissionDialog();
    }

    /**
     * Not cancelable, and confirming finishes the activity, because the screen cannot work without
     * these permissions.
     */
    private void showNoPermissionDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_title).setMessage(R.string
                .permission_denied_for_location).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        }).setCancelable(false).show();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @OnNeverAskAgain(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    public void showNeverAskForBackgroundLocation() {
        Toast.makeText(getActivity(), R.string.permission_denied_for_background_location,
                Toast.LENGTH_SHORT).show();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void showDeniedForBluetooth() {
        showNoPermissionDialog();
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void showDeniedForBluetoothSdk31() {
        showNoPermissionDialog();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @OnPermissionDenied(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    public void showDeniedForBackgroundLocation() {
        Toast.makeText(getActivity(), R.string.permission_denied_for_background_location, Toast
                .LENGTH_SHORT).show();
    }

    @Override
    public void didReceiveHeartrate(final int heartRateValue, final Date receiveTime) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every sample updates the display and the chart buffer. The buffer holds at most
                // 70 samples, with the oldest removed first.
                int resID = Util.getHRBackgroundResourceIDForHeartrate(heartRateValue);
                currentHeartrate = heartRateValue;
                heartrateBackgroundView.setImageResource(resID);
                int color = Util.getHRTextColorForHeartrate(heartRateValue);
                heartrateTextView.setTextColor(color);
                heartrateTextView.setText("" + heartRateValue);
                CurrentExerciseSession session = CurrentExerciseSession.newTempHeartrateData(heartRateValue, receiveTime);
                tempHeartRateDataArray.add(session);
                if (tempHeartRateDataArray.size() > tempDataArrayMaxSize) {
                    tempHeartRateDataArray.remove(0);
                }
                // Samples are stored and counted only during a session. The AA01 supplies its own
                // calories, so only other bands add to accumulatedHrCalories here.
                if (measureStatus != MEASURE_STATUS_IDLE) {

                    session.save();
                    updateZoneDurations(heartRateValue);
                    if (archonDevice != null && archonDevice.deviceType != DEVICE_TYPE_AA01) {
                        accumulatedHrCalories += PersonalInfo.getPersonInfo().getCalorieByHeartrate(heartRateValue, 1.0f);
                    }
                    if (maxHrVal < heartRateValue) {
                        maxHrVal = heartRateValue;
                    }
                    // Running average without a stored sum. For example, an average of 100 over 3
                    // samples plus a new 120 gives (300 + 120) / 4 = 105.
                    avgHrVal = (avgHrVal * hrSessionDataCount + heartRateValue) / (hrSessionDataCount + 1);
                    hrSessionDataCount++;
                }
            }
        });
    }

    /**
     * Zones 1 to 4 each add one to their counter per sample. Any other zone value is not counted.
     */
    private void updateZoneDurations(int heartRateValue){
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
        int zoneValue = personInfo.getActivityZone(heartRateValue);
        switch (zoneValue) {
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

    @Override
    public void didTimedOutHeartrate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets to the invalid value and shows "--" with the invalid zone's colours until
                // the next sample arrives.
                currentHeartrate = INVALID_HEARTBEAT;
                Constant.HeartRateZone zone = Constant.HeartRateZone.Invalid;
                int resID = Util.getHRBackgroundResourceIDForZone(zone);
                heartrateBackgroundView.setImageResource(resID);
                int color = Util.getHRTextColorForZone(zone);
                heartrateTextView.setTextColor(color);
                heartrateTextView.setText("--");
            }
        });
    }

    /**
     * Unsubscribes from live heart rate. The AA01 is asked to end only if its session has not
     * ended, and other bands that support the action get a stop request. Bands without the action
     * get a toast asking the user to turn measurement off.
     */
    private void stopHeartRateMeasurement() {
        DataManager dataManager = DataManager.getDataManager();
        if (dataManager.activeWristbandSupportsHeartrate()) {
            dataManager.unsubscribeImmediateHeartrateMonitoring(this);
            if (dataManager.activeWristbandSupportsHeartrateMeasurementAction()) {
                BraceletBLEManager bleManager = archonDevice.bleManager();
                if (archonDevice.deviceType == DEVICE_TYPE_AA01) {
                    AA01BLEManager aaBleManager = (AA01BLEManager) bleManager;
                    if (!sessionEnded){
                        aaBleManager.requestEndHeartRateMeasurementAction();
                    }
                }else {
                    AM03BLEManager am03BLEManager = (AM03BLEManager) bleManager;
                    am03BLEManager.requestHeartRateMeasurementAction(false);
                }
            } else {
                String msg = getString(R.string.turn_off_heart_rate_measurement_message);
                SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                ssb.setSpan(new RelativeSizeSpan(1.35f), 0, msg.length(), 0);
                Toast.makeText(getContext(), ssb, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Intentionally empty: this screen takes no action when the band ends a record.
     */
    @Override
    public void didBraceletEndRecord(boolean startTime) {

    }
}
