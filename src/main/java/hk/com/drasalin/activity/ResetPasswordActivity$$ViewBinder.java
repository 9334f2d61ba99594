/*
 * Looks up the two password fields and the reset button in ResetPasswordActivity's layout and
 * assigns them to the activity's fields, and unbind sets them back to null. Every lookup is
 * required, so a layout missing any of the three ids fails at bind time instead of leaving a null
 * field. No click handling is attached here; the activity sets its own listener in initViews.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class ResetPasswordActivity$$ViewBinder<T extends ResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_pass_editext1, "field 'resetPassEditext1'");
    target.resetPassEditext1 = finder.castView(view, R.id.reset_pass_editext1, "field 'resetPassEditext1'");
    view = finder.findRequiredView(source, R.id.reset_pass_editext2, "field 'resetPassEditext2'");
    target.resetPassEditext2 = finder.castView(view, R.id.reset_pass_editext2, "field 'resetPassEditext2'");
    view = finder.findRequiredView(source, R.id.reset_pass_button, "field 'resetPassButton'");
    target.resetPassButton = finder.castView(view, R.id.reset_pass_button, "field 'resetPassButton'");
  }

  @Override public void unbind(T target) {
    target.resetPassEditext1 = null;
    target.resetPassEditext2 = null;
    target.resetPassButton = null;
  }
}
