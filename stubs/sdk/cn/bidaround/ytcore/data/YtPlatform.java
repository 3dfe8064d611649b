// Stand-in for the YouTui share SDK's YtPlatform: the places a share can go.
package cn.bidaround.ytcore.data;

public enum YtPlatform {
	PLATFORM_WECHAT("微信好友"),
	PLATFORM_WECHATMOMENTS("微信朋友圈"),
	PLATFORM_QQ("QQ好友"),
	PLATFORM_QZONE("QQ空间"),
	PLATFORM_COPYLINK("复制链接");

	private final String name;

	YtPlatform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
