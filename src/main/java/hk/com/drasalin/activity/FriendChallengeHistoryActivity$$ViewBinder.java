/*
 * Wires the list view, back button and empty-history label of a FriendChallengeHistoryActivity.
 * bind finds each id in source, casts it to the field's type and stores it on the target, and
 * unbind clears the same three fields.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class FriendChallengeHistoryActivity$$ViewBinder<T extends FriendChallengeHistoryActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friend_challenge_history_list_view, "field 'challengeListView'");
    target.challengeListView = finder.castView(view, R.id.friend_challenge_history_list_view, "field 'challengeListView'");
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
    view = finder.findRequiredView(source, R.id.no_challenge_history_label, "field 'noChallengeHistoryLabel'");
    target.noChallengeHistoryLabel = finder.castView(view, R.id.no_challenge_history_label, "field 'noChallengeHistoryLabel'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields set in bind; a view added there needs a matching line here.
    target.challengeListView = null;
    target.backButton = null;
    target.noChallengeHistoryLabel = null;
  }
}
