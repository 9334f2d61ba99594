/*
 * Gates three actions of SelectPairTypeActivity behind runtime permissions: background location,
 * Bluetooth together with location, and the scan/connect pair. Each WithPermissionCheck method
 * runs its action immediately when every permission in its array is held, or asks the system under
 * its own request code. The activity's permission callback must forward to
 * onRequestPermissionsResult. That method runs the action when all permissions were granted and a
 * denial handler otherwise. No state is kept between the ask and the answer, because the actions
 * take no arguments.
 */
package hk.com.drasalin.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

// Handles runtime permission checks for SelectPairTypeActivity.
// Checks whether the permissions are granted and asks for the permissions if necessary.
final class SelectPairTypeActivityPermissionsDispatcher {
    /**
     * The codes must stay distinct, since they are the only way a result is routed back to its
     * action.
     */
    private static final int REQUEST_STARTBACKGROUNDLOCATION = 26;

    private static final int REQUEST_STARTBLUETOOTH = 27;

    private static final int REQUEST_STARTBLUETOOTHSDK31 = 28;

    /**
     * Contains all four permissions of the Bluetooth set plus ACCESS_BACKGROUND_LOCATION, so the
     * check fails if any one of the five is missing.
     */
    private static final String[] PERMISSION_STARTBACKGROUNDLOCATION = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_BACKGROUND_LOCATION"};

    private static final String[] PERMISSION_STARTBLUETOOTH = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};

    /**
     * Holds only the scan and connect permissions; no location or older Bluetooth permission is
     * part of this check.
     */
    private static final String[] PERMISSION_STARTBLUETOOTHSDK31 = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};

    private SelectPairTypeActivityPermissionsDispatcher() {
    }

    /**
     * Unknown codes are ignored. Only the Bluetooth flow tells a permanent refusal apart from an
     * ordinary one; the other two show the same denial handler either way.
     */
    public static void onRequestPermissionsResult(@NonNull SelectPairTypeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTBACKGROUNDLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startBackgroundLocation();
                } else {
                    target.showDeniedForBackgroundLocation();
                }
                return;
            case REQUEST_STARTBLUETOOTH:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startBluetooth();
                } else {
                    // After a denial, a false result means the system will not show a rationale
                    // for any of these permissions, which is treated as "never ask again". A true
                    // result is an ordinary denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBLUETOOTH)) {
                        target.showNeverAskForBluetooth();
                    } else {
                        target.showDeniedForBluetooth();
                    }
                }
                return;
            case REQUEST_STARTBLUETOOTHSDK31:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startBluetoothSdk31();
                } else {
                    target.showDeniedForBluetoothSdk31();
                }
                return;
            default:
                return;
        }
    }

    /**
     * With all five permissions held the action runs now; otherwise it runs later from
     * onRequestPermissionsResult, once all are granted.
     */
    public static void startBackgroundLocationWithPermissionCheck(@NonNull SelectPairTypeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTBACKGROUNDLOCATION)) {
            target.startBackgroundLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTBACKGROUNDLOCATION, REQUEST_STARTBACKGROUNDLOCATION);
        }
    }

    /**
     * Same pattern as the other checks, using only the scan and connect permissions and their own
     * request code.
     */
    public static void startBluetoothSdk31WithPermissionCheck(@NonNull SelectPairTypeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTBLUETOOTHSDK31)) {
            target.startBluetoothSdk31();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTBLUETOOTHSDK31, REQUEST_STARTBLUETOOTHSDK31);
        }
    }

    /**
     * The outcome of this request is the only one that can end in showNeverAskForBluetooth.
     */
    public static void startBluetoothWithPermissionCheck(@NonNull SelectPairTypeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTBLUETOOTH)) {
            target.startBluetooth();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTBLUETOOTH, REQUEST_STARTBLUETOOTH);
        }
    }
}
