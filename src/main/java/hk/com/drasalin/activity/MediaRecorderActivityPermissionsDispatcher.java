/*
 * Guards MediaRecorderActivity's camera and audio entry points. Each check method calls the target
 * directly when every listed permission is already held, and otherwise asks the system using its
 * own request code. The activity passes the system's answer to onRequestPermissionsResult, which
 * maps the code back to the entry point, or to that entry point's denied or never-ask handler.
 */
package hk.com.drasalin.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MediaRecorderActivityPermissionsDispatcher {
  /**
   * The request codes must stay distinct, because the code is the only thing that tells the result
   * switch which request is being answered.
   */
  private static final int REQUEST_STARTCAMERA = 17;

  private static final int REQUEST_STARTCAMERASDK29 = 18;

  private static final int REQUEST_STARTAUDIO = 16;

  private static final String[] PERMISSION_STARTCAMERA = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_STARTCAMERASDK29 = new String[] {"android.permission.CAMERA"};

  private static final String[] PERMISSION_STARTAUDIO = new String[] {"android.permission.RECORD_AUDIO"};

  private MediaRecorderActivityPermissionsDispatcher() {
  }

  public static void startCameraWithPermissionCheck(@NonNull MediaRecorderActivity target) {
    // Every permission in the array must be held. On older versions, holding only the camera
    // permission still triggers a request for both.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAMERA)) {
      target.startCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
    }
  }

  public static void startCameraSdk29WithPermissionCheck(@NonNull MediaRecorderActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAMERASDK29)) {
      target.startCameraSdk29();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTCAMERASDK29, REQUEST_STARTCAMERASDK29);
    }
  }

  public static void startAudioWithPermissionCheck(@NonNull MediaRecorderActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTAUDIO)) {
      target.startAudio();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTAUDIO, REQUEST_STARTAUDIO);
    }
  }

  public static void onRequestPermissionsResult(@NonNull MediaRecorderActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTCAMERA: {
        // Counts as granted only if every result in grantResults is a grant, so one refusal
        // between the two permissions is treated as a denial.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startCamera();
        } else {
          // If there is no rationale to show after a refusal, the user has chosen not to be asked
          // again, so the settings dialog is shown instead of the toast.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTCAMERA)) {
            target.showNeverAskForCamera();
          } else {
            target.showDeniedForCamera();
          }
        }
        break;
      }
      case REQUEST_STARTCAMERASDK29: {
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
      }
      case REQUEST_STARTAUDIO: {
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startAudio();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTAUDIO)) {
            target.showNeverAskForAudio();
          } else {
            target.showDeniedForAudio();
          }
        }
        break;
      }
      // Codes not issued here are ignored, so any other permission results the activity receives
      // do nothing.
      default:
        break;
    }
  }
}
