/*
 * Lists the runtime permissions the app asks for, each with its own request code.
 * requestPermission returns true when the permission is already held; otherwise it shows the
 * system prompt and returns false.
 */
package net.zenviza.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限：已授予返回true，否则向用户申请（结果回到 onRequestPermissionsResult）；
 * Android 6.0 以下安装时即已授予
 */
public enum Permission {

    /**
     * The request codes differ, so onRequestPermissionsResult can tell which permission a result
     * is for.
     */
    WRITE_EXTERNAL_STORAGE(1102, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    CAMERA(1101, Manifest.permission.CAMERA),
    PHONE(1100, Manifest.permission.READ_PHONE_STATE);

    private final int requestCode;
    private final String permission;

    Permission(int requestCode, String permission) {
        this.requestCode = requestCode;
        this.permission = permission;
    }

    public boolean requestPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // 直接向 Activity 申请：兼容库只接受 8 位的请求码
        activity.requestPermissions(new String[]{permission}, requestCode);
        // false means the permission is not granted yet, and the caller has to wait for the
        // permission result before acting.
        return false;
    }
}
