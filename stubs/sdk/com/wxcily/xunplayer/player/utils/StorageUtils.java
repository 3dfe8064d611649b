// Stand-in for the xunplayer StorageUtils: the app's cache folder on the shared storage.
package com.wxcily.xunplayer.player.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/** cacheDir under the shared storage, made if missing; the app's own cache when that fails. */
	public static File getOwnCacheDirectory(Context context, String cacheDir) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
			if (dir.isDirectory() || dir.mkdirs()) {
				return dir;
			}
		}
		return context.getCacheDir();
	}
}
