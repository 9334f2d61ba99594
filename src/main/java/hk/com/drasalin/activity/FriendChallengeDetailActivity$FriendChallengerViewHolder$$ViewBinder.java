/*
 * Attaches the thirteen views of one challenger list row to the fields of a
 * FriendChallengerViewHolder, and clears them again. bind resolves each id inside source, which is
 * the inflated row, and casts the view to the field's type. unbind nulls the same thirteen fields.
 * The holder's constructor runs this binding, so every field is filled before the adapter's
 * onBindViewHolder touches it.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class FriendChallengeDetailActivity$FriendChallengerViewHolder$$ViewBinder<T extends hk.com.drasalin.activity.FriendChallengeDetailActivity.FriendChallengerViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id goes through findRequiredView, so the row layout must contain all of them. That
   * includes the three time circles and their box, even for challenge types where onBindViewHolder
   * hides them. A missing id stops binding with an error naming the quoted field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.challenger_delete_box, "field 'deleteBox'");
    target.deleteBox = finder.castView(view, R.id.challenger_delete_box, "field 'deleteBox'");
    view = finder.findRequiredView(source, R.id.rank_progress_value, "field 'progressValue'");
    target.progressValue = finder.castView(view, R.id.rank_progress_value, "field 'progressValue'");
    view = finder.findRequiredView(source, R.id.challenge_type_unit, "field 'unit'");
    target.unit = finder.castView(view, R.id.challenge_type_unit, "field 'unit'");
    view = finder.findRequiredView(source, R.id.rank_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.rank_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.rank_progress_percent, "field 'percent'");
    target.percent = finder.castView(view, R.id.rank_progress_percent, "field 'percent'");
    view = finder.findRequiredView(source, R.id.rank_value_text, "field 'rankValue'");
    target.rankValue = finder.castView(view, R.id.rank_value_text, "field 'rankValue'");
    view = finder.findRequiredView(source, R.id.rank_user_icon, "field 'userIcon'");
    target.userIcon = finder.castView(view, R.id.rank_user_icon, "field 'userIcon'");
    view = finder.findRequiredView(source, R.id.rank_user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.rank_user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.first_time_circle, "field 'firstTimeCircle'");
    target.firstTimeCircle = finder.castView(view, R.id.first_time_circle, "field 'firstTimeCircle'");
    view = finder.findRequiredView(source, R.id.second_time_circle, "field 'secondTimeCircle'");
    target.secondTimeCircle = finder.castView(view, R.id.second_time_circle, "field 'secondTimeCircle'");
    view = finder.findRequiredView(source, R.id.third_time_circle, "field 'thirdTimeCircle'");
    target.thirdTimeCircle = finder.castView(view, R.id.third_time_circle, "field 'thirdTimeCircle'");
    view = finder.findRequiredView(source, R.id.time_circles_box, "field 'timeCirclesBox'");
    // timeCirclesBox is declared as a plain View, so it is assigned without castView.
    target.timeCirclesBox = view;
    view = finder.findRequiredView(source, R.id.challenge_detail_crown, "field 'crown'");
    target.crown = finder.castView(view, R.id.challenge_detail_crown, "field 'crown'");
  }

  /**
   * Nulls each field that bind set, so the holder keeps no references to the row's views
   * afterwards.
   */
  @Override public void unbind(T target) {
    target.deleteBox = null;
    target.progressValue = null;
    target.unit = null;
    target.progressBar = null;
    target.percent = null;
    target.rankValue = null;
    target.userIcon = null;
    target.userName = null;
    target.firstTimeCircle = null;
    target.secondTimeCircle = null;
    target.thirdTimeCircle = null;
    target.timeCirclesBox = null;
    target.crown = null;
  }
}
