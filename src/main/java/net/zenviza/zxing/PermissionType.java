/*
 * Bundles each permission group with its own request code and checks or requests it at runtime.
 * checkAndRequest returns true at once below Android 6.0 or when every permission in the group is
 * granted; otherwise it asks for the whole group and returns false, and the answer later reaches
 * the activity's onRequestPermissionsResult under getRequestCode().
 */
package net.zenviza.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

enum PermissionType {

    WRITE_EXTERNAL_STORAGE(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} , 1100001),
    LOCATION(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION} , 1100002),
    /**
     * This group asks for storage as well as the camera.
     */
    CAMERA(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.CAMERA} , 1100003),
    SCAN_QR(new String[]{Manifest.permission.CAMERA} , 1100004) ;

    private int requestCode ;
    private String[] permissions ;

    PermissionType(String[] permissions, int requestCode) {
        this.requestCode = requestCode ;
        this.permissions = permissions ;
    }

    public boolean checkAndRequest(Activity activity){
        // Runtime permissions exist only from API 23, so older versions count as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //逐个判断你需要的权限是否已经通过
            boolean granted = true ;
            for (String permission : permissions) {
                int checkResult = activity.checkSelfPermission(permission);
                if (checkResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    if(activity.shouldShowRequestPermissionRationale(permission)){
                        // 用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
                    }
                    // Stops at the first missing permission, yet the request below asks for every
                    // permission in the group, including any already granted.
                    break ;
                }
            }
            if(!granted){
                // 申请权限
                activity.requestPermissions(permissions, requestCode);
            }else{
                // 权限已被授予
                return true ;
            }
        }else{
            return true ;
        }
        return false ;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
