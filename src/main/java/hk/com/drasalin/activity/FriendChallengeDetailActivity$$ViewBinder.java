/*
 * Connects the view fields of FriendChallengeDetailActivity to the views in its inflated layout,
 * and disconnects them again. bind looks up twenty layout ids in source through the finder. It
 * stores each view in the matching target field, cast to that field's declared type. unbind sets
 * the same twenty fields back to null. The activity runs this binding through
 * ButterKnife.bind(this) right after setContentView, so every listed id must exist in that layout
 * before any of these fields is read.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class FriendChallengeDetailActivity$$ViewBinder<T extends hk.com.drasalin.activity.FriendChallengeDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which throws an error naming the quoted field when the id
   * is absent from source, so a layout missing one of these ids stops binding at that field.
   * castView also throws when the found view is not of the field's declared type, so each field's
   * type in the activity must match the widget class in the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
    view = finder.findRequiredView(source, R.id.challenger_detail_list, "field 'challengerListView'");
    target.challengerListView = finder.castView(view, R.id.challenger_detail_list, "field 'challengerListView'");
    view = finder.findRequiredView(source, R.id.challenge_name_lable, "field 'challengNameLable'");
    target.challengNameLable = finder.castView(view, R.id.challenge_name_lable, "field 'challengNameLable'");
    view = finder.findRequiredView(source, R.id.edit_challenge, "field 'editChallengeButton'");
    target.editChallengeButton = finder.castView(view, R.id.edit_challenge, "field 'editChallengeButton'");
    view = finder.findRequiredView(source, R.id.cancle_or_quit_challenge, "field 'cancleOrQuitChallengeButton'");
    target.cancleOrQuitChallengeButton = finder.castView(view, R.id.cancle_or_quit_challenge, "field 'cancleOrQuitChallengeButton'");
    view = finder.findRequiredView(source, R.id.friend_challenge_invite_friend, "field 'inviteFriendsButton'");
    target.inviteFriendsButton = finder.castView(view, R.id.friend_challenge_invite_friend, "field 'inviteFriendsButton'");
    view = finder.findRequiredView(source, R.id.challenge_date_remind, "field 'challengeDateRemind'");
    target.challengeDateRemind = finder.castView(view, R.id.challenge_date_remind, "field 'challengeDateRemind'");
    view = finder.findRequiredView(source, R.id.challenger_num, "field 'challenger_num'");
    target.challenger_num = finder.castView(view, R.id.challenger_num, "field 'challenger_num'");
    view = finder.findRequiredView(source, R.id.challenge_goal_value, "field 'challengeGoalValue'");
    target.challengeGoalValue = finder.castView(view, R.id.challenge_goal_value, "field 'challengeGoalValue'");
    view = finder.findRequiredView(source, R.id.challenge_period_start, "field 'challengePeriodStartLabel'");
    target.challengePeriodStartLabel = finder.castView(view, R.id.challenge_period_start, "field 'challengePeriodStartLabel'");
    view = finder.findRequiredView(source, R.id.challenge_period_end, "field 'challengePeriodEndLabel'");
    target.challengePeriodEndLabel = finder.castView(view, R.id.challenge_period_end, "field 'challengePeriodEndLabel'");
    view = finder.findRequiredView(source, R.id.my_rank_cell_upper_border, "field 'myRankCellUpperBorder'");
    // The border field is declared as a plain View, so the found view is assigned directly with no
    // castView step.
    target.myRankCellUpperBorder = view;
    view = finder.findRequiredView(source, R.id.my_rank_cell, "field 'myRankCell'");
    // myRankCell is declared as a PercentRelativeLayout, so the view at this id must be that
    // class, or the cast throws.
    target.myRankCell = finder.castView(view, R.id.my_rank_cell, "field 'myRankCell'");
    view = finder.findRequiredView(source, R.id.my_rank_icon, "field 'myRankIcon'");
    target.myRankIcon = finder.castView(view, R.id.my_rank_icon, "field 'myRankIcon'");
    view = finder.findRequiredView(source, R.id.my_rank_text, "field 'myRankText'");
    target.myRankText = finder.castView(view, R.id.my_rank_text, "field 'myRankText'");
    view = finder.findRequiredView(source, R.id.my_rank_name, "field 'myRankName'");
    target.myRankName = finder.castView(view, R.id.my_rank_name, "field 'myRankName'");
    view = finder.findRequiredView(source, R.id.my_rank_progress_detail, "field 'myRankProgressValue'");
    target.myRankProgressValue = finder.castView(view, R.id.my_rank_progress_detail, "field 'myRankProgressValue'");
    view = finder.findRequiredView(source, R.id.my_rank_type_unit, "field 'myRankTypeUnit'");
    target.myRankTypeUnit = finder.castView(view, R.id.my_rank_type_unit, "field 'myRankTypeUnit'");
    view = finder.findRequiredView(source, R.id.my_rank_progress_percent, "field 'myRankProgressPercent'");
    target.myRankProgressPercent = finder.castView(view, R.id.my_rank_progress_percent, "field 'myRankProgressPercent'");
    view = finder.findRequiredView(source, R.id.my_rank_progress_bar, "field 'myRankProgressBar'");
    target.myRankProgressBar = finder.castView(view, R.id.my_rank_progress_bar, "field 'myRankProgressBar'");
  }

  /**
   * Clears the twenty fields that bind set, in the same order, so the target holds no references
   * to those views afterwards; reading any of them later gives null.
   */
  @Override public void unbind(T target) {
    target.backButton = null;
    target.challengerListView = null;
    target.challengNameLable = null;
    target.editChallengeButton = null;
    target.cancleOrQuitChallengeButton = null;
    target.inviteFriendsButton = null;
    target.challengeDateRemind = null;
    target.challenger_num = null;
    target.challengeGoalValue = null;
    target.challengePeriodStartLabel = null;
    target.challengePeriodEndLabel = null;
    target.myRankCellUpperBorder = null;
    target.myRankCell = null;
    target.myRankIcon = null;
    target.myRankText = null;
    target.myRankName = null;
    target.myRankProgressValue = null;
    target.myRankTypeUnit = null;
    target.myRankProgressPercent = null;
    target.myRankProgressBar = null;
  }
}
