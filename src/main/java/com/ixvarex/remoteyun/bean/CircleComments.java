package com.ixvarex.remoteyun.bean;

/**
 * 学习圈评论，由 fastjson 从 commentArray 的元素按键名填充：
 * {commentId, fromUserId, fromUserName, toUserId ("" 表示直接评论，否则为回复), toUserName, fromComment}。
 */
public class CircleComments {

	String commentId;
	String fromUserId;
	String fromUserName;
	String toUserId;
	String toUserName;
	String fromComment;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getFromComment() {
		return fromComment;
	}

	public void setFromComment(String fromComment) {
		this.fromComment = fromComment;
	}
}
