/*
 * First pairing screen: shows five device pictures, and a tap on one opens DevicePair2Activity
 * with that device's type code and the fromSetting flag as intent extras. onCreate inflates the
 * layout, binds the views, attaches the click listeners, then reads fromSetting from the launching
 * intent. The listeners read the field only when clicked, so they see the value set at the end of
 * onCreate. While resumed, the activity is registered on the shared event bus and recorded as the
 * application's current activity.
 */
package hk.com.drasalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.utils.Util;

public class DevicePair1Activity extends BaseActivity {
    private static final String TAG = "DevicePair1Activity";
    /**
     * Extra key for a boolean saying whether the pairing flow was entered from settings; it is
     * passed along unchanged to DevicePair2Activity and from there to DevicePair3Activity.
     */
    public static final String SETTING_TO_PAIR_ATY = "entryOfPairAty";

    /**
     * Extra key for one of the DEVICE_ codes below; DevicePair2Activity chooses its picture, text
     * and firmware button by it and falls back to 1 when the extra is absent.
     */
    public static final String EXTRA_DEVICE_TYPE = "pair_device_type";
    public static final int DEVICE_L28H = 1;
    public static final int DEVICE_L28C = 2;
    public static final int DEVICE_BIKING = 3;
    public static final int DEVICE_JUMPING_ROPE = 4;
    public static final int DEVICE_L38T = 5;
    public static final int DEVICE_AM03 = 6;
    public static final int DEVICE_AM04 = 7;
    public static final int DEVICE_AA01 = 8;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 10;

    @Bind(R.id.device1_pic)
    ImageView device1;
    @Bind(R.id.device2_pic)
    ImageView device2;
    @Bind(R.id.device3_pic)
    ImageView device3;
    @Bind(R.id.device4_pic)
    ImageView device4;
    @Bind(R.id.device5_pic)
    ImageView device5;


    /**
     * Copied from the launching intent in onCreate; false when that intent has no such extra.
     */
    boolean fromSetting;

    /**
     * The picture-to-type mapping does not follow numeric order: device1 sends DEVICE_L28H (1),
     * device2 DEVICE_AM04 (7), device3 DEVICE_L38T (5), device4 DEVICE_AM03 (6) and device5
     * DEVICE_AA01 (8); codes 2, 3 and 4 are not offered here.
     */
    private void initViews() {
        device1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePair1Activity.this, DevicePair2Activity.class);
                intent.putExtra(EXTRA_DEVICE_TYPE, DEVICE_L28H);
                // Read at click time, so the value assigned at the end of onCreate is the one
                // forwarded.
                intent.putExtra(SETTING_TO_PAIR_ATY, fromSetting);
                startActivity(intent);
            }
        });

        device2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePair1Activity.this, DevicePair2Activity.class);
                intent.putExtra(EXTRA_DEVICE_TYPE, DEVICE_AM04);
                intent.putExtra(SETTING_TO_PAIR_ATY, fromSetting);
                startActivity(intent);

            }
        });

        device3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePair1Activity.this, DevicePair2Activity.class);
                intent.putExtra(EXTRA_DEVICE_TYPE, DEVICE_L38T);
                intent.putExtra(SETTING_TO_PAIR_ATY, fromSetting);
                startActivity(intent);

            }
        });

        device4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePair1Activity.this, DevicePair2Activity.class);
                intent.putExtra(EXTRA_DEVICE_TYPE, DEVICE_AM03);
                intent.putExtra(SETTING_TO_PAIR_ATY, fromSetting);
                startActivity(intent);

            }
        });

        device5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePair1Activity.this, DevicePair2Activity.class);
                intent.putExtra(EXTRA_DEVICE_TYPE, DEVICE_AA01);
                intent.putExtra(SETTING_TO_PAIR_ATY, fromSetting);
                startActivity(intent);

            }
        });

    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair1_device);
        ButterKnife.bind(this);
        initViews();
        fromSetting = this.getIntent().getBooleanExtra(SETTING_TO_PAIR_ATY, false);

    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so this activity is on the bus only between
        // onResume and onPause.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on each resume because onPause removes it.
        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);

    }

}
