/*
 * Gates three JoggingMeasureFragment actions behind runtime permissions. Each WithPermissionCheck
 * method runs the action at once when every permission in its array is already held; otherwise it
 * asks the fragment to request that array under its own request code. The fragment must forward
 * its permission results to onRequestPermissionsResult, which maps the code back to the action.
 * The action runs when every permission was granted. A denial with no rationale to show goes to
 * the matching never-ask handler, and any other denial goes to the matching denied handler. Codes
 * 13, 14 and 15 must stay distinct from any other request codes the fragment uses.
 */
package hk.com.drasalin.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class JoggingMeasureFragmentPermissionsDispatcher {

    private static final int REQUEST_STARTBLUETOOTH = 14;

    /**
     * The pre-Android-12 Bluetooth set, made of both location permissions and the legacy BLUETOOTH
     * and BLUETOOTH_ADMIN entries; hasSelfPermissions requires all four.
     */
    private static final String[] PERMISSION_STARTBLUETOOTH = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private JoggingMeasureFragmentPermissionsDispatcher() {
    }

    public static void startBluetoothWithPermissionCheck(@NonNull JoggingMeasureFragment target) {
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // must be called while it is attached.
        FragmentActivity activity = target.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTBLUETOOTH)) {
            target.startBluetooth();
        } else {
            target.requestPermissions(PERMISSION_STARTBLUETOOTH, REQUEST_STARTBLUETOOTH);

        }
    }

    private static final int REQUEST_STARTBLUETOOTHSDK31 = 15;

    /**
     * The Android 12 set swaps the legacy Bluetooth entries for BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT and keeps both location permissions.
     */
    private static final String[] PERMISSION_STARTBLUETOOTHSDK31 = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};

    public static void startBluetoothSdk31WithPermissionCheck(@NonNull JoggingMeasureFragment target) {
        FragmentActivity activity = target.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTBLUETOOTHSDK31)) {
            target.startBluetoothSdk31();
        } else {
            target.requestPermissions(PERMISSION_STARTBLUETOOTHSDK31, REQUEST_STARTBLUETOOTHSDK31);

        }
    }

    private static final int REQUEST_STARTBACKGROUNDLOCATION = 13;

    /**
     * Background location is requested on its own, apart from the foreground location entries in
     * the Bluetooth sets.
     */
    private static final String[] PERMISSION_STARTBACKGROUNDLOCATION = new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"};

    public static void startBackgroundLocationWithPermissionCheck(@NonNull JoggingMeasureFragment target) {
        FragmentActivity activity = target.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTBACKGROUNDLOCATION)) {
            target.startBackgroundLocation();
        } else {
            target.requestPermissions(PERMISSION_STARTBACKGROUNDLOCATION, REQUEST_STARTBACKGROUNDLOCATION);

        }
    }

    /**
     * verifyPermissions passes only when every entry in grantResults is PERMISSION_GRANTED.
     */
    public static void onRequestPermissionsResult(@NonNull JoggingMeasureFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTBACKGROUNDLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startBackgroundLocation();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBACKGROUNDLOCATION)) {
                    target.showNeverAskForBackgroundLocation();
                } else {
                    target.showDeniedForBackgroundLocation();
                }
                break;
            case REQUEST_STARTBLUETOOTH:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startBluetooth();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBLUETOOTH)) {
                    target.showNeverAskForBluetooth();
                } else {
                    target.showDeniedForBluetooth();
                }
                break;
            case REQUEST_STARTBLUETOOTHSDK31:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startBluetoothSdk31();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBLUETOOTHSDK31)) {
                    target.showNeverAskForBluetoothSdk31();
                } else {
                    target.showDeniedForBluetoothSdk31();
                }
                break;
            // Unknown codes are ignored, so the fragment can forward all of its permission results
            // here.
            default:
                break;
        }
    }
}
