/*
 * Holds one picture URL that the post parsers attach to their posts.
 */
package com.ixvarex.remoteyun.bean;

/**
 * 云通信图片bean
 */
public class CirclePic {

	  String picUrl;// 图片链接

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	

}
