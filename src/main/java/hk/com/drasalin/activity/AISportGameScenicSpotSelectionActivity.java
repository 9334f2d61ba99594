/*
 * Lets a user photograph a game scenic spot only while standing inside one. It loads the game
 * locations and the user's submitted photos through NetworkManager and tracks the device position.
 * The first location whose radius contains that position becomes mLocation. The map fragment is
 * added only after location permission is granted; onMapReady then builds and connects the
 * GoogleApiClient, and its onConnected starts periodic updates that re-match the spot and recentre
 * the camera. The photo button checks mLocation and earlier submissions, launches the camera, caps
 * the capture at 5000 px per side, crops it and uploads it under the spot's uuid. Network results
 * and GPS status arrive as main-thread event-bus callbacks between the register in onCreate and
 * the unregister in onDestroy.
 */
package hk.com.drasalin.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.ralnelio.albumAccessor.AlbumIOFactory;
import com.soundcloud.android.crop.Crop;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.AM04.AM04SetDayTimePairJob;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.gcm.GcmHelper;
import hk.com.drasalin.model.GameLocation;
import hk.com.drasalin.model.GamePhoto;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.service.GPSTracker;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.CustomGoogleSupportMapFragment;
import hk.com.drasalin.view.MaskView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AISportGameScenicSpotSelectionActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "AIScenicSpotSelection";
    /**
     * Fused-location cadence in milliseconds: updates are normally requested every 30 s, but none
     * are taken faster than every 10 s (the value below) even when other clients ask for more.
     */
    private static final long LOCATION_REQUEST_INTERVAL = 30000;
    private static final long LOCATION_REQUEST_FASTEST_INTERVAL = 10000;
    /**
     * Zoom used both for the instant jump to the last known fix and for every animated recentre on
     * a new fix.
     */
    private static final float DEFAULT_ZOOM = 17;

    /**
     * Request code that onActivityResult matches to send a camera result into resizing and
     * cropping; it must stay distinct from Crop.REQUEST_CROP.
     */
    private static final int SCENIC_SPOT_PICTURE = 14;
    private LayoutInflater inflater;
    @Bind(R.id.map_view)
    View originMapArea;
    @Bind(R.id.spot_tv)
    TextView spotNameTv;
    @Bind(R.id.text_header)
    TextView headLine;
    @Bind(R.id.bg_layout)
    LinearLayout bgLayout;
    private ProgressDialog progressDialog;

    /**
     * Static, so the camera target file stays reachable if the activity instance is recreated
     * while the camera app is in front, as long as the process lives; onActivityResult reads it
     * back to find the capture.
     */
    private static File photoFile = null;
    /**
     * Base name of the resized copy; onActivityResult appends the captured file's extension.
     */
    private String tempFileName = "spot_photo";
    /**
     * Set by runCropImage to the crop destination and read when the crop result arrives to pick
     * the file to upload.
     */
    private String outputFilePath;

    private GoogleMap mgoogleMap;
    private LatLng currentGoogleLatLng = null;
    private CustomGoogleSupportMapFragment googlemapFragment = null;
    private GPSTracker gpsTracker;
    private GoogleApiClient googleApiClient;
    private LocationRequest mgoogleLocationRequest;
    /**
     * The matched game location or null; recomputed on every fix and on every location-list
     * reload, and it gates both the photo button and the upload.
     */
    private GameLocation mLocation = null;
    private List<GameLocation> mGameLocations = new ArrayList<>();
    private List<GamePhoto> mGamePhotos = new ArrayList<>();
    /**
     * True only between starting an upload and handling its result, so an upload result this
     * screen did not start triggers no dialog here.
     */
    private boolean postingImage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_scenic_spot_selection);
        // Must run before initHeader, which reads headLine, originMapArea and bgLayout.
        ButterKnife.bind(this);

        inflater = LayoutInflater.from(this);
        // Registering before initData sends the location fetch ensures the result event has a
        // subscriber when it is posted.
        Util.getEventBus().register(this);
        GcmHelper.checkPlayServices(this);

        initHeader();
        initData();
        // The generated dispatcher calls initLocationTracking only when both location permissions
        // are granted, possibly after a system prompt; without them no map, GPSTracker or location
        // client is ever created.
        AISportGameScenicSpotSelectionActivityPermissionsDispatcher.initLocationTrackingWithPermissionCheck(this);
    }

    @Override
    public void onDestroy() {
        Util.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the dispatcher can run the pending annotated method or its
        // denial handler.
        AISportGameScenicSpotSelectionActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume refreshes mGamePhotos each time the screen returns, including
        // after a successful upload, so the resubmit and two-photo checks use current data.
        NetworkManager.getInstance().fetchGamePhotos();
        ArchonApplication.getInstance().setCurrentAty(this);
    }

    /**
     * Only a switch to enabled restarts GPSTracker listening; a disabled event is ignored here.
     */
    public void onEventMainThread(GPSTracker.GPSStatusChangeEvent event) {
        if (event.isEnabled) {
            startRequestGPSData();
        }
    }

    @Override
    public void onStop() {
        // Updates are removed before disconnecting, because stopLocationUpdates acts only while
        // the client is still connected.
        stopRequestGPSData();
        stopLocationUpdates();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onConnected starts location updates again once the client has reconnected.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        topProgressBar.setProgress(0);
    }

    @Override
    public AM04SetDayTimePairJob getSetDayTimePairJob() {
        return super.getSetDayTimePairJob();
    }

    private void initHeader() {
        Typeface typeface = Util.getHeaderTypeface(this);
        headLine.setTypeface(typeface);

        MaskView maskView = new MaskView(this);
        // Posted so it runs after layout, when the map area's left edge, width and height are
        // measured; during onCreate they are still zero. The mask fills bgLayout (-1 is
        // MATCH_PARENT), with its rect set from the map area's position and size and a 36 dp value
        // converted to pixels.
        originMapArea.post(() -> {
            maskView.setRectLocation(originMapArea.getLeft(), 0, originMapArea.getMeasuredWidth(), originMapArea.getMeasuredHeight(),
                    Utils.convertDpToPixel(36f));
            maskView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            bgLayout.addView(maskView);
        });
    }

    private void initData() {
        NetworkManager.getInstance().fetchGameLocations();
    }

    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void initLocationTracking() {
        // The map appears in the map_view container only through this method; getMapAsync
        // continues in onMapReady, so all location updates depend on the permission being granted.
        this.gpsTracker = new GPSTracker(this);

        googlemapFragment = new CustomGoogleSupportMapFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.map_view, googlemapFragment, "Google_Map");
        ft.commit();
        googlemapFragment.getMapAsync(this);
    }

    /**
     * The uuid is added as an extra only when non-null: viewPhotos passes null, and the upload
     * success alert passes the uploaded photo's location uuid.
     */
    public void goToList(String uploadPhotoLocationUuid) {
        Intent intent = new Intent(this, AISportGameSpotPictureListActivity.class);
        if (uploadPhotoLocationUuid != null) {
            intent.putExtra("upload_photo_location", uploadPhotoLocationUuid);
        }
        startActivity(intent);
    }

    /**
     * Built in onMapReady before connect, because onConnected passes this request to
     * requestLocationUpdates.
     */
    public void createLocationRequest() {
        mgoogleLocationRequest = new LocationRequest();
        mgoogleLocationRequest.setInterval(LOCATION_REQUEST_INTERVAL);
        mgoogleLocationRequest.setFastestInterval(LOCATION_REQUEST_FASTEST_INTERVAL);
        mgoogleLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Also runs on every reconnect from onStart, so updates resume after onStop removed them.
        Log.d(TAG, "onConnected " + googleApiClient.isConnected());
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "googleApiClient onConnectionSuspended: " + i);

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "googleApiClient onConnectionFailed: " + connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix re-matches the spot before the camera moves, so the label and the photo gate
        // follow the device.
        currentGoogleLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        checkCurrentLocationInGameLocations();
        moveGoogleViewToCurrentLocation();
    }

    public void showNoGPSAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.location_function_title)
                .setMessage(R.string.no_gps_alert)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings without awaiting a result; a later
                        // GPS-enabled event restarts listening.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mgoogleMap = googleMap;
        mgoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mgoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The map only displays; with gestures off the camera moves only by code, following the
        // location.
        mgoogleMap.getUiSettings().setAllGesturesEnabled(false);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        createLocationRequest();
        // Connecting is asynchronous; the request from createLocationRequest must already exist
        // when onConnected fires.
        googleApiClient.connect();

        // Stops short of the my-location layer only when both location permissions are missing;
        // either one alone lets it continue.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mgoogleMap.setMyLocationEnabled(true);
        moveToLastKnownLocation();
    }

    public void moveToLastKnownLocation() {
        // gpsTracker is created in initLocationTracking before the map fragment, so it is set
        // whenever this runs from onMapReady.
        Location lastKnownLocation = gpsTracker.getLastKnownLocation();
        if (lastKnownLocation != null) {
            currentGoogleLatLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            mgoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentGoogleLatLng, DEFAULT_ZOOM));
            // The camera jumps here without animation; later fixes animate. The spot is matched
            // right away so the label does not wait for the first fused update.
            checkCurrentLocationInGameLocations();
        } else {
            Log.e(TAG, "moveToLastKnownLocation: lastKnownLocation is null");
        }
    }

    public void moveGoogleViewToCurrentLocation() {
        if (currentGoogleLatLng != null) {
            Log.d(TAG, "moveViewToCurrentLocation: currentGoogleLatLng = " + currentGoogleLatLng);
            CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
            cameraPositionBuilder.zoom(DEFAULT_ZOOM);
            cameraPositionBuilder.target(currentGoogleLatLng);
            mgoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));
        }
    }

    public void stopRequestGPSData() {
        if (gpsTracker != null) {
            gpsTracker.stopListenLocationChange();
        }
    }

    public void startRequestGPSData() {
        if (gpsTracker != null) {
            gpsTracker.startListenLocationChange();
            // When GPSTracker reports no usable provider, the user gets a dialog leading to
            // location settings.
            if (!gpsTracker.canGetLocation()) {
                showNoGPSAlert();
            }
        }
    }

    public void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mgoogleLocationRequest, this);
    }

    public void stopLocationUpdates() {
        // Skips removal when the client was never built (no permission) or is not connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Before Android Q the camera path needs both camera and storage-write permission;
     * startCameraSdk29 covers Q and later with camera only. Both variants log a failure from
     * startCameraInternal, and the user sees no message.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void startCamera() {
        try {
            startCameraInternal();
        } catch (Exception e) {
            Log.e(TAG, "startCameraInternal: error " + e.getMessage());
            e.printStackTrace();
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void startCameraSdk29() {
        try {
            startCameraInternal();
        } catch (Exception e) {
            Log.e(TAG, "startCameraInternal: error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void startCameraInternal() throws Exception {
        photoFile = AlbumIOFactory.createCameraFile();
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The camera target must already exist as a regular file; either check throws, and the
        // exception ends in the caller's log.
        if (!photoFile.isFile()) throw new Exception("Destination file is not file");
        if (!photoFile.exists()) throw new Exception("Destination file does not exist");

        Uri photoURI = android.os.Build.VERSION.SDK_INT <= 23 ? Uri.fromFile(photoFile)
                : FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".generic.file.provider", photoFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        // The result returns to onActivityResult under SCENIC_SPOT_PICTURE, which reads photoFile.
        startActivityForResult(cameraIntent, SCENIC_SPOT_PICTURE);
    }

    private void takeSpotPicture() {
        // Picks the permission set described above by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AISportGameScenicSpotSelectionActivityPermissionsDispatcher.startCameraSdk29WithPermissionCheck(this);
        } else {
            AISportGameScenicSpotSelectionActivityPermissionsDispatcher.startCameraWithPermissionCheck(this);
        }
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showDeniedForCamera() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void showDeniedForCameraSdk29() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showNeverAskForCamera() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.never_ask_camera_and_storage)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void showNeverAskForCameraSdk29() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.never_ask_camera)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    private void cropImage(File file) {
        runCropImage(file);
    }

    private void runCropImage(File file) {
        // Both the crop target and outputFilePath point to the same fixed file in app storage, so
        // each crop overwrites the last one.
        File croppedFile = new File(ArchonApplication.getStorageFile(this), "test" + "." + "jpg");
        outputFilePath = new File(ArchonApplication.getStorageFile(this), "test" + "." + "jpg").getAbsolutePath();
        Crop.of(Uri.fromFile(file), Uri.fromFile(croppedFile)).start(this);
    }

    /**
     * The current spot counts as submitted when any photo's English name equals the spot's English
     * or Chinese name; with no spot it returns false.
     */
    private boolean checkCurrentLocationHasSubmittedPhoto() {
        if (mLocation == null) {
            return false;
        }

        for (GamePhoto gamePhoto : mGamePhotos) {
            if (gamePhoto.getNameEn().equals(mLocation.getNameEn()) || gamePhoto.getNameEn().equals(mLocation.getNameZh())) {
                return true;
            }
        }

        return false;
    }

    private void checkCurrentLocationInGameLocations() {
        // Reset first so that leaving every radius clears the spot; when radii overlap, the first
        // match in list order wins.
        mLocation = null;
        if (currentGoogleLatLng != null) {
            for (GameLocation location : mGameLocations) {
                if (isCurrentLatLngInRange(location)) {
                    mLocation = location;
                    break;
                }
            }
        }

        updateSpotName();
    }

    private void updateSpotName() {
        if (mLocation != null) {
            int currentLanguage = Util.getCurrentLanguage();
            // Language codes 0 and 1 show the Chinese name; any other code shows the English name.
            if (currentLanguage == 1 || currentLanguage == 0) {
                spotNameTv.setText(mLocation.getNameZh());
            } else {
                spotNameTv.setText(mLocation.getNameEn());
            }
        } else {
            // With no spot matched the label shows the "scenic spots" text followed by ": -".
            spotNameTv.setText(String.format("%s: -", getString(R.string.scenic_spots)));
        }
    }

    /**
     * Caller must ensure currentGoogleLatLng is non-null. Coordinates arrive as strings and are
     * parsed as float, which keeps roughly metre-level precision; distanceTo returns metres and a
     * bad string throws NumberFormatException. Example: with radius 50, a device 40 m from the
     * spot returns true and one 60 m away returns false.
     */
    private boolean isCurrentLatLngInRange(GameLocation location) {
        Location spotLocation = new Location("spot");
        spotLocation.setLatitude(Float.parseFloat(location.getLatitude()));
        spotLocation.setLongitude(Float.parseFloat(location.getLongitude()));

        Location currentLocation = new Location("cur");
        currentLocation.setLatitude(currentGoogleLatLng.latitude);
        currentLocation.setLongitude(currentGoogleLatLng.longitude);

        float distance = spotLocation.distanceTo(currentLocation);
        return distance <= location.getRadius();
    }

    private void croppedImage() {
        uploadImage(outputFilePath);
    }

    private void uploadImage(String outputFilePath) {
        // mLocation is read when the crop finishes, so a user who left the spot while cropping
        // gets no upload and no dialog, only a log line.
        if (mLocation == null) {
            Log.e(TAG, "mLocation is null");
            return;
        }
        // The flag is set before the request so the result handler accepts it; the non-cancelable
        // dialog blocks the screen until the result event dismisses it.
        postingImage = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        NetworkManager.getInstance().uploadGamePhoto(outputFilePath, mLocation.getUuid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode " + requestCode + " resultCode " + resultCode);
        // A cancelled camera or crop only logs.
        if (resultCode == RESULT_OK) {
            if (requestCode == SCENIC_SPOT_PICTURE && photoFile != null) {
                try {
                    // The full-size decode can exhaust memory, which the catch below handles; only
                    // the bitmap's dimensions are used.
                    Bitmap source = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    float newTargetWidth = source.getWidth();
                    float newTargetHeight = source.getHeight();
                    // Caps the longer side at 5000 while keeping the aspect ratio. Example:
                    // 6000x4000 gives offset 1.5, so 5000x3333 after the int cast; 3000x6000 gives
                    // offset 0.5, so 2500x5000; a square 6000x6000 takes the else branch and
                    // becomes 5000x5000.
                    if (newTargetWidth > 5000 || newTargetHeight > 5000) {
                        float offset = newTargetWidth / newTargetHeight;
                        if (offset > 1) {
                            newTargetWidth = 5000;
                            newTargetHeight = newTargetWidth / offset;
                        } else {
                            newTargetHeight = 5000;
                            newTargetWidth = newTargetHeight * offset;
                        }
                    }

                    String permissionFileName = photoFile.getName();
                    // Text after the last dot; a name with no dot yields the whole name, since
                    // lastIndexOf returns -1.
                    String fileExtension = permissionFileName.substring(permissionFileName.lastIndexOf(".") + 1);

                    File resizedFile = Util.resizeFile(this, photoFile, tempFileName + "." + fileExtension, (int) newTargetWidth, (int) newTargetHeight);

                    cropImage(resizedFile);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    Log.e(TAG, "out of memory!");
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                croppedImage();
            }
        } else {
            Log.e(TAG, "Fail to take photo.");
        }
    }

    @OnClick(R.id.take_photo_bg)
    public void onTakePictureButtonClicked() {
        // Checks run in order: no matched spot refuses, an already-submitted spot asks to confirm
        // a resubmission, exactly two submitted photos refuse, and otherwise the camera opens.
        // Because resubmission comes first, replacing a spot's photo stays possible after two
        // submissions.
        if (mLocation == null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.not_at_designated_spot_msg)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else if (checkCurrentLocationHasSubmittedPhoto()) { // check current location has submitted photo
            new AlertDialog.Builder(this)
                    .setTitle(R.string.resubmit_photo)
                    .setMessage(R.string.resubmit_photo_msg)
                    .setNegativeButton(R.string.alert_dialog_no, null)
                    .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            takeSpotPicture();
                        }
                    })
                    .show();
        } else if (mGamePhotos.size() == 2) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.submitted_two_photos_already_msg)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else { // current location: OK;
            takeSpotPicture();
        }
    }

    /**
     * The list opens with no location extra.
     */
    @OnClick(R.id.view_photos_bg)
    public void viewPhotos() {
        goToList(null);
    }

    //region Event handler
    public void onEventMainThread(NetworkRequestResultEvents.GameLocationResultEvent event) {
        Log.d(TAG, "GameLocationResultEvent: locations = " + event.gameLocationList);

        // The list is replaced, then re-matched, because a fix may have arrived before the
        // locations loaded.
        mGameLocations.clear();
        mGameLocations.addAll(event.gameLocationList);
        checkCurrentLocationInGameLocations();
    }

    public void onEventMainThread(NetworkRequestResultEvents.GamePhotoResultEvent event) {
        Log.d(TAG, "GamePhotoResultEvent: photos = " + event.gamePhotoList);

        mGamePhotos.clear();
        // Replaced without re-matching, because the photos are only read when the photo button is
        // tapped.
        mGamePhotos.addAll(event.gamePhotoList);
    }

    public void onEventMainThread(NetworkRequestResultEvents.UploadGamePhotoResult result) {
        Log.d(TAG, "UploadGamePhotoResult: success = " + result.isSuccess);
        // Clearing the flag before handling means a duplicate result event shows no second dialog.
        if (postingImage) {
            postingImage = false;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result.isSuccess) {
                showUploadAvatarSuccessAlert(result.gamePhoto);
            } else {
                showUploadAvatarFailedAlert();
            }
        }
    }
    //endregion

    //region AlertView
    private void showUploadAvatarFailedAlert() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.ai_sport_pic_upload_failed)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private void showUploadAvatarSuccessAlert(GamePhoto gamePhoto) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.ai_sport_pic_upload_success)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the photo list with the uploaded photo's location uuid.
                        goToList(gamePhoto.getLocationUuid());
                        dialog.dismiss();
                    }
                })
                .show();
    }
    //endregion
}
