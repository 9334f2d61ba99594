/*
 * Binds TargetSettingActivity's nine view fields to views in its layout and clears them again.
 * bind looks up each ID in source and casts the view to the field's type, and unbind sets the same
 * fields to null. Each pair of lines must use the same ID as the field's @Bind annotation. A new
 * bound field needs a line in both methods.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class TargetSettingActivity$$ViewBinder<T extends TargetSettingActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView call fails with the quoted field description if the ID is absent from
     * source, so the layout must contain all nine views before bind is called.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.target_setting_time, "field 'timeBtn'");
        target.timeBtn = finder.castView(view, R.id.target_setting_time, "field 'timeBtn'");
        view = finder.findRequiredView(source, R.id.target_setting_time_label, "field 'timeLabel'");
        target.timeLabel = finder.castView(view, R.id.target_setting_time_label, "field 'timeLabel'");
        view = finder.findRequiredView(source, R.id.target_setting_jump, "field 'jumpBtn'");
        target.jumpBtn = finder.castView(view, R.id.target_setting_jump, "field 'jumpBtn'");
        view = finder.findRequiredView(source, R.id.target_setting_jump_label, "field 'jumpLabel'");
        target.jumpLabel = finder.castView(view, R.id.target_setting_jump_label, "field 'jumpLabel'");
        view = finder.findRequiredView(source, R.id.target_setting_kcal, "field 'kcalBtn'");
        target.kcalBtn = finder.castView(view, R.id.target_setting_kcal, "field 'kcalBtn'");
        view = finder.findRequiredView(source, R.id.target_setting_kcal_label, "field 'kcalLabel'");
        target.kcalLabel = finder.castView(view, R.id.target_setting_kcal_label, "field 'kcalLabel'");
        view = finder.findRequiredView(source, R.id.target_text, "field 'targetText'");
        target.targetText = finder.castView(view, R.id.target_text, "field 'targetText'");
        view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton'");
        target.saveButton = finder.castView(view, R.id.save_button, "field 'saveButton'");
        view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'");
        target.cancelButton = finder.castView(view, R.id.cancel_button, "field 'cancelButton'");
    }

    /**
     * Drops every reference that bind took so the activity no longer holds its views; the fields
     * stay null until bind runs again.
     */
    @Override public void unbind(T target) {
        target.timeBtn = null;
        target.timeLabel = null;
        target.jumpBtn = null;
        target.jumpLabel = null;
        target.kcalBtn = null;
        target.kcalLabel = null;
        target.targetText = null;
        target.saveButton = null;
        target.cancelButton = null;
    }
}
