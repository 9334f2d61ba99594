/*
 * Gates three start actions of a RopeMeasureFragment behind runtime permissions. Each
 * WithPermissionCheck method calls its action at once when every permission in its set is already
 * held. Otherwise it asks the system with that set's request code. The fragment must pass its
 * permission result to onRequestPermissionsResult, which maps the code back to its set. That
 * method starts the action when the grants pass, and otherwise picks either the never-ask or the
 * denied callback on the fragment.
 */
package hk.com.drasalin.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class RopeMeasureFragmentPermissionsDispatcher {
  /**
   * The request codes 23, 24 and 25 tell the three requests apart in the result, so they must stay
   * distinct and not collide with other request codes the fragment uses.
   */
  private static final int REQUEST_STARTBACKGROUNDLOCATION = 23;
  private static final String[] PERMISSION_STARTBACKGROUNDLOCATION = new String[] {"android.permission.ACCESS_BACKGROUND_LOCATION"};
  private static final int REQUEST_STARTBLUETOOTH = 24;
  private static final String[] PERMISSION_STARTBLUETOOTH = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
  private static final int REQUEST_STARTBLUETOOTHSDK31 = 25;
  /**
   * Same location pair as the set above, but with BLUETOOTH_SCAN and BLUETOOTH_CONNECT in place of
   * BLUETOOTH and BLUETOOTH_ADMIN; the caller decides which set to check.
   */
  private static final String[] PERMISSION_STARTBLUETOOTHSDK31 = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};

  /**
   * Only static helpers live here, so no instance is ever made.
   */
  private RopeMeasureFragmentPermissionsDispatcher() {
  }

  public static void startBackgroundLocationWithPermissionCheck(@NonNull RopeMeasureFragment target) {
    // requireActivity throws if the fragment is not attached, so these checks must run while it
    // is.
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTBACKGROUNDLOCATION)) {
      target.startBackgroundLocation();
    } else {
      target.requestPermissions(PERMISSION_STARTBACKGROUNDLOCATION, REQUEST_STARTBACKGROUNDLOCATION);
    }
  }

  public static void startBluetoothWithPermissionCheck(@NonNull RopeMeasureFragment target) {
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTBLUETOOTH)) {
      target.startBluetooth();
    } else {
      target.requestPermissions(PERMISSION_STARTBLUETOOTH, REQUEST_STARTBLUETOOTH);
    }
  }

  public static void startBluetoothSdk31WithPermissionCheck(@NonNull RopeMeasureFragment target) {
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTBLUETOOTHSDK31)) {
      target.startBluetoothSdk31();
    } else {
      target.requestPermissions(PERMISSION_STARTBLUETOOTHSDK31, REQUEST_STARTBLUETOOTHSDK31);
    }
  }

  public static void onRequestPermissionsResult(@NonNull RopeMeasureFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTBACKGROUNDLOCATION:
      // The result array is checked as a whole, so a single denied permission in the set counts as
      // a denial.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startBackgroundLocation();
      } else {
        // After a denial, a false rationale flag is taken to mean the user picked "don't ask
        // again", which routes to the never-ask callback instead of the plain denied one.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBACKGROUNDLOCATION)) {
          target.showNeverAskForBackgroundLocation();
        } else {
          target.showDeniedForBackgroundLocation();
        }
      }
      break;
      case REQUEST_STARTBLUETOOTH:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startBluetooth();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBLUETOOTH)) {
          target.showNeverAskForBluetooth();
        } else {
          target.showDeniedForBluetooth();
        }
      }
      break;
      case REQUEST_STARTBLUETOOTHSDK31:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startBluetoothSdk31();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBLUETOOTHSDK31)) {
          target.showNeverAskForBluetoothSdk31();
        } else {
          target.showDeniedForBluetoothSdk31();
        }
      }
      break;
      // Codes this class did not issue are ignored, so results of the fragment's other requests
      // pass through unchanged.
      default:
      break;
    }
  }
}
