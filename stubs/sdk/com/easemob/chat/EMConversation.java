// Stand-in for the Easemob chat SDK's EMConversation: the signed-in account's messages with one user
// or group, read from the on-device chat store.
package com.easemob.chat;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String owner;
	private final String username;

	EMConversation(String owner, String username) {
		this.owner = owner;
		this.username = username;
	}

	private SQLiteDatabase db() {
		return EMChat.getInstance().getDatabase();
	}

	public int getMsgCount() {
		return (int) DatabaseUtils.longForQuery(db(),
				"select count(*) from message where owner=? and conversation=?", new String[] { owner, username });
	}

	public int getUnreadMsgCount() {
		return (int) DatabaseUtils.longForQuery(db(),
				"select count(*) from message where owner=? and conversation=? and unread=1",
				new String[] { owner, username });
	}

	/** The newest message, or null when there is none. */
	public EMMessage getLastMessage() {
		List<EMMessage> last = query(" order by _id desc limit 1");
		return last.isEmpty() ? null : last.get(0);
	}

	/** Every message, oldest first. */
	public List<EMMessage> getAllMessages() {
		// Reads the store on each call and returns a new list, whereas Easemob's SDK returns the
		// conversation's messages held in memory.
		return query(" order by _id");
	}

	public void markAllMessagesAsRead() {
		db().execSQL("update message set unread=0 where owner=? and conversation=?", new Object[] { owner, username });
	}

	private List<EMMessage> query(String order) {
		List<EMMessage> messages = new ArrayList<EMMessage>();
		Cursor cursor = db().rawQuery("select sender, body, msgTime from message where owner=? and conversation=?" + order,
				new String[] { owner, username });
		try {
			while (cursor.moveToNext()) {
				messages.add(new EMMessage(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
			}
		} finally {
			cursor.close();
		}
		return messages;
	}
}
