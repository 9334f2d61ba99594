package com.ralnelio.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralnelio.ILLog;
import com.ralnelio.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Class that will do most of the work with handling the camera.
 * Note: This doesn't do all the work of the camera, just basic things.
 */
public class ILCameraActivity extends Activity {

    private final static String logTag = "Camera - ILCameraActivity";

    /**
     * Request codes that onActivityResult matches to choose which copy step to run.
     */
    protected static final int ACTION_TAKE_PHOTO = 1;
    protected static final int ACTION_TAKE_VIDEO = 2;

    /**
     * Values passed as MediaStore.EXTRA_VIDEO_QUALITY.
     */
    protected static final int HIGH_QUALITY = 1;
    protected static final int LOW_QUALITY = 0;

    /**
     * Index 0 is the file the camera writes into, and the later entries receive copies of it. Null
     * means there is nothing to copy after capture.
     */
    protected File[] photoDestinationFiles;
    protected File[] videoDestinationFiles;

    /**
     * True when at least one activity handles the action with the default category.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Copies index 0 into each later entry. A destination that is not an existing regular file is
     * skipped with a log line. A failed copy is printed and the loop continues.
     */
    public void handleCameraPhoto() {
        // copy the captured photo and replace it in the file array

        if (photoDestinationFiles == null)
            return;

        File sourceFile = photoDestinationFiles[0];

        // With a single-element array this loop does not run.
        for (int i = 1; i < photoDestinationFiles.length; i++) {

            // before copying the file, verify that it is valid
            File destinationFile = photoDestinationFiles[i];
            if (destinationFile.isFile()) {

                if (destinationFile.exists()) {

                    try {
                        FileUtil.copyFile(sourceFile, destinationFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    ILLog.d(logTag, "File not exists : " + destinationFile.getAbsolutePath());
                }
            } else {

                ILLog.d(logTag, "Invalid File at index : " + i);
            }
        }
    }

    /**
     * Same rules as handleCameraPhoto, applied to the video array.
     */
    public void handleCameraVideo() {
        // copy the captured video and replace it in the file array

        if (videoDestinationFiles == null)
            return;

        File sourceFile = videoDestinationFiles[0];

        for (int i = 1; i < videoDestinationFiles.length; i++) {

            // before copying the file, verify that it is valid
            File destinationFile = videoDestinationFiles[i];
            if (destinationFile.isFile()) {

                if (destinationFile.exists()) {

                    try {
                        FileUtil.copyFile(sourceFile, destinationFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    ILLog.d(logTag, "File not exists : " + destinationFile.getAbsolutePath());

            } else
                ILLog.d(logTag, "Invalid File at index : " + i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes and non-OK results copy nothing.
        switch (requestCode) {

            case ACTION_TAKE_PHOTO: {
                if (resultCode == RESULT_OK) {
                    handleCameraPhoto();

                } else {
                    ILLog.d(logTag, "Fail to take photo.");
                }
                break;
            } // ACTION_TAKE_PHOTO

            case ACTION_TAKE_VIDEO: {
                if (resultCode == RESULT_OK) {
                    handleCameraVideo();

                } else {
                    ILLog.d(logTag, "Fail to record video.");
                }
                break;
            } // ACTION_TAKE_VIDEO
        } // switch
    }


    public void startCamera(File destinationFile) {

        startCamera(new File[] {destinationFile});
    }

    public void startVideo(int quality, int duration, File destinationFile) {

        startVideo(quality, duration, new File[] {destinationFile});
    }

    /**
     * Does nothing when no app handles image capture. An empty array throws at index 0. If index 0
     * is not an existing regular file, the camera still starts, but without EXTRA_OUTPUT, and no
     * copies are made afterwards.
     */
    public void startCamera(File[] destinationFiles) {

        if (isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {

            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // the first file is the source, the rest are the destinations
            photoDestinationFiles = destinationFiles.clone();

            // check that the source file is valid
            File sourceFile = destinationFiles[0];
            if (!sourceFile.isFile()) {

                photoDestinationFiles = null;

            } else if (sourceFile.exists()) {

                Uri fileUri = Uri.fromFile(sourceFile);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);   // set the magic cookie for intent

            } else {

                photoDestinationFiles = null;
            }

            startActivityForResult(takePhotoIntent, ACTION_TAKE_PHOTO);

        }
    }

    /**
     * Same rules as startCamera. For quality or duration, -1 leaves that extra unset so the camera
     * app's default applies; duration is in seconds.
     */
    public void startVideo(int quality, int duration, File[] destinationFiles) {

        if (isIntentAvailable(this, MediaStore.ACTION_VIDEO_CAPTURE)) {

            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            // the first file is the source, the rest are the destinations
            videoDestinationFiles = destinationFiles.clone();

            // check that the source file is valid
            File sourceFile = destinationFiles[0];
            if (!sourceFile.isFile()) {

                videoDestinationFiles = null;

            } else if (sourceFile.exists()) {

                Uri fileUri = Uri.fromFile(sourceFile);
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);   // set the magic cookie for intent

            } else {

                videoDestinationFiles = null;
            }

            if (quality != -1)
                takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);

            if (duration != -1)
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration);

            startActivityForResult(takeVideoIntent, ACTION_TAKE_VIDEO);
        }
    }
}
