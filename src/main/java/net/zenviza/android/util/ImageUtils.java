/*
 * Writes a bitmap to a file as JPEG at quality 100, overwriting any file that is already there.
 */
package net.zenviza.android.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.File;

public class ImageUtils {

    /**
     * 以JPEG保存图片，成功返回true
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG has no alpha channel, so any transparent pixels lose their transparency;
            // compress returns false if encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
