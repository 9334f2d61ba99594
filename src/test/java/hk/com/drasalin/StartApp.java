package hk.com.drasalin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import hk.com.drasalin.activity.SplashActivity;
import hk.com.drasalin.network.NetworkManager;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.CyclingSensorStandIn;
import standin.ble.JR01RopeStandIn;
import standin.ble.L28HWristbandStandIn;
import standin.ble.L38TBandStandIn;
import standin.server.BackendStandIn;

/**
 * The start command (README): boots ArchonApplication under Robolectric from the manifest, starts
 * the backend and device stand-ins and points the app at the backend, opens the launcher activity, lets the main looper
 * run and prints the screen reached and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendStandIn server = BackendStandIn.start(0, new JSONObject(
                "{\"country\": \"HK\", \"weather\": {\"temp_C\": 24, \"humidity\": 70, \"weatherCode\": 113}}"));
        System.setProperty(NetworkManager.SERVER_PROPERTY, server.origin());
        // The user accepts the permission prompts; Bluetooth is on and the devices are in range.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new L28HWristbandStandIn("C0:28:48:00:00:01", "AT01-P").advertise();
        new L38TBandStandIn("C0:38:00:00:00:02", "AM04-P").advertise();
        new CyclingSensorStandIn("C0:18:16:00:00:04", "BM01").advertise();
        new JR01RopeStandIn("C0:53:01:00:00:05", "JR01").advertise();
        Activity splash = AppFlow.start(SplashActivity.class, new Intent());
        Activity reached = AppFlow.follow(splash, 2000);
        System.out.println("Reached: " + reached.getClass().getSimpleName());
        for (String text : AppFlow.texts(reached)) {
            System.out.println("  " + text);
        }
        server.stop();
    }
}
