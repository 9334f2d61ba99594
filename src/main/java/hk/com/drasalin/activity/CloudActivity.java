/*
 * Runs the cloud account screen, which shows either a login page or a profile page depending on
 * whether the stored user is anonymous. Taps start login, logout, rename, avatar and
 * account-removal requests through the NetworkManager singleton. Results come back later as
 * event-bus events, so the isLoggingIn, isLoggingOut and isUploadingThumbnail flags carry state
 * from the tap to the matching handler. Logout with unsynced data chains a device upload, then a
 * full upload, then server logout and a local wipe. An avatar change flows from picker or camera,
 * through a resize to at most 720 pixels and a square crop, to upload and a personal-info reload.
 */
package hk.com.drasalin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnelio.albumAccessor.AlbumIOFactory;
import com.soundcloud.android.crop.Crop;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.Theme;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.gcm.GcmHelper;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.CustomAvatarLoader;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.network.NetworkStatusMonitor;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.RoundImageView;

import java.io.File;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * Permission-annotated methods are reached through CloudActivityPermissionsDispatcher. The
 * dispatcher checks the grants and routes refusals to the denied and never-ask handlers further
 * down.
 */
@RuntimePermissions
public class CloudActivity extends BaseLoginActivity {

    public static final String TAG = "CloudAvtivity";

    /**
     * These request codes are passed to startActivityForResult and matched in onActivityResult.
     * The crop result arrives under the crop library's own REQUEST_CROP code instead.
     */
    private static final int AVATAR_GET = 4;
    private static final int AVATAR_GET_FROM_CAMERA = 6;
    private static final int CROP_AVATAR = 7;

    /**
     * Static, so every instance of this activity shares it. startCameraInternal sets it before the
     * camera opens, onActivityResult reads it back, and resizeImage overwrites it with the picked
     * file.
     */
    private static File photoFile;
    /**
     * This is the base name for resized copies, with the original extension appended. For example,
     * photo.png becomes avatarfilename.png.
     */
    String tempFileName = "avatarfilename";


    /**
     * The login page and the profile page are alternatives. checkIfAnonymousUser and
     * showProfilePage each make one visible and hide the other.
     */
    @Bind(R.id.cloud_to_login_box)
    PercentRelativeLayout loginPage;
    @Bind(R.id.cloud_to_logout_box)
    PercentRelativeLayout logoutPage;

    @Bind(R.id.logout_box)
    RelativeLayout logoutButton;
    @Bind(R.id.login_signup_box)
    RelativeLayout signUpButton;
    @Bind(R.id.login_button_box)
    RelativeLayout logoinButton;
    @Bind(R.id.back_button)
    ImageView backButton;

    @Bind(R.id.cloud_user_name)
    TextView cloudUserName;
    @Bind(R.id.cloud_email)
    TextView cloudEmail;
    @Bind(R.id.user_icon)
    RoundImageView userIcon;
    @Bind(R.id.login_forget_pass)
    TextView loginForgetPass;
    @Bind(R.id.person_info_bar)
    RelativeLayout personalInfoEntry;
    @Bind(R.id.cloud_agreement)
    TextView cloudAgreement;
    @Bind(R.id.request_remove_account)
    TextView requestRemoveAccount;
    @Bind(R.id.login_agreement_checkbox)
    CheckBox checkBox;
    @Bind(R.id.login_agreement)
    TextView loginAgreement;

    /**
     * This is the file URI where the crop writes its result. runCropImage sets it, and
     * croppedImage reads it after the crop returns.
     */
    private Uri outputUri;
    /**
     * Raised when an avatar upload starts and cleared when the upload or the following
     * personal-info download reports back. DownloadPersonInfoResultEvent is ignored while it is
     * false.
     */
    private boolean isUploadingThumbnail = false;
    /**
     * True from a logout tap until the flow finishes or is cancelled. The upload and download
     * result events, which login also uses, read it to tell the two flows apart.
     */
    boolean isLoggingOut;
    ProgressDialog logoutProgressDialog;
    ProgressDialog requestRemoveAccountProgressDialog;

    /**
     * Called on every resume, so the visible page follows any change to the stored user made on
     * other screens.
     */
    private void checkIfAnonymousUser() {
        if (User.isAnonymousUser()) {
            loginPage.setVisibility(View.VISIBLE);
            logoutPage.setVisibility(View.GONE);
        } else {
            showProfilePage();
        }
    }

    /**
     * This is a thin wrapper; all crop setup lives in runCropImage.
     */
    private void cropImage(File imageFile) {
        runCropImage(imageFile);
    }

    /**
     * Requires outputUri, which runCropImage sets. This only starts the upload; the profile
     * refresh waits for UploadThumbnailResult.
     */
    private void croppedImage() {
        String filePath = outputUri.getPath();
        NetworkManager.getInstance().uploadAvatar(filePath);
        isUploadingThumbnail = true;
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    private void dismissLogoutProgressDialog() {
        if (logoutProgressDialog != null && logoutProgressDialog.isShowing()) {
            logoutProgressDialog.dismiss();
        }
    }

    /**
     * Reached only through the rename dialog's special input. It updates the log-sending
     * preference and confirms with a toast.
     */
    private void enableSendingLogs() {
        SharePreferenceManager.updateEnableSendingLogTime();
        Toast.makeText(this, "Enabled sending logs", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the text after the last dot, so a.b.jpg gives jpg. A name with no dot is returned
     * whole, because lastIndexOf gives -1 and the substring starts at 0. A trailing dot gives an
     * empty string.
     */
    public static String getFileExt(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Turns the whole label into one link. The link opens the agreement screen only when the
     * network is available, and otherwise shows the offline alert.
     */
    private void initLoginAgreement() {
        SpannableString ss = new SpannableString(getResources().getString(R.string.i_agree_to_terms_and_conditions));
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (NetworkStatusMonitor.isNetworkAvailable()) {
                    Intent intent = new Intent(CloudActivity.this, AgreementActivity.class);
                    startActivity(intent);
                } else {
                    showNetworkUnavailableAlertDialog();
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Sets the link text to white instead of the default link color; the rest of the
                // default link styling from super is kept.
                ds.setColor(Color.WHITE);
            }
        }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginAgreement.setText(ss);
        loginAgreement.setMovementMethod(LinkMovementMethod.getInstance()); //设置事件
        loginAgreement.setHighlightColor(Color.TRANSPARENT);    //设置点击后的颜色为透明，否则会一直出现高亮
    }

    /**
     * The logout dialog starts cancelable, but showLogoutProgressDialog switches it to
     * non-cancelable and gives it an explicit Cancel button. The removal dialog is shown with no
     * message set.
     */
    private void initProgressDialogs() {
        loginProgressDialog = new ProgressDialog(this);
        loginProgressDialog.setMessage(getString(R.string.loging_in_message));
        loginProgressDialog.setCancelable(false);

        logoutProgressDialog = new ProgressDialog(this);
        logoutProgressDialog.setMessage(getString(R.string.loging_out_message));
        logoutProgressDialog.setCancelable(true);

        requestRemoveAccountProgressDialog = new ProgressDialog(this);
        requestRemoveAccountProgressDialog.setCancelable(false);
    }

    /**
     * Wires every tap handler. Whether account removal is offered is decided once here at
     * creation, so a change of user type only shows after the activity is recreated.
     */
    private void initViews() {
        initLoginProgressDialog();

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CloudActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

        loginForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CloudActivity.this, ForgetPasswordActivity.class));
            }
        });

        initLoginAgreement();

        logoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is refused until the agreement box is ticked.
                if (!checkBox.isChecked()) {
                    showAgreementAlertDialog();
                    return;
                }

                // isLoggingIn is raised before the checks and lowered on each early return. Result
                // handlers therefore only treat events as login steps once the request has really
                // been sent.
                isLoggingIn = true;

                // Login is blocked while the bracelet sync job is processing.
                ArchonBLEJob syncBraceletJob = getSyncBraceletJob();
                if ((syncBraceletJob != null) && (syncBraceletJob.isProcessing)) {
                    showSyncBraceletProcessingAlert();
                    isLoggingIn = false;
                    return;
                }

                if (!isInputValid()) {
                    isLoggingIn = false;
                    return;
                }

                startAllLoginAnimatorsAndDialog();
                NetworkManager.getInstance().loginWithEmail(email, pass);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout is blocked while either the sync job or the day-time pairing job is
                // processing.
                isLoggingOut = true;

                ArchonBLEJob syncBraceletJob = getSyncBraceletJob();
                ArchonBLEJob setDayTimePairJob = getSetDayTimePairJob();
                if (((syncBraceletJob != null) && (syncBraceletJob.isProcessing))
                        || ((setDayTimePairJob != null) && (setDayTimePairJob.isProcessing))) {
                    showSyncBraceletProcessingAlert();
                    isLoggingOut = false;
                    return;
                }

                // There are four outcomes. With unsynced data and a network, data is uploaded
                // first and then the user is logged out; with unsynced data and no network, the
                // user is asked before the data is discarded. With nothing unsynced and a network,
                // the server logout is called; with nothing unsynced and no network, local state
                // is cleared at once.
                DataManager dataManager = DataManager.getDataManager();
                boolean isNonSyncedData = dataManager.checkIfNonSyncedData();
                if (isNonSyncedData) {
                    if (NetworkStatusMonitor.isNetworkAvailable()) {
                        uploadDataAndLogout();
                    } else {
                        showLogoutDeleteLocalDataAlert();
                    }
                } else {
                    if (NetworkStatusMonitor.isNetworkAvailable()) {
                        showLogoutProgressDialog();
                        NetworkManager.getInstance().logout();
                    } else {
                        removeAllDataAndUILogout();
                    }
                }

                // Reached on every path past the job check, before any asynchronous logout result
                // or dialog answer arrives.
                Theme.initCustomThemePlaceholder(view.getContext(), true);
            }
        });

        cloudAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkStatusMonitor.isNetworkAvailable()) {
                    Intent intent = new Intent(CloudActivity.this, AgreementActivity.class);
                    startActivity(intent);
                } else {
                    showNetworkUnavailableAlertDialog();
                }
            }
        });

        DataManager dataManager = DataManager.getDataManager();
        if (dataManager.isAnySchoolOrOrganizationUser()) { // Hide the option for school or organization users
            requestRemoveAccount.setVisibility(View.GONE);
        } else {
            requestRemoveAccount.setVisibility(View.VISIBLE);
            // Removal asks for confirmation first and sends the request only when online. The
            // outcome arrives as RequestRemoveAccountResult.
            requestRemoveAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CloudActivity.this);
                    builder.setMessage(R.string.request_remove_account_warning);
                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (NetworkStatusMonitor.isNetworkAvailable()) {
                                showRemoveAccountProgressDialog();
                                NetworkManager networkManager = NetworkManager.getInstance();
                                networkManager.sendRemoveAccountRequest();
                            } else {
                                showNetworkUnavailableAlertDialog();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.alert_dialog_cancel, null);
                    builder.show();
                }
            });
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarOptions();
            }
        });

        personalInfoEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CloudActivity.this, PersonInfoActivity.class);
                intent.putExtra("source_class", "SettingFragment");
                startActivity(intent);
            }
        });

        cloudUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeUserNameDialog();
            }
        });
    }

    private static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * This is the last step of every completed logout and of account removal. It notifies the BLE
     * manager, deletes the user, personal info and other local data, resets the listed
     * preferences, and restarts at LoginActivity.
     */
    private void removeAllDataAndUILogout() {
        dismissLogoutProgressDialog();

        BraceletBLEManager braceletBLEManager = getBleManager();
        if (braceletBLEManager != null) {
            braceletBLEManager.handleLogout();
        }

        // delete all users in local DB
        User.deleteAllUser();
        PersonalInfo.deleteAll();
        DataManager dataManager = DataManager.getDataManager();
        dataManager.deleteAllLocalDataWithoutUserAndPersonalInfo();
        SharePreferenceManager.setShowHrvSpo2Data(false);
        SharePreferenceManager.setShowHeartrateInActivityGraph(false);
        SharePreferenceManager.updateShouldShowInstructionPageFlag(false);
        SharePreferenceManager.updateBraceletBatteryLevel(50);
        SharePreferenceManager.resetLastNotificationPermissonAlertTime();
        SharePreferenceManager.resetLastStepGoalAchievedTime();

        isLoggingOut = false;
        Intent intent = new Intent(CloudActivity.this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes this activity and everything beneath it, so
        // Back cannot return to the logged-out screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Resolves the picked content URI to a file path through the media DATA column, then scales
     * the image so its longer side is at most 720 while keeping the aspect ratio. For example,
     * 1920x1080 gives ratio 1.78, so the size becomes 720x405. A square image over the limit takes
     * the else branch and becomes 720x720, and an image within 720 on both sides keeps its size.
     */
    private void resizeImage(Uri uriImage) {
        int maximum = 720;
        try {
            // decode image file
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(uriImage,
                    filePathColumn, null, null, null);
            String filePath;
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
            } finally {
                // The cursor is closed even if the column lookup throws.
                cursor.close();
            }
            // Overwrites the shared photoFile, so afterwards it holds the picked file rather than
            // the last camera file.
            photoFile = new File(filePath);
            Bitmap imgFile = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            float width = imgFile.getWidth();
            float height = imgFile.getHeight();
            if(width > maximum || height > maximum) {
                float ratio = width/height;

                if(ratio > 1) {
                    width = maximum;
                    height = width/ratio;
                } else {
                    height = maximum;
                    width = height * ratio;
                }
            }

            if (photoFile != null) {
                String fileExt = getFileExt(photoFile.getName());
                String newFileName = tempFileName + "." + fileExt;

                File resizedPhotoFile = Util.resizeFile(this, new File(filePath),
                        newFileName, (int)width, (int)height);
                if (resizedPhotoFile != null) {
                    cropImage(resizedPhotoFile);
                }
            }
        } catch(OutOfMemoryError e) {
            Log.e(TAG, "out of memory!");
        } catch(Exception e) {
            Log.e(TAG, "onActivityResult:Exception  "+e.getMessage());
        }
    }


    /**
     * The crop always writes to the same file name in app storage, so each crop replaces the
     * previous one. asSquare forces a 1:1 crop, and the result returns under Crop.REQUEST_CROP.
     */
    private void runCropImage(File file) {
        File finalFile = new File(ArchonApplication.getStorageFile(this), "test." + "jpg");
        outputUri = Uri.fromFile(finalFile);
        Uri imageUri = Uri.fromFile(file);
        Crop.of(imageUri, outputUri).asSquare().start(this);
    }

    /**
     * The indices must follow the add_photo_dialog_options array order: 0 is camera, 1 is album, 2
     * is cancel. From API 29 the camera checks only the CAMERA grant, and from API 33 the album
     * opens without a runtime storage check.
     */
    private void showAvatarOptions() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // add a list
        String[] animals = getResources().getStringArray(R.array.add_photo_dialog_options);
        DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // camera
                        if (Build.VERSION.SDK_INT >= 29) {
                            CloudActivityPermissionsDispatcher.startCameraSdk29WithPermissionCheck(CloudActivity.this);
                        } else {
                            CloudActivityPermissionsDispatcher.startCameraWithPermissionCheck(CloudActivity.this);
                        }
                        break;
                    case 1: // album
                        if (Build.VERSION.SDK_INT >= 33) {
                            getPhotosSdk33();
                        } else {
                            CloudActivityPermissionsDispatcher.getPhotosWithPermissionCheck(CloudActivity.this);
                        }
                        break;
                    case 2: // cancel
                        dialog.dismiss();
                        break;
                }
            }
        };
        builder.setItems(animals, li);

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown in place of renaming for users whose rename is refused.
     */
    private void showCannotEditNameDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.change_user_name)
                .setMessage(R.string.cannot_edit_name_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * The OK handler is replaced after show, so a failed validation leaves the dialog open. The
     * default button handler would close the dialog on any tap.
     */
    private void showChangeUserNameDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        final EditText editText = new EditText(this);
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        editText.setPadding(50, editText.getPaddingTop(), 50, editText.getPaddingBottom());

        User user = User.getUser();
        editText.setText(user.username);

        // Places the cursor after the current name so that typing appends to it.
        int length = editText.getText().length();
        editText.setSelection(length);

        final AlertDialog dialog = builder
                .setTitle(R.string.change_user_name)
                .setView(editText)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();

        // override button for OK
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editText.getText().toString().trim();
                // Entering exactly this text, after trimming, turns on log sending instead of
                // renaming, and nothing is sent to the server.
                if (s.equals("65536")) {
                    // enable sending logs
                    enableSendingLogs();

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }

                DataManager dataManager = DataManager.getDataManager();
                // When isArchonSchoolUser is true, the rename is refused. This check is made on
                // each tap, after the special input test.
                if (dataManager.isArchonSchoolUser()) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showCannotEditNameDialog();
                    return;
                }

                // The dialog closes only when the name passes validation. The outcome arrives
                // later as UpdateUserNameEvent.
                if (validateUsername(s)) {
                    uploadUserName(s);
                    dialog.dismiss();
                }
            }
        });
    }

    private void showEmptyUserNameAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.change_user_name)
                .setMessage(R.string.user_name_empty_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * The dialog is not cancelable, so the user must choose. OK discards the unsynced data and
     * logs out, and Cancel only ends the logout attempt.
     */
    private void showLogoutDeleteLocalDataAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.archon_cloud_title)
                .setMessage(R.string.logout_delete_local_data_warning)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // logout without uploading, delete local data
                        removeAllDataAndUILogout();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isLoggingOut = false;
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * isLoggingOut is cleared before the alert appears, so a later upload or download event is not
     * taken as part of this logout.
     */
    private void showLogoutFailAlert() {
        isLoggingOut = false;
        new AlertDialog.Builder(this)
                .setTitle(R.string.logout_text)
                .setMessage(R.string.logout_fail_text)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissLoginProgressDialog();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Configures and shows the dialog only when it is not already showing, so repeated calls do
     * not stack. Cancel resets the network task mode and ends the logout attempt.
     */
    private void showLogoutProgressDialog() {
        if ((logoutProgressDialog != null) && !logoutProgressDialog.isShowing()) {
            logoutProgressDialog.setCancelable(false);
            logoutProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    getResources().getString(R.string.alert_dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NetworkManager networkManager = NetworkManager.getInstance();
                            networkManager.resetNetworkTaskMode();
                            isLoggingOut = false;
                        }
                    });
            logoutProgressDialog.show();
        }
    }

    /**
     * Sends a failed upload or download to the logout failure alert or the login failure alert,
     * depending on isLoggingOut.
     */
    private void showNetworkFailedAlertAccordingly()
    {
        dismissLoginProgressDialog();
        if (isLoggingOut) {
            dismissLogoutProgressDialog();
            showLogoutFailAlert();
        } else {
            showLoginFailedAlert();
        }
    }

    private void showProfilePage() {
        loginPage.setVisibility(View.GONE);
        logoutPage.setVisibility(View.VISIBLE);

        showUserProfiles();
    }

    /**
     * Reuses the forget-password failure string as its message.
     */
    private void showSendRequestRemoveAccountFailedAlert() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.forget_pass_fail)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private void showSyncBraceletProcessingAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.archon_cloud_title)
                .setMessage(R.string.sync_bracelet_processing_warning)
                .setNegativeButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private void showTooLongUserNameAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.change_user_name)
                .setMessage(R.string.user_name_too_long_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private void showUpdateUsernameFail(String reason) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.change_user_name)
                .setMessage(getResources().getString(R.string.change_user_name_fail) + " " + reason)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private void showUpdateUsernameSuccess() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.change_user_name)
                .setMessage(R.string.change_user_name_success)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private void showUploadAvatarFailedAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.upload_thumnail_title)
                .setMessage(R.string.upload_thumnail_fail)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private void showUploadAvatarSuccessAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.upload_thumnail_title)
                .setMessage(R.string.upload_thumnail_success)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * Both results are dereferenced directly, so the user and personal-info records must exist
     * whenever this runs.
     */
    private void showUserProfiles() {
        User user = User.getUser();
        cloudUserName.setText(user.username);
        cloudEmail.setText(user.email);

        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
        String path = personalInfo.profilePhoto;

        CustomAvatarLoader.setAvatar(userIcon, path);
    }

    /**
     * Starts the logout upload chain only when the network manager is idle. It sets task mode 1
     * and calls uploadArchonDevice, which leads to UploadArchonDeviceResultEvent, then uploadAll,
     * then OnlyUploadResultEvent, which finishes the logout. A busy manager aborts the logout with
     * a message.
     */
    private void uploadDataAndLogout()
    {
        NetworkManager networkManager = NetworkManager.getInstance();
        if (networkManager.isNetworkTaskInIdle()) {
            networkManager.setNetworkTaskMode(1);
            networkManager.uploadArchonDevice();
            showLogoutProgressDialog();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.logout_text)
                    .setMessage(R.string.server_sync_in_progress)
                    .setPositiveButton(R.string.alert_dialog_ok, null)
                    .show();
            isLoggingOut = false;
        }
    }

    /**
     * Only sends the request; the local user record changes only when UpdateUserNameEvent reports
     * success.
     */
    private void uploadUserName(String newName) {
        NetworkManager.getInstance().updateUserName(newName);
    }

    /**
     * Rejects empty names and names longer than 32 characters, so 32 passes and 33 fails. The
     * caller has already trimmed the text.
     */
    private boolean validateUsername(String name) {
        if (name.equals("")) {
            showEmptyUserNameAlert();
            return false;
        }

        if (name.length() > 32) {
            showTooLongUserNameAlert();
            return false;
        }

        return true;
    }

    /**
     * Does nothing when the dialog is absent or hidden. The removal result handler calls it before
     * acting on the result.
     */
    public void dismissRemoveAccountProgressDialog() {
        if ((requestRemoveAccountProgressDialog != null) && requestRemoveAccountProgressDialog.isShowing()) {
            requestRemoveAccountProgressDialog.dismiss();
        }
    }

    /**
     * Reached through the dispatcher below API 33, once the storage grants are held.
     * getPhotosSdk33 launches the same picker without any check.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void getPhotos() {        //图库
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, AVATAR_GET);
    }

    public void getPhotosSdk33() {        //图库
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, AVATAR_GET);
    }

    /**
     * Handles three flows: a picked image goes to resizeImage, a camera photo is resized here and
     * then cropped, and a finished crop is uploaded. Results other than RESULT_OK are ignored, and
     * a failed camera capture is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AVATAR_GET:
                if (resultCode == RESULT_OK) {
                    Uri uriImage = data.getData();
                    resizeImage(uriImage);
                }
                break;
            case AVATAR_GET_FROM_CAMERA:    //拍照，缩小后裁剪
                // photoFile is null unless a camera launch or a pick has set it in this process.
                if (resultCode == RESULT_OK && photoFile != null) {
                    try {
                        Bitmap imgFile = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                        float width = imgFile.getWidth();
                        float height = imgFile.getHeight();
                        // Uses the same 720-pixel bound as resizeImage, but reads the camera file
                        // directly instead of resolving a content URI.
                        if(width > 720 || height > 720) {
                            float ratio = width/height;
                            if(ratio > 1) {
                                width = 720;
                                height = width/ratio;
                            } else {
                                height = 720;
                                width = height * ratio;
                            }
                        }
                        String fileExt = getFileExt(photoFile.getName());
                        String newFileName = tempFileName + "." + fileExt;

                        File resizedPhotoFile = Util.resizeFile(this, photoFile,
                                newFileName, (int)width, (int)height);
                        if (resizedPhotoFile != null) {
                            cropImage(resizedPhotoFile);
                        }
                    } catch(OutOfMemoryError e) {
                        e.printStackTrace();
                        Log.e(TAG, "out of memory!");
                    }
                } else {
                    Log.e(TAG, "Fail to take photo.");
                }

                break;
            case Crop.REQUEST_CROP: //裁剪完成后上传
                if (resultCode == RESULT_OK) {
                    croppedImage();
                }
                break;
        }
    }

    /**
     * Views are bound before initViews uses the bound fields, and the event bus is registered
     * before any request is sent. Account info is refreshed only for a user who is not anonymous.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_archon_cloud);
        ButterKnife.bind(this);
        Util.getEventBus().register(this);

        initProgressDialogs();
        initViews();
        initLoginProgressValueAnimator();

        if (GcmHelper.checkPlayServicesWithoutDisplayWarning(this)) {
            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.registerGCM();
        }

        if (!User.isAnonymousUser()) {
            NetworkManager.getInstance().getAccountInfo(true);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no handler here runs after destruction.
        Util.getEventBus().unregister(this);

        super.onDestroy();
    }

    /**
     * This is the first result in both chains after uploadArchonDevice, and it is ignored unless a
     * login or logout is in progress. On success it updates the dialog text only for login and
     * then calls uploadAll, whose result arrives as OnlyUploadResultEvent.
     */
    public void onEventMainThread(NetworkRequestResultEvents.UploadArchonDeviceResultEvent event) {
        if (!isLoggingIn && !isLoggingOut) {
            return;
        }

        if (event.isSuccess) {
            if (!isLoggingOut) {
                showLoginProgressDialog((int)loginProgressValueAnimator.getAnimatedValue(),
                        R.string.uploading_message);
            }
            NetworkManager.getInstance().uploadAll();
        } else {
            dismissLoginProgressDialog();
            showNetworkFailedAlertAccordingly();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the inherited top progress bar and hides the login dialog whenever the screen
        // leaves the foreground.
        topProgressBar.setProgress(0);
        dismissLoginProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the dispatcher route a grant to the matching @NeedsPermission method, or a refusal
        // to the denied or never-ask handler.
        CloudActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity as the application's current one on each resume.
        ArchonApplication.getInstance().setCurrentAty(this);
        RelativeLayout layoutCloud = findViewById(R.id.activity_archon_cloud);
        layoutCloud.setBackgroundResource(R.drawable.bg);

        // The login dialog stays up only while a login is still running.
        if (!isLoggingIn) {
            dismissLoginProgressDialog();
        }

        // Re-evaluated on each resume, so returning from sign-up or login screens shows the
        // correct page.
        checkIfAnonymousUser();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showDeniedForCamera() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA})
    public void showDeniedForCameraSdk29() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showDeniedForPhotos() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    public void showDeniedForPhotosSdk33() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showNeverAskForCamera() {
        new android.app.AlertDialog.Builder(this)
                .setMessage(R.string.never_ask_camera)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA})
    public void showNeverAskForCameraSdk29() {
        new android.app.AlertDialog.Builder(this)
                .setMessage(R.string.never_ask_camera)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showNeverAskForPhotos() {
        new android.app.AlertDialog.Builder(this)
                .setMessage(R.string.never_ask_storage)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    public void showNeverAskForPhotosSdk33() {
        new android.app.AlertDialog.Builder(this)
                .setMessage(R.string.never_ask_storage)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    /**
     * Shows the removal dialog once. It is not cancelable, so it stays up until the removal result
     * handler dismisses it.
     */
    public void showRemoveAccountProgressDialog() {
        if ((requestRemoveAccountProgressDialog != null) && !requestRemoveAccountProgressDialog.isShowing()) {
            requestRemoveAccountProgressDialog.show();
        }
    }

    /**
     * Errors from startCameraInternal, including a missing destination file, are logged and the
     * camera is not opened.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void startCamera() {  //相机
        try {
            startCameraInternal();
        }
        catch (Exception e) {
            Log.e(TAG, "startCameraInternal: error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void startCameraInternal() throws Exception {
        // Creates the destination file before launching so the camera writes into a known file.
        // The two checks below throw if that file is not a regular existing file.
        photoFile = AlbumIOFactory.createCameraFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (photoFile.isFile() == false) {
            throw new Exception("Destination file is not file");
        }
        if (photoFile.exists() == false) {
            throw new Exception("Destination file does not exist");
        }
        // API 23 and below pass a file URI. Newer versions pass a content URI from a FileProvider,
        // whose authority is the package name plus this suffix and must match the provider
        // declared by the app.
        if (Build.VERSION.SDK_INT <= 23) {
            Uri uri = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            String packageName = getApplicationContext().getPackageName() + ".generic.file.provider";
            Uri uri = FileProvider.getUriForFile(this, packageName, photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, AVATAR_GET_FROM_CAMERA);
    }

    /**
     * Performs the same camera launch as startCamera, reached from API 29 where only the camera
     * grant is checked.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void startCameraSdk29() {
        try {
            startCameraInternal();
        }
        catch (Exception e) {
            Log.e(TAG, "startCameraInternal: error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * This is the last step of an avatar upload. It acts only while isUploadingThumbnail is set,
     * so personal-info downloads not started by an avatar upload are ignored.
     */
    public void onEventMainThread(NetworkRequestResultEvents.DownloadPersonInfoResultEvent event) {
        if (!isUploadingThumbnail) {
            return;
        }

        if (event.isSuccess) {
            showUserProfiles();
            isUploadingThumbnail = false;
            dismissLoginProgressDialog();
            showUploadAvatarSuccessAlert();
        } else {
            showUploadAvatarFailedAlert();
            isUploadingThumbnail = false;
        }
    }

    /**
     * For logout, the server logout is requested and local data is cleared at once, without
     * waiting for LogoutResultEvent. For login, the flow continues with
     * deleteLocalDataAndDownload, whose result arrives as OnlyDownloadResultEvent.
     */
    public void onEventMainThread(NetworkRequestResultEvents.OnlyUploadResultEvent event) {
        if (!isLoggingIn && !isLoggingOut) {
            return;
        }

        if (event.isSuccess) {
            if (isLoggingOut) {
                NetworkManager networkManager = NetworkManager.getInstance();
                networkManager.logout();
                removeAllDataAndUILogout();
            } else {
                showLoginProgressDialog((int)loginProgressValueAnimator.getAnimatedValue(),
                        R.string.downloading_message);
                deleteLocalDataAndDownload();
            }
        } else {
            dismissLoginProgressDialog();
            showNetworkFailedAlertAccordingly();
        }
    }

    /**
     * This is the final login step. The dialog is dismissed at the end in both outcomes.
     */
    public void onEventMainThread(NetworkRequestResultEvents.OnlyDownloadResultEvent event) {
        if (!isLoggingIn && !isLoggingOut) {
            return;
        }

        showLoginProgressDialog((int)loginProgressValueAnimator.getAnimatedValue(),
                R.string.processing_data);
        if (event.isSuccess) {
            // Clearing isLoggingIn before the profile appears stops later result events from being
            // treated as login steps.
            isLoggingIn = false;
            handler.removeCallbacks(loginProgressRunnable);

            BLEHandleCurrentDevice();
            showProfilePage();
        } else {
            showLoginFailedAlert();
        }

        dismissLoginProgressDialog();
    }

    /**
     * On success, the upload is confirmed only after personal info is downloaded again, which
     * refreshes the avatar path. That result arrives as DownloadPersonInfoResultEvent.
     */
    public void onEventMainThread(NetworkRequestResultEvents.UploadThumbnailResult result) {
        if (result.isSuccess) {
            getString(R.string.upload_thumnail_success);
            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.downloadPersonalInfo();
        } else {
            showUploadAvatarFailedAlert();
            isUploadingThumbnail = false;
        }
    }

    /**
     * This is the result of the server logout; success clears local data and restarts at
     * LoginActivity.
     */
    public void onEventMainThread(NetworkRequestResultEvents.LogoutResultEvent event) {
        if (event.isSuccess) {
            dismissLoginProgressDialog();
            removeAllDataAndUILogout();
        } else {
            dismissLoginProgressDialog();
            dismissLogoutProgressDialog();
            showLogoutFailAlert();
        }
    }

    /**
     * The new name is written to the local user only after the server confirms it, and then the
     * profile is redrawn.
     */
    public void onEventMainThread(NetworkRequestResultEvents.UpdateUserNameEvent event) {
        if (event.isSuccess) {
            User user = User.getUser();
            user.username = event.newUsername;
            user.save();

            showUserProfiles();
            showUpdateUsernameSuccess();
        } else {
            showUpdateUsernameFail(event.message);
        }
    }

    public void onEventMainThread(NetworkRequestResultEvents.RequestRemoveAccountResult result) {
        dismissRemoveAccountProgressDialog();
        if (result.isSuccess) {
            removeAllDataAndUILogout();
        } else {
            showSendRequestRemoveAccountFailedAlert();
        }
    }

    /**
     * After the inherited handling, a background sync also refreshes the displayed name.
     */
    @Override
    public void onEventMainThread(NetworkRequestResultEvents.GetUserAccountResultEvent event) {
        super.onEventMainThread(event);
        if (event.isOnlySyncing && event.isSuccess) {
            User user = User.getUser();
            cloudUserName.setText(user.username);
        }
    }

    /**
     * While the activity is paused, this inherited handler and the two below it are skipped, so
     * their dialogs do not appear over another screen.
     */
    @Override
    public void onEventMainThread(NetworkRequestResultEvents.NetworkTaskTimeoutEvent event) {
        if (!isPaused) {
            super.onEventMainThread(event);
        }
    }

    @Override
    public void onEventMainThread(NetworkRequestResultEvents.StartProcessSportsSummaryDataEvent event) {
        if (!isPaused) {
            super.onEventMainThread(event);
        }
    }

    @Override
    public void onEventMainThread(NetworkRequestResultEvents.LoginResultEvent event) {
        if (!isPaused) {
            super.onEventMainThread(event);
        }
    }
}
