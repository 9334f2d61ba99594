/*
 * Binds FinalAwardActivity's background image, close button and message text from its layout, and
 * gives the close button a click listener that calls the activity's onCloseButtonClicked. unbind
 * clears the three fields but does not remove the listener from the view.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class FinalAwardActivity$$ViewBinder<T extends FinalAwardActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.background, "field 'backgroundImage'");
        target.backgroundImage = finder.castView(view, R.id.background, "field 'backgroundImage'");
        // The description mentions both the field and the method because a missing view would
        // break both.
        view = finder.findRequiredView(source, R.id.close_btn, "field 'closeButton' and method 'onCloseButtonClicked'");
        target.closeButton = finder.castView(view, R.id.close_btn, "field 'closeButton'");
        // DebouncingOnClickListener blocks further clicks until a re-enable step it posts to the
        // main thread runs, so a quick double tap calls onCloseButtonClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onCloseButtonClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.message, "field 'message'");
        target.message = finder.castView(view, R.id.message, "field 'message'");
    }

    @Override public void unbind(T target) {
        target.backgroundImage = null;
        target.closeButton = null;
        target.message = null;
    }
}
