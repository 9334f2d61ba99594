/*
 * Shared base for the jump-rope BLE managers. Static helpers pair a rope, record the outcome on
 * its ArchonDevice row, and pick the JR01 or JR02 singleton from the database's active rope
 * device. Instance methods react to BLE callbacks for discovery, connection and disconnection.
 * Pairing starts in pairDevice, which marks the row active before the lookup, sets isPairing and
 * hands off to the subclass; a later failure or a pairDeviceResult call clears isPairing and
 * writes the final active flag. Results and link changes reach listeners as events posted on
 * Util.getEventBus(), while the session, pause and screen flags are plain per-manager state.
 */
package hk.com.drasalin.ble.rope;

import android.util.Log;

import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.utils.Util;
import hk.teldato.ble.ILBLECharacteristic;
import hk.teldato.ble.ILBLEDevice;

import java.util.Date;

public abstract class RopeBLEManager {
    private static final String TAG = "RopeBLEManager";


    /**
     * isPairing switches failedToConnectDevice, didDisconnectDevice and didConnectDevice into
     * their pairing paths. pairDevice sets it and pairDeviceResult clears it on the active
     * manager.
     */
    private boolean isPairing, isMeasuring, isDownloading;
    private boolean inMeasurementScreen;
    /**
     * True only when the current pause was requested with isManual true; resumeSession and an
     * automatic pause both leave it false.
     */
    private boolean isManualPause;
    /**
     * Off by default, so didDiscoverDevice only records devices until setShouldAutoConnect(true)
     * is called.
     */
    private boolean shouldAutoConnect = false;

    /**
     * The row is marked active first because getActiveInstance finds its manager through the
     * active rope device in the database. If that lookup gives no manager, failure is reported at
     * once via pairDeviceResult, which also clears the active flag again.
     */
    public static void pairDevice(ArchonDevice archonDevice) {
        String debug = String.format("pairDevice: name:%s mac:%s", archonDevice.name, archonDevice.macAddress);
        Log.i(TAG, debug);
        RopeBLEManager.setActiveRopeDevice(archonDevice.macAddress, true);
        RopeBLEManager ropeBLEManager = RopeBLEManager.getActiveInstance();
        if (null == ropeBLEManager) {
            Log.e(TAG, "pairDevice: cannot get ropeBLEManager");
            RopeBLEManager.pairDeviceResult(archonDevice.macAddress, false);
        } else {
            ropeBLEManager.setIsPairing(true);
            ropeBLEManager.onPairDevice(archonDevice);
        }
    }

    /**
     * isPairing is cleared on the active manager before the flag is rewritten, because after a
     * failure this row is inactive and getActiveInstance would no longer return its manager.
     * Success leaves the device active and failure leaves it inactive; in both cases one
     * RopePairResultEvent is posted.
     */
    public static void pairDeviceResult(String macAddress, boolean isSuccess) {
        String debug = String.format("pairDeviceResult:%d", isSuccess ? 1 : 0);
        Log.i(TAG, debug);
        RopeBLEManager ropeBLEManager = RopeBLEManager.getActiveInstance();
        // No manager exists when the device is not an active rope device
        if (ropeBLEManager != null) {
            ropeBLEManager.setIsPairing(false);
        }
        RopeBLEManager.setActiveRopeDevice(macAddress, isSuccess);
        Util.getEventBus().post(new RopePairResultEvent(isSuccess));
    }

    /**
     * The row is looked up by exact MAC; an unknown address only logs an error and changes
     * nothing. A found row is saved whether or not its flag changed.
     */
    public static void setActiveRopeDevice(String macAddress, boolean isActive) {
        String debug = String.format("setActiveRopeDevice:%d", isActive ? 1 : 0);
        Log.i(TAG, debug);
        ArchonDevice archonDevice = ArchonDevice.getArchonDeviceByMacAddress(macAddress);
        if (archonDevice == null) {
            Log.e(TAG, "setActiveRopeDevice: Device not in DB");
            return;
        }
        if (archonDevice.isActive != (isActive ? 1 : 0)) {
            archonDevice.updateIsActive(isActive ? 1 : 0);
        }
        archonDevice.save();
    }

    /**
     * Only cancels the BLE connection; the row's active flag is left as it is.
     */
    private void disconnectDevice(ArchonDevice archonDevice) {
        String situation = String.format("disconnectDevice: %s", archonDevice.macAddress);
        Log.i(TAG, situation);
        ArchonBLE.getInstance().cancelDeviceConnection(archonDevice.macAddress);
    }

    public static class RopeBatteryEvent {
        public int batteryLevel;


        public RopeBatteryEvent(int batteryLevel) {
            this.batteryLevel = batteryLevel;
        }
    }

    public static class RopeDownloadResultEvent {
        public boolean isSuccess;
        public String reason;


        public RopeDownloadResultEvent(boolean isSuccess, String reason) {
            this.isSuccess = isSuccess;
            this.reason = reason;
        }
    }

    public static class RopePairResultEvent {
        public boolean isSuccess;


        public RopePairResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    /**
     * Common supertype for the rope reading and connection-status events.
     */
    public abstract static class JumpingRopeEvent {

    }

    public static class JumpingRopeReadEvent extends JumpingRopeEvent {
        public int day, month, year, actMin, jumps, calories, speed;
        public Date created;


        /**
         * Private, so instances are built through getEmptyEvent or by code inside RopeBLEManager.
         */
        private JumpingRopeReadEvent() {

        }


        /**
         * All counters start at 0 and created is the current time. day, month and year are not
         * set, so they keep the int default 0.
         */
        public static JumpingRopeReadEvent getEmptyEvent() {
            JumpingRopeReadEvent jumpingRopeReadEvent = new JumpingRopeReadEvent();
            jumpingRopeReadEvent.actMin = 0;
            jumpingRopeReadEvent.jumps = 0;
            jumpingRopeReadEvent.calories = 0;
            jumpingRopeReadEvent.speed = 0;

            Date currentDate = new Date();
            jumpingRopeReadEvent.created = currentDate;

            return jumpingRopeReadEvent;
        }


        @Override
        public String toString() {
            return "JumpingRopeReadEvent{" +
                    "day=" + day +
                    ", month=" + month +
                    ", year=" + year +
                    ", actMin=" + actMin +
                    ", jumps=" + jumps +
                    ", calories=" + calories +
                    ", speed=" + speed +
                    ", created=" + created +
                    '}';
        }
    }

    public static class JumpingRopeConnectionStatusEvent extends JumpingRopeEvent {
        public boolean isConnected;


        public JumpingRopeConnectionStatusEvent(boolean isConnected) {
            this.isConnected = isConnected;
        }
    }

    public enum TargetType {
        Time,
        Jumps,
        Calories;

        public static String TIME_STRING = "time";
        public static String JUMPS_STRING = "jumps";
        public static String CALORIES_STRING = "calories";

        /**
         * Exact, case-sensitive match against the three constants, so "jumps" gives Jumps but
         * "Jumps" gives null. Any other string gives null, and a null argument throws
         * NullPointerException at s.equals.
         */
        public static TargetType getTargetTypeFromStringRepresenation(String s) {
            if (s.equals(TIME_STRING))
                return Time;
            else if (s.equals(JUMPS_STRING)) {
                return Jumps;
            } else if (s.equals(CALORIES_STRING)) {
                return Calories;
            } else {
                return null;
            }
        }

        /**
         * Inverse of getTargetTypeFromStringRepresenation, so Calories maps to "calories" and back
         * again.
         */
        public String getStringRepresentation() {
            switch (this) {
                case Time:
                    return TIME_STRING;
                case Jumps:
                    return JUMPS_STRING;
                case Calories:
                    return CALORIES_STRING;
                default:
                    return "";
            }
        }
    }

    public static class RopeModeEvent {
        public TargetType targetType;
        public int targetValue;


        public RopeModeEvent(TargetType targetType, int targetValue) {
            this.targetType = targetType;
            this.targetValue = targetValue;
        }
    }


    /**
     * Chooses the singleton by the device_type of the active rope row: DEVICE_TYPE_JR01 (4) gives
     * JR01BLEManager and DEVICE_TYPE_JR02 (10) gives JR02BLEManager. Returns null when no rope
     * device is active or its type matches neither.
     */
    public static RopeBLEManager getActiveInstance() {
        ArchonDevice archonDevice = ArchonDevice.getActiveRopeDevice();

        if (null == archonDevice) {
            return null;
        }

        switch (archonDevice.deviceType) {
            case ArchonDevice.DEVICE_TYPE_JR01:
                return JR01BLEManager.getInstance();
            case ArchonDevice.DEVICE_TYPE_JR02:
                return JR02BLEManager.getInstance();
            default:
                return null;
        }
    }


    public abstract String getServiceUuid();

    public abstract String getNotifyCharUuid();

    public abstract String getWriteCharUuid();

    public abstract int getDeviceType();

    public abstract String getManagerType();


    public abstract void onPairDevice(ArchonDevice archonDevice);

    /**
     * A disconnect while pairing counts as a failed pairing. When the row exists, that path marks
     * this address inactive, so the active-device check below no longer matches it and no
     * disconnected event is posted. Outside pairing, the event is posted only if the address
     * matches the active rope device, ignoring case.
     */
    public void didDisconnectDevice(ILBLEDevice ILBLEDevice) {
        Log.i(TAG, "didDisconnectDevice" + ILBLEDevice.getAddress());

        if (isPairing()) {
            failedToConnectDevice(ILBLEDevice);
        }

        ArchonDevice archonDevice = ArchonDevice.getActiveRopeDevice();

        if (archonDevice == null)
            return;

        if (archonDevice.macAddress.equalsIgnoreCase(ILBLEDevice.getAddress())) {
            Util.getEventBus().post(new JumpingRopeConnectionStatusEvent(false));
        }
    }


    /**
     * Does nothing when no rope device is active. The row stays active, unlike with
     * unpairActiveDevice.
     */
    public void disconnectActiveDeviceIfAny() {
        ArchonDevice archonDevice = ArchonDevice.getActiveRopeDevice();
        if (null != archonDevice) {
            this.disconnectDevice(archonDevice);
        }
    }

    /**
     * Empty default for write confirmations; subclasses can override it.
     */
    public void didCharacteristicWrite(ILBLEDevice ILBLEDevice, ILBLECharacteristic ILBLECharacteristic) {

    }

    public abstract void didValueOfCharacteristicChanged(ILBLEDevice ILBLEDevice, ILBLECharacteristic ILBLECharacteristic);

    /**
     * Each discovered address gets a row the first time it is seen, with no device id, this
     * manager's device type, inactive, and createdAt set.
     */
    public void didDiscoverDevice(ILBLEDevice ILBLEDevice) {
        String discoverDevice = String.format("didDiscoverDevice: %s", ILBLEDevice.getAddress());
        Log.d(TAG, discoverDevice);

        ArchonDevice archonDevice = ArchonDevice.getArchonDeviceByMacAddress(ILBLEDevice.getAddress());
        if (archonDevice == null) {
            archonDevice = new ArchonDevice(null, ILBLEDevice.getName(), this.getDeviceType(), ILBLEDevice.getAddress());
            archonDevice.createdAt = new Date();
            archonDevice.save();
        }

        ArchonDevice ropeDevice = ArchonDevice.getActiveRopeDevice();
        // Auto-connect needs three things: the flag on, an active rope row, and an exact,
        // case-sensitive MAC match with that row.
        if (shouldAutoConnect && ropeDevice != null && ropeDevice.macAddress.equals(ILBLEDevice.getAddress())) {
            discoverDevice = String.format("about to connectDevice: %s", ILBLEDevice.getAddress());
            Log.d(TAG, discoverDevice);

            ArchonBLE.getInstance().connectDevice(ILBLEDevice.getAddress());
        }
    }

    /**
     * Ignored unless pairing. It stops the scan and reports failure, and pairDeviceResult then
     * clears isPairing when this is the active manager, so a second call does nothing.
     */
    public void failedToConnectDevice(ILBLEDevice ILBLEDevice) {
        if (isPairing()) {
            stopScan();
            RopeBLEManager.pairDeviceResult(ILBLEDevice.getAddress(), false);
        }
    }

    public void didConnectDevice(ILBLEDevice ILBLEDevice) {
        Log.i(TAG, "didConnectDevice" + ILBLEDevice.getAddress());

        // Pairing only stops the scan here; isPairing stays set and no pair result is posted.
        if (isPairing()) {
            stopScan();
        }

        Util.getEventBus().post(new JumpingRopeConnectionStatusEvent(true));
    }


    /**
     * True only when a rope device is active, the BLE layer knows its MAC, and that device reports
     * CONNECTED. Any missing step gives false.
     */
    public boolean isDeviceConnected() {
        ArchonDevice archonDevice = ArchonDevice.getActiveRopeDevice();
        if (null == archonDevice) {
            return false;
        }
        ILBLEDevice ilbleDevice = ArchonBLE.getInstance().getILBLEDeviceFromMacAddress(archonDevice.macAddress);
        if (null != ilbleDevice && ilbleDevice.getDeviceState() == ILBLEDevice.DeviceState.CONNECTED) {
            return true;
        }
        return false;
    }


    public abstract void requestReadBattery();


    public boolean isMeasuring() {
        return isMeasuring;
    }

    public void setIsMeasuring(boolean isMeasuring) {
        this.isMeasuring = isMeasuring;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isPairing() {
        return isPairing;
    }

    public void setIsPairing(boolean pairing) {
        isPairing = pairing;
    }


    /**
     * Both scan methods do nothing when Bluetooth is off. They key the scan by getManagerType, so
     * a stop matches the start made by the same manager type.
     */
    public void startScan() {
        if (ArchonBLE.getInstance().isBluetoothEnabled()) {
            ArchonBLE.getInstance().startScanForRepeatedCallback(this.getManagerType());
        }
    }

    public void stopScan() {
        if (ArchonBLE.getInstance().isBluetoothEnabled()) {
            ArchonBLE.getInstance().stopScan(this.getManagerType());
        }
    }

    /**
     * targetType must not be null, because it is dereferenced for the log line; at this level the
     * session only sets isMeasuring.
     */
    public void startSession(TargetType targetType, float targetValue) {
        Log.i(TAG, String.format("startSession type:%s target:%f", targetType.getStringRepresentation(), targetValue));
        this.setIsMeasuring(true);
    }

    public void stopSession() {
        this.setIsMeasuring(false);
    }


    public boolean isInMeasurementScreen() {
        return inMeasurementScreen;
    }

    public void setInMeasurementScreen(boolean inMeasurementScreen) {
        this.inMeasurementScreen = inMeasurementScreen;
    }


    public void unpairActiveDevice() {
        ArchonDevice archonDevice = ArchonDevice.getActiveRopeDevice();
        if (null != archonDevice) {
            unpairDevice(archonDevice);
        }
    }

    /**
     * The row is made inactive and saved before the link is cancelled, so a later disconnect
     * callback for this address no longer matches the active rope device.
     */
    public void unpairDevice(ArchonDevice archonDevice) {
        Log.i(TAG, "unpairDevice: " + archonDevice.macAddress);

        archonDevice.updateIsActive(ArchonDevice.ARCHON_DEVICE_INACTIVE);
        archonDevice.save();
        this.disconnectDevice(archonDevice);
    }

    public boolean isManualPause() {
        return isManualPause;
    }

    /**
     * An automatic pause (isManual false) also clears any earlier manual-pause flag.
     */
    public void pauseSession(boolean isManual) {
        this.setIsManualPause(isManual);
    }

    public void resumeSession() {
        this.setIsManualPause(false);
    }


    public void setIsManualPause(boolean isManualPause) {
        this.isManualPause = isManualPause;
    }

    public void setShouldAutoConnect(boolean shouldAutoConnect) {
        this.shouldAutoConnect = shouldAutoConnect;
    }


}
