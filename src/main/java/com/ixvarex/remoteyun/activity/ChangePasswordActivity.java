/*
 * Lets a logged-in user change their password: on submit both fields are trimmed and validated,
 * then a background thread posts a JSON "params" value to the "changePassWord" endpoint. The
 * reply's status is turned into a message code for mHandler, which does all UI work on the main
 * thread. userId and userPhone are read from the "settings" preferences in onCreate, before
 * initView, so the read-only account field can show the stored phone. On success the handler wipes
 * the stored login data, opens LoginActivity with flag 2 and closes this screen. Analytics events
 * mark each submit click and the page's start and end.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户密码页面
 *
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText edittext_old_password;// 原密码
    private EditText edittext_new_password;// 新密码

    private Button btn_submit;// 确定

    private String userId = "";// 用户ID
    private String userPhone = "";// 用户账号

    private String oldPassword = "";// 原密码
    private String newPassword = "";// 新密码

    private EditText edittext_login_username;// 用户账号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_change_password);
        // Must run before initView, which copies userPhone into the account field; userId is only
        // used later when the request is built.
        userId = getStringSharePreferences("settings", "userid");
        userPhone = getStringSharePreferences("settings", "userPhone");
        initTopBar("修改密码");
        initView();
    }

    private void initView() {
        edittext_login_username = (EditText) findViewById(R.id.edittext_login_username);

        edittext_old_password = (EditText) findViewById(R.id.edittext_old_password);
        edittext_new_password = (EditText) findViewById(R.id.edittext_new_password);

        // HideReturnsTransformationMethod leaves the typed characters visible instead of masking
        // them as dots.
        edittext_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        edittext_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        // Display-only: the request identifies the user by userId, not by this text.
        edittext_login_username.setEnabled(false);
        edittext_login_username.setText("" + userPhone);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged before validation, so rejected attempts are counted too.
                MobclickAgent.onEvent(ChangePasswordActivity.this,"personcenter_changepasswoerd","点击修改密码");
                checkInfo();
            }
        });
    }

    /**
     * 标题栏内容
     */
    private void initTopBar(String title) {
        TextView mTextView = (TextView) findViewById(R.id.textview_public_top_title);
        mTextView.setText(title);
    }

    /**
     * overridePendingTransition is called right after finish so the left-slide animation applies
     * to this exit.
     */
    public void finishActivity(View view) {
        finish();
        overridePendingTransition(R.anim.finish_left_in,
                R.anim.finish_left_out);
    }

    /**
     * 发送修改参数
     */
    private void sendChangePasswordReq() {
        // With no connection no thread starts and code 1004 goes straight to the handler.
        if (isConnNet(this)) {
            showLoadingDialog("正在修改中...");
            // Network I/O runs off the main thread; results come back only as mHandler message
            // codes, so no view is touched here.
            new Thread() {
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The server gets a single form field "params" whose value is the JSON built
                    // by initParams.
                    params.add(new BasicNameValuePair("params", initParams(
                            userId, oldPassword, newPassword, "android")));
                    // A null or empty result is treated as a failure (code 2).
                    String result = HttpPostHelper.download("changePassWord", params);

                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            String status = obj.optString("status");
                            // Status "100" maps to 1 (success) and "200" to 3 (wrong old
                            // password). Any other status, including "-100" or a missing one, and
                            // unparsable JSON all map to 2 (failure).
                            if (!StringHelper.isNullOrEmpty(status)
                                    && status.equals("100")) {
                                mHandler.sendEmptyMessage(1);
                            } else if (!StringHelper.isNullOrEmpty(status)
                                    && status.equals("200")) {
                                mHandler.sendEmptyMessage(3);
                            } else if (!StringHelper.isNullOrEmpty(status)
                                    && status.equals("-100")) {
                                mHandler.sendEmptyMessage(2);
                            } else {
                                mHandler.sendEmptyMessage(2);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(2);
                        }

                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }.start();
        } else {
            mHandler.sendEmptyMessage(1004);
        }
    }

    /**
     * 组装修改密码的请求参数
     */
    private String initParams(String userId, String oldPassword,
                              String newPassword, String mobileType) {
        // Example output:
        // {"userId":"42","oldPassword":"abc123","newPassword":"newpass1","mobileType":"android"}.
        // If put throws, the keys added so far are still returned.
        JSONObject obj = new JSONObject();

        try {
            obj.put("userId", userId);
            obj.put("oldPassword", oldPassword);
            obj.put("newPassword", newPassword);
            obj.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Stores the trimmed inputs in the fields that the worker thread reads through initParams, so
     * they must be set before sendChangePasswordReq. Checks run in order and only the first
     * failing one shows a tip.
     */
    private void checkInfo() {
        oldPassword = edittext_old_password.getText().toString().trim();
        newPassword = edittext_new_password.getText().toString().trim();

        if (StringHelper.isNullOrEmpty(oldPassword)) {
            showTipError(edittext_old_password, "请输入旧密码");
        } else if (StringHelper.isNullOrEmpty(newPassword)) {
            showTipError(edittext_new_password, "请输入新密码");
        } else if ((6 > newPassword.length() || 16 < newPassword.length())) {
            showTipError(edittext_new_password, "请输入6到16位密码");
        } else if (6 > newPassword.length() || 18 < newPassword.length()) {
            showTipError(edittext_new_password, "请输入正确的密码");
        } else {
            sendChangePasswordReq();
        }
    }

    /**
     * Codes: 1 success, 2 failure, 3 wrong old password, 1004 no network; each branch first
     * dismisses the loading dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    dismissLoadingDialog();
                    showToast("修改成功");
                    edittext_old_password.setText("");
                    edittext_new_password.setText("");
                    // 退出登录，清空保存的用户信息
                    setBooleanSharedPreferences("settings", "isload", false);
                    setStringSharedPreferences("settings", "userid", "");
                    setStringSharedPreferences("settings", "password", "");
                    setBooleanSharedPreferences("settings", "isreqtui", true);
                    setStringSharedPreferences("settings", "userPhoto", "");
                    setStringSharedPreferences("settings", "userPhone", "");
                    setBooleanSharedPreferences("settings", "keepPassword", false);
                    setBooleanSharedPreferences("settings",
                            "isCertification", false);
                    setBooleanSharedPreferences("settings", "isQQbinding", false);
                    setBooleanSharedPreferences("settings", "isWeibinding", false);
                    setStringSharedPreferences("settings", "username", "");
                    setStringSharedPreferences("settings", "sex", "");
                    setStringSharedPreferences("settings", "birthDate", "");

                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 2);
                    openActivity(LoginActivity.class, bundle);
                    defaultFinish();
                    break;
                case 2:
                    dismissLoadingDialog();
                    showToast("修改失败");
                    break;
                case 3:
                    dismissLoadingDialog();
                    showToast("原密码错误");
                    // Both fields are emptied so the user re-enters the old and new passwords
                    // together.
                    edittext_old_password.setText("");
                    edittext_new_password.setText("");
                    break;
                case 1004:
                    dismissLoadingDialog();
                    showToast("请检查您的网络");
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics can time this page.
        MobclickAgent.onPageStart("修改密码");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("修改密码");
        MobclickAgent.onPause(this);
    }
}
