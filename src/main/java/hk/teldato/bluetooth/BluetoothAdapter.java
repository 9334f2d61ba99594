package hk.teldato.bluetooth;

import android.content.Context;

import hk.teldato.bluetooth.test.TestEnvironment;

import java.util.Set;
import java.util.UUID;

/**
 * Single shared adapter. The private constructor means every caller of getDefaultAdapter gets this
 * same instance, so its state is shared by all callers.
 */
public class BluetoothAdapter {
    /**
     * Created eagerly when the class loads, so getDefaultAdapter never returns null.
     */
    private static BluetoothAdapter defaultAdapter = new BluetoothAdapter();
    /**
     * enable() and disable() never touch this field, so isEnabled() always reports true.
     */
    private boolean isEnabled = true;

    private BluetoothAdapter(){ }

    /**
     * Check to see if the input address is in the correct bluetooth address format: xx:xx:xx:xx:xx:xx.
     */
    public static boolean checkBluetoothAddress(String address){
        return false;
    }

    /**
     * Get localDevice from current BluetoothAdapter.
     */
    public static BluetoothAdapter getDefaultAdapter(){
        return defaultAdapter;
    }

    /**
     * Close the connection of the profile proxy to the system.
     */
    public void closeProfileProxy(int profile, BluetoothProfile proxy){

    }

    /**
     * If it is current enabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Get current connection state of the profile to the remote device.
     */
    public int getProfileConnectionState(int profile){
        return 0;
    }

    /**
     * Establish connection to the proxy object for the current profile proxy.
     */
    public boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile){
        return false;
    }

    /**
     * Get the current state of the bluetooth adapter.
     */
    public int getState(){
        return 0;
    }

    /**
     * Get the address of current device.
     */
    public String getAddress(){
        return null;
    }

    /**
     * Get remote device from input address.
     */
    public BluetoothDevice getRemoteDevice(String address){
        return null;
    }

    /**
     * Get remote device from input address with raw byte array.
     */
    public BluetoothDevice getRemoteDevice(byte[] address){
        return null;
    }

    /**
     * Get the current name for one bluetooth adapter.
     */
    public String getName(){
        return null;
    }

    /**
     * Set current name for the underlying bluetooth adapter.
     */
    public boolean setName(String name){
        return false;
    }

    /**
     * Return all the bonded devices for current bluetooth adapter.
     */
    public Set<BluetoothDevice> getBondedDevices(){
        return null;
    }

    /**
     * Returns the current scan mode of the adapter.
     */
    public int getScanMode(){
        return 0;
    }

    /**
     * Start discovery.
     */
    public boolean startDiscovery(){
        return false;
    }

    /**
     * Check to see if the current adapter is discovering.
     */
    public boolean isDiscovering(){
        return false;
    }

    /**
     * Cancels the current discovery scan for devices.
     */
    public boolean cancelDiscovery(){
        return false;
    }

    /**
     * Enable the current bluetooth adapter.
     */
    public boolean enable(){
        return false;
    }

    /**
     * Disable the current bluetooth adapter.
     */
    public boolean disable(){
        return false;
    }

    /**
     * Start discovery for a certain list of services and save them in the supplied callback.
     */
    public boolean startLeScan(UUID[] serviceUuids,
                               LeScanCallback callback){
        return false;
    }

    /**
     * Reports the simulated test device to the supplied callback.
     */
    public boolean startLeScan(LeScanCallback callback) {
        // The callback runs synchronously on the caller's thread, once, before this method
        // returns. A null callback throws NullPointerException here.
        TestEnvironment.getInstance().startLeScan(callback);
        // The callback has already fired by the time true is returned, so the scan is reported
        // as started.
        return true;
    }

    /**
     * Stops discovery of services from the supplied callback.
     */
    public void stopLeScan(LeScanCallback callback){

    }

    /**
     * Integer.MIN_VALUE cannot collide with any of the small non-negative state or mode codes
     * below.
     */
    public static final int ERROR = Integer.MIN_VALUE;

    public static final String BLUETOOTH_MANAGER_SERVICE = "bluetooth_manager";

    public static final String ACTION_DISCOVERY_STARTED
                = "adapter.action.DISCOVERY_STARTED";
    public static final String ACTION_DISCOVERY_FINISHED
            = "adapter.action.DISCOVERY_FINISHED";
    public static final String ACTION_LOCAL_NAME_CHANGED
            = "adapter.action.LOCAL_NAME_CHANGED";
    public static final String ACTION_SCAN_MODE_CHANGED
            = "adapter.action.SCAN_MODE_CHANGED";
    public static final String ACTION_STATE_CHANGED
            = "adapter.action.STATE_CHANGED";
    public static final String ACTION_REQUEST_ENABLE
            = "adapter.action.REQUEST_ENABLE";
    public static final String ACTION_REQUEST_DISCOVERABLE
            = "adapter.action.REQUEST_DISCOVERABLE";
    public static final String EXTRA_LOCAL_NAME
            = "adapter.extra.LOCAL_NAME";
    public static final String EXTRA_DISCOVERABLE_DURATION
            = "adapter.extra.DISCOVERABLE_DURATION";
    public static final String EXTRA_SCAN_MODE
            = "adapter.extra.SCAN_MODE";
    public static final String EXTRA_STATE
            = "adapter.extra.STATE";
    public static final String EXTRA_PREVIOUS_STATE
            = "adapter.extra.PREVIOUS_STATE";
    /**
     * Adapter power states use 10 to 13. Scan modes use 20, 21 and 23, and connection states use 0
     * to 3, so the three groups never overlap.
     */
    public static final int STATE_OFF = 10;
    public static final int STATE_TURNING_ON = 11;
    public static final int STATE_ON = 12;
    public static final int STATE_TURNING_OFF = 13;
    public static final String ACTION_CONNECTION_STATE_CHANGED =
            "adapter.action.CONNECTION_STATE_CHANGED";
    public static final String EXTRA_CONNECTION_STATE =
            "adapter.extra.CONNECTION_STATE";
    public static final String EXTRA_PREVIOUS_CONNECTION_STATE =
            "adapter.extra.PREVIOUS_CONNECTION_STATE";
    public static final int SCAN_MODE_NONE = 20;
    public static final int SCAN_MODE_CONNECTABLE = 21;
    public static final int SCAN_MODE_CONNECTABLE_DISCOVERABLE = 23;
    public static final String EXTRA_PREVIOUS_SCAN_MODE
            = "adapter.extra.PREVIOUS_SCAN_MODE";
    /**
     * getProfileConnectionState returns 0, which matches STATE_DISCONNECTED.
     */
    public static final int STATE_DISCONNECTED    = 0;
    public static final int STATE_CONNECTING      = 1;
    public static final int STATE_CONNECTED       = 2;
    public static final int STATE_DISCONNECTING   = 3;

    /**
     * Six two-digit hex groups plus five colons: 6 * 2 + 5 = 17 characters, as in
     * "xx:xx:xx:xx:xx:xx".
     */
    private static final int ADDRESS_LENGTH = 17;
    private static final boolean DBG = true;
    private static final boolean VDBG = false;

    private static final String TAG = "BluetoothAdapter";

    /**
     * Receives each device an LE scan reports. Under TestEnvironment, scanRecord is a zero-length
     * array, so handlers must not index into it.
     */
    public interface LeScanCallback{
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
    }
}
