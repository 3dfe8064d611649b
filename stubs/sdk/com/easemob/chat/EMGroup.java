// Stand-in for the Easemob chat SDK's EMGroup: a chat group kept on the device; its chat user name is its id.
package com.easemob.chat;

public class EMGroup extends EMContact {
	private final String groupName;

	EMGroup(String groupId, String groupName) {
		super(groupId);
		this.groupName = groupName;
	}

	public String getGroupId() {
		return username;
	}

	public String getGroupName() {
		return groupName;
	}

	@Override
	public String toString() {
		return groupName;
	}
}
