/*
 * On each broadcast, checks the shared DataManager heart-rate flag: while a measurement is running
 * it re-posts the measuring notification, and once measuring has stopped it cancels the
 * measuring-notification alarm through Util instead.
 */
package hk.com.drasalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

public class HrmMeasureNotifReceiver extends BroadcastReceiver {

    // ================== Debug ================== //
    private static final String TAG = HrmMeasureNotifReceiver.class.getSimpleName();
    // ================== Debug ================== //


    @Override
    public void onReceive(Context context, Intent intent) {

        DataManager dm = DataManager.getDataManager();

        if (dm.isMeasuringHeartrate) {
            Util.sendMeasuringNotification();
        }
        else {
            Util.cancelMeasuringNotifAlarm(context);
        }
    }
}
