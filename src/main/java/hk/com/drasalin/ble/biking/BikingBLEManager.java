/*
 * Handles a Bluetooth bike sensor on top of the shared ArchonBLE layer. The BLE layer calls the
 * did* callbacks, which store discovered devices, mark the connected device as the active biking
 * device, and turn notifications into BicycleReadingEvent objects. Pairing results, battery level
 * and connection changes go out as event-bus posts of the nested event classes. Callers use the
 * singleton from getInstance to scan, pair, unpair, and toggle auto-connect.
 */
package hk.com.drasalin.ble.biking;

import android.util.Log;

import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.events.BicycleReadingEvent;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.utils.Util;
import hk.teldato.ble.ILBLECharacteristic;
import hk.teldato.ble.ILBLEDevice;

import java.util.Date;

public class BikingBLEManager {

    private static final String TAG = "BikingBLEManager";

    /**
     * These are standard Bluetooth 16-bit UUIDs in base-UUID form for the Cycling Speed and
     * Cadence service, its measurement characteristic, the Battery service and the Battery Level
     * characteristic. The battery check uses equalsIgnoreCase, so the mixed letter case does not
     * matter.
     */
    public static final String SERVICE_UUID = "00001816-0000-1000-8000-00805f9b34fb";
    public static final String NOTIF_CHAR_UUID = "00002a5b-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_SERVICE_UUID = "0000180F-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_CHAR_UUID = "00002A19-0000-1000-8000-00805f9b34fb";

    private static BikingBLEManager instance = null;

    boolean shouldAutoConnect;
    boolean isMeasuring;

    /**
     * Creates the shared manager on first use with auto-connect off, so discovered devices are not
     * connected until setShouldAutoConnect(true) is called.
     */
    public static BikingBLEManager getInstance() {
        if (instance == null) {
            instance = new BikingBLEManager();
            instance.shouldAutoConnect = false;
        }
        return instance;
    }

    private void disconnectDevice(ArchonDevice device) {
        ArchonBLE.getInstance().cancelDeviceConnection(device.macAddress);
    }

    private boolean isValueValid(byte[] data) {
        if (data.length == 0)
            return false;

        /*
        Flags

        0 Wheel Data Present
        1 Crank Data Present
        2-7 Reserved for future definition

        Revolution Data - if only wheel present
        1-4 Cumulative Wheel Revolutions
        5-6 Last Wheel Event Time
        */

        boolean hasCrank = (data[0] & 0x02) > 0;
        // The accepted lengths are: the flags byte plus 2+2 crank bytes (5), plus 4+2 wheel bytes
        // (7), or all of them (11). If neither flag bit is set, the data is rejected, so the
        // parser can index without bounds checks.
        boolean hasWheel = (data[0] & 0x01) > 0;

        if (hasCrank && !hasWheel && (data.length == 11 - 6))
            return true;

        if (!hasCrank && hasWheel && (data.length == 11 - 4))
            return true;

        if (hasCrank && hasWheel && (data.length == 11))
            return true;

        return false;
    }

    private void pairDeviceResult(boolean isSuccess) {
        Util.getEventBus().post(new BikingBLEManager.BikingPairResultEvent(isSuccess));
    }

    /**
     * The first connection to an inactive device marks it active and reports a successful pairing.
     * A reconnection only reports the connection status.
     */
    public void didConnectDevice(ILBLEDevice device) {
        stopScan();
        ArchonDevice ad = ArchonDevice.getArchonDeviceByMacAddress(device.getAddress());
        if (ad.isActive != 1) {
            ad.updateIsActive(1);
            pairDeviceResult(true);
        }
        ad.save();

        Util.getEventBus().post(new BikingBLEManager.BikingConnectionStatusChangedEvent(true));
    }

    public void didDisconnectDevice(ILBLEDevice device) {

        // A disconnect when no active biking device exists is reported as a failed pairing.
        // Otherwise only the active device's own disconnect is posted.
        ArchonDevice ad = ArchonDevice.getActiveBikingDevice();
        if (ad != null) {
            if (ad.macAddress.equals(device.getAddress())) {
                Util.getEventBus().post(new BikingBLEManager.BikingConnectionStatusChangedEvent(false));
            }
        } else {
            Log.e(TAG, "no active bike meter, pair failed?");
            pairDeviceResult(false);
        }
    }

    public void didDiscoverDevice(ILBLEDevice device) {

        // Each unknown address seen in a scan is saved as a new ArchonDevice with type value 3, so
        // later lookups by address find it.
        ArchonDevice archonDevice = ArchonDevice.getArchonDeviceByMacAddress(device.getAddress());
        if (archonDevice == null) {
            String msg = String.format("did discover biking device: %s", device.getAddress());
            archonDevice = new ArchonDevice(null, device.getName(), 3, device.getAddress());
            archonDevice.createdAt = new Date();
            archonDevice.save();
        }

        ArchonDevice ad = ArchonDevice.getActiveBikingDevice();
        // Reconnects only when auto-connect is on and the discovered address is the active biking
        // device.
        if (shouldAutoConnect && ad != null && ad.macAddress.equals(device.getAddress())) {
            ArchonBLE.getInstance().connectDevice(device.getAddress());
        }
    }

    public void didReadValueForCharacteristic(ILBLEDevice device, ILBLECharacteristic characteristic) {

        if (characteristic.uuid.equalsIgnoreCase(BATTERY_CHAR_UUID)) {
            byte level[] = characteristic.value;
            // The battery level is one unsigned byte; masking keeps 0xFF as 255 instead of -1.
            if (level.length == 1) { // got the battery
                int b = level[0] & 0xff;
                String msg = String.format("got battery level : %d", b);
                Util.getEventBus().post(new BikingBLEManager.BikingBatteryEvent(b));
            }
        }
    }

    public void didValueOfCharacteristicChanged(ILBLEDevice device, ILBLECharacteristic characteristic) {

        byte[] data = characteristic.value;

        if (!isValueValid(data))
            return;

        boolean hasCrank = (data[0] & 0x02) > 0;
        boolean hasWheel = (data[0] & 0x01) > 0;

        long cumCrankRevolution = -1, crankEventTime = -1, cumWheelRevolution = -1, wheelEventTime = -1;
        // Wheel data, when present, takes bytes 1 to 6, so crank data starts at 7 instead of 1.
        int offset = 1;

        if (hasWheel)
            offset = 7;

        // Crank values are 16-bit little-endian: for example, bytes 0x34 0x12 give 4660.
        if (hasCrank) {
            // cumulative
            cumCrankRevolution = (long) ((data[offset] & 0xff) + ((data[offset+1] & 0xff) << 8));
            crankEventTime = (long) ( (data[offset+2] & 0xff) + ((data[offset+3] & 0xff) << 8) );
        }

        if (hasWheel) {
            // The 0xffL masks keep a top byte of 0x80 or more positive instead of a negative int;
            // bytes 01 02 00 00 give 513. Readings that are absent stay -1 in the event.
            cumWheelRevolution = ( ((data[1] & 0xffL)) + ((data[2] & 0xffL) << 8) + ((data[3] & 0xffL) << 16) + ((data[4] & 0xffL) << 24) );
            wheelEventTime = (long) ( (data[5] & 0xff) + ((data[6] & 0xff) << 8) );
        }

        BicycleReadingEvent event = new BicycleReadingEvent(cumCrankRevolution, crankEventTime, cumWheelRevolution, wheelEventTime, new Date());
        Util.getEventBus().post(event);
    }

    public void disconnectActiveDeviceIfAny() {
        ArchonDevice ad = ArchonDevice.getActiveBikingDevice();
        if (ad != null)
            disconnectDevice(ad);
    }

    public void failedToConnectDevice(ILBLEDevice device) {
        pairDeviceResult(false);
    }

    /**
     * Returns true only when an active biking device exists, ArchonBLE knows its address, and the
     * device state is CONNECTED.
     */
    public boolean isDeviceConnected() {
        boolean isConnected = false;
        ArchonDevice ad = ArchonDevice.getActiveBikingDevice();
        if (ad != null) {
            ILBLEDevice dev = ArchonBLE.getInstance().getILBLEDeviceFromMacAddress(ad.macAddress);
            if (dev != null)
                if (dev.getDeviceState() == ILBLEDevice.DeviceState.CONNECTED)
                    isConnected = true;
        }

        return isConnected;
    }

    public boolean isMeasuring() { return this.isMeasuring; }

    /**
     * Pairing is just a connect call. didConnectDevice reports success; failedToConnectDevice or
     * didDisconnectDevice report failure.
     */
    public void pairDevice(ArchonDevice ad) {
        ArchonBLE.getInstance().connectDevice(ad.macAddress);
    }

    public void readBikingBattery() {
        ArchonBLE.getInstance().readBikingBattery();
    }

    public void setIsMeasuring(boolean isMeasuring) {
        this.isMeasuring = isMeasuring;
    }

    public void setShouldAutoConnect(boolean shouldAutoConnect) { this.shouldAutoConnect = shouldAutoConnect; }

    /**
     * A scan starts only with Bluetooth enabled. Its tag must match the one stopScan passes.
     */
    public void startScan() {
        if (ArchonBLE.getInstance().isBluetoothEnabled())
            ArchonBLE.getInstance().startScanForRepeatedCallback("bike_ble_manager");
    }

    public void stopScan() {
        ArchonBLE.getInstance().stopScan("bike_ble_manager");
    }

    public void unpairActiveDevice() {

        ArchonDevice ad = ArchonDevice.getActiveBikingDevice();

        if (ad != null)
            unpairDevice(ad);
    }

    public void unpairDevice(ArchonDevice ad) {
        ad.updateIsActive(0);
        ad.save();
        disconnectDevice(ad);
    }

    // events
    public static class BikingPairResultEvent {
        public boolean isSuccess;

        public BikingPairResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    /**
     * Posted with the unsigned 0 to 255 battery value.
     */
    public static class BikingBatteryEvent {
        public int batteryLevel;

        public BikingBatteryEvent(int batteryLevel) {
            this.batteryLevel = batteryLevel;
        }
    }

    /**
     * Posted as true on each connect, and as false only when the active device disconnects.
     */
    public static class BikingConnectionStatusChangedEvent {
        public boolean isConnected;

        public BikingConnectionStatusChangedEvent(boolean isConnected) {
            this.isConnected = isConnected;
        }
    }


}
