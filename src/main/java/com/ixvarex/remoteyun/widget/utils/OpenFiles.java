package com.ixvarex.remoteyun.widget.utils;

import android.content.Intent;
import android.net.Uri;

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

	private static Intent viewIntent(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
