/*
 * Lets the user pick one of ten characters: each box and each tick image carries a numeric tag,
 * and the tapped box's tag is the chosen type. onCreate loads the stored type from PersonalInfo
 * and shows its tick. Taps change only the in-memory characterType and the visible tick. The
 * choice is written back through DataManager when the back button is clicked, which system back
 * also triggers. The activity registers with the event bus in onResume and unregisters in onPause.
 */
package hk.com.drasalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

import java.util.List;

public class CharacterActivity extends BaseActivity {

    /**
     * A box's tag must equal its tick's tag for the right tick to appear, because the selected
     * type comes from the box and is matched against tick tags.
     */
    @Bind({
            R.id.characters_default_box, R.id.characters_beke_box,
            R.id.characters_macy_box, R.id.characters_horse_box, R.id.characters_hua_box,
            R.id.characters_shadow_box, R.id.characters_dad_box, R.id.characters_girl_box,
            R.id.characters_mom_box, R.id.characters_boy_box
    })
    List<LinearLayout> characterBoxes;
    @Bind({
            R.id.characters_default_tick, R.id.characters_beke_tick,
            R.id.characters_macy_tick, R.id.characters_horse_tick, R.id.characters_hua_tick,
            R.id.characters_shadow_tick, R.id.characters_dad_tick, R.id.characters_girl_tick,
            R.id.characters_mom_tick, R.id.characters_boy_tick
    })
    List<ImageView> characterTicks;
    @Bind(R.id.back_button)
    ImageView backButton;

    /**
     * Pending selection: it starts as the stored value and is persisted only by
     * onBackButtonClicked.
     */
    int characterType;

    /**
     * Shows every tick whose tag parses to selected and hides the rest with INVISIBLE, which keeps
     * their layout space; for example, selected 3 shows the tick tagged "3", while a value
     * matching no tag hides them all. A tick with a non-String or non-numeric tag throws.
     */
    private void showCharacterSelectedTick(int selected) {
        for (ImageView imageView: characterTicks) {
            int type = Integer.parseInt((String)imageView.getTag());
            imageView.setVisibility((selected == type) ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @OnClick(R.id.back_button)
    public void onBackButtonClicked(View view) {
        // Copies the pending choice into the stored personal info before saving it, then closes
        // the screen.
        PersonalInfo info = PersonalInfo.getPersonInfo();
        info.characterType = characterType;
        DataManager.getDataManager().savePersoninfoWithLock(info);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Routes system back through the back button's handler so the selection is saved the same
        // way.
        backButton.performClick();
    }

    @OnClick({
            R.id.characters_default_box, R.id.characters_beke_box,
            R.id.characters_macy_box, R.id.characters_horse_box, R.id.characters_hua_box,
            R.id.characters_shadow_box, R.id.characters_dad_box, R.id.characters_girl_box,
            R.id.characters_mom_box, R.id.characters_boy_box
    })
    public void onCharacterBoxesClicked(View view) {
        // The tag string is the type, so tag "5" gives 5; nothing is saved until back is used.
        int type = Integer.parseInt((String)view.getTag());
        showCharacterSelectedTick(type);
        characterType = type;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout, and must precede showCharacterSelectedTick, which iterates characterTicks.
        ButterKnife.bind(this);
        PersonalInfo info = PersonalInfo.getPersonInfo();
        characterType = info.characterType;
        showCharacterSelectedTick(characterType);
    }

    @Override
    public void onPause() {
        super.onPause();
        topProgressBar.setProgress(0);
        // Balances the register in onResume, so the activity receives no bus events while paused.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);
        RelativeLayout parent = findViewById(R.id.activity_character);
        parent.setBackgroundResource(R.drawable.bg);
    }
}
