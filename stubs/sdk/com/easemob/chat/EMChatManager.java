// Stand-in for the Easemob chat SDK's EMChatManager: keeps chats on the device. Any account signs in
// (there is no chat server to check it); the sign-in is answered later, from the stand-in's own thread, as a
// chat server's answer comes. A text is stored in the sender's conversation and, unread, in each recipient's,
// so accounts that use this device see what was sent to them.
package com.easemob.chat;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private EMChatOptions chatOptions = new EMChatOptions();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String username, String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				currentUser = username;
				callback.onSuccess();
				for (EMConnectionListener listener : connectionListeners) {
					listener.onConnected();
				}
			}
		}.start();
	}

	public void logout() {
		currentUser = null;
	}

	/** The signed-in chat user name, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	/** The owner of the stored conversations: "" (who has none) while nobody is signed in. */
	String owner() {
		String user = currentUser;
		return user == null ? "" : user;
	}

	/** Conversations are read from the store whenever they are asked for, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/** Never null: a conversation with no messages is empty. */
	public EMConversation getConversation(String username) {
		return new EMConversation(owner(), username);
	}

	public boolean deleteConversation(String username, boolean isGroup) {
		return EMChat.getInstance().getDatabase().delete("message", "owner=? and conversation=?",
				new String[] { owner(), username }) > 0;
	}

	/** Stores a text from the signed-in user to a user or a group (to every member but the sender). */
	public void sendTextMessage(String to, boolean isGroup, String text) {
		String from = owner();
		long time = System.currentTimeMillis();
		SQLiteDatabase db = EMChat.getInstance().getDatabase();
		db.beginTransaction();
		try {
			insertMessage(db, from, to, from, text, time, false);
			if (isGroup) {
				for (String member : EMGroupManager.getInstance().getMembers(to)) {
					if (!member.equals(from)) {
						insertMessage(db, member, to, from, text, time, true);
					}
				}
			} else if (!to.equals(from)) {
				insertMessage(db, to, from, from, text, time, true);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void insertMessage(SQLiteDatabase db, String owner, String conversation, String sender, String text,
			long time, boolean unread) {
		ContentValues values = new ContentValues();
		values.put("owner", owner);
		values.put("conversation", conversation);
		values.put("sender", sender);
		values.put("body", text);
		values.put("msgTime", time);
		values.put("unread", unread ? 1 : 0);
		db.insert("message", null, values);
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions chatOptions) {
		this.chatOptions = chatOptions;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}
}
