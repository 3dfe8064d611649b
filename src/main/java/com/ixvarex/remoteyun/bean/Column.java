/*
 * Holds a column category's id and name and parses a response's "result"."columArray" into a list
 * of them with fastjson.
 */
package com.ixvarex.remoteyun.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Column
 * @Description:栏目分类
 */
public class Column {

	/**
	 * fastjson matches the JSON key "columId", spelled as in setColumId, to this field.
	 */
	private String columId;// 栏目Id

	public String getColumId() {
		return columId;
	}

	public void setColumId(String columId) {
		this.columId = columId;
	}

	public String getColumName() {
		return columName;
	}

	public void setColumName(String columName) {
		this.columName = columName;
	}   

	private String columName;// 栏目名称

	/**
	 * @return List<Column>
	 * @Description:解析jsonStr为List<Column>
	 */
	public List<Column> toParse(String jsonStr) {
		// An empty array yields an empty list; malformed text or a missing "result" or
		// "columArray" yields null, so callers must check for both cases.
		List<Column> courses = new ArrayList<Column>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject resultObject = jsonObject
					.getJSONObject("result");

			JSONArray customArrays = resultObject
					.getJSONArray("columArray");
			if (customArrays != null && !customArrays.equals("")
					&& !customArrays.equals("null") && customArrays.length() > 0) {
				for (int i = 0; i < customArrays.length(); i++) { // 遍历栏目列表

					JSONObject jsonObject1 = customArrays.getJSONObject(i);
					// Columns keep the server's array order, which callers can rely on for display
					// order.
					Column service = JSON.parseObject(jsonObject1.toString(),
							Column.class);
					courses.add(service);
				}
			}

		} catch (JSONException e) {
			courses = null;
		}
		return courses;
	}

}
