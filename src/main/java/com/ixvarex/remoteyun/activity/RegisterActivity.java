/*
 * Drives phone-number registration: a user asks for an SMS code, the screen checks that the number
 * is not yet registered, makes a six-digit-range code locally and asks the server to text it, then
 * later compares the typed code with the one it made before sending the register request. Each
 * network call runs on its own background thread and reports back only through integer message
 * codes to mHandler, which does all UI work on the main thread. Shared fields such as userPhone,
 * codePhone, versionCode and the area codes carry state between the click handlers, the worker
 * threads and the handler. An SMS broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, pulls a six-digit run out of incoming messages and fills it into the code field.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.UserRegisterInfo;
import com.ixvarex.remoteyun.city_widget.CityPicker;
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
 * 注册页面
 * 
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private TextView mTextView = null;
	private Button registerBtn = null;
	String userPhone = "";// 用户名
	String userPass = "";// 用户密码
	EditText userPhoneView = null;
	EditText userPassView = null;
	/**
	 * Replaced by the parsed server reply on the register worker thread before message 1000 is
	 * posted.
	 */
	UserRegisterInfo registerInfo = new UserRegisterInfo();
	EditText versionCodeEdit = null;
	CheckBox checkBox = null;
	// 手机号已被注册时的提示框
	Dialog findPassDialog = null;
	View findPassDialogView = null;
	LinearLayout rootLayout;

	TextView agreement = null;
	private PopupWindow morePopubWin;

	/**
	 * These what-values share mHandler with SMS_SEND_FAILED, SMS_SEND_SUCCESS, SMS_CONTET and the
	 * literal codes 1000, 1001, 1002 and 2001, so each must stay distinct from all the others.
	 */
	public static final int SMS_DATA_WRONG = 2;
	public static final int PHONE_REGISTERED = 3;
	public static final int PHONE_UNREGISTERED = 4;

	public static final int SMS_SEND_FAILED = 0;// 发送失败
	public static final int SMS_SEND_SUCCESS = 1;// 发送成功
	private BroadcastReceiver smsReceiver;// 注册广播接收者，用于获取短信
	private IntentFilter filter2;
	/**
	 * Matches a run of exactly six digits not touching another digit: in "code 123456, valid" it
	 * finds "123456", while "1234567" yields no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";// 正则表达式
	/**
	 * Must not collide with any other what-value handled by mHandler.
	 */
	private final int SMS_CONTET = 0x007e7;// 短信内容
	/**
	 * Written by the SMS receiver and read by the handler when SMS_CONTET arrives.
	 */
	private String strContent = "";
	Button btnGetVerificationCode;
	/**
	 * Counts down 60 seconds after a code request, keeping the request button unclickable
	 * meanwhile.
	 */
	private TimeCount time;// TimeCount继承自CountDownTimer
	/**
	 * False while the password is plainly shown; each tap on the eye layout flips it.
	 */
	boolean isSwitchPass = false;
	private ImageView eyesBtn;
	private RelativeLayout eyesLayout;
	Button selectAreaBtn=null;
	
	/* 关于布局相关内容 */
	LayoutInflater mInflater;
	private Button cancelBtn = null;
	private Button confirmBtn = null;
	private EditText areaEditText=null;
	private CityPicker cityPicker;
	/**
	 * Empty until the area picker is confirmed; each holds the picker code with its first two
	 * characters removed and goes into the register request.
	 */
	String provinceCode="";
	String cityCode="";
	String counyCode="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_register);
		rootLayout = (LinearLayout) findViewById(R.id.layout_);
		// Touching the background hides the soft keyboard through onTouch.
		rootLayout.setOnTouchListener(this);
		initTopBar();
		initWidget();
		initLoginDialog();
		// Registers the SMS receiver; it must stay paired with the unregisterReceiver call in
		// onDestroy.
		readSMSContent();
	}

	private void initWidget() {
		mInflater = LayoutInflater.from(this);
		selectAreaBtn=(Button)findViewById(R.id.btn_select_area);
		selectAreaBtn.setOnClickListener(this);
		areaEditText=(EditText)findViewById(R.id.edittext_area);		
		eyesLayout = (RelativeLayout) findViewById(R.id.layout_eyes);
		eyesLayout.setOnClickListener(this);
		eyesBtn = (ImageView) findViewById(R.id.image);
		agreement = (TextView) findViewById(R.id.textview_agreement);
		agreement.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		// Checked before the listener is attached, so the listener does not fire at start and the
		// register button keeps its layout state.
		checkBox.setChecked(true);
		registerBtn = (Button) findViewById(R.id.btn_register);
		registerBtn.setOnClickListener(this);
		versionCodeEdit = (EditText) findViewById(R.id.edittext_version_code);
		userPhoneView = (EditText) findViewById(R.id.edittext_login_username);// 设置用户名
		userPassView = (EditText) findViewById(R.id.edittext_login_password);// 设置密码
		// The password field starts with its text visible; the eye toggle switches input types
		// from here.
		userPassView
				.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		btnGetVerificationCode = (Button) findViewById(R.id.btn_get_verification_code);
		btnGetVerificationCode.setOnClickListener(this);
		// 60000 ms total with a tick each 1000 ms.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unticking the agreement box disables registration until it is ticked again.
				if (isChecked == true) {
					registerBtn
							.setBackgroundResource(R.drawable.btn_exit_logout);
					registerBtn.setEnabled(true);
				} else {
					registerBtn.setBackgroundColor(getResources().getColor(R.color.activity_back_color));
					registerBtn.setEnabled(false);
				}
			}
		});
	}

	// 设置头部
	private void initTopBar() {
		mTextView = (TextView) findViewById(R.id.textview_public_top_title);
		mTextView.setText("手机注册");
	}

	// 用于显示用户已经注册了。
	private void initLoginDialog() {
		// Built once and reused whenever the server reports the number as registered; it cannot be
		// dismissed except by its two buttons.
		findPassDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_buy_course, null, false);
		TextView payInfo = ((TextView) findPassDialogView
				.findViewById(R.id.dialog_price));
		payInfo.setText("手机号已经被注册\n快去找回密码吧！");
		Button dialogConfirm = ((Button) findPassDialogView
				.findViewById(R.id.btn_dialog_buy_confirm));
		dialogConfirm.setText("去登录吧！");
		dialogConfirm.setOnClickListener(this);
		Button dialogCancel = ((Button) findPassDialogView
				.findViewById(R.id.btn_dialog_buy_cancel));
		dialogCancel.setText("找回密码");
		dialogCancel.setOnClickListener(this);
		findPassDialog = new Dialog(this, R.style.dialog);
		findPassDialog.setContentView(findPassDialogView);
		findPassDialog.setCancelable(false);
		findPassDialog.setCanceledOnTouchOutside(false);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = findPassDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full display width.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		findPassDialog.getWindow().setAttributes(p); // 设置生效
	}

	/** 点击返回按钮结束掉本地activity */
	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Valid input starts a chain: the button is disabled and the timer started, then the
		// registered-check request runs, and only an unregistered result leads to a code being
		// made and sent.
		case R.id.btn_get_verification_code:
			MobclickAgent.onEvent(RegisterActivity.this, "user_getcode", "点击获取验证码");
			userPhone = userPhoneView.getText().toString();
			if (StringHelper.isNullOrEmpty(userPhone)) {
				showTipError(userPhoneView, "手机号不能为空");
			} else if (userPhone.length() != 11) {
				showTipError(userPhoneView, "手机号必须为11位数字");
			} else {
				if (!StringHelper.isPhoneCDMAValid(userPhone)) {
					showToast("抱歉，您输入的手机号格式不正确");
				} else {
					btnGetVerificationCode.setEnabled(false);
					time.start();
					// Reset to zero so generateCode loops and makes a fresh code; it also makes
					// checkInfo reject any code until the new one exists.
					versionCode = 0;
					// Binds the code to this number so checkInfo rejects registration under a
					// different phone.
					codePhone = userPhone;
					sendPhoneRegisteredReq();// 判断手机是否已经被注册过了。
				}
			}
			break;
		case R.id.layout_eyes:
			// First tap masks the password and shows the pressed eye; the next tap makes it
			// visible again.
			if (isSwitchPass == false) {
				eyesBtn.setImageResource(R.drawable.eyes_pressed);
				userPassView.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				isSwitchPass = true;
			} else {
				eyesBtn.setImageResource(R.drawable.eyes_normal);
				userPassView
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				isSwitchPass = false;
			}
			break;
		case R.id.btn_select_area:
	        // Creates the picker window on first use, or dismisses the existing one, before
	        // showing it centred.
	        initMoreWindow();//添加层的显示
            morePopubWin.showAtLocation(rootLayout,
                    Gravity.CENTER, 0, 0);
		break;
		case R.id.btn_register:
			MobclickAgent.onEvent(RegisterActivity.this, "user_register",
					"点击立即注册");
			checkInfo();// 先检查用户输入信息
			break;
		case R.id.textview_agreement:
			openActivity(AgreementActivity.class);// 服务协议的地址
			break;
		case R.id.btn_dialog_buy_cancel:
			findPassDialog.dismiss();// 找回密码功能
			openActivity(FindPassWordActivity.class);
			defaultFinish();
			break;
		case R.id.btn_dialog_buy_confirm:
			findPassDialog.dismiss();
			openActivity(LoginActivity.class);
			defaultFinish();
			break;
		case R.id.btn_dialog_cancel:
			morePopubWin.dismiss();
			break;
		case R.id.btn_dialog_confirm:
			areaEditText.setText(cityPicker.getCity_string());
			// Each picker code loses its first two characters, so a six-character code keeps its
			// last four.
			provinceCode=cityPicker.getProvince_code_string().substring(2,cityPicker.getProvince_code_string().length());
			cityCode=cityPicker.getCity_code_string().substring(2,cityPicker.getCity_code_string().length());
			counyCode=cityPicker.getCouny_code_string().substring(2,cityPicker.getCouny_code_string().length());
			morePopubWin.dismiss();
			break;
		default:
			break;
		}
	}

	int versionCode = 0;// 请求的验证码
	String codePhone = "";// 获取验证码的手机号

	/**
	 * 生成一个随机数
	 */
	public void generateCode() {
		// Redraws until the value is at least 99999, so the result lies between 99999 and 999999;
		// it only draws when versionCode starts below 99999, which the click handler ensures by
		// setting it to zero.
		while (versionCode < 99999) {
			versionCode = new SecureRandom().nextInt(1000000);// 生成的密码值
		}
	}

	/**
	 * 发送验证码验证手机，说明手机还没被注册，可以发送验证码和注册。
	 */
	private void sendSMSCodeReq() {
		// Sends codePhone and versionCode; status 100 maps to success, 200 to a bad phone format,
		// and -100, any other status, an empty reply, unparsable JSON or no network to failure.
		if (isConnNet(RegisterActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
					valuePairs.add(new BasicNameValuePair("params",
							initCodeParams(codePhone, versionCode, "android")));
					String result = HttpPostHelper
							.download("sendSMSCode", valuePairs);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject obj = new JSONObject(result);
							String status = obj.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								mHandler.sendEmptyMessage(SMS_SEND_SUCCESS); // 获取验证码
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								mHandler.sendEmptyMessage(SMS_SEND_FAILED); // 获取失败
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								mHandler.sendEmptyMessage(SMS_DATA_WRONG); // 手机格式不正确
							} else {
								mHandler.sendEmptyMessage(SMS_SEND_FAILED); // 获取失败
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(SMS_SEND_FAILED); // 获取失败
						}
					} else {
						mHandler.sendEmptyMessage(SMS_SEND_FAILED); // 获取失败
					}
				}
			}.start();

		} else {
			mHandler.sendEmptyMessage(SMS_SEND_FAILED);
		}
	}

	/**
	 * @param phone
	 *            用户名/手机号
	 * @param code
	 *            验证码
	 * @param type
	 *            类型
	 * @return
	 */
	private String initCodeParams(String phone, int code, String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userPhone", phone);
			// The code is sent as a JSON number, matching the int that checkInfo compares with.
			jsonObject.put("code", code);
			jsonObject.put("appName", getResources().getString(R.string.app_name));
			jsonObject.put("smsCodeAction", getResources()
					.getString(R.string.smsCodeAction_register));
			jsonObject.put("mobileType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 发送注册请求
	 */
	private void sendRegisterReq() {
		// Shows the loading dialog and disables the register button; every outcome message except
		// 1000's follow-up re-enables it.
		if (isConnNet(RegisterActivity.this)) {
			showLoadingDialog("正在注册中...");
			registerBtn.setEnabled(false);
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(
							userPhone, userPass, "android")));
					String result = HttpPostHelper.download(
							"userNewSpecificRegister", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject obj = new JSONObject(result); 
							String status = obj.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								// Status 100 means success; 200 means the number is already
								// registered; anything else counts as a failed request.
								registerInfo = registerInfo.toParse(result);// 解析结果
								mHandler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200"))// 手机号已经被注册过了
							{
								mHandler
										.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								mHandler.sendEmptyMessage(1002);
							} else {
								mHandler.sendEmptyMessage(1002);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(1002);
						}
					} else {
						mHandler.sendEmptyMessage(1002);
					}
				}
			}.start();

		} else {
			// No loading dialog was shown on this path, so 2001 only re-enables the button and
			// shows a toast.
			mHandler.sendEmptyMessage(2001);
		}
	}

	/**
	 * @param phone
	 *            用户名/手机号
	 * @param password
	 *            密码
	 * @param type
	 *            类型
	 * @return
	 */
	private String initParams(String phone, String password, String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userPhone", phone);
			jsonObject.put("passWord", password);
			jsonObject.put("versionIdentifiers", getResources().getString(
					R.string.versionIdentifiers));
			jsonObject.put("provinceId", provinceCode);
			jsonObject.put("cityId", cityCode);
			jsonObject.put("areaId", counyCode);
			jsonObject.put("mobileType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 注册用户，检查用户输入的信息。
	 */
	private void checkInfo() {
		// Checks run in order: phone present, password present, password length 6 to 16 after
		// trimming, code entered, code matches, area chosen; the first failure stops the rest.
		userPhone = userPhoneView.getText().toString().trim();
		userPass = userPassView.getText().toString().trim();
		if (StringHelper.isNullOrEmpty(userPhone)) {
			showTipError(userPhoneView, "请输入用户名/手机号");
		} else if (StringHelper.isNullOrEmpty(userPass)) {
			showTipError(userPassView, "请输入密码");
		} else if (userPass.length() < 6 || userPass.length() > 16) {
			showTipError(userPassView, "请输入6到16位密码");
		} else {
			if (!StringHelper.isNullOrEmpty(versionCodeEdit.getText()
					.toString())) {
				// Rejects when no code was made yet, when the number changed since the request, or
				// when the typed value differs, e.g. generated 123456 with typed "123456" passes.
				if (versionCode == 0 || !userPhone.equals(codePhone)
						|| versionCode != Integer.valueOf(versionCodeEdit.getText()
						.toString())) {
					showToast("抱歉，输入的验证码过期或不正确");
				} else if(areaEditText.getText().toString().length()==0){
					showToast("抱歉，请您选择区域");
				}else {
					sendRegisterReq();
				}
			} else {
				showToast("抱歉，请输入验证码~");
			}
		}
	}

	/***
	 * 发送手机号是否被注册过的请求
	 */
	private void sendPhoneRegisteredReq() {
		// Status 100 means the number is free and leads to code generation; 200 shows the
		// registered dialog; other replies map to 1002, and no network to 2001.
		if (isConnNet(RegisterActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
					valuePairs.add(new BasicNameValuePair("params",
							initPhoneRegisterParams(userPhone, "android")));
					String result = HttpPostHelper.download("getPhotoState",
							valuePairs);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject obj = new JSONObject(result);
							String status = obj.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								// 表示该手机号没有被注册，可以发送验证码
								mHandler.sendEmptyMessage(PHONE_UNREGISTERED);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								// 请求异常
								mHandler.sendEmptyMessage(1002); // 获取失败
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								// 表示该手机号已经被注册
								mHandler.sendEmptyMessage(PHONE_REGISTERED);
							} else {
								// 请求异常
								mHandler.sendEmptyMessage(1002);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// 请求异常
							mHandler.sendEmptyMessage(1002);
						}
					} else {
						// 请求异常
						mHandler.sendEmptyMessage(1002);

					}
				}
			}.start();

		} else {
			mHandler.sendEmptyMessage(2001);
		}
	}

	private String initPhoneRegisterParams(String phone, String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userPhone", phone);
			jsonObject.put("mobileType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/** 自动读取短信内容 */
	private void readSMSContent() {
		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter2.setPriority(Integer.MAX_VALUE);

		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each SMS_RECEIVED broadcast carries raw PDUs under "pdus", one per message part.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 短信的手机号。
					String from = sms.getOriginatingAddress();
					Log.d("logo", "from     " + from);
					// 短信内容的解析
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);// 调用短信内容
						if (!TextUtils.isEmpty(code)) {
							strContent = code;
							mHandler.sendEmptyMessage(SMS_CONTET);
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, filter2);
	}

	// 短信内容匹配
	private String patternCode(String patternContent) {
		// Returns null for empty text or when no standalone six-digit run exists.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate and stops the countdown so its callbacks no
		// longer touch the views.
		unregisterReceiver(smsReceiver);
		cancelTime();
	}

	private void cancelTime() {
		if (time != null) {
			time.cancel();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs every message
	 * there, letting worker threads update views only through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed code send changes nothing on screen; SMS_SEND_SUCCESS reaches the default
			// branch and is ignored too.
			case SMS_SEND_FAILED:
				break;
			case SMS_DATA_WRONG:
				showToast("手机格式不正确");
				break;
			case SMS_CONTET:
				versionCodeEdit.setText(strContent);
				break;
			// The number is taken, so the countdown stops, the button is re-enabled with a retry
			// label and the dialog offers login or password recovery.
			case PHONE_REGISTERED:
				btnGetVerificationCode.setEnabled(true);// 获取验证码的按键重新启用。
				btnGetVerificationCode.setText("重新获取");
				time.cancel();
				findPassDialog.show();// 表示该手机号已经被注册过。
				break;
			// Runs on the main thread after the registered check, so generateCode and the send see
			// the versionCode set by the click.
			case PHONE_UNREGISTERED:
				generateCode(); // 产生新的验证码
				sendSMSCodeReq(); // 发送验证码
				break;
			case 1000:
				dismissLoadingDialog();
				registerBtn.setEnabled(true);
				showToast("恭喜您！注册成功~", Toast.LENGTH_SHORT);
				// Saves the phone under "settings" and opens login with flag 2 before closing this
				// screen.
				setStringSharedPreferences("settings", "userPhone",
						userPhone);
				Bundle bundle1 = new Bundle();
				bundle1.putInt("flag", 2);
				openActivity(LoginActivity.class, bundle1);
				defaultFinish();
				break;
			case 1001:

				dismissLoadingDialog();
				registerBtn.setEnabled(true);
				showToast("很遗憾，手机号已经被注册", Toast.LENGTH_SHORT);

				break;
			case 1002:

				dismissLoadingDialog();
				registerBtn.setEnabled(true);
				showToast("请求异常,请您稍后再试~", Toast.LENGTH_SHORT);

				break;
			// Shared by the register and registered-check paths when no network is found.
			case 2001:
				registerBtn.setEnabled(true);
				showToast("网络异常,请您检查下网络", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * The button text shows whole seconds left, e.g. 59000 ms remaining shows "59秒".
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetVerificationCode.setText("重新验证");
			btnGetVerificationCode.setEnabled(true);
			btnGetVerificationCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetVerificationCode.setClickable(false);
			btnGetVerificationCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册账号"); // 统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册账号");
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	// 显示地区选择
		private void initMoreWindow() {
			// Only the first call builds the window, so the picker keeps its last selection
			// between openings.
			if (morePopubWin != null) {
				morePopubWin.dismiss();
			} else {
				View popubWindow = mInflater.inflate(
						R.layout.popwindow_city_select, null);
				cityPicker = (CityPicker)popubWindow.findViewById(R.id.citypicker);
				cancelBtn = (Button) popubWindow.findViewById(R.id.btn_dialog_cancel);
				cancelBtn.setOnClickListener(this);
				confirmBtn = (Button) popubWindow.findViewById(R.id.btn_dialog_confirm);
				confirmBtn.setOnClickListener(this);
				// 创建PopupWindow实例
				morePopubWin = new PopupWindow(popubWindow,ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// 点击其他地方消失
				morePopubWin.setFocusable(true);
				morePopubWin.setOutsideTouchable(true);
				// A transparent background, together with focus and outside-touch, lets a tap
				// outside close the window.
				ColorDrawable dw = new ColorDrawable(0x00);
				morePopubWin.setBackgroundDrawable(dw);
			}
		}

}
