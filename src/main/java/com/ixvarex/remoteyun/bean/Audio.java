/*
 * Holds one audio item and turns a server response into a list of them: toParseList reads the
 * "result" object, takes its "audioArray" and lets fastjson bind each element to a new Audio by
 * matching keys to the setters.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable so instances can go through Java serialization; every field is a String
 * or a boolean.
 */
public class Audio  implements Serializable {

	String itemId;// 音频Id

	String itemName;// 音频名称

	String itemSize;// 音频大小

	String itemUri;// 音频连结

	String itemTime;// 音频时长

	/**
	 * Starts false for each parsed item unless the element carries a key that fastjson binds
	 * through setCanRemove.
	 */
	boolean isCanRemove;

	public boolean isCanRemove() {
		return isCanRemove;
	}

	public void setCanRemove(boolean isCanRemove) {
		this.isCanRemove = isCanRemove;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemSize() {
		return itemSize;
	}

	public void setItemSize(String itemSize) {
		this.itemSize = itemSize;
	}

	public String getItemUri() {
		return itemUri;
	}

	public void setItemUri(String itemUri) {
		this.itemUri = itemUri;
	}

	public String getItemTime() {
		return itemTime;
	}

	public void setItemTime(String itemTime) {
		this.itemTime = itemTime;
	}


	/**
	 * @param jsonStr
	 * @return List<Audio>
	 * @Description:解析jsonStr为List<Audio>
	 */
	public List<Audio> toParseList(String jsonStr) {
		// An empty array, as in {"result":{"audioArray":[]}}, gives an empty list, while a missing
		// "result" or "audioArray" makes the get call throw and the method return null.
		List<Audio> audios = new ArrayList<Audio>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject resultObject = jsonObject
					.getJSONObject("result");

			JSONArray audioArrays = resultObject
					.getJSONArray("audioArray");
			if(audioArrays != null && !audioArrays.equals("")
                    && !audioArrays.equals("null") && audioArrays.length() > 0){
                for (int i = 0; i < audioArrays.length(); i++) { // 遍历音频列表

                    // Each element is turned back into text because fastjson parses from a String
                    // here, not from an org.json object.
                    JSONObject	jsonObject1 = audioArrays.getJSONObject(i);
                    Audio	audio = JSON.parseObject(jsonObject1.toString(),
                            Audio.class);
                    audios.add(audio);
                }
            }
		} catch (JSONException e) {
			audios = null;
		}
		return audios;
	}

}
