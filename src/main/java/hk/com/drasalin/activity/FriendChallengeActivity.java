/*
 * Shows the user's friend challenges in a list and routes taps to the detail, history and create
 * screens. onCreate binds the views and attaches the listeners. Each onResume registers on the
 * event bus, builds a fresh adapter and requests all friend challenges, and the result handler
 * stores the list and installs the adapter. The stored list is shared with the item-click
 * listener, which reads the challenge at the tapped position.
 */
package hk.com.drasalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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

public class FriendChallengeActivity extends BaseActivity {
    private static final String TAG = "FriendChallengeActivity";

    @Bind(R.id.friend_challenge_list_view)
    ListView challengeListView;

    @Bind(R.id.friend_challenge_create_button)
    ImageView createChallengeButton;

    @Bind(R.id.back_button)
    ImageView backButton;

    @Bind(R.id.friend_challenge_history_button)
    ImageView challengeHistoryButton;

    ChallengeAdapter challengeAdapter;
    /**
     * Null until the first result event; after that it holds the last delivered list, which the
     * next resume passes to its new adapter.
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

        challengeHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendChallengeActivity.this, FriendChallengeHistoryActivity.class));
            }
        });

        challengeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(FriendChallengeActivity.this, FriendChallengeDetailActivity.class);
                // The position indexes the same list given to the adapter, so a tap maps to the
                // challenge shown in that row; only its fid is passed on.
                i.putExtra("Challenge_detail_id", friendsChallengeList.get(position).fid);
                startActivity(i);
            }
        });

        createChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FriendChallengeActivity.this, FriendChallengeEditActivity.class);
                i.putExtra("FROM", 1);
                startActivity(i);
            }
        });

    }

    private void processIncomingIntent() {
        // Defaults to false, so only launches that set From_Notification to true trigger the
        // anonymous-login check.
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
        setContentView(R.layout.activity_friend_challenge);

        // Must follow setContentView, because binding looks the views up in that content, and must
        // precede initViews, which uses them.
        ButterKnife.bind(this);

        dataManager = DataManager.getDataManager();

        initViews();
        processIncomingIntent();
    }

    public void onEventMainThread(NetworkRequestResultEvents.FriendChallengeResultEvent e) {
        friendsChallengeList = e.friendsChallengeList;

        // The adapter built in onResume always exists here, since events arrive only between the
        // register in onResume and the unregister in onPause.
        challengeAdapter.setFriendsChallengeList(friendsChallengeList);
        // Setting the adapter again makes the ListView rebuild its rows from the list just stored.
        challengeListView.setAdapter(challengeAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        topProgressBar.setProgress(0);
        // Undoes the register in onResume, so results posted while paused do not reach this
        // activity.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);

        RelativeLayout mainContent = findViewById(R.id.activity_friend_challenge);
        mainContent.setBackgroundResource(R.drawable.bg);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Built with any list from an earlier result; the request below replaces it once its
        // result event arrives.
        challengeAdapter = new ChallengeAdapter(inflater, friendsChallengeList);

        NetworkManager.getInstance().requestAllFriendsChallenges();
    }
}
