package com.ixvarex.remoteyun.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvarex.remoteyun.base.DataBaseHelper;

/**
 * 课件的观看位置，存在本地表 watchhistorytime 中。position 是播放位置（毫秒数文本），watchTime 是
 * saveWatchHistory 回复的 viewDate（与观看历史列表的 watchTime 相同），saveTime 是保存的时刻。
 * Each method opens its own DataBaseHelper and closes the database before it returns.
 */
public class WatchHistoryTime {

	/**
	 * Adds one row; the latest row of a courseware or viewDate is the one read back.
	 */
	public void insertArea(Context mContext, String userId, String courseId, String coursewareId,
			String position, String watchTime, String saveTime) {
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("courseId", courseId);
		values.put("coursewareId", coursewareId);
		values.put("position", position);
		values.put("watchTime", watchTime);
		values.put("saveTime", saveTime);
		mDatabase.insert("watchhistorytime", null, values);
		mDatabase.close();
	}

	/**
	 * True when the table holds at least one row.
	 */
	public boolean isEmptyWithAreaDatabase(Context mContext) {
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = mDatabase.query("watchhistorytime", null, null, null, null, null, null, null);
		boolean hasRows = cursor.getCount() > 0;
		cursor.close();
		mDatabase.close();
		return hasRows;
	}

	/**
	 * The position saved with this viewDate, or "" when there is none.
	 */
	public String getAreaList(Context mContext, String watchTime) {
		return latestPosition(mContext,
				"select position from watchhistorytime where watchTime=? order by _id desc",
				new String[]{watchTime});
	}

	/**
	 * The last position saved for this user and courseware, or "" when there is none.
	 */
	public String getWatchtime(Context mContext, String userId, String coursewareId) {
		return latestPosition(mContext,
				"select position from watchhistorytime where userId=? and coursewareId=? order by _id desc",
				new String[]{userId, coursewareId});
	}

	private String latestPosition(Context mContext, String sql, String[] args) {
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		String position = "";
		if (cursor.moveToFirst()) {
			position = cursor.getString(0);
		}
		cursor.close();
		mDatabase.close();
		return position;
	}
}
