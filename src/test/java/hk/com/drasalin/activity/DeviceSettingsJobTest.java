/*
 * Checks, under Robolectric, that each band-settings screen writes its choice both to the band
 * object and to the stored profile. It also covers the theme, character and help screens reached
 * from Settings. Each test borrows DeviceJobTest's setup and teardown through a private instance,
 * then pairs a fresh L28H band under its own address and makes it advertise before any screen
 * opens. The L38T-family tests add a paired, active band of the chosen type through
 * MediaJobTest.pairBand and inRange, then use the rows the hub shows for it. Screens are reached
 * through DeviceJobTest's static helpers, each time starting from the splash screen.
 */
package hk.com.drasalin.activity;

import static hk.com.drasalin.activity.DeviceJobTest.click;
import static hk.com.drasalin.activity.DeviceJobTest.dialogMessage;
import static hk.com.drasalin.activity.DeviceJobTest.pairedBand;
import static hk.com.drasalin.activity.DeviceJobTest.press;
import static hk.com.drasalin.activity.DeviceJobTest.settingsRow;
import static hk.com.drasalin.activity.DeviceJobTest.tap;
import static hk.com.drasalin.activity.DeviceJobTest.text;
import static hk.com.drasalin.activity.DeviceJobTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.R;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.model.SharePreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ble.L28HWristbandStandIn;
import standin.ble.L38TBandStandIn;

/** The device settings hub and the screens it and the Settings tab open. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobTest {
    /**
     * JUnit does not run this instance's annotated methods, so pairedUser and resetBle call its
     * setup and teardown by hand. Its setup also subscribes it to job events.
     */
    private final DeviceJobTest app = new DeviceJobTest();
    /**
     * Static, so the count carries on from test to test. It gives the last byte of each band's
     * address in hex, and the L38T addresses share it.
     */
    private static int bands;
    private L28HWristbandStandIn band;

    @Before
    public void pairedUser() {
        app.userWithProfile();
        // a band of its own per test: ArchonBLE, a singleton, outlives each test's app
        band = new L28HWristbandStandIn(String.format("C0:28:48:00:02:%02X", ++bands), "AT01-T");
        pairedBand(band);
        // the band is in range: the app's scans see it
        band.advertise();
    }

    @After
    public void resetBle() {
        app.resetBle();
    }

    /** Settings tab, My devices, the band's settings. */
    private Activity bandSettings() {
        return click(settingsRow(R.id.setting_device), R.id.select_device_type_bracelet_setting);
    }

    @Test
    public void notificationSwitchIsSentToTheBandAndSaved() {
        // Turns off link-lost and e-mail, then saves. The screen finishes after saving, and the
        // test waits for that before reading the band.
        Activity notifications = click(bandSettings(), R.id.device_setting_first_row_container);
        tap(notifications, R.id.linklost_switch);
        tap(notifications, R.id.email_switch);
        tap(notifications, R.id.save_button);
        waitFor(notifications::isFinishing, 200);

        // the options the screen has off reach the band off: e-mail (0x08), and incoming calls
        // (0x01), which stay off without the phone permissions
        assertEquals(0x76, band.notificationOptions);
        // After saving, the stored notification settings have bit 10 set.
        assertTrue((PersonalInfo.getPersonInfo().notificationSettings & (1 << 10)) != 0);
    }

    /** Sets the time picker on screen and presses its OK. */
    private static void pickTime(int hour, int minute) {
        // The cast assumes the latest dialog is the time picker; any other dialog throws
        // ClassCastException.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // OK is clicked directly, and the 100 ms idle lets the screen take the time.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
    }

    @Test
    public void trackDistanceIsKeptOnThePhoneForThisBand() {
        Activity settings = bandSettings();
        tap(settings, R.id.device_setting_track_distance_row_container);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's custom view is the EditText itself. Typing 250 and confirming stores 250 and
        // shows "250" followed by the distance-unit string.
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText("250");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(250, PersonalInfo.getPersonInfo().trackDistance);
        assertEquals("250" + settings.getString(R.string.distance_unit), text(settings, R.id.track_distance_value));
    }

    @Test
    public void careReminderIsSentToTheBandAndSaved() {
        Activity care = click(bandSettings(), R.id.device_setting_second_row_container);
        // The add bar opens the time picker. 100 ms lets it show before pickTime reads the latest
        // dialog.
        tap(care, R.id.care_remind_sport_add_bar);
        AppFlow.idle(100);
        pickTime(8, 15);
        // Turns on the new reminder's switch before saving.
        tap(care, R.id.care_remind_cell_switch);
        tap(care, R.id.save_button);
        waitFor(care::isFinishing, 50);

        // hour, minute, then the kind of reminder
        assertArrayEquals(new int[]{8, 15, CareRemind.SPORTS_REMIND_TYPE}, band.reminders.get(0));
        // The stored time has no leading zero on the hour: 8 and 15 give "8:15".
        assertEquals("8:15", CareRemind.getAllCareRemindAlertsByType(CareRemind.SPORTS_REMIND_TYPE).get(0).alertTime);
    }

    /** A stored reminder of a newer kind, listed among this band's events, reaches the band once. */
    @Test
    public void newerKindOfReminderIsSentOnce() {
        // An enabled toilet reminder at 9:30 is stored before the screen opens. Saving without
        // changes must write it to the band exactly once.
        new CareRemind(CareRemind.TOILET_REMIND_TYPE, "9:30", 0x7F, CareRemind.ALERT_ENABLED).save();
        Activity care = click(bandSettings(), R.id.device_setting_second_row_container);
        tap(care, R.id.save_button);
        waitFor(care::isFinishing, 50);

        assertEquals(1, band.reminders.size());
    }

    @Test
    public void autoSleepPeriodIsSentToTheBandAndSaved() {
        Activity sleep = click(bandSettings(), R.id.device_setting_third_row_container);
        // The start box opens the time picker, and 22:30 becomes the start. The band receives the
        // start and end hours and minutes, with the end at 7:00 although the test never sets an
        // end.
        tap(sleep, R.id.auto_start_sleep_box);
        pickTime(22, 30);
        tap(sleep, R.id.save_button);
        String done = sleep.getString(R.string.update_person_info_success);
        waitFor(() -> done.equals(dialogMessage()), 50);

        assertEquals("22:30", PersonalInfo.getPersonInfo().autoSleepStartTime);
        assertArrayEquals(new int[]{22, 30, 7, 0}, band.sleepPeriod);
    }

    /** A band of the L38T family, paired, active and in range. */
    private static L38TBandStandIn l38t(int type, String name) {
        // These addresses use the same counter as the L28H bands.
        L38TBandStandIn band = MediaJobTest.pairBand(type, name, String.format("C0:38:00:00:02:%02X", ++bands));
        MediaJobTest.inRange(band);
        return band;
    }

    /** Picks a value in the picker dialog on screen and presses its OK. */
    private static void pick(int index) {
        ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.value_picker)).setValue(index);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The rows of the L38T family's bands. */
    @Test
    public void brightnessAndScreenTimeoutAreSentToTheBandAndSaved() {
        L38TBandStandIn band = l38t(ArchonDevice.DEVICE_TYPE_AM04, "AM04-B");
        Activity settings = bandSettings();
        tap(settings, R.id.device_setting_screen_brightness_row_container);
        // The fourth entry (index 3) stores 52 in the profile, and the band receives it under
        // setting 0x07.
        pick(3);
        waitFor(() -> PersonalInfo.getPersonInfo().brightness == 52, 50);
        tap(settings, R.id.device_setting_screen_timeout_row_container);
        // 1 to 20 seconds
        pick(9);
        // Index 9 of values starting at 1 is 10 seconds, which the band receives under setting
        // 0x13.
        waitFor(() -> PersonalInfo.getPersonInfo().screenTimeout == 10, 50);

        // settings maps a setting number to the bytes the band received for it; both of these are
        // single bytes.
        assertArrayEquals(new byte[]{52}, band.settings.get(0x07));
        assertArrayEquals(new byte[]{10}, band.settings.get(0x13));
    }

    @Test
    public void autoHeartRateMeasurementIsSentToTheBandAndSaved() {
        L38TBandStandIn band = l38t(ArchonDevice.DEVICE_TYPE_AM04, "AM04-M");
        Activity auto = click(bandSettings(), R.id.device_setting_hr_measuring_row_container);
        // Turns automatic measuring on and saves. The band gets the frequency as one byte under
        // 0x5C, and the stored days at byte 4 of 0x6C.
        tap(auto, R.id.am04_setting_on_off_switch);
        tap(auto, R.id.am04_setting_save_button);
        String done = auto.getString(R.string.update_person_info_success);
        waitFor(() -> done.equals(dialogMessage()), 50);

        PersonalInfo info = PersonalInfo.getPersonInfo();
        assertArrayEquals(new byte[]{(byte) info.bpmFrequency}, band.settings.get(0x5C));
        assertEquals(info.bpmDays, band.settings.get(0x6C)[4]);
    }

    @Test
    public void clockFaceIsSentToTheBandAndSaved() {
        L38TBandStandIn band = l38t(ArchonDevice.DEVICE_TYPE_AM04, "AM04-C");
        Activity clock = click(bandSettings(), R.id.device_setting_clock_display_row_container);
        RecyclerView faces = clock.findViewById(R.id.clock_display_option_list);
        // laidOut is called so the list has child views before getChildAt(3).
        JobServer.laidOut(faces);
        // the fourth face: the temperature shown (setting 2)
        faces.getChildAt(3).performClick();
        tap(clock, R.id.save_button);
        waitFor(clock::isFinishing, 50);

        assertEquals(2, PersonalInfo.getPersonInfo().clockSettings);
        // The stored value 2 reaches the band as 5 in the first byte of setting 0x05; the two
        // numbers differ.
        assertEquals(5, band.settings.get(0x05)[0]);
    }

    @Test
    public void heartRateAlarmIsSentToTheBandAndSaved() {
        L38TBandStandIn band = l38t(ArchonDevice.DEVICE_TYPE_AM03, "AM03-H");
        Activity alarm = click(bandSettings(), R.id.device_setting_heart_rate_alarm);
        tap(alarm, R.id.heart_rate_alarm_switch);
        tap(alarm, R.id.save_button);
        waitFor(alarm::isFinishing, 50);

        PersonalInfo info = PersonalInfo.getPersonInfo();
        // recovery (the upper limit), the lower limit, on
        assertArrayEquals(new byte[]{(byte) info.hrAlarmHi, (byte) info.hrAlarmLo, 1}, band.settings.get(0x5D));
        assertTrue(info.hrAlarm);
    }

    @Test
    public void themeIsSaved() {
        int before = PersonalInfo.getPersonInfo().themeType;
        Activity themes = settingsRow(R.id.setting_themes_box);
        // The right arrow moves to another theme; saving stores it and closes the screen, so the
        // stored type differs from before.
        tap(themes, R.id.theme_right_arrow);
        tap(themes, R.id.save_button);

        assertTrue(themes.isFinishing());
        assertNotEquals(before, PersonalInfo.getPersonInfo().themeType);
    }

    @Test
    public void characterIsSavedOnBack() {
        Activity characters = settingsRow(R.id.setting_characters_box);
        tap(characters, R.id.characters_macy_box);
        // Back, not a save button, stores the choice. The stored type equals the tapped box's tag
        // parsed as an int, and that box's tick shows.
        tap(characters, R.id.back_button);

        assertEquals(Integer.parseInt((String) characters.findViewById(R.id.characters_macy_box).getTag()),
                PersonalInfo.getPersonInfo().characterType);
        assertEquals(View.VISIBLE, characters.findViewById(R.id.characters_macy_tick).getVisibility());
    }

    @Test
    public void helpPagesOpenOnFirstStartAndFromSettings() {
        Activity splash = AppFlow.start(SplashActivity.class, new Intent());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 500);
        Activity main = AppFlow.next(splash);
        AppFlow.idle(1000);
        // Unlike settingsRow, this start keeps the queued help page and takes it as the next
        // screen.
        Activity help = AppFlow.next(main);
        assertEquals(InstructionActivity.class, help.getClass());
        tap(help, R.id.close_btn);
        assertTrue(help.isFinishing());
        // Closing the help page clears the flag, so the page does not open on the next start.
        assertFalse(SharePreferenceManager.shouldShowInstructionPage());

        tap(main, R.id.button_to_setting);
        AppFlow.idle(500);
        // The Settings help row opens the same help screen again.
        assertEquals(InstructionActivity.class, click(main, R.id.setting_help_box).getClass());
    }
}
