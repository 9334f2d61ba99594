/*
 * Wraps three actions of BicycleMeasureFragment in runtime permission checks. Each
 * WithPermissionCheck method runs its action at once if every permission in its array is already
 * granted, and otherwise has the fragment request them under a fixed code. The fragment must
 * forward its permission result here, where codes 7, 8 and 9 map back to the same three actions. A
 * denial is split into two cases: a never-ask case, when no rationale would be shown, and an
 * ordinary denial.
 */
package hk.com.drasalin.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class BicycleMeasureFragmentPermissionsDispatcher {
  /**
   * Codes 7 to 9 must not collide with other request codes the fragment uses, because the result
   * switch dispatches on the code alone.
   */
  private static final int REQUEST_STARTBACKGROUNDLOCATION = 7;

  private static final String[] PERMISSION_STARTBACKGROUNDLOCATION = new String[] {"android.permission.ACCESS_BACKGROUND_LOCATION"};

  private static final int REQUEST_STARTBLUETOOTH = 8;

  private static final String[] PERMISSION_STARTBLUETOOTH = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};

  private static final int REQUEST_STARTBLUETOOTHSDK31 = 9;

  /**
   * Uses BLUETOOTH_SCAN and BLUETOOTH_CONNECT in place of BLUETOOTH and BLUETOOTH_ADMIN; choosing
   * between the two sets is left to the caller.
   */
  private static final String[] PERMISSION_STARTBLUETOOTHSDK31 = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};

  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private BicycleMeasureFragmentPermissionsDispatcher() {
  }

  public static void startBackgroundLocationWithPermissionCheck(@NonNull BicycleMeasureFragment target) {
    // requireActivity throws if the fragment is not attached, so the check must run while the
    // fragment is attached.
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTBACKGROUNDLOCATION)) {
      target.startBackgroundLocation();
    } else {
              // Requesting through the fragment routes the result back to the fragment's own
              // callback, which has to pass it to onRequestPermissionsResult here.
              target.requestPermissions(PERMISSION_STARTBACKGROUNDLOCATION, REQUEST_STARTBACKGROUNDLOCATION);
    }
  }

  public static void startBluetoothWithPermissionCheck(@NonNull BicycleMeasureFragment target) {
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTBLUETOOTH)) {
      target.startBluetooth();
    } else {
              target.requestPermissions(PERMISSION_STARTBLUETOOTH, REQUEST_STARTBLUETOOTH);
    }
  }

  public static void startBluetoothSdk31WithPermissionCheck(@NonNull BicycleMeasureFragment target) {
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTBLUETOOTHSDK31)) {
      target.startBluetoothSdk31();
    } else {
              target.requestPermissions(PERMISSION_STARTBLUETOOTHSDK31, REQUEST_STARTBLUETOOTHSDK31);
    }
  }

  public static void onRequestPermissionsResult(@NonNull BicycleMeasureFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTBACKGROUNDLOCATION:
      // Succeeds only when every entry in grantResults is granted; a single denied permission
      // takes the denial path.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startBackgroundLocation();
      } else {
        // No rationale after a denial means the system will not ask again, so the never-ask
        // handler is used instead of the ordinary denial one.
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
      // Codes not issued by this class are ignored, so the fragment can share its callback with
      // other requests.
      default:
      break;
    }
  }
}
