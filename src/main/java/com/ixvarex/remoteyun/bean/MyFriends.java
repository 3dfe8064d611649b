/*
 * Holds a friend entry and moves friend data between JSON text, a local SQLite table named
 * friendtable and the caller. toParseList builds entries from friendsInfoArray, and
 * insertPlayEffectiveTime stores one friend row tagged with a userId and customId. getAllDatas
 * reads back the rows for such a pair, and clearEffectiveTableData empties the whole table. Each
 * database method opens its own DataBaseHelper and closes the database before returning, so no
 * connection is held between calls.
 */
package com.ixvarex.remoteyun.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.ixvarex.remoteyun.base.DataBaseHelper;
import com.ixvarex.remoteyun.fragment.mainpage.WKYMyFriendsFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriends {
	String friendId;		// 普通id
	String friendName;		// 普通姓名
	String friendAddress;	// 普通地址
	String friendPhoto;		// 普通头像
	String friendPhone;		// 普通手机号
	String friendSex;		// 普通性别
	String friendBirthday;	// 普通生日
	String sortKey;			// 首字母
	String partyId;			// 党员id
	String partyName;		// 党员名称
	/**
	 * Holds the cursor from the latest getAllDatas call on this instance; it stays null until then
	 * and is handed out by getCursor.
	 */
	Cursor cursor = null;
	
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getFriendAddress() {
		return friendAddress;
	}
	public void setFriendAddress(String friendAddress) {
		this.friendAddress = friendAddress;
	}
	public String getFriendPhoto() {
		return friendPhoto;
	}
	public void setFriendPhoto(String friendPhoto) {
		this.friendPhoto = friendPhoto;
	}
	public String getFriendPhone() {
		return friendPhone;
	}
	public void setFriendPhone(String friendPhone) {
		this.friendPhone = friendPhone;
	}
	public String getFriendSex() {
		return friendSex;
	}
	public void setFriendSex(String friendSex) {
		this.friendSex = friendSex;
	}
	public String getFriendBirthday() {
		return friendBirthday;
	}
	public void setFriendBirthday(String friendBirthday) {
		this.friendBirthday = friendBirthday;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	public String getPartyId() {
		return partyId;
	}
	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}
	public String getPartyName() {
		return partyName;
	}
	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}
	/**
	 * Needs the fragment to be attached, since the helper is built from its activity. The insert
	 * runs in its own transaction, which is committed before the database is closed. partyId and
	 * partyName are not stored, so a round trip through the table loses them.
	 */
	public void insertPlayEffectiveTime(WKYMyFriendsFragment context, String userId,
			String customId, String friendId, String friendName,
			String friendAddress, String friendPhoto, String friendPhone, String friendSex,
			String friendBirthday, String sortKey) {
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(
				context.getActivity());
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		mDatabase.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("customId", customId);
		values.put("friendId", friendId);
		values.put("friendName", friendName);
		values.put("friendAddress", friendAddress);
		values.put("friendPhoto", friendPhoto);
		values.put("friendPhone", friendPhone);
		values.put("friendSex", friendSex);
		values.put("friendBirthday", friendBirthday);
		values.put("sortKey", sortKey);
		// userId and customId are the columns getAllDatas later filters on, so a row inserted with
		// other values will not come back for that pair.
		mDatabase.insert("friendtable", null,values);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		mDatabase.close();
	}
	
	/**
	 * Returns one MyFriends per row that matches both userId and customId, or an empty list when
	 * none match. Birthday, party id and party name are not read back, so they stay null in the
	 * results.
	 */
	public List<MyFriends> getAllDatas(Context mContext,String userId,String customId){
		
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		List<MyFriends> list = new ArrayList<MyFriends>();
		String sql = "select * from friendtable where userId=? and customId=?";
		// The values are bound through the placeholders, so quotes in userId or customId are
		// treated as data, not SQL.
		cursor = mDatabase.rawQuery(sql, new String[]{userId,customId});
		while(cursor.moveToNext()){
			MyFriends friend = new MyFriends();
			friend.setFriendId(cursor.getString(cursor.getColumnIndex("friendId")));
			friend.setFriendName(cursor.getString(cursor.getColumnIndex("friendName")));
			friend.setFriendAddress(cursor.getString(cursor.getColumnIndex("friendAddress")));
			friend.setFriendPhoto(cursor.getString(cursor.getColumnIndex("friendPhoto")));
			friend.setFriendPhone(cursor.getString(cursor.getColumnIndex("friendPhone")));
			friend.setFriendSex(cursor.getString(cursor.getColumnIndex("friendSex")));
			friend.setSortKey(cursor.getString(cursor.getColumnIndex("sortKey")));
			list.add(friend);
		}
		
		mDatabase.close();
		return list;
	}
	public Cursor getCursor(){
		return cursor;
	}

	// 清空表格数据
	public void clearEffectiveTableData(Context mContext) {
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		// Removes the rows of every user and customId, not just one pair.
		String delSql = "delete from friendtable;";
		// Sets SQLite's AUTOINCREMENT counter for friendtable back to zero so new keys start at 1
		// again; it changes nothing if sqlite_sequence holds no row named friendtable.
		String resetSql = "update sqlite_sequence set seq=0 where name='friendtable'";
		mDatabase.execSQL(delSql);
		mDatabase.execSQL(resetSql);
		mDatabase.close();
	}
	
	/**
	 * Empty array gives an empty list and any JSONException gives null; the cursor field of each
	 * parsed friend stays null.
	 */
	public List<MyFriends> toParseList(String jsName) {
		List<MyFriends> myFriends = new ArrayList<MyFriends>();
		try {
			JSONObject object = new JSONObject(jsName);
			JSONObject objectResult = object.getJSONObject("result");
			JSONArray myFriendsArrays = objectResult
					.getJSONArray("friendsInfoArray");
			if (null != myFriendsArrays
					&& !myFriendsArrays.equals("")
					&& !myFriendsArrays.equals("null")) {
				if (myFriendsArrays.length() > 0) {
					for (int i = 0; i < myFriendsArrays.length(); i++) {
						JSONObject jsonObject = myFriendsArrays
								.getJSONObject(i);
						MyFriends friend = JSON.parseObject(
								jsonObject.toString(), MyFriends.class);
						myFriends.add(friend);
					}
				}
			}
		} catch (JSONException e) {
			myFriends = null;
			return myFriends;
		}
		return myFriends;
	}
	/**
	 * Takes the first character, upper-cased, and returns it if it is an ASCII letter A to Z,
	 * otherwise "#". Examples: "alice" gives "A", and "9x" gives "#". A Chinese name also gives
	 * "#", because toUpperCase leaves it unchanged. An empty string throws
	 * StringIndexOutOfBoundsException and null throws NullPointerException.
	 */
	private String getSortKey(String sortKeyString) {
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		} else {
			return "#";
		}
	}
}
