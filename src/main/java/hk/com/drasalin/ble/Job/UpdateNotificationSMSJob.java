/*
 * Notification job that adds contact name, message count and message text fields; starting and
 * task sequencing come from UpdateNotificationsJob.
 */
package hk.com.drasalin.ble.Job;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.BraceletBLEManager;

public class UpdateNotificationSMSJob extends UpdateNotificationsJob {

    public String contactName;
    public int msgCount;
    public String message;

    public UpdateNotificationSMSJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }
}
