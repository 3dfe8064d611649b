/*
 * Reads the default display's height in pixels from the activity, once, when it is constructed.
 */
package com.ixvarex.remoteyun.widget.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸(像素)。
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
