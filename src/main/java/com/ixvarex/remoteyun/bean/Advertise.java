package com.ixvarex.remoteyun.bean;

/**
 * 广告（顶部轮播）。Fields match the JSON keys adId, adTitle, adPhoto, adUrl.
 */
public class Advertise {

	String adId;// 广告Id
	String adTitle;// 标题
	String adPhoto;// 图片链接
	String adUrl;// 点击打开的网页，空则不打开

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getAdPhoto() {
		return adPhoto;
	}

	public void setAdPhoto(String adPhoto) {
		this.adPhoto = adPhoto;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
}
