/*
 * Collects and checks sign-up details, sends a registration request and handles its result.
 * Pressing the sign-up button first requires the agreement box. It then shows a progress dialog
 * and runs checkInput, which copies the trimmed inputs into the email, pass, pass2 and userName
 * fields. On an error checkInput closes the dialog; otherwise the dialog stays up while
 * NetworkManager sends the request. The outcome arrives as a SignUpResultEvent on the event bus:
 * success opens the login screen with the entered email and password, failure shows the returned
 * description, and both close the dialog.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.network.NetworkStatusMonitor;
import hk.com.drasalin.utils.Util;

public class SignUpActivity extends BaseActivity {
    /**
     * These hold the values from the most recent checkInput call. The result handler reads email
     * and pass from here rather than from the views.
     */
    String email;
    String pass;
    String pass2;
    String userName;

    @Bind(R.id.sign_up_input_username)
    EditText signUpInputUsername;
    @Bind(R.id.sign_up_input_email)
    EditText signUpInputEmail;
    @Bind(R.id.sign_up_input_pass)
    EditText signUpInputPass;
    @Bind(R.id.sign_up_input_pass_again)
    EditText signUpInputPassAgain;
    @Bind(R.id.back_button)
    ImageView backButton;
    @Bind(R.id.sign_up_button)
    RelativeLayout signButton;
    @Bind(R.id.sign_up_agreement_checkbox)
    CheckBox checkBox;
    @Bind(R.id.sign_up_agreement)
    TextView signUpAgreement;

    /**
     * Created in onCreate and shared by the button handler, checkInput and the result handler.
     * Each caller checks isShowing, so show and dismiss can be called in any order.
     */
    ProgressDialog progressDialog;

    /**
     * Returns true only when no rule below fails. Old errors are cleared first, then the fields
     * are checked in a fixed order and only the first failure is reported: its message is set on
     * that field, focus moves there and the progress dialog closes. For example, an empty password
     * together with an empty username shows only the password error. needFocus stays true only
     * when every branch was skipped, and that is what turns ret to true.
     */
    private boolean checkInput() {
        boolean ret = false;
        signUpInputEmail.setError(null);
        signUpInputPass.setError(null);
        signUpInputPassAgain.setError(null);
        signUpInputUsername.setError(null);

        // Trimming makes input of only spaces count as empty, and surrounding spaces never reach
        // the request.
        email = signUpInputEmail.getText().toString().trim();
        pass = signUpInputPass.getText().toString().trim();
        pass2 = signUpInputPassAgain.getText().toString().trim();
        userName = signUpInputUsername.getText().toString().trim();
        boolean needFocus = true;


        if (email.equals("")) {
            signUpInputEmail.setError(getString(R.string.can_not_be_empty));
            dismissProgressDialog();
            ret = false;
            signUpInputEmail.requestFocus();
            needFocus = false;
        } else if (pass.equals("")) {
            signUpInputPass.setError(getString(R.string.can_not_be_empty));
            dismissProgressDialog();
            ret = false;
            signUpInputPass.requestFocus();
            needFocus = false;
        } else if (pass2.equals("")) {
            signUpInputPassAgain.setError(getString(R.string.can_not_be_empty));
            dismissProgressDialog();
            ret = false;
            signUpInputPassAgain.requestFocus();
            needFocus = false;
        } else if (!pass2.equals(pass)) {
            signUpInputPassAgain.setError(getString(R.string.different_pass_from_before));
            dismissProgressDialog();
            ret = false;
            signUpInputPassAgain.requestFocus();
            needFocus = false;
        } else if (userName.equals("")){
            signUpInputUsername.setError(getString(R.string.can_not_be_empty));
            dismissProgressDialog();
            ret = false;
            signUpInputUsername.requestFocus();
            needFocus = false;
        } else if(userName.length() > 30){
            signUpInputUsername.setError(getString(R.string.too_long_username));
            dismissProgressDialog();
            ret = false;
            signUpInputUsername.requestFocus();
            needFocus = false;
        }

        if (needFocus)
            ret = true;

        return ret;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Turns the whole agreement text into one clickable link. The link opens the agreement screen
     * when the network is available and shows the network alert otherwise.
     */
    private void initSignUpAgreement() {
        String msg = getResources().getString(R.string.i_agree_to_terms_and_conditions);
        SpannableString spannableString = new SpannableString(msg);
        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link styling first, so setting the colour afterwards
                // replaces only the colour.
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
            }

            @Override
            public void onClick(View view) {
                if (NetworkStatusMonitor.isNetworkAvailable()) {
                    Intent intent = new Intent(SignUpActivity.this, AgreementActivity.class);
                    startActivity(intent);
                } else {
                    showNetworkUnavailableAlertDialog();
                }
            }
        };
        spannableString.setSpan(agreementClickSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signUpAgreement.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan. The
        // transparent highlight hides the tint drawn while the link is pressed.
        signUpAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        signUpAgreement.setHighlightColor(Color.TRANSPARENT);
    }

    private void initViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBox.isChecked()) {
                    showAgreementAlertDialog();
                } else {
                    // The dialog is shown before validation so that checkInput can close it on the
                    // first failing rule. On success it stays up until onEventMainThread dismisses
                    // it.
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                    if (checkInput()) {
                        // Nothing more happens here; the result comes back through the event bus
                        // to onEventMainThread.
                        NetworkManager.getInstance().registerWithEmail(email, userName, pass);
                    }
                }
            }
        });

        initSignUpAgreement();
    }

    private void showAgreementAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.terms_and_conditions);
        builder.setMessage(R.string.agreement_alert)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showSignUpFailedAlert(String description) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sign_up_title)
                .setMessage(description)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Must come after setContentView so the bound ids exist in the inflated layout, and before
        // initViews, which uses the bound fields.
        ButterKnife.bind(this);

        // Created before initViews, so the button handler always finds the dialog already set.
        progressDialog = new ProgressDialog(this);

        initViews();
        // Registered from creation until destroy, so the result is delivered here even while the
        // screen is paused.
        Util.getEventBus().register(this);
    }

    /**
     * Runs on the main thread via the event bus. It is delivered while this activity is
     * registered, between onCreate and onDestroy.
     */
    public void onEventMainThread(NetworkRequestResultEvents.SignUpResultEvent event) {
        if (event.isSuccess) {
            Toast.makeText(this, R.string.sign_up_success_message, Toast.LENGTH_SHORT).show();
            // NEW_TASK with CLEAR_TASK removes this screen and any before it, so pressing back
            // from login does not return to sign-up. The extras carry the values last read by
            // checkInput.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("email", email);
            intent.putExtra("pass", pass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else {
            // The event's decription is used unchanged as the dialog message.
            showSignUpFailedAlert(event.decription);
        }

        // Runs for both outcomes, closing the dialog left open by the button handler.
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so no further result events reach this activity
        // once it is destroyed.
        Util.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this activity as the application's current one each time it comes back to the
        // front.
        ArchonApplication.getInstance().setCurrentAty(this);

        RelativeLayout layout = findViewById(R.id.activity_signup);
        layout.setBackgroundResource(R.drawable.bg);
    }

}
