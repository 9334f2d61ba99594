/*
 * Notification job that adds app name, message count, message text and notifyType fields, and
 * relies on UpdateNotificationsJob for starting and task sequencing.
 */
package hk.com.drasalin.ble.Job;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.BraceletBLEManager;

public class UpdateNotificationSocialDetailJob extends UpdateNotificationsJob {

    public String appName;
    public int msgCount;
    public String message;
    public int notifyType;

    public UpdateNotificationSocialDetailJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }
}
