/*
 * Notification job with message count and message text fields, started and sequenced by
 * UpdateNotificationsJob.
 */
package hk.com.drasalin.ble.Job;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.BraceletBLEManager;

public class UpdateNotificationsWithMessageJob extends UpdateNotificationsJob {

    public int msgCount;
    public String message;

    public UpdateNotificationsWithMessageJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }
}
