/*
 * Keeps playback time spans in the playeffectivetime SQLite table and doubles as the row object
 * read back from it. Every database method builds its own DataBaseHelper, opens a writable
 * database and closes it before returning, so no connection is shared between calls. A span is
 * written in two calls: insertPlayEffectiveTime adds a row whose endTime is 0, then
 * updataPlayEffectiveTime finds a row for the same userId and courseWareId through getId and
 * stores its endTime. getAllDatas returns the matching rows as instances, and
 * clearEffectiveTableData empties the table.
 */
package com.ixvarex.remoteyun.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvarex.remoteyun.base.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayEffectiveTime {
    /**
     * Row key from the table; like every field it is held as a String because getAllDatas reads
     * each column with Cursor.getString.
     */
    private String _id;
    private String userId;
    private String courseWareId;
    private String beginTime;
    private String endTime;
    private String allTime;

    public PlayEffectiveTime(){

    }

    public PlayEffectiveTime(String _id, String userId, String courseWareId, String beginTime, String endTime, String allTime) {
        this._id = _id;
        this.userId = userId;
        this.courseWareId = courseWareId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.allTime = allTime;
    }

    // 插入数据
    public void insertPlayEffectiveTime(Context mContext, String userId, String courseWareId,
                                        String beginTime, String allTime){
        // The fields of this instance are not used; the row comes wholly from the parameters, and
        // endTime is not among them.
        SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        mDatabase.beginTransaction();      //手动设置开始事务
        // 数据库操作
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("courseWareId", courseWareId);
        values.put("beginTime", beginTime);
        // endTime starts as the number 0 until updataPlayEffectiveTime writes the real value; read
        // back through getString it appears as "0".
        values.put("endTime", 0);
        values.put("allTime", allTime);
        mDatabase.insert("playeffectivetime", null, values);

        mDatabase.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        mDatabase.endTransaction();        //处理完成
        mDatabase.close();
    }

    // 更新数据
    public void updataPlayEffectiveTime(Context mContext, String userId, String courseWareId,
                                        String endTime){
        // getId opens and closes its own connection before this method opens another, so the
        // lookup and the update are not one transaction. It takes the last row the lookup returns:
        // if rows 3 and 7 match and the cursor yields them in that order, only row 7 receives the
        // endTime.
        String id = getId(mContext, userId, courseWareId);
        SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        mDatabase.beginTransaction();      //手动设置开始事务
        // 数据库操作
        ContentValues values = new ContentValues();
        values.put("endTime", endTime);
        // The row is matched by _id alone; userId and courseWareId matter only through getId.
        mDatabase.update("playeffectivetime", values,
                "_id=?", new String[]{id});
        mDatabase.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        mDatabase.endTransaction();        //处理完成
        mDatabase.close();
    }

    // 获取 userId 和 courseWareId 的 ...行表的 _id
    public String getId(Context mContext, String userId, String courseWareId){
        SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        // Returned unchanged when no row matches the pair.
        String id = "";
        String sql = "select * from playeffectivetime" +
                " where userId=? and courseWareId=?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{userId, courseWareId});
        // moveToLast is false on an empty cursor; otherwise it lands on the final row in cursor
        // order, since the query has no ORDER BY.
        if (cursor.moveToLast()){
            id = cursor.getString(cursor.getColumnIndex("_id"));
        }
        if (!cursor.isClosed())
            cursor.close();
        mDatabase.close();
        return id;
    }

    // 返回 userId 和 courseWareId 的 ...行表的所有值
    public List<PlayEffectiveTime> getAllDatas(Context mContext, String userId, String courseWareId){
        SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();

        // Stays empty, not null, when no row matches, so callers can iterate without a null check.
        List<PlayEffectiveTime> list = new ArrayList<>();
        // 查找有效时间段
        String sql = "select * from playeffectivetime" +
                " where userId=? and courseWareId=?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{userId, courseWareId});
        // Each pass copies one row into a new instance; all six columns are read as strings, so
        // numeric values arrive in their text form.
        while (cursor.moveToNext()) {
            PlayEffectiveTime effectiveTime = new PlayEffectiveTime();
            effectiveTime.set_id(cursor.getString(cursor.getColumnIndex("_id")));
            effectiveTime.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            effectiveTime.setCourseWareId(cursor.getString(cursor.getColumnIndex("courseWareId")));
            effectiveTime.setBeginTime(cursor.getString(cursor.getColumnIndex("beginTime")));
            effectiveTime.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
            effectiveTime.setAllTime(cursor.getString(cursor.getColumnIndex("allTime")));
            list.add(effectiveTime);
        }
        if (!cursor.isClosed())
            cursor.close();
        mDatabase.close();
        return list;
    }

    // 清空数据表中数据
    public void clearEffectiveTableData(Context mContext){
        SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        String delSql = "delete from playeffectivetime;";
        // sqlite_sequence keeps the highest AUTOINCREMENT value per table; setting it to 0 makes
        // the next insert get _id 1. If the table has no entry there, this update changes nothing.
        String resetSql = "update sqlite_sequence set seq=0 where name='playeffectivetime'";
        mDatabase.execSQL(delSql); // 删除用户表数据
        mDatabase.execSQL(resetSql); // 把自增长字段归零
        mDatabase.close();
    }

    /**
     * Queries every row and returns true when the count is above zero and false for an empty
     * table; the cursor and database are closed on both paths.
     */
    public boolean isEmptyWithEffectivedatabase(Context mContext){
        SQLiteOpenHelper mSQliteOpenHelper=new DataBaseHelper(mContext);
        SQLiteDatabase database=mSQliteOpenHelper.getWritableDatabase();
        Cursor localCursor=database.query("playeffectivetime",null,null,null,null,null,null,null);
        if(localCursor.getCount()>0){
            localCursor.close();
            database.close();
            return true;
        }
        localCursor.close();
        database.close();
        return false;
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

    public String getCourseWareId() {
        return courseWareId;
    }

    public void setCourseWareId(String courseWareId) {
        this.courseWareId = courseWareId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAllTime() {
        return allTime;
    }

    public void setAllTime(String allTime) {
        this.allTime = allTime;
    }
}
