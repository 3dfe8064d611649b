// Stand-in for the Easemob chat SDK's EMContact: someone (or a group) one can chat with, by chat user name.
package com.easemob.chat;

public class EMContact {
	protected final String username;

	public EMContact(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	/** The name shown and searched in lists. */
	@Override
	public String toString() {
		return username;
	}
}
