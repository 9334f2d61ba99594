/*
 * Copies eight views from the sign-up layout into the matching fields of a SignUpActivity, and
 * clears them again. bind passes each id through the finder twice, first to look the view up in
 * the source and then to cast it to the field's type, and unbind nulls the same fields. The fields
 * must stay non-private in SignUpActivity because this class writes them directly from the same
 * package.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class SignUpActivity$$ViewBinder<T extends  hk.com.drasalin.activity.SignUpActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each descriptive string names the target field, so a missing id or a wrong view type is
     * reported against that field. findRequiredView fails instead of returning null when the id is
     * absent from source.
     */
    @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.sign_up_input_email, "field 'signUpInputEmail'");
        target.signUpInputEmail = finder.castView(view, R.id.sign_up_input_email, "field 'signUpInputEmail'");
        view = finder.findRequiredView(source, R.id.sign_up_input_pass, "field 'signUpInputPass'");
        target.signUpInputPass = finder.castView(view, R.id.sign_up_input_pass, "field 'signUpInputPass'");
        view = finder.findRequiredView(source, R.id.sign_up_input_pass_again, "field 'signUpInputPassAgain'");
        target.signUpInputPassAgain = finder.castView(view, R.id.sign_up_input_pass_again, "field 'signUpInputPassAgain'");
        view = finder.findRequiredView(source, R.id.sign_up_input_username, "field 'signUpInputUsername'");
        target.signUpInputUsername = finder.castView(view, R.id.sign_up_input_username, "field 'signUpInputUsername'");
        view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
        target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
        view = finder.findRequiredView(source, R.id.sign_up_button, "field 'signButton'");
        target.signButton = finder.castView(view, R.id.sign_up_button, "field 'signButton'");
        view = finder.findRequiredView(source, R.id.sign_up_agreement_checkbox, "field 'checkBox'");
        target.checkBox = finder.castView(view, R.id.sign_up_agreement_checkbox, "field 'checkBox'");
        view = finder.findRequiredView(source, R.id.sign_up_agreement, "field 'signUpAgreement'");
        target.signUpAgreement = finder.castView(view, R.id.sign_up_agreement, "field 'signUpAgreement'");
    }

    /**
     * Drops every reference that bind set, so the views are no longer held through the activity
     * after unbinding. It touches exactly the eight fields that bind assigns.
     */
    @Override public void unbind(T target) {
        target.signUpInputEmail = null;
        target.signUpInputPass = null;
        target.signUpInputPassAgain = null;
        target.signUpInputUsername = null;
        target.backButton = null;
        target.signButton = null;
        target.checkBox = null;
        target.signUpAgreement = null;
    }
}
