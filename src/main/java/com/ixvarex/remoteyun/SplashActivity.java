/*
 * Splash screen that, when a user id, phone and password are stored, logs in again over HTTP on a
 * background thread, caches the returned profile in the "settings" preferences, and fetches an
 * introduction URL before routing on. The handler ties the steps together: a success message
 * stores the profile and starts the download, and failure or download completion both schedule the
 * delayed message that runs goHome. goHome chooses the login, home or introduction screen from the
 * stored version tag, user id, default customer and the shared result field. A chat-server login
 * runs alongside and only records whether it succeeded.
 */
package com.ixvarex.remoteyun;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.ixvarex.remoteyun.activity.HomePageActivity;
import com.ixvarex.remoteyun.activity.IntroduceActivity;
import com.ixvarex.remoteyun.activity.LoginActivity;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.MyReceiver;
import com.ixvarex.remoteyun.base.WeiKeApplication;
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

public class SplashActivity extends BaseActivity {

	private SharedPreferences.Editor settingEditor;
	private final int LOGIN_SUCCESS = 1001;
	private final int LOGIN_Failed = 1002;
	private String userId = "";
	private String username = "";
	private String password = "";
	private UserDao userDao = null;
	/**
	 * Replaced by the login thread and read on the main thread in the handler, so volatile makes
	 * the new reference visible there.
	 */
	private volatile UserLoginInfo info = new UserLoginInfo();

	/**
	 * Every path posts its messages here, so all routing and preference writes happen on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				goHome();
				break;
			case LOGIN_SUCCESS:
				// Kept in the field because the download runnable started below reads it.
				defaultCustomerId = (info.getCustomerId());
				setStringSharedPreferences("settings", "default_customerid", info.getCustomerId());
				setStringSharedPreferences("settings", "userid", info.getUserId());
				setBooleanSharedPreferences("settings", "isload", true);
				setStringSharedPreferences("settings", "username", info.getUserName());
				setStringSharedPreferences("settings", "password", password);
				setStringSharedPreferences("settings", "userPhoto", info.getUserPhoto());
				setStringSharedPreferences("settings", "userPhone", info.getUserPhone());
				setBooleanSharedPreferences("settings", "isCertification", info.isCertification());
				setBooleanSharedPreferences("settings", "isQQbinding", info.isQqbinding());
				setBooleanSharedPreferences("settings", "isWeibinding", info.isWeibinding());
				setStringSharedPreferences("settings", "sex", info.getSex());
				setStringSharedPreferences("settings", "birthDate", info.getBirthDate());
				setStringSharedPreferences("settings", "CircleStatus", info.getCircleStatus());
				setStringSharedPreferences("settings", "AreaName", info.getAreaName());
				setStringSharedPreferences("settings", "partyId", info.getPartyId());
				setStringSharedPreferences("settings", "partyName", info.getPartyName());
				setStringSharedPreferences("settings", "hasTowns", info.getHasTowns());
				setStringSharedPreferences("settings", "townName", info.getTownName());
				setStringSharedPreferences("settings", "townId", info.getTownId());
				//jpush 登录tag设置
				setStringSharedPreferences("settings", "branchName", info.getVillageName());
				// The contact is keyed by the stored phone used to log in, with nick and avatar
				// taken from the parsed response.
				User loginUser = new User(username);
				loginUser.setNick(info.getUserName());
				loginUser.setAvatar(info.getUserPhoto());
				userDao.saveContact(loginUser);
				MyReceiver.setAliasAndTags(getApplicationContext());
				// Downloading the introduction URL must finish before routing, so completion is
				// signalled by message 10 rather than routing here.
				new Thread(runnable).start();
				break;
			case LOGIN_Failed:
				// Marks the result as "1" so goHome picks HomePageActivity instead of treating the
				// result as an introduction URL.
				result = "1";
				
				openMainActivity();
				break;
			case 10:
				openMainActivity();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the stored default customer until a successful login replaces it.
		defaultCustomerId = getStringSharePreferences("settings", "default_customerid");
		
		WeiKeApplication.getInstance().addActivity(this);
		// Editor over the "settings" file, which goHome uses to wipe every cached value on a
		// version change.
		settingEditor = getSharedPreferences("settings", MODE_PRIVATE).edit();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.loading02));
		userDao = new UserDao(this);
		userId = getStringSharePreferences("settings", "userid");
		username = getStringSharePreferences("settings", "userPhone");
		password = getStringSharePreferences("settings", "password");

		// All three stored values must be non-empty to attempt a silent login; otherwise the
		// failure path still routes after the delay.
		if (!StringHelper.isNullOrEmpty(userId) && !StringHelper.isNullOrEmpty(username) && !StringHelper.isNullOrEmpty(password)) {
			sendLoginReq();
			// The chat login runs in parallel with the HTTP login and never affects routing; it
			// only records chatIsSuccess.
			if (!DemoHXSDKHelper.getInstance().isLogined()) {
				if (Constants.isInitSuccess) {
					// Logs in with the constant password "123456", which is also the value stored
					// on the application below.
					EMChatManager.getInstance().login(username, "123456", new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							// Moves the contact save, group and conversation loading and the
							// preference write onto the main thread.
							runOnUiThread(new Runnable() {
								public void run() {
									WeiKeApplication.getInstance().setUserName(username);
									WeiKeApplication.getInstance().setPassword("123456");
									User user = new User(username);
									user.setNick(info.getUserName());
									user.setAvatar(info.getUserPhoto());
									userDao.saveContact(user);
									EMGroupManager.getInstance().loadAllGroups();
									EMChatManager.getInstance().loadAllConversations();
									Log.d("main", "登陆聊天服务器成功！");
									setBooleanSharedPreferences("settings", "chatIsSuccess", true);
								}
							});
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {
							Log.d("main", "登陆聊天服务器失败！");
							setBooleanSharedPreferences("settings", "chatIsSuccess", false);
						}
					});
				}
			}
		} else {
			mHandler.sendEmptyMessage(LOGIN_Failed);
		}
	}

	/**
	 * 延时后跳转
	 */
	private void openMainActivity() {
		// Waits 1500 ms, then message 0 runs goHome.
		mHandler.sendEmptyMessageDelayed(0, 1500);
	}

	/**
	 * 判断启动登录界面、首页或介绍界面
	 */
	private void goHome() {

		String lastversionName = getStringSharePreferences("apptag", "iswelcome");
		String userId = getStringSharePreferences("settings", "userid");

		String versionName = getVersionName();
		// When the "iswelcome" tag in the "apptag" file differs from the current version name, all
		// settings are wiped and the user is sent to log in.
		if (!lastversionName.equals(versionName)) {
			// 新版本第一次进入APP去掉SharedPreferences文件清空数据
			settingEditor.clear();
			settingEditor.commit();
			WeiKeApplication.getInstance().logout(true, null);
			openActivity(LoginActivity.class);
			setStringSharedPreferences("apptag", "iswelcome", versionName);
			finish();
		} else {
			if (!StringHelper.isNullOrEmpty(userId)) {
				if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings", "default_customerid"))) {
					// By now result is either "1" from the failure path or the value the download
					// runnable stored; any value other than "1" is passed as the introduction URL.
					if (result.equals("1")) {
						openActivity(HomePageActivity.class);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("introduceUrl", result);
						openActivity(IntroduceActivity.class, bundle);
					}
				} else {
					// Without a default customer the home screen opens whatever the result is.
					openActivity(HomePageActivity.class);
				}
				
				defaultFinish();
			} else {
				Bundle bundle = new Bundle();
				// No user id stored: the home screen opens with flag 1.
				bundle.putInt("flag", 1);
				openActivity(HomePageActivity.class, bundle);

				defaultFinish();
			}

		}

	}

	/**
	 * Written by the download thread before message 10 is posted, then read by goHome on the main
	 * thread.
	 */
	String result = "";
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Uses the customer id stored by the success handler just before this thread started.
			result = HttpPostHelper.downloadIntroduce(defaultCustomerId);
			mHandler.sendEmptyMessage(10);
		}

	};

	String defaultCustomerId = "";

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("启动页面"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("启动页面");
		MobclickAgent.onPause(this);
	}

	/*
	 * 登陆请求接口
	 */
	private void sendLoginReq() {
		// With no connection the failure message is posted at once.
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					String downloadType = "userSpecificLogin";

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The server takes one form field, "params", holding the JSON built by
					// initParams.
					params.add(new BasicNameValuePair("params", initParams(username, password, getDeviceId_2(), "android")));

					String result = HttpPostHelper.download(downloadType, params, 10000);
					// An empty response counts as a failed login.
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jobj = new JSONObject(result);
							String code = jobj.optString("status");
							// Only status "100" succeeds; "200", "300", "-100", any other code and
							// a parse error all post LOGIN_Failed.
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								// The parsed object is assigned before the message is sent so the
								// handler reads the new profile.
								info = info.toParse(result);
								mHandler.sendEmptyMessage(LOGIN_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								mHandler.sendEmptyMessage(LOGIN_Failed);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("300")) {
								mHandler.sendEmptyMessage(LOGIN_Failed);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								mHandler.sendEmptyMessage(LOGIN_Failed);
							} else {
								mHandler.sendEmptyMessage(LOGIN_Failed);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(LOGIN_Failed);

						}
					} else {
						mHandler.sendEmptyMessage(LOGIN_Failed);
					}
				}

			}.start();
		} else {
			mHandler.sendEmptyMessage(LOGIN_Failed);
		}
	}

	/**
	 * 登录参数
	 * 
	 * @param userPhone
	 * @param passWord
	 * @param deviceToken
	 * @param mobileType
	 * @return 参数JSON字符串
	 */
	private String initParams(String userPhone, String passWord, String deviceToken, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userName", userPhone);
			object.put("passWord", passWord);
			object.put("token", deviceToken);
			object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			// On a JSONException the object built so far is still returned.
			e.printStackTrace();
		}
		return object.toString();
	}
}
