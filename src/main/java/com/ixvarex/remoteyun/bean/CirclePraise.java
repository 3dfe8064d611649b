package com.ixvarex.remoteyun.bean;

/**
 * 学习圈点赞人，由 fastjson 从 praiseUserArray 的元素填充：{praiseUserId, praiseUserName}。
 */
public class CirclePraise {

	String praiseUserId;
	String praiseUserName;

	public String getPraiseUserId() {
		return praiseUserId;
	}

	public void setPraiseUserId(String praiseUserId) {
		this.praiseUserId = praiseUserId;
	}

	public String getPraiseUserName() {
		return praiseUserName;
	}

	public void setPraiseUserName(String praiseUserName) {
		this.praiseUserName = praiseUserName;
	}
}
