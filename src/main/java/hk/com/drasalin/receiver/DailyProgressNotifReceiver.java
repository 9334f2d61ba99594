/*
 * Posts the daily progress notification through Util on every broadcast it receives; the context
 * and intent are not read, so every delivered intent has the same effect.
 */
package hk.com.drasalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hk.com.drasalin.utils.Util;

public class DailyProgressNotifReceiver extends BroadcastReceiver {

    // ================== Debug ================== //
    private static final String TAG = DailyProgressNotifReceiver.class.getSimpleName();
    // ================== Debug ================== //


    @Override
    public void onReceive(Context context, Intent intent) {

        Util.sendDailyProgressNotification();
    }
}
