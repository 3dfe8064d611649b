/*
 * Lets the user edit a text for the party named by the "partyId" extra, prefilled from the "desc"
 * extra, and posts it to the server. The button's click handler trims the text into the desc
 * field, checks it, and starts a worker thread; initParams reads that same field, so the text sent
 * is whatever desc held when the click passed validation. The worker reduces the server reply to a
 * message code, and handler turns that code into a toast on the UI thread. On success the handler
 * also stores desc in the "settings" preferences under "partyDec" and closes the screen with a
 * slide animation.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 发布支部公告
 */
public class PartyDecActivity extends BaseActivity {
    private EditText party_content;
    private Button btn_party_dec;
    /**
     * Holds the prefilled text until the first valid click, then the trimmed edited text;
     * initParams reads this field instead of taking the text as an argument.
     */
    private String desc="";
    private String partyId="";
    Bundle bundle=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_party_updatedec);
        bundle=getIntent().getExtras();
        // Without extras, partyId and desc keep their "" defaults, so the box starts empty.
        if(bundle!=null){
        partyId=bundle.getString("partyId");
        desc=bundle.getString("desc");
        }
        initTopBar();
        initView();
    }

    private void initView() {
        party_content = (EditText) findViewById(R.id.party_content);
        party_content.setText(desc);
        btn_party_dec = (Button) findViewById(R.id.btn_party_dec);
        btn_party_dec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming first makes whitespace-only input count as empty.
                desc = party_content.getText().toString().trim();
                if (StringHelper.isNullOrEmpty(desc)) {
                    showToast("~您神马也没有写~");
                } else {
                    // Length is measured after trimming, in chars: "abcd" (4) only shows a prompt,
                    // while "abcde" (5) is submitted.
                    if (desc.length() < 5) {
                        showToast("~多写点吧~");
                    } else {
                        sendUpdatePartyDescById();
                    }
                }
            }
        });

    }

    private void initTopBar() {
        TextView title = (TextView) findViewById(R.id.textview_public_top_title);
        title.setText("支部公告");

    }

    /**
     * The public signature with a single View parameter is the one a layout's onClick attribute
     * needs.
     */
    public void finishActivity(View view) {
        this.finish();
        overridePendingTransition(R.anim.finish_left_in,
                R.anim.finish_left_out);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * worker are handled on the UI thread, where views and dialogs may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    dismissLoadingDialog();
                    // Saves the submitted text locally only after the server reports success.
                    setStringSharedPreferences("settings", "partyDec", desc);
                    showToast("提交成功");
                    finish();
                    overridePendingTransition(R.anim.finish_left_in,
                            R.anim.finish_left_out);
                    break;
                case 1001:
                    dismissLoadingDialog();
                    showToast("提交失败~请稍后重试");

                    break;
                case 1002:
                    dismissLoadingDialog();
                    showToast("网络不太好，请检查您的网络！");

                    break;

                // Reached for an unrecognised status and also straight from
                // sendUpdatePartyDescById when offline, in which case no loading dialog was shown
                // before the dismiss.
                case 2001:
                    dismissLoadingDialog();
                    showToast("网络不太好，请检查您的网络！");

                    break;

                default:
                    break;
            }

        }
    };

    private void sendUpdatePartyDescById() {
        if (isConnNet(this)) {
            showLoadingDialog("正在提交中...");
            // The request runs off the main thread; its only way back to the UI is a message to
            // handler.
            new Thread() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The whole payload travels as one form field named "params" whose value is a
                    // JSON string.
                    params.add(new BasicNameValuePair("params", initParams(partyId, "android")));
                    String result = HttpPostHelper.download("updatePartyDescById", params);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(result);
                            // optString returns "" when "status" is missing, which falls through
                            // to message 2001.
                            String code = obj.optString("status");
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                handler.sendEmptyMessage(1000);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                handler.sendEmptyMessage(1001);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                handler.sendEmptyMessage(1002);
                            } else {
                                handler.sendEmptyMessage(2001);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable reply is reported the same way as an empty one, as a
                            // network problem.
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

    /**
     * Builds the request JSON from partyId, mobileType, the current desc field and the app's
     * versionIdentifiers string resource.
     */
    private String initParams(String partyId, String mobileType) {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        try {
            object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            object.put("partyId", partyId);
            object.put("desc", desc);
            object.put("mobileType", mobileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toJSONString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session and page tracking; each start here is matched by an end in onPause under
        // the same page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("发布支部公告");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("发布支部公告");
    }
}
