/*
 * Course serves as the data holder for one course and as a helper that stores and reads course
 * rows in the SQLite table coursetable through a DataBaseHelper. onInit must run first because
 * every database method gets its database from the helper it creates. Each of those methods opens
 * the database with getWritableDatabase and closes it before returning, and none of them reads its
 * Context argument. toParse turns a server response into Course objects, insertAllCourse saves
 * such a list under a userId and customerId pair, and getAllDatas reads back the rows for the same
 * pair.
 */
package com.ixvarex.remoteyun.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.ixvarex.remoteyun.base.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:课程表
 */
public class Course {

    //课程ID
    private String courseId;
    //课程名称
    private String courseName;
    //课程图片
    private String coursePhoto;
    //课程教师
    private String courseTeacher;
    //课程描述
    private String courseDescribe;
    //课程时间
    private String courseTime;
    //课程数
    private String courseNumber;
    //播放量
    private String playNumber;
    //价格
    private String unitPrice;
    //购买状态
    private String buyState;
    //免费课件ID
    private String coursewareFreeId;
    //课件（免费试听）
    private String coursewareFreePath;
    //公开状态
    private String publicState;

    /**
     * Stays null until onInit runs, so calling any database method on a Course that skipped onInit
     * throws a NullPointerException.
     */
    SQLiteOpenHelper mSQLiteOpenHelper = null;

    /**
     * Each Course instance gets its own helper, so a Course built by fastjson or by getAllDatas
     * needs its own onInit before it can touch the database.
     */
    public void onInit(Context mContext) {
        mSQLiteOpenHelper = new DataBaseHelper(mContext);
    }

    /**
     * [ 作用描述 ] :插入一条新的课程消息到数据库
     */
    public void insertCourse(Context mContext, String userId, String courseId, String courseName,
                             String coursePhoto, String courseDescribe, String courseTeacher,
                             String courseTime, String courseNumber, String playNumber, String unitPrice,
                             String buyState, String coursewareFreeId, String coursewareFreePath, String publicState) {
        // The single insert is wrapped in a transaction, and setTransactionSuccessful must come
        // before endTransaction or the insert is rolled back.
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        mDatabase.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("courseId", courseId);
        values.put("courseName", courseName);
        values.put("coursePhoto", coursePhoto);
        values.put("courseDescribe", courseDescribe);
        values.put("courseTeacher", courseTeacher);
        values.put("courseTime", courseTime);
        values.put("courseNumber", courseNumber);
        values.put("playNumber", playNumber);
        values.put("unitPrice", unitPrice);
        values.put("buyState", buyState);
        values.put("coursewareFreeId", coursewareFreeId);
        values.put("coursewareFreePath", coursewareFreePath);
        values.put("publicState", publicState);
        // insert returns -1 on failure instead of throwing, and that result is ignored, so the
        // transaction still commits and the method returns normally.
        mDatabase.insert("coursetable", null, values);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        mDatabase.close();
    }

    /**
     * [ 作用描述 ] :插入多条课程消息到数据库
     */
    public void insertAllCourse(Context mContext, String userId, String customerId, List<Course> list) {
        // One transaction covers the whole list, so the rows are committed together at
        // endTransaction; an empty list commits nothing and leaves the table unchanged.
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        mDatabase.beginTransaction();
        for (Course course : list) {
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("courseId", course.getCourseId());
            values.put("courseName", course.getCourseName());
            values.put("coursePhoto", course.getCoursePhoto());
            values.put("courseDescribe", course.getCourseDescribe());
            values.put("courseTeacher", course.getCourseTeacher());
            values.put("courseTime", course.getCourseTime());
            values.put("courseNumber", course.getCourseNumber());
            values.put("playNumber", course.getPlayNumber());
            values.put("unitPrice", course.getUnitPrice());
            values.put("buyState", course.getBuyState());
            values.put("coursewareFreeId", course.getCoursewareFreeId());
            values.put("coursewareFreePath", course.getCoursewareFreePath());
            values.put("publicState", course.getPublicState());
            // customerId is written into every row here because getAllDatas and
            // clearCourseTableDataById select rows by userId and customerId together.
            values.put("customerId", customerId);
            // replace is used instead of insert, so if coursetable declares a unique key, a row
            // that clashes with an existing one overwrites it rather than being rejected.
            mDatabase.replace("coursetable", null, values);
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        mDatabase.close();
    }


    /**
     * [ 作用描述 ] :获取用户所有课程列表
     */
    public List<Course> getAllDatas(Context mContext, String userId, String customerId) {
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        List<Course> list = new ArrayList<>();
        String sql = "select * from coursetable where userId=? and customerId=?";
        // The two values are bound to the ? placeholders in order, so only rows matching both
        // userId and customerId are returned; a pair with no rows yields an empty list, not null.
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{userId, customerId});
        while (cursor.moveToNext()) {
            // Each row becomes a fresh Course with no helper; userId and customerId are not
            // copied, since Course has no fields for them.
            Course mCourse = new Course();
            // getColumnIndex looks columns up by the same names the insert methods write, so
            // renaming a column in either place breaks the other.
            mCourse.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
            mCourse.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
            mCourse.setCoursePhoto(cursor.getString(cursor.getColumnIndex("coursePhoto")));
            mCourse.setCourseDescribe(cursor.getString(cursor.getColumnIndex("courseDescribe")));
            mCourse.setCourseTeacher(cursor.getString(cursor.getColumnIndex("courseTeacher")));
            mCourse.setCourseTime(cursor.getString(cursor.getColumnIndex("courseTime")));
            mCourse.setCourseNumber(cursor.getString(cursor.getColumnIndex("courseNumber")));
            mCourse.setPlayNumber(cursor.getString(cursor.getColumnIndex("playNumber")));
            mCourse.setUnitPrice(cursor.getString(cursor.getColumnIndex("unitPrice")));
            mCourse.setBuyState(cursor.getString(cursor.getColumnIndex("buyState")));
            mCourse.setCoursewareFreeId(cursor.getString(cursor.getColumnIndex("coursewareFreeId")));
            mCourse.setCoursewareFreePath(cursor.getString(cursor.getColumnIndex("coursewareFreePath")));
            mCourse.setPublicState(cursor.getString(cursor.getColumnIndex("publicState")));
            list.add(mCourse);
        }
        // The cursor is closed before the database so that no open cursor still refers to a closed
        // connection.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        mDatabase.close();
        return list;
    }

    /**
     * [ 作用描述 ] :根据用户Id,清除课程消息表数据
     */
    public void clearCourseTableDataById(Context mContext, String userId, String customerId) {
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        String delSql = "delete from coursetable where userId=? and customerId=?";
        // The bound arguments restrict the delete to one userId and customerId pair, so rows of
        // other users remain.
        mDatabase.execSQL(delSql, new String[]{userId, customerId});
        mDatabase.close();
    }

    /**
     * [ 作用描述 ] :清除课程消息表数据
     */
    public void clearCourseTableData(Context mContext) {
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        String delSql = "delete from coursetable;";//SQL语句清空表
        String resetSql = "update sqlite_sequence set seq=0 where name='coursetable'";//删除后Id重置为0
        mDatabase.execSQL(delSql);
        // Resetting the sqlite_sequence entry makes the next AUTOINCREMENT id start again at 1;
        // this only has an effect if coursetable uses AUTOINCREMENT.
        mDatabase.execSQL(resetSql);
        mDatabase.close();
    }

    /**
     * [ 作用描述 ] :判断课程消息表是否有数据（有数据时返回true）
     */
    public boolean isEmptyCourseData(Context mContext) {
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        // All rows of all users are queried just to count them; for example, 3 rows belonging to
        // any userId give getCount 3 and a result of true.
        Cursor cursor = mDatabase.query("coursetable", null, null, null, null, null, null, null);
        if (cursor.getCount() > 0) {// 有数据
            cursor.close();
            mDatabase.close();
            return true;
        } else {
            cursor.close();
            mDatabase.close();
            return false;
        }
    }

    /**
     * @Title: toParse
     * @Description: 解析返回的json数据
     */
    public List<Course> toParse(String jsonStr) {
        // Expects a body of the form {"result":{"courseArray":[...]}}; fastjson maps each
        // element's keys onto the setters below by property name.
        List<Course> courses = new ArrayList<Course>();
        try {
            JSONArray customArrays = new JSONObject(jsonStr).getJSONObject("result").getJSONArray("courseArray");
            if (customArrays != null && !customArrays.equals("")
                    && !customArrays.equals("null") && customArrays.length() > 0) {
                for (int i = 0; i < customArrays.length(); i++) {
                    JSONObject jsonObject = customArrays.getJSONObject(i);
                    Course service = JSON.parseObject(jsonObject.toString(), Course.class);
                    courses.add(service);
                }
            }
        } catch (JSONException e) {
            // A missing result or courseArray key throws JSONException and gives null, while an
            // empty courseArray gives an empty list, so callers must tell the two apart; errors
            // raised inside fastjson are of a different exception type and reach the caller.
            courses = null;
        }
        return courses;
    }

    /**
     * These setters are how both fastjson in toParse and getAllDatas fill a Course, so a renamed
     * property no longer matches its JSON key.
     */
    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoursePhoto() {
        return coursePhoto;
    }

    public void setCoursePhoto(String coursePhoto) {
        this.coursePhoto = coursePhoto;
    }

    public String getCourseDescribe() {
        return courseDescribe;
    }

    public void setCourseDescribe(String courseDescribe) {
        this.courseDescribe = courseDescribe;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    public String getCourseNumber() {
        return courseNumber;
    }

    public void setCourseNumber(String courseNumber) {
        this.courseNumber = courseNumber;
    }

    public String getPlayNumber() {
        return playNumber;
    }

    public void setPlayNumber(String playNumber) {
        this.playNumber = playNumber;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getBuyState() {
        return buyState;
    }

    public void setBuyState(String buyState) {
        this.buyState = buyState;
    }

    public String getCoursewareFreeId() {
        return coursewareFreeId;
    }

    public void setCoursewareFreeId(String coursewareFreeId) {
        this.coursewareFreeId = coursewareFreeId;
    }

    public String getCoursewareFreePath() {
        return coursewareFreePath;
    }

    public void setCoursewareFreePath(String coursewareFreePath) {
        this.coursewareFreePath = coursewareFreePath;
    }

    public String getPublicState() {
        return publicState;
    }

    public void setPublicState(String publicState) {
        this.publicState = publicState;
    }
}
