/*
 * Full-screen camera screen that shows a live android.hardware.Camera preview and either saves
 * JPEG photos or records MP4 video with MediaRecorder, depending on currentMode. onCreateView
 * binds the views, shows a progress dialog whose show listener triggers createUI, and turns on
 * remote capture for a supported bracelet. onResume opens the camera and adds a CameraPreview
 * surface, whose surfaceChanged callback picks sizes, fits and centers the container and starts
 * the preview; onPause stops any recording and releases the camera. An orientation listener
 * rotates the on-screen controls and computes the rotation later used for JPEGs and as the video
 * orientation hint. Pinch gestures drive zoom through CameraScaleGestureDetector, and bracelet
 * CameraEvents from the event bus act as capture presses.
 */
package hk.com.drasalin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AM03.AM03BLEManager;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MediaRecorderFragment extends Fragment {
    private static final String TAG = "MediaRecorderFragment";

    /**
     * Decides what the capture button does: Camera takes one picture, Video starts or stops a
     * recording.
     */
    public static enum Mode {
        Camera, Video;
        public static final String KEY = "mode";
    }

    /**
     * Set to Camera in onCreateView and flipped by onSwitchModeButtonClicked; surfaceChanged also
     * reads it to choose sizes and the focus mode.
     */
    Mode currentMode;
    View mContentView;

    @Bind(R.id.Container_CameraPreview) FrameLayout mContainer;

    MediaRecorderFragment fragment;

    /**
     * True while the preview runs and a picture may be taken. capture clears it before takePicture
     * and the picture callback sets it again, so presses in between are ignored.
     */
    boolean isCameraPreview;
    CameraSetting cameraSetting;
    ProgressDialog progressDialog;
    /**
     * Output rotation in degrees computed by the orientation listener; set as the JPEG rotation
     * and passed to startRecording as the orientation hint, so it stays 0 until the first
     * orientation event.
     */
    int rotation;

    /**
     * Set only after MediaRecorder.start succeeds and cleared in stopRecording; onPause reads it
     * to stop an active recording.
     */
    boolean isRecording;

    @Bind(R.id.Text_ZoomLevel) TextView mTextZoomLevel;
    /**
     * Filled from camera parameters in surfaceChanged; the level actually applied on pinch is kept
     * separately inside the detector's listener.
     */
    int mCurrentZoomLevel, mMaxZoomLevel;
    List<Integer> mZoomLevelList;

    @Bind(R.id.record_time) TextView mTextRecordTime;
    @Bind(R.id.record_time_layout) RelativeLayout mLayoutRecordTime;

    @Bind(R.id.Button_Capture) ImageButton btnCapture;
    @Bind(R.id.Button_ChangeCamera) ImageButton btnChangeCam;
    @Bind(R.id.switch_mode_button) ImageButton btnSwitchMode;

    TextView mTextCountDownTime;

    // The first rear facing camera
    int mCurrentCameraId;

    /**
     * Opened in onResume and by changeCamera, released and set to null in onPause; the preview,
     * the zoom detector and the recorder all work on this object.
     */
    Camera mCamera;
    /**
     * A new recorder is made for each recording and released on failure, after stop, on camera
     * change, on pause and on destroy.
     */
    MediaRecorder mRecorder;
    CameraPreview mCameraPreview;

    /**
     * Codes stored in mOrientation; getOrientation turns them into control rotations of 0, 180,
     * 270 and 90 degrees.
     */
    private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;
    private OrientationEventListener mOrientationEventListener;

    /**
     * Display rotation in degrees (0, 90, 180 or 270) recorded by setCameraDisplayOrientation;
     * surfaceChanged swaps preview width and height when it is 0 or 180.
     */
    int mCurrentOrientation;
    private CameraScaleGestureDetector scaleGestureDetector;
    private UpdateRecordTimeRunnable mUpdateRecordTimeRunnable;
    /**
     * Path of the video being written; set in startRecording and cleared in stopRecording once the
     * media scanner has been told about it.
     */
    private String mCurrentFilePath;
    /**
     * Number of one-second ticks the record timer ran, written when the timer stops.
     */
    long lastRecordingDuration;

    /**
     * Per-second recording clock: the constructor shows the time layout and posts itself at once,
     * each run shows the elapsed time and reposts itself one second later, and stop removes
     * pending posts, hides the layout and saves the count.
     */
    public class UpdateRecordTimeRunnable implements Runnable {
        long mTime = 0;
        boolean stopped = false;
        Handler mHandler;

        /**
         * Splits seconds into hours, minutes and seconds: 3725 gives 1 h, 3725 / 60 % 60 = 2 min
         * and 5 s, shown as 01:02:05.
         */
        private String getRecordTimeString(long sec) {
            final int hr = (int) (sec / 3600);
            final int min = (int) (sec / 60 % 60);
            final int second = (int) (sec % 60);
            return String.format("%02d:%02d:%02d", hr, min, second);
        }

        @Override
        public void run() {
            // Post-increment displays the count before raising it, so the first tick shows
            // 00:00:00 and mTime ends up equal to the number of runs.
            mTextRecordTime.setText(getRecordTimeString(mTime++));
            // Reposting only while not stopped keeps the loop from restarting once stop has run.
            if(!stopped) {
                mHandler.postDelayed(this, 1000);
            }
        }

        /**
         * Creating the object starts the clock. run updates a TextView, so the handler has to run
         * on the UI thread, like the one created in startRecording on the click thread.
         */
        private UpdateRecordTimeRunnable(Handler handler) {
            mLayoutRecordTime.setVisibility(View.VISIBLE);
            this.mHandler = handler;
            handler.post(this);
        }

        /**
         * Must be called on the same handler's thread so no run can interleave with removing the
         * callbacks.
         */
        public void stop() {
            mHandler.removeCallbacks(this);
            stopped = true;
            mLayoutRecordTime.setVisibility(View.INVISIBLE);
            lastRecordingDuration = mTime;
        }
    }

    /**
     * Burst state: while mBurstMode is true each picture callback starts another capture until
     * mBurstLeft reaches 0, then resets it to BURST_MODE_SHOTS. With 4 left, one press gives five
     * pictures: the first plus four repeats.
     */
    final int BURST_MODE_SHOTS = 4;
    boolean mBurstMode = false;
    int mBurstLeft = 4;
    /**
     * -1 until the first surfaceCreated stores the container's measured size; every later fit
     * scales against these first values, not against the already-resized container.
     */
    int mOriginalContainerWidth = -1,
            mOriginalContainerHeight = -1;

    /**
     * Current device orientation as one of the ORIENTATION_ codes; 0 means no orientation has been
     * seen yet.
     */
    private int mOrientation = 0;
    private boolean isLeaving = false;

    /**
     * Also reached from bracelet camera events through onEventMainThread.
     */
    @OnClick(R.id.Button_Capture)
    public void onCaptureButtonClicked() {
        if (currentMode.equals(Mode.Camera)) {
            capture();
        } else {
            if (!isRecording) {
                startRecording();
            } else {
                stopRecording();
            }
        }
    }

    /**
     * Returns at once unless the preview is running. The flag is cleared before takePicture, so
     * another press or burst step cannot call takePicture again before the callback restarts the
     * preview.
     */
    private void capture() {
        if (!isCameraPreview)
            return;
        isCameraPreview = false;
        // Only the JPEG callback does work; the raw-image callback is null.
        mCamera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, final Camera camera) {
                new StringBuilder().append(mContainer.getX()).append(" ,")
                        .append(mContainer.getY());
                // The camera stops its preview after taking a picture, so it is restarted here
                // before the flag allows the next capture or burst shot.
                camera.startPreview();
                isCameraPreview = true;
                // Burst trace with mBurstLeft 4: the callbacks count it down 4, 3, 2, 1, each
                // firing another capture, and the callback that finds 0 resets it to 4 without
                // capturing.
                if (mBurstMode) {
                    if (mBurstLeft > 0) {
                        mBurstLeft--;
                        capture();
                    } else {
                        mBurstLeft = BURST_MODE_SHOTS;
                    }
                }

                // The file write runs on its own thread so the JPEG bytes do not block the UI;
                // locking on the fragment makes saves from a burst run one at a time.
                new Thread(new Runnable() {
                    public void run() {
                        synchronized (MediaRecorderFragment.this) {
                            File pictureStorageDir = getCameraStorageDir();
                            // Name is a yyyyMMdd_ date prefix followed by the current epoch
                            // milliseconds and .jpg.
                            File pictureFile = new File(pictureStorageDir, getFilename() + ".jpg");

                            OutputStream os = null;
                            try {
                                os = new FileOutputStream(pictureFile);
                                os.write(data);
                                os.close();
                                // The scan broadcast lets the media store and gallery apps pick up
                                // the new file.
                                getActivity().sendBroadcast(
                                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
                                showToastOnUiThread("Captured");
                            } catch (IOException e) {
                                e.printStackTrace();
                                showToastOnUiThread("Unable to save picture");
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }
                }).start();
            }

        });
    }

    /**
     * Turns the overlay controls to match the new device orientation. The target angle comes from
     * getOrientation, minus the current rotation of a reference view (capture button in Camera
     * mode, timer layout in Video mode), and is wrapped into -180..180 so the animation takes the
     * short way. Example: target 270 with current 0 gives 270, wrapped to -90.
     */
    private void changeRotation(int newOrientation, int oldOrientation) {

        float oldOrientationf = getOrientation(oldOrientation);
        float newOrientationf = getOrientation(newOrientation);
        float angle = newOrientationf;
        new StringBuilder().append("Orientation ").append(newOrientationf);
        float current;
        if (currentMode.equals(Mode.Camera)) {
            if (null != btnCapture) {
                current = btnCapture.getRotation();
                angle = angle - current;
                // Wrapping example: target 0 with current 270 gives -270, which becomes 90.
                if (angle > 180) angle -= 360;
                if (angle < -180) angle += 360;

                new StringBuilder().append("changeRotation: newangle(btnCapture): ").append(newOrientationf)
                        .append(", current: ").append(current).append(", angle: ").append(angle);

            } else {
                angle = 0;
            }
        } else {
            if (null != mLayoutRecordTime) {
                current = mLayoutRecordTime.getRotation();
                angle = angle - current;
                if (angle > 180) angle -= 360;
                if (angle < -180) angle += 360;

                new StringBuilder().append("changeRotation(mLayoutRecordTime): newangle: ").append(newOrientationf)
                        .append(", current: ").append(current).append(", angle: ").append(angle);

            } else {
                angle = 0;
            }

        }
        if (null != btnCapture) {
            btnCapture.animate().rotationBy(angle).setDuration(500).start();
        }

        if (null != btnChangeCam)
            btnChangeCam.animate().rotationBy(angle).setDuration(500).start();

        if (null != mLayoutRecordTime)
            mLayoutRecordTime.animate().rotationBy(angle).setDuration(500).start();

        if (null != btnSwitchMode)
            btnSwitchMode.animate().rotationBy(angle).setDuration(500).start();

        if (null != mTextZoomLevel)
            mTextZoomLevel.animate().rotationBy(angle).setDuration(500).start();

    }

    /**
     * Maps orientation codes to control angles; unknown codes fall through to 0 like portrait.
     */
    private int getOrientation(int orientation) {
        switch (orientation) {
            case ORIENTATION_LANDSCAPE_NORMAL:
                return 270;
            case ORIENTATION_PORTRAIT_INVERTED:
                return 180;
            case ORIENTATION_LANDSCAPE_INVERTED:
                return 90;
            case ORIENTATION_PORTRAIT_NORMAL:
            default:
                return 0;
        }
    }

    /**
     * Runs after the progress dialog has appeared. It rebuilds the preview surface, resets the
     * camera id to 0 and builds a new zoom detector for mCamera.
     */
    private void createUI() {
        refreshCameraPreview();
        mCurrentCameraId = 0;
        // Posting to the preview view delays the dismissal until the new surface view has been
        // attached and its message queue reached.
        mCameraPreview.post(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        scaleGestureDetector = CameraScaleGestureDetector.getDefaultDetector(getActivity(), mTextZoomLevel, mCamera);

        // When the stored setting asks for a camera other than 0, changeCamera is posted so it
        // runs after this setup and flips the id to 1.
        if (cameraSetting.cameraId != mCurrentCameraId) {
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    changeCamera();
                }
            });
        }
    }

    /**
     * Creates the directory on first use; if it cannot be created, the later file write throws and
     * the caller shows its error toast or dialog.
     */
    private File getCameraStorageDir() {
        File storageDir = new File(Constant.PATH_STORAGE_CAMERA);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return storageDir;
    }

    /**
     * The millisecond suffix distinguishes files taken on the same day that share the date prefix.
     */
    private String getFilename() {
        Date date = Calendar.getInstance().getTime();
        return new SimpleDateFormat("yyyyMMdd_").format(date) +
                System.currentTimeMillis();
    }

    /**
     * Callable from the save thread: it returns quietly when the fragment has no activity and
     * otherwise posts the toast to the UI thread.
     */
    private void showToastOnUiThread(final String msg) {
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces any existing preview with a new full-size CameraPreview; adding the new surface is
     * what makes surfaceCreated and surfaceChanged reconfigure the camera for the current mode.
     */
    private void refreshCameraPreview() {
        mContainer.removeAllViews();
        mCameraPreview = new CameraPreview(getActivity());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mContainer.addView(mCameraPreview, fp);
    }

    /**
     * A basic Camera preview class
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder mHolder;

        public CameraPreview(Context context) {
            super(context);

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = getHolder();
            mHolder.addCallback(this);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch goes to the pinch detector; returning true keeps the rest of the
            // gesture's events coming to this view.
            scaleGestureDetector.onTouchEvent(event);
            return true;
        }

        /**
         * Sets the display orientation for the current camera and, on the first surface only,
         * records the container size before surfaceChanged shrinks the container.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            setCameraDisplayOrientation(mCurrentCameraId, mCamera);
            // Later surfaces skip these assignments because the values are no longer negative.
            if(mOriginalContainerWidth < 0) {
                mOriginalContainerWidth = mContainer.getMeasuredWidth();
            }
            if(mOriginalContainerHeight < 0) {
                mOriginalContainerHeight = mContainer.getMeasuredHeight();
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // empty. Take care of releasing the Camera preview in your activity.
        }

        /**
         * Reconfigures and restarts the preview whenever the surface size changes. It picks a
         * target size, then the first preview size with exactly the same height/width ratio (or
         * the first listed preview size), fits and centers the container to that ratio inside the
         * first measured area, resets zoom, applies the last fps range and a continuous focus
         * mode, and starts the preview. Any exception is logged and leaves the preview stopped.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (mHolder == null || mHolder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            try {
                // stop preview before making changes
                mCamera.stopPreview();

                // start preview with new settings
                mCamera.setPreviewDisplay(mHolder);

                Camera.Parameters params = mCamera.getParameters();

                Camera.Size pictureSize = params.getPictureSize();

                // In Camera mode the first supported picture size becomes the still size; in Video
                // mode the chosen size mainly sets the aspect ratio that the preview search below
                // matches.
                if (currentMode.equals(Mode.Camera)) {
                    pictureSize = params.getSupportedPictureSizes().get(0);
                    params.setPictureSize(pictureSize.width, pictureSize.height);
                } else {
                    // Falls back from video sizes to preview sizes to picture sizes, because
                    // getSupportedVideoSizes returns null on cameras without separate video sizes.
                    if (params.getSupportedVideoSizes() != null) {
                        pictureSize = params.getSupportedVideoSizes().get(0);
                    } else if (params.getSupportedPreviewSizes() != null) {
                        pictureSize = params.getSupportedPreviewSizes().get(0);
                    } else {
                        pictureSize = params.getSupportedPictureSizes().get(0);
                    }
                    params.setPreviewSize(pictureSize.width, pictureSize.height);
                }

                new StringBuilder().append("pictureSize: ").append(pictureSize.width).append(" ,")
                        .append(pictureSize.height).append(" ,")
                        .append((double) pictureSize.height / (double) pictureSize.width);

                // The preview size set in the Video branch above is replaced here whenever preview
                // sizes are listed.
                List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

                if (previewSizes != null) {
                    Camera.Size previewSize = previewSizes.get(0);
                    for (Camera.Size size : previewSizes) {
                        new StringBuilder().append("supported preview size: ").append(size.width).append(" ,")
                                .append(size.height);

                        // Ratios are compared as exact doubles, so they match only when they
                        // compute to the same value, e.g. 1080/1920 and 720/1280 both give 0.5625.
                        if ((double) size.height / (double) size.width ==
                                (double) pictureSize.height / (double) pictureSize.width) {
                            previewSize = size;
                            break;
                        }
                    }

                    double r = (double) previewSize.height / (double) previewSize.width;
                    new StringBuilder().append("chosen preview size: ").append(previewSize.width).append(" ,")
                            .append(previewSize.height).append(" ,").append(r);
                    params.setPreviewSize(
                            previewSize.width,
                            previewSize.height
                    );

                    new StringBuilder().append("orientation: ").append(mCurrentOrientation);
                    // At display rotation 0 or 180 the size is turned on its side to compare with
                    // the upright container: 1920x1080 becomes 1080x1920 with r = 1920/1080, about
                    // 1.78. This happens after setPreviewSize, so only the layout math sees the
                    // swapped values.
                    if(mCurrentOrientation == 0 || mCurrentOrientation == 180) {
                        int t;
                        t = previewSize.height;
                        previewSize.height = previewSize.width;
                        previewSize.width = t;
                        r = (double) previewSize.height / (double) previewSize.width;
                    }

                    new StringBuilder().append("rotated size: ").append(previewSize.width).append(" ,")
                            .append(previewSize.height).append(" ,").append(r);

                    // A ratio above 1 (taller than wide) fits the original height first, otherwise
                    // the width. Example: container 1080x1800 with r 1.78 gives height 1800 and
                    // width 1800 / 1.78, about 1012.
                    if(r > 1.0d) {
                        // scale down to display whole preview
                        previewSize.height = mOriginalContainerHeight;
                        previewSize.width = (int)(previewSize.height / r);
                    } else {
                        previewSize.width = mOriginalContainerWidth;
                        previewSize.height = (int)(previewSize.width * r);
                    }

                    // The two clamps pull the result back inside the original area when the first
                    // fit overshoots the other side. Example: container 1080x500 with r 0.5625
                    // gives width 1080 and height 607, which is clamped to height 500 and width
                    // 888.
                    if(previewSize.height > mOriginalContainerHeight) {
                        previewSize.height = mOriginalContainerHeight;
                        previewSize.width = (int)(previewSize.height / r);
                    }
                    if(previewSize.width > mOriginalContainerWidth) {
                        previewSize.width = mOriginalContainerWidth;
                        previewSize.height = (int)(previewSize.width * r);
                    }

                    new StringBuilder().append("size: ").append(previewSize.width).append(" ,").append(previewSize.height);

                    // RelativeLayout params are used, so the container's parent must be a
                    // RelativeLayout.
                    mContainer.setLayoutParams(
                            new RelativeLayout.LayoutParams(
                                    previewSize.width,
                                    previewSize.height
                            )
                    );
                    mContainer.requestLayout();

                    // positioning
                    mContainer.setX(Math.max(0, (mOriginalContainerWidth - previewSize.width) / 2));
                    // Together with the X offset above this centers the container in half the
                    // leftover space, never less than 0: width 888 in 1080 gives x = 96.
                    mContainer.setY(Math.max(0, (mOriginalContainerHeight - previewSize.height) / 2));

                }

                // Zoom is reset to level 0 on every surface change and the indicator shows the
                // first ratio, e.g. 100 shown as 1.00x.
                if(params.isZoomSupported()) {
                    mMaxZoomLevel = params.getMaxZoom();
                    params.setZoom(0);
                    mZoomLevelList = params.getZoomRatios();
                    mTextZoomLevel.setText(CameraScaleGestureDetector.getZoomLevelString(mZoomLevelList.get(0)));

                    new StringBuilder().append("maxZoomLevel: ").append(mMaxZoomLevel);

                    new StringBuilder().append("surfaceChanged - params.isSmoothZoomSupported(): ")
                            .append(params.isSmoothZoomSupported()).append("");
                }

                // The camera lists fps ranges in ascending order, so the last entry is the fastest
                // range.
                List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
                int[] maxFpsRange = fpsRanges.get(fpsRanges.size() - 1);
                params.setPreviewFpsRange(maxFpsRange[0], maxFpsRange[1]);

                // Continuous picture focus suits stills and continuous video focus suits
                // recording; each is set only when the camera lists it.
                if (currentMode.equals(Mode.Camera)) {
                    if (params.getSupportedFocusModes().contains(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                    )) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                } else {
                    if (params.getSupportedFocusModes().contains(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    )) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                }
                // The flash mode is set to off only when the camera reports no flash modes at all.
                if (params.getSupportedFlashModes() == null) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                new StringBuilder().append("surfaceChanged - params.getFocusMode(): ")
                        .append(params.getFocusMode()).append("");
                // All changes go to the camera in one setParameters call; an unsupported value
                // makes it throw, which the catch below logs.
                mCamera.setParameters(params);

                mCamera.startPreview();

                // Set only after startPreview succeeds, so capture stays blocked when
                // configuration failed.
                isCameraPreview = true;
            } catch (Exception e) {
                Log.e(TAG, "Error starting camera preview: " + e.getMessage());
            }

        }
    }

    /**
     * Switches between camera ids 0 and 1. The container is first restored to full size at the
     * origin before the new surface is laid out. If no camera is open, only the id flips.
     * Otherwise the old camera is released before the new one opens, since a camera can be held by
     * one client at a time; a new preview surface and a new zoom detector are built, and the id is
     * saved in cameraSetting.
     */
    @OnClick(R.id.Button_ChangeCamera)
    public void changeCamera() {
        // restore size
        mContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mContainer.setX(0); mContainer.setY(0);
        mContainer.requestLayout();

        // Releases the last recorder; the camera-change button is unclickable while recording, so
        // no recording is active here.
        if (mRecorder != null) mRecorder.release();
        // swap 0 and 1
        mCurrentCameraId = (mCurrentCameraId == 0) ? 1 : 0;
        isCameraPreview = false;
        // The id and flag still change when no camera is open, so the next onResume opens the
        // newly chosen camera.
        if (null == mCamera) return;
        // stop preview before making changes
        mCamera.stopPreview();
        // Released before Camera.open, because opening a camera that is still held throws.
        mCamera.release();
        mCamera = Camera.open(mCurrentCameraId);
        mContainer.removeAllViews();

        mCameraPreview = new CameraPreview(getActivity());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mContainer.addView(mCameraPreview, fp);
        // Returning false passes the touch on to onTouchEvent and the pinch detector.
        mCameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The old detector still references the released camera, so a new one is built for the new
        // Camera object.
        scaleGestureDetector = CameraScaleGestureDetector.getDefaultDetector(getActivity(), mTextZoomLevel, mCamera);

        cameraSetting.cameraId = mCurrentCameraId;
    }

    /**
     * Toggles currentMode and swaps the icons of both buttons. Rebuilding the preview makes
     * surfaceChanged apply the sizes and focus mode of the new mode. The button is unclickable
     * while recording, so the mode cannot change mid-recording.
     */
    @OnClick(R.id.switch_mode_button)
    public void onSwitchModeButtonClicked(ImageButton btnSwitchCam) {
        if (currentMode == Mode.Camera) {
            currentMode = Mode.Video;
            btnSwitchCam.setImageResource(R.drawable.camera_off);
            btnCapture.setImageResource(R.drawable.cam_record);
        } else {
            currentMode = Mode.Camera;
            btnSwitchCam.setImageResource(R.drawable.video_off);
            btnCapture.setImageResource(R.drawable.cam);
        }
        refreshCameraPreview();
    }

    /**
     * Computes the preview rotation from the sensor's mounting angle and the display rotation, and
     * stores the display degrees in mCurrentOrientation for surfaceChanged.
     */
    private void setCameraDisplayOrientation(int cameraId,
                                             android.hardware.Camera camera) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = getActivity().getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        mCurrentOrientation = degrees;

        int result;
        // Front camera: (sensor + display) % 360, then mirrored as (360 - result) % 360; sensor
        // 270 at display 90 gives 0, mirrored 0. Back camera: (sensor - display + 360) % 360;
        // sensor 90 at display 0 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        new StringBuilder().append("MediaRecorderActivity setCameraDisplayOrientation - result: ")
                .append(result);

        // With no camera open the display degrees are still recorded.
        if(null != camera) {
            camera.setDisplayOrientation(result);
        }
    }

    /**
     * Binds the views first so the lines below can use them. The progress dialog cannot be
     * cancelled by the user; its show listener posts createUI, and the dialog is closed by
     * createUI or onPause.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View rootView = inflater.inflate(R.layout.fragment_media_recorder, container, false);

        ButterKnife.bind(this, rootView);


        currentMode = Mode.Camera;

        cameraSetting = CameraSetting.getDefaultSetting();

        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        // Reads the active device from DataManager, so one must be set before this screen opens.
        btnSwitchMode.setVisibility(device.deviceType == 9? View.GONE:View.VISIBLE);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Preparing camera...");
        // The show listener makes camera setup wait until the "Preparing camera..." dialog is on
        // screen.
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Posting moves createUI to a later message, after the dialog has finished
                // showing.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        createUI();
                    }
                });
            }
        });
        progressDialog.show();

        startRemoteCamera();

        mContentView = rootView;
        return rootView;
    }

    /**
     * Turns off the bracelet remote capture that onCreateView turned on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (mRecorder != null) {
            mRecorder.release();
        }
        stopRemoteCamera();
    }

    /**
     * Called on the main thread by the event bus while this fragment is registered, between
     * onResume and onPause; a bracelet camera event works like pressing the capture button.
     */
    public void onEventMainThread(AM03BLEManager.CameraEvent event) {
        onCaptureButtonClicked();
    }

    /**
     * Order matters: any recording is stopped while the camera is still held, then the preview is
     * stopped and the camera released and set to null, so the orientation listener and the next
     * onResume see it as closed.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Stopping here also hides the timer, saves the file and re-enables the buttons before the
        // camera goes away.
        if (isRecording) {
            stopRecording();
        }

        // The listener was created in onResume, which always runs before onPause.
        mOrientationEventListener.disable();

        if (null != mCamera) {
            isCameraPreview = false;
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mRecorder != null)
            mRecorder.release();

        // Unregistering stops bracelet events from reaching a released camera.
        hk.com.drasalin.utils.Util.getEventBus().unregister(this);
    }

    /**
     * Creates the orientation listener once and reuses it on later resumes, then opens the current
     * camera, adds a new preview surface and registers for bracelet events.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The listener turns the sensor angle into an ORIENTATION_ code, rotates the controls when
        // the code changes, and computes the output rotation for the open camera.
        if (null == mOrientationEventListener)
            mOrientationEventListener = new OrientationEventListener(
                    getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int degree) {
                    new StringBuilder().append("onOrientationChanged: ").append(degree);
                    // ORIENTATION_UNKNOWN is reported when the device lies flat; nothing changes
                    // then.
                    if (degree == ORIENTATION_UNKNOWN) return;
                    final int previousOrientation = mOrientation;
                    Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
                    // With the display at ROTATION_0: 315..45 is portrait normal, 45..135
                    // landscape normal, 135..225 portrait inverted and 225..315 landscape
                    // inverted. Other display rotations shift the mapping by a quarter turn.
                    if (display.getRotation() == Surface.ROTATION_0) {
                        // An angle of exactly 45 enters this branch but matches none of the inner
                        // ranges, so the previous code is kept.
                        if (degree < 315 && degree >= 45) {
                            if (degree < 315 && degree >= 225) {
                                if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                                    mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                                }
                            } else if (degree < 225 && degree >= 135) {
                                if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                                    mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                                }
                            } else if (degree < 135 && degree > 45) {
                                if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                                    mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                                }
                            }
                        } else {
                            if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                                mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                            }
                        }
                    } else {
                        if (degree < 315 && degree >= 45) {
                            if (degree < 315 && degree >= 225) {
                                if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                                    mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                                }
                            } else if (degree < 225 && degree >= 135) {
                                if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                                    mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                                }
                            } else if (degree < 135 && degree > 45) {
                                if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                                    mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                                }
                            }
                        } else {
                            if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                                mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                            }
                        }
                    }
                    if (previousOrientation != mOrientation) {
                        changeRotation(mOrientation, previousOrientation);
                    }
                    if (mOrientation == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    android.hardware.Camera.CameraInfo info =
                            new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(mCurrentCameraId, info);
                    // Rounds to the nearest multiple of 90: 130 becomes 175 / 90 * 90 = 90, and
                    // 350 becomes 395 / 90 * 90 = 360, which the % 360 below brings to 0.
                    degree = (degree + 45) / 90 * 90;
                    // Back camera adds the angle: sensor 90 with 90 gives 180. Front camera
                    // subtracts it: (270 - 90 + 360) % 360 = 180.
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        rotation = (info.orientation + degree) % 360;
                    } else { // front-facing camera
                        rotation = (info.orientation - degree + 360) % 360;
                    }
                    // rotation is still stored with no camera open, so a later recording uses the
                    // latest angle.
                    if (mCamera == null) return;
                    Camera.Parameters params = mCamera.getParameters();
                    params.setRotation(rotation);
                    mCamera.setParameters(params);

                    new StringBuilder().append("onOrientationChanged rotation: ").append(rotation);
                }
            };
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        try {
            // Opening fails when the camera is in use or missing; the error dialog only offers
            // Cancel and mCamera stays null.
            mCamera = Camera.open(mCurrentCameraId);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog("Unable to connect to camera", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
        // The preview is started here, and the new surface's callbacks then attach the display and
        // apply parameters; the zoom detector is rebuilt for this Camera object.
        if (mCamera != null) {
            mCurrentZoomLevel = 0;
            mCamera.startPreview();
            refreshCameraPreview();
            scaleGestureDetector = CameraScaleGestureDetector.getDefaultDetector(getActivity(), mTextZoomLevel, mCamera);

            isCameraPreview = true;
        }

        hk.com.drasalin.utils.Util.getEventBus().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * video record section
     */
    private void startRecording() {
        // Configuration follows the recorder's state order: camera and sources, orientation hint,
        // profile, output file, then prepare and start. The camera is unlocked just before start
        // so the recorder can use it; on failure the recorder is released and the camera locked
        // again for the preview.
        File storageDir = getCameraStorageDir();
        mRecorder = new MediaRecorder();
        if (null == mCamera) return;
        mRecorder.reset();
        mRecorder.setCamera(mCamera);

        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // The hint is the orientation-listener angle at the moment recording starts.
        mRecorder.setOrientationHint(rotation);
        // Id 0 uses the high-quality profile of the default camera; any other id asks for the
        // high-quality profile of camera id 1.
        if (mCurrentCameraId ==
                Camera.CameraInfo.CAMERA_FACING_BACK) {
            mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        } else {
            mRecorder.setProfile(CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT,
                    CamcorderProfile.QUALITY_HIGH));
        }

        File file = null;
        try {
            // createTempFile puts random digits between the date-and-millis prefix and .mp4.
            file = File.createTempFile(getFilename(), ".mp4", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            showErrorDialog("Unable to record", null);
            return;
        }
        mCurrentFilePath = file.getAbsolutePath();
        new StringBuilder().append("onDeviceButtonUp - filePath: ").append(mCurrentFilePath);
        mRecorder.setOutputFile(mCurrentFilePath);
        try {
            // prepare checks the configuration and opens the output file; it throws on bad
            // settings, which the catch below handles.
            mRecorder.prepare();

            // Hands the camera over to the recorder for the length of the recording.
            mCamera.unlock();

            mRecorder.start();

            // The timer, the recording flag, the stop icon and the disabled buttons are set only
            // after start succeeds, so a failure leaves the screen as it was.
            mUpdateRecordTimeRunnable = new UpdateRecordTimeRunnable(new Handler());
            isRecording = true;
            btnCapture.setImageResource(R.drawable.cam_stop);
            // disable change camera and mode buttons
            btnChangeCam.setClickable(false);
            btnSwitchMode.setClickable(false);

        } catch (Exception e) {
            e.printStackTrace();
            // The recorder is released before the camera is locked again, so the camera is free
            // for the preview.
            mRecorder.release();
            try {
                mCamera.lock();
            } catch (RuntimeException le) {
                le.printStackTrace();
            }

            showErrorDialog("Unable to record", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
    }

    /**
     * Depends on startRecording having succeeded: it uses the timer, the recorder and
     * mCurrentFilePath set there.
     */
    private void stopRecording() {
        mUpdateRecordTimeRunnable.stop();

        try {
            // stop throws when no valid data was recorded, e.g. when stopped right after start;
            // catching it still lets the recorder be released and the buttons restored.
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecorder.release();

        // The scan broadcast registers the finished video with the media store.
        getActivity().sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mCurrentFilePath))));
        mCurrentFilePath = null;

        isRecording = false;
        btnCapture.setImageResource(R.drawable.cam_record);
        // enable change camera and mode buttons
        btnChangeCam.setClickable(true);
        btnSwitchMode.setClickable(true);
    }

    /**
     * Modal error dialog: it cannot be dismissed by touch or back, only by Cancel, whose
     * dialog.cancel() calls the given listener; a null listener is accepted.
     */
    private void showErrorDialog(String msg, DialogInterface.OnCancelListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(msg);
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setOnCancelListener(listener);

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /*
     * Enable the remote camera function if the connected bracelet supports.
     */
    private void startRemoteCamera() {
        startRemoteCamera(true);
    }

    /**
     * Does nothing unless the active wristband supports camera control, and handles only the two
     * manager types shown. The same job start call turns remote capture on with true and off with
     * false.
     */
    private void startRemoteCamera(boolean enable) {
        DataManager dm = DataManager.getDataManager();
        if (dm.activeWristbandSupportsCameraAndMusicControl()) {
            BraceletBLEManager bm = DataManager.getDataManager()
                    .getActiveArchonDevice()
                    .bleManager();
            if (bm instanceof AM03BLEManager) {
                ((AM03BLEManager) bm).getCameraJob().start(enable);
            } else if (bm instanceof AA01BLEManager) {
                ((AA01BLEManager) bm).getCameraJob().start(enable);
            }
        }
    }

    /**
     * Stopping is the same call with false.
     */
    private void stopRemoteCamera() {
        startRemoteCamera(false);
    }
    /*
     * Camera settings, serializable to and from JSON
     */
    public static class CameraSetting {
        /**
         * hasBackCamera checks camera ids in order and returns true at the first back-facing one;
         * with no cameras it returns false.
         */
        public static class Util {
            public static boolean hasBackCamera() {
                Camera.CameraInfo info =
                        new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        return true;
                    }
                }
                return false;
            }

            private Util() {
            }
        }

        public String flashMode;
        public int cameraId; // record camera, 0 for back, any others for front.
        public boolean burstMode; // record burst mode on or off

        /**
         * Instances come only from getDefaultSetting or from Gson, which can create objects
         * through the private constructor.
         */
        private CameraSetting() {
        }

        /**
         * Defaults: auto flash, camera 0 when any back camera exists and 1 otherwise, burst mode
         * off.
         */
        public static CameraSetting getDefaultSetting() {
            CameraSetting setting = new CameraSetting();

            setting.flashMode = Camera.Parameters.FLASH_MODE_AUTO;
            if (Util.hasBackCamera()) {
                setting.cameraId = 0;
            } else {
                setting.cameraId = 1;
            }
            setting.burstMode = false;

            return setting;
        }

        /**
         * A null string gives the defaults; fields missing from the JSON stay null, 0 or false
         * instead of taking default values.
         */
        public static CameraSetting parseFromJson(String jsonStr) {
            if (jsonStr == null) {
                return CameraSetting.getDefaultSetting();
            }

            Gson gson = new GsonBuilder().create();

            return gson.fromJson(jsonStr,
                    new TypeToken<CameraSetting>() {
                    }.getType());
        }

        @Override
        public String toString() {
            Gson gson = new GsonBuilder().create();

            return gson.toJson(this,
                    new TypeToken<CameraSetting>() {
                    }.getType());
        }
    }

    /*
     * Zoom in/out function: double-finger zoom
     * implemented through ScaleGestureDetector
     */
    public static class CameraScaleGestureDetector extends ScaleGestureDetector {
        /**
         * onZoom receives a signed step in camera zoom levels; onZoomBegin and onZoomEnd bracket
         * each pinch gesture.
         */
        public interface OnZoomListener {
            void onZoomBegin();

            void onZoomEnd();

            void onZoom(int d);
        }

        public OnZoomListener zoomCallback;

        /**
         * Used when a caller supplies its own scale listener; zoomCallback stays null in that
         * case.
         */
        public CameraScaleGestureDetector(Context context, ScaleGestureDetector.OnScaleGestureListener listener) {
            super(context, listener);
        }

        /**
         * Builds a detector whose listener keeps its own zoom level starting at 0, clamps it to
         * 0..getMaxZoom, applies it smoothly when supported or through setParameters otherwise,
         * and shows the matching ratio only while the pinch lasts. The Camera is captured, so a
         * new detector is needed whenever the camera is reopened.
         */
        public static CameraScaleGestureDetector getDefaultDetector(
                Context context, final TextView indicator, final Camera camera) {
            return new CameraScaleGestureDetector(context, new OnZoomListener() {
                int mCurrentZoomLevel = 0;

                @Override
                public void onZoomBegin() {
                    indicator.setVisibility(View.VISIBLE);
                }

                @Override
                public void onZoom(int d) {
                    Camera.Parameters parameters = camera.getParameters();
                    if (!parameters.isZoomSupported()) {
                        return;
                    }
                    // Clamping example: level 28 plus 5 with a maximum of 30 stays at 30; level 2
                    // minus 5 becomes 0.
                    mCurrentZoomLevel += d;
                    int maxZoomLevel = parameters.getMaxZoom();
                    if (mCurrentZoomLevel > maxZoomLevel) {
                        mCurrentZoomLevel = maxZoomLevel;
                    }
                    if (mCurrentZoomLevel < 0) {
                        mCurrentZoomLevel = 0;
                    }

                    // Smooth zoom animates toward the target level; otherwise the level is set
                    // directly through new parameters.
                    if (parameters.isSmoothZoomSupported()) {
                        camera.startSmoothZoom(mCurrentZoomLevel);
                    } else {
                        parameters.setZoom(mCurrentZoomLevel);
                        camera.setParameters(parameters);
                    }

                    // getZoomRatios has one entry per level from 0 to the maximum, so the clamped
                    // level is a valid index; a ratio of 250 shows 2.50x.
                    List<Integer> ratios = parameters.getZoomRatios();
                    indicator.setText(getZoomLevelString(ratios.get(mCurrentZoomLevel)));
                }

                @Override
                public void onZoomEnd() {
                    indicator.setVisibility(View.INVISIBLE);
                }
            });
        }

        public CameraScaleGestureDetector(Context context, final OnZoomListener callback) {
            super(context, new SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Turns the scale factor since the last event into a step of half its percent
                    // change: 0.9 gives n = 10 and d = 5, a zoom out by 5; 1.03 gives n = 3 and d
                    // = 1. A change under 2 percent gives d = 0 and returns false, so the detector
                    // keeps accumulating the pinch until the change is large enough.
                    if (detector.getScaleFactor() < 1) {  // zoom out
                        int n = 100 - Math.round(detector.getScaleFactor() * 100);
                        int d = (int) ((double) n / 2);
                        if (d >= 1) {
                            callback.onZoom(-d);
                        } else {
                            return false;
                        }
                    } else {              // zoom in
                        int n = Math.round(detector.getScaleFactor() * 100) - 100;
                        int d = (int) ((double) n / 2);
                        if (d >= 1) {
                            callback.onZoom(d);
                        } else {
                            return false;
                        }
                    }

                    return true;
                }

                // Returning true accepts the gesture, so onScale and onScaleEnd follow.
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    callback.onZoomBegin();
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    super.onScaleEnd(detector);
                    callback.onZoomEnd();
                }
            });
            this.zoomCallback = callback;
        }

        /**
         * Ratios are in hundredths: 150 is shown as 1.50x, using the default locale's number
         * format.
         */
        public static String getZoomLevelString(int zoomRatio) {
            Double dRatio = (double) zoomRatio / 100;
            return String.format("%.2fx", dRatio);
        }
    }
}
