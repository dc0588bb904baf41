/*
 * Makes and keeps small JPEG copies of photo files in the app's cache folder. get looks for a
 * cached copy named after the photo's path. Failing that, it decodes the photo downsampled so its
 * longer side is near SIZE, writes the copy and returns it. clear deletes every cached copy.
 */
package org.calretro.dentist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails of photo files, kept in the app's cache folder and made on first use.
 */
public class FastCache {

	/**
	 * Target length of the longer side, in pixels. The sample factor is derived from it.
	 */
	private static final int SIZE = 200;

	private File folder;

	public FastCache(Context context) {
		folder = new File(context.getCacheDir(), "thumbnails");
	}

	/**
	 * Returns the photo's thumbnail, or null when the photo can't be read.
	 */
	public Bitmap get(String path) {
		// Slashes become underscores, so the full path turns into one flat file name:
		// /sdcard/dentist/photo_1.jpg becomes _sdcard_dentist_photo_1.jpg.
		File thumbnail = new File(folder, path.replace('/', '_'));
		if (thumbnail.exists()) return BitmapFactory.decodeFile(thumbnail.getPath());

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Integer division: a 4000x3000 photo gives 4000/200 = 20, which the decoder rounds down
		// to the power of two 16, for about 250x188. An unreadable file leaves both sizes at -1,
		// so the factor is 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / SIZE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Nothing is cached for an unreadable photo, so the next call tries again.
		if (bitmap == null) return null;

		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(thumbnail);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			// A failed write still returns the decoded bitmap; only the cached copy is missing.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Empties the cache, so that each thumbnail is made again from its photo.
	 */
	public void clear() {
		// listFiles returns null when the folder does not exist yet.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) file.delete();
		}
	}
}
