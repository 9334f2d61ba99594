/*
 * Binds HomeFragment's layout views to its fields, after the BaseGameFragment binder has bound the
 * fields it owns, and clears them again on unbind. Each lookup uses findRequiredView, which fails
 * with the quoted field name in its message when the id is absent from the inflated layout.
 * castView then converts the found view to the field's declared type. unbind nulls the same eleven
 * fields, so the fragment keeps no references into a view hierarchy that has been torn down.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> extends BaseGameFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binder runs first, so inherited fields are set before the HomeFragment ones
    // and a missing base view fails before any of these lookups.
    super.bind(finder, target, source);

    // A wrong view type in the layout surfaces in castView, which reports the same field name
    // given to findRequiredView.
    target.activityDetailBox = finder.castView(finder.findRequiredView(source, R.id.activity_detail_box, "field 'activityDetailBox'"), R.id.activity_detail_box, "field 'activityDetailBox'");
    target.todayActivityStepText = finder.castView(finder.findRequiredView(source, R.id.today_activity_step_text, "field 'todayActivityStepText'"), R.id.today_activity_step_text, "field 'todayActivityStepText'");
    target.todayActivityDistanceText = finder.castView(finder.findRequiredView(source, R.id.today_activity_distance_text, "field 'todayActivityDistanceText'"), R.id.today_activity_distance_text, "field 'todayActivityDistanceText'");
    target.todayActivityCalorieText = finder.castView(finder.findRequiredView(source, R.id.today_activity_calorie_text, "field 'todayActivityCalorieText'"), R.id.today_activity_calorie_text, "field 'todayActivityCalorieText'");
    target.todayActivitySportPercentText = finder.castView(finder.findRequiredView(source, R.id.today_activity_sport_percent_text, "field 'todayActivitySportPercentText'"), R.id.today_activity_sport_percent_text, "field 'todayActivitySportPercentText'");
    // The field name and the id differ here: progressBar is bound to
    // today_activity_sport_progress_bar.
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.today_activity_sport_progress_bar, "field 'progressBar'"), R.id.today_activity_sport_progress_bar, "field 'progressBar'");
    target.homeWechatBox = finder.castView(finder.findRequiredView(source, R.id.home_wechat_follow_box, "field 'homeWechatBox'"), R.id.home_wechat_follow_box, "field 'homeWechatBox'");
    target.homeWechatImage = finder.castView(finder.findRequiredView(source, R.id.home_wechat_follow_image, "field 'homeWechatImage'"), R.id.home_wechat_follow_image, "field 'homeWechatImage'");
    target.homeHkjcCell = finder.castView(finder.findRequiredView(source, R.id.home_hkjc_cell, "field 'homeHkjcCell'"), R.id.home_hkjc_cell, "field 'homeHkjcCell'");
    target.homeDefaultCell = finder.castView(finder.findRequiredView(source, R.id.home_default_cell, "field 'homeDefaultCell'"), R.id.home_default_cell, "field 'homeDefaultCell'");
    target.homeDefaultCellImage = finder.castView(finder.findRequiredView(source, R.id.home_default_cell_image, "field 'homeDefaultCellImage'"), R.id.home_default_cell_image, "field 'homeDefaultCellImage'");
  }

  @Override public void unbind(T target) {
    // Base fields are released first, mirroring the order used in bind.
    super.unbind(target);

    // Every field set in bind is nulled here; a field added to bind but not here would keep its
    // view alive after unbind.
    target.activityDetailBox = null;
    target.todayActivityStepText = null;
    target.todayActivityDistanceText = null;
    target.todayActivityCalorieText = null;
    target.todayActivitySportPercentText = null;
    target.progressBar = null;
    target.homeWechatBox = null;
    target.homeWechatImage = null;
    target.homeHkjcCell = null;
    target.homeDefaultCell = null;
    target.homeDefaultCellImage = null;
  }
}
