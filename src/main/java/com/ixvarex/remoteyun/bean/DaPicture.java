package com.ixvarex.remoteyun.bean;

import java.io.Serializable;

/**
 * 党建风采图片，由 fastjson 从 pictureArray 的元素填充：{picId, picUrl, picDec}。
 * 经 Bundle 传递，所以可序列化。
 */
public class DaPicture implements Serializable {

	String picId;// 图片Id
	String picUrl;// 图片链接
	String picDec;// 图片描述

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicDec() {
		return picDec;
	}

	public void setPicDec(String picDec) {
		this.picDec = picDec;
	}
}
