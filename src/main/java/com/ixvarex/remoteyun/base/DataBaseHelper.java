package com.ixvarex.remoteyun.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：推送消息、有效播放时间、好友、课程、机构和观看位置各一张表。
 * Every table keys rows with "_id INTEGER PRIMARY KEY AUTOINCREMENT", so sqlite_sequence exists
 * for the callers that reset it.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "remoteyun.db";
	private static final int DB_VERSION = 1;
	private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 推送消息（NotificationMessages）
		db.execSQL("CREATE TABLE messagetable (" + ID
				+ "userId TEXT, customId TEXT, title TEXT, content TEXT, date TEXT, taskId TEXT, "
				+ "taskTime TEXT, taskName TEXT, taskDescribe TEXT, msgType INTEGER, isReaded INTEGER, "
				+ "notificationId TEXT)");
		// 有效播放时间段（PlayEffectiveTime）
		db.execSQL("CREATE TABLE playeffectivetime (" + ID
				+ "userId TEXT, courseWareId TEXT, beginTime TEXT, endTime TEXT, allTime TEXT)");
		// 好友（MyFriends）
		db.execSQL("CREATE TABLE friendtable (" + ID
				+ "userId TEXT, customId TEXT, friendId TEXT, friendName TEXT, friendAddress TEXT, "
				+ "friendPhoto TEXT, friendPhone TEXT, friendSex TEXT, friendBirthday TEXT, sortKey TEXT)");
		// 课程（Course）
		db.execSQL("CREATE TABLE coursetable (" + ID
				+ "userId TEXT, courseId TEXT, courseName TEXT, coursePhoto TEXT, courseDescribe TEXT, "
				+ "courseTeacher TEXT, courseTime TEXT, courseNumber TEXT, playNumber TEXT, unitPrice TEXT, "
				+ "buyState TEXT, coursewareFreeId TEXT, coursewareFreePath TEXT, publicState TEXT, "
				+ "customerId TEXT)");
		// 已认证机构（ServiceCustom）
		db.execSQL("CREATE TABLE customertable (" + ID
				+ "userId TEXT, customerId TEXT, customerName TEXT, customerPhoto TEXT, "
				+ "customerDescribe TEXT, customerDetails TEXT, course TEXT, address TEXT, "
				+ "customerPhone TEXT, students TEXT, activation TEXT)");
		// 课件观看位置（WatchHistoryTime）
		db.execSQL("CREATE TABLE watchhistorytime (" + ID
				+ "userId TEXT, courseId TEXT, coursewareId TEXT, position TEXT, watchTime TEXT, "
				+ "saveTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
