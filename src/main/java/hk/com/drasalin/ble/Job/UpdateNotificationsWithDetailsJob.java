/*
 * Notification job that adds title, message count and message text fields, and uses
 * UpdateNotificationsJob for starting and sequencing tasks.
 */
package hk.com.drasalin.ble.Job;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.BraceletBLEManager;

public class UpdateNotificationsWithDetailsJob extends UpdateNotificationsJob {

    public String title;
    public int msgCount;
    public String message;

    public UpdateNotificationsWithDetailsJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }
}
