/*
 * Shows a single start button. Tapping it sends an ACTION_VIEW intent for a fixed web address, and
 * the system chooses an app, such as a browser, to open it.
 */
package hk.com.drasalin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.R;

public class PumentongActivity extends BaseActivity {

    @Bind(R.id.start_btn)
    Button startBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pumentong);
        // Must follow setContentView, because the views it looks up exist only after the layout is
        // inflated.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.start_btn)
    public void onStartBtnClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/zh/app-video-taichee"));
        startActivity(i);
    }
}
