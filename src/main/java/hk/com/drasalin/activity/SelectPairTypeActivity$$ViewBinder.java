/*
 * Binds the views of SelectPairTypeActivity's layout into its fields and attaches its tap
 * handlers, using ButterKnife's Finder to look up each view by resource id in the source. Every
 * lookup is required, so bind must run after the layout is set, or it fails on the first missing
 * id. Each handler is a DebouncingOnClickListener that passes the tapped view to a method of the
 * same target. unbind later clears the stored view fields.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

/**
 * Generic over T so one binder serves SelectPairTypeActivity and any subclass. Fields and handlers
 * are reached directly through target, so they must stay non-private in the activity.
 */
public class SelectPairTypeActivity$$ViewBinder<T extends SelectPairTypeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object that views are searched in. The reused local view holds each lookup until
   * it is cast and stored or given a listener. The quoted text names the field or method and
   * appears only in the error thrown when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_device_type_bracelet_info_name_text, "field 'braceletNameTv'");
    target.braceletNameTv = finder.castView(view, R.id.select_device_type_bracelet_info_name_text, "field 'braceletNameTv'");
    view = finder.findRequiredView(source, R.id.select_device_type_bracelet_info_ver_text, "field 'braceletVerTv'");
    target.braceletVerTv = finder.castView(view, R.id.select_device_type_bracelet_info_ver_text, "field 'braceletVerTv'");
    view = finder.findRequiredView(source, R.id.select_device_type_bracelet_info_serial_text, "field 'braceletSerTv'");
    target.braceletSerTv = finder.castView(view, R.id.select_device_type_bracelet_info_serial_text, "field 'braceletSerTv'");
    view = finder.findRequiredView(source, R.id.select_device_type_bike_info_name_text, "field 'bikeNameTv'");
    target.bikeNameTv = finder.castView(view, R.id.select_device_type_bike_info_name_text, "field 'bikeNameTv'");
    // This id backs both a field and a click method, so one lookup serves both the cast and the
    // listener.
    view = finder.findRequiredView(source, R.id.select_device_type_bracelet_add, "field 'braceletAdd' and method 'braceletClicked'");
    target.braceletAdd = finder.castView(view, R.id.select_device_type_bracelet_add, "field 'braceletAdd'");
    // The debouncing listener ignores further taps until the main thread has moved past the first
    // one, so a quick double tap calls braceletClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.braceletClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.select_device_type_bike_add, "field 'bikeAdd' and method 'bicycleClicked'");
    target.bikeAdd = finder.castView(view, R.id.select_device_type_bike_add, "field 'bikeAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // bicycleClicked takes an ImageView, so castParam casts the tapped View. It throws, naming
        // doClick and bicycleClicked, if the view has another type.
        target.bicycleClicked(finder.<android.widget.ImageView>castParam(p0, "doClick", 0, "bicycleClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.select_device_type_rope_add, "field 'ropeAdd' and method 'ropeClicked'");
    target.ropeAdd = finder.castView(view, R.id.select_device_type_rope_add, "field 'ropeAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Same parameter cast as for the bike, here into ropeClicked's ImageView argument.
        target.ropeClicked(finder.<android.widget.ImageView>castParam(p0, "doClick", 0, "ropeClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.select_device_type_bracelet_setting_remove, "field 'braceletSetRemove'");
    target.braceletSetRemove = finder.castView(view, R.id.select_device_type_bracelet_setting_remove, "field 'braceletSetRemove'");
    view = finder.findRequiredView(source, R.id.select_device_type_bike_setting_remove, "field 'bikeSetRemove'");
    target.bikeSetRemove = finder.castView(view, R.id.select_device_type_bike_setting_remove, "field 'bikeSetRemove'");
    view = finder.findRequiredView(source, R.id.select_device_type_bracelet_info, "field 'braceletInfo'");
    target.braceletInfo = finder.castView(view, R.id.select_device_type_bracelet_info, "field 'braceletInfo'");
    view = finder.findRequiredView(source, R.id.select_device_type_bike_info, "field 'bikeInfo'");
    target.bikeInfo = finder.castView(view, R.id.select_device_type_bike_info, "field 'bikeInfo'");
    view = finder.findRequiredView(source, R.id.select_device_type_rope_setting_remove, "field 'ropeSetRemove'");
    target.ropeSetRemove = finder.castView(view, R.id.select_device_type_rope_setting_remove, "field 'ropeSetRemove'");
    view = finder.findRequiredView(source, R.id.select_device_type_rope_info, "field 'ropeInfo'");
    target.ropeInfo = finder.castView(view, R.id.select_device_type_rope_info, "field 'ropeInfo'");
    view = finder.findRequiredView(source, R.id.select_device_type_rope_info_name_text, "field 'ropeNameTv'");
    target.ropeNameTv = finder.castView(view, R.id.select_device_type_rope_info_name_text, "field 'ropeNameTv'");
    // The upgrade label is both stored and tappable; a tap opens the firmware page through
    // gotoUpgradePage.
    view = finder.findRequiredView(source, R.id.upgrade_firmware_label, "field 'upgradeFirmwareLabel' and method 'gotoUpgradePage'");
    target.upgradeFirmwareLabel = finder.castView(view, R.id.upgrade_firmware_label, "field 'upgradeFirmwareLabel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoUpgradePage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_skip, "field 'skipLabel'");
    target.skipLabel = finder.castView(view, R.id.device_skip, "field 'skipLabel'");
    // ropeView and bikeView are declared as plain View, so the found view is stored as is, without
    // castView.
    view = finder.findRequiredView(source, R.id.rope_view, "field 'ropeView'");
    target.ropeView = view;
    view = finder.findRequiredView(source, R.id.bike_view, "field 'bikeView'");
    target.bikeView = view;
    // These five ids have click methods but no field, so each view is looked up only to attach its
    // listener and is not kept.
    view = finder.findRequiredView(source, R.id.select_device_type_bracelet_remove, "method 'braceletRemoveClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.braceletRemoveClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.select_device_type_bracelet_setting, "method 'braceletSettingClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.braceletSettingClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.select_device_type_bike_remove, "method 'bicycleRemoveClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bicycleRemoveClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.select_device_type_bike_setting, "method 'bikeSettingClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bikeSettingClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.select_device_type_rope_remove, "method 'ropeRemoveClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.ropeRemoveClicked(p0);
      }
    });
  }

  /**
   * Clears each stored view field so the activity keeps no view references after unbinding. The
   * ids bound only for clicks have no field to clear.
   */
  @Override public void unbind(T target) {
    target.braceletNameTv = null;
    target.braceletVerTv = null;
    target.braceletSerTv = null;
    target.bikeNameTv = null;
    target.braceletAdd = null;
    target.bikeAdd = null;
    target.ropeAdd = null;
    target.braceletSetRemove = null;
    target.bikeSetRemove = null;
    target.braceletInfo = null;
    target.bikeInfo = null;
    target.ropeSetRemove = null;
    target.ropeInfo = null;
    target.ropeNameTv = null;
    target.upgradeFirmwareLabel = null;
    target.skipLabel = null;
    target.ropeView = null;
    target.bikeView = null;
  }
}
