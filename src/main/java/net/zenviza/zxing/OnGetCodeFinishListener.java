/*
 * Callback given the text of each scan or typed entry before the screen closes.
 */
package net.zenviza.zxing;

import android.content.Context;

public interface OnGetCodeFinishListener {
    void onGetCodeFinish(Context context, String content);
}
