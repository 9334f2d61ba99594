/*
 * Runs the sync screen for the bracelet, the jump rope and the server, and starts each kind of
 * sync from a tap. onCreate inflates the layout, binds the views, builds two rotation animators
 * and then fills the device, battery and Wi-Fi rows. The click listeners start a SyncBraceletJob,
 * a server sync through NetworkManager, or a JR02 rope download. Results come back as event-bus
 * events in the onEventMainThread handlers, which stop the spinning icons, refresh dates and
 * batteries, and show alerts. The bus is registered only between onResume and onPause, so onResume
 * re-reads the sync dates and closes a stale download dialog.
 */
package hk.com.drasalin.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.ble.rope.JR02BLEManager;
import hk.com.drasalin.ble.rope.RopeBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SyncHistory;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.network.NetworkStatusMonitor;
import hk.com.drasalin.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncActivity extends BaseActivity {
   private static final String TAG = "SyncActivity";
   private static final long TWO_DAYS = 2*86400*1000; //2days in milliseconds
   /**
    * Created in initViews and reused for the rope download spinner; it must exist before onResume
    * runs, because onResume calls isShowing on it.
    */
   private ProgressDialog pairingProgressDialog;
   /**
    * Spin the server and bracelet sync icons. They are built in initSyncAnimator and then started
    * by clicks and progress events, and ended by results, failures and onPause.
    */
   ObjectAnimator serverSyncButtonAnimator, deviceSyncButtonAnimator;
   @Bind(R.id.back_button) ImageView backButton;
   @Bind(R.id.add_device_box) RelativeLayout addDeviceBox;
   @Bind(R.id.device_sync_warning_box) RelativeLayout deviceSyncWarning;
   @Bind(R.id.jump_rope_sync_warning_box) RelativeLayout jumpRopeSyncWarning;
   @Bind(R.id.server_sync_warning_box) RelativeLayout serverSyncWarning;
   @Bind(R.id.server_device_icon) ImageView serverSyncButton;
   @Bind(R.id.sync_device_icon) ImageView deviceSyncButton;
   @Bind(R.id.sync_jump_rope_icon) ImageView jumpRopeSyncButton;
   @Bind(R.id.sync_use_wifi_switch) Switch syncUseWifiSwitch;
   @Bind(R.id.device_name_text) TextView deviceNameText;
   @Bind(R.id.device_software_version_value) TextView deviceSoftwareVersion;
   @Bind(R.id.device_serial_number_value) TextView deviceSerialNumber;
   @Bind(R.id.last_device_sync_date) TextView deviceSyncDateText;
   @Bind(R.id.last_jump_rope_sync_date) TextView jumpRopeSyncDateText;
   @Bind(R.id.last_server_sync_date) TextView serverSyncDateText;
   @Bind(R.id.battery_title) TextView batteryTitle;
   @Bind(R.id.battery_value) TextView batteryValue;
   @Bind(R.id.jump_rope_battery_title) TextView jumpRopeBatteryTitle;
   @Bind(R.id.jump_rope_battery_value) TextView jumpRopeBatteryValue;
   @Bind(R.id.sync_device_box) RelativeLayout syncDeviceBox;
   @Bind(R.id.sync_jump_rope_box) RelativeLayout syncJumpRopeBox;
   @Bind(R.id.sync_server_bar) RelativeLayout syncServerBox;
   @Bind(R.id.add_device_text) TextView addDeviceText;
   @Bind(R.id.device_name_info) RelativeLayout deviceNameInfoLayout;
   @Bind(R.id.add_device_icon) ImageView addDeviceIcon;
   @Bind(R.id.sync_use_wifi_box) View useWifiOnltRow;

    private void hidePairProgressDialog() {
       pairingProgressDialog.dismiss();
    }

   /**
    * Each animator turns its icon from 360 to 0 degrees every 600 ms and repeats with no limit, so
    * the icon keeps spinning until one of the pause methods calls end().
    */
   private void initSyncAnimator() {
      serverSyncButtonAnimator = ObjectAnimator.ofFloat(serverSyncButton, "rotation", 360, 0);
      serverSyncButtonAnimator.setDuration(600);
      serverSyncButtonAnimator.setRepeatCount(Animation.INFINITE);
      serverSyncButtonAnimator.setRepeatMode(Animation.RESTART);

      deviceSyncButtonAnimator = ObjectAnimator.ofFloat(deviceSyncButton, "rotation", 360, 0);
      deviceSyncButtonAnimator.setDuration(600);
      deviceSyncButtonAnimator.setRepeatCount(Animation.INFINITE);
      deviceSyncButtonAnimator.setRepeatMode(Animation.RESTART);
   }

   /**
    * Runs from onCreate and again after an unpair, so each step must be safe to repeat; a second
    * run builds a new progress dialog and attaches fresh click listeners.
    */
   private void initViews() {
      ArchonDevice device = ArchonDevice.getActiveRopeDevice();
      // the jump rope sync row is only shown for device type 10
      if (device==null || device.deviceType!=10) {
         // This row is only ever hidden, never made visible again, so once hidden it stays gone
         // for this activity instance.
         syncJumpRopeBox.setVisibility(View.GONE);
      }
      showDeviceNameIfNeeded();
      showBattery();
      showWifiCheckButton();
      setClickListenersToViews();

       pairingProgressDialog = new ProgressDialog(this);
   }

   /**
    * end() rather than cancel() jumps the rotation to its end value of 0, leaving the icon
    * upright; the isRunning guard makes repeated calls harmless.
    */
   private void pauseDeviceSyncAnimator() {
      if (deviceSyncButtonAnimator.isRunning()) {
         deviceSyncButtonAnimator.end();
      }
   }

   private void pauseServerSyncAnimator() {
      if (serverSyncButtonAnimator.isRunning()) {
         serverSyncButtonAnimator.end();
      }
   }

   /**
    * Guarded because calling start() on a running animator restarts it from 360 degrees, which
    * would make repeated progress events jerk the icon.
    */
   private void restartDeviceAnimator() {
      if (!deviceSyncButtonAnimator.isRunning()) {
         deviceSyncButtonAnimator.start();
      }
   }

   private void restartServerAnimator() {
      if (!serverSyncButtonAnimator.isRunning()) {
         serverSyncButtonAnimator.start();
      }
   }

   private void setClickListenersToViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The same box either adds or unpairs. With no active device id it opens the pairing flow
        // and passes a source_class extra; otherwise it asks before unpairing.
        addDeviceBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfo person = PersonalInfo.getPersonInfo();
                if (person.activeDeviceId == null) {
                    Intent intent = new Intent(SyncActivity.this, DevicePair1Activity.class);
                    intent.putExtra("source_class", "SyncActivity");
                    startActivity(intent);
                } else {
                    //show alert message asking for confirmation
                    showUnpairConfirmationoAlert();
                }
            }
        });

      syncDeviceBox.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // With no active device only an alert appears. Otherwise the sync dialog is shown and
            // the icon spins before start() runs. status stays 0 when the job is null, so a
            // missing job falls to the final failure branch. Example: start() returning 2 cancels
            // the sync and shows the already-syncing alert without setting the user flag.
            if (DataManager.getDataManager().getActiveArchonDevice() == null) {
               showNoDeviceAlert();
            } else {
               SyncBraceletJob syncBraceletJob = getSyncBraceletJob();
               showDeviceSyncDialog();
               int status = 0;
               if (syncBraceletJob != null) {
                  Log.d(TAG, "syncBraceletJob did start");
                  deviceSyncButtonAnimator.start();
                  status = syncBraceletJob.start();
               } else {
                  Log.d(TAG, "Invalid syncBraceletJob");
               }
               if (status == 1) {
                  ArchonApplication.getInstance().setSyncedBraceletByUser(true);
               } else if (status == 2) {
                  cancelSyncDevice();
                  Log.d(TAG,"syncBraceletJob is processing");
                  showBraceletSyncingAlert();
               } else {
                  cancelSyncDevice();
                  Log.e(TAG,"syncBraceletJob something wrong");
                  // The flag is set just before the alert call because showFailToSyncBraceletAlert
                  // shows its dialog only while the flag is true, and clears it afterwards.
                  ArchonApplication.getInstance().setSyncedBraceletByUser(true);
                  showFailToSyncBraceletAlert();
               }
            }
         }
      });

      syncServerBox.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Anonymous users only get a warning. Network availability is checked before any sync
            // starts, so an offline tap never spins the icon.
            if (User.isAnonymousUser()) {
               AlertDialog dialog = new AlertDialog.Builder(SyncActivity.this)
                .setTitle(R.string.sync_title)
                       .setMessage(R.string.anonymous_user_server_sync_warning)
                       .setPositiveButton(R.string.alert_dialog_ok, null)
                       .show();
            } else if (NetworkStatusMonitor.isNetworkAvailable()) {
                // The user flag is set before the sync starts. showStartSyncAlertIfNeed then stops
                // the spin at once, and a later ServerSyncProcessingEvent starts it again if the
                // sync proceeds.
                ArchonApplication.getInstance().setSyncedServerByUser(true);
                serverSyncButtonAnimator.start();
                int syncServerStatus = NetworkManager.getInstance().startSyncServer();
                showStartSyncAlertIfNeed(syncServerStatus);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(SyncActivity.this)
                        .setTitle(R.string.sync_title)
                        .setMessage(R.string.no_network_error)
                        .setPositiveButton(R.string.alert_dialog_ok, null)
                        .show();
            }

         }
      });

      // Only writes the preference. On the first initViews run, showWifiCheckButton restores the
      // saved value before this listener is attached, so restoring it causes no write.
      syncUseWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharePreferenceManager.setWifiOption(isChecked);
         }
      });

      syncJumpRopeBox.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            RopeBLEManager activeRopeBleManager = RopeBLEManager.getActiveInstance();
            // Silently ignores the tap unless the active rope manager exists and is a
            // JR02BLEManager, the only type with startDownload here.
            if (activeRopeBleManager == null  ||  !(activeRopeBleManager instanceof JR02BLEManager)) {
               return;
            }
             // Null gives a spinner with no text. The dialog cannot be cancelled and closes on
             // RopeDownloadResultEvent, or on resume once the download has ended.
             showPairProgressDialog(null);
             ((JR02BLEManager)activeRopeBleManager).startDownload();
         }
      });
   }

    private void setPairProgressDialogMessage(String message) {
        pairingProgressDialog.setMessage(message);
    }


    /**
     * The bracelet turns red at 20% or below and the rope at 25% or below. For example, a level of
     * 20 gives red for the bracelet, while 21 gives grey. The rope at 25 is red.
     */
    private void showBattery() {
      //for bracelet batterylevel
      int level = SharePreferenceManager.getBraceletBatteryLevel();
      batteryValue.setText("" + level + "%");
      batteryTitle.setTextColor(level > 20 ? getResources().getColor(R.color.grey_text): Color.RED);
      batteryValue.setTextColor(level > 20 ? getResources().getColor(R.color.grey_text): Color.RED);
      //for rope batterylevel
      level = SharePreferenceManager.getJumpRopeBatteryLevel();
      jumpRopeBatteryValue.setText("" + level + "%");
      jumpRopeBatteryTitle.setTextColor(level > 25 ? getResources().getColor(R.color.grey_text): Color.RED);
      jumpRopeBatteryValue.setTextColor(level > 25 ? getResources().getColor(R.color.grey_text): Color.RED);
   }

  /**
   * Device details are shown only when activeDeviceId is set and a matching ArchonDevice is found;
   * if either is missing, the add-device look is used. addDeviceText doubles as the unpair label.
   */
  private void showDeviceNameIfNeeded() {
     PersonalInfo person = PersonalInfo.getPersonInfo();
     String activeDeviceId = person.activeDeviceId;
     if (activeDeviceId != null) {
        ArchonDevice activeDevice = ArchonDevice.getArchonDeviceByDeviceId(activeDeviceId);
        if (activeDevice != null) {
           deviceNameInfoLayout.setVisibility(View.VISIBLE);
           addDeviceIcon.setVisibility(View.GONE);
           addDeviceText.setText(getString(R.string.unpair_device_title));
           deviceNameText.setText(activeDevice.name);
           deviceSoftwareVersion.setText(activeDevice.softwareVersion);
           deviceSerialNumber.setText(activeDevice.deviceId);
        } else {
           showNoDevicePairedViews();
        }
     } else {
        showNoDevicePairedViews();
     }
  }

  /**
   * A time of 0 marks "never synced", and unpairing writes new Date(0) for the bracelet, so that
   * row reads as never synced afterwards. The server row shows only the last download time.
   */
  private void showLastSyncDate() {
     Date currentDate = new Date();
     Date braceletDate = SyncHistory.getLastBraceletSyncTime();
     Date ropeDate = SyncHistory.getLastJumpRopeSyncTime();
     Date serverDownloadDate = SyncHistory.getLastServerDownloadTime();
     Date serverUploadDate = SyncHistory.getLastServerUploadTime();
     SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     if (braceletDate.equals(new Date(0))) {
        deviceSyncDateText.setText(R.string.has_never_sync);
     } else {
        deviceSyncDateText.setText(formatter.format(braceletDate));
     }
     if (ropeDate.equals(new Date(0))) {
        jumpRopeSyncDateText.setText(R.string.has_never_sync);
     } else {
        jumpRopeSyncDateText.setText(formatter.format(ropeDate));
     }
     if (serverDownloadDate.equals(new Date(0))) {
        serverSyncDateText.setText(R.string.has_never_sync);
     } else {
        serverSyncDateText.setText(formatter.format(serverDownloadDate));
     }

  }

   private void showNoDevicePairedViews() {
      addDeviceText.setText(getString(R.string.add_device_title));
      addDeviceIcon.setVisibility(View.VISIBLE);
      deviceNameInfoLayout.setVisibility(View.GONE);
   }

   /**
    * A null title leaves the spinner without text. Because it cannot be cancelled, it stays up
    * until hidePairProgressDialog runs from the download result or from onResume.
    */
   private void showPairProgressDialog(String title) {
      pairingProgressDialog.setMessage(title);
      pairingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      pairingProgressDialog.setIndeterminate(true);
      pairingProgressDialog.setCancelable(false);
       pairingProgressDialog.show();
   }

   /**
    * Always ends the server spin first. Status 0, 2 and 3 each show their own alert; any other
    * value shows nothing, and the icon stays still until a ServerSyncProcessingEvent restarts it.
    */
   private void showStartSyncAlertIfNeed(int status) {
      pauseServerSyncAnimator();
      if (status == 0) {
         AlertDialog alertDialog = new AlertDialog.Builder(this)
          .setTitle(R.string.sync_title)
          .setMessage(R.string.server_sync_in_progress)
          .setPositiveButton(R.string.alert_dialog_ok, null)
          .show();
      } else if (status == 2) {
         AlertDialog alertDialog = new AlertDialog.Builder(this)
          .setTitle(R.string.sync_title)
          .setMessage(R.string.no_wifi_warning)
          .setPositiveButton(R.string.alert_dialog_ok, null)
          .show();
      } else if (status == 3) {
         AlertDialog alertDialog = new AlertDialog.Builder(this)
          .setTitle(R.string.sync_title)
          .setMessage(R.string.ble_synchronizing_warning)
          .setPositiveButton(R.string.alert_dialog_ok, null)
          .show();
      }
   }

   private void showUnpairConfirmationoAlert() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.device_title))
                .setMessage(R.string.unpair_device_warning)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If no BLE manager is available, confirming does nothing. Otherwise the
                        // active device is fetched and marked inactive before the person's active
                        // id is cleared, and initViews redraws the add-device state.
                        BraceletBLEManager bleManager = getBleManager();
                        if (bleManager != null) {
                            bleManager.unpairDevice();
                            DataManager.getDataManager().getActiveArchonDevice().updateIsActive(0);
                            PersonalInfo.getPersonInfo().updateActiveDeviceId(null);
                            SyncHistory.updateLastBraceletSyncTime(new Date(0));
                            showBattery();
                            initViews();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
   }

   /**
    * School users lose the whole Wi-Fi row; everyone else gets the switch restored from the saved
    * preference.
    */
   private void showWifiCheckButton() {
      if (DataManager.getDataManager().isArchonSchoolUser()) {

          useWifiOnltRow.setVisibility(View.GONE);
      } else {
         syncUseWifiSwitch.setChecked(SharePreferenceManager.isUseWifiOnly());
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // setContentView must come before ButterKnife.bind, whose lookups are all required. bind
      // must come before initViews, which reads the bound fields.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_sync);
      ButterKnife.bind(this);
      initSyncAnimator();
      initViews();
   }

   @Override
   public void onEventMainThread(NetworkRequestResultEvents.NetworkTaskTimeoutEvent event) {
      super.onEventMainThread(event);
      // A timeout only stops the server spin; the date text is left unchanged.
      pauseServerSyncAnimator();
   }

   @Override
   public void onPause() {
      super.onPause();
      // The event-bus unregister at the end of this method means completions that happen while
      // paused are caught up in onResume.
      topProgressBar.setProgress(0);
      pauseServerSyncAnimator();
      pauseDeviceSyncAnimator();
      // Events sent while paused are missed. onResume re-reads the sync dates to cover completions
      // that happened meanwhile, and closes a rope download's dialog if the download ended.
      Util.getEventBus().unregister(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Registers before re-reading dates, so a completion posted after this point is handled by
      // the event handlers rather than missed.
      Util.getEventBus().register(this);
       ArchonApplication.getInstance().setCurrentAty(this);
       showLastSyncDate();
       // A rope download that ended while paused posted its result unheard; its date is shown.
       if (pairingProgressDialog.isShowing()) {
          RopeBLEManager rope = RopeBLEManager.getActiveInstance();
          // The dialog closes if no rope manager is active or its download has ended; a download
          // still running keeps the dialog up until its result event arrives.
          if (rope == null || !rope.isDownloading()) {
             hidePairProgressDialog();
          }
       }
   }

   /**
    * The alert appears only for a sync the user started. The flag is cleared in every case, so a
    * later failure that was not flagged through setSyncedBraceletByUser stays silent.
    */
   @Override public void showFailToSyncBraceletAlert() {
      if (ArchonApplication.getInstance().isSyncedBraceletByUser()) {
         AlertDialog alertDialog = new AlertDialog.Builder(this)
          .setTitle(getString(R.string.device_title))
          .setMessage(R.string.fail_to_sync_bracelet_warning)
          .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                pauseDeviceSyncAnimator();
             }
          })
          .show();
      }
      ArchonApplication.getInstance().setSyncedBraceletByUser(false);
   }

   @Override
   public void onEventMainThread(NetworkRequestResultEvents.ServerSyncedFailedEvent event) {
      super.onEventMainThread(event);
      pauseServerSyncAnimator();
   }

   @Override
   public void onEventMainThread(NetworkRequestResultEvents.ServerSyncProcessingEvent event) {
      // Progress keeps or restarts the spin, for example after showStartSyncAlertIfNeed has ended
      // it right after startSyncServer.
      super.onEventMainThread(event);
      Log.d(TAG,"onEventMainThread progress"+event.progress);
      restartServerAnimator();
   }

   @Override
   public void onEventMainThread(NetworkRequestResultEvents.ServerSyncedFinishedEvent event) {
      super.onEventMainThread(event);
      pauseServerSyncAnimator();
      showLastSyncDate();
   }

    public void onEventMainThread(RopeBLEManager.RopeDownloadResultEvent event) {
       // A failure message joins the error label and event.reason with a colon and a space.
       hidePairProgressDialog();
       String message = event.isSuccess ? getString(R.string.download_completed)
             : String.format("%s: %s", getString(R.string.error), event.reason);
       AlertDialog alertDialog = new AlertDialog.Builder(this)
               .setMessage(message)
               .setPositiveButton(R.string.alert_dialog_ok, null)
               .show();
    }

    public void onEventMainThread(RopeBLEManager.RopeBatteryEvent event) {
       // Refreshes both battery rows, even though this event is about the rope.
       showBattery();
    }

   @Override
   public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
      super.onEventMainThread(event);
      // Bluetooth off, sleeping or server-sync cases only stop the spin. A lastStatusCode of 2
      // takes the failure path. Otherwise the refresh and success alert run only when the finished
      // job equals the current sync job or the set-day-time pair job; any other job is ignored.
      if (isBluetoothDisabled(event) || isSleeping(event) || isServerSynchronizing(event)) {
         pauseDeviceSyncAnimator();
         return;
      } else if (event.archonBLEJob.lastStatusCode == 2) {
         pauseDeviceSyncAnimator();
         showFailToSyncBraceletAlert();
      } else {
         SyncBraceletJob syncHistoryJob = getSyncBraceletJob();
         if (event.archonBLEJob.equals(syncHistoryJob) || event.archonBLEJob.equals(getSetDayTimePairJob())) {
            showBattery();
            pauseDeviceSyncAnimator();
            showLastSyncDate();
            showSucceedToSyncBraceletAlert();
         }
      }
   }

   @Override
   public void onEventMainThread(BLERequestResultEvents.BLEJobProgressEvent event) {
      super.onEventMainThread(event);
      restartDeviceAnimator();
   }

   /**
    * Not an override of a base handler, so there is no super call; a cancel only stops the
    * bracelet spin.
    */
   public void onEventMainThread(BLERequestResultEvents.DeviceSyncCancelEvent event) {
      pauseDeviceSyncAnimator();
   }
}
