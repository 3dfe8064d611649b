/*
 * Collects a feedback message and a contact, checks the message locally, and posts them with the
 * user id, user name, app name and version identifiers to the userFeedback endpoint on a worker
 * thread. onCreate loads the user fields and the prefilled contact before initView wires the
 * submit button. A click reads both inputs into fields, and the background thread then serializes
 * those fields. The thread reports the outcome through mHandler, which updates the UI and closes
 * the screen on success.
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
 * 意见反馈界面
 * */

public class FeedbackActivity extends BaseActivity{
	/**
	 * Filled in onCreate and read later by the submit thread; message and contact are overwritten
	 * from the inputs on every submit attempt.
	 */
	private String userId="";
	private String userName="";
	private String message="";
	private String contact = "";
	
	private EditText message_board_content;
	private Button btn_submit;
	private EditText message_contact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_feedback);
		userId = getUserId_2();
		userName = getUserName();
		// Prefills the contact box with the phone stored under settings/userPhone; the user can
		// still edit it before submitting.
		contact = getStringSharePreferences("settings", "userPhone");
		initView();
	}
	
	private void initView(){
		TextView tv = (TextView) findViewById(R.id.textview_public_top_title);
		tv.setText("意见反馈");
		message_board_content = (EditText) findViewById(R.id.message_board_content);
		message_contact = (EditText) findViewById(R.id.message_contact);
		message_contact.setText(contact+"");
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkInfo();
			}
		});
	}

	private void checkInfo() {
		// Both values are trimmed, so input made only of spaces counts as empty, and a message
		// such as "  good " is measured as 4 characters.
		message = message_board_content.getText().toString().trim();
		contact = message_contact.getText().toString().trim();
		// An empty message stops with a prompt; otherwise at least 5 characters are required, e.g.
		// "good" (4) is refused and "great" (5) goes on to sendFeedbackReq.
		if(StringHelper.isNullOrEmpty(message)){
			showToast("请输入反馈的意见");
			return;
		}else if(message.length()<5){
			showToast("您输入的字数不足");
			return;
		}
		sendFeedbackReq();
	}
	
	public void finishActivity(View v){
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	private void sendFeedbackReq(){
		// Without a network no thread or loading dialog is started, and message 1004 only shows a
		// toast, so there is no dialog to dismiss.
		if (isConnNet(this)) {
			showLoadingDialog("正在提交中...");
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initParams(userId,message,userName,contact,"android")));
					// Blocking HTTP call, which is why it runs off the main thread; a null or
					// empty response is treated as a failure.
					String result = HttpPostHelper.download("userFeedback", params);
					if (StringHelper.isNullOrEmpty(result)) {
						mHandler.sendEmptyMessage(2);
						return;
					}
					String status = "0";
					try {
						JSONObject jo = new JSONObject(result);
						status = jo.optString("status");
						// Only status "100" counts as success; "-100", any other value, a missing
						// status and a JSON parse error all post message 2.
						if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
							mHandler.sendEmptyMessage(1);
						} else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
							mHandler.sendEmptyMessage(2);
						}else{
							mHandler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(2);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(1004);
		}
	}
	
	/**
	 * Builds the JSON that is sent as the single "params" form value; app name and version
	 * identifiers come from string resources. If a put throws, the exception is printed and the
	 * partly filled object is still returned.
	 */
	private String initParams(String userId,String msg,String userName,String contact,String mobileType){
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId",userId);
			jo.put("msg",msg);
			jo.put("userName",userName);
			jo.put("contact",contact);
			jo.put("appName", getResources().getString(R.string.app_name));
			jo.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			jo.put("mobileType",mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
	
	/**
	 * Created on the main thread together with the activity, so messages posted from the submit
	 * thread are handled there and may touch views and dialogs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				dismissLoadingDialog();
				showToast("您好,感谢您的宝贵建议,我们会认真考虑,斟酌采用,感谢您对我们的关注与支持");
				// Success clears both inputs and closes the screen; failure (2) keeps the typed
				// text so the user can submit again.
				message_board_content.setText("");
				message_contact.setText("");
				defaultFinish();
				break;
			case 2:
				dismissLoadingDialog();
				showToast("提交失败");
				break;
			case 1004:
				showToast("网络不可用,请检查网络连接");
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one passed to onPageEnd in onPause so the analytics
		// page visit is paired.
		MobclickAgent.onPageStart("意见反馈");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈");
		MobclickAgent.onPause(this);
	}
}
