/*
 * Starts the system image picker or the camera with fixed request codes, so the calling activity
 * can recognise the result in onActivityResult.
 */
package net.zenviza.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片来源：相册选图、相机拍照
 */
public class PhotoSource {

    public static class PickImage {

        /**
         * Results arrive in onActivityResult, so this code does not clash with permission request
         * codes, which come back through onRequestPermissionsResult.
         */
        public static final int REQUEST_CODE = 1102;

        public static void pick(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }

        /**
         * 选中图片的文件路径：file:// 直接取路径，content:// 从媒体库查询
         */
        public static String getPickedPath(Activity activity, Intent data) {
            Uri uri = data.getData();
            // Schemes other than content, such as file, already carry the filesystem path in the
            // Uri.
            if (!"content".equals(uri.getScheme())) {
                return uri.getPath();
            }
            String[] columns = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = activity.getContentResolver().query(uri, columns, null, null, null)) {
                // Falls back to the Uri path when the query gives no cursor or no rows;
                // try-with-resources skips close on a null cursor.
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
            }
        }
    }

    public static class CaptureImage {

        public static final int REQUEST_CODE = 1101;

        public static void capture(Activity activity) {
            // No output Uri is passed, so the camera app returns only a small thumbnail in the
            // result's "data" extra.
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
        }
    }
}
