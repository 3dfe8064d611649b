// Stand-in for the Easemob demo's User: a chat contact with a nickname and an avatar address.
package com.easemob.chatuidemo.domain;

import com.easemob.chat.EMContact;

public class User extends EMContact {
	private String nick;
	private String avatar;

	public User(String username) {
		super(username);
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/** The nickname when there is one, else the chat user name. */
	@Override
	public String toString() {
		return nick == null || nick.length() == 0 ? username : nick;
	}
}
