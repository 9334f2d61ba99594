/*
 * Wires the accept-challenge screen's views into the activity: bind looks up the enter button and
 * the instruction text by id and stores them in the target's fields, and unbind sets both fields
 * back to null so the activity no longer holds the views.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class AcceptChallengeActivity$$ViewBinder<T extends AcceptChallengeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enter_btn, "field 'enterBtn'");
    target.enterBtn = finder.castView(view, R.id.enter_btn, "field 'enterBtn'");
    view = finder.findRequiredView(source, R.id.join_friend_challenge_instruction, "field 'joinFriendChallengeInstruction'");
    target.joinFriendChallengeInstruction = finder.castView(view, R.id.join_friend_challenge_instruction, "field 'joinFriendChallengeInstruction'");
  }

  @Override public void unbind(T target) {
    target.enterBtn = null;
    target.joinFriendChallengeInstruction = null;
  }
}
