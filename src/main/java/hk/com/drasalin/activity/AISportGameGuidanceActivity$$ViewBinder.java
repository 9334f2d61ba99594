/*
 * Binds the guidance screen's two annotated fields. bind finds each required view by id and casts
 * it into the target field. unbind sets both fields back to null so the activity no longer holds
 * the views.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class AISportGameGuidanceActivity$$ViewBinder<T extends AISportGameGuidanceActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field description is what ButterKnife reports in its error if the view is
        // missing from the layout.
        view = finder.findRequiredView(source, R.id.parent_children_game_level_list, "field 'parentChildrenGameLevelList'");
        target.parentChildrenGameLevelList = finder.castView(view, R.id.parent_children_game_level_list, "field 'parentChildrenGameLevelList'");
        view = finder.findRequiredView(source, R.id.title_parent, "field 'conditionListTitle'");
        target.conditionListTitle = finder.castView(view, R.id.title_parent, "field 'conditionListTitle'");
    }

    @Override
    public void unbind(T target) {
        target.parentChildrenGameLevelList = null;
        target.conditionListTitle = null;
    }
}
