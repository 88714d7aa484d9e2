package com.eltavik.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

/**
 * Facts about the device the caches and the video choice are sized by.
 */
public class Utils {
    /**
     * The Wi-Fi link speed, in Mbps, below which the plain video is played instead of the HQ one.
     */
    public static final int MIN_SPEED = 5;

    /**
     * The memory class, in MB, an app gets on this device.
     */
    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * The free space of the storage, in MB.
     */
    public static int getDiskSpace() {
        // Bytes are divided by 1048576 to get MB: 5 GiB usable gives 5120.
        return (int) (Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024));
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // True only when the active, connected network is Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The Wi-Fi link speed in Mbps, or -1 when it is not known.
     */
    public static int getConnectionSpeed(Context context) {
        // The Wi-Fi service is taken from the application context rather than from the caller's
        // context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? -1 : info.getLinkSpeed();
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
