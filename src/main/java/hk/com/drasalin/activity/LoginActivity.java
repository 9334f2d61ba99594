/*
 * Drives the sign-in screen. It checks the agreement box and the input, starts an email login
 * through NetworkManager, and follows the results that arrive on the event bus until the user is
 * sent to device pairing, profile setup or the main screen. Login state, credentials, the progress
 * animator and the dialog come from the base class and are shared by the click handlers, the
 * lifecycle methods and the event handlers. While paused, login and account results are held for
 * onResume. The upload, only-upload and only-download results chain into one another as a
 * post-login sync that ends in navigation.
 */
package hk.com.drasalin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.gcm.GcmHelper;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.network.NetworkStatusMonitor;
import hk.com.drasalin.utils.Util;

import java.util.Date;

public class LoginActivity extends BaseLoginActivity {

    /**
     * Intent extra keys read by extractIntentIfNeed. A caller that passes both makes this screen
     * log in by itself as soon as it resumes.
     */
    public static final String LOGIN_EMAIL = "email";

    public static final String LOGIN_PASSWORD = "pass";

    private static final String TAG = "LoginActivity";

    @Bind(R.id.login_input_box) RelativeLayout loginIputbox;

    @Bind(R.id.login_signup_box) RelativeLayout signUpButton;

    @Bind(R.id.login_button_box) RelativeLayout loginButton;

    @Bind(R.id.login_skip) TextView loginSkip;

    @Bind(R.id.login_forget_pass) TextView loginForgetPass;

    @Bind(R.id.login_agreement) TextView loginAgreement;

    @Bind(R.id.login_agreement_checkbox) CheckBox agreementCheckBox;

    @Bind(R.id.test_award_button) Button testAwardButton;

    @Bind(R.id.test_arc_view_button) Button testArcViewButton;

    /**
     * Set to true only by extractIntentIfNeed, when a login starts from the intent extras.
     */
    boolean fromSignup = false;

    /**
     * The latest login result that arrived while paused with a login in flight. A second one
     * overwrites the first, and onResume consumes and clears it.
     */
    private NetworkRequestResultEvents.LoginResultEvent pendingLoginResult;

    /**
     * The same kind of holding slot for the account result; onResume handles it after any kept
     * login result.
     */
    private NetworkRequestResultEvents.GetUserAccountResultEvent pendingAccountResult;

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        initViews();

        initLoginProgressValueAnimator();

        // Stays registered until onDestroy, so events still arrive while paused. The handlers that
        // check isPaused drop those events, except the login and account results of a login in
        // flight, which are kept for onResume.
        Util.getEventBus().register(this);

        // GCM registration is tried only when Play services are available, and no warning is
        // shown, so devices without them still reach the login form.
        if (GcmHelper.checkPlayServicesWithoutDisplayWarning(this)) {

            // Register this application with GCM.
            NetworkManager.getInstance()
                    .registerGCM();
        }

        // The test buttons and the skip link are hidden on every create, but their click listeners
        // stay attached.
        testAwardButton.setVisibility(View.GONE);

        testArcViewButton.setVisibility(View.GONE);

        loginSkip.setVisibility(View.GONE);
    }

    @Override public void onDestroy() {

        Util.getEventBus().unregister(this);

        super.onDestroy();
    }

    @Override public void onEventMainThread(NetworkRequestResultEvents.ServerSyncedFinishedEvent event) {

    }

    @Override public void onPause() {

        super.onPause();

        dismissLoginProgressDialog();
    }

    @Override public void onResume() {

        super.onResume();

        ArchonApplication.getInstance()
                .setCurrentAty(this);

        RelativeLayout rl = findViewById(R.id.activity_login);

        rl.setBackgroundResource(R.drawable.bg);

        // With a login in flight, the dialog is restored, continuing from the animator's current
        // value, and a login or account result kept while paused is handled. The extras and
        // anonymity checks are skipped so no second login or navigation starts.
        if (isLoggingIn) {
            showLoginProgressDialog((Integer) loginProgressValueAnimator.getAnimatedValue(), R.string.loging_in_message);
            if (pendingLoginResult != null) {
                NetworkRequestResultEvents.LoginResultEvent event = pendingLoginResult;
                pendingLoginResult = null;
                super.onEventMainThread(event);
            }
            if (pendingAccountResult != null) {
                NetworkRequestResultEvents.GetUserAccountResultEvent event = pendingAccountResult;
                pendingAccountResult = null;
                super.onEventMainThread(event);
            }
        } else {
            // With no login in flight, a login handed over in the intent extras starts here.
            // Whether or not it does, a user who is not anonymous is then routed onward by
            // toNextPage.
            extractIntentIfNeed();
            checkIfAnonymousUser();
        }
    }

    @OnClick(R.id.test_award_button) public void onAwardClicked() {

        Intent intent = new Intent(LoginActivity.this, AwardActivity.class);

        startActivity(intent);
    }

    @OnClick(R.id.test_arc_view_button) public void onTestArcViewButtonClicked() {
    }

    /**
     * A result that arrives while paused with no login in flight is dropped.
     */
    @Override public void onEventMainThread(NetworkRequestResultEvents.LoginResultEvent event) {

        if (!isPaused) {
            // Forwarded only while visible; one received while paused during this screen's login
            // is kept for onResume.
            super.onEventMainThread(event);
        } else if (isLoggingIn) {
            pendingLoginResult = event;
        }
    }

    @Override public void onEventMainThread(NetworkRequestResultEvents.GetUserAccountResultEvent event) {

        if (!isPaused) {
            super.onEventMainThread(event);
        } else if (isLoggingIn) {
            pendingAccountResult = event;
        }
    }

    /**
     * First step of the post-login sync. On success it shows the uploading message and asks
     * NetworkManager to upload everything, and the answer comes back as OnlyUploadResultEvent. On
     * failure it shows the login-failed alert. Unlike the login handlers, it has no isPaused
     * check.
     */
    public void onEventMainThread(NetworkRequestResultEvents.UploadArchonDeviceResultEvent event) {

        if (event.isSuccess) {

            showLoginProgressDialog((Integer) loginProgressValueAnimator.getAnimatedValue(), R.string.uploading_message);

            NetworkManager.getInstance()
                    .uploadAll();

        } else {

            showLoginFailedAlert();
        }
    }

    /**
     * Second step: a successful upload leads to clearing the local data and downloading, which
     * ends in OnlyDownloadResultEvent.
     */
    public void onEventMainThread(NetworkRequestResultEvents.OnlyUploadResultEvent event) {

        if (event.isSuccess) {

            showLoginProgressDialog((Integer) loginProgressValueAnimator.getAnimatedValue(), R.string.downloading_message);

            deleteLocalDataAndDownload();

        } else {

            showLoginFailedAlert();
        }
    }

    /**
     * Last step of the chain. The processing message is shown first, even on failure, and the
     * dialog is dismissed at the end in both cases. On success, isLoggingIn is cleared before
     * navigating, so onResume no longer treats the screen as mid-login.
     */
    public void onEventMainThread(NetworkRequestResultEvents.OnlyDownloadResultEvent event) {

        showLoginProgressDialog((Integer) loginProgressValueAnimator.getAnimatedValue(), R.string.processing_data);

        if (event.isSuccess) {

            isLoggingIn = false;

            // School-user accounts have the Wi-Fi option switched off before going to device
            // selection.
            if (DataManager.getDataManager()
                    .isArchonSchoolUser()) {

                SharePreferenceManager.setWifiOption(false);
            }

            BLEHandleCurrentDevice();

            toSelectDeviceActivity();

        } else {

            showLoginFailedAlert();
        }

        // Runs after both success and failure, after any navigation has already been requested.
        checkStepGoalAchievement();

        // !!! dismiss waiting anim, when all data download
        dismissLoginProgressDialog();
    }

    /**
     * Timeouts and summary-processing events that arrive while paused are dropped, not kept.
     */
    @Override public void onEventMainThread(NetworkRequestResultEvents.NetworkTaskTimeoutEvent event) {

        if (!isPaused) {
            super.onEventMainThread(event);
        }
    }

    @Override public void onEventMainThread(NetworkRequestResultEvents.StartProcessSportsSummaryDataEvent event) {

        if (!isPaused) {
            super.onEventMainThread(event);
        }
    }

    /**
     * Compares today's step total with the profile's target, inclusively. With a target of 8000, a
     * total of 8000 or 8500 records the achievement time, and 7999 does not.
     */
    @Override public void checkStepGoalAchievement() {

        int targetSteps = PersonalInfo.getPersonInfo().targetSteps;

        if (DataManager.getDataManager()
                .getSportsDailySummaryData(new Date()).steps >= targetSteps) {

            SharePreferenceManager.updateLastStepGoalAchievedTime();
        }
    }

    private void initViews() {

        initLoginProgressDialog();

        signUpButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);

                startActivity(intent);
            }
        });

        loginForgetPass.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);

                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                // The agreement must be ticked before the input is checked at all; otherwise only
                // the agreement alert appears.
                if (!agreementCheckBox.isChecked()) {
                    showAgreementAlertDialog();
                } else {

                    // Raised before validation and lowered again if the input is rejected, so it
                    // stays true only when a login request is actually sent.
                    isLoggingIn = true;

                    if (isInputValid()) {

                        startAllLoginAnimatorsAndDialog();

                        NetworkManager.getInstance()
                                .loginWithEmail(email, pass);
                    } else {
                        isLoggingIn = false;
                    }
                }
            }
        });

        loginSkip.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                toNextPage();
            }
        });

        initLoginAgreement();
    }

    private void initLoginAgreement() {

        String terms_and_condition = getResources().getString(R.string.i_agree_to_terms_and_conditions);

        SpannableString spannableString = new SpannableString(terms_and_condition);

        // The whole agreement text is one clickable span. The agreement page opens only with a
        // network connection; without one, the network-unavailable alert is shown.
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {

                if (NetworkStatusMonitor.isNetworkAvailable()) {

                    Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);

                    startActivity(intent);
                } else {

                    showNetworkUnavailableAlertDialog();
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Forces the link text to white instead of the default link color.
                ds.setColor(Color.WHITE);
            }

        }, 0, spannableString.length(), 33);

        loginAgreement.setText(spannableString);

        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan. The
        // transparent highlight stops the tapped text from being tinted.
        loginAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        loginAgreement.setHighlightColor(Color.TRANSPARENT);
    }

    private void extractIntentIfNeed() {

        Intent intent = getIntent();

        String extraEmail = intent.getStringExtra(LOGIN_EMAIL);

        String extraPass = intent.getStringExtra(LOGIN_PASSWORD);

        // Both extras must be present. If either is missing, nothing happens and the screen waits
        // for manual input.
        if (extraEmail != null && extraPass != null) {

            showLoginProgressDialog((Integer) loginProgressValueAnimator.getAnimatedValue(), R.string.loging_in_message);

            email = extraEmail;

            pass = extraPass;

            fromSignup = true;

            startAllLoginAnimatorsAndDialog();

            // Set before the request, so a pause during the request keeps its results for
            // onResume.
            isLoggingIn = true;

            NetworkManager.getInstance()
                    .loginWithEmail(extraEmail, extraPass);
        }
    }

    private void checkIfAnonymousUser() {

        boolean isAnonymous = User.isAnonymousUser();

        // A user who is not anonymous already has a session, so the form is skipped.
        if (!isAnonymous) {

            toNextPage();
        }
    }

    private void toNextPage() {

        // Stops the progress runnable and ends the animator, so neither keeps running after this
        // screen is replaced.
        handler.removeCallbacks(loginProgressRunnable);

        loginProgressValueAnimator.end();

        // Routing order: a school user goes straight to the main screen. Otherwise, an anonymous
        // user without personal info goes to profile setup. Otherwise, with no active device and
        // pairing not skipped, the user goes to device selection, and in every other case to the
        // main screen. For example, a non-school user who has personal info but no paired device
        // and no skip flag lands on device selection.
        if (DataManager.getDataManager()
                .isArchonSchoolUser()) {

            toArchonMainActivity();

            return;
        }

        if (!PersonalInfo.hasInit() && User.isAnonymousUser()) {

            toPersonInfoActivity();

        } else if (DataManager.getDataManager()
                .getActiveArchonDevice() == null && !SharePreferenceManager.getSkipDevicePairFlag()) {

            toSelectDeviceActivity();

        } else {

            toArchonMainActivity();
        }
    }

    private void toArchonMainActivity() {

        Intent intent = new Intent(this, ArchonActivity.class);

        // NEW_TASK with CLEAR_TASK empties the task, so Back from the next screen cannot return to
        // login. The profile and pairing routes below use the same flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    private void toPersonInfoActivity() {

        Intent intent = new Intent(this, PersonInfoActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("source_class", "LoginActivity");

        startActivity(intent);
    }

    private void toSelectDeviceActivity() {

        Intent intent = new Intent(this, SelectPairTypeActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Passes false for the entryOfPairAty flag that the pairing screen reads.
        intent.putExtra("entryOfPairAty", false);

        startActivity(intent);
    }

}
