/*
 * Lets a user set a new password using a token carried in the "reset_pass_token" extra. A tap on
 * the button validates the two fields, shows a progress dialog and hands the password and token to
 * NetworkManager. The answer arrives as a ResetPasswordResult event on the event bus. That event
 * dismisses the dialog and shows a success or failure alert. Confirming success and pressing back
 * both lead to LoginActivity.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

public class ResetPasswordActivity extends BaseActivity {
    private static final String TAG = "ResetPasswordActivity";

    @Bind(R.id.reset_pass_editext1)
    EditText resetPassEditext1;
    @Bind(R.id.reset_pass_editext2)
    EditText resetPassEditext2;
    @Bind(R.id.reset_pass_button)
    RelativeLayout resetPassButton;
    ProgressDialog progressDialog;

    /**
     * Null when the intent lacks the extra, and it is sent unchanged with the request in that
     * case.
     */
    String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ButterKnife.bind(this);

        // Created before initViews, so the click handler always has a dialog to show.
        progressDialog = new ProgressDialog(this);
        initViews();
        extractTokenFromIntent();
        // Registered from creation until destroy, so result events are delivered here even while
        // the screen is paused.
        Util.getEventBus().register(this);
    }

    private void extractTokenFromIntent() {
        //extract token from intent
        Intent i = getIntent();
        String token = i.getStringExtra("reset_pass_token");

        this.token = token;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate. Without it the bus would keep holding the
        // destroyed activity and could deliver results to it.
        Util.getEventBus().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        RelativeLayout mainLayout = findViewById(R.id.activity_reset_password);
        mainLayout.setBackgroundResource(R.drawable.bg);

        // Checks run in order and stop at the first failure: empty first field, then empty second
        // field, then a mismatch. For example, "abc" and "abd" put an error on the second field
        // and send no request.
        resetPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass1 = resetPassEditext1.getText().toString();
                String pass2 = resetPassEditext2.getText().toString();

                if (TextUtils.isEmpty(pass1)) {
                    resetPassEditext1.setError(getString(R.string.can_not_be_empty));
                } else if (TextUtils.isEmpty(pass2)) {
                    resetPassEditext2.setError(getString(R.string.can_not_be_empty));
                } else if (!pass1.equals(pass2)) {
                    resetPassEditext2.setError(getString(R.string.different_pass_from_before));
                } else {
                    //send password to server
                    showProgressDialog();
                    // The reply is asynchronous and comes back through onEventMainThread, so the
                    // progress dialog stays up until then.
                    NetworkManager.getInstance().sendResetPasswordRequest(pass1, token);
                }
            }
        });
    }

    private void showProgressDialog() {
        // The isShowing guard stops repeated taps from showing the dialog twice.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showResetPassSuccessAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.archon_reset_pass_title)
                .setMessage(R.string.reset_password_success)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Finishing here removes the reset form, so back from the login screen
                        // does not return to it.
                        startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class));
                        finish();
                    }
                })
                .show();
    }

    private void showResetPassFailedAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.archon_reset_pass_title)
                .setMessage(R.string.reset_password_fail)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * The event bus calls this method on the main thread, so the dialogs can be touched directly.
     * The progress dialog is dismissed first in both outcomes.
     */
    public void onEventMainThread(NetworkRequestResultEvents.ResetPasswordResult event) {
        dismissProgressDialog();

        if(event.isSuccess) {
            showResetPassSuccessAlert();
        } else {
            showResetPassFailedAlert();
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this screen, and login is then started, so leaving by back
        // always lands on the login screen.
        super.onBackPressed();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
