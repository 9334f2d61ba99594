/*
 * Password reset screen: the user enters text and taps the submit layout, which shows a
 * non-cancelable progress dialog and sends the text through NetworkManager. The outcome comes back
 * as a ForgetPasswordResult event on the event bus, which dismisses the dialog and shows a success
 * or failure alert. Unlike the pairing screens, this activity stays on the bus from onCreate to
 * onDestroy, so a result that arrives while it is paused is still handled.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

public class ForgetPasswordActivity extends BaseActivity {

    @Bind(R.id.forget_pass_button)
    RelativeLayout forgetPassButton;

    @Bind(R.id.forget_pass_editext)
    EditText forgetPassEditext;


    @Bind(R.id.back_button)
    ImageView backButton;

    /**
     * Created in onCreate; the null and isShowing checks in the show and dismiss helpers let
     * either be called whatever state the dialog is in.
     */
    ProgressDialog progressDialog;

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {

        forgetPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request is sent, so the result event always finds
                // something to dismiss.
                showProgressDialog();
                // The typed text goes to NetworkManager as entered; this code neither trims nor
                // checks it.
                String forgetPassText = forgetPassEditext.getText().toString();
                NetworkManager.getInstance().sendForgetPassRequest(forgetPassText);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void showSendForgetPassFailedAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.archon_forget_pass_title)
                .setMessage(R.string.forget_pass_fail)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private void showSendForgetPassSuccessAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.archon_forget_pass_title)
                .setMessage(R.string.forget_pass_success_notification)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        ButterKnife.bind(this);
        initViews();
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot close the dialog; only the result handler or
        // onDestroy dismisses it.
        progressDialog.setCancelable(false);
        Util.getEventBus().register(this);
    }

    /**
     * EventBus calls this on the main thread, which the dialogs need. It runs only while
     * registered, between onCreate and onDestroy, so a result posted while paused still arrives
     * here.
     */
    public void onEventMainThread(NetworkRequestResultEvents.ForgetPasswordResult result) {
        dismissProgressDialog();
        if (result.isSuccess) {
            showSendForgetPassSuccessAlert();
        } else {
            showSendForgetPassFailedAlert();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops a late result from opening alerts on a destroyed activity.
        Util.getEventBus().unregister(this);
        // Dismissed before super.onDestroy so the dialog is not left attached to a closing window.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ArchonApplication.getInstance().setCurrentAty(this);
        // The background is set again on each resume, not only once in onCreate.
        RelativeLayout loginLin = findViewById(R.id.activity_forget_pass);
        loginLin.setBackgroundResource(R.drawable.bg);

    }
}
