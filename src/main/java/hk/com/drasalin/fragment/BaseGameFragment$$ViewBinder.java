/*
 * Wires each @Bind field of BaseGameFragment to its view in the inflated layout, and clears those
 * fields again. bind looks up every id through the ButterKnife Finder and then casts the found
 * view to the type the field declares. unbind sets the same sixteen fields back to null. bind has
 * to run after the layout has been inflated and before the fragment reads any of these fields.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

/**
 * The type parameter lets any subclass of BaseGameFragment use this binder, because all of the
 * bound fields are declared on the base class.
 */
public class BaseGameFragment$$ViewBinder<T extends hk.com.drasalin.fragment.BaseGameFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error message when the view is missing or has the
    // wrong type; source is the root that is searched for the id.
    view = finder.findRequiredView(source, R.id.home_hero_game_detail_box, "field 'heroGameDetailBox'");
    // castView takes its target type from the field, here ConstraintLayout, so a layout whose view
    // type does not match the field fails at bind time instead of at first use.
    target.heroGameDetailBox = finder.castView(view, R.id.home_hero_game_detail_box, "field 'heroGameDetailBox'");
    view = finder.findRequiredView(source, R.id.home_hero_game_to_start, "field 'heroGameToStartBox'");
    target.heroGameToStartBox = finder.castView(view, R.id.home_hero_game_to_start, "field 'heroGameToStartBox'");
    view = finder.findRequiredView(source, R.id.to_start_friends_challenge, "field 'friendsChallengeToStartBox'");
    target.friendsChallengeToStartBox = finder.castView(view, R.id.to_start_friends_challenge, "field 'friendsChallengeToStartBox'");
    view = finder.findRequiredView(source, R.id.friends_challenge_detail_box, "field 'friendsChallengeDetailBox'");
    target.friendsChallengeDetailBox = finder.castView(view, R.id.friends_challenge_detail_box, "field 'friendsChallengeDetailBox'");
    view = finder.findRequiredView(source, R.id.game_school_awards, "field 'gameSchoolAwards'");
    target.gameSchoolAwards = finder.castView(view, R.id.game_school_awards, "field 'gameSchoolAwards'");
    view = finder.findRequiredView(source, R.id.pumentong, "field 'pumentongBox'");
    target.pumentongBox = finder.castView(view, R.id.pumentong, "field 'pumentongBox'");
    view = finder.findRequiredView(source, R.id.congratulation_text, "field 'congratulationTextLabel'");
    target.congratulationTextLabel = finder.castView(view, R.id.congratulation_text, "field 'congratulationTextLabel'");
    view = finder.findRequiredView(source, R.id.completing_title, "field 'currentLevelTitle'");
    target.currentLevelTitle = finder.castView(view, R.id.completing_title, "field 'currentLevelTitle'");
    view = finder.findRequiredView(source, R.id.level_name, "field 'currentLevelName'");
    target.currentLevelName = finder.castView(view, R.id.level_name, "field 'currentLevelName'");
    view = finder.findRequiredView(source, R.id.progress_title, "field 'heroGameProgressTitle'");
    target.heroGameProgressTitle = finder.castView(view, R.id.progress_title, "field 'heroGameProgressTitle'");
    view = finder.findRequiredView(source, R.id.level_progress, "field 'currentProgress'");
    target.currentProgress = finder.castView(view, R.id.level_progress, "field 'currentProgress'");
    view = finder.findRequiredView(source, R.id.achievement_progress, "field 'heroGameProgressBar'");
    target.heroGameProgressBar = finder.castView(view, R.id.achievement_progress, "field 'heroGameProgressBar'");
    view = finder.findRequiredView(source, R.id.achievement_progress_percent_label, "field 'heroGameProgressPercent'");
    target.heroGameProgressPercent = finder.castView(view, R.id.achievement_progress_percent_label, "field 'heroGameProgressPercent'");
    view = finder.findRequiredView(source, R.id.to_start_hero_hua_game_start_button, "field 'startGameButton'");
    target.startGameButton = finder.castView(view, R.id.to_start_hero_hua_game_start_button, "field 'startGameButton'");
    view = finder.findRequiredView(source, R.id.friend_challenge_progressbar, "field 'friendChallengeProgressBar'");
    target.friendChallengeProgressBar = finder.castView(view, R.id.friend_challenge_progressbar, "field 'friendChallengeProgressBar'");
    // Each lookup and cast is independent, so adding a bound field means adding one pair of lines
    // here and one reset line in unbind.
    view = finder.findRequiredView(source, R.id.friend_challenge_start_bg, "field 'startBg'");
    target.startBg = finder.castView(view, R.id.friend_challenge_start_bg, "field 'startBg'");
  }

  @Override
  public void unbind(T target) {
    // Dropping these references keeps the fragment from holding on to an old view hierarchy; any
    // access to these fields after unbind sees null.
    target.heroGameDetailBox = null;
    target.heroGameToStartBox = null;
    target.friendsChallengeToStartBox = null;
    target.friendsChallengeDetailBox = null;
    target.gameSchoolAwards = null;
    target.pumentongBox = null;
    target.congratulationTextLabel = null;
    target.currentLevelTitle = null;
    target.currentLevelName = null;
    target.heroGameProgressTitle = null;
    target.currentProgress = null;
    target.heroGameProgressBar = null;
    target.heroGameProgressPercent = null;
    target.startGameButton = null;
    target.friendChallengeProgressBar = null;
    target.startBg = null;
  }
}
