/*
 * Broadcast receiver that, on each broadcast it gets, asks NetworkUtil for the connectivity status
 * string; the returned value is not kept or acted on here.
 */
package lk.ezsoft.simsdirectorapp.Networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the network Connectivity
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkUtil.getConnectivityStatusString(context);


    }
}
