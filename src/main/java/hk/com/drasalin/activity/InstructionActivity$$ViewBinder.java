/*
 * Looks up the instruction screen's image pager, dot indicator container and close button in
 * source, casts each to its widget type and stores it on the activity. unbind nulls the same three
 * fields. No listeners are attached here; the activity sets the close button's click handler
 * itself in onCreate.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class InstructionActivity$$ViewBinder<T extends InstructionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.help_images_pager, "field 'helpImagesPager'");
    target.helpImagesPager = (ViewPager) finder.castView(view, R.id.help_images_pager, "field 'helpImagesPager'");
    view = finder.findRequiredView(source, R.id.help_images_pager_dot_indicators, "field 'indicatorContainer'");
    target.indicatorContainer = (LinearLayout) finder.castView(view, R.id.help_images_pager_dot_indicators, "field 'indicatorContainer'");
    // The close button is only stored. Its click behaviour is added later by the activity.
    view = finder.findRequiredView(source, R.id.close_btn, "field 'closeButton'");
    target.closeButton = (ImageButton) finder.castView(view, R.id.close_btn, "field 'closeButton'");
  }

  @Override public void unbind(T target) {
    target.helpImagesPager = null;
    target.indicatorContainer = null;
    target.closeButton = null;
  }
}
