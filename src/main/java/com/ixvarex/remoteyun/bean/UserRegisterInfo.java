package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册结果。userNewSpecificRegister 的回复：result 为一个对象，其中没有键被读取。
 */
public class UserRegisterInfo {

	/**
	 * Binds the result object by key name. Never null: without a result object, or for malformed
	 * text, the fields stay unset.
	 */
	public UserRegisterInfo toParse(String jsonStr) {
		UserRegisterInfo info = new UserRegisterInfo();
		try {
			JSONObject resultObject = new JSONObject(jsonStr).optJSONObject("result");
			if (resultObject != null) {
				info = JSON.parseObject(resultObject.toString(), UserRegisterInfo.class);
			}
		} catch (JSONException e) {
			return info;
		}
		return info;
	}
}
