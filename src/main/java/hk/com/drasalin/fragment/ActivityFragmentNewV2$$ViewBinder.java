/*
 * Wires the fragment's ViewPager and date label from its layout into the viewPager and
 * dateSelector fields through ButterKnife's Finder, and nulls both again on unbind. Each lookup is
 * required, and the quoted field name is used in any error raised during lookup or cast.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class ActivityFragmentNewV2$$ViewBinder<T extends hk.com.drasalin.fragment.ActivityFragmentNewV2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.activity_date_selector, "field 'dateSelector'");
    target.dateSelector = (TextView) finder.castView(view, R.id.activity_date_selector, "field 'dateSelector'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.dateSelector = null;
  }
}
