/*
 * Opens the media recorder screen by hosting MediaRecorderFragment in the camera container once
 * the needed runtime permissions are granted. onCreate picks the permission set for the Android
 * version. The dispatcher requests whatever is missing and then calls back into startCamera or
 * startCameraSdk29. These add the fragment and, for some devices, chain a microphone permission
 * check. A refusal shows a toast, and a permanent refusal shows a dialog that points to system
 * settings.
 */
package hk.com.drasalin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.fragment.MediaRecorderFragment;
import hk.com.drasalin.model.DataManager;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MediaRecorderActivity extends BaseActivity {

    private static final String TAG = "MediaRecorderActivity";
    /**
     * One fragment instance per activity, created along with it and added at most once.
     */
    MediaRecorderFragment fragment = new MediaRecorderFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_recorder);
        ButterKnife.bind(this);

        // From Android 10 (API 29) on, only the camera permission is requested. Older versions
        // also require permission to write to external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaRecorderActivityPermissionsDispatcher.startCameraSdk29WithPermissionCheck(this);
        }
        else {
            MediaRecorderActivityPermissionsDispatcher.startCameraWithPermissionCheck(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated function
        MediaRecorderActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void startCamera() {
        // The container check stops a second copy from being added. That can happen when the
        // camera entry point runs again after a permission grant, or when the activity is
        // recreated with the fragment restored.
        if (getFragmentManager().findFragmentById(R.id.camera_container) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.camera_container, fragment)
                    .commit();
        }

        ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();

        // The microphone is requested only when an active device exists and its type is not 9.
        // With no active device, the camera opens without asking for audio.
        if (archonDevice != null && archonDevice.deviceType != 9) {
            MediaRecorderActivityPermissionsDispatcher.startAudioWithPermissionCheck(this);
        }
    }

    /**
     * Same as startCamera, but reached on API 29 and above, where only the camera permission
     * guards it.
     */
    @NeedsPermission({Manifest.permission.CAMERA})
    public void startCameraSdk29() {
        if (getFragmentManager().findFragmentById(R.id.camera_container) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.camera_container, fragment)
                    .commit();
        }

        ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();

        if (archonDevice != null && archonDevice.deviceType != 9) {
            MediaRecorderActivityPermissionsDispatcher.startAudioWithPermissionCheck(this);
        }
    }

    /**
     * Called when the user refuses but can still be asked. The next launch of this screen asks
     * again.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showDeniedForCamera() {

        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT)
                .show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void showDeniedForCameraSdk29() {

        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT)
                .show();
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void showDeniedForAudio() {

        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Called when the system will no longer show the request, so the user can only be told in
     * words to go to system settings. The dialog just closes.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showNeverAskForCamera() {

        new AlertDialog.Builder(this)
                .setMessage("Please go to system to allow the camera permission")
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void showNeverAskForCameraSdk29() {

        new AlertDialog.Builder(this)
                .setMessage("Please go to system to allow the camera permission")
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    public void showNeverAskForAudio() {

        new AlertDialog.Builder(this)
                .setMessage(R.string.never_ask_audio)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void startAudio() {
    }

}
