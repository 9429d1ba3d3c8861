/*
 * Reports whether the device has a connected network by asking the system ConnectivityManager for
 * its active network.
 */
package zenviza.net.tencentmta;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

public class NetworkUtil {

    private static final String TAG = NetworkUtil.class.getSimpleName();

    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private static boolean connected = false;

    // 判断网络连接是否可用
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo netWorkInfo = NetworkUtil.getActiveNetworkInfo(context);
        // Returns false when there is no active network, when the service is unavailable, or when
        // the state is anything but CONNECTED, such as CONNECTING.
        return netWorkInfo != null && netWorkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    // 获得当前活动的网络连接
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo netWorkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            netWorkInfo = connectivityManager.getActiveNetworkInfo();
            // Logs the network info at debug level on every check.
            Log.d(TAG, "Current Active Network :" + netWorkInfo);
        }
        return netWorkInfo;
    }
}
