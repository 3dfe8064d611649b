package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乡镇。getTownsInfoList 的回复：result.townArray[]{townId, townName}。
 */
public class TownInfo {

	String townId;
	String townName;

	public String getTownId() {
		return townId;
	}

	public void setTownId(String townId) {
		this.townId = townId;
	}

	public String getTownName() {
		return townName;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}

	/**
	 * Reads result.townArray. An empty array gives an empty list; malformed text, or a missing
	 * result or townArray, gives null.
	 */
	public List<TownInfo> toParse(String jsonStr) {
		List<TownInfo> list = new ArrayList<TownInfo>();
		try {
			JSONObject resultObject = new JSONObject(jsonStr).getJSONObject("result");
			JSONArray array = resultObject.getJSONArray("townArray");
			for (int i = 0; i < array.length(); i++) {
				list.add(JSON.parseObject(array.getJSONObject(i).toString(), TownInfo.class));
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
}
