/*
 * Looks up the email and password input views by id in the given source and casts them into the
 * target activity's two fields; the quoted text names the field for the finder's error if a view
 * is missing. Unbind clears both references.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class BaseLoginActivity$$ViewBinder<T extends hk.com.drasalin.activity.BaseLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_input_email, "field 'loginInputEmail'");
    target.loginInputEmail = finder.castView(view, R.id.login_input_email, "field 'loginInputEmail'");
    view = finder.findRequiredView(source, R.id.login_input_pass, "field 'loginInputPass'");
    target.loginInputPass = finder.castView(view, R.id.login_input_pass, "field 'loginInputPass'");
  }

  @Override public void unbind(T target) {
    target.loginInputEmail = null;
    target.loginInputPass = null;
  }
}
