/*
 * Binds the splash logo into SplashActivity's splashLogo field by id and clears it on unbind;
 * findRequiredView fails if the layout lacks that id.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class SplashActivity$$ViewBinder<T extends  hk.com.drasalin.activity.SplashActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.splash_logo, "field 'splashLogo'");
        target.splashLogo = finder.castView(view, R.id.splash_logo, "field 'splashLogo'");
    }

    @Override public void unbind(T target) {
        target.splashLogo = null;
    }
}
