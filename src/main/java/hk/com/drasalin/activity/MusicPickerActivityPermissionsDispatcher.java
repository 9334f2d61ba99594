/*
 * Generated PermissionsDispatcher helper that gates MusicPickerActivity.initLoader behind both
 * storage permissions. It calls initLoader directly when they are already granted, otherwise
 * requests them under code 19, then routes the answer to initLoader or to one of two denial
 * handlers.
 */
package hk.com.drasalin.activity;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MusicPickerActivityPermissionsDispatcher {
  /**
   * Only results carrying this code are handled; any other request code falls to default and is
   * ignored.
   */
  private static final int REQUEST_INITLOADER = 19;

  private static final String[] PERMISSION_INITLOADER = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

  private MusicPickerActivityPermissionsDispatcher() {
  }

  public static void initLoaderWithPermissionCheck(@NonNull MusicPickerActivity target) {
    String[] PERMISSIONS = PERMISSION_INITLOADER;

    if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
      target.initLoader();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_INITLOADER);
    }
  }

  public static void onRequestPermissionsResult(@NonNull MusicPickerActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITLOADER:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.initLoader();

      } else {
        // A denial with no rationale to show means the user chose not to be asked again, so the
        // never-ask dialog appears; otherwise the short denied toast.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITLOADER)) {
          target.showNeverAskForCalendar();
        } else {
          target.showDeniedForCalendar();
        }
      }
      break;
      default:
      break;
    }
  }
}
