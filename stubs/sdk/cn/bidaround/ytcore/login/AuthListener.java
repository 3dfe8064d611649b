// Stand-in for the YouTui SDK's AuthListener: told how a QQ or WeChat sign-in went.
package cn.bidaround.ytcore.login;

public interface AuthListener {

	void onAuthSucess(AuthUserInfo userInfo);

	void onAuthFail();

	void onAuthCancel();
}
