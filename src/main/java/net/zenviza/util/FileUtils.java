/*
 * Finds a filename's extension and picks a storage directory for the app's pictures.
 */
package net.zenviza.util;

import android.content.Context;
import android.os.Environment;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

	private static final Logger LOG = LoggerFactory.getLogger(FileUtils.class);
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private FileUtils() {
	}

	public static String getExtension(String filename) {
		if (filename == null)
			return null;
		int index = indexOfExtension(filename);
		if (index == -1)
			return "";
		else
			return filename.substring(index + 1);
	}

	/**
	 * A dot before the last '/' belongs to a directory name. For "a.b/c" the dot is at 1 and the
	 * slash at 3, so getExtension returns an empty string.
	 */
	private static int indexOfExtension(String filename) {
		if (filename == null)
			return -1;
		int extensionPos = filename.lastIndexOf(".");
		int lastSep = filename.lastIndexOf("/");
		return lastSep > extensionPos ? -1 : extensionPos;
	}

	public static String getStorageDirectory(Context context) {
		// External pictures storage is used when media is mounted or external storage is not
		// removable; otherwise the internal files directory is used.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable() ? context.getExternalFilesDir(
				Environment.DIRECTORY_PICTURES).getPath() : context.getFilesDir().getPath();
	}
}
