package com.zalrorix.workshop.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Image file helpers for the labour photos. Files are listed by name, so the index of a photo in
 * the thumbnail list is its index in the full-screen viewer too.
 */
public class ImageUtils {
	private static final int COMPRESSED_IMAGE_MAX_SIDE_PX = 1280;
	private static final int COMPRESSED_IMAGE_JPEG_QUALITY = 70;

	/**
	 * The image files of a folder, sorted by name, without the .nomedia marker. A missing folder
	 * gives an empty list.
	 */
	public static ArrayList<String> getFilePaths(File dir) {
		ArrayList<String> filePaths = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(PdaAppConstant.PHOTO_FILE_EXTENSION))
					filePaths.add(f.getAbsolutePath());
			}
		}
		return filePaths;
	}

	public static Bitmap getBitmapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes the file scaled down by a power of two to about the given size; null when the file
	 * can't be decoded.
	 */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;

		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Rewrites the camera's JPEG in place, scaled to at most 1280 px on its longer side and saved
	 * at a lower quality. The file is left as it is when it can't be decoded.
	 */
	public static void compressImageFile(File file) {
		Bitmap bitmap = getBitmapFromFile(file.getAbsolutePath(), COMPRESSED_IMAGE_MAX_SIDE_PX, COMPRESSED_IMAGE_MAX_SIDE_PX);
		if (bitmap == null)
			return;

		float scale = Math.min(1f, (float) COMPRESSED_IMAGE_MAX_SIDE_PX / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f)
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);

		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSED_IMAGE_JPEG_QUALITY, out);
		} catch (IOException e) {
			PdaApp.logToLogFile("compressImageFile(): " + e.getMessage(), false);
		}
	}

	public static byte[] getByteArrayForFile(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			PdaApp.logToLogFile("getByteArrayForFile(): " + e.getMessage(), false);
			return null;
		}
	}
}
