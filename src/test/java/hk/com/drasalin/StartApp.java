package hk.com.drasalin;

import android.app.Activity;
import android.content.Intent;

import hk.com.drasalin.activity.SplashActivity;
import hk.com.drasalin.network.NetworkManager;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.BackendStandIn;

/**
 * The start command (README): boots ArchonApplication under Robolectric from the manifest, starts
 * the backend stand-in and points the app at it, opens the launcher activity, lets the main looper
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
        Activity splash = AppFlow.start(SplashActivity.class, new Intent());
        Activity reached = AppFlow.follow(splash, 2000);
        System.out.println("Reached: " + reached.getClass().getSimpleName());
        for (String text : AppFlow.texts(reached)) {
            System.out.println("  " + text);
        }
        server.stop();
    }
}
