/*
 * Starts the scan screen for a result under Zxing.requestCode and reads back the "result" extra it
 * returns.
 */
package net.zenviza.zxing;

import android.app.Activity;
import android.content.Intent;

class ScanHelper {

    public static class ScanCommands{
        public static void start(Activity activity){
            Intent intent = new Intent();
            intent.setClass(activity, CaptureActivity.class);
            // CLEAR_TOP drops activities above an existing scan screen instead of stacking a
            // second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, Zxing.requestCode);
        }

        public static String getScanResult(Intent data){
            return data .getExtras().getString("result");
        }
    }
}
