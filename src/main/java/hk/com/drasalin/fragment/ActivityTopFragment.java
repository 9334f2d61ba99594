/*
 * Shows one page's progress circle and an animated character for a date and activity type, which
 * the owner supplies through the setters before the view is built. The character's drawable is
 * found by a name built from a character prefix and an animation suffix, and tapping it posts a
 * command to switch between sport and sleep. When the page becomes visible it posts its date and
 * percentage and refreshes the circle and animation; when hidden it pauses the circle. Character
 * changes are handled only between onResume and onPause.
 */
package hk.com.drasalin.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.LargePercentCircleView;

import java.util.Date;

public class ActivityTopFragment extends Fragment {

    public static final String TAG="ActivityTopFragment";
    int currentActivityType;
    Date date;
    @Bind(R.id.activity_complete_percent_circle) LargePercentCircleView percentView;
    @Bind(R.id.top_part_middle_pic) ImageView middlePic;
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ArchonApplication.getInstance());
    int degree=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_top_view_pager, container, false);
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    private void initViews() {
        // The circle is capped at 360 degrees, while the posted percentage uses the raw degree.
        percentView.setDegree(degree>360?360:degree);
        initMiddlePic();
    }

    public void onEventMainThread(CommonEvents.CharacterChangedEvent event){
        showProperCharacter();
    }

    private void showProperCharacter() {
        int characterType= PersonalInfo.getPersonInfo().characterType;
        // When Util.isHKOrCNOrMO() returns false the type is forced to 0, which falls to the
        // default_ prefix.
        if(Util.isHKOrCNOrMO()==false)
            characterType=0;
        StringBuilder characterPicNameSb=new StringBuilder();
        switch (characterType){

            case 1:
                characterPicNameSb.append("horse_");
                break;
            case 2:
                characterPicNameSb.append("hero_");
                break;
            case 3:
                characterPicNameSb.append("sword_");
                break;
            case 4:
                characterPicNameSb.append("shadow_");
                break;
            case 5:
                characterPicNameSb.append("beke_");
                break;
            case 6:
                characterPicNameSb.append("macy_");
                break;
            default:
                characterPicNameSb.append("default_");
                break;
        }
        // In sport mode only a degree above 108 (30 percent of 360) picks the run animation; in
        // sleep mode any positive degree does. Example: type 2, sport, degree 200 gives
        // "hero_run_animation".
        if(currentActivityType==ActivityFragmentNewV2.SPORT_ACTIVITY_STATUS){
            if(degree>108){
                characterPicNameSb.append("run_animation");
            }else{
                characterPicNameSb.append("walk_animation");
            }
        }else{
            if(degree>0){
                characterPicNameSb.append("sleep_animation");
            }else{
                characterPicNameSb.append("wake_animation");
            }
        }

        String characterPicName = characterPicNameSb.toString();
        int resId = ArchonApplication.getInstance().getResources().getIdentifier(characterPicName, "drawable", ArchonApplication.getInstance().getPackageName());
        middlePic.setImageResource(resId);

        // The cast requires every drawable named this way to be an animation list.
        AnimationDrawable animDrawable= (AnimationDrawable) middlePic.getDrawable();

        animDrawable.setCallback(middlePic);
        // Restarting with setVisible(true, true) begins the animation from its first frame on each
        // call.
        animDrawable.setVisible(true, true);
        animDrawable.start();
    }

    private void initMiddlePic() {
        showProperCharacter();
        middlePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 asks for the sleep view and type 1 for the sport view; other values post
                // nothing.
                if (currentActivityType==0){
                    //need to switch to sleep view
                    Util.getEventBus().post(new CommonEvents.ActivityFragmentSwitchCommandEvents(ActivityFragmentNewV2.SLEEP_ACTIVITY_STATUS));
                }else if(currentActivityType==1){
                    Util.getEventBus().post(new CommonEvents.ActivityFragmentSwitchCommandEvents(ActivityFragmentNewV2.SPORT_ACTIVITY_STATUS));
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(date!=null){
                Util.getEventBus().post(new CommonEvents.ActivityFragmentPageInfoEvent(new Date(date.getTime()),100*degree/360));
            }
            if(percentView!=null){
                percentView.refresh();
            }

            if(middlePic!=null){
                showProperCharacter();
            }

        }else{
            if(percentView!=null){
                percentView.pause();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        // Unlike setUserVisibleHint, this assumes the views are bound.
        super.onResume();
        Util.getEventBus().register(this);
        showProperCharacter();
        percentView.refresh();
    }

    /**
     * Only stored; views pick it up at the next initViews or showProperCharacter.
     */
    public void setDegree(int degree){
        this.degree=degree;
    }

    public void setCurrentActivityType(int type){
        this.currentActivityType=type;
    }

    /**
     * Keeps its own copy of the argument, so later changes by the caller do not reach this page.
     */
    public void setDate(Date date) {
        this.date=new Date(date.getTime());
    }
}
