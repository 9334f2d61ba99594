/*
 * Base activity that shares bracelet-sync and server-sync UI across screens. It keeps lifecycle
 * flags, adds a thin horizontal progress bar above the content on the first resume, and handles
 * event-bus events through its onEventMainThread overloads. BLE job progress and completion events
 * drive that bar, close the sync dialog and pick at most one alert from the job's exception. A
 * sync job that ends without an exception may start a campaign game and check the daily step goal.
 * The BLE manager and its jobs are looked up through the active device on every call, so results
 * follow whichever device is active at that moment.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.activeandroid.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AM04.AM04BLEManager;
import hk.com.drasalin.ble.AM04.AM04SetDayTimePairJob;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.ble.events.BleTaskStartSuccessEvent;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.GameDataHelper;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.service.ArchonNotificationsService;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.Date;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Built once by showDeviceSyncDialog and then reused, so repeated calls never stack a second
     * sync dialog.
     */
    private AlertDialog syncDialog;
    private Handler handler;
    /**
     * Stays null until the first onResume, which is why every progress update goes through
     * setProgressSafely.
     */
    protected ProgressBar topProgressBar;
    /**
     * Lifecycle flags for subclasses; isPaused also makes BLE progress events be ignored while the
     * screen is not in front.
     */
    protected boolean isPaused = false;
    protected boolean isStopped = false;
    protected boolean isDestroyed = false;

    /**
     * Opens the system notification-listener access settings screen, started as a new task.
     */
    private void showNotificationAccessPageInBrowser() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns quietly when no device is active. Otherwise the guide is offered only for the listed
     * device types, and only while the listener service reports access off and
     * Util.notificationSettingsOn() holds; the time gate is applied afterwards.
     */
    private void showNotificationPermissionAlertIfNeed() {
        ArchonDevice activeArchonDevice = DataManager.getDataManager().getActiveArchonDevice();
        if (activeArchonDevice == null) {
            return;
        }
        int deviceType = activeArchonDevice.deviceType;
        if ((deviceType == 2 || deviceType == 6 || deviceType == 9 || deviceType == 7 || deviceType == 8) &&
                !ArchonNotificationsService.isNotificationAccessEnabled && Util.notificationSettingsOn()) {
            showNotificationPermissionSettingGuideAlertInTime();
        }
    }

    /**
     * Does nothing when no device is active, because getBleManager then returns null.
     */
    public void cancelDeviceSync() {
        BraceletBLEManager bleManager = getBleManager();
        if (bleManager != null) {
            bleManager.cancelDeviceSync();
        }
    }

    /**
     * Closes the dialog before asking the manager to cancel, so the dialog goes away even when no
     * device is active.
     */
    public void cancelSyncDevice() {
        dismissDeviceSyncDialog();

        cancelDeviceSync();
    }

    /**
     * Posts StepGoalAchievedEvent at most once per day. It returns early when the stored
     * last-achieved time is within today; otherwise it compares today's summary steps with the
     * target. Example: target 8000 and steps 8000 give an event and a stored time, and a later
     * call on the same day stops at the first check.
     */
    public void checkStepGoalAchievement() {
        if (DateUtil.withinToday(SharePreferenceManager.getLastStepGoalAchievedTime())) {
            return;
        }
        int targetSteps = PersonalInfo.getPersonInfo().targetSteps;
        int steps = DataManager.getDataManager().getSportsDailySummaryData(new Date()).steps;
        if (steps >= targetSteps) {
            Util.getEventBus().post(new CommonEvents.StepGoalAchievedEvent());
            SharePreferenceManager.updateLastStepGoalAchievedTime();
        }
    }

    public void dismissDeviceSyncDialog() {
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
    }

    /**
     * Reads the manager from the currently active device on each call instead of caching it;
     * returns null when no device is active.
     */
    public BraceletBLEManager getBleManager() {
        ArchonDevice activeArchonDevice = DataManager.getDataManager().getActiveArchonDevice();
        if (activeArchonDevice != null) {
            return activeArchonDevice.bleManager();
        }
        return null;
    }

    /**
     * Only AM04 managers carry a day-time pair job; any other manager type, or no active device,
     * gives null.
     */
    public AM04SetDayTimePairJob getSetDayTimePairJob() {
        BraceletBLEManager bleManager = getBleManager();
        AM04SetDayTimePairJob job = null;
        if (bleManager instanceof AM04BLEManager) {
            job = ((AM04BLEManager) bleManager).getSetDayTimePairJob();
        }
        return job;
    }

    public SyncBraceletJob getSyncBraceletJob() {
        BraceletBLEManager bleManager = getBleManager();
        if (bleManager != null) {
            return bleManager.getSyncBraceletJob();
        }

        return null;
    }

    /**
     * Matches the exact exception class, so a subclass of BLECommunicationException gives false,
     * unlike isBluetoothDisabled, which uses isInstance and accepts subclasses.
     */
    public boolean isBLECommunicationError(BLERequestResultEvents.BLEJobCompletedEvent bleJob) {
        return bleJob.exception != null && bleJob.exception.getClass().equals(BraceletBLEManager.BLECommunicationException.class);
    }

    public boolean isBluetoothDisabled(BLERequestResultEvents.BLEJobCompletedEvent bleJob) {
        return (bleJob.exception != null) &&
                (BraceletBLEManager.BLEDisabledException.class.isInstance(bleJob.exception));
    }

    /**
     * Compares the exception message with a marker constant; a null exception or a null message
     * gives false. isSleeping works the same way with a different marker.
     */
    public boolean isServerSynchronizing(BLERequestResultEvents.BLEJobCompletedEvent bleJob) {
        return bleJob.exception != null && bleJob.exception.getMessage() != null &&
                bleJob.exception.getMessage().equals(SyncBraceletJob.SyncNotAvailableException.SERVER_SYNCHRONIZING);
    }

    public boolean isSleeping(BLERequestResultEvents.BLEJobCompletedEvent bleJob) {
        return bleJob.exception != null && bleJob.exception.getMessage() != null &&
                bleJob.exception.getMessage().equals(SyncBraceletJob.SyncNotAvailableException.SLEEPING);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress bar added in onResume attaches to the first child of the content view,
        // whichever layout is set by then.
        setContentView(R.layout.activity_base);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * A timeout always resets the bar but alerts only when the user started the server sync;
     * clearing that flag means one timeout gives one alert.
     */
    public void onEventMainThread(NetworkRequestResultEvents.NetworkTaskTimeoutEvent networkTimeoutEvent) {
        setProgressSafely(0);
        if (ArchonApplication.getInstance().isSyncedServerByUser()) {
            showNetworkSyncAlertDialogWithMessage(R.string.network_timeout_warning);
            ArchonApplication.getInstance().setSyncedServerByUser(false);
        }
    }

    public void onForegroundServicePermissionGranted() {
        ArchonApplication.getInstance().setupBLEService();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notification-access reminder is considered only while the active manager has a sync
        // job.
        isPaused = false;
        if (getSyncBraceletJob() != null) {
            showNotificationPermissionAlertIfNeed();
        }

        // The first resume builds the bar; later resumes only reset it to 0.
        if (topProgressBar == null) {
            // Takes the root of the layout set with setContentView, the first child of
            // android.R.id.content; the cast requires that root to be a ViewGroup, and the bar is
            // appended as its last child.
            ViewGroup contentView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            topProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            // A max of 100 means the job and event progress values are read on a 0 to 100 scale.
            topProgressBar.setMax(100);
            topProgressBar.setProgress(0);
            topProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.top_progress_bar_style));
            // Full width and 6 high; LayoutParams sizes are raw pixels, not dp.
            contentView.addView(topProgressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
        } else {
            setProgressSafely(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    /**
     * Does nothing until onResume has created the bar.
     */
    public void setProgressSafely(int progress) {
        if (topProgressBar != null) {
            topProgressBar.setProgress(progress);
        }
    }

    /**
     * The alert appears only for a user-started bracelet sync, but the flag is cleared in every
     * case, so later automatic results stay silent. The other bracelet result alerts below follow
     * the same pattern.
     */
    public void showBluetoothDisabledAlert() {
        if (ArchonApplication.getInstance().isSyncedBraceletByUser()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.device_title))
                    .setMessage(R.string.bluetooth_disabled_warning)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .show();
        }
        ArchonApplication.getInstance().setSyncedBraceletByUser(false);
    }

    /**
     * Shown unconditionally, with no user-started check and no flag change.
     */
    public void showBraceletSyncingAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sync_title)
                .setMessage(R.string.device_sync_in_progress)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * Not cancelable, so besides dismissDeviceSyncDialog only its button closes it. The button
     * cancels the sync and posts DeviceSyncCancelEvent for other listeners.
     */
    public void showDeviceSyncDialog() {
        if (syncDialog == null) {
            syncDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.sync_device_alert_dialog_title))
                    .setMessage(getString(R.string.sync_device_alert_dialog_message))
                    .setNegativeButton(R.string.sync_device_alert_dialog_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            cancelDeviceSync();
                            Util.getEventBus().post(new BLERequestResultEvents.DeviceSyncCancelEvent());
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
        // Prevents a second show call on the reused dialog.
        if (!syncDialog.isShowing()) {
            syncDialog.show();
        }
    }

    public void showFailToSyncBraceletAlert() {
        if (ArchonApplication.getInstance().isSyncedBraceletByUser()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.device_title))
                    .setMessage(R.string.fail_to_sync_bracelet_warning)
                    .setPositiveButton(R.string.alert_dialog_ok, null)
                    .show();
        }
        ArchonApplication.getInstance().setSyncedBraceletByUser(false);
    }

    /**
     * The OK button finishes this activity and the dialog cannot be cancelled, so an anonymous
     * user cannot stay on this screen.
     */
    public void showLoginAlertIfAnonymous() {
        Log.d(TAG, "showLoginAlertIfAnonymous ");
        if (User.isAnonymousUser()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.friend_challenge_title)
                    .setMessage(R.string.please_login_in)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    public void showNetworkSyncAlertDialogWithMessage(int messageResourceId) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sync_title)
                .setMessage(messageResourceId)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * Cancelable; the OK button only dismisses the dialog.
     */
    public void showNetworkUnavailableAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.network);
        builder.setMessage(R.string.no_network_error).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Not cancelable, and the caller's listener runs on OK. The overload without arguments further
     * down is cancelable and has no listener.
     */
    public void showNoDeviceAlert(DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_title)
                .setMessage(R.string.no_device_pairing_warning)
                .setPositiveButton(R.string.alert_dialog_ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Both buttons store the last alert time, and only Settings goes on to open the access screen.
     * Dismissing with back runs neither listener, so no time is stored.
     */
    public void showNotificationPermissionSettingGuideAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.notification_title)
                .setMessage(R.string.notification_permission_requirement)
                .setPositiveButton(R.string.alert_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharePreferenceManager.updateLastNotificationPermissonAlertTime();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharePreferenceManager.updateLastNotificationPermissonAlertTime();
                        dialog.dismiss();
                        showNotificationAccessPageInBrowser();
                    }
                })
                .show();
    }

    /**
     * Shows the guide only when Util.timeToAlertNotificationPermisson() allows it.
     */
    public void showNotificationPermissionSettingGuideAlertInTime() {
        if (Util.timeToAlertNotificationPermisson()) {
            showNotificationPermissionSettingGuideAlert();
        }
    }

    public void showServerSynchronizingAlert() {
        if (ArchonApplication.getInstance().isSyncedBraceletByUser()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.device_title))
                    .setMessage(R.string.server_synchronizing_warning)
                    .setPositiveButton(R.string.alert_dialog_ok, null)
                    .show();
        }
        ArchonApplication.getInstance().setSyncedBraceletByUser(false);
    }

    public void showSleepingAlert() {
        if (ArchonApplication.getInstance().isSyncedBraceletByUser()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.device_title))
                    .setMessage(R.string.sleeping_warning)
                    .setPositiveButton(R.string.alert_dialog_ok, null)
                    .show();
        }
        ArchonApplication.getInstance().setSyncedBraceletByUser(false);
    }

    public void showSucceedToSyncBraceletAlert() {
        if (ArchonApplication.getInstance().isSyncedBraceletByUser()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.device_title))
                    .setMessage(R.string.succeed_to_sync_bracelet)
                    .setPositiveButton(R.string.alert_dialog_ok, null)
                    .show();
        }
        ArchonApplication.getInstance().setSyncedBraceletByUser(false);
    }

    /**
     * Handled like a timeout but with the sync-failed message.
     */
    public void onEventMainThread(NetworkRequestResultEvents.ServerSyncedFailedEvent serverSyncedFailedEvent) {
        setProgressSafely(0);
        if (ArchonApplication.getInstance().isSyncedServerByUser()) {
            showNetworkSyncAlertDialogWithMessage(R.string.sync_failed_warning);
            ArchonApplication.getInstance().setSyncedServerByUser(false);
        }
    }

    public void showNoDeviceAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_title)
                .setMessage(R.string.no_device_pairing_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }


    /**
     * Passes the server sync progress straight to the bar.
     */
    public void onEventMainThread(NetworkRequestResultEvents.ServerSyncProcessingEvent processingEvent) {
        Log.d(TAG, "onEventMainThread() called with processingEvent = [" + processingEvent.progress + "]");
        setProgressSafely(processingEvent.progress);
    }

    /**
     * Finishing clears the user-started flag without any alert, then checks the daily step goal.
     */
    public void onEventMainThread(NetworkRequestResultEvents.ServerSyncedFinishedEvent serverSyncedFinishedEvent) {
        setProgressSafely(0);
        if (ArchonApplication.getInstance().isSyncedServerByUser()) {
            ArchonApplication.getInstance().setSyncedServerByUser(false);
        }

        checkStepGoalAchievement();
    }

    /**
     * Ignored while paused. The event's job is matched with equals against the active manager's
     * current sync job and, for AM04, its day-time pair job, and the bar shows the matched job's
     * progress field. When there is no sync job, equals(null) is false and the pair job is tried
     * next.
     */
    public void onEventMainThread(BLERequestResultEvents.BLEJobProgressEvent bleJobProgressEvent) {
        if (isPaused) {
            return;
        }
        ArchonBLEJob syncBraceletJob = getSyncBraceletJob();
        ArchonBLEJob setDayTimePairJob = getSetDayTimePairJob();
        if (bleJobProgressEvent.archonBLEJob.equals(syncBraceletJob)) {
            setProgressSafely(syncBraceletJob.progress);

        } else if (bleJobProgressEvent.archonBLEJob.equals(setDayTimePairJob)) {
            setProgressSafely(setDayTimePairJob.progress);
        }
    }

    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent bleJobCompletedEvent) {
        // Always resets the bar. When the finished job is the current sync job, the dialog is
        // closed and the manager's cancel is called.
        setProgressSafely(0);

        SyncBraceletJob syncBraceletJob = getSyncBraceletJob();
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();

        ArchonBLEJob bleJob = bleJobCompletedEvent.archonBLEJob;
        // The null check comes first because the event may carry no job.
        if (bleJob != null && bleJob.equals(syncBraceletJob)) {
            cancelSyncDevice();
        }

        // The exception picks one alert, checked in this order: Bluetooth disabled, sleeping,
        // server synchronizing. Any other non-null exception shows nothing here.
        if (isBluetoothDisabled(bleJobCompletedEvent)) {
            showBluetoothDisabledAlert();
            return;
        } else if (isSleeping(bleJobCompletedEvent)) {
            showSleepingAlert();
            return;
        } else if (isServerSynchronizing(bleJobCompletedEvent)) {
            showServerSynchronizingAlert();
            return;
        } else if (bleJobCompletedEvent.exception == null) {
            // Only a sync job that ended without an exception runs the campaign and step-goal
            // logic; other jobs finishing cleanly do nothing more.
            if (bleJob != null && bleJob.equals(syncBraceletJob)) {
                // if in campaign period and have not started game, start game here and update UI
                DataManager dataManager = DataManager.getDataManager();
                // During the campaign, while its game has not started, any existing game is ended
                // before a new one starts at the event start date. Without that date no new game
                // starts and only an error is logged.
                if (dataManager.isInSchool2CampaignPeriod() && !dataManager.hasSchool2CampaignGameStarted()) {
                    // end stale game
                    boolean hasStartedGame = GameDataHelper.hasStartedGame();
                    if (hasStartedGame) {
                        GameDataHelper.sharedInstance().endCurrentGame();
                    }
                    // start new game
                    Date eventStartDate = dataManager.school2EventStartDate();
                    if (eventStartDate != null) {
                        GameDataHelper.sharedInstance().startNewGame(eventStartDate);
                    } else {
                        Log.e(TAG, "No school2 event start date");
                    }
                }
                // Posted after every clean sync of this job, whether or not a game was changed.
                Util.getEventBus().post(new CommonEvents.GameRelatedDBChangeEvent());

                checkStepGoalAchievement();
            }
        }

    }

    /**
     * A successful BLE task start closes the sync dialog.
     */
    public void onEventMainThread(BleTaskStartSuccessEvent bleTaskStartSuccessEvent) {
        dismissDeviceSyncDialog();
    }

    public void onEventMainThread(CommonEvents.SchoolStarsChangedEvent schoolStarsChangedEvent) {
        // Skipped while the app is in the background.
        if (ArchonApplication.getInstance().appInBackground) {
            // if app is in background, ignore this event
            return;
        }
        // The award screen opens only when the stored flag and the school-user check both hold.
        // The flag is cleared after launch, so the screen opens once until the flag is set again.
        boolean shouldShowAwardActivity = SharePreferenceManager.getShouldShowAwardActivity() && DataManager.getDataManager().isArchonSchoolUser();
        if (shouldShowAwardActivity) {
            Intent intent = new Intent(this, AwardActivity.class);
            intent.putExtra("stars_changed", schoolStarsChangedEvent.starsChanged);
            intent.putExtra("special_award_changed", schoolStarsChangedEvent.specialAwardChanged);
            intent.putExtra("on_sync_complete", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            SharePreferenceManager.setShouldShowAwardActivity(false);
        }
    }


    /**
     * Posts a find-phone notification with a custom sound, a vibration pattern and a tap action
     * that brings ArchonActivity forward.
     */
    public void onEventMainThread(AA01BLEManager.FindPhoneEvent findPhoneEvent) {
        // Vibration pattern: wait 500 ms, then vibrate for 1000 ms.
        long[] vibrateMode = new long[]{500, 1000};
        // Create PendingIntent to launch  Activity
        Intent notifyIntent = new Intent(ArchonApplication.getInstance(), ArchonActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The same constant is the request code here and the notification id below, so a repeated
        // event replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                -1715091150, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound;
        // Sound is a resource URI pointing into the package's raw resources.
        notificationSound = Uri.parse("android.resource://" + getPackageName() + "/raw/alert_mild2");

        NotificationManager notificationManager = (NotificationManager) ArchonApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        // On Android 8 and later the sound has to be set on the channel. The channel is created on
        // every event, and creating an existing id again keeps the sound it was first created
        // with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationSound != null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                // The channel id and the channel name are both the jump_rope string, and the
                // builder below uses the same id.
                NotificationChannel notificationChannel = new NotificationChannel(ArchonApplication.getInstance().getResources().getString(R.string.jump_rope), ArchonApplication.getInstance().getResources().getString(R.string.jump_rope), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(notificationSound, audioAttributes);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new Notification.Builder(ArchonApplication.getInstance(), ArchonApplication.getInstance().getResources().getString(R.string.jump_rope));
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            // Before Android 8 there is no channel; setSound and setVibrate on the builder below
            // carry the sound and pattern.
            builder = new Notification.Builder(ArchonApplication.getInstance());
        }
        builder.setSmallIcon(R.mipmap.ic_launcher).
                setContentTitle(ArchonApplication.getInstance().getResources().getString(R.string.find_phone))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setVibrate(vibrateMode)
                .setSound(notificationSound);

        // Uses the same constant as the request code, so a new event overwrites the previous
        // notification.
        notificationManager.notify(-1715091150, builder.build());
    }
}
