/*
 * Runs a bound Android service that scans for BLE devices, remembers every device it has seen, and
 * performs connect, disconnect, read, write and notification-setting for its clients one GATT
 * operation at a time. Public request methods and the GATT callbacks do not act directly: they
 * pack a Bundle and queue a message to eventHandler on a dedicated HandlerThread, whose callback
 * owns the operation queue, the GATT handles and the device states. Each handled message first
 * sweeps for timed-out operations and out-of-range devices, then dispatches by type, then starts
 * the next queued operation if none is in flight, then decides whether scanning should start or
 * stop. Results go back to registered clients as Messages on their own Handlers, either to every
 * client or only to those whose name or service-UUID filter matches the device.
 */
package hk.teldato.ble;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The physical state held in each ILBLEDevice is what every transition check reads; the
 * DeviceState set alongside it is what clients see. Most mutable fields are touched only on the
 * event thread, but deviceMap is also written from the scan callback, so every path that iterates
 * or inserts into it locks the map itself.
 */
@RequiresApi(api = 21)
public class ILBLEManagerService extends Service {
    /**
     * Returned by every onBind call; built once in onCreate with a reference to this service.
     */
    protected ILBLEManagerBinderInternal binder;
    /**
     * Milliseconds after its last scan at which the sweep in handlerCallback declares a DISCOVERED
     * device out of range; onCreate sets it to 40000, and setOutOfRangeTime can change it for this
     * instance.
     */
    private long outOfRangeTime;

    private static final String TAG = "ILBLEManagerService";

    private static boolean FAKE = false;
    private Handler fakeHandler = new Handler();
    private static final long DEFAULT_OUT_OF_RANGE_TIME = 40 * 1000;
    private static long DEFAULT_SCAN_PERIOD = 5000;
    private static long DEFAULT_SCAN_PAUSE_PERIOD = 1000;
    /**
     * Scan cycle timing read by regulateScan: a scan runs for scanPeriod ms, then rests at least
     * scanPausePeriod ms before the next start. These fields are static, so the setters change
     * them for every instance.
     */
    private static long scanPeriod = DEFAULT_SCAN_PERIOD;
    private static long scanPausePeriod = DEFAULT_SCAN_PAUSE_PERIOD;
    /**
     * How recently, in ms, a device must have been scanned for startConnect to call connectGatt
     * instead of parking the connect in pendingConnection; setScanPeriod keeps it equal to
     * scanPeriod.
     */
    private static long scanProtectionBuffer = DEFAULT_SCAN_PERIOD;

    /**
     * Static, so the foreground notification is started at most once per process, however many
     * times onBind runs.
     */
    private static boolean foregroundServiceStarted = false;
    /**
     * startForegroundService reads these static values to build its notification, so they take
     * effect only if set before the bind that starts it.
     */
    public static Intent notifIntent;
    public static String notifChannelId;
    public static String appName;
    public static int notifIconResId;

    /**
     * Minimum gap in ms between the end of the last BLE operation and the next scan start; with
     * the default 0, a scan may restart as soon as the pause after the last stop has passed.
     */
    public  static long delayScanAfterOperation = 0;

    /**
     * Age in ms, counted from an operation's startTime, after which checkTimeout reports it; also
     * the delay of the wake-up message sent when an operation starts.
     */
    private static final int OPERATION_TIMEOUT = 10000;
    private static final String THREAD_NAME = "eventQueueThread";
    /**
     * Upper bound on entries in mGattMap. A handle is stored as soon as connectGatt is called, so
     * connects still in progress count against this limit too.
     */
    private static final int CONNECTION_LIMIT = 4;

    /**
     * Bundle keys shared by the request methods, the GATT callback forwarders and the handle
     * methods that unpack them.
     */
    private static final String REPEAT_SCAN_KEY = "repeat_scan";
    private static final String SERVICE_UUID_KEY = "service_uuid";
    private static final String CHARACTERISTIC_UUID_KEY = "uuid";
    private static final String VALUE_KEY = "value";
    private static final String NOTIFICATION_ENABLE_KEY = "enable_notification";
    private static final String CONNECTION_STATE_KEY = "connection_state";
    private static final String STATUS_KEY = "status";
    private static final String ADDRESS_KEY = "address";
    private static final String CHARACTERISTIC_KEY = "characteristic";

    private static final String STATE_TAG = "physical_state";
    /**
     * Descriptor UUID that enableNotification looks up on the characteristic and writes, to switch
     * notifications or indications on or off.
     */
    protected static final String UUID_NOTIFICATION_VALUE = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Internal message types for eventHandler only; codes sent to clients come from ILBLEMessages
     * or are the literal numbers in the report paths.
     */
    private static final int MSG_START_SCAN = 50;
    private static final int MSG_STOP_SCAN = 51;

    private static final int MSG_CONNECT = 60;
    private static final int MSG_DISCONNECT = 61;

    private static final int MSG_WRITE_CHARACTERISTIC = 71;
    private static final int MSG_READ_CHARACTERISTIC = 72;

    private static final int MSG_SET_NOTIFICATION_STATE = 79;

    private static final int MSG_CHARACTERISTIC_WRITE_COMPLETED = 94;
    private static final int MSG_CHARACTERISTIC_READ_COMPLETED = 95;

    private static final int MSG_CONNECTED = 91;
    private static final int MSG_DISCONNECTED = 92;
    private static final int MSG_SERVICE_DISCOVERED = 93;
    private static final int MSG_SET_NOTIFICATION_COMPLETED = 99;

    /**
     * These two carry no work of their own. They are delayed wake-ups that make handlerCallback
     * run its timeout sweep, start queued work and regulate scanning.
     */
    private static final int MSG_CHECK_SCAN_TIMEOUT = 100;
    private static final int MSG_CHECK_OPERATION_TIMEOUT = 101;

    /**
     * Static running count of scan results, raised once per call to onDeviceScanned.
     */
    static long scanCount = 0;

    BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    /**
     * Handler bound to handlerThread and handlerCallback; every request and every GATT result
     * passes through it, so state changes are serialized on one thread.
     */
    Handler eventHandler;
    HandlerThread handlerThread;

    /**
     * Registered clients keyed by token; registering the same token again replaces the earlier
     * entry.
     */
    Map<String, ILBLEServiceConnection> connectionMap = new HashMap<>();

    /**
     * Operations waiting to start, in FIFO order. startBLEOperationIfNeeded takes them from index
     * 0, and entries that fail to start or time out are dropped, not retried.
     */
    List<ILBLEOperation> operationQueue = new ArrayList<>();
    /**
     * The one operation whose GATT result is awaited. It is set when startOperation succeeds and
     * cleared by operationFinished when the address matches, by cleanUp, or by a failed start.
     */
    private ILBLEOperation currentOperation = null;

    /**
     * Open GATT handles by address. connectDevice adds them, and the handlers for disconnect or
     * failed discovery remove and close them; the map's size is what CONNECTION_LIMIT counts.
     */
    Map<String, BluetoothGatt> mGattMap = new HashMap<>();
    /**
     * Every device seen by a scan, keyed by address. Entries stay until cleanUp, so state and
     * broadcast survive between scan rounds.
     */
    Map<String, ILBLEDevice> deviceMap = new HashMap<>();
    List<String> reportedList = new ArrayList<>();
    /**
     * Connects that could not start because the device was not scanned recently, keyed by address.
     * A new scan of that device requeues the entry, and the sweep drops it once it times out.
     */
    Map<String, ILBLEOperation> pendingConnection = new HashMap<>();

    /**
     * Wall-clock ms of the last finished operation and of the last scan start and stop;
     * regulateScan compares them with the timing fields.
     */
    long lastOperationFinishedTime;
    long lastStartScanTime;
    long lastStopScanTime;
    /**
     * isOperationInProgress blocks both new operations and scan starts. clientRequestedScan is
     * what clients asked for, while isScanning reflects the scanner really running.
     * repeatScanCallback makes every scan result reach clients, not only first sightings.
     */
    boolean isOperationInProgress = false;
    boolean isScanning = false;
    boolean repeatScanCallback = false;
    boolean clientRequestedScan = false;
    /**
     * Addresses whose GATT events handleConnectionStateChanged treats apart: a connect for one of
     * them is answered with a disconnect request, and its next disconnect is consumed once.
     */
    private ArrayList<String> failedConnection = new ArrayList<>();

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            onDeviceScanned(device, rssi, scanRecord);

        }
    };

    /**
     * The same instance is passed to startScan and stopScan on the LE scanner, which is how
     * stopScan identifies the scan to end. Each result goes to onDeviceScanned with the raw
     * advertisement bytes, and scan failures are only logged.
     */
    ScanCallback mNewScanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e(TAG, "onScanFailed " + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType,result);
	    StringBuilder sb = new StringBuilder();
            sb.append("onScanResult ").append(callbackType).append(" ").append(result.getDevice().getAddress()).append(" ").append(result.getScanRecord().getDeviceName()).append(" ").append(result.getRssi());
            onDeviceScanned(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    };

    /**
     * Shared by every connectGatt call. The system calls these methods outside the event thread,
     * so the forwarders only copy the values they need into a Bundle and queue a message; state
     * changes happen later on the event thread.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            ILBLEManagerService.this.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            ILBLEManagerService.this.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            ILBLEManagerService.this.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                int newState) {
            ILBLEManagerService.this.onConnectionStateChanged(gatt, status, newState);
        }

        // Descriptor reads, RSSI reads and reliable writes are never requested by this service, so
        // these overrides only call super.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            ILBLEManagerService.this.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            ILBLEManagerService.this.onServicesDiscovered(gatt, status);

        }
    };

    /**
     * Runs on handlerThread for every message, bare wake-ups included, so the time-based checks
     * below happen whenever anything arrives. It always returns true, so the Handler does nothing
     * more with the message.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            // One timestamp serves the whole pass; the out-of-range check compares every device
            // against it.
            Date currentTime = new Date();
            long currentTimeStamp = currentTime.getTime();

            //check timeout for operation
            List<ILBLEOperation> outdatedOperationList = new ArrayList<>();
            // Queued operations older than OPERATION_TIMEOUT are reported by checkTimeout and
            // dropped. They are collected first and removed afterwards, so the list is not changed
            // while it is being iterated. Example: created at t=0 and still queued at t=10500,
            // 10500 > 10000, so the operation is removed.
            for (ILBLEOperation op : operationQueue) {
                if (checkTimeout(op))
                    outdatedOperationList.add(op);
            }
            operationQueue.removeAll(outdatedOperationList);

            //check connection timeout
            ArrayList<String> removeList = new ArrayList<>();
            // Parked connects expire the same way. A device that is not scanned again within the
            // timeout has its connect reported as timed out, and the entry is forgotten here.
            for (Map.Entry<String, ILBLEOperation> entry : pendingConnection.entrySet()){
                ILBLEOperation op = entry.getValue();
                if (checkTimeout(op)) {
                    removeList.add(entry.getKey());
                }
            }

            for (String s : removeList){
                pendingConnection.remove(s);
            }

            // A timed-out operation in flight is released so the queue can move on; a late GATT
            // result for it still arrives as a message.
            if (currentOperation != null && checkTimeout(currentOperation)) {
                operationFinished(currentOperation.getTargetAddress());
            }

            //check out of range
            synchronized (deviceMap) {
                for (Map.Entry<String, ILBLEDevice> entry : deviceMap.entrySet()) {
                    ILBLEDevice device = entry.getValue();

                    // Example with the default 40000: last scanned at t=0 and checked at t=41000
                    // gives 41000 > 40000, so the device turns UNKNOWN and filter-matching clients
                    // get MSG_DEVICE_OUT_OF_RANGE. Only DISCOVERED devices qualify, so connected
                    // ones are never timed out here.
                    long diffInMillisec = Math.abs(device.scanTime.getTime()  - currentTimeStamp);
                    if (diffInMillisec > ILBLEManagerService.this.outOfRangeTime
                            && device.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.DISCOVERED) {

                        device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.UNKNOWN);
                        device.setDeviceState(ILBLEDevice.DeviceState.UNKNOWN);

                        Message m = Message.obtain();
                        m.what = ILBLEMessages.MSG_DEVICE_OUT_OF_RANGE;
                        m.obj = device;
                        reportMessageToSuitableClient(m, device);

                    }
                }
            }


            // Each handler reads its arguments from this Bundle; it is empty for wake-ups and for
            // MSG_STOP_SCAN.
            Bundle data = message.getData();

            switch (message.what) {
                case MSG_CONNECT:
                    handleConnect(data);
                    break;
                case MSG_DISCONNECT:
                    handleDisconnect(data);
                    break;
                case MSG_CONNECTED:
                case MSG_DISCONNECTED:
                    handleConnectionStateChanged(data);
                    break;
                case MSG_SERVICE_DISCOVERED:
                    handleServiceDiscovered(data);
                    break;
                case MSG_SET_NOTIFICATION_STATE:
                    handleSetNotification(data);
                    break;
                case MSG_SET_NOTIFICATION_COMPLETED:
                    handleSetNotificationCompleted(data);
                    break;
                case MSG_WRITE_CHARACTERISTIC:
                    handleWriteCharacteristic(data);
                    break;
                case MSG_CHARACTERISTIC_WRITE_COMPLETED:
                    handleCharacteristicWriteCompleted(data);
                    break;
                case MSG_READ_CHARACTERISTIC:
                    handleReadCharacteristic(data);
                    break;
                case MSG_CHARACTERISTIC_READ_COMPLETED:
                    handleCharacteristicReadCompleted(data);
                    break;
                case MSG_START_SCAN:
                    handleStartScan(data);
                    break;
                case MSG_STOP_SCAN:
                    handleStopScan();
                    break;
                // Nothing to do for these: the sweep above and the two steps after the switch are
                // the reason they were sent.
                case MSG_CHECK_SCAN_TIMEOUT:
                    break;
                case MSG_CHECK_OPERATION_TIMEOUT:
                    break;
                default:
                    Log.e(TAG, "handleMessage unknown event " + message.what + ", ignored");
                    break;
            }
            // after handling the message and we are not in the middle of a BLE operation,
            // we start to execute the next BLE operation
            startBLEOperationIfNeeded();

            // after handling the message we check if we should start/stop scan
            regulateScan();

            return true;
        }
    };

    /**
     * Only records the request; regulateScan, at the end of this same pass, decides whether the
     * scanner actually starts. A repeated call just overwrites repeatScanCallback.
     */
    private void handleStartScan(Bundle b) {
        repeatScanCallback = b.getBoolean(REPEAT_SCAN_KEY);
        clientRequestedScan = true;
    }

    /**
     * Clearing the request makes regulateScan stop a running scan on this same pass.
     */
    private void handleStopScan() {
        clientRequestedScan = false;
        reportedList.clear();
    }

    /**
     * Accepts a connect only for a device in DISCOVERED or DISCONNECTING. Otherwise
     * reportIllegalState sends MSG_CONNECT_FAIL to all clients, also when the address was never
     * scanned and device is null. TO_CONNECT is the state startConnect later requires, and clients
     * get MSG_CONNECTING at once, before any GATT call.
     */
    private void handleConnect(Bundle data) {
        String address = data.getString(ADDRESS_KEY);

        ILBLEDevice device = deviceMap.get(address);

        if (reportIllegalState(device, EnumSet.of(ILBLEDevice.PhysicalDeviceState.DISCOVERED,
                        ILBLEDevice.PhysicalDeviceState.DISCONNECTING),
                ILBLEMessages.MSG_CONNECT_FAIL,
                device)) {
            return;
        }

        device.setDeviceState(ILBLEDevice.DeviceState.CONNECTING);
        device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.TO_CONNECT);

        ILBLEOperation operation = ILBLEOperation.createOperation(ILBLEOperation.OperationType.CONNECT, address);
        operationQueue.add(operation);

        Message m = Message.obtain();
        m.obj = device;
        m.what = ILBLEMessages.MSG_CONNECTING;
        reportToClient(m);
    }

    /**
     * Queues a DISCONNECT operation only when handleDisconnectDeviceState returns true; that
     * method has already updated the states and told the clients.
     */
    private void handleDisconnect(Bundle data) {
        String address = data.getString(ADDRESS_KEY);
        ILBLEDevice device = deviceMap.get(address);
        if (handleDisconnectDeviceState(device)){
            ILBLEOperation operation = ILBLEOperation.createOperation(ILBLEOperation.OperationType.DISCONNECT, address);
            operationQueue.add(operation);
        }
    }

    /**
     * Allowed from any physical state except UNKNOWN, DISCOVERED, TO_DISCONNECT and DISCONNECTING,
     * so a second disconnect request for the same device is rejected with MSG_DISCONNECT_FAIL. The
     * return value tells the caller whether to queue a real disconnect.
     */
    private boolean handleDisconnectDeviceState(ILBLEDevice device) {

        // Captured before any state change, because the branches below depend on the state the
        // request found.
        ILBLEDevice.PhysicalDeviceState deviceState = device == null ? null : device.getPhysicalDeviceState();

        EnumSet<ILBLEDevice.PhysicalDeviceState> expectedState = EnumSet.complementOf(
                EnumSet.of(ILBLEDevice.PhysicalDeviceState.UNKNOWN,
                        ILBLEDevice.PhysicalDeviceState.DISCOVERED,
                        ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT,
                        ILBLEDevice.PhysicalDeviceState.DISCONNECTING));

        if (reportIllegalState(device, expectedState, ILBLEMessages.MSG_DISCONNECT_FAIL, device))
            return false;

        // TO_CONNECT means the connect was accepted but connectGatt has not been called yet, so
        // there is no link to tear down. The device is reset, and clients get MSG_CONNECT_FAIL
        // instead of a disconnect.
        if (deviceState == ILBLEDevice.PhysicalDeviceState.TO_CONNECT) {
            //TODO : There is probably a better way to handle this, for now we can just ignore this disconneciton requests
            operationFinished(device.getAddress());
            device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.UNKNOWN);
            device.setDeviceState(ILBLEDevice.DeviceState.UNKNOWN);

            reportConnectFail(device);
            return false;
        }

        // With TO_DISCONNECT set, operationFinished below skips re-arming, and later connect and
        // service-discovery results see that a disconnect is pending.
        device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT);
        device.setDeviceState(ILBLEDevice.DeviceState.DISCONNECTING);
        // Releases any operation in flight on this device, so the disconnect can start on this
        // same pass instead of waiting for that operation's result or timeout.
        operationFinished(device.getAddress());

        // A connect interrupted mid-way also gets MSG_CONNECT_FAIL, ahead of MSG_DISCONNECTING.
        if (deviceState == ILBLEDevice.PhysicalDeviceState.CONNECTING
                || deviceState == ILBLEDevice.PhysicalDeviceState.DISCOVERING_SERVICE) {
            reportConnectFail(device);
        }

        Message m = Message.obtain();
        m.obj = device;
        m.what = ILBLEMessages.MSG_DISCONNECTING;
        reportToClient(m);
        return true;
    }

    /**
     * Handles both MSG_CONNECTED and MSG_DISCONNECTED. The status in the bundle is checked first:
     * any status other than GATT_SUCCESS is treated as a lost connection, whatever newState says.
     */
    private void handleConnectionStateChanged(Bundle b) {
        String address = b.getString(ADDRESS_KEY);

        ILBLEDevice targetDevice = deviceMap.get(address);

        int newState = b.getInt(CONNECTION_STATE_KEY);

        int status = b.getInt(STATUS_KEY);
        if (status == BluetoothGatt.GATT_SUCCESS) {

            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // A link coming up for a device this service has already given up on, one listed
                // in failedConnection or reset to UNKNOWN (for example by a connect timeout), is
                // marked CONNECTED. That lets the disconnect requested next pass
                // handleDisconnectDeviceState, which rejects UNKNOWN.
                if (failedConnection.contains(address) || targetDevice.getPhysicalDeviceState()
                        == ILBLEDevice.PhysicalDeviceState.UNKNOWN) {
                    targetDevice.setDeviceState(ILBLEDevice.DeviceState.CONNECTED);
                    targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.CONNECTED);
                    requestDisconnectDevice(address);
                } else {

                    //check illegal state
                    checkDeviceState(targetDevice,
                            EnumSet.of(ILBLEDevice.PhysicalDeviceState.CONNECTING,
                                    ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT,
                                    ILBLEDevice.PhysicalDeviceState.DISCONNECTING));

                    // A pending disconnect wins: another DISCONNECT operation is queued instead of
                    // discovering services.
                    if (targetDevice.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT) {
                        ILBLEOperation operation = ILBLEOperation.createOperation(ILBLEOperation.OperationType.DISCONNECT, address);
                        operationQueue.add(operation);
                    } else {
                        //connected
                        targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.DISCOVERING_SERVICE);

                        StringBuilder sb = new StringBuilder();
                        sb.append("discover services , device : ").append(targetDevice.getAddress());
                        discoverServices(address);
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED){

                // A disconnect for a listed address is consumed once: the entry is removed and
                // nothing else happens, so its GATT entry and device state stay as they are.
                if (failedConnection.contains(address)) {
                    failedConnection.remove(address);
                    return;
                }

                //check illegal state
                checkDeviceState(targetDevice,
                        EnumSet.complementOf(EnumSet.of(ILBLEDevice.PhysicalDeviceState.DISCOVERED)));

                // Reset to UNKNOWN so the next scan result treats the device as newly found and
                // reports it again.
                targetDevice.setDeviceState(ILBLEDevice.DeviceState.UNKNOWN);
                targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.UNKNOWN);

                Message m = Message.obtain();
                m.obj = targetDevice;
                m.what = ILBLEMessages.MSG_DISCONNECTED;

                // A disconnect for an address with no GATT entry throws here, before close,
                // clearOperations and the client report.
                BluetoothGatt oldConnection = mGattMap.remove(address);
                if (oldConnection == null) {
                    // no previous connection, we raise an error
                    throw new IllegalStateException();
                }

                //close the gatt connection
                oldConnection.close();

                // Queued work for this address can no longer run, so it is dropped without
                // reports; then the current operation, if it targets this address, is released.
                clearOperations(address);

                operationFinished(address);

                reportToClient(m);

                reportedList.remove(address);
            }
        }
        else {

            // Failure status: the same teardown as a clean disconnect, but without the state
            // check, and with close guarded against a NullPointerException.
            targetDevice.setDeviceState(ILBLEDevice.DeviceState.UNKNOWN);
            targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.UNKNOWN);

            Message m = Message.obtain();
            m.obj = targetDevice;
            m.what = ILBLEMessages.MSG_DISCONNECTED;
            BluetoothGatt oldConnection = mGattMap.remove(address);

            if (oldConnection == null) {
                // no previous connection, we raise an error
                throw new IllegalStateException("connection not found");
            }

            try {
                oldConnection.close();
            } catch (NullPointerException e) {
                Log.e(TAG, "Caught exception when closing gatt connection");
            }

            clearOperations(address);

            operationFinished(address);

            reportToClient(m);

            reportedList.remove(address);

            if (currentOperation != null && currentOperation.getTargetAddress() == address) {
                currentOperation = null;
            }
        }
    }

    /**
     * Completes a connect. On success, clients get MSG_CONNECTED unless a disconnect is already
     * pending, and the CONNECT operation is finished either way. On failure, the GATT is
     * disconnected, closed and removed from mGattMap at once, queued work for the device is
     * dropped, and clients get MSG_CONNECT_FAIL.
     */
    private void handleServiceDiscovered(Bundle data) {
        String address = data.getString(ADDRESS_KEY);
        ILBLEDevice targetDevice = deviceMap.get(address);

        int status = data.getInt(STATUS_KEY);

        if (status == BluetoothGatt.GATT_SUCCESS) {

            //check illegal state
            checkDeviceState(targetDevice,
                    EnumSet.of(ILBLEDevice.PhysicalDeviceState.DISCOVERING_SERVICE,
                            ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT,
                            ILBLEDevice.PhysicalDeviceState.DISCONNECTING));

            if ((targetDevice.getPhysicalDeviceState() != ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT) &&
                    (targetDevice.getPhysicalDeviceState() != ILBLEDevice.PhysicalDeviceState.DISCONNECTING)) {

                targetDevice.setDeviceState(ILBLEDevice.DeviceState.CONNECTED);
                targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.CONNECTED);
                Message m = Message.obtain();
                m.obj = targetDevice;
                m.what = ILBLEMessages.MSG_CONNECTED;
                reportToClient(m);
            }
            operationFinished(address);
        }
        else {
            Log.e(TAG, "discover services fail, status : " + status);
            BluetoothGatt failedGatt = mGattMap.remove(address);
            if (failedGatt != null) {
                failedGatt.disconnect();
                failedGatt.close();
            }
            targetDevice.setDeviceState(ILBLEDevice.DeviceState.UNKNOWN);
            targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.UNKNOWN);
            clearOperations(address);

            operationFinished(address);
            reportConnectFail(targetDevice);
        }
    }

    /**
     * Requests for an address never scanned are dropped silently. A CONNECTED device moves to
     * TO_SEND, which startReadCharacteristic requires; a device already SENDING keeps that state
     * and is re-armed to TO_SEND by operationFinished when its current operation ends. In any
     * other state the operation is still queued, and it is rejected when it comes up.
     */
    private void handleReadCharacteristic(Bundle data) {
        String address = data.getString(ADDRESS_KEY);
        ILBLEDevice targetDevice = deviceMap.get(address);
        if (targetDevice == null) {
            //disconnected device
            return;
        }
        if (targetDevice.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.CONNECTED) {
            targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.TO_SEND);
        } else if (targetDevice.getPhysicalDeviceState() != ILBLEDevice.PhysicalDeviceState.SENDING) {
            ILBLEDevice.PhysicalDeviceState ds = targetDevice.getPhysicalDeviceState();
            //TODO : unexpected
        }


        String serviceUuid = data.getString(SERVICE_UUID_KEY);
        String charUuid = data.getString(CHARACTERISTIC_UUID_KEY);

        ILBLEOperation operation = ILBLEOperation.createOperation(ILBLEOperation.OperationType.READ_CHARACTERISTIC, address, serviceUuid, charUuid);
        operationQueue.add(operation);
    }

    /**
     * The device must be SENDING, or marked for disconnect if one was requested while the read was
     * in flight; any other state throws IllegalStateException from checkDeviceState. Unless a
     * disconnect is already running, the device returns to CONNECTED, and operationFinished may
     * then move it on to the state of its next queued operation.
     */
    private void handleCharacteristicReadCompleted(Bundle data) {
        String address = data.getString(ADDRESS_KEY);
        int status = data.getInt(STATUS_KEY);

        ILBLEDevice device = deviceMap.get(address);
        StringBuilder sb = new StringBuilder();
        sb.append("handleCharacteristicReadCompleted status: ").append(status).append(" state: ").append(device.getPhysicalDeviceState());

        //check illegal state
        checkDeviceState(device,
                EnumSet.of(ILBLEDevice.PhysicalDeviceState.SENDING,
                        ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT,
                        ILBLEDevice.PhysicalDeviceState.DISCONNECTING));
        // Example: a disconnect requested mid-read whose DISCONNECT is still queued leaves
        // TO_DISCONNECT. The device is set CONNECTED below, then operationFinished finds the
        // queued DISCONNECT and sets TO_DISCONNECT again.
        boolean disconnectInProgress = device.getPhysicalDeviceState()
                == ILBLEDevice.PhysicalDeviceState.DISCONNECTING;

        if (!disconnectInProgress)
            device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.CONNECTED);

        operationFinished(address);

        ILBLECharacteristic characteristic = (ILBLECharacteristic) data.get(CHARACTERISTIC_KEY);

        Message m = Message.obtain();
        m.obj = characteristic;
        // Read results go to all clients with the value that was read: one code for GATT_SUCCESS,
        // another for any other status.
        m.what = status == BluetoothGatt.GATT_SUCCESS ? 32 : 102;
        reportToClient(m);
    }

    /**
     * Same gating as handleReadCharacteristic; the NotificationState travels in the bundle as a
     * Serializable.
     */
    private void handleSetNotification(Bundle data) {
        String address = data.getString(ADDRESS_KEY);
        ILBLEDevice targetDevice = deviceMap.get(address);
        if (targetDevice == null) {
            //disconnected device
            return;
        }
        if (targetDevice.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.CONNECTED) {
            targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.TO_SEND);
        } else if (targetDevice.getPhysicalDeviceState() != ILBLEDevice.PhysicalDeviceState.SENDING) {
            ILBLEDevice.PhysicalDeviceState ds = targetDevice.getPhysicalDeviceState();
            //TODO : unexpected
        }


        String serviceUuid = data.getString(SERVICE_UUID_KEY);
        String uuid = data.getString(CHARACTERISTIC_UUID_KEY);

        NotificationState state = (NotificationState) data.getSerializable(NOTIFICATION_ENABLE_KEY);

        ILBLEOperation operation = ILBLEOperation.createOperation(ILBLEOperation.OperationType.ENABLE_NOTIFICATION, address, serviceUuid, uuid, state);
        operationQueue.add(operation);
    }

    /**
     * Mirrors handleCharacteristicReadCompleted for the descriptor write. The characteristic in
     * the bundle was built from the descriptor's parent characteristic.
     */
    private void handleSetNotificationCompleted(Bundle data) {
        String address = data.getString(ADDRESS_KEY);
        int status = data.getInt(STATUS_KEY);

        ILBLEDevice device = deviceMap.get(address);
        StringBuilder sb = new StringBuilder();
        sb.append("handleSetNotificationCompleted status: ").append(status).append(" state: ").append(device.getPhysicalDeviceState());

        //check illegal state
        checkDeviceState(device,
                EnumSet.of(ILBLEDevice.PhysicalDeviceState.SENDING,
                        ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT,
                        ILBLEDevice.PhysicalDeviceState.DISCONNECTING));
        boolean disconnectInProgress = device.getPhysicalDeviceState()
                == ILBLEDevice.PhysicalDeviceState.DISCONNECTING;

        if (!disconnectInProgress)
            device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.CONNECTED);

        operationFinished(address);

        ILBLECharacteristic characteristic = (ILBLECharacteristic) data.get(CHARACTERISTIC_KEY);

        Message m = Message.obtain();
        m.obj = characteristic;
        m.what = status == BluetoothGatt.GATT_SUCCESS ? 34 : 105;
        reportToClient(m);
    }

    /**
     * Same gating as handleReadCharacteristic; the value bytes stay in the operation until
     * startWriteCharacteristic sets them on the characteristic.
     */
    private void handleWriteCharacteristic(Bundle data) {
        String address = data.getString(ADDRESS_KEY);
        ILBLEDevice targetDevice = deviceMap.get(address);
        if (targetDevice == null) {
            //disconnected device
            return;
        }
        if (targetDevice.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.CONNECTED) {
            targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.TO_SEND);
        } else if (targetDevice.getPhysicalDeviceState() != ILBLEDevice.PhysicalDeviceState.SENDING) {
            ILBLEDevice.PhysicalDeviceState ds = targetDevice.getPhysicalDeviceState();
            //TODO : unexpected
        }

        String serviceUuid = data.getString(SERVICE_UUID_KEY);
        String charUuid = data.getString(CHARACTERISTIC_UUID_KEY);

        byte[] value = data.getByteArray(VALUE_KEY);

        ILBLEOperation operation = ILBLEOperation.createOperation(ILBLEOperation.OperationType.WRITE_CHARACTERISTIC, address, serviceUuid, charUuid, value);
        operationQueue.add(operation);
    }

    /**
     * Same state handling as the read path, except that no result is reported while a disconnect
     * is in progress.
     */
    private void handleCharacteristicWriteCompleted(Bundle data) {
        String address = data.getString(ADDRESS_KEY);
        int status = data.getInt(STATUS_KEY);

        ILBLEDevice device = deviceMap.get(address);
        StringBuilder sb = new StringBuilder();
        sb.append("handleCharacteristicWriteCompleted status: ").append(status).append(" state: ").append(device.getPhysicalDeviceState());

        //check illegal state
        checkDeviceState(device,
                EnumSet.of(ILBLEDevice.PhysicalDeviceState.SENDING,
                        ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT,
                        ILBLEDevice.PhysicalDeviceState.DISCONNECTING));

        boolean disconnectInProgress = device.getPhysicalDeviceState()
                ==ILBLEDevice.PhysicalDeviceState.DISCONNECTING;

        if (!disconnectInProgress)
            device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.CONNECTED);

        operationFinished(address);

        //connection is in disconnecting process, ignore write requests. 
        if (disconnectInProgress){
            return;
        }

        ILBLECharacteristic characteristic = (ILBLECharacteristic) data.get(CHARACTERISTIC_KEY);

        Message m = Message.obtain();
        m.obj = characteristic;
        m.what = status == BluetoothGatt.GATT_SUCCESS ? 31 : 103;
        reportToClient(m);
    }

    /**
     * We regulate the scanning of BLE devices
     */
    private void regulateScan(){
        Date now = new Date();
        long currentTimeStamp = now.getTime();
        boolean shouldStartScan;
        boolean shouldStopScan;

        StringBuilder sb = new StringBuilder();
        sb.append("regulateScan isOperationInProgress: ").append(isOperationInProgress)
                .append(" clientRequestedScan: ").append(clientRequestedScan)
                .append(" isScanning: ").append(isScanning)
                .append(" lastStopScanTime: ").append(lastStopScanTime)
                .append(" currentTimeStamp: ").append(currentTimeStamp);

        // A scan starts only when nothing is in flight, a client wants scanning, and both rests
        // have passed. Example with the defaults: stopped at t=0, last operation ended at t=200,
        // now t=1000. Then 1000 >= 1000 and 800 >= 0, so the scan starts.
        if (!isOperationInProgress && clientRequestedScan && !isScanning
                && ((currentTimeStamp - lastStopScanTime) >= scanPausePeriod)
                && (currentTimeStamp - lastOperationFinishedTime) >= delayScanAfterOperation){
            shouldStartScan = true;
            shouldStopScan = false;
        } else if (isScanning && !clientRequestedScan){
            shouldStartScan = false;
            shouldStopScan = true;
        } else if (isScanning && (currentTimeStamp - lastStartScanTime) >= scanPeriod) {
            shouldStartScan = false;
            shouldStopScan = true;
        } else {
            shouldStartScan = false;
            shouldStopScan = false;
        }

        long delay = 0;

        // A started scan schedules a wake-up after scanPeriod; that pass is the one that stops it.
        if (shouldStartScan) {
            startScan();
            delay = scanPeriod;
        } else if (shouldStopScan) {
            stopScan();
            // only schedule the next scan when the client still wants scanning
            delay = clientRequestedScan ? scanPausePeriod : 0;
        }else {
            // While waiting to start, the next wake-up comes when the longer of the two remaining
            // rests ends. Example: stopped 300 ms ago with scanPausePeriod 1000 gives 700;
            // operation ended 5000 ms ago with delayScanAfterOperation 0 gives -5000; the wake-up
            // is sent in 700 ms. Since the start test failed here, at least one remainder is
            // positive, so the delay is too.
            if (clientRequestedScan && !isOperationInProgress && !isScanning) {

                long scanDelay = scanPausePeriod - (currentTimeStamp - lastStopScanTime);

                long operationDelay = delayScanAfterOperation - (currentTimeStamp - lastOperationFinishedTime);

                delay = Math.max(scanDelay,operationDelay);

            } else {
                delay = 0;
            }
        }

        // A delay of 0 schedules nothing. With an operation in flight, its completion message or
        // its timeout wake-up calls regulateScan again.
        if (delay != 0) {
            StringBuilder delaySb = new StringBuilder();
            delaySb.append("regulateScan sendMessageDelayed: ").append(delay);
            Message m = Message.obtain();
            m.what = MSG_CHECK_SCAN_TIMEOUT;
            eventHandler.sendMessageDelayed(m, delay);
        }
    }

    private void startBLEOperationIfNeeded() {
        // Only one GATT operation may be outstanding. The next one starts on the pass that handles
        // the current one's result, or on the one that releases it.
        if (isOperationInProgress) {
            return;
        }

        // keep processing/discarding operations one by one until we successfully start a BLE operation
        while (operationQueue.size() != 0) {
            // An operation that fails to start is not put back, because startOperation has already
            // reported it; the loop then tries the next one.
            ILBLEOperation nextOperation = operationQueue.remove(0);

            boolean isStarted = startOperation(nextOperation);
            if (isStarted) {
                // This wake-up after OPERATION_TIMEOUT lets the sweep catch the operation if no
                // GATT result ever arrives.
                Message m = Message.obtain();
                m.what = MSG_CHECK_OPERATION_TIMEOUT;
                eventHandler.sendMessageDelayed(m, OPERATION_TIMEOUT);
                break;
            }
        }
    }

    private boolean startOperation(ILBLEOperation op) {
        if (currentOperation != null) {
            //shouldn't happen
            Log.e(TAG, "startOperation currentOperation != null");
        }

        // stop scanning to perform the BLE operation
        stopScan();

        boolean isStarted = false;

        switch (op.getType()) {
            case CONNECT:
                isStarted = startConnect(op);
                break;
            case DISCONNECT:
                isStarted = startDisconnect(op);
                break;
            case READ_CHARACTERISTIC:
                isStarted = startReadCharacteristic(op);
                break;
            case WRITE_CHARACTERISTIC:
                isStarted = startWriteCharacteristic(op);
                break;
            case ENABLE_NOTIFICATION:
                isStarted = startEnableNotification(op);
                break;
        }

        // isOperationInProgress mirrors the start result, so a failed start leaves the queue free
        // and scanning allowed.
        isOperationInProgress = isStarted;

        if (!isStarted) {
            // we fail to start, so we set currentOperation to null
            currentOperation = null;
            // notify client that the operation is aborted
            ILBLECharacteristic characteristic = new ILBLECharacteristic(op.getTargetAddress(), op.getServiceUuid(),op.getUuid(),new byte[0]);

            StringBuilder sb = new StringBuilder();
            sb.append("startOperation ").append(op.getType().name()).append(" failed");
            // The report carries an ILBLECharacteristic with an empty value, even for connect and
            // disconnect, under the code chosen by getStartFailMessagesFromOperation.
            abortOperationDueToStartFail(getStartFailMessagesFromOperation(op),
                    op.getTargetAddress(),
                    characteristic);
        }
        else {
            currentOperation = op;

            StringBuilder sb = new StringBuilder();
            sb.append("startOperation ").append(op.getType().name()).append(" success targetAddress: ").append(op.getTargetAddress());
        }

        return isStarted;
    }

    private boolean startConnect(final ILBLEOperation operation) {

        ILBLEDevice targetDevice = deviceMap.get(operation.getTargetAddress());

        // mGattMap counts handles that are open or opening, so with 4 entries a fifth connect is
        // refused with MSG_CONNECT_FULL, and the device is reset to UNKNOWN.
        if (mGattMap.size() < CONNECTION_LIMIT) {
            Date now = new Date();

            //check illegal state
            if (reportIllegalState(targetDevice,
                    EnumSet.of(ILBLEDevice.PhysicalDeviceState.TO_CONNECT),
                    ILBLEMessages.MSG_CONNECT_FAIL,
                    targetDevice)) {
                return false;
            }

            // Example with the default scanProtectionBuffer of 5000: a device scanned 3000 ms ago
            // goes on to connectGatt; one scanned 7000 ms ago is parked in pendingConnection until
            // onDeviceScanned sees it again. The device keeps TO_CONNECT meanwhile, which is the
            // state the requeueing looks for.
            if ((now.getTime() - targetDevice.getScanTime().getTime()) < scanProtectionBuffer) {
                targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.CONNECTING);
                // do the operation
                connectDevice(operation.getTargetAddress());
                return true;
            }
            // device not scanned recently, defer the connection until it is scanned again
            pendingConnection.put(operation.getTargetAddress(), operation);

            // This false return also makes startOperation report the start-fail code for CONNECT,
            // while the operation itself waits in pendingConnection.
            return false;
        }
        else {
            Log.e(TAG, "connection is full");
            targetDevice.setDeviceState(ILBLEDevice.DeviceState.UNKNOWN);
            targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.UNKNOWN);
            Message m = Message.obtain();
            m.obj = targetDevice;
            m.what = ILBLEMessages.MSG_CONNECT_FULL;
            reportToClient(m);

            return false;
        }
    }

    private boolean startDisconnect(final ILBLEOperation operation) {
        // Rejects DISCONNECTING, DISCOVERED and CONNECTING. From any other state, including the
        // TO_DISCONNECT set by handleDisconnectDeviceState, the device moves to DISCONNECTING and
        // the GATT is asked to drop the link. The operation ends when the disconnect event is
        // handled, and disconnectDevice throws IllegalStateException if the address has no GATT
        // handle.
        ILBLEDevice targetDevice = deviceMap.get(operation.getTargetAddress());

        //check illegal state
        if (reportIllegalState(targetDevice,
                EnumSet.complementOf(EnumSet.of(ILBLEDevice.PhysicalDeviceState.DISCONNECTING,
                        ILBLEDevice.PhysicalDeviceState.DISCOVERED,
                        ILBLEDevice.PhysicalDeviceState.CONNECTING)),
                ILBLEMessages.MSG_DISCONNECT_FAIL,
                targetDevice)) {
            return false;
        }

        targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.DISCONNECTING);

        // do the operation
        disconnectDevice(operation.getTargetAddress());

        return true;
    }

    private boolean startReadCharacteristic(final ILBLEOperation operation) {

        ILBLEDevice device = deviceMap.get(operation.getTargetAddress());

        // Built only as the payload of a possible illegal-state report.
        ILBLECharacteristic characteristic = new ILBLECharacteristic(device.getAddress(),operation.getServiceUuid(),operation.getUuid(),new byte[0]);

        StringBuilder sb = new StringBuilder();
        sb.append("startReadCharacteristic from char <").append(operation.getUuid()).append(">");

        //check illegal state
        if (reportIllegalState(device,
                EnumSet.of(ILBLEDevice.PhysicalDeviceState.TO_SEND,
                        ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT),
                ILBLEMessages.MSG_READ_FAIL,
                characteristic)) {
            return false;
        }

        // TO_DISCONNECT passes the check above but is then refused without a report of its own, so
        // a read queued before a disconnect does not run.
        if (device.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT) {
            return false;
        }
        device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.SENDING);

        // do the operation; one that cannot start ends as a refused read does
        if (readCharacteristic(operation.getTargetAddress(), operation.getServiceUuid(), operation.getUuid())) {
            return true;
        }
        // currentOperation is not set yet at this point, so operationFinished logs that. Its
        // useful effect here is re-arming this device for its next queued operation.
        device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.CONNECTED);
        operationFinished(operation.getTargetAddress());
        return false;
    }

    private boolean  startWriteCharacteristic(final ILBLEOperation operation) {
        ILBLEDevice device = deviceMap.get(operation.getTargetAddress());

        ILBLECharacteristic characteristic = new ILBLECharacteristic(device.getAddress(),operation.getServiceUuid(),operation.getUuid(),new byte[0]);

        StringBuilder sb = new StringBuilder();
        sb.append("startWriteCharacteristic data: <").append(bytesToHex(operation.getValue())).append("> at char <")
                .append(operation.getUuid()).append(">");

        //check illegal state
        if (reportIllegalState(device,
                EnumSet.of(ILBLEDevice.PhysicalDeviceState.TO_SEND,
                        ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT),
                ILBLEMessages.MSG_WRITE_FAIL,
                characteristic)) {
            return false;
        }

        if (device.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT) {
            return false;
        }

        device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.SENDING);

        // do the operation; one that cannot start ends as a refused write does
        if (writeCharacteristic(operation.getTargetAddress(), operation.getServiceUuid(), operation.getUuid(), operation.getValue())) {
            return true;
        }
        // As in startReadCharacteristic: a refused write puts the device back to CONNECTED and
        // re-arms its next queued operation.
        device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.CONNECTED);
        operationFinished(operation.getTargetAddress());
        return false;

    }

    private boolean startEnableNotification(final ILBLEOperation operation) {
        // UNKNOWN is tolerated by the check below, unlike in the read and write paths, but like
        // TO_DISCONNECT it makes the start fail.
        ILBLEDevice targetDevice = deviceMap.get(operation.getTargetAddress());

        //check illegal state
        checkDeviceState(targetDevice,
                EnumSet.of(ILBLEDevice.PhysicalDeviceState.TO_SEND,
                        ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT,
                        ILBLEDevice.PhysicalDeviceState.UNKNOWN));
        if (!((targetDevice.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT)
                || (targetDevice.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.UNKNOWN))) {

            targetDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.SENDING);

            // do the operation
            final String serviceUuid = operation.getServiceUuid();
            final String uuid = operation.getUuid();
            final NotificationState state = operation.getState();
            // new Handler() is created on the event thread, so the delayed call also runs there,
            // about 100 ms later. The method reports success now. The real result comes from
            // onDescriptorWrite, or from endOperationDueToDiscoverError if the lookup fails.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableNotification(operation.getTargetAddress(), serviceUuid, uuid, state);
                }
            },100);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Maps each operation type to the fixed code startOperation reports when that type cannot
     * start; a type without a case gets -2.
     */
    private int getStartFailMessagesFromOperation(ILBLEOperation op) {
        switch (op.getType()) {
            case CONNECT:
                return 121;
            case DISCONNECT:
                return 124;
            case READ_CHARACTERISTIC:
                return 122;
            case WRITE_CHARACTERISTIC:
                return 123;
            case ENABLE_NOTIFICATION:
                return 125;
            default:
                return -2;
        }
    }

    /**
     * Ends the current operation only if it targets the given address; a mismatch, or no current
     * operation, is logged and changes nothing there. The loop runs regardless: it restores the
     * device to the TO_ state of the first queued operation for that address, because the start
     * methods accept only those states. Example: two writes queued for one device; the first
     * completes, the device becomes CONNECTED, and this loop sets TO_SEND so the second passes
     * startWriteCharacteristic.
     */
    private void operationFinished(String finishedOperationAddress) {
        // clear current operation
        if (currentOperation == null) {
            Log.e(TAG, "operationFinished currentOperation == null");
        }
        else if (!currentOperation.getTargetAddress().equals(finishedOperationAddress)) {
            Log.e(TAG, "operationFinished currentOperation.address (" + currentOperation.getTargetAddress() + ") != finishedOperation.address (" + finishedOperationAddress + ")");
        }
        else {
            currentOperation = null;
            isOperationInProgress = false;
            lastOperationFinishedTime = new Date().getTime();
        }

        // update targeted device state so that it can receive more operations
        for (ILBLEOperation op : operationQueue) {
            if (op.getTargetAddress().equals(finishedOperationAddress)) {
                ILBLEDevice d = deviceMap.get(finishedOperationAddress);

                // A pending disconnect is not overwritten, so an operation queued behind a
                // disconnect request stays refused.
                if ((d.getPhysicalDeviceState() != ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT)
                        && (d.getPhysicalDeviceState() != ILBLEDevice.PhysicalDeviceState.DISCONNECTING)) {
                    switch (op.getType()) {
                        case CONNECT:
                            d.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.TO_CONNECT);
                            break;
                        case DISCONNECT:
                            d.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.TO_DISCONNECT);
                            break;
                        case READ_CHARACTERISTIC:
                        case WRITE_CHARACTERISTIC:
                        case ENABLE_NOTIFICATION:
                            d.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.TO_SEND);
                            break;
                    }
                }
                // Only the first queued operation for the address matters, since it is the one
                // that will start next for this device.
                break;
            }
        }
    }

    /**
     * Drops every queued operation for the address without any report; pendingConnection is left
     * alone.
     */
    private void clearOperations(String address) {
        ArrayList<ILBLEOperation> removedList = new ArrayList<>();
        // remove ops of this device in the pending list
        for (ILBLEOperation op : operationQueue) {
            if (op.getTargetAddress().equals(address)) {
                removedList.add(op);
            }
        }
        operationQueue.removeAll(removedList);
    }

    /**
     * Sends the start-fail code with its characteristic to every client.
     */
    private void abortOperationDueToStartFail(int msg, String address, ILBLECharacteristic characteristic) {
        Message m = Message.obtain();
        m.obj = characteristic;
        m.what = msg;
        reportToClient(m);
    }

    /**
     * Returns whether the operation is older than OPERATION_TIMEOUT and, if so, reports the
     * timeout to all clients as a side effect; the callers remove or release it. For a timed-out
     * connect, it also asks the system whether the GATT link is actually up before choosing a
     * teardown path.
     */
    private boolean checkTimeout(ILBLEOperation op) {
        Date now = new Date();
        long durationInMillis = (now.getTime() - op.startTime.getTime());
        if (durationInMillis > OPERATION_TIMEOUT) {
            ILBLEDevice device = deviceMap.get(op.getTargetAddress());
            Message m = Message.obtain();
            int eventType;
            Object obj;

            switch (op.getType()) {
                case CONNECT:
                    //force disconnect
                    BluetoothDevice systemDevice = mBluetoothAdapter.getRemoteDevice(op.getTargetAddress());
                    int state = mBluetoothManager.getConnectionState(systemDevice, BluetoothProfile.GATT);

                    // A connect that timed out while the system reports the link up is torn down
                    // through a queued disconnect request. Otherwise an open GATT is told to
                    // disconnect and the device is reset to UNKNOWN at once.
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        requestDisconnectDevice(op.getTargetAddress());
                    }
                    else {
                        if (mGattMap.containsKey(op.getTargetAddress())) {
                            forceDisconnectDevice(op.getTargetAddress());
                        }
                        device.setDeviceState(ILBLEDevice.DeviceState.UNKNOWN);
                        device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.UNKNOWN);
                        reportedList.remove(op.getTargetAddress());
                    }

                    eventType = 111;
                    obj = device;
                    break;
                case DISCONNECT:
                    eventType = 114;
                    obj = device;
                    break;
                case READ_CHARACTERISTIC:
                    eventType = 112;
                    obj = new ILBLECharacteristic(op.getTargetAddress(), op.getServiceUuid(),op.getUuid(),new byte[0]);
                    break;
                case WRITE_CHARACTERISTIC:
                    eventType = 113;
                    obj = new ILBLECharacteristic(op.getTargetAddress(), op.getServiceUuid(),op.getUuid(),new byte[0]);
                     break;
                // A type without a case here, such as ENABLE_NOTIFICATION, sends code 0 with a
                // null object, which reportToClient logs as unknown before delivering it.
                default:
                    eventType = 0;
                    obj = null;
            }

            m.obj = obj;
            m.what = eventType;

            reportToClient(m);

            return true;
        }
        return false;
    }

    /**
     * Throws IllegalStateException, with the expected set and the device in the message, when the
     * physical state is outside states; a null device throws NullPointerException instead.
     */
    private void checkDeviceState(ILBLEDevice device,
            EnumSet<ILBLEDevice.PhysicalDeviceState> states) {
        Preconditions.checkState(states.contains(device.getPhysicalDeviceState()),
                "expected states: " + states + "\nbut: " + device.getName() + " ," + device);

    }

    /**
     * Returns true when the device is null or its physical state is not in the allowed set. In
     * that case it reports messageType with messageContent to all clients and, for a non-null
     * device while no operation is in progress, finishes the operation for its address. Callers
     * treat true as "abort, do not start".
     */
    private boolean reportIllegalState(ILBLEDevice targetDevice,
            EnumSet<ILBLEDevice.PhysicalDeviceState> states, int messageType, Object messageContent) {
        if (targetDevice != null) {
            boolean result = states.contains(targetDevice.getPhysicalDeviceState());
            if (!result) {
              Message m = Message.obtain();
              m.what = messageType;
              m.obj = messageContent;
              // The operation is finished due to error, and we need to report error to client
              Log.wtf(TAG, "operation finished called in report illegal state");
              if (!isOperationInProgress) {
                  operationFinished(targetDevice.getAddress());
              }
              reportToClient(m);
            }
            return !result;
        } else {
            Message m = Message.obtain();
            m.what = messageType;
            m.obj = messageContent;

            Log.wtf(TAG, "operation finished called in report illegal state, device is null");
            reportToClient(m);
            return true;
        }
    }

    private void reportConnectFail(ILBLEDevice device) {
        Message m = Message.obtain();
        m.obj = device;
        m.what = ILBLEMessages.MSG_CONNECT_FAIL;
        reportToClient(m);
    }

    /**
     * A client passes if any service UUID in the device's last broadcast is in its UUID list, or
     * the device name is in its name list, or it registered with neither filter. Example: a client
     * registered with UUID U sees only devices advertising U; one registered with no list sees
     * every device.
     */
    private boolean shouldReportToClient(ILBLEServiceConnection para, ILBLEDevice curDevice) {
        boolean shouldSendToClient = false;

        List<UUID> uuidFilterList = para.uuidList;
        if (uuidFilterList != null && curDevice.broadcast.services != null) {
            for (UUID u : curDevice.broadcast.services) {
                if (para.uuidList.contains(u)) {
                    shouldSendToClient = true;
                    break;
                }
            }
        }

        List<String> nameFilterList = para.nameList;
        shouldSendToClient |= (nameFilterList != null && nameFilterList.contains(curDevice.getName()));
        // no filter, pass all
        shouldSendToClient |= (nameFilterList == null && uuidFilterList == null);

        return shouldSendToClient;
    }

    /**
     * Message.obtain(m) gives each client its own copy, since one Message instance cannot sit in
     * two queues; the original m itself is never sent.
     */
    private void reportMessageToSuitableClient(Message m, ILBLEDevice device){
        for (Map.Entry<String, ILBLEServiceConnection> entry : connectionMap.entrySet()) {
            ILBLEServiceConnection p = entry.getValue();
            if (shouldReportToClient(p, device)) {
                Message m2 = Message.obtain(m);
                p.handler.sendMessage(m2);
            }
        }
    }

    private void reportScanToSuitableClient(ILBLEDevice curDevice) {

        for (Map.Entry<String, ILBLEServiceConnection> entry : connectionMap.entrySet()) {
            ILBLEServiceConnection p = entry.getValue();
            if (shouldReportToClient(p, curDevice)) {

                Message m = Message.obtain();
                m.obj = curDevice;
                m.what = ILBLEMessages.MSG_DEVICE_SCANNED;
                p.handler.sendMessage(m);
            }
        }
    }

    /**
     * Unlike the two methods above, this sends to every registered client with no filtering, one
     * copy per handler.
     */
    private void reportToClient(Message message) {
        if (message.what == 0) {
            //TODO: change to warning message
            Log.e(TAG, "reportToClient unknown message");
        }
        for (Map.Entry<String, ILBLEServiceConnection> entry : connectionMap.entrySet()) {
           Handler handler = entry.getValue().handler;

            StringBuilder sb = new StringBuilder();
            sb.append("reportToClient - message.what: ").append(ILBLEMessages.getMessageDescription(message.what));

            sb = new StringBuilder();
            sb.append("reportToClient - message.obj: ").append(message.obj);

            handler.sendMessage(Message.obtain(message));
        }
    }

    /**
     * Promotes the service to foreground with a notification built from the static notif fields
     * and appName; tapping it fires notifIntent through an immutable PendingIntent.
     */
    @RequiresApi(api = 26)
    private void startForegroundService(){

        Intent notificationIntent = notifIntent;

        int notificationFlag = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, notificationFlag);

        final int FOREGROUND_SERVICE_NOTIFICATION_ID = -389526112;
        Notification notification =
                new Notification.Builder(getApplicationContext(), notifChannelId)
                        .setSmallIcon(notifIconResId)
                        .setContentText(String.format("%s is running", appName))
                        .setAutoCancel(true)
                        .setGroup("startforeground")
                        .setContentIntent(pendingIntent)
                        .setSound(null)
                        .build();
		startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, notification);
    }




    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Two uppercase hex digits per byte, high nibble first; & 0xFF removes sign extension.
     * Example: {0x0A, -1} gives v = 10, then 255, so the result is "0AFF".
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Starts foreground mode on the first bind on API 26 and above, unless the extras carry
     * foregroundService set to "false" in any letter case. The flag is static and never reset, so
     * later binds do not repeat it.
     */
    @Override
    public IBinder onBind(Intent intent) {
      Boolean startForeground = true;
      Bundle bundle = intent.getExtras();
      if (bundle != null){
            String forgroundService = (String) bundle.get("foregroundService");
            if ("false".equalsIgnoreCase(forgroundService)){
                startForeground = false;
            }
      }

      if (!foregroundServiceStarted && startForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
        foregroundServiceStarted = true;
        startForegroundService();
      }
      return binder;
    }

    // forward characteristic notifications to all registered clients
    public void onCharacteristicChanged(BluetoothGatt device, BluetoothGattCharacteristic characteristic) {
        // Notifications skip the event queue and go straight to every client, so they may reach
        // clients ahead of results still waiting on eventHandler.
        Message message = Message.obtain();
        message.what = ILBLEMessages.MSG_CHARACTERISTIC_CHANGED;
        message.obj = new ILBLECharacteristic(device.getDevice().getAddress(),characteristic.getService().getUuid().toString(),characteristic.getUuid().toString(),characteristic.getValue());
        reportToClient(message);
    }

    /**
     * Sets up what every other method assumes: the manager and adapter, the event thread with
     * handlerCallback, and the receiver for adapter on/off changes.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        outOfRangeTime = DEFAULT_OUT_OF_RANGE_TIME;
        binder = new ILBLEManagerBinderInternal(this);

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        mBluetoothAdapter = mBluetoothManager.getAdapter(); // TODO: what if bluetooth is turned off and service is left on stand by?

        handlerThread = new HandlerThread(THREAD_NAME);
        handlerThread.start();
        eventHandler = new Handler(handlerThread.getLooper(),handlerCallback);

        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Registered without a Handler, so it runs on the main thread. Adapter on and off are reported
     * to all clients with fixed codes and a placeholder object. Turning off also posts cleanUp to
     * the event thread, so it does not interleave with a message being handled.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                int messageStatus = -1;
                switch(state) {
                    case BluetoothAdapter.STATE_ON:
                        messageStatus = 40;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        messageStatus = 41;
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }

                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    Message m = Message.obtain();
                    m.what = messageStatus;
                    m.obj = new Object();
                    reportToClient(m);
                }

                if (state == BluetoothAdapter.STATE_OFF) {
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cleanUp();
                        }
                    });
                }
            }

        }
    };

    /**
     * Tells filter-matching clients how each known device ended, based on its physical state, then
     * forgets everything: queued, current and pending operations, GATT handles (closed), devices
     * and scan flags. clientRequestedScan is cleared too, so scanning stays off until a client
     * asks again; the timestamps are kept.
     */
    private void cleanUp() {
        synchronized (deviceMap) {
            for (Map.Entry<String, ILBLEDevice> entry : deviceMap.entrySet()) {
                ILBLEDevice device = entry.getValue();
                switch (device.getPhysicalDeviceState()) {
                    case TO_CONNECT:
                    case CONNECTING:
                    case DISCOVERING_SERVICE:
                        Message m = Message.obtain();
                        m.what = ILBLEMessages.MSG_CONNECT_FAIL;
                        m.obj = device;
                        reportMessageToSuitableClient(m, device);
                        break;
                    case CONNECTED:
                    case TO_SEND:
                    case SENDING:
                    case TO_DISCONNECT:
                    case DISCONNECTING:
                        m = Message.obtain();
                        m.what = ILBLEMessages.MSG_DISCONNECTED;
                        m.obj = device;
                        reportMessageToSuitableClient(m, device);
                        break;
                    case DISCOVERED:
                        m = Message.obtain();
                        m.what = ILBLEMessages.MSG_DEVICE_OUT_OF_RANGE;
                        m.obj = device;
                        reportMessageToSuitableClient(m, device);
                        break;
                    case UNKNOWN:
                        break;
                }
            }

            operationQueue.clear();
            currentOperation = null;

            pendingConnection.clear();

            for (Map.Entry<String, BluetoothGatt> gattEntry : mGattMap.entrySet()) {
                BluetoothGatt gattConnection = gattEntry.getValue();
                gattConnection.close();
            }
            mGattMap.clear();

            deviceMap.clear();

            reportedList.clear();

            isOperationInProgress = false;
            isScanning = false;
            repeatScanCallback = false;
            clientRequestedScan = false;

            failedConnection.clear();
        }
    }

    /**
     * GATT handles are closed from a runnable on the event thread. quitSafely lets that runnable
     * and other messages already due run before the thread ends, and drops the delayed wake-ups
     * still pending.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothGatt gatt : mGattMap.values()) {
                    gatt.close();
                }
                mGattMap.clear();
            }
        });
        handlerThread.quitSafely();

        super.onDestroy();
    }

    /**
     * Called through mGattCallback. The result of the notification-setting write reaches
     * handleSetNotificationCompleted through the queue, with the characteristic's current value
     * copied into the bundle.
     */
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        Bundle code = new Bundle();
        code.putString(ADDRESS_KEY, gatt.getDevice().getAddress());
        code.putInt(STATUS_KEY, status);

        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        code.putSerializable(CHARACTERISTIC_KEY, new ILBLECharacteristic(gatt.getDevice().getAddress(),characteristic.getService().getUuid().toString(),characteristic.getUuid().toString(),characteristic.getValue()));
        queueMessage(MSG_SET_NOTIFICATION_COMPLETED, code);
    }

    /**
     * Packs the address, the status and the characteristic with the value just read, for
     * handleCharacteristicReadCompleted.
     */
    private void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Bundle code = new Bundle();
        ILBLECharacteristic c = new ILBLECharacteristic(gatt.getDevice().getAddress(),characteristic.getService().getUuid().toString(),characteristic.getUuid().toString(),characteristic.getValue());
        code.putString(ADDRESS_KEY, gatt.getDevice().getAddress());
        code.putInt(STATUS_KEY, status);
        code.putSerializable(CHARACTERISTIC_KEY, c);
        queueMessage(MSG_CHARACTERISTIC_READ_COMPLETED, code);
    }

    private void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Bundle code = new Bundle();
        code.putString(ADDRESS_KEY, gatt.getDevice().getAddress());
        code.putInt(STATUS_KEY, status);
        code.putSerializable(CHARACTERISTIC_KEY, new ILBLECharacteristic(gatt.getDevice().getAddress(),characteristic.getService().getUuid().toString(),characteristic.getUuid().toString(),characteristic.getValue()));

        queueMessage(MSG_CHARACTERISTIC_WRITE_COMPLETED, code);
    }

    private void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Bundle code = new Bundle();
        code.putString(ADDRESS_KEY, gatt.getDevice().getAddress());
        code.putInt(STATUS_KEY, status);

        queueMessage(MSG_SERVICE_DISCOVERED, code);
    }

    /**
     * Any newState other than STATE_CONNECTED becomes MSG_DISCONNECTED. Both messages carry the
     * raw state and status, for handleConnectionStateChanged.
     */
    private void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
        Bundle code = new Bundle();
        code.putString(ADDRESS_KEY, gatt.getDevice().getAddress());
        code.putInt(CONNECTION_STATE_KEY, newState);
        code.putInt(STATUS_KEY, status);

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            queueMessage(MSG_CONNECTED, code);
        }
        else {
            queueMessage(MSG_DISCONNECTED, code);
        }

    }

    /**
     * Called from the scan callback, not through eventHandler. It refreshes or creates the device
     * under the deviceMap lock, decides from the physical state whether this is a first sighting,
     * replaces the parsed broadcast, and reports to filter-matching clients.
     */
    private void onDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord) {

        String address = device.getAddress();

        scanCount++;
        StringBuilder sb = new StringBuilder();
        sb.append("onDeviceScanned ").append(address).append(" count: ").append(scanCount);

        Date currentTime = new Date();
        ILBLEDevice curDevice;
        synchronized (deviceMap) {
            if (deviceMap.containsKey(address)) {
                curDevice = deviceMap.get(address);
                // A known device keeps its state; only scan time and RSSI change. The scan time is
                // what both the out-of-range check and startConnect's freshness test read.
                curDevice.setScanTime(currentTime);
                curDevice.rssi = rssi;
            }
            else {
                curDevice = new ILBLEDevice(device, rssi, scanRecord, currentTime);
                deviceMap.put(address, curDevice);

                StringBuilder sb1 = new StringBuilder();
                sb1.append("new device: ").append(curDevice.getName());
            }
        }


        sb = new StringBuilder();
        sb.append("state: ").append(curDevice.getPhysicalDeviceState());

        boolean shouldReport = false;
        // UNKNOWN, including a device just reset by startScan or by a disconnect, counts as newly
        // found and is reported once even without repeatScanCallback.
        if (curDevice.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.UNKNOWN
               || curDevice.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.DISCONNECTING) {

            // first round device scan
            shouldReport = true;

            curDevice.setDeviceState(ILBLEDevice.DeviceState.DISCOVERED);
            curDevice.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.DISCOVERED);
        }
        else if (curDevice.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.DISCOVERED) {
            // discovered devices, scan again for broadcasting, no need to update state
        }
        else {
            // something is wrong
            if (curDevice.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.TO_CONNECT) {
                // A device waiting to connect was just seen, so its parked connect goes back to
                // operationQueue. This is done in a runnable on the event thread, which owns both
                // collections. A runnable does not pass through handlerCallback, so the operation
                // starts on the next message handled.
                final String pendingAddress = address;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ILBLEOperation op = pendingConnection.remove(pendingAddress);
                        if (op != null) {
                            operationQueue.add(op);
                        }
                    }
                });
            }
            else {
                // Connected or busy devices end here, so their stored broadcast is not refreshed
                // and no scan report is sent.
                Log.e(TAG, "Scanned " + address + " state: " + curDevice.getPhysicalDeviceState());
                return;

            }
        }

        // The broadcast is replaced on each accepted scan; shouldReportToClient reads its service
        // list for UUID filtering.
        curDevice.setBroadcast(new ILBLEBroadcast(scanRecord));

        if (shouldReport || repeatScanCallback) {
            reportScanToSuitableClient(curDevice);

        }
    }

    /**
     * A client registered without filters receives every scan and device message; its Handler
     * decides which thread the messages land on.
     */
    public void registerClient(String token, Handler cb) {
        ILBLEServiceConnection p = new ILBLEServiceConnection();
        p.id = token;
        p.handler = cb;
        connectionMap.put(token, p);
    }


    /**
     * For this client, only devices whose name is in names pass the filter.
     */
    public void registerClient(String token, Handler cb, List<String> names){
        ILBLEServiceConnection p = new ILBLEServiceConnection();
        p.id = token;
        p.handler = cb;
        p.nameList = names;
        connectionMap.put(token, p);
    }

    /**
     * For this client, only devices advertising one of these service UUIDs pass the filter; the
     * varargs are copied into a list.
     */
    public void registerClient(String token, Handler cb, UUID... uuids) {
        ILBLEServiceConnection p = new ILBLEServiceConnection();
        p.id = token;
        p.handler = cb;
        p.uuidList = Lists.newArrayList(uuids);
        connectionMap.put(token, p);
    }

    /**
     * Throws IllegalArgumentException for a token that is not registered, including one already
     * removed.
     */
    public void unregisterClient(String token) {
        ILBLEServiceConnection p = connectionMap.remove(token);
        if (p ==  null) {
            throw new IllegalArgumentException("No client is registered with id : " + token);
        }
    }

    public static boolean isBLESupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Uses the default adapter rather than this service's, so no service instance is needed;
     * returns false when the device has no adapter.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The way requests and GATT results enter the event thread; the messages are handled in the
     * order they are sent.
     */
    private void queueMessage(int type, Bundle bundle) {
        Message m = Message.obtain();
        m.what = type;
        m.setData(bundle);

        eventHandler.sendMessage(m);
    }

    private void queueMessage(int type) {
        Message m = Message.obtain();
        m.what = type;

        eventHandler.sendMessage(m);

    }

    /**
     * Blocks the event thread for about one second, so every message queued behind it, GATT
     * results included, waits that long.
     */
    @Deprecated
    public boolean requestPauseQueue() {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * An empty message with what 0 falls to the default case, but it still runs the sweep, the
     * next operation and regulateScan.
     */
    @Deprecated
    public boolean requestDummyEvent() {
        eventHandler.sendMessage(Message.obtain());
        return true;
    }

    /**
     * Callable from any thread; the flag is applied later, on the event thread.
     */
    public void requestStartScan( boolean repeatScanCallback) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(REPEAT_SCAN_KEY, repeatScanCallback);

        queueMessage(MSG_START_SCAN, bundle);
    }

    public void requestStopScan() {
        queueMessage(MSG_STOP_SCAN);
    }






    //connect without callback

    public void requestConnectDevice(String address) {
        StringBuilder sb = new StringBuilder();
        sb.append("requestConnectDevice - address: ").append(address);

        // Only queues the request; handleConnect checks the device state and answers through
        // client messages.
        Bundle bundle = new Bundle();
        bundle.putString(ADDRESS_KEY, address);
        queueMessage(MSG_CONNECT, bundle);
    }

    /**
     * Called by startConnect. Throws IllegalStateException if the address was never scanned.
     * autoConnect false asks for a direct connection, and storing the handle at once makes it
     * count against CONNECTION_LIMIT and lets a timeout or a disconnect find it.
     */
    private void connectDevice(String address) {

        ILBLEDevice device;
        synchronized (deviceMap) {
            Preconditions.checkState(deviceMap.containsKey(address),
                    "device not scanned: " + address);
            device = deviceMap.get(address);
        }
        BluetoothGatt gatt = device.device.connectGatt(this, false, mGattCallback);
        mGattMap.put(address, gatt);
    }

    //force disconnect

    private void forceDisconnectDevice(String address) {
        disconnectDevice(address);
    }


    //request disconnect

    public void requestDisconnectDevice(String address) {
        StringBuilder sb = new StringBuilder();
        sb.append("requestDisconnectDevice - address: ").append(address);

        // Used by clients, and also by handleConnectionStateChanged and checkTimeout; every
        // request goes through handleDisconnectDeviceState alike.
        Bundle bundle = new Bundle();
        bundle.putString(ADDRESS_KEY, address);
        queueMessage(MSG_DISCONNECT, bundle);
    }

    /**
     * Only asks for the link to drop; the handle stays in mGattMap until the disconnect event is
     * handled and closes it.
     */
    private void disconnectDevice(String address) {
        Preconditions.checkState(mGattMap.containsKey(address),
                "device not connected: " + address);
        BluetoothGatt gatt = mGattMap.get(address);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Its result arrives through onServicesDiscovered as MSG_SERVICE_DISCOVERED.
     */
    private void discoverServices(String address) {
        Preconditions.checkState(mGattMap.containsKey(address),
                "device not connected: " + address);
        BluetoothGatt gattConnection = mGattMap.get(address);
        gattConnection.discoverServices();
    }

    public void requestWriteCharacteristic(String address, String serviceUuid, String charUuid, byte[] value) {

        StringBuilder sb = new StringBuilder();
        sb.append(address).append(" request write");

        Bundle b = new Bundle();
        b.putString(ADDRESS_KEY, address);
        b.putString(SERVICE_UUID_KEY, serviceUuid);
        b.putString(CHARACTERISTIC_UUID_KEY, charUuid);

        b.putByteArray(VALUE_KEY, value);

        queueMessage(MSG_WRITE_CHARACTERISTIC, b);
    }

    /**
     * Returns false when the service is not among the discovered services or the stack refuses the
     * write; the result of an accepted write arrives through onCharacteristicWrite.
     */
    private boolean writeCharacteristic(String address, String serviceUuid, String charUuid, byte[] data) {
        Preconditions.checkState(mGattMap.containsKey(address),
                "device not connected: " + address);
        BluetoothGatt gattConnection = mGattMap.get(address);

        //find characteristic
        BluetoothGattService service = gattConnection.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charUuid));
        characteristic.setValue(data);
        return gattConnection.writeCharacteristic(characteristic);
    }

    public void requestReadCharacteristic(String address, String serviceUuid, String charUuid) {

        StringBuilder sb = new StringBuilder();
        sb.append(address).append(" request read").toString();
        Log.e(TAG, sb.toString());

        Bundle b = new Bundle();

        b.putString(ADDRESS_KEY, address);
        b.putString(SERVICE_UUID_KEY, serviceUuid);
        b.putString(CHARACTERISTIC_UUID_KEY, charUuid);

        queueMessage(MSG_READ_CHARACTERISTIC, b);
    }

    /**
     * Returns false when the service is not found or the stack refuses the read; the result of an
     * accepted read arrives through onCharacteristicRead.
     */
    private boolean readCharacteristic(String address, String serviceUuid, String charUuid) {
        Preconditions.checkState(mGattMap.containsKey(address),
                "device not connected: " + address);
        BluetoothGatt gattConnection = mGattMap.get(address);

        //find characteristic
        BluetoothGattService service = gattConnection.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charUuid));


        return gattConnection.readCharacteristic(characteristic);
    }

    public void requestSetNotificationState(String address, String serviceUuid,String charUuid, NotificationState state) {

        Bundle b = new Bundle();

        b.putString(ADDRESS_KEY, address);
        b.putString(SERVICE_UUID_KEY, serviceUuid);
        b.putString(CHARACTERISTIC_UUID_KEY,charUuid);
        b.putSerializable(NOTIFICATION_ENABLE_KEY, state);
        queueMessage(MSG_SET_NOTIFICATION_STATE, b);
    }

    /**
     * Runs on the event thread from the runnable posted by startEnableNotification. A missing
     * service, characteristic or configuration descriptor ends the operation at once through
     * endOperationDueToDiscoverError, with code 105.
     */
    private void enableNotification(String address, String serviceUuid, String charUuid, NotificationState state) {
        //enable notification on remote, i.e. notified when characteristic changed
        Preconditions.checkState(mGattMap.containsKey(address),
                "device not connected: " + address);
        BluetoothGatt gattConnection = mGattMap.get(address);
        BluetoothGattService service = gattConnection.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            endOperationDueToDiscoverError(105,
                    address,
                    new ILBLECharacteristic(address,serviceUuid,charUuid, new byte[0]));

            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charUuid));
        if (characteristic == null) {
            endOperationDueToDiscoverError(105,
                    address,
                    new ILBLECharacteristic(address,serviceUuid,charUuid, new byte[0]));

            return;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(UUID_NOTIFICATION_VALUE));
        if (descriptor == null) {

            endOperationDueToDiscoverError(105,
                    address,
                    new ILBLECharacteristic(address,serviceUuid,charUuid, new byte[0]));
            return;
        }

        byte[] value;
        // INDICATION_ENABLED and NOTIFICATION_ENABLED each pick their enable value; any other
        // state, DISABLED included, writes the disable value.
        if (state == NotificationState.INDICATION_ENABLED) {
            value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        }
        else if (state == NotificationState.NOTIFICATION_ENABLED) {
            value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        }
        else {
            value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        }

        descriptor.setValue(value);

        // The descriptor write informs the peripheral, while setCharacteristicNotification only
        // registers locally so that onCharacteristicChanged is delivered; both follow the same
        // enabled flag.
        gattConnection.writeDescriptor(descriptor);
        boolean notificationEnabled = state != NotificationState.DISABLED;
        gattConnection.setCharacteristicNotification(characteristic, notificationEnabled);

    }

    /**
     * Returns the device from SENDING to CONNECTED, finishes the operation, and reports the given
     * code with the characteristic to all clients.
     */
    private void endOperationDueToDiscoverError(int status, String address, ILBLECharacteristic characteristic) {

        ILBLEDevice device = deviceMap.get(address);
        if (device.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.SENDING) {
            device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.CONNECTED);
        }
        operationFinished(address);

        Message m = Message.obtain();
        m.obj = characteristic;
        m.what = status;
        reportToClient(m);
    }

    /**
     * Resets DISCOVERED devices to UNKNOWN so each scan round reports them again as first
     * sightings. The scan uses low-latency mode, aggressive matching on API 23 and above, and a
     * fixed list of service-UUID filters, so only devices advertising one of them are seen.
     * Without an LE scanner, as when the adapter is off, nothing starts and isScanning stays
     * false.
     */
    private void startScan(){
        synchronized (deviceMap) {
            for (ILBLEDevice device : deviceMap.values()) {
                if (device.getPhysicalDeviceState() == ILBLEDevice.PhysicalDeviceState.DISCOVERED) {
                    device.setPhysicalDeviceState(ILBLEDevice.PhysicalDeviceState.UNKNOWN);
                }
                if (device.getDeviceState() == ILBLEDevice.DeviceState.DISCOVERED) {
                    device.setDeviceState(ILBLEDevice.DeviceState.UNKNOWN);
                }
            }
        }

        ScanSettings.Builder builder=new ScanSettings.Builder();

        if (android.os.Build.VERSION.SDK_INT>=23){
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
        }
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        
        if(mBluetoothAdapter.getBluetoothLeScanner() != null) {
            String[] arr = {
                    "00006006-0000-1000-8000-00805f9b34fb",
                    "00001805-0000-1000-8000-00805f9b34fb",
                    "00005301-0000-0041-4C50-574953450000",
                    "00001816-0000-1000-8000-00805f9b34fb",
                    "00001530-1212-EFDE-1523-785FEABCD123",
                    "7905F431-B5CE-4E99-A40F-4B1E122D00D0",
                    "0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000FE59-0000-1000-8000-00805f9b34fb"};
            List<ScanFilter> list = new ArrayList<>();
            for (String serviceUuid: arr
            ) {
                list.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(serviceUuid)).build());
            }

            // isScanning and lastStartScanTime are set only when a scan really started;
            // regulateScan's period check relies on that.
            mBluetoothAdapter.getBluetoothLeScanner().startScan(list, builder.build(), mNewScanCallback);
            isScanning = true;
            lastStartScanTime = new Date().getTime();
        }
    }

    /**
     * Called before every operation and by regulateScan. Without a scanner nothing changes, so
     * isScanning stays true and lastStopScanTime is not updated.
     */
    private void stopScan() {
        try {
            if (isScanning) {
                if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                    mBluetoothAdapter.getBluetoothLeScanner().stopScan(mNewScanCallback);

                    lastStopScanTime = new Date().getTime();
                    isScanning = false;
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Caught possible Android bug in stopLeScan");
        }
    }

    /**
     * Applies to this instance only, unlike the static scan timings, and takes effect on the next
     * sweep.
     */
    public void setOutOfRangeTime(long outOfRangeTime) {
        this.outOfRangeTime = outOfRangeTime;
    }
    /**
     * A non-positive value falls back to 5000 ms. The method also sets scanProtectionBuffer, so
     * setScanPeriod(8000) lets startConnect use devices scanned within the last 8000 ms.
     */
    public static void setScanPeriod(long scanPeriod) {
        if (scanPeriod > 0) {
            ILBLEManagerService.scanPeriod = scanPeriod;
        }
        else {
            ILBLEManagerService.scanPeriod = DEFAULT_SCAN_PERIOD;
        }
        ILBLEManagerService.scanProtectionBuffer = ILBLEManagerService.scanPeriod;
    }
    /**
     * A non-positive value falls back to 1000 ms.
     */
    public static void setScanPausePeriod(long scanPausePeriod) {
        if (scanPausePeriod > 0) {
            ILBLEManagerService.scanPausePeriod = scanPausePeriod;
        }
        else {
            ILBLEManagerService.scanPausePeriod = DEFAULT_SCAN_PAUSE_PERIOD;
        }
    }

    public static long getScanPeriod(){
        return scanPeriod;
    }

    /**
     * Returns a copy taken under the lock, so callers may iterate it while scans keep updating
     * deviceMap; the ILBLEDevice objects themselves are shared.
     */
    public List<ILBLEDevice> getAllDevices() {
        synchronized (deviceMap) {
            return new ArrayList<>(deviceMap.values());
        }
    }

    public ILBLEDevice getDevice(String address) {
        return deviceMap.get(address);
    }

    /**
     * Accepts only addresses with a GATT handle, which includes devices still connecting.
     */
    public List<BluetoothGattService> getServicesFromDevice(String address){
        BluetoothGatt gatt = mGattMap.get(address);
        if (gatt == null){
            throw new IllegalArgumentException("Device with address "+ address +" is not connected");
        }
        return mGattMap.get(address).getServices();
    }

    /**
     * Returns null, not an empty list, when the service is not found on the device.
     */
    public List<BluetoothGattCharacteristic> getCharacteristicsOfService(String address, String serviceUUID){
        BluetoothGatt gatt = mGattMap.get(address);
        if (gatt == null){
            throw new IllegalArgumentException("Device with address "+ address +" is not connected");
        }

        BluetoothGattService service = mGattMap.get(address).getService(UUID.fromString(serviceUUID));
        if (service == null){
            return null;
        }
        return service.getCharacteristics();
    }

    public int getConnectionLimit() { return CONNECTION_LIMIT;}

    /**
     * Example: with 3 handles open, 4 - 3 = 1 slot remains.
     */
    public int getCurrentConnectionSlot() { return CONNECTION_LIMIT - mGattMap.size();}


}
