package hk.com.drasalin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.HandlerThread;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.L28H.L28HBLEManager;
import hk.teldato.ble.ILBLEManagerService;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** For tests outside this package: the app's Bluetooth service bound as the application binds it, and undone. */
public final class BleApp {
    private BleApp() {
    }

    public static void bind() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ArchonApplication.getInstance().setupBLEService();
        long end = System.currentTimeMillis() + 10000;
        // the service bound for this test's application (ArchonBLE outlives it)
        while (ArchonBLE.getInstance().manager == null
                || ArchonBLE.getInstance().manager.getApplication() != ArchonApplication.getInstance()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("BLE service not bound");
            AppFlow.idle(20);
        }
    }

    /** ArchonBLE and the managers are process singletons: leave them as a new app process would find them. */
    public static void reset() {
        ArchonBLE ble = ArchonBLE.getInstance();
        settle();
        for (String id : new String[]{ArchonBLE.WRISTBAND_BLE_MANAGER, ArchonBLE.BIKE_BLE_MANAGER, ArchonBLE.JR01_BLE_MANAGER}) {
            ble.stopScan(id);
        }
        ble.unbindILBLEManager(ArchonApplication.getInstance(), null);
        shadowOf(ble.handlerThread.getLooper()).idle();
        L28HBLEManager.getInstance().cancelDeviceSync();
        ble.connectedDevice = ble.connectedBikeDevice = ble.connectedRopeDevice = ble.toBeConnectedDevice = null;
        ble.toBeConnectedDevices.clear();
        ble.scannedDevices.clear();
    }

    /**
     * Lets the app's Bluetooth thread and its service's thread handle what they send each other (a write's
     * completion, the band's answer, the next write) until both are quiet: a completion handled once the app
     * has unbound finds no device.
     */
    public static void settle() {
        ArchonBLE ble = ArchonBLE.getInstance();
        ShadowLooper app = shadowOf(ble.handlerThread.getLooper()), service = app;
        if (ble.manager != null) {
            try {
                Field thread = ILBLEManagerService.class.getDeclaredField("handlerThread");
                thread.setAccessible(true);
                service = shadowOf(((HandlerThread) thread.get(ble.manager)).getLooper());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        do {
            service.idle();
            app.idle();
        } while (!service.isIdle() || !app.isIdle());
    }
}
