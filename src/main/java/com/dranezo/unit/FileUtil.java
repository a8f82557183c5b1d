package com.dranezo.unit;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/** Saves the bitmap as a JPEG in the app's files folder; returns its path, or null on failure. */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		File file = new File(context.getFilesDir(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
