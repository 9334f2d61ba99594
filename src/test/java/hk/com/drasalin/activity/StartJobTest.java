/*
 * Robolectric tests of the app's start from the splash screen. A fresh install ends at login, a
 * profile marked initialised ends at the main screen, and an old app's database on external
 * storage is read in at the first start. Each test reads the screen it reaches or the data the
 * start leaves behind.
 */
package hk.com.drasalin.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SleepSummaryData;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts at the splash screen and goes on to login, or home once a profile is set. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void freshInstallReachesLogin() throws InterruptedException {
        Activity reached = AppFlow.follow(AppFlow.start(SplashActivity.class, new Intent()), 2000);
        assertEquals(LoginActivity.class, reached.getClass());
    }

    @Test
    public void initialisedProfileReachesHome() throws InterruptedException {
        PersonalInfo info = PersonalInfo.getPersonInfo();
        info.isInit = PersonalInfo.PERSON_INFO_IS_INIT;
        info.save();
        AppFlow.start(SplashActivity.class, new Intent());
        assertEquals(ArchonActivity.class, AppFlow.awaitNext(5000).getClass());
    }

    /** The first start takes over the old app's sleep history; a night with a broken entry does not stop the nights after it. */
    @Test
    public void oldAppsSleepHistoryIsTakenOver() throws InterruptedException {
        // The old database is placed where the start looks for it, on external storage under this
        // name.
        File old = new File(Environment.getExternalStorageDirectory(), "archon.db");
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE person_info (_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE care_remind (parent_id TEXT)");
        db.execSQL("CREATE TABLE minutedata (time TEXT)");
        // The old schema's column names are kept exactly as written, including deep_leep.
        db.execSQL("CREATE TABLE sleep_data_table (_id INTEGER PRIMARY KEY, start_time TEXT, curve TEXT, deep_leep TEXT,"
                + " light_sleep TEXT, wake TEXT, sleep_time TEXT, sleep_scores TEXT, test_time TEXT)");
        // This deep-sleep value cannot be read as hours and minutes, so this night is the one
        // expected to be skipped.
        db.execSQL("INSERT INTO sleep_data_table (start_time, curve, deep_leep) VALUES ('2024-03-04 23:00', '3322', '1:4x')");
        db.execSQL("INSERT INTO sleep_data_table (start_time, curve, deep_leep) VALUES ('2024-03-05 23:00', '3322', '1:45')");
        db.close();

        try {
            AppFlow.follow(AppFlow.start(SplashActivity.class, new Intent()), 2000);
            List<SleepSummaryData> nights = SleepSummaryData.getNonSyncSleepSessionSummaryData();
            assertEquals(1, nights.size());
            // The second night's "1:45" is read as one hour and 45 minutes, which is 60 + 45 =
            // 105.
            assertEquals(105, nights.get(0).deepSleepTime);
        } finally {
            // The old file is deleted even if an assertion fails, so no other test finds a
            // database to take over.
            old.delete();
        }
    }
}
