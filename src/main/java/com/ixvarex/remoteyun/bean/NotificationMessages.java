/*
 * Stores notification messages in the messagetable SQLite table and reads them back, while each
 * instance also serves as a plain row object. Every database method builds its own DataBaseHelper,
 * opens a writable database and closes it before returning, so calls share no connection and need
 * no set-up order. insertMessage writes a row from its parameters, getAllDatas turns matching rows
 * back into instances, the updata methods change the isReaded column, and the boolean queries only
 * test whether matching rows exist. None of the database methods read the instance fields; an
 * instance serves only as the point to call them from.
 */
package com.ixvarex.remoteyun.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvarex.remoteyun.base.DataBaseHelper;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationMessages {
	/**
	 * Row key held as text; getAllDatas fills it from the _id column, and insertMessage never
	 * writes it.
	 */
	private String _id;
	private String userId;
	private String customId;
	private String title;
	private String content;
	private String date;
	private String taskId;
	private String taskTime;
	private String taskName;
	private String taskDescribe;
	private String msgType;
	/**
	 * Read flag kept as a string; the unread queries below match rows whose isReaded equals 0.
	 */
	private String isReaded;
	private String notificationId;
	
	public String getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}
	public String getIsReaded() {
		return isReaded;
	}
	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getTaskTime() {
		return taskTime;
	}
	public void setTaskTime(String taskTime) {
		this.taskTime = taskTime;
	}
	
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskDescribe() {
		return taskDescribe;
	}
	public void setTaskDescribe(String taskDescribe) {
		this.taskDescribe = taskDescribe;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public  NotificationMessages(){}
	/**
	 * Copies all thirteen values into the fields without touching the database.
	 */
	public  NotificationMessages(
			String _id,   
			String userId, 
			String customId,                          
			String title,                        
			String content,                       
			String date,
			String taskId,
			String taskTime,
			String taskName,
			String taskDescribe,
			String msgType, 
			String isReaded,
			String notificationId
	){
		this._id = _id;
		this.userId = userId;    
		this.customId = customId;  
		this.title = title;
		this.content= content;
		this.date = date;
		this. taskId=taskId;
		this.taskTime=taskTime;
		this.taskName=taskName;
		this.taskDescribe=taskDescribe;
		this.msgType=msgType;  
		this.isReaded = isReaded;
		this.notificationId =notificationId;
	}
	
	/**
	 * Takes no _id, so the row key comes from the table itself; the row id that insert returns is
	 * dropped, so the new key is not reported to the caller.
	 */
	public void insertMessage(
			Context mContext,
			String userId, 
			String customId,                          
			String title,                        
			String content,                       
			String date,
			String taskId,
			String taskTime,
			String taskName,
			String taskDescribe,
			String msgType, 
			String isReaded,
			String notificationId){
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
    	SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
    	// The transaction wraps one insert; setTransactionSuccessful must run before
    	// endTransaction, or endTransaction rolls the insert back.
    	mDatabase.beginTransaction();
    	ContentValues values = new ContentValues();
       	values.put("userId", userId);              
       	values.put("customId", customId);                           	
       	values.put("title", title);        
       	values.put("content", content);              
       	values.put("date", date);                
    	values.put("taskId",taskId);
    	values.put("taskTime",taskTime);
    	values.put("taskName",taskName);
    	values.put("taskDescribe",taskDescribe);
    	values.put("msgType", msgType);               
    	values.put("isReaded", isReaded);    
    	values.put("notificationId", notificationId);    
    	// Every one of the twelve keys is put even when its value is null, so those columns are
    	// written as NULL rather than left to a table default.
    	mDatabase.insert("messagetable", null, values);
    	mDatabase.setTransactionSuccessful();
    	mDatabase.endTransaction();
    	mDatabase.close();
	}
	/**
	 * Returns the _id of the last row the query yields for this userId and customId, or an empty
	 * string when none matches; the query has no ORDER BY, so the last row follows SQLite's scan
	 * order.
	 */
	public String getId(Context mContext,String userId,String customId){
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
    	SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
    	String sql = "select * from messagetable where userId=? and customId=?";
    	Cursor cursor = mDatabase.rawQuery(sql, new String[]{userId, customId});
    	String id = "";
    	if(cursor.moveToLast()){
    		id = cursor.getString(cursor.getColumnIndex("_id"));
    	}
    	if(!cursor.isClosed()){
    		cursor.close();
    	}
    	mDatabase.close();
		return id;
	}
	/**
	 * Builds one instance per matching row, newest _id first, copying every column back through
	 * the setters; for example, rows with _id 3, 5 and 9 come back as 9, 5, 3, and no match gives
	 * an empty list, never null.
	 */
	public List<NotificationMessages> getAllDatas(Context mContext,String userId,String customId){
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
    	SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
    	List<NotificationMessages> list = new ArrayList<NotificationMessages>();
    	String sql = "select * from messagetable where userId=? and customId=? order by _id desc";
    	Cursor cursor = mDatabase.rawQuery(sql, new String[]{userId,customId});
    	// moveToNext starts before the first row, so the first call lands on row one and the loop
    	// ends after the last.
    	while(cursor.moveToNext()){
    		NotificationMessages message = new NotificationMessages();
    		message.set_id(cursor.getString(cursor.getColumnIndex("_id")));
    		message.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
    		message.setCustomId(cursor.getString(cursor.getColumnIndex("customId")));
    		message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
    		message.setContent(cursor.getString(cursor.getColumnIndex("content")));
    		message.setDate(cursor.getString(cursor.getColumnIndex("date")));
    		message.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
    		message.setTaskTime(cursor.getString(cursor.getColumnIndex("taskTime")));
    		message.setTaskName(cursor.getString(cursor.getColumnIndex("taskName")));
    		message.setTaskDescribe(cursor.getString(cursor.getColumnIndex("taskDescribe")));
    		message.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
    		message.setIsReaded(cursor.getString(cursor.getColumnIndex("isReaded")));
    		message.setNotificationId(cursor.getString(cursor.getColumnIndex("notificationId")));
    		list.add(message);
    	}
    	if(!cursor.isClosed()){
    		cursor.close();
    	}
    	mDatabase.close();
		return list;
	}
	/**
	 * Deletes every row for all users, then resets the table's entry in sqlite_sequence so that,
	 * for an AUTOINCREMENT key, the next insert gets _id 1 again; the update changes nothing if no
	 * such entry exists.
	 */
	public void clearNotificationData(Context mContext){
    	SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
    	SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
    	String delSql = "delete from messagetable;";
    	String resetSql = "update sqlite_sequence set seq=0 where name='messagetable'";
    	mDatabase.execSQL(delSql);
    	mDatabase.execSQL(resetSql);
    	mDatabase.close();
    }
	/**
	 * Returns true when messagetable holds at least one row of any user and false when it holds
	 * none; both branches close the cursor and the database before returning.
	 */
	public boolean isEmptyWithNotificationbase(Context mContext){
    	SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
    	SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
    	boolean isempty = false;
    	Cursor cursor = mDatabase.query("messagetable", null, null, null, null, null, null, null);
    	if(cursor.getCount() > 0){
    		cursor.close();
    		mDatabase.close();
    		isempty = true;
    	}else{
    		cursor.close();
    		mDatabase.close();
    		isempty = false;
    	}
    	return isempty; 
    }
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content= content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	/**
	 * Sets isReaded on the row whose _id equals itemid; an unknown id updates zero rows without
	 * error.
	 */
	public void updataIsReaded(Context mContext,String itemid,String isReaded){
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		mDatabase.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("isReaded", isReaded);
		mDatabase.update("messagetable", values,"_id=?", new String[]{itemid});
		mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        mDatabase.close();
	}
	public void updataIsReadedByNotificationId(Context mContext,String notificationId,String isReaded){
		// Does nothing, not even open the database, when
		// StringHelper.isNullOrEmpty(notificationId) is true; otherwise every row with that
		// notificationId gets the new flag.
		if(!StringHelper.isNullOrEmpty(notificationId)){
			SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
			SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
			mDatabase.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("isReaded", isReaded);
			mDatabase.update("messagetable", values,"notificationId=?", new String[]{notificationId});
			mDatabase.setTransactionSuccessful();
	        mDatabase.endTransaction();
	        mDatabase.close();
		}
		
	}
	/**
	 * Returns true when this userId and customId have at least one row with isReaded 0, and false
	 * otherwise, including when the userId check fails and no query runs.
	 */
	public boolean getIsReaded(Context mContext,String userId,String customId){
		boolean isreaded = false;
		if(!StringHelper.isNullOrEmpty(userId)){
			SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
	    	SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
	    	String sql = "select * from messagetable where userId=? and customId=? and isReaded=0";
	    	Cursor cursor = mDatabase.rawQuery(sql, new String[]{userId, customId});
	    	if(cursor.getCount() > 0){
	    		isreaded = true;
	    	}else{
	    		isreaded = false;
	    	}
	    	if(!cursor.isClosed()){
	    		cursor.close();
	    	}
	    	mDatabase.close();
		}
    	return isreaded;
	}
	/**
	 * Returns true when any row carries this notificationId, whatever its read flag or user.
	 */
	public boolean getNotifactionId(Context mContext,String notifactionId){
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
    	SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
    	String sql = "select * from messagetable where notificationId=?";
    	Cursor cursor = mDatabase.rawQuery(sql, new String[]{notifactionId});
    	boolean isreaded = false;
    	if(cursor.getCount() > 0){
    		isreaded = true;
    	}
    	if(!cursor.isClosed()){
    		cursor.close();
    	}
    	mDatabase.close();
    	return isreaded;
	}
	/**
	 * Same test as getIsReaded with the extra condition msgType=0, so only unread rows of that
	 * type count; one unread row with msgType 1 gives false.
	 */
	public boolean getIsTaskReaded(Context mContext,String userId,String customId){
		boolean isreaded = false;
		if(!StringHelper.isNullOrEmpty(userId)){
			SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
	    	SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
	    	String sql = "select * from messagetable where userId=? and customId=? and isReaded=0 and msgType=0";
	    	Cursor cursor = mDatabase.rawQuery(sql, new String[]{userId, customId});
	    	if(cursor.getCount() > 0){
	    		isreaded = true;
	    	}else{
	    		isreaded = false;
	    	}
	    	if(!cursor.isClosed()){
	    		cursor.close();
	    	}
	    	mDatabase.close();
		}
    	return isreaded;
	}
}
