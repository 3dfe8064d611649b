// Stand-in for the YouTui share SDK's ShareData: what is shared (title, text, link, picture).
package cn.bidaround.ytcore.data;

public class ShareData {
	private boolean appShare;
	private String description;
	private String title;
	private String text;
	private int imageType;
	private String imageUrl;
	private String publishTime;
	private String targetId;
	private String targetUrl;

	public void setAppShare(boolean appShare) {
		this.appShare = appShare;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImage(int imageType, String imageUrl) {
		this.imageType = imageType;
		this.imageUrl = imageUrl;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
