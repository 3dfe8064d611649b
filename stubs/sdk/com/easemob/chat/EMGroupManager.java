// Stand-in for the Easemob chat SDK's EMGroupManager: chat groups kept on the device (their members too).
// The device store plays the chat server, so "from the server" reads the same store.
package com.easemob.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	// Every group change here is made by the signed-in user on this device, and nobody is told of their
	// own changes, so the listeners are only kept.
	private final List<EMGroupChangeListener> groupChangeListeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	private SQLiteDatabase db() {
		return EMChat.getInstance().getDatabase();
	}

	/** The groups the signed-in user belongs to. */
	public List<EMGroup> getAllGroups() {
		List<EMGroup> groups = new ArrayList<EMGroup>();
		Cursor cursor = db().rawQuery("select g.groupId, g.groupName from chatgroup g join groupmember m"
				+ " on g.groupId=m.groupId where m.username=? order by g.groupId",
				new String[] { EMChatManager.getInstance().owner() });
		try {
			while (cursor.moveToNext()) {
				groups.add(new EMGroup(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return groups;
	}

	/** The group with this id, or null. */
	public EMGroup getGroup(String groupId) {
		Cursor cursor = db().rawQuery("select groupName from chatgroup where groupId=?", new String[] { groupId });
		try {
			return cursor.moveToFirst() ? new EMGroup(groupId, cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}

	/** Groups are read from the store whenever they are asked for, so there is nothing to load. */
	public void loadAllGroups() {
	}

	public List<EMGroup> getGroupsFromServer() {
		return getAllGroups();
	}

	List<String> getMembers(String groupId) {
		List<String> members = new ArrayList<String>();
		Cursor cursor = db().rawQuery("select username from groupmember where groupId=?", new String[] { groupId });
		try {
			while (cursor.moveToNext()) {
				members.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return members;
	}

	/** Creates a group owned by the signed-in user, with the given members. */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite,
			int maxUsers) {
		SQLiteDatabase db = db();
		String owner = EMChatManager.getInstance().owner();
		long id = System.currentTimeMillis();
		while (DatabaseUtils.longForQuery(db, "select count(*) from chatgroup where groupId=?",
				new String[] { String.valueOf(id) }) > 0) {
			id++;
		}
		String groupId = String.valueOf(id);
		ContentValues values = new ContentValues();
		values.put("groupId", groupId);
		values.put("groupName", groupName);
		values.put("description", desc);
		values.put("owner", owner);
		db.insert("chatgroup", null, values);
		if (owner.length() > 0) {
			addUsersToGroup(groupId, new String[] { owner });
		}
		addUsersToGroup(groupId, members);
		return new EMGroup(groupId, groupName);
	}

	public void addUsersToGroup(String groupId, String[] newmembers) {
		for (String member : newmembers) {
			db().execSQL("insert or ignore into groupmember (groupId, username) values (?, ?)",
					new Object[] { groupId, member });
		}
	}

	public void changeGroupName(String groupId, String groupName) {
		db().execSQL("update chatgroup set groupName=? where groupId=?", new Object[] { groupName, groupId });
	}

	public void removeUserFromGroup(String groupId, String username) {
		db().delete("groupmember", "groupId=? and username=?", new String[] { groupId, username });
	}

	/** The signed-in user leaves the group. */
	public void exitFromGroup(String groupId) {
		removeUserFromGroup(groupId, EMChatManager.getInstance().owner());
	}

	/** The group is dissolved: it, its members and every member's messages in it are deleted. */
	public void exitAndDeleteGroup(String groupId) {
		SQLiteDatabase db = db();
		db.delete("message", "conversation=?", new String[] { groupId });
		db.delete("groupmember", "groupId=?", new String[] { groupId });
		db.delete("chatgroup", "groupId=?", new String[] { groupId });
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		groupChangeListeners.add(listener);
	}

	public void removeGroupChangeListener(EMGroupChangeListener listener) {
		groupChangeListeners.remove(listener);
	}
}
