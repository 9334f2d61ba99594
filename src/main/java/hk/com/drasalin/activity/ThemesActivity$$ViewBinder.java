/*
 * Copies seven views from the inflated layout into the matching ThemesActivity fields, and clears
 * them again on unbind. For each id, bind calls findRequiredView and then casts the view to the
 * field's declared type. Each id must therefore exist in the layout and hold a view of that type.
 * The quoted field description appears in the error raised when one does not. ThemesActivity
 * reaches bind through ButterKnife.bind(this) in onCreate, before any of these fields is used.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class ThemesActivity$$ViewBinder<T extends ThemesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.theme_left_arrow, "field 'leftArrow'");
    target.leftArrow = finder.castView(view, R.id.theme_left_arrow, "field 'leftArrow'");
    view = finder.findRequiredView(source, R.id.theme_right_arrow, "field 'rightArrow'");
    target.rightArrow = finder.castView(view, R.id.theme_right_arrow, "field 'rightArrow'");
    view = finder.findRequiredView(source, R.id.themes_pic_pager, "field 'themesPager'");
    target.themesPager = finder.castView(view, R.id.themes_pic_pager, "field 'themesPager'");
    view = finder.findRequiredView(source, R.id.themes_dot_indicators, "field 'indicatorContainer'");
    target.indicatorContainer = finder.castView(view, R.id.themes_dot_indicators, "field 'indicatorContainer'");
    view = finder.findRequiredView(source, R.id.theme_name_text, "field 'themeName'");
    target.themeName = finder.castView(view, R.id.theme_name_text, "field 'themeName'");
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton'");
    target.saveButton = finder.castView(view, R.id.save_button, "field 'saveButton'");
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.cancel_button, "field 'cancelButton'");
  }

  /**
   * Clears the same seven fields that bind sets; a field added to bind but left out here would
   * keep its view after unbinding.
   */
  @Override public void unbind(T target) {
    target.leftArrow = null;
    target.rightArrow = null;
    target.themesPager = null;
    target.indicatorContainer = null;
    target.themeName = null;
    target.saveButton = null;
    target.cancelButton = null;
  }
}
