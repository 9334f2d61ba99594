package hk.com.drasalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static hk.com.drasalin.activity.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.GsonBuilder;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.R;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.network.NetworkManager;

import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.BackendStandIn;

/** Sign up, log in (merge or replace), forgotten and reset password, terms, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    static final String EMAIL = "ann@home.example";
    static final String PASS = "secret1";
    BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        server = BackendStandIn.start(0, new JSONObject());
        System.setProperty(NetworkManager.SERVER_PROPERTY, server.origin());
    }

    @After
    public void stopServer() {
        Screens.settle();
        server.stop();
    }

    /** From the launcher to the login screen. */
    static Activity launch() {
        Screens.closeAll();
        AppFlow.freshProcess();
        open(SplashActivity.class, new Intent());
        Activity login = next();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    static void logIn(Activity login, String email, String pass) {
        ((CheckBox) login.findViewById(R.id.login_agreement_checkbox)).setChecked(true);
        type(login, R.id.login_input_email, email);
        type(login, R.id.login_input_pass, pass);
        click(login, R.id.login_button_box);
    }

    static void signUp(Activity login, String email, String pass) {
        click(login, R.id.login_signup_box);
        Activity form = next();
        ((CheckBox) form.findViewById(R.id.sign_up_agreement_checkbox)).setChecked(true);
        type(form, R.id.sign_up_input_email, email);
        type(form, R.id.sign_up_input_pass, pass);
        type(form, R.id.sign_up_input_pass_again, pass);
        type(form, R.id.sign_up_input_username, "Ann");
        click(form, R.id.sign_up_button);
        next();
    }

    /** Someone signed up on another phone; this one shows the login screen. */
    static Activity accountMade() {
        signUp(launch(), EMAIL, PASS);
        assertEquals(SelectPairTypeActivity.class.getName(), nextIntent().getComponent().getClassName());
        User.resetToAnonymousUser();
        return launch();
    }

    /** Logs in, and the account takes this install's data; then logs in again on a phone without the given data. */
    private static void logInThenOnANewPhone(Activity login, Runnable notOnTheNewPhone) {
        logIn(login, EMAIL, PASS);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        nextIntent();

        User.resetToAnonymousUser();
        notOnTheNewPhone.run();
        logIn(launch(), EMAIL, PASS);
        nextIntent();
    }

    static SportsSession session(String uuid) {
        SportsSession s = new SportsSession();
        s.uuid = uuid;
        s.exerciseType = SportsData.EXERCISE_TYPE_HEART_RATE;
        s.startTime = new Date(System.currentTimeMillis() / 60000 * 60000 - 7200000);
        s.endTime = new Date(s.startTime.getTime() + 600000);
        s.status = SportsSession.SPORT_SESSION_STATUS_COMPLETED;
        s.save();
        return s;
    }

    // ---------------------------------------------------------------- jobs

    /** The form's checks, then a new account is made and logged in with, reaching device selection. */
    @Test
    public void signUpThenLogIn() {
        Activity login = launch();
        click(login, R.id.login_signup_box);
        Activity form = next();
        assertEquals(SignUpActivity.class, form.getClass());
        ((CheckBox) form.findViewById(R.id.sign_up_agreement_checkbox)).setChecked(true);
        click(form, R.id.sign_up_button);
        assertEquals(form.getString(R.string.can_not_be_empty), error(form, R.id.sign_up_input_email));
        type(form, R.id.sign_up_input_email, EMAIL);
        type(form, R.id.sign_up_input_pass, PASS);
        type(form, R.id.sign_up_input_pass_again, "other");
        type(form, R.id.sign_up_input_username, "Ann");
        click(form, R.id.sign_up_button);
        assertEquals(form.getString(R.string.different_pass_from_before), error(form, R.id.sign_up_input_pass_again));

        type(form, R.id.sign_up_input_pass_again, PASS);
        click(form, R.id.sign_up_button);
        Activity loggingIn = next();
        assertEquals(LoginActivity.class, loggingIn.getClass());
        assertEquals(form.getString(R.string.sign_up_success_message), ShadowToast.getTextOfLatestToast());
        assertEquals(SelectPairTypeActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(EMAIL, User.getUser().email);
        assertEquals("Ann", User.getUser().username);
    }

    /** A wrong password shows the server's reason; the user stays anonymous. */
    @Test
    public void wrongPasswordShowsTheServersReason() {
        logIn(accountMade(), EMAIL, "wrong");
        AlertDialog d = alert();
        assertEquals("Wrong e-mail or password.", message(d));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(User.isAnonymousUser());
    }

    /** Data synced from one install comes back with "replace"; "merge" keeps the account's and this install's. */
    @Test
    public void logInReplacesOrMergesLocalData() {
        // First install: its session goes up by a merge at the next login.
        Activity login = accountMade();
        session("FIRST");
        logIn(login, EMAIL, PASS);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        nextIntent();
        assertNotNull(SportsSession.getSessionWithUuid("FIRST"));

        // Another install with its own session: "replace" (no merge, then yes) brings back the account's only.
        User.resetToAnonymousUser();
        SportsSession.deleteAll();
        session("SECOND");
        login = launch();
        logIn(login, EMAIL, PASS);
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        nextIntent();
        assertNotNull(SportsSession.getSessionWithUuid("FIRST"));
        assertNull(SportsSession.getSessionWithUuid("SECOND"));

        // Once more with its own session, "merge": the account holds both.
        User.resetToAnonymousUser();
        session("THIRD");
        login = launch();
        logIn(login, EMAIL, PASS);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        nextIntent();
        assertNotNull(SportsSession.getSessionWithUuid("FIRST"));
        assertNotNull(SportsSession.getSessionWithUuid("THIRD"));
    }

    /** The user leaves the app while the login is on its way; back in the app, the login goes on. */
    @Test
    public void logInGoesOnAfterLeavingTheAppMeanwhile() {
        Activity login = accountMade();
        Activity other;
        synchronized (server) {
            // The server answers only once the user has switched to another app.
            logIn(login, EMAIL, PASS);
            other = open(Activity.class, new Intent());
        }
        AppFlow.runUntil(() -> false, 1000, 100);
        other.finish();
        closeFinished();
        assertEquals(SelectPairTypeActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(EMAIL, User.getUser().email);
    }

    /** Refusing both the merge and the wipe ends the login; the login screen is free again when it comes back. */
    @Test
    public void refusingMergeAndWipeEndsTheLogin() {
        Activity login = accountMade();
        session("LOCAL");
        logIn(login, EMAIL, PASS);
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(SportsSession.getSessionWithUuid("LOCAL"));
        assertNull(User.getUser().email);

        // the terms page opens over the login screen and closes again
        TextView terms = login.findViewById(R.id.login_agreement);
        ((Spannable) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        next().finish();
        closeFinished();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown instanceof ProgressDialog && shown.isShowing());
    }

    /** The forgotten-password form sends the reset mail; an unknown address shows the failure. */
    @Test
    public void forgottenPasswordSendsTheResetMail() {
        Activity login = accountMade();
        click(login, R.id.login_forget_pass);
        Activity forgot = next();
        assertEquals(ForgetPasswordActivity.class, forgot.getClass());
        type(forgot, R.id.forget_pass_editext, "nobody@home.example");
        click(forgot, R.id.forget_pass_button);
        AlertDialog failed = alert();
        assertEquals(forgot.getString(R.string.forget_pass_fail), message(failed));
        press(failed, DialogInterface.BUTTON_POSITIVE);
        type(forgot, R.id.forget_pass_editext, EMAIL);
        click(forgot, R.id.forget_pass_button);
        assertEquals(forgot.getString(R.string.forget_pass_success_notification), message(alert()));
        assertTrue(server.lastMail(EMAIL).contains("drasalin://reset/"));
    }

    /** The mailed link opens the reset form through HandleLinkActivity; the new password then logs in. */
    @Test
    public void resetLinkSetsANewPassword() {
        Activity login = accountMade();
        click(login, R.id.login_forget_pass);
        Activity forgot = next();
        type(forgot, R.id.forget_pass_editext, EMAIL);
        click(forgot, R.id.forget_pass_button);
        alert();
        String link = server.lastMail(EMAIL).replaceAll(".*(drasalin://\\S+).*", "$1");

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(HandleLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        open(HandleLinkActivity.class, view);
        Activity reset = next();
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        type(reset, R.id.reset_pass_editext1, "newpass");
        type(reset, R.id.reset_pass_editext2, "newpas");
        click(reset, R.id.reset_pass_button);
        assertEquals(reset.getString(R.string.different_pass_from_before), error(reset, R.id.reset_pass_editext2));
        type(reset, R.id.reset_pass_editext2, "newpass");
        click(reset, R.id.reset_pass_button);
        AlertDialog done = alert();
        assertEquals(reset.getString(R.string.reset_password_success), message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);

        login = next();
        logIn(login, EMAIL, "newpass");
        nextIntent();
        assertEquals(EMAIL, User.getUser().email);
    }

    /** The terms link on the login screen opens the terms page for the app's language. */
    @Test
    public void termsOpenFromLogin() {
        Activity login = launch();
        TextView terms = login.findViewById(R.id.login_agreement);
        ((Spannable) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Activity page = next();
        assertEquals(AgreementActivity.class, page.getClass());
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.agreement_view)).getLastLoadedUrl()
                .endsWith("/download/terms_en.html"));
    }

    /** The steps and the band an install synced come back when the account logs in on a new phone. */
    @Test
    public void newPhoneGetsTheAccountsStepsAndBand() {
        Activity login = accountMade();
        Date hourAgo = new Date(System.currentTimeMillis() / 600000 * 600000 - 3600000);
        SportsData row = SportsData.newSportsData(hourAgo, SportsData.TEN_MIN_DATA_TYPE);
        row.deviceCreatedAt = hourAgo;
        row.steps = 321;
        row.save();
        new ArchonDevice("BAND-1", "L28H", ArchonDevice.DEVICE_TYPE_L28H, "AA:BB:CC:DD:EE:FF").save();
        PersonalInfo.getPersonInfo().updateActiveDeviceId("BAND-1");
        logInThenOnANewPhone(login, ArchonDevice::deleteAll);
        assertEquals(321, SportsData.getLatestTenMinuteSportsDataByDate(new Date()).steps);
        assertEquals("BAND-1", DataManager.getDataManager().getActiveArchonDevice().deviceId);
    }

    /** A toilet reminder set on one install comes back as a toilet reminder on a new phone. */
    @Test
    public void newPhoneGetsTheAccountsToiletReminder() {
        Activity login = accountMade();
        CareRemind toilet = CareRemind.newToiletRemindAlert();
        toilet.alertTime = "10:30";
        toilet.save();
        logInThenOnANewPhone(login, CareRemind::deleteAll);
        assertEquals(1, CareRemind.getAllCareRemindAlertsByType(CareRemind.TOILET_REMIND_TYPE).size());
        assertEquals("10:30", CareRemind.getAllCareRemindAlertsByType(CareRemind.TOILET_REMIND_TYPE).get(0).alertTime);
    }

    /** Band times go to the server in UTC and come back to the same instant, in any zone of the phone. */
    @Test
    public void recordTimesTravelInUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hong_Kong"));
        try {
            SportsData record = new SportsData();
            record.deviceId = "BAND-1";
            record.deviceCreatedAt = record.appUpdateTime = new Date(1709653800000L);
            JSONObject sent = SportsData.toJsonArray(Collections.singletonList(record)).getJSONObject(0);
            assertEquals("2024-03-05T15:50:00.000Z", sent.getString("bracelet_data_created_at"));
            // the server hands the row back with its own fields
            sent.put("updated_at", "2024-03-06T01:00:00Z").put("is_valid", 1);
            SportsData back = new GsonBuilder().registerTypeAdapter(SportsData.class, new SportsData.SportsDataDeserializer())
                    .create().fromJson(sent.toString(), SportsData.class);
            assertEquals(record.deviceCreatedAt, back.deviceCreatedAt);
            assertEquals(1709686800000L, back.serverUpdatedAt.getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
