/*
 * Fills the adapter ViewHolder's view fields and click handlers from one inflated card. Every card
 * kind uses the same ViewHolder class, and each layout has only some of these ids, so every lookup
 * is optional. A field whose id is absent stays null, and the card's bind method must read only
 * the fields its layout has. Five buttons get a DebouncingOnClickListener that calls a handler on
 * the holder, which filters quick repeat clicks. Of those five, only the quick-sync button is also
 * stored in a field. unbind nulls every field that bind assigns but leaves the listeners on the
 * views.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

/**
 * T may be the ViewHolder or a subclass; the fields and handlers are used directly, so they have
 * to stay visible to this package.
 */
public class ActivityScrollViewFragment$RecyclerViewAdapter$ViewHolder$$ViewBinder<T extends ActivityScrollViewFragment.RecyclerViewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs once per ViewHolder from its constructor, with source being the inflated item view, so
   * the fields hold views of that one card for its whole life.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Passing null as the description makes the lookup optional: a missing id gives a null view
    // instead of an error, as on every card but the one that has this button.
    view = finder.findOptionalView(source, R.id.activity_quick_sync_button, null);
    // A null view casts to null, so quickSyncButton is null on cards without the button; the sync
    // animator built on the header needs it to be set.
    target.quickSyncButton = finder.castView(view, R.id.activity_quick_sync_button, "field 'quickSyncButton'");
    // The listener is attached only when the button exists; on other cards nothing is registered.
    if (view != null) {
      // The listener reaches the holder through the final target, not through view, so reusing
      // view for the next lookups does not change what it calls.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onQuickSyncButtonClicked();
        }
      });
    }
    // The header fields run from here to stepCircleView; each is null on every card whose layout
    // lacks its id.
    view = finder.findOptionalView(source, R.id.character, null);
    target.characterImage = finder.castView(view, R.id.character, "field 'characterImage'");
    view = finder.findOptionalView(source, R.id.summary_goals_value, null);
    target.summaryGoals = finder.castView(view, R.id.summary_goals_value, "field 'summaryGoals'");
    view = finder.findOptionalView(source, R.id.step_count, null);
    target.stepCount = finder.castView(view, R.id.step_count, "field 'stepCount'");
    view = finder.findOptionalView(source, R.id.step_percentage, null);
    target.stepPercentage = finder.castView(view, R.id.step_percentage, "field 'stepPercentage'");
    view = finder.findOptionalView(source, R.id.calorie_value, null);
    target.calorieValue = finder.castView(view, R.id.calorie_value, "field 'calorieValue'");
    view = finder.findOptionalView(source, R.id.distance_value, null);
    target.distanceValue = finder.castView(view, R.id.distance_value, "field 'distanceValue'");
    view = finder.findOptionalView(source, R.id.duration_value, null);
    target.durationValue = finder.castView(view, R.id.duration_value, "field 'durationValue'");
    // The three arc views and the step circle are drawn from the fractions the header bind gives
    // them.
    view = finder.findOptionalView(source, R.id.calorie_circle_view, null);
    target.calorieCircleView = finder.castView(view, R.id.calorie_circle_view, "field 'calorieCircleView'");
    view = finder.findOptionalView(source, R.id.distance_circle_view, null);
    target.distanceCircleView = finder.castView(view, R.id.distance_circle_view, "field 'distanceCircleView'");
    view = finder.findOptionalView(source, R.id.duration_circle_view, null);
    target.durationCircleView = finder.castView(view, R.id.duration_circle_view, "field 'durationCircleView'");
    view = finder.findOptionalView(source, R.id.activity_complete_percent_circle, null);
    target.stepCircleView = finder.castView(view, R.id.activity_complete_percent_circle, "field 'stepCircleView'");
    // chart is the container that the chart cards empty and refill with a new chart view on every
    // bind.
    view = finder.findOptionalView(source, R.id.chart, null);
    target.chart = finder.castView(view, R.id.chart, "field 'chart'");
    view = finder.findOptionalView(source, R.id.max_value, null);
    target.maxValue = finder.castView(view, R.id.max_value, "field 'maxValue'");
    view = finder.findOptionalView(source, R.id.min_value, null);
    target.minValue = finder.castView(view, R.id.min_value, "field 'minValue'");
    view = finder.findOptionalView(source, R.id.avg_value, null);
    target.avgValue = finder.castView(view, R.id.avg_value, "field 'avgValue'");
    view = finder.findOptionalView(source, R.id.peak_value, null);
    target.peakValue = finder.castView(view, R.id.peak_value, "field 'peakValue'");
    view = finder.findOptionalView(source, R.id.goal_value, null);
    target.goalValue = finder.castView(view, R.id.goal_value, "field 'goalValue'");
    view = finder.findOptionalView(source, R.id.total_value, null);
    target.totalValue = finder.castView(view, R.id.total_value, "field 'totalValue'");
    view = finder.findOptionalView(source, R.id.rest_value, null);
    target.restValue = finder.castView(view, R.id.rest_value, "field 'restValue'");
    view = finder.findOptionalView(source, R.id.vigorous_progressbar, null);
    target.vigorousProgressBar = finder.castView(view, R.id.vigorous_progressbar, "field 'vigorousProgressBar'");
    view = finder.findOptionalView(source, R.id.medium_progressbar, null);
    target.mediumProgressBar = finder.castView(view, R.id.medium_progressbar, "field 'mediumProgressBar'");
    view = finder.findOptionalView(source, R.id.low_progressbar, null);
    target.lowProgressBar = finder.castView(view, R.id.low_progressbar, "field 'lowProgressBar'");
    // Minute, percent and progress fields for the three intensity bands are read only by the MVPA
    // card.
    view = finder.findOptionalView(source, R.id.vigorous_min_value, null);
    target.vigorousMinute = finder.castView(view, R.id.vigorous_min_value, "field 'vigorousMinute'");
    view = finder.findOptionalView(source, R.id.medium_min_value, null);
    target.mediumMinute = finder.castView(view, R.id.medium_min_value, "field 'mediumMinute'");
    view = finder.findOptionalView(source, R.id.low_min_value, null);
    target.lowMinute = finder.castView(view, R.id.low_min_value, "field 'lowMinute'");
    view = finder.findOptionalView(source, R.id.vigorous_percent, null);
    target.vigorousPercent = finder.castView(view, R.id.vigorous_percent, "field 'vigorousPercent'");
    view = finder.findOptionalView(source, R.id.medium_percent, null);
    target.mediumPercent = finder.castView(view, R.id.medium_percent, "field 'mediumPercent'");
    view = finder.findOptionalView(source, R.id.low_percent, null);
    target.lowPercent = finder.castView(view, R.id.low_percent, "field 'lowPercent'");
    view = finder.findOptionalView(source, R.id.mvpa_value, null);
    target.mvpaValue = finder.castView(view, R.id.mvpa_value, "field 'mvpaValue'");
    view = finder.findOptionalView(source, R.id.exercise_value, null);
    target.exerciseValue = finder.castView(view, R.id.exercise_value, "field 'exerciseValue'");
    // The four TimeCircles and the total text are read only by the sleep card.
    view = finder.findOptionalView(source, R.id.awake_time_circle, null);
    target.awakeTimeCircle = finder.castView(view, R.id.awake_time_circle, "field 'awakeTimeCircle'");
    view = finder.findOptionalView(source, R.id.sleep_time_circle, null);
    target.sleepTimeCircle = finder.castView(view, R.id.sleep_time_circle, "field 'sleepTimeCircle'");
    view = finder.findOptionalView(source, R.id.deep_time_circle, null);
    target.deepTimeCircle = finder.castView(view, R.id.deep_time_circle, "field 'deepTimeCircle'");
    view = finder.findOptionalView(source, R.id.rem_time_circle, null);
    target.remTimeCircle = finder.castView(view, R.id.rem_time_circle, "field 'remTimeCircle'");
    view = finder.findOptionalView(source, R.id.total_sleep_duration, null);
    target.totalSleepDuration = finder.castView(view, R.id.total_sleep_duration, "field 'totalSleepDuration'");
    // The pie chart and the four minute and percent pairs below are read only by the heart rate
    // zone card.
    view = finder.findOptionalView(source, R.id.heartrate_zone_pie_chart, null);
    target.heartrateZonePieChart = finder.castView(view, R.id.heartrate_zone_pie_chart, "field 'heartrateZonePieChart'");
    view = finder.findOptionalView(source, R.id.peak_min_value, null);
    target.peakMinute = finder.castView(view, R.id.peak_min_value, "field 'peakMinute'");
    view = finder.findOptionalView(source, R.id.anaerobic_min_value, null);
    target.anaerobicMinute = finder.castView(view, R.id.anaerobic_min_value, "field 'anaerobicMinute'");
    view = finder.findOptionalView(source, R.id.aerobic_min_value, null);
    target.aerobicMinute = finder.castView(view, R.id.aerobic_min_value, "field 'aerobicMinute'");
    view = finder.findOptionalView(source, R.id.fat_burn_min_value, null);
    target.fatBurnMinute = finder.castView(view, R.id.fat_burn_min_value, "field 'fatBurnMinute'");
    view = finder.findOptionalView(source, R.id.peak_percent, null);
    target.peakPercent = finder.castView(view, R.id.peak_percent, "field 'peakPercent'");
    view = finder.findOptionalView(source, R.id.anaerobic_percent, null);
    target.anaerobicPercent = finder.castView(view, R.id.anaerobic_percent, "field 'anaerobicPercent'");
    view = finder.findOptionalView(source, R.id.aerobic_percent, null);
    target.aerobicPercent = finder.castView(view, R.id.aerobic_percent, "field 'aerobicPercent'");
    view = finder.findOptionalView(source, R.id.fat_burn_percent, null);
    target.fatBurnPercent = finder.castView(view, R.id.fat_burn_percent, "field 'fatBurnPercent'");
    // The day buttons are not kept in fields; only their listeners are set, and each posts a
    // DayChangeEvent through the holder's handler.
    view = finder.findOptionalView(source, R.id.previous_day_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onPrevoiusDayButtonClicked();
        }
      });
    }
    // Same as the previous-day button, but the handler posts DayChangeEvent(false).
    view = finder.findOptionalView(source, R.id.latter_day_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onLatterDayButtonClicked();
        }
      });
    }
    // The share handler posts a screenshot event for the whole recycler view.
    view = finder.findOptionalView(source, R.id.activity_share_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onShareButtonClicked();
        }
      });
    }
    // The pair handler opens SyncActivity from the fragment's activity.
    view = finder.findOptionalView(source, R.id.activity_pair_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onPairButtonClicked();
        }
      });
    }
  }

  /**
   * Drops the references set by bind so the card's views can be released; listeners stay on the
   * views and still point at the holder.
   */
  @Override public void unbind(T target) {
    target.quickSyncButton = null;
    target.characterImage = null;
    target.summaryGoals = null;
    target.stepCount = null;
    target.stepPercentage = null;
    target.calorieValue = null;
    target.distanceValue = null;
    target.durationValue = null;
    target.calorieCircleView = null;
    target.distanceCircleView = null;
    target.durationCircleView = null;
    target.stepCircleView = null;
    target.chart = null;
    target.maxValue = null;
    target.minValue = null;
    target.avgValue = null;
    target.peakValue = null;
    target.goalValue = null;
    target.totalValue = null;
    target.restValue = null;
    target.vigorousProgressBar = null;
    target.mediumProgressBar = null;
    target.lowProgressBar = null;
    target.vigorousMinute = null;
    target.mediumMinute = null;
    target.lowMinute = null;
    target.vigorousPercent = null;
    target.mediumPercent = null;
    target.lowPercent = null;
    target.mvpaValue = null;
    target.exerciseValue = null;
    target.awakeTimeCircle = null;
    target.sleepTimeCircle = null;
    target.deepTimeCircle = null;
    target.remTimeCircle = null;
    target.totalSleepDuration = null;
    target.heartrateZonePieChart = null;
    target.peakMinute = null;
    target.anaerobicMinute = null;
    target.aerobicMinute = null;
    target.fatBurnMinute = null;
    target.peakPercent = null;
    target.anaerobicPercent = null;
    target.aerobicPercent = null;
    target.fatBurnPercent = null;
  }
}
