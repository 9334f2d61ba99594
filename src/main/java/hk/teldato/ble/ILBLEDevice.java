/*
 * Wraps a scanned BluetoothDevice with its signal strength, raw advertisement bytes, scan times,
 * an optional parsed broadcast and two lifecycle states. The first-scan time starts equal to the
 * scan time given to the constructor. Setters let callers refresh the scan time, the states and
 * the broadcast as the device is seen again or its connection moves on.
 */
package hk.teldato.ble;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;
import java.util.Date;

/**
 * Represent a BLE Device
 */
public class ILBLEDevice implements Serializable {
    final BluetoothDevice device;
    public final byte[] advertisementData;
    public int rssi;
    public Date scanTime;
    public Date firstScannedTime;
    public ILBLEBroadcast broadcast;
    /**
     * Both states start as UNKNOWN until a setter changes them.
     */
    private DeviceState deviceState = DeviceState.UNKNOWN;
    private PhysicalDeviceState physicalDeviceState = PhysicalDeviceState.UNKNOWN;

    public ILBLEDevice(final BluetoothDevice device, int rssi, byte[] advertisementData, Date scanTime) {
        this.device = device;
        this.rssi = rssi;
        this.advertisementData = advertisementData;
        this.scanTime = scanTime;
        // The first and latest scan times start equal; setScanTime moves only scanTime, so
        // firstScannedTime keeps the original value unless setFirstScanTime resets it.
        this.firstScannedTime = scanTime;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public ILBLEBroadcast getBroadcast() {
        return broadcast;
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }

    public Date getFirstScanTime() {
        return firstScannedTime;
    }

    public String getName() {
        // Falls back to the advertised local name only when the system name is null and a
        // broadcast has been attached; otherwise it returns the system name, which can itself be
        // null.
        if (device.getName() == null && broadcast != null) {
            return broadcast.localName;
        } else {
            return device.getName();
        }
    }

    public PhysicalDeviceState getPhysicalDeviceState() {
        return physicalDeviceState;
    }

    public Date getScanTime() {
        return this.scanTime;
    }

    public void setBroadcast(ILBLEBroadcast broadcast) {
        this.broadcast = broadcast;
    }

    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    public void setFirstScanTime(Date firstScanTime) {
        this.firstScannedTime = firstScanTime;
    }

    public void setPhysicalDeviceState(PhysicalDeviceState physicalDeviceState) {
        this.physicalDeviceState = physicalDeviceState;
    }

    public void setScanTime(Date scanTime) {
        this.scanTime = scanTime;
    }

    /**
     * Leaves out RSSI, the scan times and the advertisement data.
     */
    @Override
    public String toString() {
        return "ILBLEDevice{" +
                "device=" + device +
                ", deviceState=" + deviceState +
                ", physicalDeviceState=" + physicalDeviceState +
                '}';
    }

    /**
     * Coarse connection state.
     */
    public enum DeviceState {
        UNKNOWN,
        DISCOVERED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    /**
     * Finer-grained steps, including queued stages such as TO_CONNECT and TO_SEND that come before
     * the matching active stage.
     */
    public enum PhysicalDeviceState {
        UNKNOWN,
        DISCOVERED,
        TO_CONNECT,
        CONNECTING,
        DISCOVERING_SERVICE,
        CONNECTED,
        DISCONNECTING,
        TO_SEND,
        SENDING,
        TO_DISCONNECT
    }
}
