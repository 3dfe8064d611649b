/*
 * Shows one user's profile (photo, sex, name, address, birthday, phone) and lets the current user
 * add or delete that person as a friend. onCreate reads the Intent's flags to choose where the
 * profile comes from: the shared friend list in Constants, individual Intent extras, or a
 * serialized PhoneFriend list. It then reuses the same flag field to record what the friend button
 * does, 0 for delete and 1 for add. onClick dispatches to sendAddFriendsReq or
 * sendDeleteFriendsReq, which post a JSON "params" field on a background thread and turn the
 * response status into a message code. The Handler shows a toast for that code on the main thread
 * and, on success, sets static flags in Constants and closes the screen.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.MyFriends;
import com.ixvarex.remoteyun.bean.PhoneFriend;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView userHeadView = null;
    private TextView userNameView = null;
    private ImageView userSexView = null;
    private TextView userAddressView = null;
    private TextView userBirthdayView = null;
    private TextView userPhoneView = null;
    private Button enterHomeBtn = null;
    private Button addFriendBtn = null;
    Intent intent = null;
    /**
     * Starts as the Intent's flags (source mode 0 to 3), then is overwritten with the button
     * action: 0 means delete and 1 means add. If mode 2 or 3 gets a friendship value other than
     * "0" or "1", the field keeps 2 or 3 and clicking the button does nothing.
     */
    int flag = 0;
    String userId = "";
    List<MyFriends> myFriends = new ArrayList<MyFriends>();
    String userLogo = "";
    String userName = "";
    String userAddress = "";
    String userBirthday = "";
    String userPhone = "";
    /**
     * The "0" default can be replaced by a loaded value, including null. Any null or empty value
     * is turned into "1" after loading.
     */
    String userSex = "0";
    String curUserId = "";
    String friendShip = "";
    List<PhoneFriend> phoneLists = new ArrayList<PhoneFriend>();

    ImageLoader imageLoader;
    /**
     * These codes are sent from the request threads to handler. Code 2001, used when there is no
     * network, is a literal in the code, not a constant.
     */
    public static final int ADD_FRIEND_SUCCESS = 6001;
    public static final int ADD_FRIEND_FAILED = 6002;
    public static final int ADD_FRIEND_EXCEPTION = 6003;
    public static final int DETETE_FRIEND_SUCCESS = 6004;
    public static final int DETETE_FRIEND_FAILED = 6005;
    public static final int DETETE_FRIEND_EXCEPTION = 6006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);
        // The logged-in user's id, read from the "settings" preferences. It is sent as "userId" in
        // both the add and the delete request.
        curUserId = getStringSharePreferences("settings", "userid");
        imageLoader = ImageLoader.getInstance();
        // Must run before the branches below, because they set the text and visibility of
        // addFriendBtn.
        initView();
        intent = getIntent();
        // The mode is the integer set through Intent.setFlags, not an extra. Any value other than
        // 0 to 3 leaves every profile field at its default.
        flag = intent.getFlags();
        // flag==0代表是我的好友，从当前好友列表中取资料
        if (flag == 0) {
            userId = intent.getStringExtra("userId");
            // Looks up the profile in the shared list by friendId. The loop does not break, so if
            // ids repeat the last match wins. If nothing matches, the fields stay empty. The
            // "userId" extra must be present, because equals is called on it.
            myFriends = Constants.curMyFriends;
            // 默认按钮是删除好友
            addFriendBtn.setText("删除好友");
            for (int i = 0; i < myFriends.size(); i++) {
                if (userId.equals(myFriends.get(i).getFriendId())) {
                    userLogo = myFriends.get(i).getFriendPhoto();
                    userName = myFriends.get(i).getFriendName();
                    userAddress = myFriends.get(i).getFriendAddress();
                    userBirthday = myFriends.get(i).getFriendBirthday();
                    userPhone = myFriends.get(i).getFriendPhone();
                    userSex = myFriends.get(i).getFriendSex();
                }
            }
        } else if (flag == 1) {
            userId = intent.getStringExtra("userId");
            userLogo = intent.getStringExtra("userPhoto");
            userName = intent.getStringExtra("userName");
            userAddress = intent.getStringExtra("userAddress");
            userBirthday = intent.getStringExtra("userBirthday");
            userPhone = intent.getStringExtra("userPhone");
            userSex = intent.getStringExtra("userSex");
            friendShip = intent.getStringExtra("userFriendShip");

            // friendShip=0,代表不是好友,friendShip=1,代表是好友
            if (friendShip.equals("0")) {
                addFriendBtn.setText("添加好友");
                flag = 1;
            } else if (friendShip.equals("1")) {
                addFriendBtn.setText("删除好友");
                flag = 0;
            }
        } else if (flag == 2) {
            userId = intent.getStringExtra("userId");
            friendShip = intent.getStringExtra("userFriendShip");
            // Mode 2 receives the whole contact list as a Serializable extra and picks the entry
            // whose contactId equals userId. As in mode 0, the last match wins and no match leaves
            // the fields empty.
            phoneLists = (List<PhoneFriend>) intent.getSerializableExtra("friends");
            // 从传入的列表中取出当前用户的信息
            for (int i = 0; i < phoneLists.size(); i++) {
                if (userId.equals(phoneLists.get(i).getContactId())) {
                    userLogo = phoneLists.get(i).getContactPhoto();
                    userName = phoneLists.get(i).getContactNickname();
                    userAddress = phoneLists.get(i).getContactAddress();
                    userBirthday = phoneLists.get(i).getContactBirthday();
                    userPhone = phoneLists.get(i).getContactPhone();
                    userSex = phoneLists.get(i).getContactSex();
                }

            }
            // friendShip=0,代表不是好友,friendShip=1,代表是好友
            if (friendShip.equals("0")) {
                addFriendBtn.setText("添加好友");
                flag = 1;
            } else if (friendShip.equals("1")) {
                addFriendBtn.setText("删除好友");
                flag = 0;
            }
        } else if (flag == 3) {
            userId = intent.getStringExtra("userId");
            userLogo = intent.getStringExtra("userPhoto");
            userName = intent.getStringExtra("userName");
            userAddress = intent.getStringExtra("userAddress");
            userBirthday = intent.getStringExtra("userBirthday");
            userPhone = intent.getStringExtra("userPhone");
            userSex = intent.getStringExtra("userSex");
            friendShip = intent.getStringExtra("userFriendShip");

            // friendShip=0,代表不是好友,friendShip=1,代表是好友
            if ("0".equals(friendShip)) {
                addFriendBtn.setText("添加好友");
                flag = 1;
            } else if ("1".equals(friendShip)) {
                addFriendBtn.setText("删除好友");
                flag = 0;
            }else {
                addFriendBtn.setVisibility(View.GONE);
            }
        }
        // Sex "1" shows the man icon and every other value shows the women icon. For example, "0"
        // or "2" shows women, and a missing sex shows man.
        if(StringHelper.isNullOrEmpty(userSex)){
            userSex="1";
        }
        if (userSex.equals("1")) {
            userSexView.setImageResource(R.drawable.icon_man);
        } else {
            userSexView.setImageResource(R.drawable.icon_women);
        }
        // A null photo becomes an empty string, so the same non-null string is used both as the
        // cache key and as the displayImage URI.
        if(StringHelper.isNullOrEmpty(userLogo)){
            userLogo="";
        }
        // 从缓存中去取当前用户头像图片
        Object object1 = imageLoader.getMemoryCache().get(userLogo);
        Bitmap bitmap = (Bitmap) object1;
        if (bitmap != null) {
            userHeadView.setImageBitmap(bitmap);
        } else {
            imageLoader.displayImage(userLogo, userHeadView, Constants.myFriend);
        }
        userNameView.setText(userName);
        userAddressView.setText(userAddress);
        userBirthdayView.setText(userBirthday);
        userPhoneView.setText(userPhone);

    }

    private void initView() {
        TextView barTitle = (TextView) findViewById(R.id.textview_public_top_title);
        barTitle.setText("用户详情");
        userHeadView = (ImageView) findViewById(R.id.img_user_logo);
        userNameView = (TextView) findViewById(R.id.text_user_name);
        userSexView = (ImageView) findViewById(R.id.img_user_sex);
        userAddressView = (TextView) findViewById(R.id.text_user_address);
        userBirthdayView = (TextView) findViewById(R.id.text_user_brithday);
        userPhoneView = (TextView) findViewById(R.id.text_user_phone);
        enterHomeBtn = (Button) findViewById(R.id.btn_enter_person_home);
        addFriendBtn = (Button) findViewById(R.id.btn_add_friend);

        enterHomeBtn.setOnClickListener(this);
        addFriendBtn.setOnClickListener(this);
    }

    /**
     * The Handler is created as a field initializer while the activity is being constructed on the
     * main thread, so handleMessage runs there. The request threads only post empty messages with
     * a code.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ADD_FRIEND_SUCCESS:
                showToast("添加成功");
                // Only the two success cases set the static flags in Constants and finish the
                // activity. The failed and exception cases show a toast and keep the screen open,
                // so the user can retry.
                Constants.isAddMembers = true;
                Constants.isLogin = true;
                Constants.addSuccessFriend = true;
                PersonDetailActivity.this.finish();
                break;
            case ADD_FRIEND_FAILED:
                showToast("添加失败");
                break;
            case ADD_FRIEND_EXCEPTION:
                showToast("添加失败");
                break;
            case DETETE_FRIEND_SUCCESS:
                showToast("刪除成功");
                Constants.isAddMembers = true;
                Constants.isLogin = true;
                Constants.deleteFriend = true;
                PersonDetailActivity.this.finish();
                break;
            case DETETE_FRIEND_FAILED:
                showToast("刪除失败");
                break;
            case DETETE_FRIEND_EXCEPTION:
                showToast("刪除失败");
                break;

            // 网络不可用
            case 2001:
                showToast("网络不是很好，请稍后再试");
                break;
            }
        };

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_enter_person_home:
            // Opens the person's home screen, passing the shown userId and userName in a Bundle.
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("userName", userName);
            openActivity(HomeCircleActivity.class, bundle);
            break;
        case R.id.btn_add_friend:
            // flag here is the action chosen in onCreate, not the original source mode. Any value
            // other than 0 or 1 makes the click do nothing.
            if (flag == 0) {
                // 删除好友
                sendDeleteFriendsReq();

            } else if (flag == 1) {
                // 添加好友
                sendAddFriendsReq();
            }
            break;

        default:
            break;
        }

    }

    // 请求接口添加好友
    private void sendAddFriendsReq() {
        // The connection check runs on the calling thread. Only the HTTP call and the JSON parsing
        // happen on the new thread.
        if (isConnNet(PersonDetailActivity.this)) {
            Thread thread = new Thread() {
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The body is a single form field named "params" holding JSON. For example:
                    // {"versionIdentifiers":…,"userId":curUserId,"contactId":userId,"mobileType":"android"}.
                    params.add(new BasicNameValuePair("params", initAddParams(curUserId, userId, "android")));
                    String result = HttpPostHelper.download("sendAddFriends", params);

                    try {
                        // Result mapping: "100" is success, "200" is failed, and everything else
                        // is an exception. That includes "-100", any other status, a missing
                        // status (optString then returns ""), an empty or null body, and a body
                        // that does not parse as JSON. As a result, every path posts exactly one
                        // message.
                        if (!StringHelper.isNullOrEmpty(result)) {
                            JSONObject jsonObj = new JSONObject(result);// 解析数据
                            String code = jsonObj.optString("status");
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                handler.sendEmptyMessage(ADD_FRIEND_SUCCESS);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                handler.sendEmptyMessage(ADD_FRIEND_FAILED);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
                            } else {
                                handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
                            }
                        } else {
                            handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(ADD_FRIEND_EXCEPTION);
                    }
                }
            };
            thread.start();
        } else {
            handler.sendEmptyMessage(2001);
        }

    }

    /**
     * Builds the add request JSON. The version identifier comes from a string resource. If a put
     * throws, the catch only logs, and the keys added before the failure are still returned.
     */
    private String initAddParams(String userid, String personid, String mobiletype) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            obj.put("userId", userid);
            obj.put("contactId", personid);
            obj.put("mobileType", mobiletype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    // 请求接口删除好友
    private void sendDeleteFriendsReq() {
        // Same flow and status mapping as sendAddFriendsReq, but it calls the "sendDeleteFriends"
        // endpoint and posts the DETETE_* codes.
        if (isConnNet(PersonDetailActivity.this)) {
            Thread thread = new Thread() {
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Uses initDeleteParams, so the other person's id is sent under "friendId"
                    // rather than "contactId".
                    params.add(new BasicNameValuePair("params", initDeleteParams(curUserId, userId, "android")));
                    String result = HttpPostHelper.download("sendDeleteFriends", params);
                    try {
                        if (!StringHelper.isNullOrEmpty(result)) {
                            JSONObject jsonObj = new JSONObject(result);// 解析数据
                            String code = jsonObj.optString("status");
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                handler.sendEmptyMessage(DETETE_FRIEND_SUCCESS);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                handler.sendEmptyMessage(DETETE_FRIEND_FAILED);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                handler.sendEmptyMessage(DETETE_FRIEND_EXCEPTION);
                            } else {
                                handler.sendEmptyMessage(DETETE_FRIEND_EXCEPTION);
                            }
                        } else {
                            handler.sendEmptyMessage(DETETE_FRIEND_EXCEPTION);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(DETETE_FRIEND_EXCEPTION);
                    }
                }
            };
            thread.start();
        } else {
            handler.sendEmptyMessage(2001);
        }

    }

    /**
     * Differs from initAddParams only in the key used for the other person's id, "friendId"
     * instead of "contactId". The delete endpoint expects that name.
     */
    private String initDeleteParams(String userid, String personid, String mobiletype) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            obj.put("userId", userid);
            obj.put("friendId", personid);
            obj.put("mobileType", mobiletype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Takes a View, so it can be bound as a click handler. overridePendingTransition is called
     * right after finish, so the left-slide animation applies to this exit.
     */
    public void finishActivity(View v) {
        finish();
        this.overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计页面
        MobclickAgent.onPageStart("通讯录个人详情");
        // 统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止统计页面
        MobclickAgent.onPageEnd("通讯录个人详情");
        // 停止统计时长
        MobclickAgent.onPause(this);
    }

}
