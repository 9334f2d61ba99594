/*
 * Binds LoginActivity's views once the base class has bound its own. Each field is looked up by id
 * in the source and cast to the field's type, and the two test buttons also get click listeners
 * that call back into the activity. unbind reverses this by nulling every field bound here, after
 * the base class has cleared its own. bind must run before the activity touches these fields, and
 * nothing may use them after unbind.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class LoginActivity$$ViewBinder<T extends hk.com.drasalin.activity.LoginActivity> extends hk.com.drasalin.activity.BaseLoginActivity$$ViewBinder<T> {
    @Override 
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base class binds its fields first, so they are ready before this subclass does its
        // own lookups.
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails with the quoted description if the layout lacks the id. A layout
        // that drops any of these ids stops the login screen from starting, rather than leaving a
        // null field.
        view = finder.findRequiredView(source, R.id.login_input_box, "field 'loginIputbox'");
        target.loginIputbox = finder.castView(view, R.id.login_input_box, "field 'loginIputbox'");
        view = finder.findRequiredView(source, R.id.login_signup_box, "field 'signUpButton'");
        target.signUpButton = finder.castView(view, R.id.login_signup_box, "field 'signUpButton'");
        view = finder.findRequiredView(source, R.id.login_button_box, "field 'loginButton'");
        target.loginButton = finder.castView(view, R.id.login_button_box, "field 'loginButton'");
        view = finder.findRequiredView(source, R.id.login_skip, "field 'loginSkip'");
        target.loginSkip = finder.castView(view, R.id.login_skip, "field 'loginSkip'");
        view = finder.findRequiredView(source, R.id.login_forget_pass, "field 'loginForgetPass'");
        target.loginForgetPass = finder.castView(view, R.id.login_forget_pass, "field 'loginForgetPass'");
        view = finder.findRequiredView(source, R.id.login_agreement, "field 'loginAgreement'");
        target.loginAgreement = finder.castView(view, R.id.login_agreement, "field 'loginAgreement'");
        view = finder.findRequiredView(source, R.id.login_agreement_checkbox, "field 'agreementCheckBox'");
        target.agreementCheckBox = finder.castView(view, R.id.login_agreement_checkbox, "field 'agreementCheckBox'");
        view = finder.findRequiredView(source, R.id.test_award_button, "field 'testAwardButton' and method 'onAwardClicked'");
        target.testAwardButton = finder.castView(view, R.id.test_award_button, "field 'testAwardButton'");
        // The listener goes on the same view just bound to the field. ButterKnife's debouncing
        // listener ignores repeat clicks until it resets after the first one, so a quick double
        // tap opens AwardActivity once.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onAwardClicked();
                }
            });
        view = finder.findRequiredView(source, R.id.test_arc_view_button, "field 'testArcViewButton' and method 'onTestArcViewButtonClicked'");
        target.testArcViewButton = finder.castView(view, R.id.test_arc_view_button, "field 'testArcViewButton'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onTestArcViewButtonClicked();
                }
            });
    }

    /**
     * Must mirror bind: every field assigned there is set to null here, so any new bound field
     * needs a matching line.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.loginIputbox = null;
        target.signUpButton = null;
        target.loginButton = null;
        target.loginSkip = null;
        target.loginForgetPass = null;
        target.loginAgreement = null;
        target.agreementCheckBox = null;
        target.testAwardButton = null;
        target.testArcViewButton = null;
    }
}
