/*
 * Connects the award screen's layout to AwardActivity. bind looks up each required view by
 * resource id, casts it to the field's declared type and stores it on the activity, and it wires
 * click listeners that forward to the activity's handler methods. Views that only carry a click
 * handler are not stored anywhere. Lists of views are built last, in a fixed id order that the
 * activity later indexes by position. unbind clears every stored field so the activity stops
 * referencing its views, while the listeners stay attached to the views.
 */
package hk.com.drasalin.activity;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

/**
 * Works only for AwardActivity or a subclass, and every field and handler it touches must stay
 * non-private in AwardActivity, since this class assigns and calls them directly from the same
 * package.
 */
public class AwardActivity$$ViewBinder<T extends AwardActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once for each binding, with source being the object whose view hierarchy is searched.
     * Every lookup uses findRequiredView, so a missing id stops binding with an exception whose
     * message includes the quoted description, such as "field 'starsText'". Binding fails at the
     * first missing view, so the fields after it are left unset.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each castView or setOnClickListener call must
        // come right after the lookup of its own view.
        View view;
        view = finder.findRequiredView(source, R.id.std_num, "field 'studentNumberText'");
        // castView casts to the field's declared type, here TextView, and reports the same
        // description if the layout holds a view of another class under that id.
        target.studentNumberText = finder.castView(view, R.id.std_num, "field 'studentNumberText'");
        view = finder.findRequiredView(source, R.id.stars, "field 'starsText'");
        target.starsText = finder.castView(view, R.id.stars, "field 'starsText'");
        view = finder.findRequiredView(source, R.id.character_level, "field 'characterLevelText'");
        target.characterLevelText = finder.castView(view, R.id.character_level, "field 'characterLevelText'");
        view = finder.findRequiredView(source, R.id.level_from, "field 'levelFromText'");
        target.levelFromText = finder.castView(view, R.id.level_from, "field 'levelFromText'");
        view = finder.findRequiredView(source, R.id.level_to, "field 'levelToText'");
        target.levelToText = finder.castView(view, R.id.level_to, "field 'levelToText'");
        view = finder.findRequiredView(source, R.id.overlay_container, "field 'overLayContainer'");
        // overLayContainer is declared as a plain View, so the found view is stored without a
        // cast; the two overlay layouts below and testPanel are handled the same way.
        target.overLayContainer = view;
        view = finder.findRequiredView(source, R.id.overlay_character_layout, "field 'overlayCharacterLayout'");
        target.overlayCharacterLayout = view;
        view = finder.findRequiredView(source, R.id.overlay_list_layout, "field 'overlayListLayout'");
        target.overlayListLayout = view;
        view = finder.findRequiredView(source, R.id.level_bar, "field 'levelSeekBar'");
        // The layout must hold an AppCompatSeekBar under this id, because the activity animates
        // its progress property.
        target.levelSeekBar = finder.castView(view, R.id.level_bar, "field 'levelSeekBar'");
        view = finder.findRequiredView(source, R.id.character_recyclerview, "field 'characterRecyclerView'");
        // Both recycler views get their adapters and grid layout managers later, in the activity's
        // init, not here.
        target.characterRecyclerView = finder.castView(view, R.id.character_recyclerview, "field 'characterRecyclerView'");
        view = finder.findRequiredView(source, R.id.list_recyclerview, "field 'listRecycerView'");
        target.listRecycerView = finder.castView(view, R.id.list_recyclerview, "field 'listRecycerView'");
        view = finder.findRequiredView(source, R.id.target_steps, "field 'targetSteps'");
        target.targetSteps = finder.castView(view, R.id.target_steps, "field 'targetSteps'");
        view = finder.findRequiredView(source, R.id.target_mvpa, "field 'targetMvpa'");
        target.targetMvpa = finder.castView(view, R.id.target_mvpa, "field 'targetMvpa'");
        view = finder.findRequiredView(source, R.id.viewKonfetti, "field 'viewKonfetti'");
        // Cast to KonfettiView, which the activity uses to stream star particles when a level
        // transition plays.
        target.viewKonfetti = finder.castView(view, R.id.viewKonfetti, "field 'viewKonfetti'");
        view = finder.findRequiredView(source, R.id.cny_special_award_overlay, "field 'cnySpecialAwardLayout'");
        // The four overlay fields are ConstraintLayouts in the activity, so each is cast to that
        // type; the activity opens and closes them by changing their visibility.
        target.cnySpecialAwardLayout = finder.castView(view, R.id.cny_special_award_overlay, "field 'cnySpecialAwardLayout'");
        view = finder.findRequiredView(source, R.id.easter_special_award_overlay, "field 'easterSpecialAwardLayout'");
        target.easterSpecialAwardLayout = finder.castView(view, R.id.easter_special_award_overlay, "field 'easterSpecialAwardLayout'");
        view = finder.findRequiredView(source, R.id.final_special_award_overlay, "field 'finalSpecialAwardLayout'");
        target.finalSpecialAwardLayout = finder.castView(view, R.id.final_special_award_overlay, "field 'finalSpecialAwardLayout'");
        view = finder.findRequiredView(source, R.id.award_collections_overlay, "field 'awardCollectionsLayout'");
        target.awardCollectionsLayout = finder.castView(view, R.id.award_collections_overlay, "field 'awardCollectionsLayout'");
        // The description names both the field and the handler because this one view fills both
        // roles; the other two special award views and the treasure box are bound the same way.
        view = finder.findRequiredView(source, R.id.special_award_1, "field 'specialAward1' and method 'onSpecialAwardClicked'");
        target.specialAward1 = finder.castView(view, R.id.special_award_1, "field 'specialAward1'");
        // Clicks pass through DebouncingOnClickListener, which drops a tap that arrives before its
        // posted re-enable has run, so a rapid double tap reaches the handler only once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        // The clicked view is passed on so onSpecialAwardClicked can tell the
                        // three award views apart by id and open the matching overlay.
                        target.onSpecialAwardClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.special_award_2, "field 'specialAward2' and method 'onSpecialAwardClicked'");
        target.specialAward2 = finder.castView(view, R.id.special_award_2, "field 'specialAward2'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onSpecialAwardClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.special_award_3, "field 'specialAward3' and method 'onSpecialAwardClicked'");
        target.specialAward3 = finder.castView(view, R.id.special_award_3, "field 'specialAward3'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onSpecialAwardClicked(p0);
                    }
                });
        // treasureBoxBtn is stored so the activity can hide it, and its clicks are forwarded as
        // well.
        view = finder.findRequiredView(source, R.id.treasure_box, "field 'treasureBoxBtn' and method 'onTreasureBoxClicked'");
        target.treasureBoxBtn = finder.castView(view, R.id.treasure_box, "field 'treasureBoxBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        // onTreasureBoxClicked takes no argument, so the clicked view is not
                        // passed on.
                        target.onTreasureBoxClicked();
                    }
                });
        // testPanel is stored but gets no listener; the activity only changes its visibility.
        view = finder.findRequiredView(source, R.id.test_panel, "field 'testPanel'");
        target.testPanel = view;
        // character_button and list_button have no field; their views are used only to attach
        // listeners, so unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.character_button, "method 'onButtonClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        // Both buttons call onButtonClicked, which switches on the view id to
                        // decide which overlay panel to show.
                        target.onButtonClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.list_button, "method 'onButtonClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onButtonClicked(p0);
                    }
                });
        // save_debug_star forwards to a handler that takes no view and only logs a warning.
        view = finder.findRequiredView(source, R.id.save_debug_star, "method 'onSaveDebugStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onSaveDebugStarClicked();
                    }
                });
        // This one close button hides the whole overlay container, whichever panel is open inside
        // it.
        view = finder.findRequiredView(source, R.id.overlay_close_button, "method 'onOverLayCloseButtonClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onOverLayCloseButtonClicked();
                    }
                });
        // Each of the six inventory views passes itself on, and the activity maps its id to
        // category 1 through 6, so inventory_3 selects category 3.
        view = finder.findRequiredView(source, R.id.inventory_1, "method 'onInventoryClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onInventoryClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.inventory_2, "method 'onInventoryClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onInventoryClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.inventory_3, "method 'onInventoryClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onInventoryClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.inventory_4, "method 'onInventoryClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onInventoryClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.inventory_5, "method 'onInventoryClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onInventoryClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.inventory_6, "method 'onInventoryClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onInventoryClicked(p0);
                    }
                });
        // All four close buttons share onSpecialAwardCloseButtonClicked, which hides only the
        // overlay that matches the clicked id.
        view = finder.findRequiredView(source, R.id.cny_special_award_close_btn, "method 'onSpecialAwardCloseButtonClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onSpecialAwardCloseButtonClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.easter_special_award_close_btn, "method 'onSpecialAwardCloseButtonClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onSpecialAwardCloseButtonClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.final_special_award_close_btn, "method 'onSpecialAwardCloseButtonClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onSpecialAwardCloseButtonClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.award_collections_close_btn, "method 'onSpecialAwardCloseButtonClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onSpecialAwardCloseButtonClicked(p0);
                    }
                });
        // The set-star buttons pass the view so the activity can read its tag as an absolute star
        // count; when the tag is neither a String nor an Integer, the count becomes 1.
        view = finder.findRequiredView(source, R.id.set_star_1, "method 'onSetStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onSetStarClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.set_star_2, "method 'onSetStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onSetStarClicked(p0);
                    }
                });
        // The eight edit-star buttons share one handler. It reads each view's tag as a star delta,
        // uses 1 when there is no usable tag, and clamps the result between 1 and
        // AwardLevelHelper.MAX_STARS.
        view = finder.findRequiredView(source, R.id.edit_star_1, "method 'onEditStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onEditStarClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.edit_star_2, "method 'onEditStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onEditStarClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.edit_star_3, "method 'onEditStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onEditStarClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.edit_star_4, "method 'onEditStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onEditStarClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.edit_star_5, "method 'onEditStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onEditStarClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.edit_star_6, "method 'onEditStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onEditStarClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.edit_star_7, "method 'onEditStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onEditStarClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.edit_star_8, "method 'onEditStarClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onEditStarClicked(p0);
                    }
                });
        // Each list is built in id order, so index 0 is character_image_1 and index 1 is
        // character_image_2. The activity picks slot index % 2 when it alternates between the two
        // images, and the lists below are used the same way.
        target.characterImageList = ButterKnife.Finder.listOf(
                finder.<ImageView>findRequiredView(source, R.id.character_image_1, "field 'characterImageList'"), finder.<ImageView>findRequiredView(source, R.id.character_image_2, "field 'characterImageList'"));
        target.backgroundImageList = ButterKnife.Finder.listOf(
                finder.<ImageView>findRequiredView(source, R.id.background_1, "field 'backgroundImageList'"), finder.<ImageView>findRequiredView(source, R.id.background_2, "field 'backgroundImageList'"));
        // The two video views are requested as TextureView. The activity keys its media players by
        // each view's position in this list, 0 or 1.
        target.backgroundVideoList = ButterKnife.Finder.listOf(
                finder.<TextureView>findRequiredView(source, R.id.video_background_1, "field 'backgroundVideoList'"), finder.<TextureView>findRequiredView(source, R.id.video_background_2, "field 'backgroundVideoList'"));
        // inventory_1 to inventory_6 are looked up a second time here. The same views already
        // carry click listeners from above, and this list lets the activity set the selected state
        // on all six by index.
        target.inventoryImageList = ButterKnife.Finder.listOf(
                finder.<ImageView>findRequiredView(source, R.id.inventory_1, "field 'inventoryImageList'"), finder.<ImageView>findRequiredView(source, R.id.inventory_2, "field 'inventoryImageList'"), finder.<ImageView>findRequiredView(source, R.id.inventory_3, "field 'inventoryImageList'"), finder.<ImageView>findRequiredView(source, R.id.inventory_4, "field 'inventoryImageList'"), finder.<ImageView>findRequiredView(source, R.id.inventory_5, "field 'inventoryImageList'"), finder.<ImageView>findRequiredView(source, R.id.inventory_6, "field 'inventoryImageList'"));
        // These are the icons inside each inventory slot; the activity shows or hides them by
        // index according to the current animal.
        target.inventoryInnerImageList = ButterKnife.Finder.listOf(
                finder.<ImageView>findRequiredView(source, R.id.inventory_inner_image_1, "field 'inventoryInnerImageList'"), finder.<ImageView>findRequiredView(source, R.id.inventory_inner_image_2, "field 'inventoryInnerImageList'"), finder.<ImageView>findRequiredView(source, R.id.inventory_inner_image_3, "field 'inventoryInnerImageList'"), finder.<ImageView>findRequiredView(source, R.id.inventory_inner_image_4, "field 'inventoryInnerImageList'"), finder.<ImageView>findRequiredView(source, R.id.inventory_inner_image_5, "field 'inventoryInnerImageList'"), finder.<ImageView>findRequiredView(source, R.id.inventory_inner_image_6, "field 'inventoryInnerImageList'"));
    }

    /**
     * Clears every field that bind assigned, the lists included, so the activity holds no view
     * references after unbinding. The click listeners set in bind stay on the views.
     */
    @Override public void unbind(T target) {
        target.studentNumberText = null;
        target.starsText = null;
        target.characterLevelText = null;
        target.levelFromText = null;
        target.levelToText = null;
        target.overLayContainer = null;
        target.overlayCharacterLayout = null;
        target.overlayListLayout = null;
        target.levelSeekBar = null;
        target.characterRecyclerView = null;
        target.listRecycerView = null;
        target.targetSteps = null;
        target.targetMvpa = null;
        target.viewKonfetti = null;
        target.cnySpecialAwardLayout = null;
        target.easterSpecialAwardLayout = null;
        target.finalSpecialAwardLayout = null;
        target.awardCollectionsLayout = null;
        target.specialAward1 = null;
        target.specialAward2 = null;
        target.specialAward3 = null;
        target.treasureBoxBtn = null;
        target.testPanel = null;
        target.characterImageList = null;
        target.backgroundImageList = null;
        target.backgroundVideoList = null;
        target.inventoryImageList = null;
        target.inventoryInnerImageList = null;
    }
}
