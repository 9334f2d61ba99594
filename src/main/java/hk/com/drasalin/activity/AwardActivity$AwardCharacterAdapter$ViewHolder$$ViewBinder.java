/*
 * Binds one cell of the award character grid: it finds the star count text and the character image
 * in the item view, casts each to its holder field type and stores it, and unbind sets both back
 * to null.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class AwardActivity$AwardCharacterAdapter$ViewHolder$$ViewBinder<T extends AwardActivity.AwardCharacterAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.stars_num, "field 'starsNum'");
        target.starsNum = finder.castView(view, R.id.stars_num, "field 'starsNum'");
        view = finder.findRequiredView(source, R.id.character_image, "field 'characterImage'");
        target.characterImage = finder.castView(view, R.id.character_image, "field 'characterImage'");
    }

    /**
     * Leaves the holder with no references to its item's views.
     */
    @Override public void unbind(T target) {
        target.starsNum = null;
        target.characterImage = null;
    }
}
