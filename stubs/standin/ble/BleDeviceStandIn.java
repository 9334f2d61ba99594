// Device stand-in: base of the simulated Bluetooth LE peripherals (wristband, bike sensor, rope) that the
// app meets below android.bluetooth under Robolectric. It advertises through Robolectric's LE scanner shadow,
// serves its GATT through Robolectric's BluetoothGatt shadow, and answers what the app writes by notifying.
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BleDeviceStandIn {
    static final UUID CCCD = uuid16(0x2902);

    public final String address;
    public final String name;
    /** false: writes are still acknowledged by the link, but the device sends no reply. */
    public volatile boolean answering = true;

    private final UUID advertisedService;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
    private ScanResult result;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    protected BleDeviceStandIn(String address, String name, UUID advertisedService) {
        this.address = address;
        this.name = name;
        this.advertisedService = advertisedService;
    }

    static UUID uuid16(int v) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", v));
    }

    /** The band's clock runs on the wall time it was set to, so its record times are local seconds. */
    static long deviceSeconds(long ms) {
        return (ms + TimeZone.getDefault().getOffset(ms)) / 1000;
    }

    static byte[] le32(long v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    protected BluetoothGattService addService(UUID uuid) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(s);
        return s;
    }

    protected BluetoothGattCharacteristic addCharacteristic(BluetoothGattService s, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return c;
    }

    /**
     * Advertises once (the phone's Bluetooth must be on): running scans of the app see the device now, and
     * scans it starts later see it too.
     */
    public void advertise() {
        onScanningThread(this::advertiseHere);
    }

    /**
     * Runs on the app's Bluetooth thread, which starts and stops its scans on the same scanner shadow, whose
     * lists are not thread-safe; here when that thread is not running.
     */
    private static void onScanningThread(Runnable r) {
        HandlerThread app = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.isAlive() && t.getName().equals("eventQueueThread")
                    && (app == null || t.getId() > app.getId())) {
                app = (HandlerThread) t;
            }
        }
        CountDownLatch done = new CountDownLatch(1);
        Runnable counted = () -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        };
        // a thread that has ended or is quitting takes nothing more
        if (app == null || app.getLooper() == null || !new Handler(app.getLooper()).post(counted)) {
            r.run();
            return;
        }
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the app's Bluetooth thread did not take the advertisement");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void advertiseHere() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::connected);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        if (result == null) {
            result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60,
                    SystemClock.elapsedRealtimeNanos());
            scanner.addScanResult(result);
        }
        for (ScanCallback cb : scanner.getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** AD structures: flags, complete local name, complete list of the advertised service UUID. */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        byte[] n = name.getBytes();
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        long msb = advertisedService.getMostSignificantBits();
        if (advertisedService.equals(uuid16((int) (msb >>> 32)))) {
            int v = (int) (msb >>> 32);
            out.write(new byte[]{3, 0x03, (byte) v, (byte) (v >> 8)}, 0, 4);
        } else {
            out.write(17);
            out.write(0x07);
            long lsb = advertisedService.getLeastSignificantBits();
            for (int i = 0; i < 8; i++) out.write((int) (lsb >>> (8 * i)));
            for (int i = 0; i < 8; i++) out.write((int) (msb >>> (8 * i)));
        }
        return out.toByteArray();
    }

    /** Called by the device shadow when the app's connectGatt creates the GATT: serve the services and link up. */
    private void connected(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(g);
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());
        for (BluetoothGattService s : services) {
            shadowGatt.addDiscoverableService(s);
        }
        shadowGatt.notifyConnection(address);
    }

    /** The device goes out of range: the phone reports the link as lost. */
    public void dropLink() {
        notifying.clear();
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
    }

    /** Whether the app enabled notifications of one of the device's characteristics. */
    public boolean subscribed() {
        return !notifying.isEmpty();
    }

    /** Sends value as a notification of the characteristic, if the app enabled its notifications. */
    protected void notify(UUID characteristic, byte[] value) {
        if (gatt == null || !notifying.contains(characteristic)) return;
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(characteristic);
            if (c != null) {
                c.setValue(value);
                app.onCharacteristicChanged(gatt, c);
                return;
            }
        }
    }

    /** Sends value in notifications of at most 20 bytes each. */
    protected void notifySegmented(UUID characteristic, byte[] value) {
        for (int i = 0; i < value.length; i += 20) {
            notify(characteristic, Arrays.copyOfRange(value, i, Math.min(value.length, i + 20)));
        }
    }

    /** The app wrote value to the characteristic. */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    /** The app reads the characteristic: set its value here. */
    protected void onRead(BluetoothGattCharacteristic characteristic) {
    }

    /** Sits between the GATT shadow and the app's callback, letting the device see writes, reads and CCCD writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCCD)) {
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    notifying.remove(d.getCharacteristic().getUuid());
                } else {
                    notifying.add(d.getCharacteristic().getUuid());
                }
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            if (answering) onWrite(c.getUuid(), value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onRead(c);
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }
    }
}
