/*
 * Prepares a single-task job that sends one social notification detail, built from the inherited
 * app name and message, to the device.
 */
package hk.com.drasalin.ble.L28H;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateNotificationSocialDetailJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class L28HUpdateNotificationSocialDetailJob extends UpdateNotificationSocialDetailJob {

    public L28HUpdateNotificationSocialDetailJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();
        ArchonBLETask socialTask = null;
        try {
            socialTask = L28HBLETaskList.getInstance().taskForNotifyingSocialDetail(appName, message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            lastStatusCode = 2;
            isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            tasks = new ArrayList<>();
            return;
        }
        socialTask.job = this;
        tasks = new ArrayList<>();
        tasks.add(socialTask);
    }
}
