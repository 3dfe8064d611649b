/*
 * Models a service organization, parses list replies into instances, and caches a per-user copy in
 * the local SQLite table customertable. Network replies flow through toParse; getAllDatas,
 * clearCustomerTableDataById and insertAllCustomer each open a new DataBaseHelper, do their work
 * and close the database before returning, so no connection is held between calls.
 * insertAllCustomer only appends, so replacing a user's cached list means calling
 * clearCustomerTableDataById first, or the rows are duplicated. Rows are keyed by the userId
 * passed in, letting several accounts share one table.
 */
package com.ixvarex.remoteyun.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.ixvarex.remoteyun.base.DataBaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务机构。getCustomerList、getImparityCustomerList、getSpecificCustomerList 的回复：
 * result.customerArray[]{customerId, customerName, customerPhoto, customerDescribe, customerDetails,
 * course (课程数), address, customerPhone, students, activation ("0" 未激活)}。
 * 已认证机构也存在本地表 customertable 中（按 userId）。列表经 Bundle 传递，所以可序列化。
 */
public class ServiceCustom implements Serializable {

	String customerId;
	String customerName;
	String customerPhoto;
	String customerDescribe;
	String customerDetails;
	String course;
	String address;
	String customerPhone;
	String students;
	String activation;

	/**
	 * Used by getAllDatas to build an empty object before setting each column value.
	 */
	public ServiceCustom() {
	}

	/**
	 * Sets only id, name and photo; the other seven fields stay null, and insertAllCustomer would
	 * store them as NULL columns.
	 */
	public ServiceCustom(String customerId, String customerName, String customerPhoto) {
		this.customerId = customerId;
		this.customerName = customerName;
		this.customerPhoto = customerPhoto;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerPhoto() {
		return customerPhoto;
	}

	public void setCustomerPhoto(String customerPhoto) {
		this.customerPhoto = customerPhoto;
	}

	public String getCustomerDescribe() {
		return customerDescribe;
	}

	public void setCustomerDescribe(String customerDescribe) {
		this.customerDescribe = customerDescribe;
	}

	public String getCustomerDetails() {
		return customerDetails;
	}

	public void setCustomerDetails(String customerDetails) {
		this.customerDetails = customerDetails;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getStudents() {
		return students;
	}

	public void setStudents(String students) {
		this.students = students;
	}

	public String getActivation() {
		return activation;
	}

	public void setActivation(String activation) {
		this.activation = activation;
	}

	/**
	 * Reads result.customerArray. Never null: malformed text, or a missing result or customerArray, gives
	 * the elements read so far (none).
	 */
	public List<ServiceCustom> toParse(String jsonStr) {
		List<ServiceCustom> list = new ArrayList<ServiceCustom>();
		try {
			// A missing result or customerArray throws here, so the catch returns the still-empty
			// list instead of null, unlike the other list parsers.
			JSONObject resultObject = new JSONObject(jsonStr).getJSONObject("result");
			JSONArray array = resultObject.getJSONArray("customerArray");
			for (int i = 0; i < array.length(); i++) {
				// If element i is not an object, getJSONObject throws and the list keeps elements
				// 0 to i-1; for example a bad third element returns two organizations.
				list.add(JSON.parseObject(array.getJSONObject(i).toString(), ServiceCustom.class));
			}
		} catch (JSONException e) {
			// The error is only printed, so callers cannot tell a failed parse from an empty
			// reply.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns this user's stored customers in insertion order; an empty list, never null, when
	 * there are none.
	 */
	public List<ServiceCustom> getAllDatas(Context mContext, String userId) {
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		List<ServiceCustom> list = new ArrayList<ServiceCustom>();
		// userId is bound as a parameter rather than spliced into the SQL, so any text is matched
		// literally; ordering by _id returns rows in the order insertAllCustomer wrote them.
		Cursor cursor = mDatabase.rawQuery("select * from customertable where userId=? order by _id",
				new String[]{userId});
		while (cursor.moveToNext()) {
			ServiceCustom custom = new ServiceCustom();
			// Each column is found by name for every row, so the column order produced by select *
			// does not matter.
			custom.setCustomerId(cursor.getString(cursor.getColumnIndex("customerId")));
			custom.setCustomerName(cursor.getString(cursor.getColumnIndex("customerName")));
			custom.setCustomerPhoto(cursor.getString(cursor.getColumnIndex("customerPhoto")));
			custom.setCustomerDescribe(cursor.getString(cursor.getColumnIndex("customerDescribe")));
			custom.setCustomerDetails(cursor.getString(cursor.getColumnIndex("customerDetails")));
			custom.setCourse(cursor.getString(cursor.getColumnIndex("course")));
			custom.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			custom.setCustomerPhone(cursor.getString(cursor.getColumnIndex("customerPhone")));
			custom.setStudents(cursor.getString(cursor.getColumnIndex("students")));
			custom.setActivation(cursor.getString(cursor.getColumnIndex("activation")));
			list.add(custom);
		}
		// The cursor is closed before its database; for an empty result the loop simply does not
		// run and an empty list is returned.
		cursor.close();
		mDatabase.close();
		return list;
	}

	/**
	 * Deletes only this user's rows.
	 */
	public void clearCustomerTableDataById(Context mContext, String userId) {
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		// Only rows with this userId go; other users' cached rows in the shared table are
		// untouched.
		mDatabase.execSQL("delete from customertable where userId=?", new String[]{userId});
		mDatabase.close();
	}

	/**
	 * Stores the whole list for this user in one transaction.
	 */
	public void insertAllCustomer(Context mContext, String userId, List<ServiceCustom> list) {
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		// All inserts share one transaction, giving a single commit for the whole list instead of
		// one per row.
		mDatabase.beginTransaction();
		for (ServiceCustom custom : list) {
			ContentValues values = new ContentValues();
			// Every row carries the owning userId, which getAllDatas and
			// clearCustomerTableDataById filter on.
			values.put("userId", userId);
			values.put("customerId", custom.getCustomerId());
			values.put("customerName", custom.getCustomerName());
			values.put("customerPhoto", custom.getCustomerPhoto());
			values.put("customerDescribe", custom.getCustomerDescribe());
			values.put("customerDetails", custom.getCustomerDetails());
			values.put("course", custom.getCourse());
			values.put("address", custom.getAddress());
			values.put("customerPhone", custom.getCustomerPhone());
			values.put("students", custom.getStudents());
			values.put("activation", custom.getActivation());
			// insert reports failure by returning -1 rather than throwing, so a row that fails is
			// skipped and the rest still commit.
			mDatabase.insert("customertable", null, values);
		}
		// setTransactionSuccessful must come before endTransaction; without it endTransaction
		// rolls back and nothing is saved. An empty list commits an empty transaction and adds no
		// rows.
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		mDatabase.close();
	}
}
