/*
 * Keeps one overlay view in two static fields shared by every caller. createSmallWindow inflates
 * float_window_small with the application context and adds it at the right edge, vertically
 * centred and unable to take focus. hidenSmallView only sets the view GONE and leaves it attached.
 * removeSmallWindow detaches it and clears both fields, so a later createSmallWindow adds a fresh
 * view.
 */
package com.ixvarex.remoteyun.widget.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ixvarex.remoteyun.R;

/**
 * 首页的悬浮小窗口（float_window_small）：应用级悬浮窗（需 SYSTEM_ALERT_WINDOW 权限），
 * 创建一次，直到 removeSmallWindow（退出应用时）才移除。
 */
public class MyWindowManager {

	/**
	 * Non-null exactly while the view is added to the window manager; createSmallWindow checks it
	 * to avoid a second add.
	 */
	private static View smallWindow;
	private static WindowManager windowManager;

	/**
	 * Adds the small window once; a second call while it is shown does nothing.
	 */
	public static void createSmallWindow(Context context) {
		if (smallWindow != null) {
			return;
		}
		// The application context keeps the static fields from holding an Activity after it
		// closes.
		Context app = context.getApplicationContext();
		windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		smallWindow = LayoutInflater.from(app).inflate(R.layout.float_window_small, null);
		// FLAG_NOT_FOCUSABLE sends key input and focus to the window beneath the overlay.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				android.graphics.PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		windowManager.addView(smallWindow, params);
	}

	/**
	 * The view stays attached and smallWindow stays non-null, so a later createSmallWindow returns
	 * early and does not show it again.
	 */
	public static void hidenSmallView(Context context) {
		if (smallWindow != null) {
			smallWindow.setVisibility(View.GONE);
		}
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			// windowManager is set together with smallWindow in createSmallWindow, so it is
			// non-null here.
			windowManager.removeView(smallWindow);
			smallWindow = null;
			windowManager = null;
		}
	}
}
