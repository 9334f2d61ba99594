package hk.com.drasalin.ble;

import static hk.com.drasalin.AppFlow.runUntil;
import static hk.com.drasalin.AppFlow.waitFor;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.Job.PairDeviceJob;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.ble.biking.BikingBLEManager;
import hk.com.drasalin.ble.events.BicycleReadingEvent;
import hk.com.drasalin.ble.rope.JR01BLEManager;
import hk.com.drasalin.ble.rope.RopeBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents.BLEJobCompletedEvent;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ble.CyclingSensorStandIn;
import standin.ble.JR01RopeStandIn;
import standin.ble.L28HWristbandStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth jobs against the device stand-ins, through ArchonBLE and the app's BLE service as the
 * application binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceJobsTest {
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final Recorder recorder = new Recorder(events);

    public static class Recorder {
        private final List<Object> events;

        Recorder(List<Object> events) {
            this.events = events;
        }

        public void onEvent(Object event) {
            events.add(event);
        }
    }

    @Before
    public void bindService() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Util.getEventBus().register(recorder);
        ArchonApplication.getInstance().setupBLEService();
        // the service bound for this test's application (ArchonBLE outlives it)
        waitFor(() -> ArchonBLE.getInstance().manager != null
                && ArchonBLE.getInstance().manager.getApplication() == ArchonApplication.getInstance(), 20);
    }

    @After
    public void unbindService() {
        Util.getEventBus().unregister(recorder);
        BleApp.reset();
    }

    @Test
    public void pairJobPairsTheWristband() {
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:00:01", "AT01-P");
        band.advertise();
        ArchonBLE.getInstance().startScan(ArchonBLE.WRISTBAND_BLE_MANAGER);
        waitFor(() -> !ArchonBLE.getInstance().getBraceletDeviceList().isEmpty(), 20);
        ArchonBLE.getInstance().stopScan(ArchonBLE.WRISTBAND_BLE_MANAGER);
        // the Bluetooth thread stores the sighted band before the user can pick it
        BleApp.settle();

        ArchonDevice device = ArchonBLE.getInstance().getBraceletDeviceList().get(0);
        PairDeviceJob job = device.bleManager().getPairDeviceJob();
        job.shouldClearData = false;
        assertEquals(1, job.start());
        BLEJobCompletedEvent done = completion(job, 20);

        assertNull(done.exception);
        assertEquals(band.deviceId, DataManager.getDataManager().getActiveArchonDevice().deviceId);
        assertEquals(PersonalInfo.getPersonInfo().targetSteps, band.targetSteps);
        assertEquals(PersonalInfo.getPersonInfo().weight * 100, band.userInfo[5]);
        assertTrue(band.time != null && band.notificationOptions >= 0);
    }

    @Test
    public void syncJobStoresTheWristbandSteps() {
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:00:02", "AT01-S");
        band.steps = 4321;
        band.calories = 210;
        band.battery = 60;
        band.addSportsRecord(1, new Date(System.currentTimeMillis() - 3600000), 120, 5.5f);
        SyncBraceletJob job = pairedBraceletManager(band).getSyncBraceletJob();
        assertEquals(1, job.start());
        BLEJobCompletedEvent done = completion(job, 20);

        assertNull(done.exception);
        assertEquals(4321, DataManager.getDataManager().getSportsDashBoardData(new Date()).steps);
        assertEquals(60, job.batteryLevel);
        assertTrue(band.sportsRecords.isEmpty());
    }

    @Test
    public void silentWristbandFailsTheSyncOnce() {
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:00:03", "AT01-Q");
        band.answering = false;
        SyncBraceletJob job = pairedBraceletManager(band).getSyncBraceletJob();
        assertEquals(1, job.start());
        BLEJobCompletedEvent done = completion(job, 500);
        runUntil(() -> false, 3000, 500);

        assertEquals(1, completions(job).size());
        assertTrue(done.exception instanceof BraceletBLEManager.BLECommunicationException);
        assertEquals("timeout for communication task.", done.exception.getMessage());
    }

    @Test
    public void writeThatCannotStartFailsOnlyItsJob() {
        L28HWristbandStandIn band = new L28HWristbandStandIn("C0:28:48:00:00:06", "AT01-W");
        SyncBraceletJob job = pairedBraceletManager(band).getSyncBraceletJob();
        ShadowBluetoothGatt gatt = Shadow.extract(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(band.address))
                .getBluetoothGatts().get(0));
        // the phone's Bluetooth stack refuses to start the writes
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        assertEquals(1, job.start());
        assertNotNull(completion(job, 20).exception);

        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        events.clear();
        assertEquals(1, job.start());
        assertNull(completion(job, 20).exception);
    }

    @Test
    public void bikeSensorRevolutionsReachTheApp() {
        CyclingSensorStandIn sensor = new CyclingSensorStandIn("C0:18:16:00:00:04", "BM01");
        sensor.advertise();
        BikingBLEManager bike = BikingBLEManager.getInstance();
        bike.startScan();
        waitFor(() -> ArchonDevice.getArchonDeviceByMacAddress(sensor.address) != null, 20);
        bike.pairDevice(ArchonDevice.getArchonDeviceByMacAddress(sensor.address));
        waitFor(sensor::subscribed, 20);

        sensor.revolutions(1200, 2048, 340, 3072);
        waitFor(() -> !of(BicycleReadingEvent.class).isEmpty(), 20);

        assertTrue(of(BikingBLEManager.BikingPairResultEvent.class).get(0).isSuccess);
        BicycleReadingEvent reading = of(BicycleReadingEvent.class).get(0);
        assertArrayEquals(new long[]{1200, 2048, 340, 3072},
                new long[]{reading.wheelVal, reading.lastWheelTime, reading.crankVal, reading.lastCrankTime});
    }

    @Test
    public void ropeJumpsReachTheApp() {
        JR01RopeStandIn rope = new JR01RopeStandIn("C0:53:01:00:00:05", "JR01");
        JR01BLEManager jr01 = JR01BLEManager.getInstance();
        rope.advertise();
        jr01.startScan();
        waitFor(() -> ArchonDevice.getArchonDeviceByMacAddress(rope.address) != null, 20);
        RopeBLEManager.pairDevice(ArchonDevice.getArchonDeviceByMacAddress(rope.address));
        assertTrue(of(RopeBLEManager.RopePairResultEvent.class).get(0).isSuccess);

        // the measure screen: connect to the active rope when it is seen, then start a session
        RopeBLEManager.getActiveInstance().setShouldAutoConnect(true);
        rope.advertise();
        waitFor(rope::subscribed, 20);
        jr01.startSession(RopeBLEManager.TargetType.Jumps, 100);
        waitFor(() -> rope.clears > 0 && rope.weight > 0, 20);
        rope.jump(70000);
        waitFor(() -> !of(RopeBLEManager.JumpingRopeReadEvent.class).isEmpty(), 100);
        jr01.stopSession();

        assertEquals(70000, of(RopeBLEManager.JumpingRopeReadEvent.class).get(0).jumps);
    }

    /**
     * The state pairing leaves (the band's row, active under the id it answered), with the band nearby:
     * taking the manager makes the app look for its band, and it connects when it sees it.
     */
    private BraceletBLEManager pairedBraceletManager(L28HWristbandStandIn band) {
        ArchonDevice device = new ArchonDevice(null, band.name, ArchonDevice.DEVICE_TYPE_L28H, band.address);
        device.save();
        device.updateDeviceId(band.deviceId);
        PersonalInfo.getPersonInfo().updateActiveDeviceId(band.deviceId);
        band.advertise();
        BraceletBLEManager manager = DataManager.getDataManager().getActiveArchonDevice().bleManager();
        waitFor(() -> manager.isDeviceConnected() && band.subscribed(), 20);
        shadowOf(ArchonBLE.getInstance().handlerThread.getLooper()).idle();
        return manager;
    }

    private BLEJobCompletedEvent completion(ArchonBLEJob job, long stepMillis) {
        waitFor(() -> !completions(job).isEmpty(), stepMillis);
        return completions(job).get(0);
    }

    private List<BLEJobCompletedEvent> completions(ArchonBLEJob job) {
        List<BLEJobCompletedEvent> out = new ArrayList<>();
        for (BLEJobCompletedEvent e : of(BLEJobCompletedEvent.class)) {
            if (e.archonBLEJob == job) out.add(e);
        }
        return out;
    }

    private <T> List<T> of(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object e : events) {
            if (type.isInstance(e)) out.add(type.cast(e));
        }
        return out;
    }
}
