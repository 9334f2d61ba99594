/*
 * Extends the Nordic DFU base service so that tapping its notification opens NotificationActivity.
 */
package hk.com.drasalin.BleUpgrade;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

	@Override
	public Class<? extends Activity> getNotificationTarget() {
		return NotificationActivity.class;
	}
}
