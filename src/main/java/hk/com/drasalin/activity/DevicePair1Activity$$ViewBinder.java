/*
 * Looks up the five device pictures in DevicePair1Activity's layout and stores them in its fields,
 * then clears those fields on unbind. DevicePair1Activity reaches bind through ButterKnife.bind in
 * onCreate, after setContentView and before initViews attaches listeners to these fields. If a
 * view id is absent from the layout, findRequiredView stops binding with an error instead of
 * leaving a null field.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class DevicePair1Activity$$ViewBinder<T extends DevicePair1Activity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text names the field only for the error message raised when the view is
        // missing from the layout.
        view = finder.findRequiredView(source, R.id.device5_pic, "field 'device5'");
        target.device5 = finder.castView(view, R.id.device5_pic, "field 'device5'");
        view = finder.findRequiredView(source, R.id.device4_pic, "field 'device4'");
        target.device4 = finder.castView(view, R.id.device4_pic, "field 'device4'");
        view = finder.findRequiredView(source, R.id.device3_pic, "field 'device3'");
        target.device3 = finder.castView(view, R.id.device3_pic, "field 'device3'");
        view = finder.findRequiredView(source, R.id.device2_pic, "field 'device2'");
        target.device2 = finder.castView(view, R.id.device2_pic, "field 'device2'");
        view = finder.findRequiredView(source, R.id.device1_pic, "field 'device1'");
        target.device1 = finder.castView(view, R.id.device1_pic, "field 'device1'");
    }

    @Override public void unbind(T target) {
        // After unbind the activity must not touch these fields, since they are null.
        target.device5 = null;
        target.device4 = null;
        target.device3 = null;
        target.device2 = null;
        target.device1 = null;
    }
}
