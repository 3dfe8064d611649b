/*
 * Loads a local image file as a bitmap shrunk by a power of two, so neither side is over 1000
 * pixels.
 */
package com.ixvarex.remoteyun.widget.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

/**
 * 读取本地图片并缩小
 */
public class Bimp {

	// 缩小后宽高都不超过此值
	private static final int MAX_SIDE = 1000;

	/**
	 * Decodes the image at path, halving it until both sides are at most MAX_SIDE.
	 */
	public static Bitmap revitionImageSize(String path) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only the size and holds no pixels; a size of zero or less means the file
		// couldn't be decoded and is reported as FileNotFoundException.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new FileNotFoundException(path);
		}
		int sample = 1;
		// For 3000x2000, sample 2 still leaves 1500 wide, so sample 4 gives 750x500.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
