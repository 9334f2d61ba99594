package hk.com.drasalin.service;

import static hk.com.drasalin.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.google.firebase.messaging.RemoteMessage;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.activity.ArchonActivity;
import hk.com.drasalin.activity.DeviceJobTest;
import hk.com.drasalin.activity.FriendChallengeDetailActivity;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.BleApp;
import hk.com.drasalin.ble.L28H.L28HBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SyncHistory;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.NetworkRequestResultEvents.LoginResultEvent;
import hk.com.drasalin.events.NetworkRequestResultEvents.SignUpResultEvent;
import hk.com.drasalin.gcm.GcmHelper;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ble.L28HWristbandStandIn;
import standin.server.BackendStandIn;

/** Push messages, the daily progress notification, notification forwarding and the sync job services: what the system starts in the background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {
    private BackendStandIn server;
    private L28HWristbandStandIn band;
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The waitFor predicates stream over this list while onEvent may still be adding to it; a
     * copy-on-write list lets both happen without a concurrent modification failure.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackendStandIn.start(0, new JSONObject("{\"country\": \"HK\"}"));
        System.setProperty(NetworkManager.SERVER_PROPERTY, server.origin());
    }

    /**
     * Collects every event the bus delivers, but only after a test registers this object, which
     * the server sync test does.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    @After
    public void stopServer() {
        Util.getEventBus().unregister(this);
        server.stop();
        TimeZone.setDefault(zone);
        // The field is set only by pairedBand, which also binds the Bluetooth service, so the
        // reset runs only when that binding happened.
        if (band != null) {
            BleApp.reset();
        }
    }

    /** The app's Bluetooth service bound as the application binds it, and an L28H band paired and connected. */
    private L28HWristbandStandIn pairedBand(String address) {
        // Binds first so that the band paired next has a service to connect through.
        BleApp.bind();
        band = new L28HWristbandStandIn(address, "AT01-B");
        DeviceJobTest.pairedBand(band, ArchonDevice.DEVICE_TYPE_L28H, band.deviceId, "2.11");
        // taking the manager makes the app look for its band and connect to it; the band advertises until then
        DataManager.getDataManager().getActiveArchonDevice().bleManager();
        // The band advertises again on every poll, so a scan that starts late still sees it;
        // waiting ends once ArchonBLE reports a connected device.
        waitFor(() -> {
            band.advertise();
            return ArchonBLE.getInstance().connectedDevice != null;
        });
        // Lets the work that follows connecting finish before the test sends anything.
        BleApp.settle();
        return band;
    }

    @Test
    public void callSmsAndSocialMessageReachTheBand() throws Exception {
        PersonalInfo info = PersonalInfo.getPersonInfo();
        info.notificationSettings = 1 | 4 | (1 << 7);   // incoming call, SMS, WhatsApp
        info.save();
        L28HWristbandStandIn band = pairedBand("C0:28:48:00:00:21");
        ArchonNotificationsService listener = Robolectric.buildService(ArchonNotificationsService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
        Context app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "91234567"));
        // Each step waits for the band to receive a frame with that command before triggering the
        // next, so the three alerts arrive in a known order.
        waitFor(() -> alert(band, 0xB2) != null);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{smsPdu("91234567", "Running late")}));
        waitFor(() -> alert(band, 0xB6) != null);
        Notification whatsapp = new Notification.Builder(app, "1250013").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ann").setContentText("See you at the track").build();
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 7, null, 10077, 0,
                whatsapp, Process.myUserHandle(), null, System.currentTimeMillis()));
        waitFor(() -> alert(band, 0xB7) != null);

        assertTrue(alert(band, 0xB2).contains("91234567"));
        assertTrue(alert(band, 0xB6).contains("91234567") && alert(band, 0xB6).contains("Running late"));
        assertTrue(alert(band, 0xB7).contains("Ann") && alert(band, 0xB7).contains("See you at the track"));
        // Waits until the social detail job is idle, so the test does not end while a write to the
        // band is still in progress.
        waitFor(() -> !L28HBLEManager.getInstance().getUpdateNotificationSocialDetailJob().isProcessing);
    }

    @Test
    public void socialMessageArrivingWhileTheLastIsSentReachesABandWithoutDetailedAlerts() throws Exception {
        PersonalInfo info = PersonalInfo.getPersonInfo();
        info.notificationSettings = 1 << 7;   // WhatsApp
        info.save();
        L28HWristbandStandIn band = pairedBand("C0:28:48:00:00:23");
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        device.softwareVersion = "2.5";   // older firmware: the band shows a count of social messages
        device.save();
        ArchonNotificationsService listener = Robolectric.buildService(ArchonNotificationsService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
        Context app = RuntimeEnvironment.getApplication();

        for (String text : new String[]{"See you at the track", "I am here"}) {
            Notification whatsapp = new Notification.Builder(app, "1250013").setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("Ann").setContentText(text).build();
            listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 7, null, 10077, 0,
                    whatsapp, Process.myUserHandle(), null, System.currentTimeMillis()));
            // Waiting for the job to be busy after each post means the second message is posted
            // while the first is still being sent.
            waitFor(() -> L28HBLEManager.getInstance().getUpdateNotificationSocialJob().isProcessing);
        }

        // the band is told of the second message too: a social count of 2
        waitFor(() -> socialCount(band) == 2);
        // The test ends only once the social job is idle again.
        waitFor(() -> !L28HBLEManager.getInstance().getUpdateNotificationSocialJob().isProcessing);
    }

    /** The social-message count of the last count alert the band got, or 0. */
    static int socialCount(L28HWristbandStandIn band) {
        int count = 0;
        // Scans every frame the band got, so a later matching frame overwrites an earlier one and
        // the last one wins.
        for (byte[] f : band.alerts) {
            // Matching frames have the command at index 2 and fixed bytes at 3 and 4; the count is
            // read from index 5.
            if ((f[2] & 0xFF) == 0xB3 && f[3] == 0x01 && f[4] == 0x20) count = f[5];
        }
        return count;
    }

    /** The text of the last alert frame the band got with this command, or null. */
    static String alert(L28HWristbandStandIn band, int command) {
        String text = null;
        // The command sits at index 2 of each frame; when several match, the last one is kept.
        for (byte[] f : band.alerts) {
            // The whole frame, header bytes included, is decoded as UTF-8, so callers test only
            // whether the result contains the expected text.
            if ((f[2] & 0xFF) == command) text = new String(f, StandardCharsets.UTF_8);
        }
        return text;
    }

    /** Runs the job ArchonApplication scheduled under this id, as JobScheduler starts it. */
    static JobService runScheduledJob(int id) {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The id must already be pending with the scheduler; the service class is looked up by the
        // name stored in the JobInfo.
        JobInfo info = scheduler.getPendingJob(id);
        JobService service = null;
        try {
            service = (JobService) Robolectric.buildService(Class.forName(info.getService().getClassName())
                    .asSubclass(JobService.class)).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A true result from onStartJob means the job goes on working after the call returns, so
        // callers then wait for it to finish.
        assertTrue(service.onStartJob(new JobParameters(null, null, id, info.getExtras(), info.getTransientExtras(),
                info.getClipData(), info.getClipGrantFlags(), false, false, false, null, null, null)));
        return service;
    }

    @Test
    public void scheduledBandSyncStoresTheStepsAndTheAfternoonAlarmShowsProgress() throws Exception {
        // a morning: the daily progress alarm is set for 16:00 today
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour GMT offset that makes the local hour 9, kept between -12 and +11. For
        // example, at 20 UTC, floorMod(9 - 20 + 12, 24) - 12 = 1 - 12 = -11, giving GMT-11:00 and
        // a local hour of 9. At 2 UTC the result is 7, giving GMT+07:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.floorMod(9 - utcHour + 12, 24) - 12)));
        PersonalInfo info = PersonalInfo.getPersonInfo();
        info.targetSteps = 10000;
        info.save();
        L28HWristbandStandIn band = pairedBand("C0:28:48:00:00:22");
        band.steps = 4321;
        // An exercise record from a day earlier is put on the band so the sync has a record to
        // take, which is checked at 749.
        band.addSportsRecord(1, new Date(System.currentTimeMillis() - 86400000L), 120, 5.5f);

        // Runs the job scheduled under 1001 and waits for three things: the job to report it is
        // finished, today's dashboard to show the band's 4321 steps, and the bracelet sync job to
        // be idle.
        JobService job = runScheduledJob(1001);
        waitFor(() -> shadowOf(job).getIsJobFinished());
        waitFor(() -> DataManager.getDataManager().getSportsDashBoardData(new Date()).steps == 4321);
        waitFor(() -> !L28HBLEManager.getInstance().getSyncBraceletJob().isProcessing);
        // the sync took the band's exercise records and cleared them from it
        assertTrue(band.sportsRecords.isEmpty());

        // Peeks at the next alarm without removing it; it must be set for 16:00 in the morning
        // zone chosen above.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(16, at.get(Calendar.HOUR_OF_DAY));
        alarm.operation.send();
        AppFlow.idle(100);
        // 4321 of the 10000-step target is 43.21%, and the text shows 43%.
        assertEquals("4321 steps today, 43% of your goal.", notifications()
                .getNotification(Constant.UUID_DAILY_PROGRESS_NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void scheduledServerSyncRunsOncePerHour() throws Exception {
        // on Wi-Fi (the app syncs on Wi-Fi only unless told otherwise), an account logged in as the login screen leaves it
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkManager network = NetworkManager.getInstance();
        Util.getEventBus().register(this);
        network.registerWithEmail("ann@example.com", "Ann", "secret1");
        waitFor(() -> events.stream().anyMatch(e -> e instanceof SignUpResultEvent && ((SignUpResultEvent) e).isSuccess));
        network.loginWithEmail("ann@example.com", "secret1");
        waitFor(() -> events.stream().anyMatch(e -> e instanceof LoginResultEvent && ((LoginResultEvent) e).isSuccess));
        User.assignEmailAndPass("ann@example.com", "secret1");
        // Holds the download time from before the job runs, so the wait below can see it move
        // forward.
        Date before = SyncHistory.getLastServerDownloadTime();

        JobService job = runScheduledJob(1002);
        AppFlow.idle(100);
        waitFor(() -> SyncHistory.getLastServerDownloadTime().after(before) && !network.isSychronizing());
        assertTrue(shadowOf(job).getIsJobFinished());

        Date synced = SyncHistory.getLastServerDownloadTime();
        // A second run right after the first falls within the same hour, so it neither starts a
        // sync nor changes the last download time.
        runScheduledJob(1002);
        AppFlow.idle(100);
        assertFalse(network.isSychronizing());
        assertEquals(synced, SyncHistory.getLastServerDownloadTime());
    }

    /** A GSM SMS-DELIVER PDU (no service centre, 7-bit text), as the radio hands it over. */
    static byte[] smsPdu(String from, String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The digits of the number follow its length and another fixed byte, two to a byte with
        // the earlier digit in the low nibble. For "123", this gives 0x21 and then 0xF3, with 0xF
        // filling the last high nibble.
        out.write(0);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int lo = from.charAt(i) - '0', hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(hi << 4 | lo);
        }
        out.write(0);
        out.write(0);
        // Fixed bytes follow here, then the text length counted in characters.
        for (int b : new int[]{0x52, 0x21, 0x61, 0x01, 0x00, 0x00, 0x23}) out.write(b);
        out.write(text.length());
        int acc = 0, bits = 0;
        // Packs each character's low 7 bits at the current bit offset and writes out each full
        // byte. For "Ru", 0x52 | 0x75 << 7 = 0x3AD2, so 0xD2 is written and 6 bits (0x3A) wait for
        // the next character.
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Any leftover bits go out as a last partial byte.
        if (bits > 0) out.write(acc);
        return out.toByteArray();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A push message as Firebase hands it to the app's messaging service. */
    static RemoteMessage push(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments are read as key and value pairs, so an odd count runs past the end of the
        // array.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(data);
    }

    /** The notification shown with this text. */
    static Notification shown(String text) {
        for (Notification n : notifications().getAllNotifications()) {
            // Notifications are matched on their big text, not their plain text.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)))) return n;
        }
        throw new AssertionError("no notification " + text);
    }

    /** The screen the notification opens when tapped (the top of the task it starts). */
    static Intent opens(Notification n) throws Exception {
        // Clearing the started activities first makes the returned intent the one this tap
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        n.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushMessagesBecomeNotificationsAndANewTokenReachesTheServer() throws Exception {
        GcmHelper service = Robolectric.buildService(GcmHelper.class).create().get();
        // each tapped as it comes
        service.onMessageReceived(push("title", "Challenge", "body", "Ann invited you",
                "message", "{\"category\":\"fc\",\"action\":\"detail\",\"params\":42}"));
        // The "fc" detail message opens the challenge screen with its params, 42, as the challenge
        // id.
        Intent detail = opens(shown("Ann invited you"));
        assertEquals(FriendChallengeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(42, detail.getIntExtra("Challenge_detail_id", 0));
        service.onMessageReceived(push("title", "A new version is out",
                "message", "{\"category\":\"upgrade\",\"android\":\"6.39.0\"}"));
        assertEquals(ArchonActivity.class.getName(), opens(shown("A new version is out")).getComponent().getClassName());
        // Of the four messages, this upgrade message is the one that shows nothing, which is why
        // the count below is three.
        service.onMessageReceived(push("title", "Already installed",
                "message", "{\"category\":\"upgrade\",\"android\":\"6.38.461\"}"));
        // A message carrying the notification keys, with no app message field, still yields a
        // notification that opens the main screen.
        service.onMessageReceived(push("gcm.n.e", "1", "gcm.n.title", "Hello", "gcm.n.body", "Keep moving"));
        assertEquals(ArchonActivity.class.getName(), opens(shown("Keep moving")).getComponent().getClassName());
        assertEquals(3, notifications().getAllNotifications().size());

        service.onNewToken("fcm-token-1");
        // The new token is waited for on the server under this device's UUID.
        waitFor(() -> "fcm-token-1".equals(server.pushToken(SharePreferenceManager.getDeviceUuid())));
    }
}
