/*
 * Sets the status bar color on Lollipop and later, darkened toward black by the given alpha.
 */
package net.zenviza.zxing;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * 设置状态栏颜色，alpha 为叠加的黑色透明度（0 即原色，255 为全黑）
     */
    public static void setColor(Activity activity, @ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        // Before Lollipop the window has no setStatusBarColor, so the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Clearing the translucent flag and drawing the system bar backgrounds are both required
        // for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, alpha));
    }

    private static int darken(int color, int alpha) {
        // For example, color 0x336699 with alpha 51 gives keep = 0.8, so red becomes 41, green 82
        // and blue 122.
        float keep = 1 - alpha / 255f;
        int red = (int) (((color >> 16) & 0xff) * keep + 0.5f);
        int green = (int) (((color >> 8) & 0xff) * keep + 0.5f);
        int blue = (int) ((color & 0xff) * keep + 0.5f);
        // The result is always fully opaque, whatever alpha the input color had.
        return 0xff000000 | red << 16 | green << 8 | blue;
    }
}
