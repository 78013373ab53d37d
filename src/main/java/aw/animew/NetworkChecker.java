/*
 * Reports whether the device has an active network that is connected or connecting, and treats any
 * missing service or network info as disconnected.
 */
package aw.animew;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

class NetworkChecker {
    boolean isNetworkAvailable(Context context) {
        boolean connected;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // When no network is active, getActiveNetworkInfo gives null, and that ends up in the
            // catch as false.
            connected = connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
            Log.d("networkStatus", "Internet connection - CONNECTED");
        } catch (NullPointerException e) {
            Log.d("networkStatus", "Internet connection - DISCONNECTED");
            connected = false; //если нет соединения, то false
        }
        return connected;
    }
}
