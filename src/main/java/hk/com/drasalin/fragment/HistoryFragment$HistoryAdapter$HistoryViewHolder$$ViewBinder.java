/*
 * Binds the views of one history row onto a HistoryViewHolder. Each of the fifteen fields is
 * looked up by id in source, cast to its declared type and stored, with no click listeners, and
 * unbind sets them all back to null. HistoryViewHolder's constructor calls ButterKnife.bind(this,
 * view), so every field is set as soon as a holder exists, and onBindViewHolder can use them
 * without null checks.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

/**
 * The target type is the inner holder, reached through HistoryFragment.HistoryAdapter; the fields
 * written here must stay non-private for these direct assignments to compile.
 */
public class HistoryFragment$HistoryAdapter$HistoryViewHolder$$ViewBinder<T extends HistoryFragment.HistoryAdapter.HistoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Every id here must exist in list_layout_bike_rope_history, the row layout that
    // onCreateViewHolder inflates, because findRequiredView fails when one is missing.
    target.image = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_image, "field 'image'"), R.id.bicycle_rope_image, "field 'image'");
    target.leftDownImg = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_left_down_img, "field 'leftDownImg'"), R.id.bicycle_rope_left_down_img, "field 'leftDownImg'");
    target.rightDownImg = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_right_down_img, "field 'rightDownImg'"), R.id.bicycle_rope_right_down_img, "field 'rightDownImg'");
    target.date = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_date, "field 'date'"), R.id.bicycle_rope_date, "field 'date'");
    target.startTime = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_start_time, "field 'startTime'"), R.id.bicycle_rope_start_time, "field 'startTime'");
    target.endTime = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_end_time, "field 'endTime'"), R.id.bicycle_rope_end_time, "field 'endTime'");
    target.duration = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_duration, "field 'duration'"), R.id.bicycle_rope_duration, "field 'duration'");
    target.distanceOrJumps = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_distance_or_jumps, "field 'distanceOrJumps'"), R.id.bicycle_rope_distance_or_jumps, "field 'distanceOrJumps'");
    target.calories = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_calories, "field 'calories'"), R.id.bicycle_rope_calories, "field 'calories'");
    target.velocityOrFreq = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_velocity_or_freq, "field 'velocityOrFreq'"), R.id.bicycle_rope_velocity_or_freq, "field 'velocityOrFreq'");
    target.velocityOrFreqUnit = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_velocity_or_freq_unit, "field 'velocityOrFreqUnit'"), R.id.bicycle_rope_velocity_or_freq_unit, "field 'velocityOrFreqUnit'");
    target.caloriesUnit = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_calories_unit, "field 'caloriesUnit'"), R.id.bicycle_rope_calories_unit, "field 'caloriesUnit'");
    target.distanceOrJumpsUnit = finder.castView(finder.<View>findRequiredView(source, R.id.bicycle_rope_distance_or_jumps_unit, "field 'distanceOrJumpsUnit'"), R.id.bicycle_rope_distance_or_jumps_unit, "field 'distanceOrJumpsUnit'");
    // historyCell and noRecordsCell sit in the same row; onBindViewHolder shows exactly one of
    // them, depending on whether historySessions is empty.
    target.historyCell = finder.castView(finder.<View>findRequiredView(source, R.id.history_cell, "field 'historyCell'"), R.id.history_cell, "field 'historyCell'");
    target.noRecordsCell = finder.castView(finder.<View>findRequiredView(source, R.id.no_records_cell, "field 'noRecordsCell'"), R.id.no_records_cell, "field 'noRecordsCell'");
  }

  /**
   * Nulls the same fifteen fields that bind set; bind added no listeners, so nothing else needs
   * undoing.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.leftDownImg = null;
    target.rightDownImg = null;
    target.date = null;
    target.startTime = null;
    target.endTime = null;
    target.duration = null;
    target.distanceOrJumps = null;
    target.calories = null;
    target.velocityOrFreq = null;
    target.velocityOrFreqUnit = null;
    target.caloriesUnit = null;
    target.distanceOrJumpsUnit = null;
    target.historyCell = null;
    target.noRecordsCell = null;
  }
}
