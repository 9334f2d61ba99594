/*
 * Connects the activity's layout views to its fields. bind looks up the required start button and
 * device picture by ID, stores them in the target, and routes button clicks to onClick. unbind
 * nulls both fields so the activity no longer holds the views.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class UpgradeFirmwareActivity$$ViewBinder<T extends UpgradeFirmwareActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.start_upgrade_button, "field 'startUpgradeButton' and method 'onClick'");
    target.startUpgradeButton = finder.castView(view, R.id.start_upgrade_button, "field 'startUpgradeButton'");
    // The debouncing listener drops taps that arrive right after an accepted one, so a quick
    // double tap cannot start the upgrade twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.upgrade_firmware_device_pic, "field 'upgradeFirmwareDevicePic'");
    target.upgradeFirmwareDevicePic = finder.castView(view, R.id.upgrade_firmware_device_pic, "field 'upgradeFirmwareDevicePic'");
  }

  @Override public void unbind(T target) {
    target.startUpgradeButton = null;
    target.upgradeFirmwareDevicePic = null;
  }
}
