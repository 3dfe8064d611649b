// Stand-in for the YouTui SDK's WXEntryActivity, the screen WeChat calls back after a share or sign-in.
// WeChat is not here and never calls back, so the screen closes at once.
package cn.bidaround.ytcore.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
