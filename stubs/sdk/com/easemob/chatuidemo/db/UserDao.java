// Stand-in for the Easemob demo's UserDao: saves chat contacts in the on-device chat store.
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chat.EMChat;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.Collections;
import java.util.List;

public class UserDao {

	public UserDao(Context context) {
		EMChat.getInstance().init(context);
	}

	public void saveContact(User user) {
		saveContactList(Collections.singletonList(user));
	}

	/** Adds the contacts, or updates those already saved. */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = EMChat.getInstance().getDatabase();
		db.beginTransaction();
		try {
			for (User user : contactList) {
				db.execSQL("insert or replace into contact (username, nick, avatar) values (?, ?, ?)",
						new Object[] { user.getUsername(), user.getNick(), user.getAvatar() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		DemoHXSDKHelper.getInstance().keepContacts(contactList);
	}
}
