/*
 * A home screen fragment that shows today's steps, distance, calories and the percentage of the
 * calorie target reached. It also offers cells that switch the stored theme and character, and a
 * box that copies text and launches WeChat. onCreateView inflates and binds the layout, obtains
 * the LocalBroadcastManager and builds the challenge helper, then calls initViews to attach click
 * handlers. onResume, and onHiddenChanged when the fragment becomes visible, reload the figures.
 * The theme cells save PersonalInfo, post change events on the shared event bus, and then
 * broadcast GOTO_ACTIVITY_ACTION to move to the activity tab.
 */
package hk.com.drasalin.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.BicycleJogMeasureActivity;
import hk.com.drasalin.activity.RopeMeasureActivity;
import hk.com.drasalin.activity.SelectPairTypeActivity;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.FriendChallengeDetailViewHelper;

import java.util.Date;

@Deprecated
public class HomeFragment extends BaseGameFragment {

    @Bind(R.id.today_activity_step_text)
    TextView todayActivityStepText;
    @Bind(R.id.today_activity_distance_text)
    TextView todayActivityDistanceText;
    @Bind(R.id.today_activity_calorie_text)
    TextView todayActivityCalorieText;
    @Bind(R.id.today_activity_sport_percent_text)
    TextView todayActivitySportPercentText;
    @Bind(R.id.today_activity_sport_progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.activity_detail_box)
    RelativeLayout activityDetailBox;
    @Bind(R.id.home_wechat_follow_box)
    RelativeLayout homeWechatBox;
    @Bind(R.id.home_wechat_follow_image)
    ImageView homeWechatImage;
    @Bind(R.id.home_hkjc_cell)
    RelativeLayout homeHkjcCell;
    @Bind(R.id.home_default_cell)
    RelativeLayout homeDefaultCell;
    @Bind(R.id.home_default_cell_image)
    ImageView homeDefaultCellImage;

    private static final String TAG = "HomeFragment";

    /**
     * Assigned in onCreateView, so gotoActivityTab needs that call to have run; a click before it
     * would hit a null reference.
     */
    LocalBroadcastManager manager;

    /**
     * Resets both theme and character to 0. The values are saved under DataManager's lock before
     * the two events are posted, so the stored values already match the events when they go out.
     */
    private void applyDefaultTheme() {
        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
        personalInfo.themeType = 0;
        personalInfo.characterType = 0;
        DataManager.getDataManager().savePersoninfoWithLock(personalInfo);
        Util.getEventBus().post(new CommonEvents.ThemeChangedEvent(personalInfo.themeType));
        Util.getEventBus().post(new CommonEvents.CharacterChangedEvent(personalInfo.characterType));
    }

    /**
     * Same sequence as applyDefaultTheme but with theme and character both set to 1; it runs only
     * after the user confirms the dialog in onClickHkjcCell.
     */
    private void applyHkjcTheme() {
        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
        personalInfo.themeType = 1;
        personalInfo.characterType = 1;
        DataManager.getDataManager().savePersoninfoWithLock(personalInfo);
        Util.getEventBus().post(new CommonEvents.ThemeChangedEvent(personalInfo.themeType));
        Util.getEventBus().post(new CommonEvents.CharacterChangedEvent(personalInfo.characterType));
    }

    /**
     * Puts the fixed text "Archon Fitness" on the system clipboard and confirms it with a short
     * toast; toWeChatApp calls it just before launching WeChat.
     */
    private void copyWeChatArchonId() {
        ClipboardManager clipboardManager = (ClipboardManager) ArchonApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", "Archon Fitness");
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(getActivity(), getString(R.string.weixin_clipboard), Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches tabs indirectly: the action string is broadcast in-process through
     * LocalBroadcastManager, so only a receiver registered with the same manager for
     * "GOTO_ACTIVITY_ACTION" reacts.
     */
    private void gotoActivityTab() {
        Intent intent = new Intent("GOTO_ACTIVITY_ACTION");
        manager.sendBroadcast(intent);
    }

    private void onClickActivityCell() {
        gotoActivityTab();
    }

    /**
     * Unlike the HKJC cell, the default theme is applied at once, with no confirmation, and the
     * tab switch follows the save.
     */
    private void onClickDefaultCell() {
        applyDefaultTheme();
        gotoActivityTab();
    }

    /**
     * Asks for confirmation first; the theme is applied and the tab switched only on OK, while
     * Cancel passes a null listener and just closes the dialog.
     */
    private void onClickHkjcCell() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(R.string.themes_title)
                .setMessage(R.string.themes_change_to_hkjc)
                .setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        applyHkjcTheme();
                        gotoActivityTab();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel ,null).show();
    }

    private void onClickWechatCell() {
        toWeChatApp();
    }

    /**
     * Fills the card in two passes. The daily summary sets all four values, and the percentage is
     * calorie over targetCalorie. For example, 150 of 300 gives 150 * 100f / 300 = 50.0, shown as
     * "50%". The dashboard record then replaces steps, distance and calories where its value is
     * non-zero, but the percentage and progress bar always come from the summary.
     */
    private void refreshSportsDataDisplay() {
        String stepsUnit = this.getResources().getString(R.string.steps_unit);
        String distanceUnit = this.getResources().getString(R.string.distance_unit);
        String calorieUnit = this.getResources().getString(R.string.kilo_calorie_unit);

        Date today = new Date();
        SportsData sportsData = SportsData.getDailySummarySportsDataByDateTime(today);

        this.todayActivityStepText.setText(sportsData.steps + " " + stepsUnit);
        this.todayActivityDistanceText.setText(sportsData.distance + " " + distanceUnit);
        // "%1$02.1f" prints one decimal with a minimum width of 2, so 12.345 gives "12.3".
        // String.format uses the default locale, so the decimal separator follows it.
        this.todayActivityCalorieText.setText(String.format("%1$02.1f", sportsData.calorie) + " " + calorieUnit);

        int percent = 0;
        // A zero target skips the division and leaves 0%; the float division would otherwise give
        // infinity or NaN before the int cast.
        if (sportsData.targetCalorie != 0) {
            // The cast truncates, so 49.9 shows as 49%. Values above 100 are still shown as text,
            // while ProgressBar.setProgress clamps the bar to its maximum.
            percent = (int) (sportsData.calorie * 100f / sportsData.targetCalorie);
        }
        this.todayActivitySportPercentText.setText(percent + "%");
        this.progressBar.setProgress(percent);

        //Dashboard
        sportsData = DataManager.getDataManager().getSportsDashBoardData(new Date());
        // A null dashboard result, or a zero field, leaves the value from the daily summary in
        // place.
        if (sportsData != null) {
            if (sportsData.steps != 0) {
                this.todayActivityStepText.setText(sportsData.steps + " " + stepsUnit);
            }
            if (sportsData.distance != 0) {
                this.todayActivityDistanceText.setText(sportsData.distance + " " + distanceUnit);
            }
            if (sportsData.calorie != 0) {
                this.todayActivityCalorieText.setText(String.format("%1$02.1f", sportsData.calorie) + " " + calorieUnit);
            }
        }
    }

    private void showNoWeChatInstallAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(R.string.app_name)
                .setMessage(R.string.weixin_install)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    /**
     * Detects WeChat by package name. getPackageInfo throws NameNotFoundException when it is
     * absent, which leaves packageInfo null and shows the install alert instead. Otherwise the
     * text is copied to the clipboard and an explicit launcher intent for WeChat's main UI is
     * started, in a new task and with request code 0.
     */
    private void toWeChatApp() {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        PackageInfo packageInfo = null;
        try {
            packageInfo = ArchonApplication.getInstance().getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            showNoWeChatInstallAlert();
        } else {
            copyWeChatArchonId();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must precede initViews, which dereferences the bound fields straight away.
        ButterKnife.bind(this, contentView);
        // Stores the inflater in the field inherited from BaseGameFragment.
        this.inflater = inflater;
        manager = LocalBroadcastManager.getInstance(getActivity());

        // The helper is built before initViews, so it already exists when super.initViews runs.
        friendChallengeDetailViewHelper = new FriendChallengeDetailViewHelper(getActivity());

        initViews();

        return contentView;
    }

    @Override
    public void initViews() {
        super.initViews();

        activityDetailBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickActivityCell();
            }
        });

        // In the regions Util.isHKOrCNOrMO accepts, the HKJC cell gets its click handler.
        // Elsewhere the HKJC cell and WeChat box are removed from layout (GONE) and the default
        // cell shows the home_default_rotw image.
        if (Util.isHKOrCNOrMO()) {
            homeHkjcCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickHkjcCell();
                }
            });
        } else {
            homeHkjcCell.setVisibility(View.GONE);
            homeWechatBox.setVisibility(View.GONE);
            homeDefaultCellImage.setImageResource(R.drawable.home_default_rotw);
        }

        homeDefaultCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDefaultCell();
            }
        });

        // Registering gives the box a long-press context menu; the click listener below opens the
        // same menu on a plain tap.
        registerForContextMenu(homeWechatBox);

        homeWechatBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().openContextMenu(homeWechatBox);
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each recognised id starts its activity; any other id, and also the handled ones, fall
        // through to the superclass result, which this method returns unchanged.
        switch (item.getItemId()) {
            case R.id.pair_device_act:
                startActivity(new Intent(getActivity(), SelectPairTypeActivity.class));
                break;
            case R.id.bicycle_measure:
                startActivity(new Intent(getActivity(), BicycleJogMeasureActivity.class));
                break;
            case R.id.rope_measure:
                startActivity(new Intent(getActivity(), RopeMeasureActivity.class));
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is inflated with the activity's MenuInflater into the menu the framework passes
        // in, after the superclass has added its items.
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_bicycle_rope_development, menu);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // show/hide fragment transactions do not resume the fragment, so the figures are reloaded
        // here when it becomes visible again.
        if (!hidden) {
            refreshSportsDataDisplay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops event-bus delivery to this fragment while it is paused.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the figures each time the fragment resumes, so data recorded while it was paused
        // is shown.
        refreshSportsDataDisplay();
    }
}
