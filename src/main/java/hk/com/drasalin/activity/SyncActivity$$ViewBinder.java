/*
 * Fills the view fields of a SyncActivity from a view hierarchy and clears them again. bind looks
 * up each layout id in source through the ButterKnife Finder. That lookup fails, naming the quoted
 * field, when a required view is absent. The view is then cast to the field's declared type and
 * stored on target. unbind sets the same fields back to null, so the activity keeps no view
 * references after teardown. bind must run after the layout is set on source because every lookup
 * is required, which is why SyncActivity calls ButterKnife.bind(this) right after setContentView.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

/**
 * Typed on T so it binds SyncActivity or any subclass; it writes straight into the activity's
 * fields, which therefore cannot be private in SyncActivity.
 */
public class SyncActivity$$ViewBinder<T extends hk.com.drasalin.activity.SyncActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines does one lookup and then one cast. The quoted text names the receiving
   * field, so a missing id or a view of the wrong type is reported against that field. No step
   * depends on an earlier one.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
    view = finder.findRequiredView(source, R.id.add_device_box, "field 'addDeviceBox'");
    target.addDeviceBox = finder.castView(view, R.id.add_device_box, "field 'addDeviceBox'");
    view = finder.findRequiredView(source, R.id.device_sync_warning_box, "field 'deviceSyncWarning'");
    target.deviceSyncWarning = finder.castView(view, R.id.device_sync_warning_box, "field 'deviceSyncWarning'");
    view = finder.findRequiredView(source, R.id.jump_rope_sync_warning_box, "field 'jumpRopeSyncWarning'");
    target.jumpRopeSyncWarning = finder.castView(view, R.id.jump_rope_sync_warning_box, "field 'jumpRopeSyncWarning'");
    view = finder.findRequiredView(source, R.id.server_sync_warning_box, "field 'serverSyncWarning'");
    target.serverSyncWarning = finder.castView(view, R.id.server_sync_warning_box, "field 'serverSyncWarning'");
    // serverSyncButton is the icon image, not the tappable bar; SyncActivity rotates this view and
    // puts the click listener on syncServerBox instead.
    view = finder.findRequiredView(source, R.id.server_device_icon, "field 'serverSyncButton'");
    target.serverSyncButton = finder.castView(view, R.id.server_device_icon, "field 'serverSyncButton'");
    view = finder.findRequiredView(source, R.id.sync_device_icon, "field 'deviceSyncButton'");
    target.deviceSyncButton = finder.castView(view, R.id.sync_device_icon, "field 'deviceSyncButton'");
    view = finder.findRequiredView(source, R.id.sync_jump_rope_icon, "field 'jumpRopeSyncButton'");
    target.jumpRopeSyncButton = finder.castView(view, R.id.sync_jump_rope_icon, "field 'jumpRopeSyncButton'");
    view = finder.findRequiredView(source, R.id.sync_use_wifi_switch, "field 'syncUseWifiSwitch'");
    target.syncUseWifiSwitch = finder.castView(view, R.id.sync_use_wifi_switch, "field 'syncUseWifiSwitch'");
    view = finder.findRequiredView(source, R.id.device_name_text, "field 'deviceNameText'");
    target.deviceNameText = finder.castView(view, R.id.device_name_text, "field 'deviceNameText'");
    view = finder.findRequiredView(source, R.id.device_software_version_value, "field 'deviceSoftwareVersion'");
    target.deviceSoftwareVersion = finder.castView(view, R.id.device_software_version_value, "field 'deviceSoftwareVersion'");
    view = finder.findRequiredView(source, R.id.device_serial_number_value, "field 'deviceSerialNumber'");
    target.deviceSerialNumber = finder.castView(view, R.id.device_serial_number_value, "field 'deviceSerialNumber'");
    view = finder.findRequiredView(source, R.id.last_device_sync_date, "field 'deviceSyncDateText'");
    target.deviceSyncDateText = finder.castView(view, R.id.last_device_sync_date, "field 'deviceSyncDateText'");
    view = finder.findRequiredView(source, R.id.last_jump_rope_sync_date, "field 'jumpRopeSyncDateText'");
    target.jumpRopeSyncDateText = finder.castView(view, R.id.last_jump_rope_sync_date, "field 'jumpRopeSyncDateText'");
    view = finder.findRequiredView(source, R.id.last_server_sync_date, "field 'serverSyncDateText'");
    target.serverSyncDateText = finder.castView(view, R.id.last_server_sync_date, "field 'serverSyncDateText'");
    view = finder.findRequiredView(source, R.id.battery_title, "field 'batteryTitle'");
    target.batteryTitle = finder.castView(view, R.id.battery_title, "field 'batteryTitle'");
    view = finder.findRequiredView(source, R.id.battery_value, "field 'batteryValue'");
    target.batteryValue = finder.castView(view, R.id.battery_value, "field 'batteryValue'");
    view = finder.findRequiredView(source, R.id.jump_rope_battery_title, "field 'jumpRopeBatteryTitle'");
    target.jumpRopeBatteryTitle = finder.castView(view, R.id.jump_rope_battery_title, "field 'jumpRopeBatteryTitle'");
    view = finder.findRequiredView(source, R.id.jump_rope_battery_value, "field 'jumpRopeBatteryValue'");
    target.jumpRopeBatteryValue = finder.castView(view, R.id.jump_rope_battery_value, "field 'jumpRopeBatteryValue'");
    view = finder.findRequiredView(source, R.id.sync_device_box, "field 'syncDeviceBox'");
    target.syncDeviceBox = finder.castView(view, R.id.sync_device_box, "field 'syncDeviceBox'");
    view = finder.findRequiredView(source, R.id.sync_jump_rope_box, "field 'syncJumpRopeBox'");
    target.syncJumpRopeBox = finder.castView(view, R.id.sync_jump_rope_box, "field 'syncJumpRopeBox'");
    view = finder.findRequiredView(source, R.id.sync_server_bar, "field 'syncServerBox'");
    target.syncServerBox = finder.castView(view, R.id.sync_server_bar, "field 'syncServerBox'");
    view = finder.findRequiredView(source, R.id.add_device_text, "field 'addDeviceText'");
    target.addDeviceText = finder.castView(view, R.id.add_device_text, "field 'addDeviceText'");
    view = finder.findRequiredView(source, R.id.device_name_info, "field 'deviceNameInfoLayout'");
    target.deviceNameInfoLayout = finder.castView(view, R.id.device_name_info, "field 'deviceNameInfoLayout'");
    view = finder.findRequiredView(source, R.id.add_device_icon, "field 'addDeviceIcon'");
    target.addDeviceIcon = finder.castView(view, R.id.add_device_icon, "field 'addDeviceIcon'");
    // The field is declared as plain View, so the found view is stored directly with no castView
    // step.
    view = finder.findRequiredView(source, R.id.sync_use_wifi_box, "field 'useWifiOnltRow'");
    target.useWifiOnltRow = view;
  }

  /**
   * Nulls each of the 26 fields bind assigns, so views from a destroyed layout stay unreachable
   * through target. Add a matching line here whenever a binding is added to bind.
   */
  @Override public void unbind(T target) {
    target.backButton = null;
    target.addDeviceBox = null;
    target.deviceSyncWarning = null;
    target.jumpRopeSyncWarning = null;
    target.serverSyncWarning = null;
    target.serverSyncButton = null;
    target.deviceSyncButton = null;
    target.jumpRopeSyncButton = null;
    target.syncUseWifiSwitch = null;
    target.deviceNameText = null;
    target.deviceSoftwareVersion = null;
    target.deviceSerialNumber = null;
    target.deviceSyncDateText = null;
    target.jumpRopeSyncDateText = null;
    target.serverSyncDateText = null;
    target.batteryTitle = null;
    target.batteryValue = null;
    target.jumpRopeBatteryTitle = null;
    target.jumpRopeBatteryValue = null;
    target.syncDeviceBox = null;
    target.syncJumpRopeBox = null;
    target.syncServerBox = null;
    target.addDeviceText = null;
    target.deviceNameInfoLayout = null;
    target.addDeviceIcon = null;
    target.useWifiOnltRow = null;
  }
}
