/*
 * Sets up the process at launch: file logging, Firebase, notification channels, the wristband
 * list, periodic bracelet and server sync jobs, network and music broadcast receivers, the BLE
 * manager service and the music player service. The static instance lets other code reach the
 * current activity, the user-sync flags and BLE service control. Event-bus events show a toast or
 * full-screen dialogs over the current activity, or drive the bound music player. Song, list and
 * play state collected from local broadcasts is pushed to an AM03 wristband through
 * updateMusicState. Moving between foreground and background sets appInBackground, sends local
 * broadcasts and starts an immediate bracelet sync.
 */
package hk.com.drasalin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.app.Application;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hk.com.drasalin.activity.ArchonActivity;
import hk.com.drasalin.ble.AM03.AM03BLEManager;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SyncHistory;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.gcm.GcmHelper;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.GameDataHelper;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.model.Song;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.network.NetworkStatusMonitor;
import hk.com.drasalin.service.ArchonNotificationsService;
import hk.com.drasalin.service.AutoSyncBraceletJobService;
import hk.com.drasalin.service.AutoSyncServerJobService;
import hk.com.drasalin.service.MusicPlayerService;
import hk.com.drasalin.utils.FileLogger;
import hk.com.drasalin.utils.Util;
import hk.teldato.ble.ILBLEManagerFullBinder;
import hk.teldato.ble.full.ILBLEManagerService;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class ArchonApplication extends Application {
    public static final String TAG = "ArchonApplication";
    /**
     * Set first in onCreate, so getInstance returns null only before the Application has been
     * created.
     */
    private static ArchonApplication instance;
    private static final Handler mHandler = new Handler();
    private static Thread.UncaughtExceptionHandler mDefaultUEH;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Activity used as the host for toasts and dialogs; the event handlers do nothing while it is
     * null.
     */
    private Activity currentAty;
    private boolean syncedServerByUser = false, syncedBraceletByUser = false;
    /**
     * Music state from local broadcasts; together with currentSong it decides the command sent to
     * the wristband.
     */
    private boolean isSongPlaying = false, isSongListEmpty = true;
    private Song currentSong = null;
    /**
     * Cleared on process ON_START and set on ON_STOP by the observer registered in onCreate.
     */
    public boolean appInBackground = false;
    private Locale myLocale;
    private MusicPlayerService mMusicPlayerService;
    /**
     * On API 26+ the service must be started as a foreground service; binding afterwards gives
     * mConn the binder, and BIND_AUTO_CREATE keeps it alive while bound.
     */
    private void bindBLEService() {
        Intent s = new Intent(this, ILBLEManagerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(s);
        } else {
            startService(s);
        }
        this.bindService(s, mConn, Context.BIND_AUTO_CREATE);
    }
    /**
     * Runs onAppJustUpgraded only when the stored version is lower than the installed versionCode,
     * then stores the new code so the hook runs once per upgrade. For example, stored 460 and
     * installed 461 runs the hook and stores 461. If the package lookup fails, nothing changes.
     */
    private void checkAppJustUpgraded() {
        int lastRunAppVersion = SharePreferenceManager.getLastRunAppVersion();
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (lastRunAppVersion < versionCode) {
                onAppJustUpgraded();
                SharePreferenceManager.updateLastRunAppVersion(versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates three high-importance channels. Channel 1250014 is the one handed to the BLE service
     * in setupBLEService; it and 1250015 have no sound, vibration or badge.
     */
    private void createNotifChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            channel = new NotificationChannel("1250013", "ArchonApplication", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.createNotificationChannel(channel);
            NotificationChannel channel2 = new NotificationChannel("1250014", "ArchonApplication", NotificationManager.IMPORTANCE_HIGH);
            channel2.enableVibration(false);
            channel2.setSound(null, null);
            channel2.setShowBadge(false);
            notifManager.createNotificationChannel(channel2);
            NotificationChannel channel3 = new NotificationChannel("1250015", "ArchonApplication", NotificationManager.IMPORTANCE_HIGH);
            channel3.enableVibration(false);
            channel3.setSound(null, null);
            channel3.setShowBadge(false);
            notifManager.createNotificationChannel(channel3);
        }
    }
    public static ArchonApplication getInstance() {
        return instance;
    }
    /**
     * Falls back to internal storage when the external files directory is unavailable and returns
     * null.
     */
    public static File getStorageFile(Context context) {
        File file = context.getExternalFilesDir(null);
        if (file == null) {
            file = context.getFilesDir();
        }
        return file;
    }
    private void handleUncaughtException(Throwable e) {
        onTerminate();
        System.exit(1);
    }
    /**
     * The caller must give a level of 1 or more that fits the description arrays, because the
     * detail text is read at index level - 1. For example, level 3 uses the string
     * alert_level_index_3 and array element 2. A user whose category is 1 gets the primary
     * descriptions; any other category, including null, gets the secondary ones. User.getUser()
     * must be non-null here.
     */
    private void initDialogView(View layout, final Dialog dialog, int level) {
        Util.getContentTypeface(instance);
        Button okBtn = layout.findViewById(R.id.ok_btn);
        TextView mainMessageTv = layout.findViewById(R.id.message);
        TextView nameTv = layout.findViewById(R.id.name);
        TextView levelTv = layout.findViewById(R.id.level_num);
        int resId = getResources().getIdentifier("alert_level_index_" + level, "string", getPackageName());
        String detail;
        if (Integer.valueOf(1).equals(User.getUser().category)) {
            detail = getResources().getStringArray(R.array.moves_description_primary)[level - 1];
        } else {
            detail = getResources().getStringArray(R.array.moves_description_secondary)[level - 1];
        }
        String text = getString(R.string.alert_congratulation) + getString(resId) + "!\n" + detail;
        mainMessageTv.setText(text);
        nameTv.setText(User.getUser().username);
        levelTv.setText(String.valueOf(level));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * An unset or epoch-zero sport or sleep download time is seeded from the last server download
     * time, so later downloads start from there and not from 1970.
     */
    private void initLastSportSleepDownloadTimeIfNeed() {
        Date date = SyncHistory.getLastSportDownloadTime();
        if (date == null || date.equals(new Date(0l))) {
            SyncHistory.updateLastSportDownloadTime(SyncHistory.getLastServerDownloadTime());
        }
        date = SyncHistory.getLastSleepDownloadTime();
        if (date == null || date.equals(new Date(0l))) {
            SyncHistory.updateLastSleepDownloadTime(SyncHistory.getLastServerDownloadTime());
        }
    }
    /**
     * Runs at most once after an upgrade. It sets the flag in the stored notification settings and
     * marks it done in preferences, and only when a user exists.
     */
    private void onAppJustUpgraded() {
        User user = User.getUser();
        if (!SharePreferenceManager.getLineSettingUpdated() && user != null) {
            PersonalInfo info = PersonalInfo.getPersonInfo();
            // turn on the LINE notification flag
            info.notificationSettings |= 0x800;
            info.save();
            SharePreferenceManager.setLineSettingUpdated(true);
        }
    }
    /**
     * Both jobs are periodic: the bracelet job every 15 minutes and the server job every 16, or
     * every 20 seconds in debug builds. Scheduling again with the same job ID (1001 or 1002)
     * replaces the earlier job, so calling this on every launch does not add duplicates.
     */
    private void scheduleAutoSyncJobs() {
        ComponentName serviceName = new ComponentName(this, AutoSyncBraceletJobService.class);
        final long checkInterval = BuildConfig.DEBUG ? (20 * 1000l) : (15 * 60 * 1000l);
        JobInfo syncBraceletJob = new JobInfo.Builder(1001, serviceName)
                .setPeriodic(checkInterval)
                .build();
        serviceName = new ComponentName(this, AutoSyncServerJobService.class);
        final long netCheckInterval = BuildConfig.DEBUG ? (20 * 1000l) : (16 * 60 * 1000l);
        JobInfo syncServerJob = new JobInfo.Builder(1002, serviceName)
                .setPeriodic(netCheckInterval)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24+ the scheduler raises any shorter period, such as the debug 20 seconds, to
            // this minimum.
            Log.d(TAG, "JobInfo min periodic (ms)" + JobInfo.getMinPeriodMillis());
        }
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result;
        result = jobScheduler.schedule(syncBraceletJob);
        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.w(TAG, "sync bracelet job scheduled with checkInterval:" + checkInterval);
        } else {
            Log.e(TAG, "sync bracelet job not scheduled: " + result);
        }
        result = jobScheduler.schedule(syncServerJob);
        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.w(TAG, "sync server job scheduled with checkInterval:" + netCheckInterval);
        } else {
            Log.e(TAG, "sync server job not scheduled: " + result);
        }
    }
    /**
     * Installs a process-wide handler that forwards each uncaught exception to whichever handler
     * was in place before.
     */
    private void startCatcher() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            defaultHandler.uncaughtException(t, e);
        });
    }
    /**
     * Switching the listener component off and then on again makes the system drop and re-create
     * its binding to the notification listener service. DONT_KILL_APP keeps the process alive.
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        ComponentName thisComponentName = new ComponentName(this, ArchonNotificationsService.class);
        pm.setComponentEnabledSetting(thisComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(thisComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
    /**
     * Only acts when the active wristband supports music control and its manager is an
     * AM03BLEManager. It sends 0xFF with a null title when there is no current song. Otherwise it
     * sends 0 while playing or 1 while paused, with the song title or "Untitled". For example, a
     * playing song with no title sends cmd 0 and "Untitled".
     */
    private void updateMusicState() {

        if (DataManager.getDataManager().activeWristbandSupportsCameraAndMusicControl()) {

            BraceletBLEManager bleManager = DataManager.getDataManager().getActiveArchonDevice().bleManager();

            if (bleManager instanceof AM03BLEManager) {

                AM03BLEManager am03BLEManager = (AM03BLEManager) bleManager;

                int cmd = 0xFF;
                String title = null;

                if (currentSong != null) {

                    title = currentSong.title == null ? "Untitled" : currentSong.title;
                    cmd = isSongPlaying ? 0 : 1;
                }

                Log.d(TAG, "music control: " + cmd + " song: " + title);
                am03BLEManager.getMusicControlJob().start(cmd, title);
            }
        }
    }
    public Activity getCurrentAty() {
        return currentAty;
    }
    public boolean isBLEServiceRunning() {
        return isBLEServiceRunning;
    }
    public boolean isSyncedBraceletByUser() {
        return syncedBraceletByUser;
    }
    /**
     * The server flag is read and written under the instance lock; the bracelet flag is not.
     */
    public synchronized boolean isSyncedServerByUser() {
        return syncedServerByUser;
    }
    @Override
    public void onCreate() {
        // Assigned before anything else so code called during start-up can use getInstance.
        instance = this;
        FileLogger.redirectLogCat(this);
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance();
        createNotifChannel();

        DataManager.getDataManager().readArchonWristbandList(getApplicationContext());
        scheduleAutoSyncJobs();
        registerReceiver(networkStatusChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NetworkManager.getInstance().registerDevice();
        myLocale = Locale.getDefault();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter i = new IntentFilter("songChanged");
        i.addAction("songlistChanged");
        i.addAction("playstatechanged");
        localBroadcastManager.registerReceiver(mReceiver, i);

        // The BLE service is only brought up when location or Bluetooth-connect permission is
        // already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) ==
                PackageManager.PERMISSION_GRANTED) {
            setupBLEService();
        }
        // Watches the whole process, not single activities: ON_START fires when the first activity
        // becomes visible and ON_STOP shortly after the last one stops.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onStart() {
                appInBackground = false;
                localBroadcastManager.sendBroadcast(new Intent("app did enter foreground"));
                AutoSyncBraceletJobService.startSyncImmediately();
            }
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onStop() {
                appInBackground = true;
                localBroadcastManager.sendBroadcast(new Intent("app did enter background"));
            }
        });
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Registers the onEventMainThread handlers below with the event bus.
        Util.getEventBus().register(this);
        initLastSportSleepDownloadTimeIfNeed();
        checkAppJustUpgraded();

        // The music service arrives later through mMusicServiceConnection; until then music
        // control events are ignored.
        bindService(new Intent(this, MusicPlayerService.class), mMusicServiceConnection, Context.BIND_AUTO_CREATE);
        toggleNotificationListenerService();
        startCatcher();
    }
    public void onEventMainThread(CommonEvents.ServerRelatedDBChangeEvent event) {
    }
    public void setCurrentAty(Activity currentAty) {
        this.currentAty = currentAty;
    }
    public void setSyncedBraceletByUser(boolean syncedBraceletByUser) {
        this.syncedBraceletByUser = syncedBraceletByUser;
    }
    public synchronized void setSyncedServerByUser(boolean syncedByUser) {
        this.syncedServerByUser = syncedByUser;
    }
    /**
     * Returns early once a BLE connection has been made. The static notification settings must be
     * set before binding, because the service reads them for its foreground notification on the
     * silent channel 1250014.
     */
    public void setupBLEService() {
        if (isBLEServiceRunning) {
            return;
        }
        hk.teldato.ble.ILBLEManagerService.appName = getString(R.string.app_name);
        hk.teldato.ble.ILBLEManagerService.notifIntent = new Intent(this, ArchonActivity.class);
        hk.teldato.ble.ILBLEManagerService.notifIconResId = R.mipmap.ic_silhouette;
        hk.teldato.ble.ILBLEManagerService.notifChannelId = "1250014";
        bindBLEService();
    }
    /**
     * The flag is cleared here because onServiceDisconnected is not called for an explicit unbind.
     */
    public void stopBLEService() {
        final Intent serviceIntent = new Intent(this, ILBLEManagerService.class);
        unbindService(mConn);
        isBLEServiceRunning = false;
        stopService(serviceIntent);
    }
    public void onEventMainThread(NetworkRequestResultEvents.NoNetworkEvent event) {
        // No toast is shown when the event reports that only Wi-Fi is unavailable.
        if (currentAty != null && !event.wifiUnavaliable) {
            Toast.makeText(currentAty, R.string.no_network_error, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Level 0 and levels 11 and above show nothing, and neither do school users, so initDialogView
     * only ever sees levels 1 to 10.
     */
    public void onEventMainThread(CommonEvents.GameLevelCompleteEvent event) {
        if (currentAty == null) {
            return;
        }
        final int level = event.level;
        if (level == 0) {
            return;
        }
        if (level < 11 && !DataManager.getDataManager().isArchonSchoolUser()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.achievement_all_complete_dialog, null);

            Dialog dialog = new Dialog(currentAty);
            initDialogView(layout, dialog, level);
            // The no-title feature must be requested before setContentView, or the window rejects
            // it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            // Copies the window's attributes and widens them to fill the screen; with the
            // transparent background, only the inflated layout is visible.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogWindow.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();
        }
    }
    /**
     * Shows a full-screen, transparent, cancelable goal image; a tap on the container or outside
     * it closes the dialog.
     */
    public void onEventMainThread(final CommonEvents.StepGoalAchievedEvent event) {
        if (currentAty == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.step_goal_achieved_dialog, null);

        Dialog dialog = new Dialog(currentAty);
        ConstraintLayout container = layout.findViewById(R.id.alert_bg_container);
        ImageView bg = layout.findViewById(R.id.alert_bg);
        Glide.with(this).load(R.drawable.goal_achieved).into(bg);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }
    /**
     * Commands from the wristband: 0 plays and 1 pauses, but only when the song list is not empty.
     * Each of these updates the local play state and reports it back to the wristband. 2 skips
     * back, 3 skips forward, and any other value is ignored.
     */
    public void onEventMainThread(final AM03BLEManager.MusicControlEvent event) {

        Log.d(TAG, "music control event param: " + event.param);

        if (mMusicPlayerService == null) return;

        switch (event.param) {

            case 0x00:

                if (!isSongListEmpty) {

                    mMusicPlayerService.play();
                    isSongPlaying = true;
                    updateMusicState();
                }
                break;

            case 0x01:

                if (!isSongListEmpty) {

                    mMusicPlayerService.pause();
                    isSongPlaying = false;
                    updateMusicState();
                }
                break;

            case 0x02:
                mMusicPlayerService.previous();
                break;

            case 0x03:
                mMusicPlayerService.next();
                break;
        }
    }
    public void onEventMainThread(CommonEvents.GameRelatedDBChangeEvent event) {
        new GameDataHelper.UpdateLevelProgressTask().execute();
    }
    /**
     * On each connectivity change with a network present, registers the device again, and
     * registers for push messages only when Play Services is available.
     */
    BroadcastReceiver networkStatusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkManager instance = NetworkManager.getInstance();

            if (NetworkStatusMonitor.isNetworkAvailable()) {

                instance.registerDevice();

                if (GcmHelper.checkPlayServicesWithoutDisplayWarning(ArchonApplication.instance)) {

                    instance.registerGCM();
                }
            }
        }
    };
    /**
     * Counts started activities: going from 0 to 1 marks the app as foreground and starts an
     * immediate bracelet sync, and going back to 0 marks it as background. createdAct only sends
     * the launch broadcast for the first activity created.
     */
    android.app.Application.ActivityLifecycleCallbacks mCallback = new android.app.Application.ActivityLifecycleCallbacks() {
        private boolean firstRun = true;
        private int createdAct = 0;
        private int activeAct = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            createdAct++;
            if (firstRun && createdAct == 1) {
                localBroadcastManager.sendBroadcast(new Intent("app did launch"));
            }
        }
        @Override
        public void onActivityStarted(Activity activity) {
            activeAct++;
            if (activeAct == 1) {
                // bring to front
                appInBackground = false;
                localBroadcastManager.sendBroadcast(new Intent("app did enter foreground"));
                AutoSyncBraceletJobService.startSyncImmediately();
            }
        }
        @Override
        public void onActivityResumed(Activity activity) {
            // When the default locale differs from the one saved at onCreate, instance is assigned
            // this object again.
            if (!myLocale.equals(Locale.getDefault())) {
                instance = ArchonApplication.this;
            }
        }
        @Override
        public void onActivityPaused(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {
            activeAct--;
            if (activeAct == 0) {
                // background
                appInBackground = true;
                localBroadcastManager.sendBroadcast(new Intent("app did enter background"));
            }
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    private boolean isBLEServiceRunning = false;
    /**
     * isBLEServiceRunning is true only between connection and disconnection; on connect, the
     * service is handed to ArchonBLE for BLE work.
     */
    ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            isBLEServiceRunning = true;
            ILBLEManagerService s = ((ILBLEManagerFullBinder) service).getService();
            ArchonBLE.getInstance().bindILBLEManager(s);
        }
        @Override
        public void onServiceDisconnected(final ComponentName className) {
            isBLEServiceRunning = false;
        }
    };
    /**
     * Holds the music service only while it is connected, and clears it on disconnect so the event
     * handler stops using it.
     */
    private ServiceConnection mMusicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMusicPlayerService = (MusicPlayerService) ((MusicPlayerService.BaseBinder) service).getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMusicPlayerService = null;
        }
    };
    /**
     * songChanged stores the parcelled song, which may be null. songlistChanged records emptiness,
     * defaulting to not empty; an empty list clears the song and play state. playstatechanged
     * records playing, defaulting to false. Except for a non-empty list change, each of these
     * pushes the new state to the wristband.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("songChanged")) {
                currentSong = intent.getParcelableExtra("song");
                if (currentSong != null && currentSong.title != null) {
                    Log.d(TAG, "song changed: " + currentSong.title);
                }
                updateMusicState();
            } else if (intent.getAction().equals("songlistChanged")) {
                isSongListEmpty = intent.getBooleanExtra("empty?", false);
                Log.d(TAG, "song list changed empty: " + isSongListEmpty);
                if (isSongListEmpty) {
                    currentSong = null;
                    isSongPlaying = false;
                    updateMusicState();
                }
            } else if (intent.getAction().equals("playstatechanged")) {
                isSongPlaying = intent.getBooleanExtra("newstate", false);
                Log.d(TAG, "player state changed isPlaying: " + isSongPlaying);
                updateMusicState();
            }
        }
    };

    /**
     * Moves an uncaught exception onto the handler's thread. There it is thrown again, wrapped in
     * BackgroundException together with the failing thread's ID and name.
     */
    public static class UncaughtHandler implements java.lang.Thread.UncaughtExceptionHandler {
        private final Handler mHandler;
        public UncaughtHandler(Handler handler)
        {
            mHandler = handler;
        }

        @Override
        public void uncaughtException(Thread thread, final Throwable e) {
            Log.e(TAG, "Caught the exception in the background " + thread + " propagating it to the UI thread, e:");
            // Read here because uncaughtException runs on the failing thread, so this is that
            // thread's ID and not the handler thread's.
            final int tid = android.os.Process.myTid();
            final String threadName = thread.getName();
            //Propogate to main thread after wrapping the exception
            mHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    throw new BackgroundException(e, tid, threadName);
                }
            });
        }
    }

    /**
     * Keeps the original throwable as its cause, so the original stack trace stays visible in the
     * new one.
     */
    public static class BackgroundException extends RuntimeException {
        final int tid;
        final String threadName;

        public BackgroundException(Throwable throwable, int tid, String threadName) {
            super(throwable);
            this.tid = tid;
            this.threadName = threadName;
        }
    }
}
