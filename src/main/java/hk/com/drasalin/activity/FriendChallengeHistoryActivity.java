/*
 * Lists the user's ended friend challenges, showing a label when there are none, and opens the
 * detail screen for a tapped row. onCreate binds the views and sets the back and item listeners.
 * Each onResume registers on the event bus, creates a fresh adapter and requests all ended friend
 * challenges, and the result handler stores the list and installs the adapter. The item-click
 * listener reads the stored list to find the tapped challenge's fid.
 */
package hk.com.drasalin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.adapter.ChallengeAdapter;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.FriendsChallenge;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

import java.util.List;

public class FriendChallengeHistoryActivity extends BaseActivity {
    private static final String TAG = "FriendChallengeHistoryActivity";

    @Bind(R.id.friend_challenge_history_list_view)
    ListView challengeListView;

    @Bind(R.id.back_button)
    ImageView backButton;

    @Bind(R.id.no_challenge_history_label)
    TextView noChallengeHistoryLabel;

    ChallengeAdapter challengeAdapter;
    /**
     * Null until the first ended-challenge result; the item listener indexes it by row position,
     * matching the order given to the adapter.
     */
    List<FriendsChallenge> friendsChallengeList;

    DataManager dataManager;

    private void initViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        challengeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(FriendChallengeHistoryActivity.this, FriendChallengeDetailActivity.class);
                i.putExtra("Challenge_detail_id", friendsChallengeList.get(position).fid);
                startActivity(i);
            }
        });
    }

    @SuppressLint("LongLogTag")
    private void processIncomingIntent() {
        // Only an explicit true for From_Notification triggers the login prompt for anonymous
        // users.
        boolean fromNotification = getIntent().getBooleanExtra("From_Notification", false);
        if (fromNotification) {
            showLoginAlertIfAnonymous();
        }
    }

    /*
    lifecycle methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_challenge_history);

        // Binding must come after setContentView and before initViews, which dereferences the
        // bound views.
        ButterKnife.bind(this);

        dataManager = DataManager.getDataManager();

        initViews();
        processIncomingIntent();
    }

    /**
     * Runs only while registered, between onResume and onPause. An empty list shows the label and
     * empties the list view.
     */
    public void onEventMainThread(NetworkRequestResultEvents.EndedFriendChallengeResultEvent e) {
        friendsChallengeList = e.friendsChallengeList;

        // Both branches install the same adapter with the new list, and only the label's
        // visibility depends on the size: GONE for one or more challenges.
        if (friendsChallengeList.size() > 0) {
            noChallengeHistoryLabel.setVisibility(View.GONE);
            challengeAdapter.setFriendsChallengeList(friendsChallengeList);
            // Setting the adapter again makes the ListView rebuild its rows from the new list.
            challengeListView.setAdapter(challengeAdapter);
        }
        else {
            noChallengeHistoryLabel.setVisibility(View.VISIBLE);
            challengeAdapter.setFriendsChallengeList(friendsChallengeList);
            challengeListView.setAdapter(challengeAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        topProgressBar.setProgress(0);
        // Undoes the register in onResume, so results arriving while paused never reach the
        // handler.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);

        RelativeLayout mainContent = findViewById(R.id.activity_friend_challenge_history);
        mainContent.setBackgroundResource(R.drawable.bg);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Recreated on every resume, before the request is sent, so the handler always finds an
        // adapter to fill.
        challengeAdapter = new ChallengeAdapter(inflater, friendsChallengeList);

        NetworkManager.getInstance().requestAllEndedFriendsChallenges();
    }
}
