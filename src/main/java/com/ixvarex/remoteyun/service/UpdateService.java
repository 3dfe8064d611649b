/*
 * Downloads an APK through the system DownloadManager and then offers to install it.
 * onStartCommand queues one download and stores its id. The receiver registered in onCreate waits
 * for that id's completion broadcast, then opens the installer or shows a failure toast. After
 * that it stops the service, whose onDestroy unregisters the receiver.
 */
package com.ixvarex.remoteyun.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

/**
 * 下载新版本安装包(extra appurl),通知栏标题为extra titleId;下载完成后打开安装界面。
 */
public class UpdateService extends Service {
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	private DownloadManager downloadManager;
	/**
	 * -1 means nothing is queued yet; any other value makes later start commands return at once.
	 */
	private long downloadId = -1;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Completion broadcasts arrive for every download on the device, so those for other
			// ids are ignored.
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
				return;
			}
			// Null here means the download did not finish successfully.
			Uri apk = downloadManager.getUriForDownloadedFile(downloadId);
			if (apk != null) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(apk, APK_TYPE);
				// A service needs a new task to start an activity, and the read grant lets the
				// installer open the content URI.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(install);
			} else {
				Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
			}
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// From API 33, a receiver registered at runtime must declare whether it is exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 已在下载时不再重复下载
		if (intent == null || downloadId != -1) {
			return START_NOT_STICKY;
		}
		String title = intent.getStringExtra("titleId");
		String url = intent.getStringExtra("appurl");
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setTitle(title);
			request.setDescription("正在下载新版本");
			request.setMimeType(APK_TYPE);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS,
					System.currentTimeMillis() + ".apk");
			downloadId = downloadManager.enqueue(request);
			Toast.makeText(this, "正在后台下载新版本", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "下载地址有误，无法更新", Toast.LENGTH_SHORT).show();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
