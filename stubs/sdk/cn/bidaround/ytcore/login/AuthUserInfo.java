// Stand-in for the YouTui SDK's AuthUserInfo: the QQ or WeChat account a sign-in returns. The sign-in
// stand-in (AuthLogin) signs nobody in, so none is ever made.
package cn.bidaround.ytcore.login;

public class AuthUserInfo {
	private boolean qqPlatform;
	private boolean wechatPlatform;
	private String qqOpenid;
	private String qqNickName;
	private String qqImageUrl;
	private String qqGender;
	private String qqUserInfoResponse;
	private String wechatOpenId;
	private String wechatNickName;
	private String wechatImageUrl;
	private String wechatSex;
	private String wechatCountry;
	private String wechatProvince;
	private String wechatLanguage;
	private String weChatUserInfoResponse;

	AuthUserInfo() {
	}

	public boolean isQqPlatform() {
		return qqPlatform;
	}

	public boolean isWechatPlatform() {
		return wechatPlatform;
	}

	public String getQqOpenid() {
		return qqOpenid;
	}

	public String getQqNickName() {
		return qqNickName;
	}

	public String getQqImageUrl() {
		return qqImageUrl;
	}

	public String getQqGender() {
		return qqGender;
	}

	public String getQqUserInfoResponse() {
		return qqUserInfoResponse;
	}

	public String getWechatOpenId() {
		return wechatOpenId;
	}

	public String getWechatNickName() {
		return wechatNickName;
	}

	public String getWechatImageUrl() {
		return wechatImageUrl;
	}

	public String getWechatSex() {
		return wechatSex;
	}

	public String getWechatCountry() {
		return wechatCountry;
	}

	public String getWechatProvince() {
		return wechatProvince;
	}

	public String getWechatLanguage() {
		return wechatLanguage;
	}

	public String getWeChatUserInfoResponse() {
		return weChatUserInfoResponse;
	}
}
