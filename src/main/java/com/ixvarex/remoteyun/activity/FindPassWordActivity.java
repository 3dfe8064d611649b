/*
 * Resets an account password after the user proves control of a phone number through an SMS code.
 * Pressing the code button validates the number, starts a 60-second countdown and asks the server
 * whether the number is registered. Only a registered answer leads to a random code being
 * generated locally and sent to the server to be texted. A broadcast receiver registered in
 * onCreate pulls a 6-digit code out of incoming SMS and fills the code box. Submitting checks the
 * password length, compares the typed code with the generated one, and checks that the phone still
 * equals the number the code was sent to, before posting the new password. Every worker thread
 * reports back to mHandler through message codes.
 */
package com.ixvarex.remoteyun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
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

import io.vov.vitamio.utils.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 * */

public class FindPassWordActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Handler message codes posted by the worker threads; the literal codes 1000-1002, 2001 and
	 * SMS_CONTET share the same switch, so every code must stay distinct.
	 */
	public static final int PHONE_REGISTERED = 3;
	public static final int PHONE_UNREGISTERED = 4;
	public static final int SMS_DATA_WRONG = 2;
	public static final int SMS_SEND_FAILED = 0;
	public static final int SMS_SEND_SUCCESS = 1;

	private TextView mTextView = null;
	TextView registerTextView = null;
	private EditText userNameView = null;
	private EditText verificationCodeView = null;
	private EditText passWordView = null;
	private Button  verficationBtn = null;
	private TimeCount time;
	private String userPass;
	private String userName;
	private String verCode;
	Button submit;
	//匹配前后都不是数字的6位数字验证码
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	//短信内容
	private final int SMS_CONTET = 0x7e7;
	/**
	 * Last code extracted by the SMS receiver; written in onReceive and read by the handler when
	 * SMS_CONTET arrives.
	 */
	private String strContent = "";
	EditText versionCodeEdit;
	//随机生成的验证码
	int versionCode = 0;
	//获取验证码的手机号
	String codePhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_find_password);
		initView();
		/*刚开始进入这个界面的时候，读取短信的内容*/
		readSMSContent();
	}

	private void initView() {
		
		mTextView = (TextView) findViewById(R.id.textview_public_top_title);
		mTextView.setText("忘记密码");
		
		versionCodeEdit = (EditText) findViewById(R.id.edittext_version_code);
		// The right-hand title text is made visible and used as a link to the registration screen.
		registerTextView = (TextView)findViewById(R.id.title_right_tv);
		registerTextView.setVisibility(View.VISIBLE);
		registerTextView.setOnClickListener(this);
		userNameView = (EditText) findViewById(R.id.edittext_login_username);
		passWordView = (EditText) findViewById(R.id.edittext_login_password);
		/*设置输入框密码明文显示*/
		passWordView
				.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		passWordView.setEnabled(true);
		verficationBtn =(Button)findViewById(R.id.btn_get_verification_code);
		verficationBtn.setOnClickListener(this);
		// 60000 ms in total with a tick every 1000 ms; onTick shows the remaining whole seconds
		// and onFinish re-enables the button.
		time = new TimeCount(60000, 1000);/*括号里第一个参数是创建的时候设置的时间，第二个参数是时间间隔*/
		submit = (Button)findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);
	}

	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:	/*提交按钮*/
			/*umeng统计点击事件*/
			MobclickAgent.onEvent(FindPassWordActivity.this, "user_findpassword", "点击忘记密码");
			checkInfo();
			break;
			
		case R.id.btn_get_verification_code: /*重新验证按钮*/
			/*umeng统计点击事件*/
			MobclickAgent.onEvent(FindPassWordActivity.this, "user_getcode", "点击获取验证码");
			// The number is checked before any request: empty input and lengths other than 11 are
			// rejected, then StringHelper.isPhoneCDMAValid decides the format.
			userName = userNameView.getText().toString();
			if (StringHelper.isNullOrEmpty(userName)) {
				showTipError(userNameView, "手机号不能为空");
				return;
			}
			
			if (userName.length() != 11) {
				showTipError(userNameView, "您填写的手机号不符合规则");
				return;
			}
			
			if(StringHelper.isPhoneCDMAValid(userName))
			{
				/*重新倒计时*/
				time.start();
				verficationBtn.setEnabled(false);
				// Reset before the request so that an earlier code stops matching in checkInfo,
				// and so that generateCode's loop, which only runs while the value is below 99999,
				// draws a fresh number.
				versionCode = 0;
				// Remembers which number the code belongs to; checkInfo refuses the code if the
				// phone field is changed afterwards.
				codePhone = userName;
				sendPhoneRegisteredReq();
			} else {
				showToast("抱歉，您输入的手机号格式不正确");
				return;
			}
			break;
		case R.id.title_right_tv:/*右上的注册*/
			openActivity(RegisterActivity.class);
			break;
		default:
			break;
		}
	}
	

   /*产生随机验证码*/
	public void generateCode(){
		// Draws from 0 to 999999 until the value is at least 99999, e.g. a draw of 4321 repeats
		// and a draw of 523871 stops, so the result lies between 99999 and 999999. If versionCode
		// is already 99999 or more the loop does not run, which is why the click handler zeroes it
		// first.
		SecureRandom random = new SecureRandom();
		while(versionCode < 99999)
		{
			versionCode = random.nextInt(1000000);
		}
		
	}
	/*重新获取验证码*/
	private void sendSMSCodeReq() {
		// Called from the handler after the registered check; every failure path, including no
		// network, posts SMS_SEND_FAILED, which stops the countdown and re-enables the button.
		if (isConnNet(this)) {
			new Thread(){
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initCodeParams(codePhone,versionCode,"android")));
					String result = HttpPostHelper
							.download("sendSMSCode", params);
					if (StringHelper.isNullOrEmpty(result)) {
						mHandler.sendEmptyMessage(SMS_SEND_FAILED);
						return;
					}
					String status = "0";
					try {
						JSONObject jo = new JSONObject(result);
						status = jo.optString("status");
						// Status "100" means sent, "200" maps to SMS_DATA_WRONG, and "-100", any
						// other value or a JSON parse error map to SMS_SEND_FAILED.
						if (!StringHelper.isNullOrEmpty(status)
								&& status.equals("100")) {
							mHandler.sendEmptyMessage(SMS_SEND_SUCCESS);
						} else if (!StringHelper.isNullOrEmpty(status)
								&& status.equals("-100")) {
							mHandler.sendEmptyMessage(SMS_SEND_FAILED);
						}else if (!StringHelper.isNullOrEmpty(status)
								&& status.equals("200")) {
							mHandler.sendEmptyMessage(SMS_DATA_WRONG);
						}
						else{
							mHandler.sendEmptyMessage(SMS_SEND_FAILED);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(SMS_SEND_FAILED);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(SMS_SEND_FAILED);
		}
	}

	/**
	 * The locally generated code is sent as "code" together with the phone and an action string
	 * from resources, so the server is asked to text exactly this value.
	 */
	private String initCodeParams(String userPhone,int versionCode,String mobileType) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userPhone", userPhone);
			jo.put("code", versionCode);
			jo.put("appName", getResources().getString(R.string.app_name));
			jo.put("smsCodeAction", getResources().getString(R.string.smsCodeAction_forget));
			jo.put("mobileType",mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
	/*验证并提交找回密码请求*/
	private void checkInfo() {
		// The password is not trimmed, so spaces count toward its length.
		userPass = passWordView.getText().toString();
		userName = userNameView.getText().toString();
		if (StringHelper.isNullOrEmpty(userName)) {
			showTipError(userNameView, "请输入手机号");
			return;
		}
		if (StringHelper.isNullOrEmpty(userPass)) {
			showTipError(passWordView, "请输入密码");
			return;
		}

		// The range 6 to 16 is inclusive, e.g. 5 or 17 characters are refused.
		if (userPass.length() < 6 || userPass.length() > 16) {
			showTipError(passWordView, "请输入6到16位密码");
			return;
		}
		
		/*验证码的值，无法解析时视为不正确*/
		int inputCode = -1;
		try {
			// Empty or non-numeric input falls back to -1, which never equals a generated code, so
			// it fails the check below.
			inputCode = Integer.valueOf(versionCodeEdit.getText().toString());
		} catch (NumberFormatException e) {
			inputCode = -1;
		}
		// Three conditions refuse the submit: no code generated since the last request (0), a
		// phone field that no longer equals codePhone, or a typed code that differs from the
		// generated one.
		if(versionCode==0 || !userName.equals(codePhone) || !(versionCode==inputCode))
		{
			showToast("抱歉，输入的验证码过期或不正确");
			return;
		}else{/*验证码正确*/
			passWordView.setEnabled(true);
		}

		sendResetPassReq();
		
	}

	private void sendResetPassReq() {
		if (isConnNet(this)) {
			showLoadingDialog("重置密码中...");

			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initParams(userName,userPass,"android")));
					String result = HttpPostHelper.download("resetPassword",
							params);
					// Status "100" posts 1000 (reset done) and "200" posts 1001 (no such user); an
					// empty response, "-100", any other value and a JSON parse error all post
					// 1002.
					if (StringHelper.isNullOrEmpty(result)) {
						mHandler.sendEmptyMessage(1002);
						return;
					}
					String status = "0";
					try {
						JSONObject jo = new JSONObject(result);
						status = jo.optString("status");
						if (!StringHelper.isNullOrEmpty(status)
								&& status.equals("100")) {
							mHandler.sendEmptyMessage(1000);
						} else if (!StringHelper.isNullOrEmpty(status)
								&& status.equals("200")) {
							mHandler.sendEmptyMessage(1001);
						}else if (!StringHelper.isNullOrEmpty(status)
								&& status.equals("-100")) {
							mHandler.sendEmptyMessage(1002);
						}else{
							mHandler.sendEmptyMessage(1002);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(1002);
					}
				}
			}.start();
		} else {
			// No network posts 2001, which only shows a toast; no loading dialog was opened on
			// this path.
			mHandler.sendEmptyMessage(2001);
		}
	}
	
	private String initParams(String userPhone,String passWord,String mobileType) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userPhone", userPhone);
			jo.put("newPassword", passWord);
			jo.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * Reads the userName field set by the click handler. Status "100" posts PHONE_UNREGISTERED and
	 * "200" posts PHONE_REGISTERED, and only PHONE_REGISTERED leads on to generating and sending a
	 * code.
	 */
	private void sendPhoneRegisteredReq() {
		if (isConnNet(this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initPhoneRegisterParams(userName,"android")));
					String result = HttpPostHelper
							.download("getPhotoState", params);
					if (StringHelper.isNullOrEmpty(result)) {
						mHandler.sendEmptyMessage(1002);
						return;
					}
					String status = "0";
					try {
						JSONObject jo = new JSONObject(result);
						status = jo.optString("status");
						if (!StringHelper.isNullOrEmpty(status)
								&& status.equals("100")) {
							mHandler.sendEmptyMessage(PHONE_UNREGISTERED);
						} else if (!StringHelper.isNullOrEmpty(status)
								&& status.equals("-100")) {
							mHandler.sendEmptyMessage(1002);
						}else if (!StringHelper.isNullOrEmpty(status)
								&& status.equals("200")) {
							mHandler.sendEmptyMessage(PHONE_REGISTERED);
						}
						else{
							mHandler.sendEmptyMessage(1002);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(1002);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(2001);
		}
	}

	private String initPhoneRegisterParams(String userPhone,String mobileType) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userPhone", userPhone);
			jo.put("mobileType",mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
	
	/**
	 * Created on the main thread together with the activity, so replies from the worker threads
	 * and from the SMS receiver are handled here and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				dismissLoadingDialog();
				showToast("重置密码成功~", 0);
				// On success the stored password under settings is cleared, and LoginActivity is
				// opened with flag 2 before this screen finishes.
				setStringSharedPreferences("settings", "password", "");
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 2);
				openActivity(LoginActivity.class,bundle);
				defaultFinish();
				break;
			case 1001:
				dismissLoadingDialog();
				showToast("重置失败,不存在该用户", 0);
				break;
				
			case 1002:
				dismissLoadingDialog();
				showToast("重置异常,请稍后再试~", 0);
				break;
				
			case PHONE_REGISTERED:
				/*手机号已注册，生成并发送验证码*/
				generateCode();
				sendSMSCodeReq();
				break;
			case PHONE_UNREGISTERED:
				showToast("您输入的手机号不存在~");
				// Cancelling the countdown and restoring the button lets the user request a code
				// again at once instead of waiting for onFinish.
				time.cancel();
				verficationBtn.setText("重新获取");
				verficationBtn.setEnabled(true);
				verficationBtn.setClickable(true);
				break;
			case 2001:
				showToast("网络异常,请检查下网络", 0);
				break;
			case SMS_SEND_FAILED:
				showToast("验证码发送失败,请稍后再试~");
				time.cancel();
				verficationBtn.setText("重新获取");
				verficationBtn.setEnabled(true);
				verficationBtn.setClickable(true);
				break;
			case SMS_CONTET:
				// Puts the code taken from the incoming SMS into the code box.
				versionCodeEdit.setText(strContent);
				break;
			case SMS_DATA_WRONG:
				showToast("手机格式不正确");
				break;
			default:
				break;
			}
		}
	};
	
	/*读取短信内容*/
	// intent filter for the SMS broadcast receiver
	private IntentFilter filter2;
	private BroadcastReceiver smsReceiver;

	/**
	 * Listens for incoming SMS at the highest priority while this screen exists; it is registered
	 * once from onCreate and unregistered in onDestroy.
	 */
	private void readSMSContent() {
		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each PDU in the extras is one SMS part and is parsed separately. Every part that
				// has a sender and contains a code overwrites strContent and posts SMS_CONTET, so
				// the last such part wins.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					Log.d("logo", "message received");
					// 短信的发送号码
					String from = sms.getOriginatingAddress();
					Log.d("logo", "from     " + from);
					
					// 发送号码不为空时从短信内容中截取验证码
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);

						if (!TextUtils.isEmpty(code)) {
							strContent = code;

							mHandler.sendEmptyMessage(SMS_CONTET);
						}
					}
				}

			}

		};
		// 注册广播接收者，一旦手机有短信过来就会调用onReceive方法
		registerReceiver(smsReceiver, filter2);
	}
	
	/**
	 * Returns the first run of exactly six digits that does not touch other digits, or null for
	 * empty text or no match; e.g. "code 482915, valid" gives "482915" while "1234567" gives null.
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
	
	/*定义一个倒计时的内部类*/
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		/*计时完*/
		@Override
		public void onFinish() {
			// When the countdown runs out, the button becomes usable again without waiting for any
			// request result.
			verficationBtn.setText("重新验证");
			verficationBtn.setEnabled(true);
			verficationBtn.setClickable(true);
		}

		/*计时过程,用于显示多少时长*/
		@Override
		public void onTick(long millisUntilFinished) {//参数millisUntilFinished为剩余时间
			// Keeps the button unclickable on every tick; the label shows whole seconds by integer
			// division, e.g. 42700 ms remaining shows 42.
			verficationBtn.setClickable(false);
		   //millisUntilFinished是毫秒为单位，除以1000表示秒。
			verficationBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed here, and the countdown is cancelled so
		// its callbacks stop updating the button of a destroyed screen.
		super.onDestroy();
		/*APP关闭广播接收*/
		unregisterReceiver(smsReceiver);
		
		cancelTime();
	}
	
	private void cancelTime(){
		if(time!=null){
			time.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the analytics visit
		// is paired.
		MobclickAgent.onPageStart("找回密码");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("找回密码");
		MobclickAgent.onPause(this);
	}
}
