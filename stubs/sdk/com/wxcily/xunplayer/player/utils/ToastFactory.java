// Stand-in for the xunplayer ToastFactory: a long toast.
package com.wxcily.xunplayer.player.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastFactory {

	public static Toast getLongToast(Context context, String text) {
		return Toast.makeText(context, text, Toast.LENGTH_LONG);
	}
}
