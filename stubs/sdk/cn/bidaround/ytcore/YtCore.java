// Stand-in for the YouTui share SDK's YtCore: WeChat and QQ are not here, so a share is handed to
// Android's own share menu, and "copy link" puts the link on the clipboard; the listener is told.
package cn.bidaround.ytcore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;

public class YtCore {
	private static final YtCore instance = new YtCore();

	public static YtCore getInstance() {
		return instance;
	}

	public void share(Activity activity, YtPlatform platform, YtShareListener listener, ShareData shareData) {
		listener.onPreShare(platform);
		String link = shareData.getTargetUrl() == null ? "" : shareData.getTargetUrl();
		if (platform == YtPlatform.PLATFORM_COPYLINK) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(shareData.getTitle(), link));
		} else {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, shareData.getTitle());
			send.putExtra(Intent.EXTRA_TEXT, (shareData.getText() == null ? "" : shareData.getText() + " ") + link);
			try {
				activity.startActivity(Intent.createChooser(send, platform.getName()));
			} catch (ActivityNotFoundException e) {
				listener.onError(platform, e.getMessage());
				return;
			}
		}
		listener.onSuccess(platform, platform.getName());
	}
}
