/*
 * Holds one order's details and builds them from a reply's result object: org.json checks that
 * result exists and is an object, then fastjson binds its keys onto a new instance by name. The
 * amounts, the state and the time are all kept as text exactly as received, so any arithmetic or
 * comparison needs parsing by the caller. toParse returns a new object and never changes its
 * receiver.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情。getOrderdetails 的回复：result
 * {orderNo, orderTime, orderState, serialnumber, payAccount, allMoney, preferentialMoney, orderMoney}。
 */
public class OrderDetail {

	String orderNo;
	String orderTime;
	String orderState;
	String serialnumber;
	String payAccount;
	String allMoney;
	String preferentialMoney;
	String orderMoney;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getSerialnumber() {
		return serialnumber;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public String getPayAccount() {
		return payAccount;
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	public String getAllMoney() {
		return allMoney;
	}

	public void setAllMoney(String allMoney) {
		this.allMoney = allMoney;
	}

	public String getPreferentialMoney() {
		return preferentialMoney;
	}

	public void setPreferentialMoney(String preferentialMoney) {
		this.preferentialMoney = preferentialMoney;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	/**
	 * Binds the result object by key name. Never null: without a result object, or for malformed
	 * text, the fields stay unset.
	 */
	public OrderDetail toParse(String jsonStr) {
		OrderDetail info = new OrderDetail();
		try {
			// optJSONObject returns null instead of throwing when result is absent or not an
			// object, which is what lets the method fall back to a blank instance.
			JSONObject resultObject = new JSONObject(jsonStr).optJSONObject("result");
			if (resultObject != null) {
				// The blank instance is replaced, not filled in, so keys missing from result leave
				// those fields null.
				info = JSON.parseObject(resultObject.toString(), OrderDetail.class);
			}
		} catch (JSONException e) {
			return info;
		}
		return info;
	}
}
