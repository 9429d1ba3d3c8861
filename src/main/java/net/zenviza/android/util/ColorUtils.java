/*
 * Reads a color resource as an ARGB int through Resources.getColor, using the form that takes no
 * theme.
 */
package net.zenviza.android.util;

import android.content.Context;
import android.support.annotation.ColorRes;

public class ColorUtils {

    public static int getColor(Context context, @ColorRes int colorId) {
        return context.getResources().getColor(colorId);
    }
}
