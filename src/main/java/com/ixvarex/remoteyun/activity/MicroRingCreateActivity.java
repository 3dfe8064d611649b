/*
 * Creates a group or, when started with a microId, adds members to that group. Choices come from
 * Constants.curMyFriends, minus anyone already in the passed member list, shown in an expandable
 * list grouped by letter with an index bar. Each selection change rebuilds list from the adapter's
 * picks and updates the count on the confirm button. Confirming checks the name and posts the
 * user, name, group id and member array from a background thread. On success it sets
 * Constants.isDelMembers, and also isAddMembers when adding, then closes; on failure it clears
 * both flags and stays open.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.MicroRingCreateAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.MicroMembers;
import com.ixvarex.remoteyun.bean.MyFriends;
import com.ixvarex.remoteyun.widget.sortview.AssortView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建微圈
 */
public class MicroRingCreateActivity extends BaseActivity {

    private MicroRingCreateAdapter adapter;
    private ExpandableListView eListView;
    private AssortView assortView;
    private String userId = "";
    /**
     * Empty means create mode. The title, loading text and success and failure toasts all branch
     * on it.
     */
    private String microId = "";
    private String microName = "";
    /**
     * Members already in the group; friends with the same friendId are left out of the choices.
     */
    private List<MicroMembers> microMemberList = new ArrayList<MicroMembers>();
    private EditText micro_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_create_micromembers);
        userId = this.getStringSharePreferences("settings",
                "userid");
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            microId = bundle.getString("microId");
            microName = bundle.getString("microName");
            microMemberList = (List<MicroMembers>) bundle.getSerializable("microMemberList");
        }
        initTopBar();
        initView();
    }

    private void initView() {
        eListView = (ExpandableListView) findViewById(R.id.elist);
        assortView = (AssortView) findViewById(R.id.assort);
        micro_name = (EditText) findViewById(R.id.micro_name);
        micro_name.setText(microName);
        // showSuccessView creates the adapter, so it must run before the listener is attached
        // below.
        showSuccessView();
        adapter.setOnMemberSelectedListener(new MicroRingCreateAdapter.OnMemberSelectedListener() {

            @Override
            public void MemberClick(List<String> number) {
                list.clear();
                for (int i = 0; i < number.size(); i++) {
                    String member = number.get(i);
                    // 成员编号位于最后一个“。”之后
                    int second = member.lastIndexOf("。");
                    // Example: "a。b。42" gives "42". With no "。" lastIndexOf returns -1 and the
                    // whole string is kept.
                    member = member.substring(second + 1, member.length());
                    Members members = new Members();
                    members.setMemberId(member);
                    list.add(members);
                }
                // Three selected members give "确定（3）".
                right.setText("确定（" + list.size() + "）");
            }
        });
    }

    TextView right;

    private void initTopBar() {
        TextView mTopTitleText = (TextView) this
                .findViewById(R.id.textview_public_top_title);
        mTopTitleText.setText(StringHelper.isNullOrEmpty(microId) ? "创建群组" : "添加成员");

        right = (TextView) this.findViewById(R.id.title_right_tv);
        right.setVisibility(View.VISIBLE);
        // list starts empty, so the button first reads "确定（0）".
        right.setText("确定（" + list.size() + "）");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A name of only spaces trims to empty and is rejected; the name is the only thing
                // checked before sending.
                microName = micro_name.getText().toString().trim();
                if (StringHelper.isNullOrEmpty(microName)) {
                    showToast("请为您的群组起个响亮的名字！");
                } else {
                    sendCreateMicroRing();
                }

            }
        });
    }

    /**
     * Works on a copy, so removing entries leaves the shared Constants.curMyFriends list
     * unchanged. Example: friends with ids 1, 2 and 3 and an existing member with id 2 leave 1 and
     * 3 to choose from.
     */
    private void showSuccessView() {
        List<MyFriends> curMyFriends = new ArrayList<MyFriends>();
        for (int i = 0; i < Constants.curMyFriends.size(); i++) {
            curMyFriends.add(Constants.curMyFriends.get(i));
        }
        for (int i = 0; i < microMemberList.size(); i++) {
            for (int j = 0; j < Constants.curMyFriends.size(); j++) {
                if (Constants.curMyFriends.get(j).getFriendId()
                        .equals(microMemberList.get(i).getFriendId())) {
                    curMyFriends.remove(Constants.curMyFriends.get(j));
                }
            }
        }

        eListView.setVisibility(View.VISIBLE);

        adapter = new MicroRingCreateAdapter(this, curMyFriends);
        eListView.setAdapter(adapter);
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            // The popup layout is inflated once per listener. The popup itself is created on the
            // first touch of a drag and dropped when the finger lifts.
            View layoutView = LayoutInflater.from(MicroRingCreateActivity.this).inflate(R.layout.alert_dialog_menu_layout, null);
            TextView text = (TextView) layoutView.findViewById(R.id.content);
            PopupWindow popupWindow;

            @SuppressWarnings("deprecation")
            @Override
            public void onTouchAssortListener(String str) {
                // Looks up the letter's group index; -1 means no friend falls under that letter,
                // and then the list does not move.
                int position = adapter.getAssort().getHashList().indexOfKey(str);
                if (position != -1) {
                    eListView.setSelectedGroup(position);
                }

                if (popupWindow != null) {
                    text.setText(str);
                } else {
                    // A 160 by 160 popup that does not take focus, showing the touched letter in
                    // the middle of the screen.
                    popupWindow = new PopupWindow(layoutView, 160, 160, false);
                    // 显示在指定位置
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                }

                text.setText(str);
            }

            @Override
            public void onTouchAssortUP() {
                if (popupWindow != null)
                    popupWindow.dismiss();
                popupWindow = null;
            }
        });
        adapter.notifyDataSetChanged();
        // Expands every letter group so all friends are visible at once.
        for (int i = 0, length = adapter.getGroupCount(); i < length; i++) {
            eListView.expandGroup(i);
        }
    }

    public void finishActivity(View view) {
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    /**
     * Shows a loading dialog, then maps the reply: status 100 gives 1000, status 200 gives 1001,
     * and -100, any other status, bad JSON or an empty reply give 1002. No connection posts 2001
     * without starting a thread.
     */
    private void sendCreateMicroRing() {
        if (isConnNet(this)) {
            showLoadingDialog(StringHelper.isNullOrEmpty(microId) ? "正在创建群组中..." : "正在添加成员中...");
            new Thread() {
                public void run() {
                    List<NameValuePair> param = new ArrayList<NameValuePair>();
                    String initParams = initParams(userId, "android"); // 初始化参数
                    param.add(new BasicNameValuePair("params",
                            initParams));
                    String result = HttpPostHelper.download("sendCreateMicroRing",
                            param);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String code = object.optString("status");
                            if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("100")) {
                                handler.sendEmptyMessage(1000);
                            } else if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("200")) {
                                handler.sendEmptyMessage(1001);
                            } else if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("-100")) {
                                handler.sendEmptyMessage(1002);
                            } else {
                                handler.sendEmptyMessage(1002);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1002);
                        }
                    } else {
                        handler.sendEmptyMessage(1002);
                    }

                }
            }.start();
        } else {
            handler.sendEmptyMessage(2001);
        }

    }

    Bundle bundle = null;
    /**
     * Each branch closes the loading dialog. Only 1000 leaves the screen; the other branches reset
     * both flags so MicroRingActivity does not reload, and the user can retry.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    dismissLoadingDialog();
                    Constants.isDelMembers = true;
                    if (StringHelper.isNullOrEmpty(microId)) {
                        showToast("创建成功！");
                    } else {
                        Constants.isAddMembers = true;//添加成员成功
                        showToast("添加成功！");
                    }
                    finish();
                    overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
                    break;
                case 1001:
                    dismissLoadingDialog();
                    Constants.isDelMembers = false;
                    Constants.isAddMembers = false;//添加成员失败
                    if (StringHelper.isNullOrEmpty(microId)) {
                        showToast("创建失败！");
                    } else {
                        showToast("添加失败！");
                    }
                    break;
                case 1002:
                    dismissLoadingDialog();
                    Constants.isDelMembers = false;
                    Constants.isAddMembers = false;
                    showToast("请求异常，请稍后再试！");
                    break;
                case 2001:
                    dismissLoadingDialog();
                    Constants.isDelMembers = false;
                    Constants.isAddMembers = false;
                    showToast("网络不太好，请检查您的网络！");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Members picked in the adapter, rebuilt by MemberClick and sent as memberArray.
     */
    List<Members> list = new ArrayList<Members>();

    /**
     * memberArray is serialized to a JSON string and parsed back into a JSONArray, so it is nested
     * as an array and not as a quoted string. DisableCircularReferenceDetect stops fastjson from
     * writing "$ref" entries.
     */
    private String initParams(String userId, String platForm) {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        try {
            object.put("versionIdentifiers", this.getResources().getString(R.string.versionIdentifiers));
            object.put("userId", userId);
            object.put("microName", microName);
            object.put("microId", microId);
            object.put("memberArray", JSONArray.parseArray(JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect)));
            object.put("mobileType", platForm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toJSONString();
    }

    /**
     * Carries only the id; its getter sets the field each memberArray element has.
     */
    class Members {

        String memberId;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name pairs with onPageEnd in onPause, so each visit is timed as one page.
        MobclickAgent.onPageStart("创建微圈");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("创建微圈");
        MobclickAgent.onPause(this);
    }
}
