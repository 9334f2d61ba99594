/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications. It also offers
 * static checks for Play Services and for a stored registration ID. onMessageReceived picks the
 * payload shape, getTargetIntent maps the JSON "message" field to an activity Intent, and
 * showLocalNotification posts the notification with a back stack rooted at ArchonActivity. New
 * tokens go straight to NetworkManager. IDs read through SharePreferenceManager pass through
 * validate, so sentinel values never reach callers.
 */
package hk.com.drasalin.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.com.drasalin.R;
import hk.com.drasalin.activity.ArchonActivity;
import hk.com.drasalin.activity.FriendChallengeActivity;
import hk.com.drasalin.activity.FriendChallengeDetailActivity;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;

import org.json.JSONObject;

public class GcmHelper extends FirebaseMessagingService {

    private static String SENDER_ID = "YOUR_SENDER_ID"; // project id
    private final static String TAG = "GcmHelper";

    /**
     * Sentinel values that may be stored in place of a real registration ID; validate treats both
     * as invalid.
     */
    private static final String REGISTER_ERROR = "register_error";
    private static final String NOT_SUPPORT_GOOGLE_SERVICE = "not_support_service";

    /**
     * Returns false for null or empty input and for either sentinel, so a stored "register_error"
     * is rejected just like an absent ID.
     */
    public static boolean validate(String register_id)
    {
        if (TextUtils.isEmpty(register_id) || register_id.equals(NOT_SUPPORT_GOOGLE_SERVICE) || register_id.equals(REGISTER_ERROR))
        {
            return false;
        }
        return true;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * A recoverable failure shows the Play Services error dialog with
     * PLAY_SERVICES_RESOLUTION_REQUEST as its request code, but the method still returns false, so
     * callers cannot assume the dialog resolved anything.
     */
    public static boolean checkPlayServices(Activity act)
    {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
            if (resultCode != ConnectionResult.SUCCESS)
            {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, act,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
                return false;
            }
       return true;
    }

    /**
     * Same availability test without any dialog, so it needs only a Context, not an Activity.
     */
    public static boolean checkPlayServicesWithoutDisplayWarning(Context context)
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            return false;
        }
       return true;
    }


    public static String getLocalRegisterGcmId()
    {
        String registerId = SharePreferenceManager.getGcmId();
        if (GcmHelper.validate(registerId))
        {
            return registerId;
        }
        return null;
    }

    /**
     * notifId is both the NotificationManager ID and the PendingIntent request code, so reusing an
     * ID replaces the earlier notification together with its tap target.
     */
    private void showLocalNotification(String title, String body, Intent targetIntent, int notifId){
        Context ctx = getApplicationContext();

        Notification.Builder notifBuilder = null;
        // From API 26 the builder takes a channel ID and sound and vibration come from the
        // channel, so only older releases set them here; the pattern waits 500 ms, then vibrates
        // for 1000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notifBuilder = new Notification.Builder(ctx, "1250013");
        }else{
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notifBuilder = new Notification.Builder(ctx)
            .setVibrate(new long[]{500, 1000})
            .setSound(alarmSound);
        }
        // The collapsed title is always the app name; the caller's title appears only as the
        // expanded big-text title.
        notifBuilder
                .setSmallIcon(R.mipmap.ic_silhouette)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setAutoCancel(true)
                .setGroup("localnotif");

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(body);
        notifBuilder.setStyle(bigTextStyle);

        // ArchonActivity is always the bottom of the back stack, so Back from the target returns
        // to it. filterEquals ignores extras, so the upgrade intent, which targets ArchonActivity
        // and differs only by an extra, is not pushed twice.
        Intent defaultIntent = new Intent(ctx, ArchonActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addNextIntent(defaultIntent);
        if (targetIntent != null && !targetIntent.filterEquals(defaultIntent)) {
            stackBuilder.addNextIntent(targetIntent);
        }
        // The request code is notifId, so each notification keeps its own PendingIntent and
        // extras. FLAG_IMMUTABLE is required from API 31.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notifId,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        notifBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, notifBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Data payloads take priority, and nothing is shown when "message" maps to no activity.
        // With a "body" key the title/body pair is used; without one the app name becomes the
        // title and "title" becomes the text. A notification-only payload has no target, so
        // tapping it opens just ArchonActivity.
        if (message.getData().size() > 0) {
            String msg = message.getData().get("message");
            Intent targetIntent = getTargetIntent(msg);
            if (targetIntent != null){
                if (message.getData().containsKey("body")){
                    // IDs fall between 0 and 99999, so two notifications rarely share one; when
                    // they do, the later replaces the earlier.
                    showLocalNotification(message.getData().get("title"), message.getData().get("body"), targetIntent,
                            (int)(Math.random()*100000));
                }
                else{
                    showLocalNotification(this.getString(R.string.app_name), message.getData().get("title"), targetIntent,
                            (int)(Math.random()*100000));
                }
            }
        }
        else if (message.getNotification() != null){
            // show notification
            showLocalNotification(message.getNotification().getTitle(), message.getNotification().getBody(), null,
                    (int)(Math.random()*100000));
        }

    }

    /**
     * Category "fc" opens the challenge detail for action "detail", reading params as the
     * challenge ID, and the challenge list for any other action. Category "upgrade" opens
     * ArchonActivity only when the "android" field differs, ignoring case, from the literal it is
     * compared with. Any other category gives null. Every key is read before its Intent is
     * created, so a caught exception, such as a missing key or unparsable text, also gives null.
     */
    private Intent getTargetIntent(String msg)
    {
        Intent intent = null;
        try{
            JSONObject msgObj = new JSONObject(msg);
            String category = msgObj.getString("category");
            if (category.equals("fc")){
                String action = msgObj.getString("action");
                if (action.equals("detail")){
                    int challengeId = msgObj.getInt("params");
                    intent = new Intent(this, FriendChallengeDetailActivity.class);
                    intent.putExtra("From_Notification", true);
                    intent.putExtra("Challenge_detail_id",challengeId);
                }
                else if (action.equals("list")){
                    intent = new Intent(this, FriendChallengeActivity.class);
                    intent.putExtra("From_Notification", true);
                }
                else {
                    intent = new Intent(this, FriendChallengeActivity.class);
                    intent.putExtra("From_Notification", true);
                }
            }
            else if (category.equals("upgrade")){
                if(!msgObj.getString("android").equalsIgnoreCase("6.38.461"))
                    intent = new Intent(this, ArchonActivity.class);
                if(intent!=null)
                    intent.putExtra("From_Notification", true);
            }
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "sendNotification: exception "+e.getMessage());
        }

        if (intent != null)
            intent.putExtra("From_Notification", true);
        return intent;
    }

    @Override
    public void onNewToken(String s) {
        // Each newly issued token is passed to NetworkManager; nothing is stored locally here.
        NetworkManager.getInstance().saveFcmToken(s);
    }
}
