/*
 * Callback receiving the scan activity's permission results, with the activity, request code,
 * permissions and grant results.
 */
package net.zenviza.zxing;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface OnRequestPermissionsResultListener {

    void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

}
