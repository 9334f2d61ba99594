/*
 * Finds the confirm button, firmware update button, instruction text and demo picture in
 * DevicePair2Activity's layout and assigns them to its fields, clearing them on unbind. It runs
 * from ButterKnife.bind in onCreate, before showProperViewsByType and initViews use these fields.
 * A view missing from the layout stops binding with an error that names the field.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class DevicePair2Activity$$ViewBinder<T extends DevicePair2Activity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.confirm_button, "field 'confirmButton'");
        target.confirmButton = finder.castView(view, R.id.confirm_button, "field 'confirmButton'");
        view = finder.findRequiredView(source, R.id.instruction_big_text, "field 'instructionLabel'");
        target.instructionLabel = finder.castView(view, R.id.instruction_big_text, "field 'instructionLabel'");
        view = finder.findRequiredView(source, R.id.pair_device_demo_pic, "field 'pairDeviceDemoPic'");
        target.pairDeviceDemoPic = finder.castView(view, R.id.pair_device_demo_pic, "field 'pairDeviceDemoPic'");
        view = finder.findRequiredView(source, R.id.btn_firmware_update, "field 'firmwareUpdateBtn'");
        target.firmwareUpdateBtn = finder.castView(view, R.id.btn_firmware_update, "field 'firmwareUpdateBtn'");
    }

    @Override public void unbind(T target) {
        // After unbind these fields are null, so nothing in the activity may use them.
        target.confirmButton = null;
        target.instructionLabel = null;
        target.pairDeviceDemoPic = null;
        target.firmwareUpdateBtn = null;
    }
}
