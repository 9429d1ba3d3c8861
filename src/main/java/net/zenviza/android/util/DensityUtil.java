/*
 * Converts dp to pixels, rounding the result; for example, 210dp at density 2.75 is 578px.
 */
package net.zenviza.android.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
