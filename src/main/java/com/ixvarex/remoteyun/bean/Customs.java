package com.ixvarex.remoteyun.bean;

/**
 * 分享目标或服务机构入口（本地列表，不解析）。
 */
public class Customs {

	int custom_logo;// 图标资源Id
	String custom_name;// 名称

	public int getCustom_logo() {
		return custom_logo;
	}

	public void setCustom_logo(int custom_logo) {
		this.custom_logo = custom_logo;
	}

	public String getCustom_name() {
		return custom_name;
	}

	public void setCustom_name(String custom_name) {
		this.custom_name = custom_name;
	}
}
