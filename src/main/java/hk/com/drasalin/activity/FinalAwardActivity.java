/*
 * Shows a closing award screen whose message and background colour depend on whether AwardHelper
 * reports that the final award was earned. Closing it, by the button or by the back key, finishes
 * this screen and opens AwardActivity with on_sync_complete set to true.
 */
package hk.com.drasalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.R;
import hk.com.drasalin.helper.AwardHelper;

public class FinalAwardActivity extends BaseActivity {
    private static final String TAG = "AwardSpecialActivity";
    @Bind(R.id.background)
    ImageView backgroundImage;
    @Bind(R.id.close_btn)
    ImageButton closeButton;
    @Bind(R.id.message)
    TextView message;

    @OnClick(R.id.close_btn)
    public void onCloseButtonClicked() {
        // Sends the button through the same exit path as the back key.
        onBackPressed();
    }

    /**
     * super.onBackPressed is not called; this screen finishes itself, and CLEAR_TOP brings an
     * existing AwardActivity in the task forward, closing the activities above it, rather than
     * stacking a new one.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, AwardActivity.class);
        intent.putExtra("on_sync_complete", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_award);
        ButterKnife.bind(this);

        // set text and background
        if (AwardHelper.hasFinalAward()) {
            message.setText(R.string.y2023_met_final_target);
            backgroundImage.setBackgroundResource(R.color.y2023_final_award_color);
        } else {
            message.setText(R.string.y2023_missed_final_target);
            backgroundImage.setBackgroundResource(R.color.y2023_final_award_consolation_color);
        }
    }
}
