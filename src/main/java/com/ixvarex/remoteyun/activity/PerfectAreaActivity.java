/*
 * Lets a just-logged-in user pick a province, city and county, plus an optional town, then posts
 * those codes to the server; on success it saves the area locally and opens the home page. The
 * city picker gives codes with "p_", "c_" and "a_" prefixes, which are stripped before use. Town
 * choices come back from the town-list screen and are cached per county code in two maps. A
 * background thread sends the request and reports its outcome to the handler as a message code, so
 * screen updates run on the main thread. Leaving by the back key or the title button, or being
 * destroyed before a successful save, clears the stored login so the user must log in again.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.city_widget.CityPicker;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfectAreaActivity extends BaseActivity {
    private CityPicker citypicker;
    private Button btn_PerfectArea;
    private String provinceId;
    private String cityId;
    private String areaId;
    /**
     * Stays true until the server confirms the area. While it is true, onDestroy wipes the saved
     * login, so only a successful save keeps the session.
     */
    private boolean isdestory = true;
    private String userId;
    /**
     * Town sent with the request. The click handler reloads it from maptownId, so it is null when
     * no town was picked for that county, and JSONObject.put with a null value then leaves the
     * townId key out.
     */
    private String townId = "";
    private String townName = "";
    private String userarea = "";
    /**
     * Both maps are keyed by the county code without its "a_" prefix. They remember the town
     * chosen for each county, so switching back to a county shows its town again.
     */
    private Map<String, String> mapName = new HashMap<String, String>();
    private Map<String, String> maptownId = new HashMap<String, String>();

    private Bundle bundle = null;
    private String perfectAreaFlag = "";
    private View layout_usertown;
    private TextView tv_usertown;
    private TextView tv_usertown_view;

    /**
     * Message codes: 1000 success; 1001 server status "200"; 1002 empty reply, status "-100" or
     * unparsable JSON; 2001 no network or any other status.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // Cleared before defaultFinish so that onDestroy does not wipe the login that
                    // was just completed.
                    isdestory = false;
                    showToast("登陆成功");
                    dismissLoadingDialog();
                    setStringSharedPreferences("settings", "AreaName", citypicker.getCity_string());
                    // Saves the town of the submitted county from the caches, which is null when
                    // no town was chosen.
                    setStringSharedPreferences("settings", "townName", mapName.get(areaId));
                    setStringSharedPreferences("settings", "townId", maptownId.get(areaId));
                    // Both branches open the home page; the stored certification flag only decides
                    // ISREQCERTIFICATION01 and the opposite value of isreqtui.
                    if (getBooleanSharePreferences("settings", "isCertification")) {
                        Constants.ISREQCERTIFICATION01 = true;
                        setBooleanSharedPreferences("settings", "isreqtui", false);

                        openActivity(HomePageActivity.class);
                        defaultFinish();
                    } else {
                        Constants.ISREQCERTIFICATION01 = false;
                        setBooleanSharedPreferences("settings", "isreqtui", true);
                        openActivity(HomePageActivity.class);
                        defaultFinish();
                    }
                    break;
                case 1001:
                    showToast("完善失败");
                    dismissLoadingDialog();
                    break;
                case 1002:
                    showToast("完善异常");
                    dismissLoadingDialog();
                    break;
                case 2001:
                    showToast("网络异常");
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_perfectarea);
        userId = getStringSharePreferences("settings", "userid");
        userarea = getStringSharePreferences("settings", "AreaName");
        // A perfectAreaFlag of "SplashActivity" makes leaving this screen open the login screen
        // instead of just closing.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            perfectAreaFlag = bundle.getString("perfectAreaFlag");
        }
        initTopBar();
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        citypicker = (CityPicker) findViewById(R.id.citypicker);
        // replace drops every "a_" in the code, not only a leading one; for example "a_110101"
        // becomes "110101".
        areaId = citypicker.getCouny_code_string();
        areaId = areaId.replace("a_", "");
        // On every picker change, the cached town of the newly selected county is shown, or the
        // placeholder if it has none. For example, pick a town for county X, move to Y and the
        // placeholder appears; return to X and its town shows again.
        citypicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                String newareaId = citypicker.getCouny_code_string();
                newareaId = newareaId.replace("a_", "");
                String newtownName = mapName.get(newareaId);
                if (StringHelper.isNullOrEmpty(newtownName)) {
                    tv_usertown_view.setVisibility(View.VISIBLE);
                    tv_usertown.setVisibility(View.GONE);
                    tv_usertown.setText("");
                } else {
                    tv_usertown_view.setVisibility(View.GONE);
                    tv_usertown.setVisibility(View.VISIBLE);
                    tv_usertown.setText(newtownName);
                }

            }
        });
        /** 保存个人信息 */
        btn_PerfectArea = (Button) findViewById(R.id.btn_PerfectArea);
        btn_PerfectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three codes are read again at click time, so the request matches what the
                // picker shows now.
                provinceId = citypicker.getProvince_code_string();
                cityId = citypicker.getCity_code_string();
                areaId = citypicker.getCouny_code_string();
                provinceId = provinceId.replace("p_", "");
                cityId = cityId.replace("c_", "");
                areaId = areaId.replace("a_", "");
                // Takes the town cached for this county rather than the last town returned, so a
                // town picked under another county is never sent.
                townId = maptownId.get(areaId);
                sendPerfectArea();
            }
        });
        layout_usertown = findViewById(R.id.layout_usertown);
        tv_usertown_view = (TextView) findViewById(R.id.tv_usertown_view);
        tv_usertown = (TextView) findViewById(R.id.tv_usertown);
        layout_usertown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshed here so that onActivityResult files the returned town under the county
                // the list was opened for.
                areaId = citypicker.getCouny_code_string();
                areaId = areaId.replace("a_", "");
                Intent intent = new Intent(PerfectAreaActivity.this, TownListActivity.class);
                intent.putExtra("areaId", areaId);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result is treated as a town pick, without checking requestCode or
        // resultCode. A null result leaves the selection unchanged.
        if (data != null) {
            townId = data.getStringExtra("townId");
            townName = data.getStringExtra("townName");
            tv_usertown_view.setVisibility(View.GONE);
            tv_usertown.setVisibility(View.VISIBLE);
            tv_usertown.setText(townName);
            mapName.put(areaId, townName);
            maptownId.put(areaId, townId);
        }
    }

    /**
     * 初始化头部
     */
    private void initTopBar() {
        TextView tv_titile = (TextView) findViewById(R.id.textview_public_top_title);
        tv_titile.setText("完善区域信息");
    }

    public void finishActivity(View v) {
        // Same exit logic as the back key: go to the login screen if opened from the splash
        // screen, otherwise close with a slide animation. Either way the saved login is cleared.
        if ("SplashActivity".equals(perfectAreaFlag)) {
            openActivity(LoginActivity.class);
            this.finish();
        } else {
            this.finish();
            this.overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
        }
        BackDown();
    }

    /**
     * Resets the stored login fields to empty or false so the next start asks for login. On a back
     * exit it runs again from onDestroy, because isdestory is still true, and writes the same
     * values again.
     */
    private void BackDown() {
        //退出登录时，设置站点标志位
        setBooleanSharedPreferences("settings", "isload", false);
        /**
         * 以下为清除用户登录信息
         */
        setStringSharedPreferences("settings", "userid", "");
        setBooleanSharedPreferences("settings", "isreqtui", true);
        setStringSharedPreferences("settings", "userPhoto", "");
        setBooleanSharedPreferences("settings", "isCertification", false);
        setBooleanSharedPreferences("settings", "isQQbinding", false);
        setBooleanSharedPreferences("settings", "isWeibinding", false);
        setStringSharedPreferences("settings", "username", "");
        setStringSharedPreferences("settings", "sex", "");
        setStringSharedPreferences("settings", "birthDate", "");
        setStringSharedPreferences("settings", "default_customerid", "");
        setStringSharedPreferences("settings", "AreaName", "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat while the key is held. Returning true consumes
        // the event, so the default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if ("SplashActivity".equals(perfectAreaFlag)) {
                openActivity(LoginActivity.class);
                this.finish();
            } else {
                this.finish();
                this.overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
            }
            BackDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 完善区域信息后，回调成功后，将登录的信息保存到本地
     */
    private void sendPerfectArea() {
        // Offline, the 2001 toast is shown without opening the loading dialog.
        if (!isConnNet(this)) {
            handler.sendEmptyMessage(2001);
        } else {
            showLoadingDialog("正在完善中...");
            // The request runs off the main thread. Results reach the screen only through handler
            // messages.
            new Thread() {
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The whole request is sent as one form field, "params", holding a JSON
                    // string.
                    params.add(new BasicNameValuePair("params", initParams(userId, provinceId, cityId, areaId, "android")));
                    String jsonString = HttpPostHelper.download("sendPerfectArea", params);
                    if (StringHelper.isNullOrEmpty(jsonString)) {
                        handler.sendEmptyMessage(1002);
                    } else {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(jsonString);
                            String status = obj.optString("status");
                            // Status "100" means saved, "200" means refused, and "-100" means a
                            // server-side error.
                            if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {//完善成功
                                handler.sendEmptyMessage(1000);
                            } else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {//完善失败
                                handler.sendEmptyMessage(1001);
                            } else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {//完善异常
                                handler.sendEmptyMessage(1002);
                            } else {//服务故障
                                handler.sendEmptyMessage(2001);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1002);
                        }
                    }

                }
            }.start();

        }

    }

    /**
     * townId is read from the field rather than passed in, and versionIdentifiers comes from a
     * string resource. mobileType is always "android" from its only caller.
     */
    private String initParams(String userId, String provinceId, String cityId, String areaId, String mobileType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("provinceId", provinceId);
            jsonObject.put("cityId", cityId);
            jsonObject.put("areaId", areaId);
            jsonObject.put("townId", townId);
            jsonObject.put("versionIdentifiers", this.getResources().getString(R.string.versionIdentifiers));
            jsonObject.put("mobileType", mobileType);
        } catch (JSONException e) {
            // If a put fails, the fields added before it are still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reaching here without a successful save, for example when the system destroys the
        // screen, also logs the user out.
        if (isdestory) {
            BackDown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking: the page name started here is ended with the same name in onPause.
        MobclickAgent.onPageStart("完善区域信息");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("完善区域信息");
        MobclickAgent.onPause(this);
    }
}
