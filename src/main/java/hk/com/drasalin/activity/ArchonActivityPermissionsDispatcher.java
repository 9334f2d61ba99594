/*
 * Runs four permission-gated actions of ArchonActivity. Each WithPermissionCheck method calls its
 * action at once if every permission in its group is held. Otherwise it asks the system for the
 * group under that group's own request code. onRequestPermissionsResult matches the code and
 * either starts the action or calls the activity's denial handler. The activity must pass its
 * permission results here, or a granted request never takes effect.
 */
package hk.com.drasalin.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ArchonActivityPermissionsDispatcher {
  /**
   * Request codes 3 to 6 must stay distinct, because the result switch uses them to tell the four
   * groups apart.
   */
  private static final int REQUEST_STARTBACKGROUNDLOCATION = 3;

  /**
   * Same as the Bluetooth group plus background location; all five must be granted for the action
   * to run.
   */
  private static final String[] PERMISSION_STARTBACKGROUNDLOCATION = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_BACKGROUND_LOCATION"};

  private static final int REQUEST_STARTBLUETOOTH = 4;

  private static final String[] PERMISSION_STARTBLUETOOTH = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};

  private static final int REQUEST_STARTBLUETOOTHSDK31 = 5;

  /**
   * Only the two newer Bluetooth permissions, with no location ones.
   */
  private static final String[] PERMISSION_STARTBLUETOOTHSDK31 = new String[] {"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};

  private static final int REQUEST_STARTPOSTNOTIFICATIONS = 6;

  private static final String[] PERMISSION_STARTPOSTNOTIFICATIONS = new String[] {"android.permission.POST_NOTIFICATIONS"};

  private ArchonActivityPermissionsDispatcher() {
  }

  public static void startBackgroundLocationWithPermissionCheck(@NonNull ArchonActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTBACKGROUNDLOCATION)) {
      target.startBackgroundLocation();
    }  else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTBACKGROUNDLOCATION, REQUEST_STARTBACKGROUNDLOCATION);
    }
  }

  public static void onRequestPermissionsResult(@NonNull ArchonActivity target, int requestCode,
      int[] grantResults) {
    // Codes not listed here are ignored, so results of other requests made by the activity have no
    // effect here.
    switch (requestCode) {
      case REQUEST_STARTBACKGROUNDLOCATION:
      // verifyPermissions requires every entry in grantResults to be granted; a single denial
      // sends the case to the denied path.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startBackgroundLocation();
      }  else {
        target.showDeniedForBackgroundLocation();
      }
      break;
      case REQUEST_STARTBLUETOOTH:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startBluetooth();
      }  else {
        // No rationale after a denial means the user chose not to be asked again, so the never-ask
        // handler runs; otherwise the plain denied handler runs.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBLUETOOTH)) {
          target.showNeverAskForBluetooth();
        }  else {
          target.showDeniedForBluetooth();
        }
      }
      break;
      case REQUEST_STARTBLUETOOTHSDK31:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startBluetoothSdk31();
      }  else {
        // Background location and the newer Bluetooth group have no never-ask branch, so any
        // denial goes to a single denied handler.
        target.showDeniedForBluetoothSdk31();
      }
      break;
      case REQUEST_STARTPOSTNOTIFICATIONS:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startPostNotifications();
      }  else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTPOSTNOTIFICATIONS)) {
          target.showNeverAskForNotifications();
        }  else {
          target.showDeniedForNotifications();
        }
      }
      break;
      default:
      break;
    }
  }

  public static void startBluetoothWithPermissionCheck(@NonNull ArchonActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTBLUETOOTH)) {
      target.startBluetooth();
    }  else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTBLUETOOTH, REQUEST_STARTBLUETOOTH);
    }
  }

  public static void startBluetoothSdk31WithPermissionCheck(@NonNull ArchonActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTBLUETOOTHSDK31)) {
      target.startBluetoothSdk31();
    }  else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTBLUETOOTHSDK31, REQUEST_STARTBLUETOOTHSDK31);
    }
  }

  public static void startPostNotificationsWithPermissionCheck(@NonNull ArchonActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTPOSTNOTIFICATIONS)) {
      target.startPostNotifications();
    }  else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTPOSTNOTIFICATIONS, REQUEST_STARTPOSTNOTIFICATIONS);
    }
  }
}
