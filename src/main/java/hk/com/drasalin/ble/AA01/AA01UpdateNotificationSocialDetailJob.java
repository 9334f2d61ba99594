/*
 * Sends a social media notification to the AA01 device as one notification task, whose type
 * depends on the app's notifyType.
 */
package hk.com.drasalin.ble.AA01;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateNotificationSocialDetailJob;

import java.util.ArrayList;

/**
 * Job to send social media notification with simple details info to device.
 */
public class AA01UpdateNotificationSocialDetailJob extends UpdateNotificationSocialDetailJob {
    private static String TAG = "AA01UpdateNotificationSocialDetailJob";

    public AA01UpdateNotificationSocialDetailJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();
        AA01BLETaskList taskList = AA01BLETaskList.getInstance();
        String.format("appName: %s, notifyType: %d, message: %S", appName, Integer.valueOf(notifyType), message);

        // Map the app notification type to the device's notification type
        int type = 1;
        // notifyType 7 maps to 2, 8 to 3, 5 to 5, 6 to 6 and 11 to 10. Every other value keeps the
        // default 1, so, for example, notifyType 3 is sent as type 1.
        switch (notifyType) {
            case 7: {
                type = 2;
            } break;
            case 8: {
                type = 3;
            } break;
            case 5: {
                type = 5;
            } break;
            case 6: {
                type = 6;
            } break;
            case 11: {
                type = 10;
            } break;
        }

        // Only message is sent; appName is not part of the task.
        ArchonBLETask task = taskList.taskForNotification(type, message);

        task.job = this;
        tasks = new ArrayList<>();
        tasks.add(task);
    }
}
