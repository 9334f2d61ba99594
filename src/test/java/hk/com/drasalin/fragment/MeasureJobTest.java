package hk.com.drasalin.fragment;

import static hk.com.drasalin.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.BicycleJogMeasureActivity;
import hk.com.drasalin.activity.DeviceJobTest;
import hk.com.drasalin.activity.ExerciseDetailActivity;
import hk.com.drasalin.activity.MediaJobTest;
import hk.com.drasalin.activity.SplashActivity;
import hk.com.drasalin.activity.TargetSettingActivity;
import hk.com.drasalin.ble.BleApp;
import hk.com.drasalin.ble.Job.GetDailySportsDataJob;
import hk.com.drasalin.ble.events.BicycleReadingEvent;
import hk.com.drasalin.ble.rope.RopeBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.BicycleData;
import hk.com.drasalin.database.CurrentExerciseSession;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.JumpingRopeData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import standin.ble.CyclingSensorStandIn;
import standin.ble.JR01RopeStandIn;
import standin.ble.L28HWristbandStandIn;
import standin.ble.L38TBandStandIn;

/** Exercise sessions from the Home tab's exercise picker, to History and the session detail. */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobTest {

    @Before
    public void user() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        PersonalInfo info = PersonalInfo.getPersonInfo();
        info.isInit = PersonalInfo.PERSON_INFO_IS_INIT;
        info.save();
    }

    /** ArchonBLE outlives the test's app: the scans and links the screens left running end with it. */
    @After
    public void stopScans() {
        Util.getEventBus().unregister(readings);
        BleApp.reset();
    }

    @Test
    public void heartRateSessionIsSavedWithItsReadings() throws Exception {
        L38TBandStandIn band = MediaJobTest.pairBand(ArchonDevice.DEVICE_TYPE_L38T, "AM01-H", "C0:38:00:00:00:31");
        Activity measure = pick(home(), R.id.yoga);
        MediaJobTest.inRange(band);
        measure.findViewById(R.id.hrm_start).performClick();
        wear(band, 100, 120, 140);
        for (int i = 0; i < 12; i++) {
            sleep(100);
            AppFlow.idle(100);
        }
        assertTrue(AppFlow.texts(measure).containsAll(Arrays.asList("140", "Max 140", "Avg 120")));
        // the user leaves the app with the session running: the reminder comes from the alarm
        LocalBroadcastManager.getInstance(measure).sendBroadcast(new Intent("app did enter background"));
        AppFlow.idle(100);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) measure.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        alarm.operation.send();
        AppFlow.idle(100);
        NotificationManager nm = (NotificationManager) measure.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                measure.getString(R.string.measuring_hrm_message).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
        // Close, then End in the alert: the session is saved and its detail opens
        measure.findViewById(R.id.close_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity detail = awaitNext(measure);
        SportsSession session = SportsSession.getLatestHeartrateRelatedSession();
        assertEquals(ExerciseDetailActivity.class, detail.getClass());
        assertEquals(Arrays.asList(SportsSession.SPORT_SESSION_STATUS_COMPLETED, 105, 120, 140),
                Arrays.asList(session.status, session.exerciseType, session.heartbeat, session.maxHeartbeat));
        assertTrue(AppFlow.texts(detail).containsAll(Arrays.asList("140", "120", session.getDurationString(), session.getFormattedHrmCaloryString())));
        assertEquals(3, HeartrateData.heartrateData(new Date(0), new Date()).size());
    }

    @Test
    public void bikeSessionCountsOnlyRiddenTurnsAndResumesAfterRestart() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CyclingSensorStandIn sensor = pairedSensor("C0:18:16:00:00:32");
        L38TBandStandIn band = MediaJobTest.pairBand(ArchonDevice.DEVICE_TYPE_L38T, "AM01-B", "C0:38:00:00:00:36");
        Activity main = home();
        Activity measure = pick(main, R.id.biking);
        MediaJobTest.inRange(band);
        Util.getEventBus().register(readings);
        sensor.advertise();
        waitFor(sensor::subscribed);
        measure.findViewById(R.id.btn_start_session).performClick();
        wear(band, 100, 120);
        locate(measure, 22.30, 114.17, 10);
        ride(sensor, 100, 5);
        locate(measure, 22.31, 114.17, 25);
        // slide to pause: the wheel turned while paused counts nothing
        ((ViewPager) measure.findViewById(R.id.bottom_part_view_pager)).setCurrentItem(0);
        AppFlow.idle(1000);
        sensor.revolutions(180, 0, 40, 0);
        AppFlow.idle(1000);
        measure.findViewById(R.id.btn_resume_session).performClick();
        ride(sensor, 180, 3);
        SportsSession session = SportsSession.getUnfinishedSessions().get(0);
        // 25 + 15 turns of the 2 m wheel; 15 m climbed between the two fixes
        assertEquals(Arrays.asList(80, 15, 2), Arrays.asList(session.distance, session.climb, session.getGpsDatas().size()));

        // the app is killed and started again: the session comes back, paused, at the last fix's elevation
        AppFlow.destroy(measure);
        AppFlow.destroy(main);
        Activity resumed = pick(home(), 0);
        assertEquals(BicycleJogMeasureActivity.class, resumed.getClass());
        assertEquals("25", ((TextView) resumed.findViewById(R.id.tv_biking_elevation)).getText().toString());
        assertEquals(resumed.getString(R.string.session_in_progress_alert_end), ((TextView) resumed.findViewById(R.id.btn_end_session)).getText().toString());
        resumed.findViewById(R.id.btn_end_session).performClick();
        Activity detail = awaitNext(resumed);
        session = SportsSession.getSportsSession(session.getId());
        assertEquals(SportsSession.SPORT_SESSION_STATUS_COMPLETED, session.status);
        assertTrue(AppFlow.texts(detail).containsAll(Arrays.asList(session.getFormattedKmDistanceString(),
                session.getDurationString(), session.getFormattedClimbString())));
        // the heart rate taken during the ride is summarised for the day
        assertEquals(120, HeartrateSummary.getDailySummary(new Date()).heartrateMax);
    }

    @Test
    public void restoredBikeSessionKeepsCountingFromTheSensorsCount() {
        BleApp.bind();
        CyclingSensorStandIn sensor = pairedSensor("C0:18:16:00:00:37");
        // a ride of 40 turns (80 m) left unfinished when the app was killed
        SportsSession stored = new SportsSession();
        stored.uuid = "restored-ride";
        stored.exerciseType = SportsData.EXERCISE_TYPE_BICYCLE;
        stored.status = SportsSession.SPORT_SESSION_STATUS_IN_PROGRESS;
        stored.startTime = stored.lastActiveTime = stored.createdAt = stored.updatedAt = new Date();
        stored.distance = 80;
        stored.save();
        BicycleData record = new BicycleData();
        record.session = stored;
        record.wheelCount = 40;
        record.distance = 80;
        record.dataCreatedAt = record.createdAt = record.updatedAt = new Date();
        record.save();

        Activity resumed = pick(home(), 0);
        assertEquals(BicycleJogMeasureActivity.class, resumed.getClass());
        Util.getEventBus().register(readings);
        sensor.advertise();
        waitFor(sensor::subscribed);
        // the sensor's own count is far from the stored total; riding on resumes the session
        ride(sensor, 1000, 5);
        assertEquals(80 + 25 * 2, SportsSession.getSportsSession(stored.getId()).distance);
        resumed.findViewById(R.id.btn_end_session).performClick();
        awaitNext(resumed);
    }

    @Test
    public void runSessionCountsCaloriesOnlyWhileRunning() {
        BleApp.bind();
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:00:33", "AT01-J");
        DeviceJobTest.pairedBand(band);
        Activity measure = pick(home(), R.id.running);
        // the user sets a 200 m track
        measure.findViewById(R.id.btn_track_distance_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("200");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        assertEquals("200", ((TextView) measure.findViewById(R.id.tv_track_distance)).getText().toString());

        Util.getEventBus().register(readings);
        band.advertise();
        measure.findViewById(R.id.btn_start_session).performClick();
        run(band, 1000, 50, 4);
        // slide to pause: what the band counts meanwhile is not the session's
        ((ViewPager) measure.findViewById(R.id.bottom_part_view_pager)).setCurrentItem(0);
        AppFlow.idle(1000);
        run(band, 1200, 60, 0);
        measure.findViewById(R.id.btn_resume_session).performClick();
        run(band, 1200, 60, 3);
        measure.findViewById(R.id.btn_end_session).performClick();
        Activity detail = awaitNext(measure);
        SportsSession session = SportsSession.getLatestRunningSession();
        assertEquals(Arrays.asList(SportsSession.SPORT_SESSION_STATUS_COMPLETED, 200, session.distance / 200),
                Arrays.asList(session.status, session.trackDistance, session.laps));
        assertEquals(4 + 3, session.calories, 0.001);
        assertTrue(AppFlow.texts(detail).containsAll(Arrays.asList(session.getDurationString(),
                session.getFormattedCaloryString(), session.getFormattedTrackDistanceString())));
    }

    /** The band counts 20 steps and 1 kcal a second; each count waited for until the app has read it (it asks every second). */
    private void run(L28HWristbandStandIn band, int steps, int calories, int seconds) {
        for (int i = 0; i <= seconds; i++) {
            band.steps = steps + i * 20;
            band.calories = calories + i;
            // a read already asked for may bring the count before
            int before = readings.totals;
            waitFor(() -> readings.totals > before + 1);
        }
    }

    @Test
    public void ropeSessionCountsJumpsOfTheRope() {
        JR01RopeStandIn rope = new JR01RopeStandIn("C0:53:01:00:00:34", "JR01");
        Activity measure = ropeScreen(rope);
        measure.findViewById(R.id.target_setting_btn).performClick();
        assertEquals(TargetSettingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        measure.findViewById(R.id.rope_start_btn).performClick();
        waitFor(() -> rope.clears > 0);
        // the first count read is where the session starts from
        jump(rope, 30);
        jump(rope, 20);
        measure.findViewById(R.id.rope_pause_btn).performClick();
        jump(rope, 10);
        measure.findViewById(R.id.rope_play_btn).performClick();
        jump(rope, 0);
        jump(rope, 15);
        assertEquals("35", ((TextView) measure.findViewById(R.id.jumps_tv)).getText().toString());
        measure.findViewById(R.id.rope_stop_btn).performClick();
        Activity detail = awaitNext(measure);
        SportsSession session = SportsSession.getLatestRopeSkippingSession();
        assertEquals(Arrays.asList(SportsSession.SPORT_SESSION_STATUS_COMPLETED, 35), Arrays.asList(session.status, session.jumps));
        assertTrue(AppFlow.texts(detail).containsAll(Arrays.asList("35", session.getDurationString())));
    }

    /** The rope goes out of range mid-session: the jumps read before stay in its records, the user is told, and the closed screen's timers end. */
    @Test
    public void ropeLostMidSessionKeepsItsJumpsAndTellsTheUser() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        JR01RopeStandIn rope = new JR01RopeStandIn("C0:53:01:00:00:36", "JR01");
        Activity measure = ropeScreen(rope);
        measure.findViewById(R.id.rope_start_btn).performClick();
        waitFor(() -> rope.clears > 0);
        jump(rope, 30);
        rope.jump(20);
        TextView jumps = measure.findViewById(R.id.jumps_tv);
        waitFor(() -> "20".equals(jumps.getText().toString()));
        rope.dropLink();
        NotificationManager notifications = (NotificationManager) measure.getSystemService(Context.NOTIFICATION_SERVICE);
        String lostText = measure.getString(R.string.jump_rope_disconnect);
        Notification[] lost = new Notification[1];
        waitFor(() -> (lost[0] = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> lostText.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().orElse(null)) != null);
        assertNotNull(notifications.getNotificationChannel(lost[0].getChannelId()));

        measure.findViewById(R.id.rope_stop_btn).performClick();
        awaitNext(measure);
        SportsSession session = SportsSession.getLatestRopeSkippingSession();
        int stored = 0;
        for (JumpingRopeData record : JumpingRopeData.getAllJumpingRopeData()) {
            if (record.session.getId().equals(session.getId())) stored += record.jumps;
        }
        assertEquals(20, stored);
        AppFlow.destroy(measure);
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
    }

    /** Opens the rope screen with the rope linked. */
    private static Activity ropeScreen(JR01RopeStandIn rope) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new ArchonDevice(null, rope.name, ArchonDevice.DEVICE_TYPE_JR01, rope.address).save();
        RopeBLEManager.setActiveRopeDevice(rope.address, true);
        // permissions were granted in an earlier run, so the app binds its Bluetooth service at start
        ArchonApplication.getInstance().setupBLEService();
        Activity measure = pick(home(), R.id.jump_rope);
        rope.advertise();
        waitFor(rope::subscribed);
        return measure;
    }

    /** The user jumps n times; the app polls the rope every second. */
    private static void jump(JR01RopeStandIn rope, int n) {
        rope.jump(n);
        for (int i = 0; i < 20; i++) {
            sleep(50);
            AppFlow.idle(200);
        }
    }

    @Test
    public void exerciseDetailShowsChartSharesAndIsDeletedFromHistory() {
        L38TBandStandIn band = MediaJobTest.pairBand(ArchonDevice.DEVICE_TYPE_L38T, "AM01-D", "C0:38:00:00:00:35");
        Activity main = home();
        Activity measure = pick(main, R.id.heartrate_exercise);
        MediaJobTest.inRange(band);
        measure.findViewById(R.id.hrm_start).performClick();
        wear(band, 90, 110);
        ((ViewPager) measure.findViewById(R.id.bottom_part_view_pager)).setCurrentItem(0);
        awaitNext(measure);

        // History tab, heart rate sessions, the first row
        main.findViewById(R.id.button_to_history).performClick();
        AppFlow.idle(500);
        main.findViewById(R.id.heartrate_choose_btn).performClick();
        AppFlow.idle(500);
        RecyclerView list = main.findViewById(R.id.history_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        Activity detail = next(main);
        ViewGroup chart = detail.findViewById(R.id.bicycle_rope_chart_view);
        assertTrue(AppFlow.texts(detail).containsAll(Arrays.asList("110", "100")));
        // the chart plots the session's readings
        IDataSet<?> readings = ((CombinedChart) chart.getChildAt(0)).getData().getLineData().getDataSets().get(1);
        assertEquals(110f, readings.getYMax(), 0);
        detail.findViewById(R.id.session_share_button).performClick();
        AppFlow.idle(500);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // a long press on the row offers to remove the session
        list.getChildAt(0).performLongClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(actions).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle(500);
        assertEquals(0, SportsSession.getAllCompletedHeartrateSession().size());
    }

    /** The band on the user's wrist measures these heart rates, one a second; each waited for until the screen has stored it. */
    private static void wear(L38TBandStandIn band, int... readings) {
        int before = CurrentExerciseSession.allHeartrateData().size();
        for (int i = 0; i < readings.length; i++) {
            band.heartRate(readings[i]);
            int saved = before + i + 1;
            waitFor(() -> CurrentExerciseSession.allHeartrateData().size() == saved);
            sleep(1100);
        }
    }

    /** Counts the sensor readings and the band's daily totals the app receives. */
    public static class Readings {
        volatile int count, totals;

        public void onEvent(BicycleReadingEvent event) {
            count++;
        }

        public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
            if (event.archonBLEJob instanceof GetDailySportsDataJob) totals++;
        }
    }

    private final Readings readings = new Readings();

    /** Five wheel turns and three crank turns a second, from the given wheel count on. */
    /** A bike sensor paired as the active one. */
    private static CyclingSensorStandIn pairedSensor(String address) {
        CyclingSensorStandIn sensor = new CyclingSensorStandIn(address, "BM01");
        ArchonDevice paired = new ArchonDevice(null, sensor.name, ArchonDevice.DEVICE_TYPE_BIKING, sensor.address);
        paired.save();
        paired.updateIsActive(1);
        return sensor;
    }

    private void ride(CyclingSensorStandIn sensor, int wheel, int seconds) {
        for (int i = 0; i <= seconds; i++) {
            int before = readings.count;
            sensor.revolutions(wheel + i * 5, i * 1024, i * 3, i * 1024);
            waitFor(() -> readings.count > before);
            AppFlow.idle(1000);
        }
    }

    // ------------------------------------------------------------ the user's way through the app

    /** Starts the app from its launcher and returns the main screen. */
    private static Activity home() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Activity splash = AppFlow.start(SplashActivity.class, new Intent());
        AppFlow.idle(2000);
        // the splash waits for the country lookup, which answers from another thread
        return awaitNext(splash);
    }

    /** Taps an exercise in the Home tab's picker (0: none, the screen the app opened itself). */
    private static Activity pick(Activity home, int id) {
        if (id != 0) {
            home.findViewById(R.id.arc_menu).performClick();
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
        }
        return next(home);
    }

    /** Waits for the screen the app opens when it has saved a session, and opens it. */
    private static Activity awaitNext(Activity from) {
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                    && (i.getComponent() == null || i.getComponent().getClassName().endsWith("InstructionActivity"))) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return i != null;
        });
        return next(from);
    }

    /** Opens the screen the app started last, passing over permission requests and the first-run guide. */
    private static Activity next(Activity from) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                && (i.getComponent() == null || i.getComponent().getClassName().endsWith("InstructionActivity"))) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity next = AppFlow.next(from);
        AppFlow.idle(500);
        return next;
    }

    /** The phone's GPS gives a fix. */
    private static void locate(Activity activity, double lat, double lng, double altitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(altitude);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        AppFlow.idle(31000);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
