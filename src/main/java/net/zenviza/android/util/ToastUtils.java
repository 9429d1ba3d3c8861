/*
 * Shows a short toast through the application context held by App, so it works only after
 * App.onCreate has run.
 */
package net.zenviza.android.util;

import android.widget.Toast;

import net.zenviza.android.app.App;

public class ToastUtils {

    public static void show(String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
