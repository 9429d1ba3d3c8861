/*
 * Makes the back key exit only when it is pressed twice within 2 seconds. The time of the last
 * press is static, so it is shared by all activities.
 */
package net.zenviza.android.util.exit;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 两秒内连按两次返回键退出
 */
public class ExitHelper {

    private static final long EXIT_INTERVAL = 2000;

    private static long lastPressTime = 0;

    public static void handleBackPress(Activity activity) {
        long now = SystemClock.uptimeMillis();
        // For example, presses at 1000ms and then at 2500ms are 1500ms apart, which is under 2000,
        // so the activity finishes.
        if (lastPressTime != 0 && now - lastPressTime < EXIT_INTERVAL) {
            // The time is reset so that the next press starts a new pair.
            lastPressTime = 0;
            activity.finish();
        } else {
            lastPressTime = now;
            Toast.makeText(activity, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }
}
