/*
 * Holds the newest-version details from a version-check reply and builds them from its result
 * object, using org.json to find result and fastjson to bind keys by name onto a new instance.
 * Every field is text, including the numeric version id and the size in bytes, so callers must
 * parse them before comparing with the installed versionCode or showing a size.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息。checkSpecificVersion 的回复：result
 * {appVersionId (versionCode 的整数文本), isCompel ("1" 强制更新), appName, appUrl, appSize (字节数文本),
 * appVersion, appDescription}。
 */
public class VersonInfo {

	String appVersionId;
	String isCompel;
	String appName;
	String appUrl;
	String appSize;
	String appVersion;
	String appDescription;

	public String getAppVersionId() {
		return appVersionId;
	}

	public void setAppVersionId(String appVersionId) {
		this.appVersionId = appVersionId;
	}

	public String getIsCompel() {
		return isCompel;
	}

	public void setIsCompel(String isCompel) {
		this.isCompel = isCompel;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	/**
	 * Binds the result object by key name. Never null: without a result object, or for malformed
	 * text, the fields stay unset.
	 */
	public VersonInfo toParse(String jsonStr) {
		VersonInfo info = new VersonInfo();
		try {
			// An absent or non-object result gives null here, not an exception, so the method
			// returns a blank instance whose fields are all null; a caller reading appVersionId
			// must allow for that.
			JSONObject resultObject = new JSONObject(jsonStr).optJSONObject("result");
			if (resultObject != null) {
				info = JSON.parseObject(resultObject.toString(), VersonInfo.class);
			}
		} catch (JSONException e) {
			return info;
		}
		return info;
	}
}
