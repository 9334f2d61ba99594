package hk.com.drasalin.activity;

import static hk.com.drasalin.activity.AccountJobTest.EMAIL;
import static hk.com.drasalin.activity.AccountJobTest.PASS;
import static hk.com.drasalin.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.BackendStandIn;

/** The cloud account, the profile and the main screen's tabs, for a user who signed up. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest {
    BackendStandIn server;

    @After
    public void stopServer() {
        Screens.settle();
        server.stop();
    }

    /** The stand-in with the given data; a new user signs up, sets a profile and reopens the app at Home. */
    Activity home(String given) throws Exception {
        shadowOf(ArchonApplication.getInstance()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
        server = BackendStandIn.start(0, new JSONObject(given));
        System.setProperty(NetworkManager.SERVER_PROPERTY, server.origin());
        AccountJobTest.signUp(AccountJobTest.launch(), EMAIL, PASS);
        assertEquals(SelectPairTypeActivity.class.getName(), nextIntent().getComponent().getClassName());
        PersonalInfo info = PersonalInfo.getPersonInfo();
        info.isInit = PersonalInfo.PERSON_INFO_IS_INIT;
        info.save();
        closeAll();
        open(SplashActivity.class, new Intent());
        Activity main = next();
        assertEquals(ArchonActivity.class, main.getClass());
        AppFlow.idle(1000);
        // First run: the instructions open over Home.
        assertEquals(InstructionActivity.class.getName(), nextIntent().getComponent().getClassName());
        return main;
    }

    static Activity settingRow(Activity main, int row) {
        click(main, R.id.button_to_setting);
        click(main, row);
        return next();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void writeJpeg(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /** Rename and avatar show after a fresh account download; log out returns to login. */
    @Test
    public void cloudAccountRenameAvatarLogout() throws Exception {
        Activity cloud = settingRow(home("{}"), R.id.setting_archon_cloud_box);
        assertEquals(CloudActivity.class, cloud.getClass());
        assertEquals(EMAIL, text(cloud, R.id.cloud_email));
        click(cloud, R.id.cloud_user_name);
        AlertDialog rename = alert();
        ((EditText) shadowOf(rename).getView()).setText("Bea");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals(cloud.getString(R.string.change_user_name_success), message(alert()));

        // A phone's shared storage, with its Pictures folder inside it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        click(cloud, R.id.user_icon);
        shadowOf(alert()).clickOnItem(0);
        Intent camera = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app takes the picture into the file behind the shared URI.
        String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        writeJpeg(new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera/" + shot)));
        shadowOf(cloud).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextIntent();
        writeJpeg(new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(cloud).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(cloud.getString(R.string.upload_thumnail_success), message(alert()));
        assertTrue(PersonalInfo.getPersonInfo().profilePhoto.startsWith(server.origin() + "/app/media/"));
        File shown = new File(cloud.getDir("avatar", 0), "avatar.jpg");
        until(shown::exists);

        // What the account holds now shows on a fresh download into a reopened screen.
        User user = User.getUser();
        user.username = "old";
        user.save();
        cloud.finish();
        Activity reopened = open(CloudActivity.class, new Intent());
        until(() -> text(reopened, R.id.cloud_user_name).equals("Bea"));

        click(reopened, R.id.logout_box);
        assertEquals(LoginActivity.class, next().getClass());
        assertTrue(User.isAnonymousUser());
    }

    /** Removing the account returns to login, and the account no longer logs in. */
    @Test
    public void removeAccountReturnsToLogin() throws Exception {
        Activity cloud = settingRow(home("{}"), R.id.setting_archon_cloud_box);
        click(cloud, R.id.request_remove_account);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        Activity login = next();
        assertEquals(LoginActivity.class, login.getClass());
        AccountJobTest.logIn(login, EMAIL, PASS);
        assertEquals("Wrong e-mail or password.", message(alert()));
    }

    /** The profile from Settings: a new height is kept (no band to update) and the screen closes. */
    @Test
    public void profileEditFromSettings() throws Exception {
        Activity profile = settingRow(home("{}"), R.id.setting_peron_info_box);
        assertEquals(PersonInfoActivity.class, profile.getClass());
        click(profile, R.id.height_box);
        AlertDialog pick = alert();
        ((NumberPicker) shadowOf(pick).getView()).setValue(175);
        press(pick, DialogInterface.BUTTON_POSITIVE);
        assertEquals("175" + profile.getString(R.string.cm_unit), text(profile, R.id.height_value));
        click(profile, R.id.save_button);
        assertTrue(profile.isFinishing());
        assertEquals(175, PersonalInfo.getPersonInfo().height);
    }

    /** A version below the published minimum gets the forced update dialog, which cannot be dismissed. */
    @Test
    public void forcedUpdateStaysInForce() throws Exception {
        Activity main = home("{\"app_version\": {\"min_version\": \"7.0.0\", \"current_version\": \"7.0.0\", \"url\": \"details?id=hk.com.drasalin\"}}");
        AlertDialog update = alert();
        assertEquals(main.getString(R.string.app_version_force_update), message(update));
        assertFalse(shadowOf(update).isCancelable());
        press(update, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    /** Above the minimum but below the current version, the update is only recommended. */
    @Test
    public void olderVersionIsRecommendedAnUpdate() throws Exception {
        Activity main = home("{\"app_version\": {\"min_version\": \"1.0.0\", \"current_version\": \"6.39.0\", \"url\": \"details?id=hk.com.drasalin\"}}");
        AlertDialog update = alert();
        assertEquals(main.getString(R.string.app_version_update_reminder_message), message(update));
        press(update, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
    }

    /** Home shows the weather the service gives; the other tabs open; an account gone elsewhere sends the user to login. */
    @Test
    public void homeWeatherTabsAndRelogin() throws Exception {
        Activity main = home("{\"country\": \"HK\", \"weather\": {\"temp_C\": \"23\", \"humidity\": \"70\", \"weatherCode\": \"113\"}}");
        until(() -> text(main, R.id.temperature_label).equals("23°C"));
        assertEquals("70%", text(main, R.id.humidity_label));
        click(main, R.id.button_to_activity);
        assertTrue(AppFlow.texts(main).contains(main.getString(R.string.today_text)));
        click(main, R.id.button_to_games);
        click(main, R.id.button_to_setting);
        assertTrue(AppFlow.texts(main).contains(main.getString(R.string.feedback_title)));

        // The account is removed from another phone; back on Home the account check fails.
        NetworkManager.getInstance().sendRemoveAccountRequest();
        AppFlow.idle(500);
        click(main, R.id.button_to_home);
        assertEquals(LoginActivity.class, next().getClass());
        assertTrue(User.isAnonymousUser());
    }

    /** Today's steps on the Activity tab, a session on History opening its detail, the Games tab's challenge entry. */
    @Test
    public void activityHistoryAndGamesTabs() throws Exception {
        Activity main = home("{}");
        Date tenMinutes = new Date(System.currentTimeMillis() / 600000 * 600000 - 600000);
        SportsData row = SportsData.newSportsData(tenMinutes, SportsData.TEN_MIN_DATA_TYPE);
        row.deviceCreatedAt = tenMinutes;
        row.steps = 4321;
        row.targetCalorie = 300;
        row.save();
        // As a band sync leaves it: the rows saved, then the summaries made.
        DataManager.getDataManager().processSportsSummaryDataSmartly();
        SportsSession session = AccountJobTest.session("H1");
        click(main, R.id.button_to_activity);
        assertTrue(AppFlow.texts(main).contains("4321"));
        // the screen turns: the day's page keeps its date
        main = recreate(main);
        click(main, R.id.button_to_activity);
        assertTrue(AppFlow.texts(main).contains("4321"));

        click(main, R.id.button_to_history);
        RecyclerView list = main.findViewById(R.id.history_list_view);
        until(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent detail = nextIntent();
        assertEquals(ExerciseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(session.getId().longValue(), detail.getLongExtra("sessionId", -1));

        click(main, R.id.button_to_games);
        click(main, R.id.to_start_friends_challenge);
        assertEquals(FriendChallengeEditActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** A band's sport-mode session, with its steps, keeps its detail screen when the screen turns. */
    @Test
    public void sportModeDetailOutlivesTurningTheScreen() throws Exception {
        home("{}");
        Date end = new Date(System.currentTimeMillis() - 3600000L);
        SportsSession.createNewSportModeSession(new Date(end.getTime() - 600000L), end, 812, 500, 35f, 120, 150, 0, 0, 0, 0).save();
        Activity detail = open(ExerciseDetailActivity.class, new Intent().putExtra("HISTORY_LIST_STATUS", 3));
        AppFlow.idle(500);
        assertTrue(AppFlow.texts(detail).contains("812"));
        detail = recreate(detail);
        AppFlow.idle(500);
        assertFalse(detail.isFinishing());
    }

    /** After log sending is switched on (name "65536" in Cloud), Feedback mails a zip of the logs and database. */
    @Test
    public void feedbackMailCarriesZippedLogsAndDatabase() throws Exception {
        Activity main = home("{}");
        Activity cloud = settingRow(main, R.id.setting_archon_cloud_box);
        click(cloud, R.id.cloud_user_name);
        AlertDialog rename = alert();
        ((EditText) shadowOf(rename).getView()).setText("65536");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        cloud.finish();

        click(main, R.id.setting_feedback_box);
        Intent chooser = nextIntent();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("hk.com.drasalin.generic.file.provider", zip.getAuthority());
        List<String> names = new ArrayList<>();
        for (Object header : new ZipFile(new File(main.getFilesDir(), "archon.zip")).getFileHeaders()) {
            names.add(((FileHeader) header).getFileName());
        }
        assertTrue(names.stream().anyMatch(n -> n.endsWith("Archon.db")));
    }

    /** Fault: the level-complete dialog is for users outside a school, whose account has no category; it must still show. */
    @Test
    public void levelCompleteDialogShowsForUserWithoutCategory() throws Exception {
        Activity main = home("{}");
        Util.getEventBus().post(new CommonEvents.GameLevelCompleteEvent(false, 3));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("3", ((TextView) shown.findViewById(R.id.level_num)).getText().toString());
    }
}
