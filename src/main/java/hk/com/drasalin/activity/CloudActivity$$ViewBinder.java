/*
 * Binds the cloud screen's views into the fields of a CloudActivity target, and clears those
 * fields again on unbind. The parent binder runs first in both bind and unbind, so the login
 * fields that BaseLoginActivity declares are handled before these.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.view.RoundImageView;

/**
 * The type parameter lets this binder serve CloudActivity or any subclass of it, while the parent
 * binder covers the fields that BaseLoginActivity declares.
 */
public class CloudActivity$$ViewBinder<T extends hk.com.drasalin.activity.CloudActivity> extends hk.com.drasalin.activity.BaseLoginActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // If a required id is absent from the source, findRequiredView throws. A layout that lacks
        // one of these ids therefore fails here at bind time instead of leaving a field null.
        super.bind(finder, target, source);

        // Each line finds the view by id and casts it to the field's declared type. The quoted
        // string names the field in the error raised when the view is missing or has the wrong
        // type.
        target.loginPage = (PercentRelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.cloud_to_login_box, "field 'loginPage'"), R.id.cloud_to_login_box, "field 'loginPage'");
        target.logoutPage = (PercentRelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.cloud_to_logout_box, "field 'logoutPage'"), R.id.cloud_to_logout_box, "field 'logoutPage'");
        target.logoutButton = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.logout_box, "field 'logoutButton'"), R.id.logout_box, "field 'logoutButton'");
        target.signUpButton = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.login_signup_box, "field 'signUpButton'"), R.id.login_signup_box, "field 'signUpButton'");
        // The field name logoinButton is used exactly as it is spelled in CloudActivity, and the
        // two must stay identical.
        target.logoinButton = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.login_button_box, "field 'logoinButton'"), R.id.login_button_box, "field 'logoinButton'");
        target.backButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.back_button, "field 'backButton'"), R.id.back_button, "field 'backButton'");
        target.cloudUserName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cloud_user_name, "field 'cloudUserName'"), R.id.cloud_user_name, "field 'cloudUserName'");
        target.cloudEmail = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cloud_email, "field 'cloudEmail'"), R.id.cloud_email, "field 'cloudEmail'");
        target.userIcon = (RoundImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_icon, "field 'userIcon'"), R.id.user_icon, "field 'userIcon'");
        target.loginForgetPass = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.login_forget_pass, "field 'loginForgetPass'"), R.id.login_forget_pass, "field 'loginForgetPass'");
        target.personalInfoEntry = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.person_info_bar, "field 'personalInfoEntry'"), R.id.person_info_bar, "field 'personalInfoEntry'");
        target.cloudAgreement = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cloud_agreement, "field 'cloudAgreement'"), R.id.cloud_agreement, "field 'cloudAgreement'");
        target.requestRemoveAccount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.request_remove_account, "field 'requestRemoveAccount'"), R.id.request_remove_account, "field 'requestRemoveAccount'");
        target.checkBox = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.login_agreement_checkbox, "field 'checkBox'"), R.id.login_agreement_checkbox, "field 'checkBox'");
        target.loginAgreement = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.login_agreement, "field 'loginAgreement'"), R.id.login_agreement, "field 'loginAgreement'");
    }

    @Override
    public void unbind(T target) {
        // This mirrors bind: the parent's fields are released first, then this class's fields.
        super.unbind(target);

        // Dropping each reference lets the activity stop holding its views after teardown. Any
        // code that reads these fields after unbind gets null.
        target.loginPage = null;
        target.logoutPage = null;
        target.logoutButton = null;
        target.signUpButton = null;
        target.logoinButton = null;
        target.backButton = null;
        target.cloudUserName = null;
        target.cloudEmail = null;
        target.userIcon = null;
        target.loginForgetPass = null;
        target.personalInfoEntry = null;
        target.cloudAgreement = null;
        target.requestRemoveAccount = null;
        target.checkBox = null;
        target.loginAgreement = null;
    }
}
