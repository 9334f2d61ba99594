/*
 * Binds the image view, the ViewPager2 and the placeholder view of a GameMainActivity to its
 * fields, and unbind clears all three.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class GameMainActivity$$ViewBinder<T extends GameMainActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_iv, "field 'mainIv'");
    target.mainIv = finder.castView(view, R.id.main_iv, "field 'mainIv'");
    view = finder.findRequiredView(source, R.id.main_iv_pager, "field 'mainIvPager'");
    target.mainIvPager = finder.castView(view, R.id.main_iv_pager, "field 'mainIvPager'");
    view = finder.findRequiredView(source, R.id.top_buttons_ph, "field 'topButtonPlaceHolder'");
    // No cast is needed because the field is declared as a plain View.
    target.topButtonPlaceHolder = view;
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields set in bind.
    target.mainIv = null;
    target.mainIvPager = null;
    target.topButtonPlaceHolder = null;
  }
}
