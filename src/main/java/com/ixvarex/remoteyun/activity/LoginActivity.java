/*
 * Signs the user in, either with a phone number and password or through a QQ or WeChat
 * authorization. Each button click starts a worker thread that posts a JSON parameter string to
 * the server and turns the reply's status into a message code for mHandler. mHandler runs on the
 * main thread, where it dismisses the loading dialog and reports errors. On success it logs into
 * the chat server, rewrites the "settings" preferences from the parsed reply and picks the next
 * screen from the launch flag and the user's area and certification data. A plain login with no
 * special flag first fetches promotion info on another thread, which returns as message 10 and
 * ends in openNewActivity.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bidaround.ytcore.login.AuthListener;
import cn.bidaround.ytcore.login.AuthLogin;
import cn.bidaround.ytcore.login.AuthUserInfo;
import cn.bidaround.ytcore.util.YtToast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.MyReceiver;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.Auth;
import com.ixvarex.remoteyun.bean.UserLoginInfo;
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
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes posted to mHandler. The worker threads and the auth listener only send these
	 * codes, and all UI and preference work happens in handleMessage.
	 */
	private final int LOGIN_SUCCESS = 1001;// 登录成功
	private final int LOGIN_EXCEPTION = 1000;// 登录异常
	private final int PASSWORD_ERROR = 1002;// 密码错误
	private final int USER_IS_NOT_EXISTS = 1003;// 用户不存在
	private final int NETWORK_ERROR = 1004;// 网络异常
	private final int AUTH_SUCCESS = 1005;// 授权成功
	private final int REQ_AUTH_INTERFACE_SUCCESS = 2001;// 授权登录接口调用成功
	private final int REQ_AUTH_INTERFACE_FAILED = 2002;// 授权登录接口调用失败
	TextView registerTextView = null;
	ImageView returnLogo = null;
	TextView forgetPassword;
	Button loginBtn = null;

	/**
	 * Prefilled from saved preferences in onCreate and replaced by the trimmed field text in
	 * checkInfo. The login thread then reads them, and the handler writes the password back to
	 * preferences after success.
	 */
	private String userName = "", password = "";

	/**
	 * Filled by authListener and read by sendAuthReq when it builds the authorization request.
	 */
	String authoType;
	String openId;

	private CheckBox checkbox_keep;
	private EditText edittext_login_username;
	private EditText edittext_login_password;
	/**
	 * Replaced by the parsed server reply on a plain-login success. The handler and
	 * openNewActivity read its fields afterwards.
	 */
	private UserLoginInfo info = new UserLoginInfo();
	/**
	 * Mirrors the checkbox and is saved back to preferences after either login path, so the next
	 * launch knows whether to refill the password field.
	 */
	private boolean keepPassword = false;
	private SharedPreferences.Editor settingEditor;
	SharedPreferences sp;

	TextView qqAuthBtn = null;
	TextView weixinAuthBtn = null;
	Auth auth = new Auth();
	/**
	 * Nickname and avatar URL from the authorizing platform, stored as the user's name and photo
	 * after an authorization login.
	 */
	String platformNickName = "";
	String platformHeadUrl = "";
	Bundle bundle = new Bundle();
	/**
	 * Route selector taken from the launch extras. It stays 0 when there are no extras or no
	 * "flag" key, and the handler branches on values 1 to 4 after login.
	 */
	int flag = 0;
	private UserDao userDao = null;
	private boolean isWaitingExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(LoginActivity.this);
		setContentView(R.layout.activity_login);
		userDao = new UserDao(LoginActivity.this);
		// sp and settingEditor both point at the "settings" file, so a commit through the editor
		// is seen by sp.contains in the success handler.
		sp = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getInt("flag");
		}
		// 保存数据实体
		settingEditor = getSharedPreferences("settings", Context.MODE_PRIVATE)
				.edit();
		// Read before initView so the fields can be prefilled. A false keepPassword leaves the
		// password field blank even when a password is stored.
		keepPassword = getBooleanSharePreferences("settings", "keepPassword");
		userName = getStringSharePreferences("settings", "userPhone");
		password = getStringSharePreferences("settings", "password");
		initView();
	}

	/**
	 * Binds the views, fills the username and, when keepPassword is set, the password from the
	 * values loaded in onCreate, and routes clicks to onClick.
	 */
	private void initView() {
		loginBtn = (Button) findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(this);

		forgetPassword = (TextView) findViewById(R.id.textview_forget_password);
		registerTextView = (TextView) findViewById(R.id.title_right_login);
		returnLogo = (ImageView) findViewById(R.id.return_image);
		returnLogo.setOnClickListener(this);

		checkbox_keep = (CheckBox) findViewById(R.id.checkbox_keep);
		edittext_login_username = (EditText) findViewById(R.id.edittext_login_username);
		edittext_login_password = (EditText) findViewById(R.id.edittext_login_password);
		edittext_login_username.setText("" + userName);
		if (keepPassword) {

			edittext_login_password.setText("" + password);
		} else {
			edittext_login_password.setText("");
		}
		checkbox_keep.setChecked(keepPassword);

		registerTextView.setText("手机注册");
		registerTextView.setVisibility(View.VISIBLE);

		forgetPassword.setOnClickListener(this);
		registerTextView.setOnClickListener(this);

		checkbox_keep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the field changes here. The value reaches preferences when a login
				// succeeds.
				keepPassword = isChecked;
			}
		});

		qqAuthBtn = (TextView) findViewById(R.id.btn_auth_qq);
		qqAuthBtn.setOnClickListener(LoginActivity.this);
		weixinAuthBtn = (TextView) findViewById(R.id.btn_auth_weixin);
		weixinAuthBtn.setOnClickListener(LoginActivity.this);
	}

	private void sendLoginReq() {
		// When offline, no thread is started and the handler only shows a toast.
		if (!isConnNet(LoginActivity.this)) {

			mHandler.sendEmptyMessage(NETWORK_ERROR);
			return;
		}

		showLoadingDialog("正在登录中...");
		// The HTTP call runs off the main thread. Results reach the UI only through mHandler
		// messages, because this thread must not touch views.
		new Thread() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The whole request is one form field named "params" that holds the JSON string
				// from initParams, with the device id and the fixed "android" type.
				params.add(new BasicNameValuePair("params", initParams(
						userName, password, getDeviceId_2(), "android")));
				String result = HttpPostHelper.download("userSpecificLogin",
						params);

				// An empty reply, unparsable JSON, status "-100" and any unknown status all end as
				// LOGIN_EXCEPTION. Only "100" parses the body into info.
				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.optString("status");
						if (!StringHelper.isNullOrEmpty(code)
								&& code.equals("100")) {
							// info is assigned before the message is sent, so the handler sees the
							// parsed fields when it handles LOGIN_SUCCESS.
							info = info.toParse(result);
							mHandler.sendEmptyMessage(LOGIN_SUCCESS);

						} else if (!StringHelper.isNullOrEmpty(code)
								&& code.equals("200")) {
							// 密码错误
							mHandler.sendEmptyMessage(PASSWORD_ERROR);
						} else if (!StringHelper.isNullOrEmpty(code)
								&& code.equals("300")) {
							// 用户不存在
							mHandler.sendEmptyMessage(USER_IS_NOT_EXISTS);
						} else if (!StringHelper.isNullOrEmpty(code)
								&& code.equals("-100")) {
							mHandler.sendEmptyMessage(LOGIN_EXCEPTION);
						} else {
							mHandler.sendEmptyMessage(LOGIN_EXCEPTION);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(LOGIN_EXCEPTION);
					}

				} else {
					mHandler.sendEmptyMessage(LOGIN_EXCEPTION);
				}
			}
		}.start();
	}

	/**
	 * Same pattern as sendLoginReq, but for the authorization login. It reads authoType and openId
	 * set by the auth listener, and any reply other than status "100" becomes
	 * REQ_AUTH_INTERFACE_FAILED.
	 */
	private void sendAuthReq() {
		if (!isConnNet(LoginActivity.this)) {

			mHandler.sendEmptyMessage(NETWORK_ERROR);
			return;
		}

		showLoadingDialog("正在登录中...");
		new Thread() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params", initAuthParams(
						authoType, openId, getDeviceId_2(), "android")));
				String result = HttpPostHelper
						.download("authorizationLogin", params);

				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.optString("status");
						if (!StringHelper.isNullOrEmpty(code)
								&& code.equals("100")) {
							// auth is replaced before posting so the success case can read its
							// user id and binding flags.
							auth = auth.toParse(result);
							mHandler.sendEmptyMessage(REQ_AUTH_INTERFACE_SUCCESS);

						} else if (!StringHelper.isNullOrEmpty(code)
								&& code.equals("-100")) {
							mHandler.sendEmptyMessage(REQ_AUTH_INTERFACE_FAILED);
						} else {
							mHandler.sendEmptyMessage(REQ_AUTH_INTERFACE_FAILED);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(REQ_AUTH_INTERFACE_FAILED);
					}

				} else {
					mHandler.sendEmptyMessage(REQ_AUTH_INTERFACE_FAILED);
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread without an explicit looper, so it is bound to the main looper.
	 * Every case below runs on the UI thread, whichever thread sent the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Posted by runnable once the promotion lookup has stored its reply in result.
			// Certified users go through openNewActivity. Others clear ISREQCERTIFICATION01, set
			// isreqtui and go straight to the home page.
			case 10:// 推广信息获取完毕
				dismissLoadingDialog();
				showToast("登录成功");
				if (info.isCertification()) {
					setBooleanSharedPreferences("settings", "isreqtui", false);
					if (flag == 1) {
						openNewActivity();
					} else if (flag == 2) {
						openNewActivity();
					} else {
						openNewActivity();
					}
				} else {
					Constants.ISREQCERTIFICATION01 = false;
					setBooleanSharedPreferences("settings", "isreqtui", true);
					openActivity(HomePageActivity.class);
					defaultFinish();
				}
				break;
			case LOGIN_SUCCESS:

				// 登陆环信服务器
				if (Constants.isInitSuccess) {
					EMChatManager.getInstance().login(userName, "123456",
							new EMCallBack() {

								@Override
								public void onSuccess() {
									// Moves the contact save, the group and conversation loading
									// and the preference write onto the UI thread.
									runOnUiThread(new Runnable() {
										public void run() {
											WeiKeApplication.getInstance()
													.setUserName(userName);
											WeiKeApplication.getInstance()
													.setPassword("123456");
											User user = new User(userName);
											user.setNick(info.getUserName());
											user.setAvatar(info.getUserPhoto());
											userDao.saveContact(user);
											// 加载群组、加载会话
											EMGroupManager.getInstance()
													.loadAllGroups();
											EMChatManager.getInstance()
													.loadAllConversations();
											Log.d("main", "登陆聊天服务器成功！");
											setBooleanSharedPreferences(
													"settings",
													"chatIsSuccess", true);
										}
									});
								}

								@Override
								public void onProgress(int progress,
										String status) {

								}

								@Override
								public void onError(final int code,
										final String message) {
									Log.d("main", "登陆聊天服务器失败！");
									setBooleanSharedPreferences("settings",
											"chatIsSuccess", false);
								}
							});

				}

				Constants.isLogin = true;
				// For every flag except 3, the whole settings file is wiped and committed before
				// the new values are written. With flag 3 the existing keys are kept and the
				// circle is marked for refresh.
				if (flag != 3) {
					// 删除所有preferences
					settingEditor.clear();
					settingEditor.commit();
				} else {
					Constants.isRefreshCircle = true; // 是否刷新圈直
				}

				// 如果原来没有保存过customerid,则再保存
				// 如果存在，但是为空，则要保存
				if (sp.contains("default_customerid")) {

					if (StringHelper
							.isNullOrEmpty(getStringSharePreferences("settings",
									"default_customerid"))
							&& !StringHelper.isNullOrEmpty(info.getCustomerId())) {
						setStringSharedPreferences("settings",
								"default_customerid", info.getCustomerId());
					}

				} else {
					if (!StringHelper.isNullOrEmpty(info.getCustomerId())) {
						setStringSharedPreferences("settings",
								"default_customerid", info.getCustomerId());
					}

				}
				// Read by runnable as the argument of the promotion lookup.
				defaultCustomerId = info.getCustomerId();

				setStringSharedPreferences("settings", "userid",
						info.getUserId());
				setBooleanSharedPreferences("settings", "isload", true);
				setStringSharedPreferences("settings", "username",
						info.getUserName());
				// Stored on every successful login. keepPassword only decides whether onCreate
				// puts it back into the field.
				setStringSharedPreferences("settings", "password", password);
				setStringSharedPreferences("settings", "userPhoto",
						info.getUserPhoto());
				setStringSharedPreferences("settings", "userPhone",
						info.getUserPhone());
				setBooleanSharedPreferences("settings", "keepPassword",
						keepPassword);
				setBooleanSharedPreferences("settings", "isShowed", false);
				setBooleanSharedPreferences("settings", "isCertification",
						info.isCertification());
				setBooleanSharedPreferences("settings", "isQQbinding",
						info.isQqbinding());
				setBooleanSharedPreferences("settings", "isWeibinding",
						info.isWeibinding());
				setStringSharedPreferences("settings", "sex", info.getSex());
				setStringSharedPreferences("settings", "birthDate",
						info.getBirthDate());
				setStringSharedPreferences("settings", "CircleStatus",
						info.getCircleStatus());
				setStringSharedPreferences("settings", "AreaName",
						info.getAreaName());
				setStringSharedPreferences("settings", "partyId",
						info.getPartyId());
				setStringSharedPreferences("settings", "partyName",
						info.getPartyName());
				setStringSharedPreferences("settings", "hasTowns",
						info.getHasTowns());
				setStringSharedPreferences("settings", "townName",
						info.getTownName());
				setStringSharedPreferences("settings", "townId",
						info.getTownId());
				setStringSharedPreferences("settings", "branchName",
						info.getVillageName());
				// 登录成功后保存代码
				MyReceiver.setAliasAndTags(getApplicationContext());

				// An empty area name, or hasTowns "0" with no town name, sends the user to fill in
				// the area first, and the flag routing below is skipped.
				if (StringHelper.isNullOrEmpty(info.getAreaName())) {

					dismissLoadingDialog();
					openActivity(PerfectAreaActivity.class);

				} else if ("0".equals(info.getHasTowns())
						&& StringHelper.isNullOrEmpty(info.getTownName())) {

					dismissLoadingDialog();
					openActivity(PerfectAreaActivity.class);
				} else {

					// Flag 3 only closes this screen. Flag 4 closes it, opens the home page and
					// sets isPalyLogin. Every other flag starts the promotion lookup, whose reply
					// arrives as message 10, which also dismisses the loading dialog.
					if (flag == 3) {
						showToast("登录成功");
						defaultFinish();
					} else if (flag == 4) {
						showToast("登录成功");
						defaultFinish();
						openActivity(HomePageActivity.class);
						setBooleanSharedPreferences("settings", "isPalyLogin",
								true);
					} else {

						new Thread(runnable).start();
					}
				}
				break;
			case LOGIN_EXCEPTION:// 登录异常
				dismissLoadingDialog();
				showToast("登录异常");
				break;
			case PASSWORD_ERROR:// 密码错误
				dismissLoadingDialog();
				showTipError(edittext_login_password, "密码错误");
				break;
			case USER_IS_NOT_EXISTS:// 用户不存在
				dismissLoadingDialog();
				showTipError(edittext_login_username, "用户名不存在");
				break;
			case NETWORK_ERROR:// 网络异常
				showToast("网络异常");
				dismissLoadingDialog();
				break;
			// Sent by the auth listener, it starts the second step: the server call that submits
			// the platform openId.
			case AUTH_SUCCESS:// 授权成功,获取授权服务器1 qq 0 微信进行登录
				sendAuthReq();
				break;
			case REQ_AUTH_INTERFACE_SUCCESS:// 授权服务器校验成功
				dismissLoadingDialog();
				showToast("调用授权登录接口成功");
				// The settings file is wiped before the auth values are written for every flag,
				// unlike the plain login, which keeps it for flag 3.
				settingEditor.clear();
				settingEditor.commit();

				showToast("登录成功");
				setStringSharedPreferences("settings", "userid",
						auth.getUserId());
				setBooleanSharedPreferences("settings", "isload", true);
				setStringSharedPreferences("settings", "username",
						platformNickName);
				setStringSharedPreferences("settings", "userPhoto",
						platformHeadUrl);
				setBooleanSharedPreferences("settings", "keepPassword",
						keepPassword);
				setBooleanSharedPreferences("settings", "isShowed", false);
				setBooleanSharedPreferences("settings", "isCertification",
						auth.isCertification());
				setBooleanSharedPreferences("settings", "isQQbinding",
						auth.isQqbinding());
				setBooleanSharedPreferences("settings", "isWeibinding",
						auth.isWeibinging());
				// isreqtui is set only for uncertified users. Certified users set
				// ISREQCERTIFICATION01 instead.
				if (auth.isCertification()) {
					Constants.ISREQCERTIFICATION01 = true;
				} else {
					setBooleanSharedPreferences("settings", "isreqtui", true);
				}
				// 授权成功标记
				Constants.ISInformation = true;

				// Without a phone number on the account, the user is sent to complete the profile.
				// Otherwise flag 1 routes by the isCertification value written just above, and any
				// other flag just closes this screen.
				if (StringHelper.isNullOrEmpty(auth.getUserPhone())) {
					// 去完善信息页面

					openActivity(MyInfosActivity.class);

				} else {
					if (flag == 1) {
						if (getBooleanSharePreferences("settings",
								"isCertification")) {
							openActivity(IntroduceActivity.class);
						} else {
							openActivity(HomePageActivity.class);
						}
					} else {
						defaultFinish();
					}
				}

				break;
			case REQ_AUTH_INTERFACE_FAILED:// 授权服务器校验失败
				dismissLoadingDialog();
				showToast("调用授权登录接口失败");
				break;
			default:
				break;
			}
		}

	};

	// 获取是否有推广
	String result = "";
	String defaultCustomerId;
	/**
	 * Runs on its own thread. result is written before message 10 is posted, so openNewActivity
	 * reads the finished value on the main thread.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			result = HttpPostHelper.downloadIntroduce(defaultCustomerId);
			mHandler.sendEmptyMessage(10);
		}
	};

	// 跳转到推广或者首页 的情况
	private void openNewActivity() {
		Constants.ISREQCERTIFICATION01 = true;
		if (!StringHelper
				.isNullOrEmpty(getStringSharePreferences("settings",
						"default_customerid"))) {

			if (result.equals("1")) { // 没有推广信息，去首页
				openActivity(HomePageActivity.class);
			} else { // 有推广信息，去推广页
				Bundle bundle = new Bundle();
				bundle.putString("introduceUrl", result);
				openActivity(IntroduceActivity.class, bundle);
			}
		} else {
			// 没有customerid,直接去首页
			openActivity(HomePageActivity.class);
		}
		defaultFinish();
	}

	private AuthListener authListener = new AuthListener() {

		// The first if/else picks the auth type and queues AUTH_SUCCESS. The second fills openId
		// and the platform name and image. A reply from neither platform sends nothing and changes
		// no field.
		@Override
		public void onAuthSucess(AuthUserInfo info) {
			if (info.isQqPlatform()) {
				YtToast.showS(LoginActivity.this, "QQ授权成功~");
				authoType = "1";
				mHandler.sendEmptyMessage(AUTH_SUCCESS);
			} else if (info.isWechatPlatform()) {
				YtToast.showS(LoginActivity.this, "微信授权成功~");
				authoType = "0";
				mHandler.sendEmptyMessage(AUTH_SUCCESS);
			}
			if (info.isQqPlatform()) {
				Log.w("QQ", info.getQqUserInfoResponse());
				Log.w("QQ", info.getQqOpenid());
				Log.w("QQ", info.getQqGender());
				Log.w("QQ", info.getQqImageUrl());
				Log.w("QQ", info.getQqNickName());
				System.out.println("ID=" + info.getQqOpenid());
				openId = info.getQqOpenid();
				platformNickName = info.getQqNickName();
				platformHeadUrl = info.getQqImageUrl();
			} else if (info.isWechatPlatform()) {
				Log.w("Wechat", info.getWeChatUserInfoResponse());
				Log.w("Wechat", info.getWechatOpenId());
				Log.w("Wechat", info.getWechatCountry());
				Log.w("Wechat", info.getWechatImageUrl());
				Log.w("Wechat", info.getWechatLanguage());
				Log.w("Wechat", info.getWechatNickName());
				Log.w("Wechat", info.getWechatProvince());
				Log.w("Wechat", info.getWechatSex());
				openId = info.getWechatOpenId();
				platformNickName = info.getWechatNickName();
				platformHeadUrl = info.getWechatImageUrl();
			}
		}

		@Override
		public void onAuthFail() {
			YtToast.showS(LoginActivity.this, "授权失败");
		}

		@Override
		public void onAuthCancel() {
			YtToast.showS(LoginActivity.this, "onAuthCancel");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_forget_password: {
			Intent intent = new Intent(LoginActivity.this,
					FindPassWordActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.btn_login:// 立即登录
			// The analytics event is recorded before validation, so it also counts clicks that
			// fail the checks.
			MobclickAgent.onEvent(LoginActivity.this, "user_login", "点击立即登陆");
			checkInfo();
			break;
		case R.id.btn_auth_qq: // 调起qq授权认证
			// A new AuthLogin is built on each click, and its result comes back through
			// authListener.
			new AuthLogin().qqAuth(LoginActivity.this, authListener);
			break;
		case R.id.btn_auth_weixin: // 调起微信授权认证
			new AuthLogin().wechatAuth(LoginActivity.this, authListener);
			break;
		case R.id.return_image: // 返回
			defaultFinish();
			break;
		case R.id.title_right_login: { // 去手机注册
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Both fields are trimmed before checking. The checks run in order and stop at the first
	 * failure, so a 10-character name is rejected for length and the password is not examined.
	 * Only a non-empty 11-character name with a non-empty password sends the request.
	 */
	private void checkInfo() {
		userName = edittext_login_username.getText().toString().trim();
		password = edittext_login_password.getText().toString().trim();

		if (StringHelper.isNullOrEmpty(userName)) {
			showTipError(edittext_login_username, "请输入用户名/手机号");
		} else if (userName.length() != 11) {
			showTipError(edittext_login_username, "手机号必须为11位数字");
		} else if (StringHelper.isNullOrEmpty(password)) {
			showTipError(edittext_login_password, "请输入密码");
		} else {
			sendLoginReq();
		}
	}

	/**
	 * Builds the JSON string for the "params" form field, with versionIdentifiers taken from a
	 * string resource. A JSONException is only printed, and whatever was put before it is still
	 * returned.
	 */
	private String initParams(String userPhone, String passWord,
			String deviceToken, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userName", userPhone);
			object.put("passWord", passWord);
			object.put("token", deviceToken);
			object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Builds the authorization request JSON in the same way as initParams but without
	 * versionIdentifiers. A JSONException is printed and the partial object is returned.
	 */
	private String initAuthParams(String authoType, String openId,
			String deviceToken, String mobileType) {
		JSONObject object = new JSONObject();
		try {

			object.put("authoType", authoType); // 授权来源 1 qq 0 微信
			object.put("openId", openId);
			object.put("token", deviceToken);
			object.put("mobileType", mobileType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not key repeats, finishes the activity. The event is still
		// passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing and session tracking are paired. They start here and end in onPause under
		// the same page name.
		MobclickAgent.onPageStart("登录");
		MobclickAgent.onResume(LoginActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录");
		MobclickAgent.onPause(LoginActivity.this);
	}
}
