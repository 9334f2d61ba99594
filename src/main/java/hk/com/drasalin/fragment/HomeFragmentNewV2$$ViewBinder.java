/*
 * Connects the fields and click handlers that HomeFragmentNewV2 marks with @Bind and @OnClick to
 * the views of its inflated layout. bind looks up each id under the root it is given, casts the
 * view to the field's type and stores it. For the edit icon, arc menu, share, camera and sync
 * views it also installs a listener that forwards taps to the fragment. unbind sets the same
 * fields back to null and is reached through ButterKnife.unbind in the fragment's onDestroyView.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class HomeFragmentNewV2$$ViewBinder<T extends HomeFragmentNewV2> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view that onCreateView passes to ButterKnife.bind, and every lookup
   * searches under it. The final string of each call is the description used in the error message
   * when a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent. So once bind
    // returns, every field here holds a view and the fragment uses them without null checks.
    view = finder.findRequiredView(source, R.id.activities_pager, "field 'viewPager'");
    // castView fails with the description if the view it found is not of the field's declared
    // type, here ViewPager.
    target.viewPager = finder.castView(view, R.id.activities_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.page_indicators, "field 'pageIndicators'");
    target.pageIndicators = finder.castView(view, R.id.page_indicators, "field 'pageIndicators'");
    view = finder.findRequiredView(source, R.id.home_fragment_info_edit_icon, "field 'editIcon' and method 'onClick'");
    target.editIcon = finder.castView(view, R.id.home_fragment_info_edit_icon, "field 'editIcon'");
    // DebouncingOnClickListener drops a repeat tap that arrives before its posted re-enable runs
    // on the main thread, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        // The edit icon and the share button share onClick(View), which tells them apart by the
        // clicked view's id, so the view has to be passed through.
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.home_fragment_user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.home_fragment_user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.home_fragment_info_avata, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.home_fragment_info_avata, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.arc_menu, "field 'arcMenu' and method 'onArcMenuClicked'");
    target.arcMenu = finder.castView(view, R.id.arc_menu, "field 'arcMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        // onArcMenuClicked takes no argument, so the clicked view is dropped; the camera and sync
        // handlers below are called the same way.
        target.onArcMenuClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.top_part_image, "field 'topPartImage'");
    target.topPartImage = finder.castView(view, R.id.top_part_image, "field 'topPartImage'");
    view = finder.findRequiredView(source, R.id.home_archon_logo, "field 'homeArchonLogo'");
    target.homeArchonLogo = finder.castView(view, R.id.home_archon_logo, "field 'homeArchonLogo'");
    view = finder.findRequiredView(source, R.id.hkjc_switch_button, "field 'hkjcSwitch'");
    target.hkjcSwitch = finder.castView(view, R.id.hkjc_switch_button, "field 'hkjcSwitch'");
    view = finder.findRequiredView(source, R.id.amazing_snow_switch_button, "field 'amazingSnowSwitch'");
    target.amazingSnowSwitch = finder.castView(view, R.id.amazing_snow_switch_button, "field 'amazingSnowSwitch'");
    view = finder.findRequiredView(source, R.id.pow_cult_switch_button, "field 'powCultSwitch'");
    target.powCultSwitch = finder.castView(view, R.id.pow_cult_switch_button, "field 'powCultSwitch'");
    view = finder.findRequiredView(source, R.id.home_share_button, "field 'homeShareButton' and method 'onClick'");
    target.homeShareButton = finder.castView(view, R.id.home_share_button, "field 'homeShareButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.camera_button, "field 'cameraButton' and method 'onCameraButtonClicked'");
    target.cameraButton = finder.castView(view, R.id.camera_button, "field 'cameraButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onCameraButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_sync_button, "field 'syncButton' and method 'onSyncButtonClicked'");
    target.syncButton = finder.castView(view, R.id.home_sync_button, "field 'syncButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSyncButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.temperature_label, "field 'temperatureLabel'");
    target.temperatureLabel = finder.castView(view, R.id.temperature_label, "field 'temperatureLabel'");
    view = finder.findRequiredView(source, R.id.humidity_label, "field 'humidityLabel'");
    target.humidityLabel = finder.castView(view, R.id.humidity_label, "field 'humidityLabel'");
    view = finder.findRequiredView(source, R.id.weather_icon, "field 'weatherIcon'");
    target.weatherIcon = finder.castView(view, R.id.weather_icon, "field 'weatherIcon'");
    view = finder.findRequiredView(source, R.id.weather_information_box, "field 'weatherInforBox'");
    target.weatherInforBox = finder.castView(view, R.id.weather_information_box, "field 'weatherInforBox'");
    view = finder.findRequiredView(source, R.id.date_label, "field 'dateLabel'");
    target.dateLabel = finder.castView(view, R.id.date_label, "field 'dateLabel'");
    view = finder.findRequiredView(source, R.id.week_day_label, "field 'weekDayLabel'");
    target.weekDayLabel = finder.castView(view, R.id.week_day_label, "field 'weekDayLabel'");
    view = finder.findRequiredView(source, R.id.distance_value, "field 'distanceText'");
    target.distanceText = finder.castView(view, R.id.distance_value, "field 'distanceText'");
    view = finder.findRequiredView(source, R.id.active_time_value, "field 'activeTimeText'");
    target.activeTimeText = finder.castView(view, R.id.active_time_value, "field 'activeTimeText'");
    view = finder.findRequiredView(source, R.id.sleep_time_value, "field 'sleepTimeText'");
    target.sleepTimeText = finder.castView(view, R.id.sleep_time_value, "field 'sleepTimeText'");
    view = finder.findRequiredView(source, R.id.top_part, "field 'topPart'");
    target.topPart = finder.castView(view, R.id.top_part, "field 'topPart'");
  }

  /**
   * Clears only the fields; the click listeners set in bind stay on their views, which the
   * fragment no longer references.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.pageIndicators = null;
    target.editIcon = null;
    target.userName = null;
    target.avatar = null;
    target.arcMenu = null;
    target.topPartImage = null;
    target.homeArchonLogo = null;
    target.hkjcSwitch = null;
    target.amazingSnowSwitch = null;
    target.powCultSwitch = null;
    target.homeShareButton = null;
    target.cameraButton = null;
    target.syncButton = null;
    target.temperatureLabel = null;
    target.humidityLabel = null;
    target.weatherIcon = null;
    target.weatherInforBox = null;
    target.dateLabel = null;
    target.weekDayLabel = null;
    target.distanceText = null;
    target.activeTimeText = null;
    target.sleepTimeText = null;
    target.topPart = null;
  }
}
