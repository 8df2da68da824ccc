/*
 * Small file helpers: random picture names, bitmap byte sizes, and copying a stream into a file
 * under external storage.
 */
package com.rendanix.cognition.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class FileUtils {

	/** A new unique name for a temporary picture file. */
	public static String getFileName() {
		return UUID.randomUUID().toString() + ".png";
	}

	/**
	 * Gives pixel memory, not file size: an 8 by 8 ARGB_8888 bitmap gives 256.
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	/** Writes the stream to relativePath under the external storage directory. */
	public static void copyFile(InputStream in, String relativePath) {
		File file = new File(Environment.getExternalStorageDirectory(), relativePath);
		// Creates any missing folders first, so the FileOutputStream can open a new nested path.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			LogUtils.e("FileUtils", "copyFile " + e);
		}
	}
}
