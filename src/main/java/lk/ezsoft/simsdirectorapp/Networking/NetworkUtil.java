/*
 * Maps the active network to a status message: not connected, Wi-Fi, mobile data, or a plain
 * "Connected" for any other network type.
 */
package lk.ezsoft.simsdirectorapp.Networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the current connection for NetworkChangeReceiver.
 */
public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means none is up; a network that exists but is not connected gets
        // the same message.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "Not connected to Internet";
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wifi enabled";
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "Mobile data enabled";
        }
        return "Connected";
    }
}
