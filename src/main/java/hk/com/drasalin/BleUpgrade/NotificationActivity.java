/*
 * Opened from the firmware-update notification, this activity rebuilds a back stack of
 * ArchonActivity under UpgradeFirmwareActivity when it starts a fresh task, and then closes
 * itself.
 */
package hk.com.drasalin.BleUpgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hk.com.drasalin.activity.ArchonActivity;
import hk.com.drasalin.activity.UpgradeFirmwareActivity;

public class NotificationActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this is the task root, no app screen is beneath it, so both screens are started;
		// otherwise it only finishes.
		if (isTaskRoot()) {

			final Intent parentIntent = new Intent(this, ArchonActivity.class);
			parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			final Intent targetIntent = new Intent(this, UpgradeFirmwareActivity.class);
			final Bundle extras = getIntent().getExtras();
			// Forwards the notification's extras so the upgrade screen receives them.
			targetIntent.putExtras(extras);

			startActivities(new Intent[] {parentIntent, targetIntent});
		}

		finish();
	}
}
