/*
 * Second pairing screen: reads the device type and fromSetting flag from the launching intent,
 * shows a matching demo picture and instruction text, and offers a confirm button to
 * DevicePair3Activity. For some types it also shows a firmware update button that opens
 * UpgradeFirmwareActivity. onCreate binds views, then showProperViewsByType loads the extras and
 * fills the screen, then initViews attaches listeners that read deviceType and fromSetting at
 * click time. Event bus registration lasts from onResume to onPause.
 */
package hk.com.drasalin.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.utils.Util;

public class DevicePair2Activity extends BaseActivity {
    private static final String TAG = "DevicePair2Activity";

    @Bind(R.id.confirm_button)
    Button confirmButton;

    @Bind(R.id.btn_firmware_update)
    Button firmwareUpdateBtn;

    @Bind(R.id.instruction_big_text)
    TextView instructionLabel;

    @Bind(R.id.pair_device_demo_pic)
    ImageView pairDeviceDemoPic;

    /**
     * From the intent extra, false when absent; forwarded to DevicePair3Activity but not to the
     * firmware update screen.
     */
    boolean fromSetting;

    /**
     * One of DevicePair1Activity's DEVICE_ codes; 1 (DEVICE_L28H) when the extra is absent.
     */
    int deviceType;

    private void initViews() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePair2Activity.this, DevicePair3Activity.class);
                intent.putExtra(DevicePair1Activity.EXTRA_DEVICE_TYPE, deviceType);
                intent.putExtra(DevicePair1Activity.SETTING_TO_PAIR_ATY, fromSetting);
                startActivity(intent);
            }
        });

        firmwareUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePair2Activity.this, UpgradeFirmwareActivity.class);
                intent.putExtra(DevicePair1Activity.EXTRA_DEVICE_TYPE, deviceType);
                startActivity(intent);
            }
        });
    }

    /**
     * AA01 shares the 28H instruction string; only the picture differs.
     */
    private void showAA01Instructions() {
        pairDeviceDemoPic.setImageResource(R.drawable.device_activity01_aa01);
        instructionLabel.setText(R.string.pair_device_28h_instructions);
    }

    private void showBikeInstructions() {
        pairDeviceDemoPic.setImageResource(R.drawable.device_bike01);
        instructionLabel.setText(R.string.pair_bike_instructions);
    }

    /**
     * Hides the firmware button first, so only the cases that show it again leave it visible:
     * L28H, AM03, L38T, AM04 and AA01. For example, type 2 (L28C) sets its own picture and text
     * with the button hidden, while type 4 (jumping rope) or an unknown code such as 9 changes
     * only the button and keeps the layout's picture and text.
     */
    private void showInstructionsByType(int type) {
        firmwareUpdateBtn.setVisibility(View.INVISIBLE);
        switch (type) {
            case DevicePair1Activity.DEVICE_L28H:
                showL28HInstructions();
                firmwareUpdateBtn.setVisibility(View.VISIBLE);
                // The OR keeps the button's existing paint flags and adds underlining.
                firmwareUpdateBtn.setPaintFlags(firmwareUpdateBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            // AM03, L38T and AM04 fall through to the same picture and text.
            case DevicePair1Activity.DEVICE_AM03:
            case DevicePair1Activity.DEVICE_L38T:
            case DevicePair1Activity.DEVICE_AM04:
                showL38TInstructions();
                firmwareUpdateBtn.setVisibility(View.VISIBLE);
                firmwareUpdateBtn.setPaintFlags(firmwareUpdateBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            case DevicePair1Activity.DEVICE_AA01:
                showAA01Instructions();
                firmwareUpdateBtn.setVisibility(View.VISIBLE);
                firmwareUpdateBtn.setPaintFlags(firmwareUpdateBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            case DevicePair1Activity.DEVICE_L28C:
                showL28CInstructions();
                break;

            case DevicePair1Activity.DEVICE_JUMPING_ROPE:
                break;

            case DevicePair1Activity.DEVICE_BIKING:
                showBikeInstructions();
                break;
        }
    }

    private void showL28CInstructions() {
        pairDeviceDemoPic.setImageResource(R.drawable.device_activity01);
        instructionLabel.setText(R.string.pair_device_28c_instructions);
    }

    private void showL28HInstructions() {
        pairDeviceDemoPic.setImageResource(R.drawable.device_activity01_28h);
        instructionLabel.setText(R.string.pair_device_28h_instructions);
    }

    /**
     * L38T has its own picture but reuses the 28H instruction string.
     */
    private void showL38TInstructions() {
        pairDeviceDemoPic.setImageResource(R.drawable.device_activity01_38t);
        instructionLabel.setText(R.string.pair_device_28h_instructions);
    }

    private void showProperViewsByType() {
        Intent intent = getIntent();
        fromSetting = intent.getBooleanExtra(DevicePair1Activity.SETTING_TO_PAIR_ATY, false);
        // Both extras are read here, before initViews, and the listeners use the stored fields
        // later.
        deviceType = intent.getIntExtra(DevicePair1Activity.EXTRA_DEVICE_TYPE, 1);
        showInstructionsByType(deviceType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair2_device);
        ButterKnife.bind(this);
        // Must follow bind, because showInstructionsByType writes to the bound views.
        showProperViewsByType();
        initViews();

    }

    @Override
    public void onPause() {
        super.onPause();
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);

    }

}
