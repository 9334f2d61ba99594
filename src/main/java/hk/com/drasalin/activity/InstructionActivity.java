/*
 * Shows a swipeable series of help images, chosen by the current language, with a row of dots that
 * highlights the one for the visible page. onCreate fills mResources first, then builds one dot
 * per resource, then gives the pager an adapter that reads the same list. Dots and pages therefore
 * line up only because of that order. The close button and back both end the screen, and every
 * creation sets the instruction-page preference flag to true.
 */
package hk.com.drasalin.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstructionActivity extends BaseActivity {

    @Bind(R.id.help_images_pager)
    ViewPager helpImagesPager;
    @Bind(R.id.help_images_pager_dot_indicators)
    LinearLayout indicatorContainer;
    /**
     * Holds one dot per page, at the same index as the page in mResources.
     */
    List<ImageView> pageIndicators = new ArrayList<ImageView>();
    List<Integer> mResources = new ArrayList<>();
    @Bind(R.id.close_btn)
    ImageButton closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instrcutions);
        ButterKnife.bind(this);
        initPagesData();
        initPageIndicators();
        // The first dot is highlighted here, before the pager has an adapter, so the starting page
        // is marked without waiting for a page-selected callback.
        refreshIndicator(0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this);
        helpImagesPager.setAdapter(customPagerAdapter);
        helpImagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        SharePreferenceManager.updateShouldShowInstructionPageFlag(true);
    }

    private void initPagesData(){
        Integer[] chiResources = {R.drawable.apphelp0_hk, R.drawable.apphelp1_hk, R.drawable.apphelp2_hk, R.drawable.apphelp3_hk};
        Integer[] engResources = {R.drawable.apphelp0_en, R.drawable.apphelp1_en, R.drawable.apphelp2_en, R.drawable.apphelp3_en};
        int lang = Util.getCurrentLanguage();
        // Languages 0 and 1 get the _hk image set, and every other value gets the _en set. Both
        // sets have four images.
        switch (lang){
            case 0:
            case 1:
                // The fixed-size list from Arrays.asList is copied into an ArrayList.
                mResources = new ArrayList<>(Arrays.asList(chiResources));
                break;
            default:
                mResources = new ArrayList<>(Arrays.asList(engResources));
                break;
        }
    }

    private void initPageIndicators() {
        for (int i = 0 ; i < mResources.size() ; i++) {
            ImageView indicator = new ImageView(this);
            indicator.setImageResource(R.drawable.home_point);
            // The 10 px left and right padding spaces the dots apart.
            indicator.setPadding(10,0,10,0);
            indicatorContainer.addView(indicator);
            pageIndicators.add(indicator);
        }
    }

    /**
     * The chosen dot is tinted with the selected colour and all others white. A position outside
     * the list leaves every dot white.
     */
    private void refreshIndicator(int chosedPosition) {
        for (int i = 0 ; i < pageIndicators.size() ; i++) {
            ImageView image = pageIndicators.get(i);
            if (i == chosedPosition) {
                image.setColorFilter(getResources().getColor(R.color.indicator_selected));
            } else {
                image.setColorFilter(Color.WHITE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and performClick then runs the close
        // listener, which also calls finish.
        super.onBackPressed();
        closeButton.performClick();
    }

    public class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so the page is
            // matched by identity. The cast expects the root of theme_pager_item to be a
            // LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The item is inflated without attaching so it is added to the container exactly once,
            // by the addView below.
            View itemView = mLayoutInflater.inflate(R.layout.theme_pager_item, container, false);

            ImageView imageView = itemView.findViewById(R.id.imageView);
            imageView.setImageResource(mResources.get(position));

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view itself, so it is exactly the view to remove.
            container.removeView((LinearLayout) object);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it comes to the
        // front.
        ArchonApplication.getInstance().setCurrentAty(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
