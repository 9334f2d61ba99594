/*
 * Binds the twenty-one view fields of BikeJogDetailFragment to views in an inflated layout and
 * clears them again. bind looks up each id in source through the Finder, casts the view to the
 * field's declared type and assigns it, so every field is set once bind returns. unbind sets the
 * same fields back to null. The fragment calls ButterKnife.bind right after inflating its layout
 * and ButterKnife.unbind in onDestroyView, and those calls reach these two methods. The fields
 * listed here therefore have to match the @Bind annotations in the fragment.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class BikeJogDetailFragment$$ViewBinder<T extends BikeJogDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls is a required lookup followed by a typed cast. findRequiredView throws an
   * exception naming the field when the id is absent from source, and castView does the same when
   * the view has another type. A missing or retyped view in the layout stops binding at that field
   * and leaves the later fields unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description in both calls only feeds the error message, so it can be changed
    // without affecting the lookup.
    view = finder.findRequiredView(source, R.id.detail_date, "field 'sessionDate'");
    target.sessionDate = finder.castView(view, R.id.detail_date, "field 'sessionDate'");
    view = finder.findRequiredView(source, R.id.detail_start_time, "field 'startTime'");
    target.startTime = finder.castView(view, R.id.detail_start_time, "field 'startTime'");
    view = finder.findRequiredView(source, R.id.detail_end_time, "field 'endTime'");
    target.endTime = finder.castView(view, R.id.detail_end_time, "field 'endTime'");
    view = finder.findRequiredView(source, R.id.detail_start_end_arrow, "field 'startEndArrow'");
    target.startEndArrow = finder.castView(view, R.id.detail_start_end_arrow, "field 'startEndArrow'");
    view = finder.findRequiredView(source, R.id.history_detail_img, "field 'detailIcon'");
    target.detailIcon = finder.castView(view, R.id.history_detail_img, "field 'detailIcon'");
    view = finder.findRequiredView(source, R.id.detail_duration, "field 'durationValue'");
    target.durationValue = finder.castView(view, R.id.detail_duration, "field 'durationValue'");
    view = finder.findRequiredView(source, R.id.detail_calories, "field 'caloriesValue'");
    target.caloriesValue = finder.castView(view, R.id.detail_calories, "field 'caloriesValue'");
    view = finder.findRequiredView(source, R.id.detail_distance, "field 'distanceValue'");
    target.distanceValue = finder.castView(view, R.id.detail_distance, "field 'distanceValue'");
    view = finder.findRequiredView(source, R.id.detail_velocity, "field 'velocityValue'");
    target.velocityValue = finder.castView(view, R.id.detail_velocity, "field 'velocityValue'");
    view = finder.findRequiredView(source, R.id.detail_altitude, "field 'altitudeValue'");
    target.altitudeValue = finder.castView(view, R.id.detail_altitude, "field 'altitudeValue'");
    view = finder.findRequiredView(source, R.id.detail_frequency, "field 'frequencyValue'");
    target.frequencyValue = finder.castView(view, R.id.detail_frequency, "field 'frequencyValue'");
    view = finder.findRequiredView(source, R.id.bicycle_detail_rpm_value, "field 'rpmValue'");
    target.rpmValue = finder.castView(view, R.id.bicycle_detail_rpm_value, "field 'rpmValue'");
    view = finder.findRequiredView(source, R.id.detail_start_position, "field 'startPosition'");
    target.startPosition = finder.castView(view, R.id.detail_start_position, "field 'startPosition'");
    view = finder.findRequiredView(source, R.id.detail_end_position, "field 'endPosition'");
    target.endPosition = finder.castView(view, R.id.detail_end_position, "field 'endPosition'");
    // Both container boxes are bound even though the fragment shows only one of them for a given
    // exercise type. The layout must therefore contain both the cycling RPM box and the jogging
    // steps box.
    view = finder.findRequiredView(source, R.id.bicycle_detail_rpm_box, "field 'bicycleDetailRpmBox'");
    target.bicycleDetailRpmBox = finder.castView(view, R.id.bicycle_detail_rpm_box, "field 'bicycleDetailRpmBox'");
    view = finder.findRequiredView(source, R.id.jogging_detail_steps_value, "field 'joggingDetailStepsValue'");
    target.joggingDetailStepsValue = finder.castView(view, R.id.jogging_detail_steps_value, "field 'joggingDetailStepsValue'");
    view = finder.findRequiredView(source, R.id.jogging_steps_box, "field 'joggingStepsBox'");
    target.joggingStepsBox = finder.castView(view, R.id.jogging_steps_box, "field 'joggingStepsBox'");
    // The heart rate, track distance and laps views are required as well, so every id in this
    // method must exist in the layout the fragment inflates.
    view = finder.findRequiredView(source, R.id.hrm_detail_max_hr, "field 'tvMaxHeartRate'");
    target.tvMaxHeartRate = finder.castView(view, R.id.hrm_detail_max_hr, "field 'tvMaxHeartRate'");
    view = finder.findRequiredView(source, R.id.hrm_detail_avg_hr, "field 'tvAvgHeartRate'");
    target.tvAvgHeartRate = finder.castView(view, R.id.hrm_detail_avg_hr, "field 'tvAvgHeartRate'");
    view = finder.findRequiredView(source, R.id.track_distance_text, "field 'trackDistanceText'");
    target.trackDistanceText = finder.castView(view, R.id.track_distance_text, "field 'trackDistanceText'");
    view = finder.findRequiredView(source, R.id.laps_text, "field 'lapsText'");
    target.lapsText = finder.castView(view, R.id.laps_text, "field 'lapsText'");
  }

  /**
   * Clears every field that bind assigned, so the fragment holds no views after its view is
   * destroyed. Any field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.sessionDate = null;
    target.startTime = null;
    target.endTime = null;
    target.startEndArrow = null;
    target.detailIcon = null;
    target.durationValue = null;
    target.caloriesValue = null;
    target.distanceValue = null;
    target.velocityValue = null;
    target.altitudeValue = null;
    target.frequencyValue = null;
    target.rpmValue = null;
    target.startPosition = null;
    target.endPosition = null;
    target.bicycleDetailRpmBox = null;
    target.joggingDetailStepsValue = null;
    target.joggingStepsBox = null;
    target.tvMaxHeartRate = null;
    target.tvAvgHeartRate = null;
    target.trackDistanceText = null;
    target.lapsText = null;
  }
}
