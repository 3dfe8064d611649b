/*
 * Converts dp to pixels and rounds to nearest: 3 dp at density 1.5 gives 5 px.
 */
package com.ixvarex.remoteyun.widget.utils;

import android.content.Context;

/**
 * dp 转 px（MyToast 的偏移量）
 */
public class PixelFormat {

	public static int formatDipToPx(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
