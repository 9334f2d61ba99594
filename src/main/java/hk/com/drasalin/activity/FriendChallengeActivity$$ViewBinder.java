/*
 * Wires the four views of a FriendChallengeActivity from its layout. bind looks each id up in
 * source through the finder, casts it to the field's type and stores it on the target. unbind
 * clears the same four fields, so the activity stops holding those views.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class FriendChallengeActivity$$ViewBinder<T extends FriendChallengeActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted field name is the
    // label used in that failure's message.
    view = finder.findRequiredView(source, R.id.friend_challenge_list_view, "field 'challengeListView'");
    target.challengeListView = finder.castView(view, R.id.friend_challenge_list_view, "field 'challengeListView'");
    view = finder.findRequiredView(source, R.id.friend_challenge_create_button, "field 'createChallengeButton'");
    target.createChallengeButton = finder.castView(view, R.id.friend_challenge_create_button, "field 'createChallengeButton'");
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
    view = finder.findRequiredView(source, R.id.friend_challenge_history_button, "field 'challengeHistoryButton'");
    target.challengeHistoryButton = finder.castView(view, R.id.friend_challenge_history_button, "field 'challengeHistoryButton'");
  }

  @Override
  public void unbind(T target) {
    // Mirrors bind: every field set there is nulled here, so a newly bound view needs a line in
    // both methods.
    target.challengeListView = null;
    target.createChallengeButton = null;
    target.backButton = null;
    target.challengeHistoryButton = null;
  }
}
