/*
 * Puts a storage permission check in front of ThemesActivity.startPhotoAlbum and routes the answer
 * back to the activity. startPhotoAlbumWithPermissionCheck either opens the album at once or
 * requests both permissions under a fixed code. The activity then forwards its result here, where
 * that code selects the outcome.
 */
package hk.com.drasalin.activity;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ThemesActivityPermissionsDispatcher {

	private static final int REQUEST_STARTPHOTOALBUM = 29;

	private static final String[] PERMISSION_STARTPHOTOALBUM = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private ThemesActivityPermissionsDispatcher() {
	}

	public static void startPhotoAlbumWithPermissionCheck(@NonNull ThemesActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTPHOTOALBUM)) {
			target.startPhotoAlbum();
		} else {
		 	ActivityCompat.requestPermissions(target, PERMISSION_STARTPHOTOALBUM, REQUEST_STARTPHOTOALBUM);
		}
	}

	public static void onRequestPermissionsResult(@NonNull ThemesActivity target, int requestCode, int[] grantResults) {
		// Results with any other request code fall through the switch and are ignored.
		switch (requestCode) {
		case REQUEST_STARTPHOTOALBUM:
			if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startPhotoAlbum();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTPHOTOALBUM)) {
        target.showNeverAskForPhotoAlbum();
      } else {
        target.showDeniedForPhotoAlbum();
      }
		}
	}
}
