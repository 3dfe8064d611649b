/*
 * DocumentItem describes one stored document: its id, name, size, link, upload time and type, all
 * as strings. toParse splits a server response into five lists of these items, one per document
 * group, in a fixed order. The class is Serializable, and instances can also be built directly
 * through the full constructor.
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
 * Function:云端
 */
public class DocumentItem implements Serializable {

    //itemId		文档id
    String itemId;
    //itemName	文档名称
    String itemName;
    //itemSize	文档大小
    String itemSize;
    //itemUri		文档链接
    String itemUri;
    //itemTime	上传时间
    String itemTime;
    //文档类型
    String itemType;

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

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * toParse builds instances with fastjson, which can create them through this no-argument
     * constructor and then fill them with the setters.
     */
    public DocumentItem() {
    }

    public DocumentItem(String itemId, String itemName, String itemSize, String itemUri, String itemTime,
                        String itemType) {
        super();
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemSize = itemSize;
        this.itemUri = itemUri;
        this.itemTime = itemTime;
        this.itemType = itemType;
    }

    /**
     * Returns five lists in a fixed order: index 0 from wordArray, 1 from excelArray, 2 from
     * PPTArray, 3 from PDFArray and 4 from txtArray. Callers select a group by its index, so
     * adding or moving a block shifts every later group. For example, a wordArray with two entries
     * and four empty arrays gives [[a, b], [], [], [], []].
     */
    public List<List<DocumentItem>> toParse(String jsonStr) {
        List<List<DocumentItem>> itemlist = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONObject resultObject = object.getJSONObject("result");

            // Each group key is required: getJSONArray throws if any one of the five is missing.
            // The catch then discards the groups already parsed and returns null for the whole
            // result.
            JSONArray wordArrays = resultObject.getJSONArray("wordArray");
            List<DocumentItem> word = new ArrayList<DocumentItem>();
            if (wordArrays != null && !wordArrays.equals("")
                    && !wordArrays.equals("null") && wordArrays.length() > 0) {
                for (int i = 0; i < wordArrays.length(); i++) {
                    JSONObject jsonObject = wordArrays.getJSONObject(i);
                    DocumentItem service = JSON.parseObject(jsonObject.toString(), DocumentItem.class);
                    word.add(service);
                }
            }
            // A group is added even when its array is empty, so a successful result always holds
            // exactly five lists.
            itemlist.add(word);

            JSONArray excelArrays = resultObject.getJSONArray("excelArray");
            List<DocumentItem> excel = new ArrayList<DocumentItem>();
            if (excelArrays != null && !excelArrays.equals("")
                    && !excelArrays.equals("null") && excelArrays.length() > 0) {
                for (int i = 0; i < excelArrays.length(); i++) {
                    JSONObject jsonObject = excelArrays.getJSONObject(i);
                    DocumentItem service = JSON.parseObject(jsonObject.toString(), DocumentItem.class);
                    excel.add(service);
                }
            }
            itemlist.add(excel);

            JSONArray PPTArrays = resultObject.getJSONArray("PPTArray");
            List<DocumentItem> PPT = new ArrayList<DocumentItem>();
            if (PPTArrays != null && !PPTArrays.equals("")
                    && !PPTArrays.equals("null") && PPTArrays.length() > 0) {
                for (int i = 0; i < PPTArrays.length(); i++) {
                    JSONObject jsonObject = PPTArrays.getJSONObject(i);
                    DocumentItem service = JSON.parseObject(jsonObject.toString(), DocumentItem.class);
                    PPT.add(service);
                }
            }
            itemlist.add(PPT);

            JSONArray PDFArrays = resultObject.getJSONArray("PDFArray");
            List<DocumentItem> PDF = new ArrayList<DocumentItem>();
            if (PDFArrays != null && !PDFArrays.equals("")
                    && !PDFArrays.equals("null") && PDFArrays.length() > 0) {
                for (int i = 0; i < PDFArrays.length(); i++) {
                    JSONObject jsonObject = PDFArrays.getJSONObject(i);
                    DocumentItem service = JSON.parseObject(jsonObject.toString(), DocumentItem.class);
                    PDF.add(service);
                }
            }
            itemlist.add(PDF);

            JSONArray txtArrays = resultObject.getJSONArray("txtArray");
            List<DocumentItem> txt = new ArrayList<DocumentItem>();
            if (txtArrays != null && !txtArrays.equals("")
                    && !txtArrays.equals("null") && txtArrays.length() > 0) {
                for (int i = 0; i < txtArrays.length(); i++) {
                    JSONObject jsonObject = txtArrays.getJSONObject(i);
                    DocumentItem service = JSON.parseObject(jsonObject.toString(), DocumentItem.class);
                    txt.add(service);
                }
            }
            itemlist.add(txt);

        } catch (JSONException e) {
            // Null marks a malformed response; empty groups never produce null.
            itemlist = null;
        }
        return itemlist;
    }
}
