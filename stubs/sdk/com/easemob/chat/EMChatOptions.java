// Stand-in for the Easemob chat SDK's EMChatOptions: the chat's notification settings.
package com.easemob.chat;

/**
 * Only stores the switches; Easemob's SDK acts on them for its notifications.
 */
public class EMChatOptions {
	private boolean notifyBySoundAndVibrate = true;
	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;

	public void setNotifyBySoundAndVibrate(boolean notifyBySoundAndVibrate) {
		this.notifyBySoundAndVibrate = notifyBySoundAndVibrate;
	}

	public void setNotificationEnable(boolean notificationEnable) {
		this.notificationEnable = notificationEnable;
	}

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
	}
}
