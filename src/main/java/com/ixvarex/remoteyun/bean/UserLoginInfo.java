/*
 * Holds the signed-in user's profile, linked accounts and location as given by the login reply,
 * and builds it from that reply's result object. toParse uses org.json only to find result and
 * fastjson to bind its keys by name onto a fresh instance, leaving the receiver untouched. Text
 * fields come back null when their key is absent, while the three primitive flags fall back to
 * false, so a missing certification reads the same as an explicit false. Most values, including
 * the ids and hasTowns, stay as text for callers to interpret.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录信息。userSpecificLogin 的回复：result
 * {customerId, userId, userName, userPhoto, userPhone, certification (boolean), qqbinding (boolean),
 * weibinding (boolean), sex, birthDate, circleStatus, areaName, partyId, partyName, hasTowns, townName,
 * townId, villageName}。
 */
public class UserLoginInfo {

	String customerId;
	String userId;
	String userName;
	String userPhoto;
	String userPhone;
	/**
	 * Primitive booleans cannot be null, so these three default to false both when the key is
	 * absent and when no result object was found.
	 */
	boolean certification;
	boolean qqbinding;
	boolean weibinding;
	String sex;
	String birthDate;
	String circleStatus;
	String areaName;
	String partyId;
	String partyName;
	/**
	 * Kept as text rather than as a boolean like the flags above, so callers compare its string
	 * value.
	 */
	String hasTowns;
	String townName;
	String townId;
	String villageName;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public boolean isCertification() {
		return certification;
	}

	public void setCertification(boolean certification) {
		this.certification = certification;
	}

	public boolean isQqbinding() {
		return qqbinding;
	}

	public void setQqbinding(boolean qqbinding) {
		this.qqbinding = qqbinding;
	}

	public boolean isWeibinding() {
		return weibinding;
	}

	public void setWeibinding(boolean weibinding) {
		this.weibinding = weibinding;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getCircleStatus() {
		return circleStatus;
	}

	public void setCircleStatus(String circleStatus) {
		this.circleStatus = circleStatus;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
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

	public String getHasTowns() {
		return hasTowns;
	}

	public void setHasTowns(String hasTowns) {
		this.hasTowns = hasTowns;
	}

	public String getTownName() {
		return townName;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}

	public String getTownId() {
		return townId;
	}

	public void setTownId(String townId) {
		this.townId = townId;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	/**
	 * Binds the result object by key name. Never null: without a result object, or for malformed
	 * text, the fields stay unset.
	 */
	public UserLoginInfo toParse(String jsonStr) {
		UserLoginInfo info = new UserLoginInfo();
		try {
			// optJSONObject yields null for an absent or non-object result instead of throwing, so
			// only unparseable text reaches the catch.
			JSONObject resultObject = new JSONObject(jsonStr).optJSONObject("result");
			if (resultObject != null) {
				// The blank default is discarded and replaced by fastjson's instance; keys absent
				// from result leave their fields at null or false.
				info = JSON.parseObject(resultObject.toString(), UserLoginInfo.class);
			}
		} catch (JSONException e) {
			return info;
		}
		return info;
	}
}
