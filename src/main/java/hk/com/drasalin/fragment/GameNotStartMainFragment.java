/*
 * Shows the pre-game screen with a guide button and a start button. onCreateView inflates the
 * layout, then initViews looks up the views, applies the content typeface and attaches the click
 * handlers. That order matters because the later steps use the fields the first one fills. The
 * guide button opens AISportGameGuidanceActivity. The start button acts only when a
 * StartButtonListener has been set, and then starts a new game before telling the listener.
 */
package hk.com.drasalin.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import hk.com.drasalin.R;
import hk.com.drasalin.activity.AISportGameGuidanceActivity;
import hk.com.drasalin.model.GameDataHelper;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

import java.util.Date;

public class GameNotStartMainFragment extends Fragment{

    TextView guideTv;
    TextView startTv;

    View guideButton;
    View startButton;

    ImageView centerImage;
    StartButtonListener listener;

    public interface StartButtonListener {
        void startTheGame();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ai_sport_not_start, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View root) {
        mappingViews(root);
        initFontStyle();
        setButtonClicklistener();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initFontStyle() {
        Typeface tf = Util.getContentTypeface(getActivity());
        guideTv.setTypeface(tf);
        startTv.setTypeface(tf);
    }

    private void mappingViews(View root) {
        guideButton = root.findViewById(R.id.achievement_guide);
        startButton = root.findViewById(R.id.achievement_start);
        guideTv = root.findViewById(R.id.achievement_guide_tv);
        startTv = root.findViewById(R.id.achievement_start_tv);
        centerImage = root.findViewById(R.id.training_img);
    }

    private void setButtonClicklistener() {
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AISportGameGuidanceActivity.class));
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing, not even starting the game. With one, the
                // new game and the server sync are requested before startTheGame runs.
                if(null != listener) {
                    startGame();
                    listener.startTheGame();
                }
            }
        });
    }

    private void startGame() {
        // Records a new game in the shared GameDataHelper, stamped with the current time, then
        // asks the NetworkManager instance to start syncing with the server.
        GameDataHelper.sharedInstance().startNewGame(new Date());
        NetworkManager.getInstance().startSyncServer();
    }

    public void setListener(StartButtonListener listener) {
        this.listener = listener;
    }
}
