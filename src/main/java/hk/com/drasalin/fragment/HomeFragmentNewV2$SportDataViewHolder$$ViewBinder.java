/*
 * Binds the sixteen fields of SportDataViewHolder for whichever of the three item layouts the
 * holder was inflated from. Every view except the click area is looked up with findOptionalView,
 * so a layout that lacks one leaves that field null instead of failing. castView still checks the
 * type of any view that is found, and unbind clears all sixteen fields.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class HomeFragmentNewV2$SportDataViewHolder$$ViewBinder<T extends HomeFragmentNewV2.SportDataViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description is null because an absent optional view is not an error; casting a null view
    // yields null, which becomes the field's value.
    view = finder.findOptionalView(source, R.id.sport_type_icon, null);
    target.iconView = finder.castView(view, R.id.sport_type_icon, "field 'iconView'");
    view = finder.findOptionalView(source, R.id.sport_type_label, null);
    target.sportTypeLabel = finder.castView(view, R.id.sport_type_label, "field 'sportTypeLabel'");
    view = finder.findOptionalView(source, R.id.sport_type_label_top, null);
    target.sportTypeLabelTop = finder.castView(view, R.id.sport_type_label_top, "field 'sportTypeLabelTop'");
    view = finder.findOptionalView(source, R.id.sport_type_text, null);
    target.sportTypeText = finder.castView(view, R.id.sport_type_text, "field 'sportTypeText'");
    view = finder.findOptionalView(source, R.id.sport_type_text2, null);
    target.sportTypeText2 = finder.castView(view, R.id.sport_type_text2, "field 'sportTypeText2'");
    view = finder.findOptionalView(source, R.id.arc_view, null);
    target.arcView = finder.castView(view, R.id.arc_view, "field 'arcView'");
    view = finder.findOptionalView(source, R.id.middle_text, null);
    target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
    view = finder.findOptionalView(source, R.id.left_text, null);
    target.leftText = finder.castView(view, R.id.left_text, "field 'leftText'");
    view = finder.findOptionalView(source, R.id.right_text, null);
    target.rightText = finder.castView(view, R.id.right_text, "field 'rightText'");
    view = finder.findOptionalView(source, R.id.center_text, null);
    target.centerText = finder.castView(view, R.id.center_text, "field 'centerText'");
    view = finder.findOptionalView(source, R.id.bottom_text_1_left, null);
    target.bottomTextLeft1 = finder.castView(view, R.id.bottom_text_1_left, "field 'bottomTextLeft1'");
    view = finder.findOptionalView(source, R.id.bottom_text_1_right, null);
    target.bottomTextRight1 = finder.castView(view, R.id.bottom_text_1_right, "field 'bottomTextRight1'");
    view = finder.findOptionalView(source, R.id.bottom_text_2_left, null);
    target.bottomTextLeft2 = finder.castView(view, R.id.bottom_text_2_left, "field 'bottomTextLeft2'");
    view = finder.findOptionalView(source, R.id.bottom_text_2_right, null);
    target.bottomTextRight2 = finder.castView(view, R.id.bottom_text_2_right, "field 'bottomTextRight2'");
    view = finder.findOptionalView(source, R.id.pie_chart, null);
    target.pieChart = finder.castView(view, R.id.pie_chart, "field 'pieChart'");
    // Required in every layout because ListAdapter.onBindViewHolder attaches the item click
    // listener to it for each item.
    view = finder.findRequiredView(source, R.id.click_area, "field 'clickAreaView'");
    // No cast is needed, since the field is declared as a plain View.
    target.clickAreaView = view;
  }

  @Override public void unbind(T target) {
    target.iconView = null;
    target.sportTypeLabel = null;
    target.sportTypeLabelTop = null;
    target.sportTypeText = null;
    target.sportTypeText2 = null;
    target.arcView = null;
    target.middleText = null;
    target.leftText = null;
    target.rightText = null;
    target.centerText = null;
    target.bottomTextLeft1 = null;
    target.bottomTextRight1 = null;
    target.bottomTextLeft2 = null;
    target.bottomTextRight2 = null;
    target.pieChart = null;
    target.clickAreaView = null;
  }
}
