/*
 * Shows a party style's pictures, received as the "picList" extra, in a grid where the user can
 * open a viewer or enter edit mode and delete selected pictures. The adapter reports the selected
 * picture ids through RingClick, and the activity keeps them in number. The delete button sends
 * those ids to the server on a worker thread, which reduces the reply to a message code for
 * handler. When the server reports success, handler drops the matching pictures from picList, sets
 * two static flags in Constants, refreshes the adapter and finishes the screen once no pictures
 * remain. The title bar's right-hand text switches edit mode on and off.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.PicImageAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.DaPicture;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.MyGridView;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyManagePicActivity extends BaseActivity {
    private MyGridView picGridView;
    private Button btn_del_pics;
    private PicImageAdapter adapter;
    private String userId = "";
    String partyId = "";
    String partyStyleId = "";
    /**
     * Starts empty and is replaced by the list from the extras when a bundle is present.
     */
    private List<DaPicture> picList = new ArrayList<DaPicture>();
    /**
     * Ids of the pictures currently selected in the adapter. The RingClick callback replaces the
     * whole list. The delete button, initDeleteParams and the success branch of handler all read
     * it.
     */
    List<String> number = new ArrayList<String>();
    private Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_manage_style_pic);
        userId = getStringSharePreferences("settings", "userid");
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // Unchecked cast: the extra must hold a serialized List of DaPicture.
            picList = (List<DaPicture>) bundle.getSerializable("picList");
            partyId = bundle.getString("partyId");
            partyStyleId = bundle.getString("partyStyleId");
        }
        initTopBar();
        initView();
    }

    private void initView() {
        picGridView = (MyGridView) findViewById(R.id.pic_gridview);
        btn_del_pics = (Button) findViewById(R.id.btn_del_pics);
        adapter = new PicImageAdapter(PartyManagePicActivity.this, picList);
        picGridView.setAdapter(adapter);

        btn_del_pics.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A request is sent only when at least one picture is selected.
                if (number.size() > 0) {
                    sendDeletePartyStyleReq();
                } else
                    showToast("您还没有选择要删除的图片呢！");
            }
        });

        adapter.setOnRingSelectedListener(new PicImageAdapter.OnRingSelectedListener() {

            @Override
            public void RingClick(List<String> number) {
                // Keeps the adapter's list object itself, not a copy made here.
                PartyManagePicActivity.this.number = number;
            }
        });

        adapter.setOnMItemClickListener(new PicImageAdapter.OnMItemClickListener() {
            @Override
            public void OnitemClick(int position) {
                // The small and big lists both get each picture's picUrl, so the viewer receives
                // the same address twice.
                ArrayList<String> imageSmalls = new ArrayList<String>();
                ArrayList<String> imageBigs = new ArrayList<String>();
                ArrayList<String> imageDec = new ArrayList<String>();
                Intent intent = new Intent(PartyManagePicActivity.this, PhotoImagePagerActivity.class);
                // With a non-empty list every picture is passed, and position picks the one the
                // pager opens on.
                if (picList != null && picList.size() > 0) {
                    for (int i = 0; i < picList.size(); i++) {
                        imageSmalls.add(picList.get(i).getPicUrl());
                        imageBigs.add(picList.get(i).getPicUrl());
                        imageDec.add(picList.get(i).getPicDec());
                    }
                } else {
                    imageSmalls.add(picList.get(position).getPicUrl());
                    imageBigs.add(picList.get(position).getPicUrl());
                    imageDec.add(picList.get(position).getPicDec());

                }

                intent.putStringArrayListExtra("imageSmall", imageSmalls);
                intent.putStringArrayListExtra("imageBig", imageBigs);
                intent.putStringArrayListExtra("imageDec", imageDec);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    /**
     * Tracks whether the grid is in edit mode; the title-right click handler flips it and shows or
     * hides the delete button to match.
     */
    boolean isDeleteMode = false;

    private void initTopBar() {

        TextView title = (TextView) findViewById(R.id.textview_public_top_title);
        title.setText("管理图片");

        final TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("编辑");
        title_right_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Entering edit mode sets the adapter flag to "1" and relabels the title to "取消";
                // leaving sets "0" and restores "编辑". Both directions call clearmSelectedPicId and
                // redraw the grid.
                if (!isDeleteMode) {
                    if (adapter != null) {
                        adapter.setIsDelmember("1");
                        adapter.clearmSelectedPicId();
                        title_right_tv.setText("取消");
                        adapter.notifyDataSetChanged();

                    }
                    btn_del_pics.setVisibility(View.VISIBLE);
                    isDeleteMode = true;
                } else {
                    if (adapter != null) {
                        adapter.setIsDelmember("0");
                        adapter.clearmSelectedPicId();
                        title_right_tv.setText("编辑");
                        adapter.notifyDataSetChanged();

                    }
                    btn_del_pics.setVisibility(View.GONE);
                    isDeleteMode = false;
                }

            }
        });
    }

    public void finishActivity(View view) {
        this.finish();
        this.overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("管理图片");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("管理图片");
        MobclickAgent.onPause(this);
    }

    /**
     * 发送删除图片请求
     */
    private void sendDeletePartyStyleReq() {
        // When offline, message 1004 is sent without a loading dialog; handler dismisses it
        // anyway.
        if (isConnNet(this)) {
            showLoadingDialog("删除中，请稍后...");
            new Thread() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("params", initDeleteParams(userId, number, "android")));
                    String result = HttpPostHelper.download("sendDelPartyStyleById", params);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(result);
                            String code = obj.optString("status");
                            // Only status "100" yields message 1. Every other status, a parse
                            // error or an empty reply yields message 2, so the user sees only
                            // "删除成功" or "删除失败".
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                handler.sendEmptyMessage(1);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                handler.sendEmptyMessage(2);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }.start();
        } else {
            handler.sendEmptyMessage(1004);
        }
    }

    /**
     * Bound to the main thread's looper, so list and adapter changes here run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    showToast("删除成功");
                    // Static flags in Constants outlive this activity, so other code can tell that
                    // a deletion happened.
                    Constants.isDelMembers = true;
                    Constants.isDelAllPics = true;
                    // Removes pictures whose picId equals a selected id. For example, selected
                    // ["7"] against ids [5, 7, 9] removes index 1, leaving [5, 9].
                    for (int i = 0; i < number.size(); i++) {
                        for (int j = 0; j < picList.size(); j++) {
                            if (picList.get(j).getPicId().equals(number.get(i))) {
                                picList.remove(j);
                            }
                        }

                    }
                    // finish does not return from here, so the adapter update below still runs on
                    // the emptied list.
                    if (picList.size() == 0) {
                        finishactivity();
                    }

                    if (adapter != null) {
                        adapter.setCirclePics(picList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    showToast("删除失败");
                    break;
                case 1004:
                    showToast("网络不是很好，请稍后再试!");
                    break;
            }
            // Runs after every message, including 1004, where no dialog was opened.
            dismissLoadingDialog();
        }
    };

    /**
     * Builds the delete request JSON. For example, itemList ["3","8"] becomes picIdArray
     * [{"picId":"3"},{"picId":"8"}]. The list is serialized and parsed back so the array is nested
     * as JSON, not as a quoted string. DisableCircularReferenceDetect stops fastjson from writing
     * "$ref" references in place of repeated objects.
     */
    private String initDeleteParams(String userId, List<String> itemList, String mobileType) {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        List<DeletePicJson> list = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            DeletePicJson json = new DeletePicJson();
            json.setPicId(itemList.get(i));
            list.add(json);
        }
        try {
            object.put("userId", userId);
            object.put("partyId", partyId);
            object.put("partyStyleId", partyStyleId);
            object.put("picIdArray", JSONArray.parseArray(JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect)));
            object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toJSONString();
    }

    /**
     * One element of picIdArray; fastjson finds the "picId" key through the getter.
     */
    class DeletePicJson {
        String picId;

        public String getPicId() {
            return picId;
        }

        public void setPicId(String picId) {
            this.picId = picId;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued for handler, so a reply that already arrived does not touch
        // this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
