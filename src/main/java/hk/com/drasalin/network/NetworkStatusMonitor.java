/*
 * Answers connectivity questions from the active network that the system ConnectivityManager
 * reports; both checks return false when no network is active.
 */
package hk.com.drasalin.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hk.com.drasalin.ArchonApplication;

public class NetworkStatusMonitor {
    private static final String TAG = "NetworkStatusMonitor";

    /**
     * A network that is still connecting counts as available, so a request may start before the
     * link is fully up.
     */
    static public boolean isNetworkAvailable() {
        boolean isNetworkAvailable;
        ConnectivityManager cm =
                (ConnectivityManager) ArchonApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        isNetworkAvailable = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isNetworkAvailable;
    }

    /**
     * Checks only that the active network is Wi-Fi, not whether it is connected.
     */
    static public boolean isWifiAvailable() {
        boolean isWifiAvailable = false;
        ConnectivityManager cm =
                (ConnectivityManager) ArchonApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        isWifiAvailable = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        return isWifiAvailable;
    }

}
