// Stand-in for the Easemob demo's DemoHXSDKHelper: the app's chat helper, holding the chat contacts
// kept on the device (read once from the store, then kept in step by UserDao).
package com.easemob.chatuidemo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChat;
import com.easemob.chatuidemo.domain.User;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DemoHXSDKHelper extends HXSDKHelper {
	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();
	private Map<String, User> contactList;
	private SQLiteDatabase loadedFrom;

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/** The contacts by chat user name; never null. Read again when the store was opened anew. */
	public synchronized Map<String, User> getContactList() {
		SQLiteDatabase db = EMChat.getInstance().getDatabase();
		if (contactList == null || loadedFrom != db) {
			Map<String, User> contacts = new ConcurrentHashMap<String, User>();
			Cursor cursor = db.rawQuery("select username, nick, avatar from contact", null);
			try {
				while (cursor.moveToNext()) {
					User user = new User(cursor.getString(0));
					user.setNick(cursor.getString(1));
					user.setAvatar(cursor.getString(2));
					contacts.put(user.getUsername(), user);
				}
			} finally {
				cursor.close();
			}
			contactList = contacts;
			loadedFrom = db;
		}
		return contactList;
	}

	/** Called by UserDao once it has stored these contacts. */
	public synchronized void keepContacts(List<User> users) {
		Map<String, User> contacts = getContactList();
		for (User user : users) {
			contacts.put(user.getUsername(), user);
		}
		contactsSynced = true;
	}
}
