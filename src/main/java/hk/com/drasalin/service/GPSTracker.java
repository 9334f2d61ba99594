/*
 * Wraps the system LocationManager for GPS and publishes results on Util's event bus. Fixes arrive
 * two ways. getLocation pulls the last known GPS fix and caches its values through updateValues
 * before posting a GPSDataEvent. startListenLocationChange registers this object for updates, each
 * of which onLocationChanged posts as a GPSDataEvent. Provider enable, disable and status
 * callbacks post a GPSStatusChangeEvent. Updates continue until stopListenLocationChange
 * unregisters the listener.
 */
package hk.com.drasalin.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;

import hk.com.drasalin.utils.Util;

import java.util.Date;

public class GPSTracker implements LocationListener {

    // ================== Debug ================== //
    private static final String TAG = GPSTracker.class.getSimpleName();
    // ================== Debug ================== //

    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for GPS status
    boolean canGetLocation = false;
    /**
     * Set only by updateValues, so fixes delivered through onLocationChanged do not change it.
     */
    private Date lastLocationReceivedTime;

    private Location location; // location
    private double latitude; // latitude
    private double longitude; // longitude

    // New Values
    private double altitude;
    /**
     * speed, bearing, accuracy and the has flags below are refreshed only by updateValues, never
     * by onLocationChanged.
     */
    private float speed;
    private float bearing;
    private float accuracy;

    // New Values Flags
    private boolean hasAltitude;
    private boolean hasAccuracy;
    private boolean hasBearing;
    private boolean hasSpeed;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 20; // 20 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 30; // 30 seconds

    // Declaring a Location Manager
    protected LocationManager locationManager;

    public GPSTracker(Context context) {
        this.mContext = context;

        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * location must be non-null here; getLocation calls this only after checking that.
     */
    private void updateValues () {

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        speed = location.getSpeed();
        bearing = location.getBearing();
        accuracy = location.getAccuracy();

        hasAltitude = location.hasAltitude();
        hasAccuracy = location.hasAccuracy();
        hasBearing = location.hasBearing();
        hasSpeed = location.hasSpeed();

        lastLocationReceivedTime = new Date();

        // The event time is when the values were copied, not the timestamp carried by the fix
        // itself.
        Util.getEventBus().post(new GPSDataEvent(location, lastLocationReceivedTime));

        String log = "GPS values updated - latitude : %.2f, longitude : %.2f, altitude : %.2f, bearing : %.2f, accuracy : %.2f";
        log = String.format(log, latitude, longitude, altitude, bearing, accuracy);
    }

    /**
     * Reports only whether the GPS provider is switched on, not whether a fix exists; it also
     * updates both flags.
     */
    public boolean canGetLocation () {
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        this.canGetLocation = isGPSEnabled;
        return this.canGetLocation;
    }

    public double getAltitude() {
        // Re-read from the latest stored fix, including fixes from onLocationChanged. Before any
        // fix this is 0.0; after that it is the last value read.
        if (location != null) {
            altitude = location.getAltitude();
        }

        // return altitude
        return altitude;
    }

    public Location getLastKnownLocation() {
        if(locationManager != null){
            // Uses the network provider instead of GPS, and neither stores the result nor posts an
            // event.
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        }
        return null;
    }

    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    public Location getLocation() {

        if(locationManager != null){
            // Replaces any fix stored by onLocationChanged. If GPS has no last known fix, this
            // sets location back to null and the cached values stay unchanged.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if(location != null){
                updateValues();
            }
        }

        return location;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        return longitude;
    }

    public boolean isGPSEnabled() {
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        String log = "isGPSEnabled() returned: " + isGPSEnabled;

        return isGPSEnabled;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only stores and posts the fix; the getters refresh latitude, longitude and altitude from
        // it later.
        this.location = location;
        Util.getEventBus().post(new GPSDataEvent(location, new Date()));
    }

    @Override
    public void onProviderDisabled(String provider) {
        Util.getEventBus().post(new GPSStatusChangeEvent(provider, false));
    }

    @Override
    public void onProviderEnabled(String provider) {
        Util.getEventBus().post(new GPSStatusChangeEvent(provider, true));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Any status other than AVAILABLE, such as temporarily unavailable, is reported as
        // isEnabled false.
        Util.getEventBus().post(new GPSStatusChangeEvent(provider, status == LocationProvider.AVAILABLE));
    }

    /**
    * Function to show settings alert dialog
    * On pressing Settings button will lauch Settings Options
    * */
    public void showSettingsAlert() {

        // The dialog is built on mContext, so the tracker must hold a context that can show a
        // dialog and start an activity when this is called.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings screen, where the user can turn GPS on.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                }
            });

        // Showing Alert Message
        alertDialog.show();
    }


    public void startListenLocationChange() {

        // Requests GPS fixes no more often than every 30,000 ms and only after 20 metres of
        // movement. Without location permission, this call throws SecurityException.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                MIN_TIME_BW_UPDATES,
                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
        boolean supportAltitude = locationManager.getProvider(LocationManager.GPS_PROVIDER).supportsAltitude();

        String log = "GPS Enabled";
        log += String.format("GPS Enabled - supportAltitude : %b", supportAltitude);
    }

    public void stopListenLocationChange() {
        if (locationManager != null) {
            // Unregisters the listener added by startListenLocationChange, which ends
            // onLocationChanged callbacks.
            locationManager.removeUpdates(this);
        }
    }


    /**
     * Posted when a provider is enabled, disabled or changes status; isEnabled is true for enabled
     * providers and for status AVAILABLE.
     */
    public static class GPSStatusChangeEvent {
        public String provider;
        public boolean isEnabled;

        public GPSStatusChangeEvent(String provider, boolean isEnabled) {
            this.provider = provider;
            this.isEnabled = isEnabled;
        }
    }


    /**
     * Carries a fix together with the time it was received or cached.
     */
    public static class GPSDataEvent {
        public Location receivedLocation;
        public Date receivedTime;

        public GPSDataEvent(Location receivedLocation, Date receivedTime) {
            this.receivedLocation = receivedLocation;
            this.receivedTime = receivedTime;
        }
    }
}
