/*
 * Holds a village branch's id and name and parses a server response into a list of them, reading
 * "result" then "villageArray" and binding each element with fastjson.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BranchInfo
 * @Description:乡村支部信息
 */
public class BranchInfo {

	String villageID;// 支部Id
	String villageName;// 支部名称

	public String getVillageID() {
		return villageID;
	}

	public void setVillageID(String villageID) {
		this.villageID = villageID;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	
	
	
	/**
	 * 
	 * @Description:解析jsonStr为List<BranchInfo>
	 * @param jsonStr
	 * @return List<BranchInfo> 返回类型
	 */
	public List<BranchInfo> toParse(String jsonStr) {
		// {"result":{"villageArray":[]}} gives an empty list, while malformed text or a missing
		// "result" or "villageArray" ends in the catch and gives null, so callers must check for
		// null.
		List<BranchInfo> villags = new ArrayList<BranchInfo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject resultObject = jsonObject
					.getJSONObject("result");

			JSONArray customArrays = resultObject
					.getJSONArray("villageArray");
			if(customArrays != null && !customArrays.equals("")
                    && !customArrays.equals("null") && customArrays.length() > 0){
                for (int i = 0; i < customArrays.length(); i++) { // 遍历支部列表

                    // getJSONObject throws if an element is not an object, and that also turns the
                    // whole result into null.
                    JSONObject jsonObject1 = customArrays.getJSONObject(i);
                    BranchInfo service = JSON.parseObject(jsonObject1.toString(),
                            BranchInfo.class);
                    villags.add(service);
                }
            }

		} catch (JSONException e) {
			villags = null;
		}
		return villags;
	}

}
