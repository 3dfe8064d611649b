package com.ixvarex.remoteyun.bean;

/**
 * 选择器的一项：id 与显示名称（如机构Id与机构名称）。
 */
public class Cityinfo {

	String id;
	String name;

	public Cityinfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
