package com.ixvarex.remoteyun.bean;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息（由 PackageInfo 填充）
 */
public class AppInfo {
	public String appName;
	public String packageName;
	public String versionName;
	public int versionCode;
	public Drawable appIcon;
}
