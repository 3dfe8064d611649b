// Stand-in for the YouTui SDK's AuthLogin (QQ and WeChat sign-in, a service not rebuilt here): QQ and
// WeChat are not on the device, so nobody is signed in and the listener is told it failed.
package cn.bidaround.ytcore.login;

import android.app.Activity;

public class AuthLogin {

	public void qqAuth(Activity activity, AuthListener listener) {
		listener.onAuthFail();
	}

	public void wechatAuth(Activity activity, AuthListener listener) {
		listener.onAuthFail();
	}
}
