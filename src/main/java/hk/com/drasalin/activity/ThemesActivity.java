/*
 * Lets the user browse theme pictures in a ViewPager and save one as the user's theme. The first
 * page's picture can be replaced from the photo album. Three parallel lists hold each page's
 * drawable, title and theme type, and one page position indexes all three. onCreate builds the
 * lists, adds a dot per page, wires the pager and buttons, then jumps to the saved theme.
 * Selecting a page updates themeType and currentIndex, which the save button stores; an album pick
 * lands in onActivityResult and is shown on the custom page.
 */
package hk.com.drasalin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.Theme;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.ImageUtils;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ThemesActivity extends BaseActivity{
    private static final String TAG = "ThemesActivity";
    /**
     * Request code for the image picker; onActivityResult only handles results carrying it.
     */
    private final int RESULT_LOAD_IMAGE = 12;
    @Bind(R.id.theme_left_arrow) ImageView leftArrow;
    @Bind(R.id.theme_right_arrow) ImageView rightArrow;
    @Bind(R.id.themes_pic_pager) ViewPager themesPager;
    @Bind(R.id.themes_dot_indicators) LinearLayout indicatorContainer;
    @Bind(R.id.theme_name_text) TextView themeName;
    @Bind(R.id.save_button) TextView saveButton;
    @Bind(R.id.cancel_button) TextView cancelButton;

    /**
     * Theme type of the selected page; written by onPageSelected and showProperViews, stored by
     * the save button.
     */
    int themeType;
    /**
     * Position of the selected page; it indexes the three lists below and decides which dot is
     * highlighted.
     */
    private int currentIndex;
    /**
     * Page drawables. Together with themeTitles and themes this list gives one entry per page, so
     * all three must keep the same length and order. getCount reads this list's size.
     */
    List<Integer> mResources = new ArrayList<>();
    List<Integer> themeTitles = new ArrayList<>();
    List<Integer> themes = new ArrayList<>();

    List<ImageView> pageIndicators = new ArrayList<>();
    /**
     * ImageView of the custom page, recorded by instantiateItem so a picked album image can be put
     * on it.
     */
    ImageView customImageView;
    /**
     * Custom picture: loaded from the saved file at start, replaced by an album pick, written to
     * storage on save.
     */
    Bitmap customThemeImage;
    /**
     * Extension of the picked file; stays null if nothing was picked or the path had no dot.
     */
    String customThemeImageExtension;
    /**
     * Becomes true once an album result arrives; save writes the custom image only when it is set.
     */
    boolean hasChange = false;

    /**
     * Finds a theme type's page position by linear search, falling back to 0 (the custom page) for
     * an unknown type; e.g. 103 gives 3, while a type not in the list gives 0.
     */
    private int getIndexByTheme(int theme) {
        for(int i=0 ; i<themes.size() ; i++) {
            if(theme == themes.get(i))
                return i;
        }
        return 0;
    }

    /**
     * Needs mResources filled first, since its size sets the dot count; the 10 px side padding
     * spaces the dots apart.
     */
    private void initPageIndicators() {
        for(int i=0 ; i<mResources.size() ; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.home_point);
            imageView.setPadding(10, 0, 10, 0);
            indicatorContainer.addView(imageView);
            pageIndicators.add(imageView);
        }
    }

    /**
     * Builds the lists as mutable ArrayLists so an optional page can be appended: 11 pages, or 12
     * when it is.
     */
    private void initPagesData() {
        Integer[] resources = {
                R.drawable.activity_bg_album_placeholder,
                R.drawable.activity_bg_balloon,
                R.drawable.activity_bg_mountain3,
                R.drawable.activity_bg_coastline3,
                R.drawable.activity_bg_fruit,
                R.drawable.activity_bg_vegetable2,
                R.drawable.activity_bg_dog_and_cat2,
                R.drawable.activity_bg_cat2,
                R.drawable.activity_bg_beach,
                R.drawable.activity_bg_flowers3,
                R.drawable.activity_bg_dog,
        };

        mResources = new ArrayList<>(Arrays.asList(resources));

        Integer[] titles = {
                R.string.theme_custom_title,
                R.string.theme_balloon_title,
                R.string.theme_mountain2_title,
                R.string.theme_coastline2_title,
                R.string.theme_fruit_title,
                R.string.theme_vegetable2_title,
                R.string.theme_dog_and_cat2_title,
                R.string.theme_cat2_title,
                R.string.theme_beach_title,
                R.string.theme_flowers2_title,
                R.string.theme_dog_title,
        };
        themeTitles = new ArrayList<>(Arrays.asList(titles));

        // theme types in page order; 100 is the custom theme image
        Integer[] themesType = {
                100, 101, 102,
                103, 104, 105,
                106, 107, 108,
                109, 1
        };
        themes = new ArrayList<>(Arrays.asList(themesType));

        // When this check returns false, a twelfth page is appended to all three lists at once,
        // keeping them aligned.
        if(!Util.beforePocariPromotion()) {
            mResources.add(R.drawable.activity_bg_pocari);
            themeTitles.add(R.string.theme_pocari_title);
            themes.add(9);
        }

        // decodeFile returns null when the file is missing or cannot be decoded, so the custom
        // page keeps its placeholder drawable.
        customThemeImage = BitmapFactory.decodeFile(Theme.getCustomThemeFile(this).getAbsolutePath());
    }

    /**
     * Tints the dot at currentIndex with the selected colour and every other dot white, so it must
     * run after each change of currentIndex.
     */
    private void refreshIndicator()  {
        for(int i=0 ; i<pageIndicators.size() ; i++) {
            ImageView v = pageIndicators.get(i);
            if(i == currentIndex) {
                v.setColorFilter(getResources().getColor(R.color.indicator_selected));
            } else {
                v.setColorFilter(Color.WHITE);
            }
        }
    }

    private void setListenersToViews() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the type of the page last selected, under the lock, then posts an event
                // carrying it for listeners on the bus.
                PersonalInfo p = PersonalInfo.getPersonInfo();
                p.themeType = themeType;

                DataManager dm = DataManager.getDataManager();
                dm.savePersoninfoWithLock(p);
                Util.getEventBus().post(new CommonEvents.ThemeChangedEvent(p.themeType));

                // The custom bitmap is written only when an album image was picked and the pager
                // ends on the custom page; picking and then moving to another page saves just the
                // type.
                if(hasChange && themes.get(currentIndex) == 100) {
                    ImageUtils.saveToInternalStorage(v.getContext(), customThemeImage, "custom_theme_placeholder", customThemeImageExtension);
                    Util.isUpdatedCustomThemeImage = true;
                }
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter must be in place before showProperViews calls setCurrentItem.
        themesPager.setAdapter(new CustomPagerAdapter(this));
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps out-of-range items, so left on page 0 or right on the last page
                // leaves the page unchanged.
                themesPager.setCurrentItem(themesPager.getCurrentItem() - 1);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themesPager.setCurrentItem(themesPager.getCurrentItem() + 1);
            }
        });

        themesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Resources res = getResources();
                themeName.setText(res.getString(themeTitles.get(position)));
                themeType = themes.get(position);
                currentIndex = position;
                refreshIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Restores the saved theme; e.g. a saved type of 101 maps to index 1, so the pager opens on
     * page 1 with its title.
     */
    private void showProperViews() {
        PersonalInfo p = PersonalInfo.getPersonInfo();
        themeType = p.themeType;
        currentIndex = getIndexByTheme(themeType);
        if(currentIndex >= 0 && currentIndex < mResources.size()) {
            themesPager.setCurrentItem(currentIndex);
            Resources res = getResources();
            // The title is set directly so it is right even if onPageSelected does not fire for
            // the initial page, such as index 0.
            themeName.setText(res.getString(themeTitles.get(currentIndex)));
        } else {
            themesPager.setCurrentItem(0);
        }
        refreshIndicator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);

        // Order matters: views are bound before use, lists are filled before dots and adapter, and
        // the adapter is set before jumping to the saved page.
        ButterKnife.bind(this);
        initPagesData();
        initPageIndicators();
        setListenersToViews();
        showProperViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        topProgressBar.setProgress(0);
        // Pairs with the register in onResume, so events are received only while the activity is
        // resumed.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which then opens the album or shows a denial
        // message.
        ThemesActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);
    }
    /**
     * Runs once both storage permissions are held; the picked image comes back in onActivityResult
     * under RESULT_LOAD_IMAGE.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void startPhotoAlbum(){
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
    }

    /**
     * Same picker, called directly on SDK 33 and up without the storage permission check.
     */
    public void startPhotoAlbumSdk33(){
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            hasChange = true;
            // Get the Image from data
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
             Cursor cursor = null;
            if(selectedImage!=null) {
                cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null );
            }
            if(cursor!=null&& cursor.getCount()>=1){
                cursor.moveToFirst();
                // Move to first row
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // Returns if the provider gives no DATA column, so no path can be read.
                if(columnIndex < 0) return;

                // Get the file path from the MediaStore.Images.Media.DATA column
                String imgDecodableString = cursor.getString(columnIndex);
                cursor.close();
                customThemeImage = BitmapFactory.decodeFile(imgDecodableString);
                // The extension is the text after the last dot; e.g. a path ending in photo.jpg
                // gives jpg, while a path with no dot keeps the previous value.
                String[] fileNameEntries = imgDecodableString.split("\\.");
                if(fileNameEntries!=null&&fileNameEntries.length>1){
                    customThemeImageExtension = fileNameEntries[fileNameEntries.length-1];
                }
                customImageView.setImageBitmap(customThemeImage);
                themesPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelButton.performClick();
    }

    /**
     * Pager adapter over the activity's lists; it also serves as the click listener for the custom
     * page's image.
     */
    public class CustomPagerAdapter extends PagerAdapter implements View.OnClickListener {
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
            // This check and destroyItem both cast the page object to LinearLayout, so the root of
            // theme_pager_item must be one.
            return view == ((LinearLayout) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.theme_pager_item, container, false);
            ImageView imageView = itemView.findViewById(R.id.imageView);
            // Every page first gets its drawable. The custom page (type 100) then shows the saved
            // or picked bitmap if one exists, becomes customImageView and opens the album on tap.
            imageView.setImageResource(mResources.get(position));
            // for custom image
            if(themes.get(position) == 100) {
                if(customThemeImage != null)
                    imageView.setImageBitmap(customThemeImage);
                customImageView = imageView;
                imageView.setOnClickListener(this);
            }
            container.addView(itemView);
            return itemView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public void onClick(View v) {
            // On SDK 33 and up the picker opens directly; below that, the dispatcher first checks
            // or requests the storage permissions.
            if(Build.VERSION.SDK_INT>=33){
                startPhotoAlbumSdk33();
            }else{
                ThemesActivityPermissionsDispatcher.startPhotoAlbumWithPermissionCheck(ThemesActivity.this);
            }
        }
    }

    /**
     * Called by the dispatcher when the request is denied but may still be asked again.
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showDeniedForPhotoAlbum()
    {Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();}

    /**
     * Called when the permission is denied and no rationale is to be shown; the dialog's confirm
     * button only dismisses it.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showNeverAskForPhotoAlbum()
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.never_ask_storage)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }
}
