/*
 * Callback receiving the scan activity's onActivityResult calls, with the activity.
 */
package net.zenviza.zxing;

import android.app.Activity;
import android.content.Intent;

public interface OnActivityResultListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
