/*
 * Gates three actions of the scenic spot selection activity behind Android runtime permissions.
 * Each WithPermissionCheck method runs its action at once when every permission in its array is
 * already held, and otherwise asks the system for that array under its own request code. The
 * activity must pass its own onRequestPermissionsResult to the static method here, which uses the
 * request code to pick the action and runs it only when all results are granted. For the two
 * camera paths a refusal is split into a never-ask case and a plain denial. A refused location
 * request does nothing.
 */
package hk.com.drasalin.activity;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Permissions handling helper for [AISportGameScenicSpotSelectionActivity].
 */
final class AISportGameScenicSpotSelectionActivityPermissionsDispatcher {

  /**
   * Request codes 0, 1 and 2 differ so the result switch can tell which request a callback
   * answers.
   */
  private static final int REQUEST_INITLOCATIONTRACKING = 0;

  private static final String[] PERMISSION_INITLOCATIONTRACKING = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

  private static final int REQUEST_STARTCAMERA = 1;

  private static final String[] PERMISSION_STARTCAMERA = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private static final int REQUEST_STARTCAMERASDK29 = 2;

  /**
   * The SDK 29 camera path asks for the camera alone, without the storage permission of the other
   * camera path.
   */
  private static final String[] PERMISSION_STARTCAMERASDK29 = new String[] {Manifest.permission.CAMERA};

  private AISportGameScenicSpotSelectionActivityPermissionsDispatcher() {
  }

  public static void initLocationTrackingWithPermissionCheck(@NonNull AISportGameScenicSpotSelectionActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITLOCATIONTRACKING)) {
      target.initLocationTracking();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_INITLOCATIONTRACKING, REQUEST_INITLOCATIONTRACKING);
    }
  }

  public static void startCameraWithPermissionCheck(@NonNull AISportGameScenicSpotSelectionActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAMERA)) {
      target.startCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
    }
  }

  public static void startCameraSdk29WithPermissionCheck(@NonNull AISportGameScenicSpotSelectionActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAMERASDK29)) {
      target.startCameraSdk29();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTCAMERASDK29, REQUEST_STARTCAMERASDK29);
    }
  }

  public static void onRequestPermissionsResult(@NonNull AISportGameScenicSpotSelectionActivity target,
      int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITLOCATIONTRACKING:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.initLocationTracking();
        }
        break;
      case REQUEST_STARTCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startCamera();
        } else {
          // When the check reports no rationale to show for these permissions, the never-ask
          // handler runs; otherwise the plain denied handler runs.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTCAMERA)) {
            target.showNeverAskForCamera();
          } else {
            target.showDeniedForCamera();
          }
        }
        break;
      case REQUEST_STARTCAMERASDK29:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startCameraSdk29();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTCAMERASDK29)) {
            target.showNeverAskForCameraSdk29();
          } else {
            target.showDeniedForCameraSdk29();
          }
        }
        break;
      // Unknown codes are ignored, so other permission requests made by the activity pass through
      // without effect.
      default:
        break;
    }
  }
}
