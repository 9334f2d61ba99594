/*
 * Connects each view field of FriendChallengeEditActivity to its widget in the inflated layout,
 * and later releases those references. bind looks up every widget by its resource id and stores it
 * in the matching field of the target activity; unbind sets the same fields back to null.
 * ButterKnife.bind(this) in the activity's onCreate is what runs bind, so the fields are usable
 * only after that call.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

/**
 * The binder is typed on T so it also serves subclasses of the activity, writing straight into
 * their package-visible fields.
 */
public class FriendChallengeEditActivity$$ViewBinder<T extends FriendChallengeEditActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two calls: findRequiredView throws if the id is absent from source, and
   * castView throws if the found widget is not of the field's declared type. In both cases the
   * quoted field name is the description used in the error. A layout that lacks any one of these
   * ids therefore stops binding at that point, and the fields after it stay unset.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, since each view is only needed until it is cast and
    // stored.
    View view;
    // ImageView, TextView, RelativeLayout and Button fields are all filled this same way; the cast
    // target is inferred from the field being assigned.
    view = finder.findRequiredView(source, R.id.distance_type_icon, "field 'distanceTypeIcon'");
    target.distanceTypeIcon = finder.castView(view, R.id.distance_type_icon, "field 'distanceTypeIcon'");
    view = finder.findRequiredView(source, R.id.steps_type_icon, "field 'stepsTypeIcon'");
    target.stepsTypeIcon = finder.castView(view, R.id.steps_type_icon, "field 'stepsTypeIcon'");
    view = finder.findRequiredView(source, R.id.energy_type_icon, "field 'energyTypeIcon'");
    target.energyTypeIcon = finder.castView(view, R.id.energy_type_icon, "field 'energyTypeIcon'");
    view = finder.findRequiredView(source, R.id.mvpa_type_icon, "field 'mvpaTypeIcon'");
    target.mvpaTypeIcon = finder.castView(view, R.id.mvpa_type_icon, "field 'mvpaTypeIcon'");
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton'");
    target.saveButton = finder.castView(view, R.id.save_button, "field 'saveButton'");
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.cancel_button, "field 'cancelButton'");
    view = finder.findRequiredView(source, R.id.challenge_edit_name_box, "field 'challengeEditNameBox'");
    target.challengeEditNameBox = finder.castView(view, R.id.challenge_edit_name_box, "field 'challengeEditNameBox'");
    view = finder.findRequiredView(source, R.id.challenge_name, "field 'challengeName'");
    target.challengeName = finder.castView(view, R.id.challenge_name, "field 'challengeName'");
    view = finder.findRequiredView(source, R.id.challenge_edit_start_box, "field 'challengeEditStartBox'");
    target.challengeEditStartBox = finder.castView(view, R.id.challenge_edit_start_box, "field 'challengeEditStartBox'");
    view = finder.findRequiredView(source, R.id.challenge_start, "field 'challengeStart'");
    target.challengeStart = finder.castView(view, R.id.challenge_start, "field 'challengeStart'");
    view = finder.findRequiredView(source, R.id.challenge_edit_end_box, "field 'challengeEditEndBox'");
    target.challengeEditEndBox = finder.castView(view, R.id.challenge_edit_end_box, "field 'challengeEditEndBox'");
    view = finder.findRequiredView(source, R.id.challenge_end, "field 'challengeEnd'");
    target.challengeEnd = finder.castView(view, R.id.challenge_end, "field 'challengeEnd'");
    view = finder.findRequiredView(source, R.id.challenge_edit_target1_box, "field 'challengeEditTarget1Box'");
    target.challengeEditTarget1Box = finder.castView(view, R.id.challenge_edit_target1_box, "field 'challengeEditTarget1Box'");
    view = finder.findRequiredView(source, R.id.target1_title, "field 'target1Title'");
    target.target1Title = finder.castView(view, R.id.target1_title, "field 'target1Title'");
    view = finder.findRequiredView(source, R.id.challenge_target1, "field 'challengeTarget1'");
    target.challengeTarget1 = finder.castView(view, R.id.challenge_target1, "field 'challengeTarget1'");
    view = finder.findRequiredView(source, R.id.challenge_edit_target2_box, "field 'challengeEditTarget2Box'");
    target.challengeEditTarget2Box = finder.castView(view, R.id.challenge_edit_target2_box, "field 'challengeEditTarget2Box'");
    view = finder.findRequiredView(source, R.id.challenge_target2, "field 'challengeTarget2'");
    target.challengeTarget2 = finder.castView(view, R.id.challenge_target2, "field 'challengeTarget2'");
    view = finder.findRequiredView(source, R.id.challenge_edit_target3_box, "field 'challengeEditTarget3Box'");
    target.challengeEditTarget3Box = finder.castView(view, R.id.challenge_edit_target3_box, "field 'challengeEditTarget3Box'");
    view = finder.findRequiredView(source, R.id.challenge_target3, "field 'challengeTarget3'");
    target.challengeTarget3 = finder.castView(view, R.id.challenge_target3, "field 'challengeTarget3'");
    view = finder.findRequiredView(source, R.id.edit_layout, "field 'editLayout'");
    target.editLayout = finder.castView(view, R.id.edit_layout, "field 'editLayout'");
    view = finder.findRequiredView(source, R.id.intro_layout, "field 'introLayout'");
    target.introLayout = finder.castView(view, R.id.intro_layout, "field 'introLayout'");
    view = finder.findRequiredView(source, R.id.fc_challenge_intro_bg, "field 'introBg'");
    target.introBg = finder.castView(view, R.id.fc_challenge_intro_bg, "field 'introBg'");
    view = finder.findRequiredView(source, R.id.intro_back_button, "field 'introBackBtn'");
    target.introBackBtn = finder.castView(view, R.id.intro_back_button, "field 'introBackBtn'");
    view = finder.findRequiredView(source, R.id.create_btn, "field 'createBtn'");
    target.createBtn = finder.castView(view, R.id.create_btn, "field 'createBtn'");
    // This pair is the last lookup, so every field the activity reads in onCreate and initViews
    // has been set once bind returns normally.
    view = finder.findRequiredView(source, R.id.friend_challenge_history_button, "field 'challengeHistoryButton'");
    target.challengeHistoryButton = finder.castView(view, R.id.friend_challenge_history_button, "field 'challengeHistoryButton'");
  }

  /**
   * Clears exactly the fields that bind set, in the same order, so the activity holds no widget
   * references after unbinding; any code touching these fields afterwards sees null.
   */
  @Override
  public void unbind(T target) {
    target.distanceTypeIcon = null;
    target.stepsTypeIcon = null;
    target.energyTypeIcon = null;
    target.mvpaTypeIcon = null;
    target.saveButton = null;
    target.cancelButton = null;
    target.challengeEditNameBox = null;
    target.challengeName = null;
    target.challengeEditStartBox = null;
    target.challengeStart = null;
    target.challengeEditEndBox = null;
    target.challengeEnd = null;
    target.challengeEditTarget1Box = null;
    target.target1Title = null;
    target.challengeTarget1 = null;
    target.challengeEditTarget2Box = null;
    target.challengeTarget2 = null;
    target.challengeEditTarget3Box = null;
    target.challengeTarget3 = null;
    target.editLayout = null;
    target.introLayout = null;
    target.introBg = null;
    target.introBackBtn = null;
    target.createBtn = null;
    target.challengeHistoryButton = null;
  }
}
