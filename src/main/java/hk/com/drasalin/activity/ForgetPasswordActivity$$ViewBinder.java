/*
 * Binds ForgetPasswordActivity's submit layout, text input and back image from its layout into the
 * activity's fields, and clears them on unbind. Click handling on these views is attached by the
 * activity's own initViews.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class ForgetPasswordActivity$$ViewBinder<T extends ForgetPasswordActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.forget_pass_button, "field 'forgetPassButton'");
        target.forgetPassButton = finder.castView(view, R.id.forget_pass_button, "field 'forgetPassButton'");
        view = finder.findRequiredView(source, R.id.forget_pass_editext, "field 'forgetPassEditext'");
        target.forgetPassEditext = finder.castView(view, R.id.forget_pass_editext, "field 'forgetPassEditext'");
        view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
        target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
    }

    @Override public void unbind(T target) {
        // Once unbind has run, these fields are null.
        target.forgetPassButton = null;
        target.forgetPassEditext = null;
        target.backButton = null;
    }
}
