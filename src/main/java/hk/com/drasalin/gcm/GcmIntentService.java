/*
 * Handles legacy Google Cloud Messaging intents on an IntentService worker thread and turns
 * ordinary downstream messages into notifications. onHandleIntent classifies each intent with
 * GoogleCloudMessaging.getMessageType and logs send errors and server deletions. Regular messages
 * go to sendNotification, which gets its tap target from getTargetIntent. The intent is expected
 * to arrive from a WakefulBroadcastReceiver, because completeWakefulIntent is called at the end of
 * every run.
 */
package hk.com.drasalin.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import hk.com.drasalin.R;
import hk.com.drasalin.activity.ArchonActivity;
import hk.com.drasalin.activity.FriendChallengeActivity;
import hk.com.drasalin.activity.FriendChallengeDetailActivity;

import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * This {@code IntentService} creates a notification based on
 * the downstream message's contents.
 */
public class GcmIntentService extends IntentService {

    public static final String TAG = "GcmIntentService";
    public static Random rand = new Random(new java.util.Date().getTime());

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * This always returns an Intent: it starts as ArchonActivity and is replaced only for category
     * "fc". Both "category" and "action" are read before branching, so a payload missing either
     * key, or text that fails to parse, falls back to ArchonActivity.
     */
    @NonNull
    private Intent getTargetIntent(String msg) {
        Intent intent = new Intent(this, ArchonActivity.class);
        intent.putExtra("From_Notification", true);
        try{
            JSONObject msgObj = new JSONObject(msg);
            String category = msgObj.getString("category");
            String action = msgObj.getString("action");
            if (category.equals("fc")){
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
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "sendNotification: exception "+e.getMessage());
        }
        return intent;
    }

    /**
     * The ID is the hash of "archon" plus the current time in milliseconds, so messages handled in
     * different milliseconds normally get different IDs. The same value is the PendingIntent
     * request code, so each notification keeps its own target and extras, and FLAG_ONE_SHOT lets
     * that PendingIntent fire only once.
     */
    private void sendNotification(Bundle data) {
        String stringID = "archon"+System.currentTimeMillis();
        int numericID = stringID.hashCode();
        // The "title" field becomes the notification text, while the displayed title is always the
        // app name.
        String msg = data.getString("title");
        Intent targetIntent = getTargetIntent(data.getString("message"));
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, numericID,
                targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);

        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingNotificationIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(numericID, mBuilder.build());
    }


    /**
     * Compares the package of the top activity in the most recent task with this app's package;
     * true means one of the app's activities is in front.
     */
    public boolean isForeground()
    {
        String myPackage = getApplicationContext().getPackageName();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > runningTaskInfo = manager.getRunningTasks(1);

        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getPackageName().equals(myPackage);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Empty extras skip every branch, but the wake lock is still released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type, ignoring any message
             * types that are not handled here.
             */
            String bundleStr = extras.toString();
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(TAG, "Send error: " + bundleStr);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e(TAG, "Deleted messages on server: " + bundleStr);
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                sendNotification(extras);
                System.out.println(TAG +"  Received: " + bundleStr);

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

}
