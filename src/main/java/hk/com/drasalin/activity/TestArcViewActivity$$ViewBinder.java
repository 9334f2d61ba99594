/*
 * Binds TestArcViewActivity's two arc views and two percent circle views by ID and clears them on
 * unbind. bind looks up each view in source and casts it to the field's type, and unbind sets the
 * same four fields to null.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class TestArcViewActivity$$ViewBinder<T extends TestArcViewActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the quoted field name if an ID is absent from source. castView
     * fails if the view is not of the field's type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.arc_view, "field 'arcView'");
        target.arcView = finder.castView(view, R.id.arc_view, "field 'arcView'");
        view = finder.findRequiredView(source, R.id.arc_view_2, "field 'arcView2'");
        target.arcView2 = finder.castView(view, R.id.arc_view_2, "field 'arcView2'");
        view = finder.findRequiredView(source, R.id.large_percent_circle_view, "field 'largePercentCircleView'");
        target.largePercentCircleView = finder.castView(view, R.id.large_percent_circle_view, "field 'largePercentCircleView'");
        view = finder.findRequiredView(source, R.id.large_percent_circle_view2, "field 'largePercentCircleView2'");
        target.largePercentCircleView2 = finder.castView(view, R.id.large_percent_circle_view2, "field 'largePercentCircleView2'");
    }

    /**
     * Drops all four view references taken by bind.
     */
    @Override public void unbind(T target) {
        target.arcView = null;
        target.arcView2 = null;
        target.largePercentCircleView = null;
        target.largePercentCircleView2 = null;
    }
}
