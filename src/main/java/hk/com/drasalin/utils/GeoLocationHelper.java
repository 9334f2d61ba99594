/*
 * Reverse-geocodes a coordinate into a short street label with the platform Geocoder, and returns
 * an empty string whenever no label can be built.
 */
package hk.com.drasalin.utils;

import android.location.Address;
import android.location.Geocoder;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.network.NetworkStatusMonitor;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoLocationHelper {
    private static final String TAG = "GeoLocationHelper";

    /**
     * Asks for up to 10 matches but uses only the first. It returns "" when offline, when nothing
     * matches, when the first match has no thoroughfare, or on IOException. For example, "12" and
     * "Main Road" give "12 Main Road". getFromLocation blocks on I/O.
     */
    public static String getLocationName(double latitude, double longitude) {

        if(!NetworkStatusMonitor.isNetworkAvailable()){
            // No internet connection
            return "";
        }
        String locationName = "";
        Geocoder geocoder = new Geocoder(ArchonApplication.getInstance(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 10);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address != null) {
                    String thoroughfare = address.getThoroughfare(); //道路
                    String subThoroughfare = address.getSubThoroughfare(); //門牌號碼

                    if(thoroughfare == null) {
                        return locationName;
                    } else if(subThoroughfare == null) {
                        locationName = thoroughfare;
                    } else {
                        locationName = subThoroughfare + " " + thoroughfare;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return locationName;
    }
}
