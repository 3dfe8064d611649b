/*
 * Writes and removes image files under two folders in external storage, both built from
 * Constants.CACHE_DIR. saveBitmap writes JPEGs into SDPATH, isFileExist checks names there, and
 * deleteDir removes any folder tree.
 */
package com.ixvarex.remoteyun.widget.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发帖图片的本地文件：SDPATH 存压缩后的图片，defaultSDPATH 存拍照等临时图片，两者在页面销毁时删除。
 */
public class FileUtils {

	/**
	 * Public and not final, so each call reads the current value, and changing it moves later
	 * saves and checks.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ Constants.CACHE_DIR + "/formats/";
	public static String defaultSDPATH = Environment.getExternalStorageDirectory()
			+ Constants.CACHE_DIR + "/Cache/PHOTO/";

	/**
	 * Writes bm as a JPEG to SDPATH + picName.
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			// The mkdirs result isn't checked; if the folder can't be made, the open below throws
			// and is logged.
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// A file with the same name is overwritten.
			out = new FileOutputStream(new File(SDPATH, picName));
			// JPEG quality 90 of 100.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isFileExist(String fileName) {
		// The name is joined straight onto SDPATH, which relies on its trailing "/".
		return new File(SDPATH + fileName).isFile();
	}

	/**
	 * Deletes the folder at path with everything in it.
	 */
	public static void deleteDir(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// listFiles gives null for a plain file or an unreadable folder, which ends the recursion
		// there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// Children go first because File.delete won't remove a folder that isn't empty; failed
		// deletes are ignored.
		file.delete();
	}
}
