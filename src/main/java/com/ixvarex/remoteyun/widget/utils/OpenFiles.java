/*
 * Builds ACTION_VIEW intents for images, APKs, audio and video through viewIntent, which differ
 * only in MIME type. The file address comes from getUriForFile, which gives a FileProvider content
 * URI on Android 7 and later and a plain file URI before that.
 */
package com.ixvarex.remoteyun.widget.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.ixvarex.remoteyun.base.WeiKeApplication;

import java.io.File;

/**
 * 按文件类型生成打开文件的 Intent（类型由调用方按 R.array.fileEnding* 判断）
 */
public class OpenFiles {

	public static Intent getImageFileIntent(File file) {
		return viewIntent(file, "image/*");
	}

	public static Intent getApkFileIntent(File file) {
		return viewIntent(file, "application/vnd.android.package-archive");
	}

	public static Intent getAudioFileIntent(File file) {
		return viewIntent(file, "audio/*");
	}

	public static Intent getVideoFileIntent(File file) {
		return viewIntent(file, "video/*");
	}

	/**
	 * 交给其他应用的文件地址：Android 7 起 file:// 地址不能离开本应用，改用本应用 FileProvider（清单中的
	 * com.ixvarex.remoteyun.fileprovider）的 content:// 地址，接收方凭 Intent 的授权标志读写；
	 * 更早的系统仍用 file://（那时的安装程序只认 file://，相机也得不到 content:// 地址的写权限）
	 */
	public static Uri getUriForFile(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(WeiKeApplication.getInstance(), "com.ixvarex.remoteyun.fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	private static Intent viewIntent(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent start from a non-Activity context, and the read grant lets the
		// receiving app open the content address.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Data and type must be set in one call, because setData and setType each clear the other.
		intent.setDataAndType(getUriForFile(file), type);
		return intent;
	}
}
