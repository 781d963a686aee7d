/*
 * Sorts the active connection into three speed levels. The network info is read fresh from
 * ConnectivityManager through the app context on each call, and a single shared instance is
 * created eagerly.
 */
package com.common.networkchange;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.common.AppContext;

public class NetworkMonitor {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G_WIFI = 2;

    private static NetworkMonitor mInstance = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return mInstance;
    }

    /**
     * NETWORK_2G for a slow mobile connection, NETWORK_3G_WIFI for a faster one.
     */
    public int getNetworkStateFlag() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, is NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only these five older mobile subtypes count as slow; any other subtype, unknown ones
            // included, is treated as fast.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_2G;
            }
        }
        // Wi-Fi and every other non-mobile type also land here.
        return NETWORK_3G_WIFI;
    }
}
