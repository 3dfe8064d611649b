// Stand-in for the Easemob chat SDK's EMChat: opens the on-device chat store (SQLite) that the
// other chat stand-ins keep contacts, groups and messages in.
package com.easemob.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context appContext;
	private SQLiteOpenHelper helper;

	public static EMChat getInstance() {
		return instance;
	}

	/** Opens the store of this app; later calls from the same app keep it. */
	public synchronized void init(Context context) {
		if (helper == null || appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			helper = new SQLiteOpenHelper(appContext, "easemob_chat.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("create table contact (username text primary key, nick text, avatar text)");
					db.execSQL("create table chatgroup (groupId text primary key, groupName text, description text, owner text)");
					db.execSQL("create table groupmember (groupId text, username text, primary key (groupId, username))");
					db.execSQL("create table message (_id integer primary key autoincrement, owner text, conversation text,"
							+ " sender text, body text, msgTime integer, unread integer)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
	}

	public synchronized SQLiteDatabase getDatabase() {
		if (helper == null) {
			throw new IllegalStateException("EMChat.init(Context) has not been called");
		}
		return helper.getWritableDatabase();
	}

	/**
	 * The app says its screens are ready for chat events. Nothing is held back until then: the
	 * screens read the store when they need it.
	 */
	public void setAppInited() {
	}
}
