// Stand-in for the YouTui share SDK's YtTemplate: the share menu. A plain list of the platforms; a pick
// shares through YtCore. The vendor's template looks and points banner are not rebuilt.
package cn.bidaround.youtui_template;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.bidaround.ytcore.YtCore;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;

public class YtTemplate {
	private static AlertDialog shown;
	private static Activity shownBy;
	private final Activity activity;
	private ShareData shareData;
	private YtShareListener listener;

	public YtTemplate(Activity activity, int templateType, boolean hasAct) {
		this.activity = activity;
	}

	/** Nothing to prepare: the menu is built when it is shown. */
	public static void init(Activity activity) {
	}

	/** Closes the menu if this activity showed it. */
	public static void release(Activity activity) {
		if (shownBy == activity) {
			dismiss();
		}
	}

	public static void dismiss() {
		if (shown != null) {
			shown.dismiss();
			shown = null;
			shownBy = null;
		}
	}

	public void setShareData(ShareData shareData) {
		this.shareData = shareData;
	}

	public void addListeners(YtShareListener listener) {
		this.listener = listener;
	}

	/** One look only: the vendor's template types are not rebuilt. */
	public void setTemplateType(int templateType) {
	}

	/** The vendor's points banner is not rebuilt. */
	public void setHasAct(boolean hasAct) {
	}

	public void show() {
		final YtPlatform[] platforms = YtPlatform.values();
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].getName();
		}
		dismiss();
		shown = new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				YtCore.getInstance().share(activity, platforms[which], listener, shareData);
			}
		}).setNegativeButton("取消", null).show();
		shownBy = activity;
	}
}
