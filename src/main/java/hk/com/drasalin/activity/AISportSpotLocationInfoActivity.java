/*
 * Shows a fixed info screen: a header with a custom typeface, one user image repeated in three
 * image views, HTML text from a string resource in a WebView, and a mask view laid over the top
 * background image. onCreate binds the views before it fills userImages, and initHeader runs last.
 */
package hk.com.drasalin.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.mikephil.charting.utils.Utils;

import hk.com.drasalin.R;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.MaskView;

import java.util.List;

public class AISportSpotLocationInfoActivity extends BaseActivity {
    WebView recordList;
    TextView headLine;
    LinearLayout bgLayout;
    ImageView mainIv;

    @Bind({R.id.user_image1, R.id.user_image2, R.id.user_image3})
    List<ImageView> userImages;

    private void initHeader() {
        headLine = findViewById(R.id.text_header);
        Typeface headerTypeface = Util.getHeaderTypeface(this);
        headLine.setTypeface(headerTypeface);
        headLine.setText(R.string.scenic_spots);

        mainIv = findViewById(R.id.top_bg);
        bgLayout = findViewById(R.id.bg_layout);

        final MaskView maskView = new MaskView(this);
        // post defers the work until after layout, so the measured width and height of mainIv are
        // known. The mask rectangle takes the image's left edge, its width and height, and 36dp
        // converted to pixels.
        mainIv.post(() -> {
            maskView.setRectLocation(mainIv.getLeft(),
                    0, mainIv.getMeasuredWidth(), mainIv.getMeasuredHeight(), Utils.convertDpToPixel(36));
            maskView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            bgLayout.addView(maskView);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_sport_location_info);
        ButterKnife.bind(this);

        String userImageResName = Util.getUserStaticImageResName();
        // getIdentifier returns 0 when no drawable has that name.
        int userImageResId = getResources().getIdentifier(userImageResName, "drawable", getPackageName());
        for (ImageView imageView : userImages) {
            imageView.setImageResource(userImageResId);
        }

        recordList = findViewById(R.id.record_list);
        // The HTML comes from a string resource and is decoded as UTF-8, with no base URL.
        recordList.loadDataWithBaseURL(null, getString(R.string.scenic_spots_msg_html), "text/html", "utf-8", null);
        initHeader();
    }
}
