/*
 * Lists and deletes photo and thumbnail files on disk.
 */
package com.maihu.camera.file;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers for the signed-off photos and their thumbnails.
 */
public class FileOperateUtil {

	/**
	 * The files in dir whose names end with suffix, newest first; null when dir can't be listed.
	 */
	public static List<File> listFiles(String dir, final String suffix) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return null;
		}
		List<File> list = new ArrayList<File>();
		for (File file : files) {
			// Only the file name is lowercased, so suffix must be given in lowercase to match;
			// directories are skipped.
			if (file.isFile() && file.getName().toLowerCase().endsWith(suffix)) {
				list.add(file);
			}
		}
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The arguments are reversed to sort newest first. Files with equal times keep
				// their listing order, because Collections.sort is stable.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return list;
	}

	/**
	 * Deletes the thumbnail at path; true when it was removed.
	 */
	public static boolean deleteThumbFile(String path, Context context) {
		// Also returns false when no file exists at path.
		return new File(path).delete();
	}
}
