// Stand-in for the YouTui share SDK's YtShareListener: told how a share went.
package cn.bidaround.ytcore;

import cn.bidaround.ytcore.data.YtPlatform;

public interface YtShareListener {

	void onSuccess(YtPlatform platform, String message);

	void onPreShare(YtPlatform platform);

	void onError(YtPlatform platform, String message);

	void onCancel(YtPlatform platform);
}
