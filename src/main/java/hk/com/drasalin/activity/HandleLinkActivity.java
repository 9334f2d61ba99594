package hk.com.drasalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Entry point for custom-scheme links. It only dispatches to another screen and finishes, showing
 * no layout of its own.
 */
public class HandleLinkActivity extends Activity {
    private static final String TAG = "HandleLinkActivity";

    public static final String INVITE_FRIEND_CHALLENGE_HOST = "friendsChallenge";
    public static final String RESET_PASSWORD_HOST = "reset";

    private void handleOpenUrl(Uri uri) {
        // The app was opened with new custom scheme uri

        uri.getScheme();
        // The host selects the action and the path carries its value. For example, the path "/abc"
        // yields "abc"; a link with no path gives an empty value, which the next screen sends on.
        String host = uri.getHost();
        String path = TextUtils.isEmpty(uri.getPath()) ? "/" : uri.getPath();

        if (INVITE_FRIEND_CHALLENGE_HOST.equals(host)) {
            // substring(1) drops the leading "/".
            String fid = path.substring(1);
            sendFidToAcceptChallengeActivity(fid);
        }
        else if (RESET_PASSWORD_HOST.equals(host)) {
            String token = path.substring(1);
            sendTokenToResetPassActivity(token);
        }
    }

    private void processIntent() {
        //read the external uri link
        Intent intent = getIntent();
        Uri data = intent.getData();//launch the application data is what we want
        if (data != null) {
            handleOpenUrl(data);
        }
    }

    /*
    Share fid
     */
    private void sendFidToAcceptChallengeActivity(String fid) {
        Intent intent = new Intent(this, AcceptChallengeActivity.class);
        intent.putExtra("accept_friend_challenge_id", fid);
        startActivity(intent);
        // Finishing takes this dispatcher off the back stack, so Back does not return to it.
        finish();
    }

    /*
    Reset pass
     */
    private void sendTokenToResetPassActivity(String token) {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        intent.putExtra("reset_pass_token", token);
        startActivity(intent);
        finish();
    }

    /*
    lifecycle methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processIntent();
    }
}
