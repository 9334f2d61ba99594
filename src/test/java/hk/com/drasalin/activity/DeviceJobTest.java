/*
 * Drives the whole app under Robolectric through the device screens: the Settings tab, My devices,
 * pairing, band sync, server sync and firmware upgrade. Each test checks what reached the band
 * object and what the database and screens show afterwards. Setup grants the Bluetooth and
 * location permissions, binds the Bluetooth service, marks the profile as filled in and subscribes
 * to job-completion events. Teardown lets pending work run, unsubscribes and resets the Bluetooth
 * layer. The static helpers (settingsRow, tap, click, press, waitFor, dialogMessage, text,
 * pairedBand) are shared with DeviceSettingsJobTest, which makes its own instance of this class to
 * reuse setup and teardown.
 */
package hk.com.drasalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.BleUpgrade.DfuService;
import hk.com.drasalin.BleUpgrade.NotificationActivity;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.BleApp;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.events.BLERequestResultEvents.BLEJobCompletedEvent;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SchoolAward;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.User;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.joda.time.LocalDateTime;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.ble.BleDeviceStandIn;
import standin.ble.CyclingSensorStandIn;
import standin.ble.JR01RopeStandIn;
import standin.ble.L28HWristbandStandIn;
import standin.ble.L38TBandStandIn;
import standin.server.BackendStandIn;

/** My devices, pairing a wristband, a bike sensor and a rope, band sync and server sync. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobTest {

    @Before
    public void userWithProfile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // permissions granted before, so the app binds its Bluetooth service as it starts
        BleApp.bind();
        // Setting isInit to PERSON_INFO_IS_INIT and saving it marks the stored profile as filled
        // in before any screen opens. The tests later read weight, step target and other values
        // from this same record.
        PersonalInfo info = PersonalInfo.getPersonInfo();
        info.isInit = PersonalInfo.PERSON_INFO_IS_INIT;
        info.save();
        // resetBle undoes this registration. Without that, this instance would stay subscribed
        // into later tests.
        Util.getEventBus().register(this);
    }

    /** The sync jobs that ended with an error. */
    final List<BLEJobCompletedEvent> failures = new CopyOnWriteArrayList<>();

    /**
     * Only failed sync jobs are kept. An event with a null exception, or one from another job such
     * as pairing, is ignored, so failures.size() counts failed band syncs alone.
     */
    public void onEvent(BLEJobCompletedEvent e) {
        // The CopyOnWriteArrayList lets an add from whatever thread posts the event be read by the
        // test without locking.
        if (e.exception != null && e.archonBLEJob instanceof SyncBraceletJob) failures.add(e);
    }

    @After
    public void resetBle() {
        // Gives in-flight jobs 100 ms of app time to end before the listener is removed and the
        // Bluetooth state is reset.
        AppFlow.idle(100);
        Util.getEventBus().unregister(this);
        // the rope pairing screen also scans for JR02 ropes
        ArchonBLE.getInstance().stopScan("jr02_ble_manager");
        BleApp.reset();
    }

    /** The app's start, then the Settings tab and one of its rows. */
    static Activity settingsRow(int rowId) {
        // Starts at the splash screen, as a cold launch does, and waits up to 20 s of app time, in
        // 500 ms steps, until the splash screen has queued the main screen.
        Activity splash = AppFlow.start(SplashActivity.class, new Intent());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 500);
        Activity main = AppFlow.next(splash);
        AppFlow.idle(1000);
        // getNextStartedActivity removes each queued start, so this empty loop drains all of them,
        // including the first-run help page. Without it, the AppFlow.next below would hand back
        // that help page instead of the Settings row's screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the first-run help page opened over the main screen
        }
        // Opens the Settings tab and gives it 500 ms before the row is clicked. The row is clicked
        // directly and its screen is taken at once.
        tap(main, R.id.button_to_setting);
        AppFlow.idle(500);
        main.findViewById(rowId).performClick();
        return AppFlow.next(main);
    }

    /** Taps a view and lets the app handle it (ButterKnife drops a second tap until then). */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppFlow.idle(100);
    }

    static Activity click(Activity a, int id) {
        // Returns what AppFlow.next reports as started from a. Callers compare its class to check
        // where the tap led.
        tap(a, id);
        return AppFlow.next(a);
    }

    /** The state pairing leaves: the band's row, active under the id it answered. */
    public static ArchonDevice pairedBand(L28HWristbandStandIn band) {
        // The version joins major and minor with a dot; for example, 2 and 11 give "2.11".
        return pairedBand(band, ArchonDevice.DEVICE_TYPE_L28H, band.deviceId, band.versionMajor + "." + band.versionMinor);
    }

    public static ArchonDevice pairedBand(BleDeviceStandIn band, int type, String deviceId, String version) {
        // Builds the device row directly, with no Bluetooth traffic, from a null first argument,
        // the band's name, its type and its MAC address.
        ArchonDevice device = new ArchonDevice(null, band.name, type, band.address);
        device.softwareVersion = version;
        // The row is saved first and given its device id afterwards. The profile's active id is
        // then set to that same id, so My devices shows this band, as
        // myDevicesListsThePairedBandAndRemovesIt checks.
        device.save();
        device.updateDeviceId(deviceId);
        PersonalInfo.getPersonInfo().updateActiveDeviceId(deviceId);
        return device;
    }

    /** Lets the app run, its clock stepping stepMillis every 20 ms, until done (20 s at most). */
    static void waitFor(BooleanSupplier done, long stepMillis) {
        // A 20000 ms limit in 200 ms steps comes to about 100 steps. On failure the error carries
        // the alert then on screen, or null, so a failed wait shows which message the app put up
        // instead.
        if (!AppFlow.runUntil(done, 20000, stepMillis)) {
            throw new AssertionError("condition not reached; on screen: " + dialogMessage());
        }
    }

    static void press(int button) {
        // Clicks a button, such as BUTTON_POSITIVE, of the most recent alert dialog, then idles
        // 100 ms so its click handler runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppFlow.idle(100);
    }

    /** The message of the alert on screen, or null. */
    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A latest dialog that is no longer showing counts as none, so a wait for a message cannot
        // be met by an alert the test already closed. String.valueOf turns an alert with no
        // message into the text "null", not null.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static String text(Activity a, int id) {
        // The cast throws ClassCastException for an id that names another kind of view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the pair button of the first row the pairing list shows. */
    static void pairFirstRow(Activity pair3) {
        // Waits in 200 ms steps until the adapter holds a row. It then builds row 0's view from
        // the adapter and clicks its pair button. That view is not the one on screen, so only
        // listeners set in getView take part.
        ListView list = pair3.findViewById(R.id.pair_device_list_view);
        waitFor(() -> list.getAdapter().getCount() > 0, 200);
        list.getAdapter().getView(0, null, list).findViewById(R.id.device_pair_button).performClick();
    }

    @Test
    public void myDevicesListsThePairedBandAndRemovesIt() {
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:01:02", "AT01-L");
        pairedBand(band);
        Activity devices = settingsRow(R.id.setting_device);
        // While a band is paired, My devices shows its device id and hides the add button.
        assertEquals(band.deviceId, text(devices, R.id.select_device_type_bracelet_info_serial_text));
        assertEquals(View.GONE, devices.findViewById(R.id.select_device_type_bracelet_add).getVisibility());

        // Remove asks for confirmation. The positive button clears the active band; after that the
        // add button shows again and leads to the first pairing screen.
        tap(devices, R.id.select_device_type_bracelet_remove);
        press(DialogInterface.BUTTON_POSITIVE);

        assertNull(DataManager.getDataManager().getActiveArchonDevice());
        assertEquals(View.VISIBLE, devices.findViewById(R.id.select_device_type_bracelet_add).getVisibility());
        assertEquals(DevicePair1Activity.class, click(devices, R.id.select_device_type_bracelet_add).getClass());
    }

    /** Pairing sets the band's clock and notifications, and gives it the weight in its unit (10 g). */
    @Test
    public void pairWristbandThroughThreeScreens() throws Exception {
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:01:01", "AT01-P");
        Activity devices = settingsRow(R.id.setting_device);
        // The three pairing screens: pick the band kind, choose device1_pic, then confirm, which
        // opens the scanning screen.
        Activity pair1 = click(devices, R.id.select_device_type_bracelet_add);
        Activity pair2 = click(pair1, R.id.device1_pic);
        Activity pair3 = click(pair2, R.id.confirm_button);
        // the user looks away while the screen searches, longer than the app's 5 s pause between scans
        AppFlow.leaveAndReturn(pair3, 5500);
        // The band advertises only after the user comes back, so the pairing has to come from a
        // scan started after the pause.
        band.advertise();
        String success = pair3.getString(R.string.pair_success);
        waitFor(() -> success.equals(dialogMessage()), 200);
        // The weight goes out at index 5 of the user info the band received, scaled by 100; a
        // stored weight of 45 must arrive as 4500.
        assertEquals(PersonalInfo.getPersonInfo().weight * 100, band.userInfo[5]);
        // A non-null time and a non-negative notification option show that both writes reached the
        // band.
        assertTrue(band.time != null && band.notificationOptions >= 0);
        press(DialogInterface.BUTTON_POSITIVE);

        Activity settings = AppFlow.next(pair3);
        assertEquals(DeviceSettingActivity.class, settings.getClass());
        // the band's row is saved as the pairing job ends
        waitFor(() -> DataManager.getDataManager().getActiveArchonDevice() != null
                && band.deviceId.equals(DataManager.getDataManager().getActiveArchonDevice().deviceId), 50);
        // Checked after the wait: the band's step target has to equal the profile's.
        assertEquals(PersonalInfo.getPersonInfo().targetSteps, band.targetSteps);
        // opened from Settings, so Back returns to My devices
        settings.onBackPressed();
        assertEquals(SelectPairTypeActivity.class, AppFlow.next(settings).getClass());
    }

    @Test
    public void pairBikeSensorAndRopeFromTheList() {
        CyclingSensorStandIn sensor = new CyclingSensorStandIn("C0:18:16:00:01:03", "BM01");
        JR01RopeStandIn rope = new JR01RopeStandIn("C0:53:01:00:01:04", "JR01");
        Activity devices = settingsRow(R.id.setting_device);
        // The bike's add button leads to a screen whose confirm opens the list of found sensors.
        // The nested clicks go through both screens.
        Activity pair3 = click(click(devices, R.id.select_device_type_bike_add), R.id.confirm_button);
        // The sensor advertises before the list is read, so pairFirstRow finds it as row 0.
        sensor.advertise();
        pairFirstRow(pair3);
        String success = pair3.getString(R.string.pair_success);
        waitFor(() -> success.equals(dialogMessage()), 200);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DeviceSettingActivity.class, AppFlow.next(pair3).getClass());
        // The sensor is stored as the active biking device, separately from any band.
        assertEquals(sensor.address, ArchonDevice.getActiveBikingDevice().macAddress);

        // The rope is added from the same My devices screen, which is still open behind the bike's
        // screens.
        Activity ropePair = click(devices, R.id.select_device_type_rope_add);
        rope.advertise();
        pairFirstRow(ropePair);
        waitFor(() -> success.equals(dialogMessage()), 200);
        press(DialogInterface.BUTTON_POSITIVE);
        // After its success alert is dismissed, the rope's pairing screen is finishing.
        assertTrue(ropePair.isFinishing());
        assertEquals(rope.address, ArchonDevice.getActiveRopeDevice().macAddress);
    }

    @Test
    public void syncTheBandShowsBatteryAndDate() {
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:01:05", "AT01-S");
        // The band reports these values on sync. The screen must show the battery as "60%", and
        // the dashboard must show today's 4321 steps.
        band.battery = 60;
        band.steps = 4321;
        // a night from 20:00 to 04:00, ended by a type 16 record
        Date night = new Date(DateUtil.getStartOfTheDay(new Date()).getTime() - 4 * 3600000);
        band.addSleepRecord(1, night);
        band.addSleepRecord(0, new Date(night.getTime() + 4 * 3600000));
        band.addSleepRecord(16, new Date(night.getTime() + 8 * 3600000));
        pairedBand(band);
        // Advertising before the screen opens lets the sync find the band in range.
        band.advertise();
        Activity sync = settingsRow(R.id.setting_device_sync_box);
        tap(sync, R.id.sync_device_box);
        String done = sync.getString(R.string.succeed_to_sync_bracelet);
        waitFor(() -> done.equals(dialogMessage()), 50);

        assertEquals("60%", text(sync, R.id.battery_value));
        // After a successful sync, the last-sync date is a timestamp of the form yyyy-MM-dd
        // HH:mm:ss.
        assertTrue(text(sync, R.id.last_device_sync_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(4321, DataManager.getDataManager().getSportsDashBoardData(new Date()).steps);
        // The session runs from 20:00 to 04:00, so its total is 480: eight hours in minutes.
        assertEquals(480, SleepSummaryData.getSessionDataList(night, new Date()).get(0).totalTime);
    }

    /** Band sync with a band of the L38T family; the school-award stars are computed at the sync's end. */
    @Test
    public void syncAnL38TFamilyBandSavesItsRecordsAndComputesAwardStars() {
        SchoolAward award = new SchoolAward();
        award.awardDate = new LocalDateTime(2025, 6, 1, 0, 0).toDate();
        award.totalStars = 5;
        award.save();
        // a pupil of the award school
        User.assignDomain(1);
        // MediaJobTest.pairBand stores the band as an AM04 and returns it. inRange is called only
        // after the records are loaded, so the sync on connect carries them.
        L38TBandStandIn band = MediaJobTest.pairBand(ArchonDevice.DEVICE_TYPE_AM04, "AM04-S", "C0:38:00:00:01:05");
        band.battery = 60;
        band.steps = 4321;
        // now and hour are in milliseconds, so now - 2 * hour is two hours ago.
        long now = System.currentTimeMillis(), hour = 3600000;
        band.addSportsRecord(new Date(now - 2 * hour), 120, 5.5f);
        band.addHeartRateRecord(new Date(now - hour), 72);
        band.addSleepRecord(new Date(now - 8 * hour), 1);
        band.addSleepRecord(new Date(now - 6 * hour), 2);
        // awake: the night's session ends
        band.addSleepRecord(new Date(now - 5 * hour), 4);
        // the app syncs the band as it connects, then the user syncs it from the screen
        MediaJobTest.inRange(band);
        Activity sync = settingsRow(R.id.setting_device_sync_box);
        tap(sync, R.id.sync_device_box);
        String done = sync.getString(R.string.succeed_to_sync_bracelet);
        waitFor(() -> done.equals(dialogMessage()), 50);

        assertEquals("60%", text(sync, R.id.battery_value));
        assertEquals(4321, DataManager.getDataManager().getSportsDashBoardData(new Date()).steps);
        // The records run from now-8h to the awake record at now-5h, so the session totals 180
        // minutes, three hours. The query from now-9h starts before the session does.
        assertEquals(180, SleepSummaryData.getSessionDataList(new Date(now - 9 * hour), new Date(now)).get(0).totalTime);
        // The one heart-rate record, an hour ago, lies inside the two-hour window.
        assertEquals(72, HeartrateData.heartrateData(new Date(now - 2 * hour), new Date(now)).get(0).heartrate);
        // each campaign day since the last award (1 to 6 June 2025) gets its stars
        waitFor(() -> SchoolAward.getLatestAwards().size() == 6, 50);
    }

    @Test
    public void silentBandFailsTheSyncOnce() {
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:01:06", "AT01-Q");
        // The band is set not to answer, so the sync can end only through its timeout.
        band.answering = false;
        pairedBand(band);
        band.advertise();
        Activity sync = settingsRow(R.id.setting_device_sync_box);
        tap(sync, R.id.sync_device_box);
        String failed = sync.getString(R.string.fail_to_sync_bracelet_warning);
        waitFor(() -> failed.equals(dialogMessage()), 20);
        // Counts the dialogs shown once the warning is up, then runs 30 s of app time. An
        // unchanged count shows that the failure is not reported a second time.
        int shown = ShadowDialog.getShownDialogs().size();
        AppFlow.idle(30000);

        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Exactly one failed SyncBraceletJob event arrives, and its exception carries the timeout
        // message.
        assertEquals(1, failures.size());
        assertEquals("timeout for communication task.", failures.get(0).exception.getMessage());
        // A failed sync leaves the last-sync date at the never-synced text.
        assertEquals(sync.getString(R.string.has_never_sync), text(sync, R.id.last_device_sync_date));
    }

    /** A write the phone's Bluetooth cannot start fails that sync alone: the next sync's writes go out. */
    @Test
    public void writeThatCannotStartFailsOnlyItsSync() {
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:01:09", "AT01-W");
        pairedBand(band);
        band.advertise();
        Activity sync = settingsRow(R.id.setting_device_sync_box);
        String done = sync.getString(R.string.succeed_to_sync_bracelet);
        tap(sync, R.id.sync_device_box);
        // The first sync has to succeed so that a GATT connection to the band exists. Its shadow
        // is the first in the remote device's list.
        waitFor(() -> done.equals(dialogMessage()), 50);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowBluetoothGatt gatt = Shadow.extract(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(band.address))
                .getBluetoothGatts().get(0));
        // the phone's Bluetooth stack refuses to start the writes
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        tap(sync, R.id.sync_device_box);
        waitFor(() -> sync.getString(R.string.fail_to_sync_bracelet_warning).equals(dialogMessage()), 50);
        press(DialogInterface.BUTTON_POSITIVE);

        // With writes accepted again, the third sync must succeed, so the refusal left nothing
        // behind that blocks later writes.
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        tap(sync, R.id.sync_device_box);
        waitFor(() -> done.equals(dialogMessage()), 50);
    }

    @Test
    public void syncWithNoBandPairedSaysSo() {
        Activity sync = settingsRow(R.id.setting_device_sync_box);
        tap(sync, R.id.sync_device_box);
        // No wait is needed: with no band paired, the warning shows as soon as the button is
        // tapped.
        assertEquals(sync.getString(R.string.no_device_pairing_warning), dialogMessage());
    }

    @Test
    public void serverSyncFinishesAndShowsItsTime() throws Exception {
        BackendStandIn server = BackendStandIn.start(0, new JSONObject());
        // NetworkManager is pointed at the local server through a system property. The finally
        // block stops the server even when an assertion fails.
        System.setProperty(NetworkManager.SERVER_PROPERTY, server.origin());
        try {
            User user = User.getUser();
            // The user gets id 7 and an e-mail login, then registers with the server. The 2 s of
            // app time lets that request run before the screens open.
            user.userId = 7;
            user.save();
            User.assignEmailAndPass("ann@example.com", "secret1");
            NetworkManager.getInstance().registerWithEmail("ann@example.com", "Ann", "secret1");
            AppFlow.idle(2000);
            Activity sync = settingsRow(R.id.setting_device_sync_box);
            // on mobile data: the user lets the sync use it
            tap(sync, R.id.sync_use_wifi_switch);
            tap(sync, R.id.sync_server_bar);
            // a second tap while the first sync runs gets the code for "in progress"
            tap(sync, R.id.sync_server_bar);
            assertEquals(sync.getString(R.string.server_sync_in_progress), dialogMessage());

            // The in-progress flag drops when the sync ends. The extra 200 ms lets the screen show
            // the sync time.
            waitFor(() -> !NetworkManager.getInstance().isSychronizing(), 100);
            AppFlow.idle(200);
            assertTrue(text(sync, R.id.last_server_sync_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void firmwareUpgradeStartsNordicDfuWithTheBundledFile() {
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:01:07", "AT01-U");
        pairedBand(band);
        Activity devices = settingsRow(R.id.setting_device);
        Activity upgrade = click(devices, R.id.upgrade_firmware_label);
        // the band waits in its boot loader, advertising Nordic's DFU service
        new BleDeviceStandIn("C0:28:48:00:01:08", "DfuTarg", UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123")) {
            @Override
            protected void onWrite(UUID characteristic, byte[] value) {
            }
        }.advertise();
        tap(upgrade, R.id.start_upgrade_button);
        Intent[] dfu = new Intent[1];
        // Each poll drains the queued service starts and keeps the DfuService one. dfu is a
        // one-element array because the lambda cannot assign a local variable.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(DfuService.class.getName())) dfu[0] = i;
            }
            return dfu[0] != null;
        }, 50);

        // The DFU service is aimed at the boot loader's address, not at the band's paired address,
        // and at the bundled l28h_2_11 resource.
        assertEquals("C0:28:48:00:01:08", dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(R.raw.l28h_2_11, dfu[0].getIntExtra(DfuBaseService.EXTRA_FILE_RES_ID, 0));

        // the DFU progress notification opens the upgrade screen over the main screen
        AppFlow.start(NotificationActivity.class, new Intent().putExtras(dfu[0]));
        List<String> opened = new ArrayList<>();
        // Drains every activity start the notification screen queued. The main screen and the
        // upgrade screen must both be among them, in any order.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened.add(i.getComponent().getClassName());
        }
        assertTrue(opened.containsAll(Arrays.asList(ArchonActivity.class.getName(), UpgradeFirmwareActivity.class.getName())));
    }
}
