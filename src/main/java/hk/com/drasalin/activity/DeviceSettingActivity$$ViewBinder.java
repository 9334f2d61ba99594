/*
 * Connects DeviceSettingActivity's view fields and click handlers to its inflated layout through
 * ButterKnife. bind looks up each view by resource id in the source, casts it to the declared type
 * of the matching field and stores it on the target. Thirteen row containers also get a listener
 * that forwards clicks to a handler method on the activity. unbind sets every bound field back to
 * null. The activity's handlers read these fields, so bind must have finished before any of them
 * runs, and a field read after unbind yields null.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class DeviceSettingActivity$$ViewBinder<T extends DeviceSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the id is missing from the layout and puts the quoted description
   * in the message. Removing or renaming any of these ids in XML therefore fails here at bind time
   * rather than later as a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each listener is attached to the view just found
    // before the variable is overwritten. Moving a setOnClickListener call below the next lookup
    // would attach it to the wrong view.
    View view;
    view = finder.findRequiredView(source, R.id.device_setting_first_img, "field 'firstImg'");
    // castView casts to the type of the field being assigned (ImageView, TextView, LinearLayout or
    // RelativeLayout). If a view's type changes in XML but the field's type does not, binding
    // fails at this cast.
    target.firstImg = finder.castView(view, R.id.device_setting_first_img, "field 'firstImg'");
    view = finder.findRequiredView(source, R.id.device_setting_second_img, "field 'secondImg'");
    target.secondImg = finder.castView(view, R.id.device_setting_second_img, "field 'secondImg'");
    view = finder.findRequiredView(source, R.id.device_setting_first_text, "field 'firstText'");
    target.firstText = finder.castView(view, R.id.device_setting_first_text, "field 'firstText'");
    view = finder.findRequiredView(source, R.id.device_setting_second_text, "field 'secondText'");
    target.secondText = finder.castView(view, R.id.device_setting_second_text, "field 'secondText'");
    view = finder.findRequiredView(source, R.id.device_setting_title_text, "field 'title'");
    target.title = finder.castView(view, R.id.device_setting_title_text, "field 'title'");
    // The description names both the field and the click method because this one view supplies
    // both. Every clickable row below follows the same three-step pattern: look up, cast, then
    // attach the listener.
    view = finder.findRequiredView(source, R.id.device_setting_first_row_container, "field 'firstRow' and method 'firstRowClicked'");
    target.firstRow = finder.castView(view, R.id.device_setting_first_row_container, "field 'firstRow'");
    // ButterKnife's debouncing listener ignores further clicks on debounced views until a posted
    // runnable re-enables them. A quick double tap on a row therefore starts one screen or dialog,
    // not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // target is a final parameter, so the anonymous listener can capture it. The call goes to
        // the same activity instance that was passed to bind.
        target.firstRowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.device_setting_wheel_size_name, "field 'wheelSizeDescription'");
    target.wheelSizeDescription = finder.castView(view, R.id.device_setting_wheel_size_name, "field 'wheelSizeDescription'");
    view = finder.findRequiredView(source, R.id.device_setting_wheel_size_text, "field 'wheelSizeTv'");
    target.wheelSizeTv = finder.castView(view, R.id.device_setting_wheel_size_text, "field 'wheelSizeTv'");
    view = finder.findRequiredView(source, R.id.device_setting_second_row_container, "field 'secondRow' and method 'secondRowClicked'");
    target.secondRow = finder.castView(view, R.id.device_setting_second_row_container, "field 'secondRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.secondRowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.device_setting_bike_weight_text, "field 'bikeWeightTv'");
    target.bikeWeightTv = finder.castView(view, R.id.device_setting_bike_weight_text, "field 'bikeWeightTv'");
    view = finder.findRequiredView(source, R.id.device_setting_third_row_container, "field 'thirdRow' and method 'thirdRowClicked'");
    target.thirdRow = finder.castView(view, R.id.device_setting_third_row_container, "field 'thirdRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.thirdRowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.device_setting_first_nav_icon, "field 'firstNavIcon'");
    target.firstNavIcon = finder.castView(view, R.id.device_setting_first_nav_icon, "field 'firstNavIcon'");
    view = finder.findRequiredView(source, R.id.device_setting_second_nav_icon, "field 'secondNavIcon'");
    target.secondNavIcon = finder.castView(view, R.id.device_setting_second_nav_icon, "field 'secondNavIcon'");
    view = finder.findRequiredView(source, R.id.device_setting_bike_weight_description, "field 'bikeWeightDetail'");
    target.bikeWeightDetail = finder.castView(view, R.id.device_setting_bike_weight_description, "field 'bikeWeightDetail'");
    view = finder.findRequiredView(source, R.id.device_setting_clock_display_row_container, "field 'clockDisplayRow' and method 'clockDisplayRowClicked'");
    target.clockDisplayRow = finder.castView(view, R.id.device_setting_clock_display_row_container, "field 'clockDisplayRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clockDisplayRowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.device_setting_hr_measuring_row_container, "field 'hrMeasuringRow' and method 'hrMeasuringRowClicked'");
    target.hrMeasuringRow = finder.castView(view, R.id.device_setting_hr_measuring_row_container, "field 'hrMeasuringRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.hrMeasuringRowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.device_setting_hrv_measuring_row_container, "field 'hrvMeasuringRow' and method 'hrvMeasuringRowClicked'");
    target.hrvMeasuringRow = finder.castView(view, R.id.device_setting_hrv_measuring_row_container, "field 'hrvMeasuringRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.hrvMeasuringRowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.device_setting_spo2_measuring_row_container, "field 'spo2MeasuringRow' and method 'spo2MeasuringRowClicked'");
    target.spo2MeasuringRow = finder.castView(view, R.id.device_setting_spo2_measuring_row_container, "field 'spo2MeasuringRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.spo2MeasuringRowClicked();
      }
    });
    // The id is spelled hr_mearsuring_value in R, and the activity's @Bind annotation uses the
    // same spelling. Both places must change together.
    view = finder.findRequiredView(source, R.id.hr_mearsuring_value, "field 'hrMeasuringTv'");
    target.hrMeasuringTv = finder.castView(view, R.id.hr_mearsuring_value, "field 'hrMeasuringTv'");
    view = finder.findRequiredView(source, R.id.device_setting_heart_rate_alarm, "field 'hrAlarmRow' and method 'onHeartrateAlarmClicked'");
    target.hrAlarmRow = finder.castView(view, R.id.device_setting_heart_rate_alarm, "field 'hrAlarmRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onHeartrateAlarmClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.device_setting_wake_screen_row_container, "field 'wakeScreenRow' and method 'onWakeScreenClicked'");
    target.wakeScreenRow = finder.castView(view, R.id.device_setting_wake_screen_row_container, "field 'wakeScreenRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onWakeScreenClicked();
      }
    });
    // Value labels such as this one are bound without listeners. The activity writes their text
    // directly, and clicks on them have no handler of their own.
    view = finder.findRequiredView(source, R.id.wake_screen_value, "field 'wakeScreenTv'");
    target.wakeScreenTv = finder.castView(view, R.id.wake_screen_value, "field 'wakeScreenTv'");
    view = finder.findRequiredView(source, R.id.device_setting_song_list_picker, "field 'songPickerRow' and method 'onSongListSettingClicked'");
    target.songPickerRow = finder.castView(view, R.id.device_setting_song_list_picker, "field 'songPickerRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSongListSettingClicked();
      }
    });
    // The arrow only toggles visibility in the activity. It has no listener, so only the
    // hrMeasuringRow container bound above routes clicks to hrMeasuringRowClicked.
    view = finder.findRequiredView(source, R.id.hr_measuring_row_arrow, "field 'hrMeasuringArrow'");
    target.hrMeasuringArrow = finder.castView(view, R.id.hr_measuring_row_arrow, "field 'hrMeasuringArrow'");
    view = finder.findRequiredView(source, R.id.device_setting_screen_brightness_row_container, "field 'screenBrightnessRow' and method 'screenBrightnessRowClicked'");
    target.screenBrightnessRow = finder.castView(view, R.id.device_setting_screen_brightness_row_container, "field 'screenBrightnessRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.screenBrightnessRowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.screen_brightness_value, "field 'screenBrightnessTv'");
    target.screenBrightnessTv = finder.castView(view, R.id.screen_brightness_value, "field 'screenBrightnessTv'");
    view = finder.findRequiredView(source, R.id.device_setting_screen_timeout_row_container, "field 'screenTimeoutRow' and method 'screenTimeoutRowClicked'");
    target.screenTimeoutRow = finder.castView(view, R.id.device_setting_screen_timeout_row_container, "field 'screenTimeoutRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.screenTimeoutRowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.screen_timeout_value, "field 'screenTimeoutTv'");
    target.screenTimeoutTv = finder.castView(view, R.id.screen_timeout_value, "field 'screenTimeoutTv'");
    view = finder.findRequiredView(source, R.id.device_setting_track_distance_row_container, "field 'trackDistanceRow' and method 'trackDistanceRowClicked'");
    target.trackDistanceRow = finder.castView(view, R.id.device_setting_track_distance_row_container, "field 'trackDistanceRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.trackDistanceRowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.track_distance_value, "field 'trackDistanceTv'");
    target.trackDistanceTv = finder.castView(view, R.id.track_distance_value, "field 'trackDistanceTv'");
  }

  /**
   * Only the field references are cleared. The listeners attached in bind stay on their views and
   * still call the target, so a handler that reads one of these fields after unbind gets null.
   */
  @Override
  public void unbind(T target) {
    // The fields are cleared in the same order they were bound. A field added to bind needs a
    // matching line here.
    target.firstImg = null;
    target.secondImg = null;
    target.firstText = null;
    target.secondText = null;
    target.title = null;
    target.firstRow = null;
    target.wheelSizeDescription = null;
    target.wheelSizeTv = null;
    target.secondRow = null;
    target.bikeWeightTv = null;
    target.thirdRow = null;
    target.firstNavIcon = null;
    target.secondNavIcon = null;
    target.bikeWeightDetail = null;
    target.clockDisplayRow = null;
    target.hrMeasuringRow = null;
    target.hrvMeasuringRow = null;
    target.spo2MeasuringRow = null;
    target.hrMeasuringTv = null;
    target.hrAlarmRow = null;
    target.wakeScreenRow = null;
    target.wakeScreenTv = null;
    target.songPickerRow = null;
    target.hrMeasuringArrow = null;
    target.screenBrightnessRow = null;
    target.screenBrightnessTv = null;
    target.screenTimeoutRow = null;
    target.screenTimeoutTv = null;
    target.trackDistanceRow = null;
    target.trackDistanceTv = null;
  }
}
