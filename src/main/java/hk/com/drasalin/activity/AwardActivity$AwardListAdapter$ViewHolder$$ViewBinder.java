/*
 * Binds one row of the award list: each of the six views is found by id in the item view, cast to
 * the holder's field type and stored, failing with an exception that names the field if a view is
 * missing. unbind clears all six.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class AwardActivity$AwardListAdapter$ViewHolder$$ViewBinder<T extends AwardActivity.AwardListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.award_list_date, "field 'dateText'");
        target.dateText = finder.castView(view, R.id.award_list_date, "field 'dateText'");
        view = finder.findRequiredView(source, R.id.award_list_week, "field 'weekText'");
        target.weekText = finder.castView(view, R.id.award_list_week, "field 'weekText'");
        view = finder.findRequiredView(source, R.id.award_list_score, "field 'scoreText'");
        target.scoreText = finder.castView(view, R.id.award_list_score, "field 'scoreText'");
        // The three star images are separate fields, one for each kind of daily star, so the list
        // adapter can show or hide each of them on its own.
        view = finder.findRequiredView(source, R.id.award_list_star_1, "field 'starImage1'");
        target.starImage1 = finder.castView(view, R.id.award_list_star_1, "field 'starImage1'");
        view = finder.findRequiredView(source, R.id.award_list_star_2, "field 'starImage2'");
        target.starImage2 = finder.castView(view, R.id.award_list_star_2, "field 'starImage2'");
        view = finder.findRequiredView(source, R.id.award_list_star_3, "field 'starImage3'");
        target.starImage3 = finder.castView(view, R.id.award_list_star_3, "field 'starImage3'");
    }

    /**
     * Clears the fields so the holder no longer references its row's views.
     */
    @Override public void unbind(T target) {
        target.dateText = null;
        target.weekText = null;
        target.scoreText = null;
        target.starImage1 = null;
        target.starImage2 = null;
        target.starImage3 = null;
    }
}
