/*
 * Runs CloudActivity's photo and camera actions only after the needed runtime permissions are
 * granted. Each WithPermissionCheck method calls the action directly when the permissions are
 * already held; otherwise it requests them under its own request code. The activity must pass its
 * permission result to onRequestPermissionsResult. That method uses the request code to either run
 * the action or tell the user about the denial.
 */
package hk.com.drasalin.activity;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CloudActivityPermissionsDispatcher {

    private CloudActivityPermissionsDispatcher() {
    }

    /**
     * Request codes 10, 11 and 12 tell the three permission requests apart when their results come
     * back.
     */
    private static final int REQUEST_GETPHOTOS = 10;

    private static final String[] PERMISSION_GETPHOTOS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_STARTCAMERA = 11;

    private static final String[] PERMISSION_STARTCAMERA = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_STARTCAMERASDK29 = 12;

    /**
     * The SDK 29 camera path asks only for camera, without the storage write permission.
     */
    private static final String[] PERMISSION_STARTCAMERASDK29 = new String[]{Manifest.permission.CAMERA};


    public static void getPhotosWithPermissionCheck(@NonNull CloudActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETPHOTOS)) {
            target.getPhotos();
        } else {
                ActivityCompat.requestPermissions(target, PERMISSION_GETPHOTOS, REQUEST_GETPHOTOS);
        }
    }


    public static void onRequestPermissionsResult(@NonNull CloudActivity target, int requestCode, int[] grantResults) {
        // Request codes other than the three defined here are ignored.
        switch (requestCode) {
            case REQUEST_GETPHOTOS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getPhotos();
                } else {
                    // When no rationale should be shown after a denial, the user has chosen not to
                    // be asked again, so the never-ask handler runs; otherwise the plain denied
                    // handler runs.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETPHOTOS)) {
                        target.showNeverAskForPhotos();
                    } else {
                        target.showDeniedForPhotos();
                    }
                }
                break;

            case REQUEST_STARTCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startCamera();
                } else {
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
        }
    }


    public static void startCameraSdk29WithPermissionCheck(@NonNull CloudActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAMERASDK29)) {
            target.startCameraSdk29();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTCAMERASDK29, REQUEST_STARTCAMERASDK29);
        }
    }

    public static void startCameraWithPermissionCheck(@NonNull CloudActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAMERA)) {
            target.startCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
        }
    }
}
