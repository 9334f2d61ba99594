/*
 * Inflates the games layout, binds its views, then stores the inflater, runs initViews and builds
 * the challenge detail helper, all through members inherited from BaseGameFragment.
 */
package hk.com.drasalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.view.FriendChallengeDetailViewHelper;

public class GamesFragment extends BaseGameFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        // Binding comes first so views bound from this layout are already set before initViews
        // runs.
        ButterKnife.bind(this, view);
        this.inflater = inflater;
        initViews();
        friendChallengeDetailViewHelper = new FriendChallengeDetailViewHelper(getActivity());
        return view;
    }

}
