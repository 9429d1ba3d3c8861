/*
 * Callback run when the scan screen's extra toolbar button is tapped, given that activity.
 */
package net.zenviza.zxing;

import android.app.Activity;

public interface OnMoreBtnClickListener {
    void onMoreClick(Activity activity);
}
