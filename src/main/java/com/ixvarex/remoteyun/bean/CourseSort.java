/*
 * CourseSort is one course category with an id, name, photo link and a list of child categories.
 * toParseList builds a two-level tree of these objects from a server response.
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
 * Function:课程主界面分类
 */
public class CourseSort implements Serializable {
    //课程ID
    String classId;
    //课程名称
    String className;
    //课程图片链接
    String classPhoto;
    //子分类
    List<CourseSort> sonList = new ArrayList<>();

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassPhoto() {
        return classPhoto;
    }

    public void setClassPhoto(String classPhoto) {
        this.classPhoto = classPhoto;
    }

    public List<CourseSort> getSonList() {
        return sonList;
    }

    public void setSonList(List<CourseSort> sonList) {
        this.sonList = sonList;
    }

    /**
     * Reads result.classesArray and returns one CourseSort per element; a missing key gives null,
     * while an empty array gives an empty list.
     */
    public List<CourseSort> toParseList(String jsonStr) {
        List<CourseSort> courseSorts = new ArrayList<CourseSort>();
        try {
            JSONArray classesArrays = new JSONObject(jsonStr).getJSONObject("result").getJSONArray("classesArray");
            if (classesArrays != null && !classesArrays.equals("")
                    && !classesArrays.equals("null") && classesArrays.length() > 0) {
                for (int i = 0; i < classesArrays.length(); i++) {
                    JSONObject jsonObject = classesArrays.getJSONObject(i);
                    CourseSort coll = JSON.parseObject(jsonObject.toString(), CourseSort.class);
                    // Children come from the sonCate key, which has no matching property, so
                    // fastjson skips it and the list must be set by hand. For example, an element
                    // with two sonCate entries ends with a sonList of size 2. A child's own
                    // sonCate is never read, so the tree stops at two levels. An element without
                    // sonCate keeps the initial empty list.
                    if (jsonObject.has("sonCate")) {
                        JSONArray imageJsonArray = jsonObject.getJSONArray("sonCate");
                        List<CourseSort> imageList = JSON.parseArray(imageJsonArray.toString(), CourseSort.class);
                        coll.setSonList(imageList);
                    }
                    courseSorts.add(coll);
                }
            }
        } catch (JSONException e) {
            courseSorts = null;
        }
        return courseSorts;
    }
}
