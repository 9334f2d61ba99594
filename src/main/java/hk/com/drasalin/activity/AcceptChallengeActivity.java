/*
 * Joins a friend challenge whose id comes from the launching intent, then lets the user enter it.
 * Each time the screen resumes, it registers on the event bus, shows a progress dialog that Back
 * cannot close and sends the join request. If the user is anonymous, a login prompt appears
 * instead of the request. The join result arrives as an event: success enables the enter button
 * and closes the dialog, and failure shows an alert that returns to ArchonActivity. Pausing
 * unregisters from the bus and dismisses the dialog, so results are handled only while the screen
 * is resumed.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

public class AcceptChallengeActivity extends BaseActivity {
    private static final String TAG = AcceptChallengeActivity.class.getSimpleName();

    @Bind(R.id.enter_btn)
    Button enterBtn;
    @Bind(R.id.join_friend_challenge_instruction)
    TextView joinFriendChallengeInstruction;

    /**
     * Read once in onCreate and passed unchanged to the join request; it is null if the intent
     * lacks the extra.
     */
    String friendChallengeId;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_challenge);

        ButterKnife.bind(this);

        initProgressDialog();

        extractChallengeIdFromIntent();

        initEnterButton();
    }

    private void initEnterButton() {
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached only after a successful join makes the button clickable; this screen is
                // finished so Back from the challenge skips it.
                startActivity(new Intent(AcceptChallengeActivity.this, FriendChallengeActivity.class));
                finish();
            }
        });
        // Stays disabled until the join request succeeds
        enterBtn.setClickable(false);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(AcceptChallengeActivity.this, ArchonActivity.class));
                finish();
            }
        });
        // Back cannot close the dialog, so its cancel button, which leaves for ArchonActivity, is
        // the only way out.
        progressDialog.setCancelable(false);
    }

    private void extractChallengeIdFromIntent() {
        friendChallengeId = getIntent().getStringExtra("accept_friend_challenge_id");
    }

    private void showJoinChallengeFailedAlert(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.accept_challenge)
                .setMessage(msg)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AcceptChallengeActivity.this, ArchonActivity.class);
                        // CLEAR_TOP returns to an existing ArchonActivity in the back stack and
                        // drops the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void showFriendChallengeNeedLoginAlert() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.friend_challenge_title)
            .setMessage(R.string.please_login_in)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This activity stays open, so on returning onResume runs again and retries
                    // the join with the new login state.
                    startActivity(new Intent(AcceptChallengeActivity.this, CloudActivity.class));
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .show();
    }

    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void sendJoinRequest() {
        // Runs on every onResume, so returning from the login screen or from another app sends the
        // request again.
        if (User.isAnonymousUser()) {
            showFriendChallengeNeedLoginAlert();
        } else {
            NetworkManager.getInstance().joinChallenge(friendChallengeId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);

        showProgressDialog();
        sendJoinRequest();
    }
    @Override
    public void onPause() {
        super.onPause();
        Util.getEventBus().unregister(this);

        dismissProgressDialog();
    }

    /**
     * Delivered only while registered, between onResume and onPause; on failure the progress
     * dialog is not dismissed here and stays behind the alert.
     */
    public void onEventMainThread(NetworkRequestResultEvents.ChallengeJoinResultEvent event) {
        if (event.isSuccess) {
            enterBtn.setClickable(true);
            dismissProgressDialog();
        } else {
            showJoinChallengeFailedAlert(event.failureMessage);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leaves for ArchonActivity with CLEAR_TOP instead of returning to the
        // previous screen.
        Intent intent = new Intent(this, ArchonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
