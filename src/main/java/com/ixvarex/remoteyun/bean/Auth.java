/*
 * Holds a user's verification and account-binding flags and builds one from a server response by
 * binding the "result" object's keys with fastjson.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: Auth
 * @Description:用户认证信息
 */
public class Auth {

	String userId;// 用户Id
	boolean certification;// 是否认证
	boolean qqbinding;// 是否绑定QQ
	boolean weibinging;// 是否绑定微信
	String userPhone;// 账号手机号

	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public boolean isWeibinging() {
		return weibinging;
	}

	public void setWeibinging(boolean weibinging) {
		this.weibinging = weibinging;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	/**
	 * 
	 * @Description:解析jsonStr为Auth
	 * @param jsonStr
	 * @return Auth 返回类型
	 */
	public Auth toParse(String jsonStr) {
		// This default Auth, with null strings and false flags, is what comes back when "result"
		// is absent or the text is not valid JSON, so callers get an object instead of null.
		Auth auth = new Auth();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject resultObject = jsonObject
					.optJSONObject("result");
			if(resultObject != null && !resultObject.equals("")
                    && !resultObject.equals("null")){
                auth = JSON.parseObject(resultObject.toString(),Auth.class);
            }
		} catch (JSONException e) {
			return auth;
		}
		return auth;
	}


}
