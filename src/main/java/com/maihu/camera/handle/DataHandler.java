/*
 * Scales a captured JPEG to a 120-pixel-wide thumbnail and writes it to maihuSmallImage on
 * external storage, named after ydh. createDir must run first: without the directory the write
 * throws and save returns null.
 */
package com.maihu.camera.handle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the thumbnail of each signed-off photo to maihuSmallImage/<waybill>.jpg.
 */
public class DataHandler {

	private static final int THUMB_WIDTH = 120;
	private final File mDir = new File(Environment.getExternalStorageDirectory(), "maihuSmallImage");

	public void createDir() {
		mDir.mkdirs();
	}

	/**
	 * Returns the thumbnail written for the JPEG data, or null when it could not be decoded or
	 * written.
	 */
	public Bitmap save(byte[] data, String ydh) {
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bm == null) {
			return null;
		}
		// The height keeps the aspect ratio; 600x800 gives 800*120/600 = 160. Math.max keeps a
		// very wide image from getting height 0.
		Bitmap thumb = Bitmap.createScaledBitmap(bm, THUMB_WIDTH,
				Math.max(1, bm.getHeight() * THUMB_WIDTH / bm.getWidth()), true);
		try {
			// The file name comes from ydh alone, so saving again for the same ydh overwrites the
			// earlier thumbnail.
			FileOutputStream out = new FileOutputStream(new File(mDir, ydh + ".jpg"));
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			return null;
		}
		return thumb;
	}
}
