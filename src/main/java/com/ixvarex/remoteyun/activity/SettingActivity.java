/*
 * Builds and runs the app's settings screen. It reads saved flags from the "settings" preferences
 * and shows them as switches, and it writes each change straight back. It also keeps the chat SDK
 * options in step with the chat model. It works out this month's mobile data use from a saved
 * baseline, adds up cache files in three external folders, and deletes them on a worker thread. It
 * sends version-check, share-report and account-binding requests on background threads. Each
 * request reports back by posting a message code to mHandler, which updates the views on the main
 * thread.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;
import cn.bidaround.ytcore.login.AuthListener;
import cn.bidaround.ytcore.login.AuthLogin;
import cn.bidaround.ytcore.login.AuthUserInfo;
import cn.bidaround.ytcore.util.YtToast;
import cn.jpush.android.api.JPushInterface;
import cn.wth.trafic.bean.TraficResultBean;
import cn.wth.trafic.util.TraficUtil;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.VersonInfo;
import com.ixvarex.remoteyun.service.UpdateService;
import com.ixvarex.remoteyun.widget.button.SwitchButtons;
import com.ixvarex.remoteyun.widget.toast.MyToast;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout totalCookieSizeLayout;
	RelativeLayout feedBackLayout;
	RelativeLayout aboutLayout;
	RelativeLayout shareLayout;
	RelativeLayout monthFlowLayout;
	RelativeLayout bindingQQLayout;
	RelativeLayout bindingWXLayout;
	SharedPreferences sp;
	private TextView mTextView = null;
	Dialog clearDialog;
	View clearDialogView;
	LayoutInflater mInflater;
	RelativeLayout view_check;
	MyToast myToast;
	TextView totalFlow;
	/**
	 * File listings of the three cache folders, filled by initTotalCookie. The delete runnable
	 * walks them, and checkCookieSize re-lists the first two on each pass.
	 */
	File youtuiFiles[];
	File videoFiles[];
	File downloadFiles[];
	private ShareData shareData;
	private YtTemplate template;
	/**
	 * Message codes that sendShareSettingReq posts to mHandler after the share report returns.
	 */
	public static final int APP_SHARE_SUCCESS = 500;
	public static final int APP_SHARE_FAILED = 501;
	private static final String IMAGEURL = "http://www.edu-portal.example:80/images/sqdj-logo.png";
	/**
	 * Stays false in this class; it is passed both to the share template constructor and to
	 * setHasAct in showTemplate.
	 */
	private boolean usePointSys = false;
	/**
	 * Nothing in this class sets it to true, so onPreShare always dismisses the share template
	 * before sharing starts.
	 */
	private boolean isShowSharePop = false;
	boolean ISWIFI = false;
	boolean OFFLINE = false;
	/**
	 * Stored under "ispush", with the meaning inverted: true means push delivery is stopped and
	 * the switch shows unchecked.
	 */
	boolean isPush = false;
	boolean qqIsBinding = false;
	boolean weiIsBinding = false;
	private TextView isQQBindingText = null;
	private TextView isWeiBindingText = null;
	/**
	 * Set by authListener from the authorised account and read by sendBindingReq. autoType is "0"
	 * for WeChat and "1" for QQ.
	 */
	private String openid = "";
	private String autoType = "";
	/**
	 * Message codes for mHandler in the binding flow. AUTH_SUCCESS starts the binding request, and
	 * the other three carry the server's answer.
	 */
	private final int AUTH_SUCCESS = 1;
	private final int BINDING_SUCCESS = 2;
	private final int BINDING_FAILED = 3;
	private final int BINDINGED = 4;
	LinearLayout lineLayout01;
	LinearLayout lineLayout02;
	LinearLayout lineLayout03;
	RelativeLayout chatVoiceLayout;
	RelativeLayout chatVibrateLayout;
	private SwitchButtons btn_switch;
	private SwitchButtons btn_switch_vedio;
	private SwitchButtons btn_switch_jpush;
	private SwitchButtons btn_switch_chat_notify;
	private SwitchButtons btn_switch_chat_voice;
	private SwitchButtons btn_switch_chat_vibrate;
	private SwitchButtons btn_switch_chat_big_voice;
	TextView totalCookieText = null;
	File youTuiFile;
	String youtuiFilePath = "";
	File videoFile;
	String videoFilePath = "";
	File downloadDir;
	String documentPath = "";
	int appid;
	TextView check_appId;
	/**
	 * Request parameters read once in onCreate: the user and customer ids from preferences, and
	 * the version code as text.
	 */
	String userId = "";
	String versionId = "";
	String customerId = "";
	/**
	 * Callbacks from the share template. A successful share also reports the share to the server
	 * through sendShareSettingReq.
	 */
	YtShareListener listener = new YtShareListener() {

		@Override
		public void onSuccess(YtPlatform platform, String result) {
			// 发送设置分享请求
			myToast.showToast(SettingActivity.this, "分享成功咯~", R.drawable.smile);
			sendShareSettingReq();
			Log.w("YouTui", platform.getName());
			
		}

		@Override
		public void onPreShare(YtPlatform platform) {
			// Closes the share popup before the share runs, because isShowSharePop is false here.
			if (!isShowSharePop) {
				YtTemplate.dismiss();
			}
			YtToast.showS(SettingActivity.this, "正在分享...");
			Log.w("YouTui", platform.getName());
		}

		@Override
		public void onError(YtPlatform platform, String error) {
			myToast.showToast(SettingActivity.this, "分享错误勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
			Log.w("YouTui", error);
		}

		@Override
		public void onCancel(YtPlatform platform) {
			myToast.showToast(SettingActivity.this, "分享取消勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());

		}
	};

	public SettingActivity() {

	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		userId = getStringSharePreferences("settings", "userid");
		// The version code is turned into text once here, so the share report always sends this
		// value.
		versionId = getVersionCode() + "";
		customerId = getStringSharePreferences("settings", "customerId");
		setContentView(R.layout.activity_setting);
		// sp and myToast must be set before initView and the share listener use them. initView
		// reads the flow baseline through sp.
		sp = getSharedPreferences("settings", MODE_PRIVATE);
		myToast = MyToast.getInstance();
		mInflater = LayoutInflater.from(this);
		qqIsBinding = getBooleanSharePreferences("settings", "isQQbinding");
		weiIsBinding = getBooleanSharePreferences("settings", "isWeibinding");
		mTextView = (TextView) findViewById(R.id.textview_public_top_title);
		mTextView.setText("设置");
		ISWIFI = getBooleanSharePreferences("settings", "iswifi");
		OFFLINE = getBooleanSharePreferences("settings", "offline");
		isPush = getBooleanSharePreferences("settings", "ispush");
		// initView needs setContentView to have run first. initClearDialog wires its buttons to
		// onClick, where the confirm button starts the delete runnable.
		initPackageInfos();
		initView();
		initClearDialog();
	}

	@SuppressWarnings("deprecation")
	private void initClearDialog() {
		clearDialogView = mInflater.inflate(R.layout.dialog_buy_course, null,
				false);
		TextView dotext = (TextView) clearDialogView
				.findViewById(R.id.dialog_price);
		dotext.setText("您确定删除这些缓存吗？");
		Button dialogConfirm = (Button) clearDialogView
				.findViewById(R.id.btn_dialog_buy_confirm);
		dialogConfirm.setOnClickListener(this);
		Button dialogCancel = (Button) clearDialogView
				.findViewById(R.id.btn_dialog_buy_cancel);
		dialogCancel.setOnClickListener(this);
		// The delete-confirm dialog cannot be closed by the back key or by an outside touch. Only
		// its two buttons, handled in onClick, dismiss it.
		clearDialog = new Dialog(this, R.style.dialog);
		clearDialog.setContentView(clearDialogView);
		clearDialog.setCancelable(false);
		clearDialog.setCanceledOnTouchOutside(false);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度

		WindowManager.LayoutParams p = clearDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Multiplying by 1 keeps the full screen width, so the dialog spans the whole display.
		p.width = (int) (d.getWidth() * 1); // 宽度设置为屏幕宽度
		clearDialog.getWindow().setAttributes(p); // 设置生效
	}

	@SuppressLint("SimpleDateFormat")
	private void initShareData() {
		shareData = new ShareData();
		shareData.setAppShare(false);
		shareData.setDescription("云教育平台");
		shareData.setTitle("推荐您使用三秦先锋");
		shareData.setText("三秦先锋是由示例单位联合示例公司开发的党员远程教育手机APP");
		shareData.setImage(1, IMAGEURL);
		shareData.setPublishTime("2013-02-05");
		shareData.setTargetId(String.valueOf(100));
		shareData.setTargetUrl(Constants.BRE_BASE_URL
				+ "system/weixin/sanQinLink.jsp");
	}

	// 初始化分享类
	private void initTemplate() {
		// Builds the share template with type 1 and registers listener. showTemplate later
		// switches the type before showing it.
		template = new YtTemplate(this, 1,
				usePointSys);
		template.setShareData(shareData);
		template.addListeners(listener);
	}

	/**
	 * 获取软件信息
	 */
	private void initPackageInfos() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			// If the lookup fails, info stays null and the next line reads its applicationInfo.
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appid = info.applicationInfo.uid; // 获得该应用程序的UID
	}

	// 初始化view
	@SuppressWarnings("deprecation")
	private void initView() {
		lineLayout01 = (LinearLayout) findViewById(R.id.line_01);
		lineLayout02 = (LinearLayout) findViewById(R.id.line_02);
		lineLayout03 = (LinearLayout) findViewById(R.id.line_03);
		chatVoiceLayout = (RelativeLayout) findViewById(R.id.layout_chat_voice);
		chatVibrateLayout = (RelativeLayout) findViewById(R.id.layout_chat_vibrate);
		totalCookieText = (TextView) findViewById(R.id.textview_setting_cookie_total);
		isQQBindingText = (TextView) findViewById(R.id.text_qq_isbinding);
		isWeiBindingText = (TextView) findViewById(R.id.text_weixin_isbinding);
		bindingQQLayout = (RelativeLayout) findViewById(R.id.layout_setting_binding_qq);
		bindingQQLayout.setOnClickListener(this);
		bindingWXLayout = (RelativeLayout) findViewById(R.id.layout_setting_binding_weixin);
		bindingWXLayout.setOnClickListener(this);
		// Binding state comes from preferences saved by mHandler after a binding succeeds. Once
		// bound, a row is made unclickable so it cannot be bound again.
		if (qqIsBinding) {
			isQQBindingText.setTextColor(Color.parseColor("#c8c8c8"));
			isQQBindingText.setText("已绑定");
			isQQBindingText.setClickable(false);
			bindingQQLayout.setClickable(false);
		} else {
			isQQBindingText.setTextColor(Color.parseColor("#444444"));
			isQQBindingText.setText("未绑定");
			bindingQQLayout.setClickable(true);
		}
		if (weiIsBinding) {
			isWeiBindingText.setTextColor(Color.parseColor("#c8c8c8"));
			isWeiBindingText.setText("已绑定");
			bindingWXLayout.setClickable(false);
		} else {
			isWeiBindingText.setTextColor(Color.parseColor("#444444"));
			isWeiBindingText.setText("未绑定");
			bindingWXLayout.setClickable(true);
		}
		totalCookieSizeLayout = (RelativeLayout) findViewById(R.id.layout_setting_cookie_total);
		totalCookieSizeLayout.setOnClickListener(this);
		feedBackLayout = (RelativeLayout) findViewById(R.id.layout_setting_feendback);
		feedBackLayout.setOnClickListener(this);
		aboutLayout = (RelativeLayout) findViewById(R.id.layout_setting_about_wky);
		aboutLayout.setOnClickListener(this);
		shareLayout = (RelativeLayout) findViewById(R.id.layout_setting_share);
		shareLayout.setOnClickListener(this);
		monthFlowLayout = (RelativeLayout) findViewById(R.id.layout_setting_monthly_total_flow);
		monthFlowLayout.setOnClickListener(this);
		view_check = (RelativeLayout) findViewById(R.id.view_check);
		view_check.setOnClickListener(this);
		totalFlow = (TextView) findViewById(R.id.textview_setting_month_total_flow);
		check_appId = (TextView) findViewById(R.id.check_appId);

		// 获取本月流量信息
		// 下面的方法是获取3G和GPRS流量总数
		List<String> packageName = new ArrayList<String>();
		// 包名为：com.ixvarex.remoteyun
		packageName.add("com.ixvarex.remoteyun");
		// The result map is keyed by package name, so the bean is fetched with the same package
		// string that was passed in.
		Map<?, ?> resultMap = TraficUtil.getTraficInfo(
				SettingActivity.this, packageName); // 返回一个Map，以包名为key，值为结果
		TraficResultBean bean = (TraficResultBean) resultMap.get("com.ixvarex.remoteyun"); // 通过指定的包名获取流量统计数据
		float curAppTotalFlow = bean.getMobileNet(); // 获取移动网络总流量

		// The formatted text is "yyyy-MM-dd HH:mm:ss". Characters 8 to 10 give the day of the
		// month, and characters 0 to 7 give the "yyyy-MM" month key.
		SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String day = dateFm.format(new Date()).substring(8, 10);
		dateFm.format(new Date()).substring(11,
				dateFm.format(new Date()).length());
		// The US symbols make the formatter always use '.' as the decimal mark, so
		// Float.parseFloat can read its output in any device locale.
		DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		String month = dateFm.format(new Date()).substring(0, 7);
		// The month key saved with the baseline decides whether the current counter already has a
		// baseline for this month.
		boolean isSaveFlow = month.equals(sp.getString("flowMonth", ""));
		// A month with no saved baseline resets the display. The same month shows the change since
		// the baseline, whether or not today is the first.
		if (day.equals("01") || !isSaveFlow) {
			if (!isSaveFlow) {
				totalFlow.setText("0Mb");
				// Saves the current counter as this month's baseline, so later visits in the month
				// subtract it. For example, a baseline of 5000 and a counter of 7048 later give
				// 2048.
				sp.edit().putFloat("mouthFlow", curAppTotalFlow).putString("flowMonth", month).commit();
				setBooleanSharedPreferences("settings", "isSaveFlow", true);
			} else {
				// The absolute difference from the baseline is the month's usage. With no saved
				// baseline, 0 is subtracted.
				float m = Math.abs(sp.getFloat("mouthFlow", 0) - curAppTotalFlow);
				float get_double;
				// Units step by 1024. For example, m = 500 shows "500.0b", m = 2048 shows "2.0Kb",
				// and m = 1572864 shows "1.5Mb". The first if stands alone, but the else-if pair
				// below never fires for m under 1024.
				if (m < 1024) {
					get_double = Float.parseFloat(df.format(m));
					totalFlow.setText(get_double + "b");
				}
				if (m < 1024 * 1024 && m >= 1024) {
					double totalFlowKB = m / 1024f;
					get_double = Float.parseFloat(df.format(totalFlowKB));
					totalFlow.setText(get_double + "Kb");
				} else if (m >= 1024 * 1024) {
					double totalFlowMb = m / (1024 * 1024f);
					get_double = Float.parseFloat(df.format(totalFlowMb));
					totalFlow.setText(get_double + "Mb");
				}

			}
		} else {
			// 非月初时清除标记，以便下个月初重新记录
			setBooleanSharedPreferences("settings", "isSaveFlow", false);
			// Same difference and unit choice as above, used on any day other than the first of a
			// month that already has a baseline.
			float m = Math.abs(sp.getFloat("mouthFlow", 0) - curAppTotalFlow);
			float get_double;
			if (m < 1024) {
				get_double = Float.parseFloat(df.format(m));
				totalFlow.setText(get_double + "b");
			}
			if (m < 1024 * 1024 && m >= 1024) {
				double totalFlowKB = m / 1024f;
				get_double = Float.parseFloat(df.format(totalFlowKB));
				totalFlow.setText(get_double + "Kb");
			} else if (m >= 1024 * 1024) {
				double totalFlowMb = m / (1024 * 1024f);
				get_double = Float.parseFloat(df.format(totalFlowMb));
				totalFlow.setText(get_double + "Mb");
			}
		}

		// Cache paths are only set up when external storage is mounted. Otherwise the cache total
		// stays unset and the delete dialog can never open.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			youtuiFilePath = Environment.getExternalStorageDirectory()
					+ "/youtui/";
			videoFilePath = Environment.getExternalStorageDirectory()
					+ "/weikeremote/Cache/VIDEO/";
			documentPath = Environment.getExternalStorageDirectory()
					+ "/weikeremote/Cache/TEXT/";
			downloadDir = new File(documentPath);
			youTuiFile = new File(youtuiFilePath);
			videoFile = new File(videoFilePath);

			// Sizes are only added up when all three folders already exist. Otherwise the folders
			// are created and cookieTotalDouble stays 0, so onClick never opens the delete dialog.
			if (videoFile.exists() && youTuiFile.exists()
					&& downloadDir.exists()) {
				initTotalCookie(youTuiFile, videoFile, downloadDir);
			} else {
				youTuiFile.mkdirs();
				videoFile.mkdirs();
				downloadDir.mkdirs();
			}
		} else {
			showToast("对不起，当前SD卡不可用");
		}

		// shareData must be built before initTemplate hands it to the template.
		initShareData();
		initTemplate();
		check_appId.setText("" + getVersionName());

		btn_switch = (SwitchButtons) findViewById(R.id.btn_switch);
		btn_switch.setCheck(ISWIFI);
		btn_switch.SetOnChangedListener(new SwitchButtons.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				MobclickAgent.onEvent(SettingActivity.this,
						"setting_remind_iswifi", "点击非WIFI环境提醒");
				// Each switch writes its new state straight to preferences, so the stored flag
				// matches the switch after every toggle.
				if (btn_switch.isChoosed()) {
					setBooleanSharedPreferences("settings", "iswifi", true);
				} else if (!btn_switch.isChoosed()) {
					setBooleanSharedPreferences("settings", "iswifi", false);
				}
			}
		});

		// 是否离线播放
		btn_switch_vedio = (SwitchButtons) findViewById(R.id.btn_switch_vedio);
		btn_switch_vedio.setCheck(OFFLINE);
		btn_switch_vedio.SetOnChangedListener(new SwitchButtons.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				if (btn_switch_vedio.isChoosed()) {
					setBooleanSharedPreferences("settings", "offline", true);
				} else if (!btn_switch_vedio.isChoosed()) {
					setBooleanSharedPreferences("settings", "offline", false);
				}
			}
		});

		// 是否接收推送设置
		btn_switch_jpush = (SwitchButtons) findViewById(R.id.btn_switch_jpush);
		// Applies the saved push choice at start-up, both to the switch and to JPush. A stored
		// false means pushes are resumed.
		if (isPush == false) {
			btn_switch_jpush.setCheck(true);
			JPushInterface.resumePush(this);
		} else {
			btn_switch_jpush.setCheck(false);
			JPushInterface.stopPush(this);
		}

		btn_switch_jpush.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				// A checked switch means pushes are on, so ispush is stored as false. An unchecked
				// switch stores true and stops pushes.
				if (btn_switch_jpush.isChoosed()) {
					setBooleanSharedPreferences("settings", "ispush", false);
					JPushInterface.resumePush(SettingActivity.this);
				} else if (!btn_switch_jpush.isChoosed()) {
					setBooleanSharedPreferences("settings", "ispush", true);
					JPushInterface.stopPush(SettingActivity.this);
				}
			}
		});

		btn_switch_chat_notify = (SwitchButtons) findViewById(R.id.btn_switch_chat_notify);

		// Chat settings are only applied when the chat SDK has started. The model's stored value
		// is written back to both the SDK options and the model, so the two agree.
		if (Constants.isInitSuccess) {
			if (HXSDKHelper.getInstance().getModel()
					.getSettingMsgNotification()) {
				EMChatOptions chatOptions = EMChatManager.getInstance()
						.getChatOptions();
				btn_switch_chat_notify.setCheck(true);
				chatOptions.setNotifyBySoundAndVibrate(true);
				chatOptions.setNotificationEnable(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel()
						.setSettingMsgNotification(true);
				chatVoiceLayout.setVisibility(View.VISIBLE);
				chatVibrateLayout.setVisibility(View.VISIBLE);
				lineLayout01.setVisibility(View.VISIBLE);
				lineLayout02.setVisibility(View.VISIBLE);
				lineLayout03.setVisibility(View.VISIBLE);
			} else {
				EMChatOptions chatOptions = EMChatManager.getInstance()
						.getChatOptions();
				btn_switch_chat_notify.setCheck(false);
				chatOptions.setNotifyBySoundAndVibrate(false);
				chatOptions.setNotificationEnable(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel()
						.setSettingMsgNotification(false);
				chatVoiceLayout.setVisibility(View.GONE);
				chatVibrateLayout.setVisibility(View.GONE);
				lineLayout01.setVisibility(View.GONE);
				lineLayout02.setVisibility(View.GONE);
				lineLayout03.setVisibility(View.VISIBLE);
			}
		}

		btn_switch_chat_notify.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				// A toggle changes the SDK options and the stored model together, and shows or
				// hides the dependent rows the same way start-up does. When the SDK has not
				// started, nothing changes.
				if (btn_switch_chat_notify.isChoosed()) {
					if (Constants.isInitSuccess) {
						EMChatOptions chatOptions = EMChatManager
								.getInstance().getChatOptions();
						chatOptions.setNotifyBySoundAndVibrate(true);
						chatOptions.setNotificationEnable(true);
						EMChatManager.getInstance().setChatOptions(chatOptions);
						HXSDKHelper.getInstance().getModel()
								.setSettingMsgNotification(true);
						chatVoiceLayout.setVisibility(View.VISIBLE);
						chatVibrateLayout.setVisibility(View.VISIBLE);
						lineLayout01.setVisibility(View.VISIBLE);
						lineLayout02.setVisibility(View.VISIBLE);
						lineLayout03.setVisibility(View.VISIBLE);
					}
				} else if (!btn_switch_chat_notify.isChoosed()) {
					if (Constants.isInitSuccess) {
						EMChatOptions chatOptions = EMChatManager
								.getInstance().getChatOptions();
						chatOptions.setNotifyBySoundAndVibrate(false);
						chatOptions.setNotificationEnable(false);
						EMChatManager.getInstance().setChatOptions(chatOptions);
						HXSDKHelper.getInstance().getModel()
								.setSettingMsgNotification(false);
						chatVoiceLayout.setVisibility(View.GONE);
						chatVibrateLayout.setVisibility(View.GONE);
						lineLayout01.setVisibility(View.GONE);
						lineLayout02.setVisibility(View.GONE);
						lineLayout03.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 新消息声音提醒

		btn_switch_chat_voice = (SwitchButtons) findViewById(R.id.btn_switch_chat_voice);

		// Sound, vibrate and speaker each follow the same pattern: at start-up the stored model
		// value sets the switch and the SDK option, and a toggle updates both.
		if (Constants.isInitSuccess) {
			if (HXSDKHelper.getInstance().getModel().getSettingMsgSound()) {
				EMChatOptions chatOptions = EMChatManager.getInstance()
						.getChatOptions();
				btn_switch_chat_voice.setCheck(true);
				chatOptions.setNoticeBySound(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(true);
			} else {
				EMChatOptions chatOptions = EMChatManager.getInstance()
						.getChatOptions();
				btn_switch_chat_voice.setCheck(false);
				chatOptions.setNoticeBySound(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);
			}
		}

		btn_switch_chat_voice.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (btn_switch_chat_voice.isChoosed()) {

					if (Constants.isInitSuccess) {
						EMChatOptions chatOptions = EMChatManager
								.getInstance().getChatOptions();
						chatOptions.setNoticeBySound(true);
						EMChatManager.getInstance().setChatOptions(chatOptions);
						HXSDKHelper.getInstance().getModel()
								.setSettingMsgSound(true);
					}

				} else if (!btn_switch_chat_voice.isChoosed()) {
					if (Constants.isInitSuccess) {
						EMChatOptions chatOptions = EMChatManager
								.getInstance().getChatOptions();
						chatOptions.setNoticeBySound(false);
						EMChatManager.getInstance().setChatOptions(chatOptions);
						HXSDKHelper.getInstance().getModel()
								.setSettingMsgSound(false);
					}

				}
			}
		});

		// 新消息震动提醒

		btn_switch_chat_vibrate = (SwitchButtons) findViewById(R.id.btn_switch_chat_vibrate);

		if (Constants.isInitSuccess) {

			if (HXSDKHelper.getInstance().getModel().getSettingMsgVibrate()) {
				EMChatOptions chatOptions = EMChatManager.getInstance()
						.getChatOptions();
				btn_switch_chat_vibrate.setCheck(true);
				chatOptions.setNoticedByVibrate(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel()
						.setSettingMsgVibrate(true);
			} else {
				EMChatOptions chatOptions = EMChatManager.getInstance()
						.getChatOptions();
				btn_switch_chat_vibrate.setCheck(false);
				chatOptions.setNoticedByVibrate(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel()
						.setSettingMsgVibrate(false);
			}
		}

		btn_switch_chat_vibrate.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (btn_switch_chat_vibrate.isChoosed()) {
					if (Constants.isInitSuccess) {
						EMChatOptions chatOptions = EMChatManager
								.getInstance().getChatOptions();
						chatOptions.setNoticedByVibrate(true);
						EMChatManager.getInstance().setChatOptions(chatOptions);
						HXSDKHelper.getInstance().getModel()
								.setSettingMsgVibrate(true);
					}
				} else if (!btn_switch_chat_vibrate.isChoosed()) {
					if (Constants.isInitSuccess) {
						EMChatOptions chatOptions = EMChatManager
								.getInstance().getChatOptions();
						chatOptions.setNoticedByVibrate(false);
						EMChatManager.getInstance().setChatOptions(chatOptions);
						HXSDKHelper.getInstance().getModel()
								.setSettingMsgVibrate(false);
					}
				}
			}
		});

		// 用扬声器播放语音
		btn_switch_chat_big_voice = (SwitchButtons) findViewById(R.id.btn_switch_chat_big_voice);

		if (Constants.isInitSuccess) {
			if (HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker()) {
				EMChatOptions chatOptions = EMChatManager.getInstance()
						.getChatOptions();
				btn_switch_chat_big_voice.setCheck(true);
				chatOptions.setUseSpeaker(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel()
						.setSettingMsgSpeaker(true);
			} else {
				EMChatOptions chatOptions = EMChatManager.getInstance()
						.getChatOptions();
				btn_switch_chat_big_voice.setCheck(false);
				chatOptions.setUseSpeaker(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel()
						.setSettingMsgSpeaker(false);
			}
		}

		btn_switch_chat_big_voice.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (btn_switch_chat_big_voice.isChoosed()) {
					if (Constants.isInitSuccess) {
						EMChatOptions chatOptions = EMChatManager
								.getInstance().getChatOptions();
						chatOptions.setUseSpeaker(true);
						EMChatManager.getInstance().setChatOptions(chatOptions);
						HXSDKHelper.getInstance().getModel()
								.setSettingMsgSpeaker(true);
					}
				} else if (!btn_switch_chat_big_voice.isChoosed()) {
					if (Constants.isInitSuccess) {
						EMChatOptions chatOptions = EMChatManager
								.getInstance().getChatOptions();
						chatOptions.setUseSpeaker(false);
						EMChatManager.getInstance().setChatOptions(chatOptions);
						HXSDKHelper.getInstance().getModel()
								.setSettingMsgSpeaker(false);
					}
				}
			}
		});
	}

	// 获取总缓存数
	private void initTotalCookie(File youTuiFile, File videoFile,
			File downloadDirectory) {
		long totalYoutuiCookie = 0;
		long totalVideoCookie = 0;
		long totalDownloadFileCookie = 0;
		// Only plain files directly inside each folder are counted; subfolders and their contents
		// are skipped.
		youtuiFiles = youTuiFile.listFiles();
		videoFiles = videoFile.listFiles();
		downloadFiles = downloadDirectory.listFiles();
		for (int i = 0; i < youtuiFiles.length; i++) {
			File file = youtuiFiles[i];
			// 判断是否为文件
			if (file.isFile()) {
				totalYoutuiCookie = totalYoutuiCookie + file.length();
			}
		}

		for (int i = 0; i < videoFiles.length; i++) {
			File file = videoFiles[i];
			if (file.isFile()) {
				totalVideoCookie = totalVideoCookie + file.length();
			}
		}

		for (int a = 0; a < downloadFiles.length; a++) {
			File file = downloadFiles[a];
			if (file.isFile()) {
				totalDownloadFileCookie = totalDownloadFileCookie + file.length();
			}
		}

		// The three byte sums are stored in totalCookie, which checkCookieSize later overwrites.
		totalCookie = totalYoutuiCookie + totalVideoCookie
				+ totalDownloadFileCookie;

		// Bytes are converted to Mb with two decimals at most. For example, 5242880 bytes gives
		// 5.0, and 1572864 bytes gives 1.5.
		double m = totalCookie / (1024 * 1024f);
		DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		cookieTotalDouble = Double.parseDouble(df.format(m));
		totalCookieText.setText(cookieTotalDouble + "Mb");
		// A zero total makes the cache row unclickable, and onClick also refuses to open the
		// dialog while the total is 0.
		if (cookieTotalDouble == 0) {
			totalCookieSizeLayout.setClickable(false);
		} else if (cookieTotalDouble != 0) {
			totalCookieSizeLayout.setClickable(true);
		}
	}

	public void finishActivity(View v) {
		// The transition must be set right after finish, so the screen leaves with the left-slide
		// animations.
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清除缓存
		case R.id.layout_setting_cookie_total:
			MobclickAgent.onEvent(this, "setting_clear_cookie", "点击清除缓存");
			// The confirm dialog opens only when initTotalCookie found a non-zero size, which also
			// means the file arrays the delete runnable needs have been filled.
			if (cookieTotalDouble != 0) {
				totalCookieSizeLayout.setClickable(true);
				clearDialog.show();
			} else if (cookieTotalDouble == 0) {
				totalCookieSizeLayout.setClickable(false);
			}
			
			break;
		case R.id.layout_setting_binding_weixin:
			// Both binding rows use authListener. Its success callback records which platform
			// answered and starts the binding request through mHandler.
			new AuthLogin().wechatAuth(this, authListener); // 微信授权登录
			break;
		case R.id.layout_setting_binding_qq:
			new AuthLogin().qqAuth(this, authListener); // QQ授权登录
			break;
		case R.id.layout_setting_feendback:
			MobclickAgent.onEvent(this, "setting_feedback", "点击意见反馈");
			openActivity(FeedbackActivity.class);
			break;
		case R.id.layout_setting_about_wky:
			MobclickAgent.onEvent(this, "setting_about_us", "点击关于我们");
			openActivity(AboutUsWebActivity.class);
			break;
		case R.id.view_check:
			MobclickAgent.onEvent(this, "setting_update_vierson", "点击检查版本");
			sendUpdateViersonReq();
			break;
		case R.id.layout_setting_share:
			MobclickAgent.onEvent(this, "setting_share", "点击分享");
			showTemplate(0);
			break;
		case R.id.btn_dialog_buy_cancel:
			clearDialog.dismiss();
			break;
		case R.id.btn_dialog_buy_confirm:
			clearDialog.dismiss();
			showLoadingDialog("正在删除...请稍后");
			// File deletion runs on a new thread. That thread posts code 1000 to mHandler, which
			// closes the loading dialog and resets the shown total.
			new Thread(run).start();
			break;
		}
	}

	// 删除文件
	Runnable run = new Runnable() {
		// Holds across runs of this same Runnable, so it is reset at the start of each run.
		boolean isZero = false;

		@Override
		public void run() {
			isZero = false;
			// Passes repeat until the two folders checked by checkCookieSize hold no file bytes,
			// or until a pass deletes nothing. That second exit stops the loop from spinning on
			// files that cannot be removed.
			while (isZero == false) {
				boolean deleted = false;
				for (int i = 0; i < youtuiFiles.length; i++) {
					File file = youtuiFiles[i];
					if (file.isFile()) {
						deleted |= file.delete();
					}
				}

				for (int i = 0; i < videoFiles.length; i++) {
					File file = videoFiles[i];
					if (file.isFile()) {
						deleted |= file.delete();
					}
				}
				for (int i = 0; i < downloadFiles.length; i++) {
					File file = downloadFiles[i];
					if (file.isFile()) {
						deleted |= file.delete();
					}
				}
				// checkCookieSize re-lists only the youtui and video folders. Later passes
				// therefore delete from fresh listings there, while downloadFiles keeps its first
				// listing.
				if (checkCookieSize()) {
					isZero = true;
				} else if (!deleted) {
					break;
				}
			}
			mHandler.sendEmptyMessage(1000);
		}
	};

	private void showTemplate(final int type) {
		// Sets the template type on each show, so the share row always opens type 0 no matter what
		// the constructor used.
		template.setTemplateType(type);
		template.setHasAct(usePointSys);
		template.show();
	}

	@Override
	protected void onDestroy() {
		// The share template is released before the activity itself is torn down.
		YtTemplate.release(this);
		super.onDestroy();
	}

	// 发送检查版本请求
	private void sendUpdateViersonReq() {
		// The network call runs off the main thread. Every outcome is reported through mHandler:
		// status "100" means a newer version may exist, any other status means already up to date,
		// and an empty reply or bad JSON means error.
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params", initParamsCheckVersion(
						getVersionCode() + "", "android")));
				String result = HttpPostHelper.download("checkSpecificVersion", params);
				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String code = object.optString("status");
						if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
							// The parsed version details are stored in versonInfo before
							// UPDATEINFO_SUCCESS is posted. updateapp reads them on the main
							// thread after that.
							versonInfo = versonInfo.toParse(result);
							mHandler.sendEmptyMessage(UPDATEINFO_SUCCESS);
						} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
							mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
						} else {
							mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(UPDATEINFO_ERROR);
					}
				} else {
					mHandler.sendEmptyMessage(UPDATEINFO_ERROR);
				}
			}
		}.start();
	}

	// 获取软件包的版本编号
	@Override
	protected int getVersionCode() {
		// Returns 0 when the package lookup fails, so any positive server version id then counts
		// as newer.
		int versionCode = 0;
		try {
			versionCode = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	// 检查缓存是否已全部删除
	private boolean checkCookieSize() {
		long totalYoutuiCookie = 0;
		long totalVideoCookie = 0;
		// Sums only the youtui and video folders and returns true when their plain files total
		// zero bytes. It also refreshes youtuiFiles and videoFiles for the next delete pass.
		youtuiFiles = youTuiFile.listFiles();
		videoFiles = videoFile.listFiles();
		for (int i = 0; i < youtuiFiles.length; i++) {
			File file = youtuiFiles[i];
			// 判断是否为文件
			if (file.isFile()) {
				totalYoutuiCookie = totalYoutuiCookie + file.length();
			}
		}
		for (int i = 0; i < videoFiles.length; i++) {
			File file = videoFiles[i];
			if (file.isFile()) {
				totalVideoCookie = totalVideoCookie + file.length();
			}
		}
		totalCookie = totalYoutuiCookie + totalVideoCookie;
		if (totalCookie == 0) {
			return true;
		} else {
			return false;
		}
	}

	// 服务器端-版本信息检查接口
	private String initParamsCheckVersion(String versionId, String deviceType) {
		// Builds the JSON text sent as the "params" field of the version check. The identifier and
		// template id come from string resources.
		JSONObject runServiceObject = new JSONObject();
		try {
			runServiceObject
					.put("versionId", versionId);
			runServiceObject.put("versionIdentifiers", getResources().getString(
					R.string.versionIdentifiers));
			runServiceObject
					.put("templateId", getResources().getString(R.string.templateId));
			runServiceObject.put("mobileType", deviceType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return runServiceObject.toString();
	}

	
	VersonInfo versonInfo = new VersonInfo();
	private static final int UPDATEINFO_SUCCESS = 11;

	private static final int UPDATEINFO_FAILURE = 22;

	private static final int UPDATEINFO_ERROR = 33;

	/**
	 * An empty server version id does nothing. Otherwise the ids are compared as integers: for
	 * example, server 12 against local 10 opens a dialog, forced when isCompel is "1", while local
	 * 12 or higher shows the up-to-date toast.
	 */
	private void updateapp() {
		if (StringHelper.isNullOrEmpty(versonInfo.getAppVersionId())) {
		} else {
			int serverVersionId = Integer.valueOf(versonInfo.getAppVersionId());
			String isCompel = versonInfo.getIsCompel() + "";
			int currentAppVersionId = getVersionCode();
			if (currentAppVersionId < serverVersionId) {
				if (isCompel.equals("1")) {
					showMustUpdateDialog();
				} else {
					showVersionUpdateDialog();
				}
			} else {
				mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
			}
		}
	}

	/**
	 * Optional update dialog. Confirm starts UpdateService with the app name and download address
	 * from versonInfo, and "later" only closes the dialog.
	 */
	public void showVersionUpdateDialog() {
		final Dialog dialog = new Dialog(SettingActivity.this,
				R.style.UpdateDialog);

		dialog.setContentView(R.layout.dialog_update_app);

		Button btn1 = (Button) dialog.findViewById(R.id.update_ok);
		btn1.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				Intent updateIntent = new Intent(SettingActivity.this,
						UpdateService.class);
				updateIntent.putExtra("titleId", versonInfo.getAppName());
				updateIntent.putExtra("appurl", versonInfo.getAppUrl());
				startService(updateIntent);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.update_c);
		btn2.setText("稍后更新");
		btn2.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView appSize = (TextView) dialog.findViewById(R.id.dialog_apk_size);
		appSize.setText(StringUtils.KbToMb(versonInfo.getAppSize()));
		TextView codename = (TextView) dialog
				.findViewById(R.id.dialog_apk_version_code);
		codename.setText("最新版本：" + versonInfo.getAppVersion());

		TextView tv = (TextView) dialog
				.findViewById(R.id.dialog_apk_update_content);
		tv.setText(versonInfo.getAppDescription());
		dialog.show();
	}

	/**
	 * Forced update dialog. Confirm starts the same download service, but cancel, and also the
	 * back key, exit the whole app through WeiKeApplication instead of just closing.
	 */
	public void showMustUpdateDialog() {
		final Dialog dialog = new Dialog(SettingActivity.this,
				R.style.UpdateDialog);

		dialog.setContentView(R.layout.dialog_update_app);

		Button btn1 = (Button) dialog.findViewById(R.id.update_ok);
		btn1.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

				Intent updateIntent = new Intent(SettingActivity.this,
						UpdateService.class);
				updateIntent.putExtra("titleId", versonInfo.getAppName());
				updateIntent.putExtra("appurl", versonInfo.getAppUrl());
				startService(updateIntent);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.update_c);
		btn2.setText("取消");
		btn2.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				WeiKeApplication.getInstance().exit();
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					WeiKeApplication.getInstance().exit();
					dialog.dismiss();
				}
				// Returning false lets the key event continue its normal handling after the exit
				// call.
				return false;
			}
		});
		TextView appSize = (TextView) dialog.findViewById(R.id.dialog_apk_size);
		appSize.setText(StringUtils.KbToMb(versonInfo.getAppSize()));
		TextView codename = (TextView) dialog
				.findViewById(R.id.dialog_apk_version_code);
		codename.setText("最新版本：" + versonInfo.getAppVersion());

		TextView tv = (TextView) dialog
				.findViewById(R.id.dialog_apk_update_content);
		tv.setText(versonInfo.getAppDescription());
		dialog.show();
	}

	/**
	 * 处理各请求结果
	 */
	private Handler mHandler = new Handler() {

		// Runs on the main thread and turns each worker-thread code into UI work. 1000 marks the
		// end of cache deletion, and 2001 means there is no network.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATEINFO_SUCCESS:
				updateapp();
				break;
			case UPDATEINFO_FAILURE:
				showToast("当前已是最新版本");
				break;
			case UPDATEINFO_ERROR:
				showToast("检查更新失败，请稍后再试");
				break;
			case AUTH_SUCCESS:
				sendBindingReq();
				break;
			case BINDING_SUCCESS:
				dismissLoadingDialog();
				// autoType decides which row is marked as bound and which preference is saved.
				// That saved flag keeps the row locked on the next visit.
				if (autoType.equals("0")) {
					isWeiBindingText.setTextColor(Color.parseColor("#c8c8c8"));
					isWeiBindingText.setText("已绑定");
					bindingWXLayout.setClickable(false);
					setBooleanSharedPreferences("settings", "isWeibinding", true);
				} else if (autoType.equals("1")) {
					setBooleanSharedPreferences("settings", "isQQbinding", true);
					isQQBindingText.setTextColor(Color.parseColor("#c8c8c8"));
					isQQBindingText.setText("已绑定");
					bindingQQLayout.setClickable(false);
				}
				break;
			case BINDING_FAILED:
				showToast("绑定失败，请您稍后再试");
				dismissLoadingDialog();
				break;
			// Server status "200" lands here: the account already belongs to another user, so
			// nothing is saved.
			case BINDINGED:
				dismissLoadingDialog();
				if (autoType.equals("0")) {
					showToast("绑定失败，此微信账号已绑定其它用户");
				} else if (autoType.equals("1")) {
					showToast("绑定失败，此QQ账号已绑定其它用户");
				}
				break;
			case 1000:
				dismissLoadingDialog();
				showToast("清除完毕");
				// Shows zero without a recount, even though the delete loop can also stop with
				// files still present.
				totalCookieText.setText("0.0Mb");
				break;
			case 2001:
				showToast("请检查您的网络~");
				break;
			}
		};
	};

	double cookieTotalDouble = 0;
	float totalCookie = 0;

	/**
	 * On success the platform sets autoType, and the account's open id is copied into openid. Both
	 * are read later by sendBindingReq, which AUTH_SUCCESS starts.
	 */
	AuthListener authListener = new AuthListener() {

		@Override
		public void onAuthSucess(AuthUserInfo userInfo) {
			if (userInfo.isQqPlatform()) {
				YtToast.showS(SettingActivity.this, "QQ授权成功~");
				autoType = "1";
				mHandler.sendEmptyMessage(AUTH_SUCCESS);
			} else if (userInfo.isWechatPlatform()) {
				YtToast.showS(SettingActivity.this, "微信授权成功~");
				autoType = "0";
				mHandler.sendEmptyMessage(AUTH_SUCCESS);
			}
			if (userInfo.isQqPlatform()) {
				Log.w("QQ", userInfo.getQqUserInfoResponse());
				Log.w("QQ", userInfo.getQqOpenid());
				Log.w("QQ", userInfo.getQqGender());
				Log.w("QQ", userInfo.getQqImageUrl());
				Log.w("QQ", userInfo.getQqNickName());
				System.out.println("ID="+userInfo.getQqOpenid());
				openid = userInfo.getQqOpenid();
			} else if (userInfo.isWechatPlatform()) {
				Log.w("Wechat", userInfo.getWeChatUserInfoResponse());
				Log.w("Wechat", userInfo.getWechatOpenId());
				Log.w("Wechat", userInfo.getWechatCountry());
				Log.w("Wechat", userInfo.getWechatImageUrl());
				Log.w("Wechat", userInfo.getWechatLanguage());
				Log.w("Wechat", userInfo.getWechatNickName());
				Log.w("Wechat", userInfo.getWechatProvince());
				Log.w("Wechat", userInfo.getWechatSex());
				openid = userInfo.getWechatOpenId();
			}
		}

		@Override
		public void onAuthFail() {
			YtToast.showS(SettingActivity.this, "授权失败");
		}

		@Override
		public void onAuthCancel() {
			YtToast.showS(SettingActivity.this, "授权取消");
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking are paired here with the onPause calls below.
		MobclickAgent.onPageStart("设置");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置");
		MobclickAgent.onPause(this);
	}

	// 发送设置分享请求
	private void sendShareSettingReq() {
		// Without a network connection no thread starts, and code 2001 shows a network toast.
		// Otherwise the report's result code is posted to mHandler.
		if (isConnNet(SettingActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initShareSettingParams(userId, versionId, customerId,
									"android")));
					String result = HttpPostHelper.download("sendSettingShare", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								mHandler.sendEmptyMessage(APP_SHARE_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								mHandler.sendEmptyMessage(APP_SHARE_FAILED);
							} else {
								mHandler.sendEmptyMessage(APP_SHARE_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(APP_SHARE_FAILED);
						}
					} else {
						mHandler.sendEmptyMessage(APP_SHARE_FAILED);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(2001);
		}
	}

	/**
	 * Builds the JSON "params" text for the share report from the ids read in onCreate and the
	 * device type.
	 */
	private String initShareSettingParams(String userId, String appVersionId,
			String customerId, String deviceType) {
		JSONObject runServiceObject = new JSONObject();
		try {
			runServiceObject.put("userId", userId);
			runServiceObject.put("versionId", appVersionId);
			runServiceObject.put("customerId", customerId);
			runServiceObject.put("mobileType", deviceType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return runServiceObject.toString();
	}
		
	// 发送绑定请求
	private void sendBindingReq() {
		// The loading dialog opens before the request thread starts. Every binding code that
		// follows, BINDING_SUCCESS, BINDING_FAILED or BINDINGED, closes it in mHandler.
		if (isConnNet(SettingActivity.this)) {
			showLoadingDialog("正在绑定中...");
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The device id from getDeviceId_2 is sent as the token, together with the
					// platform type and open id recorded by authListener.
					params.add(new BasicNameValuePair("params", initBindingParams(
							autoType, openid, userId, getDeviceId_2(), "android")));
					String result = HttpPostHelper.download("sendBinding", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								mHandler.sendEmptyMessage(BINDING_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								mHandler.sendEmptyMessage(BINDING_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								mHandler.sendEmptyMessage(BINDINGED);
							} else {
								mHandler.sendEmptyMessage(BINDING_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(BINDING_FAILED);
						}
					} else {
						mHandler.sendEmptyMessage(BINDING_FAILED);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(2001);
		}
	}

	// 初始化绑定请求参数
	private String initBindingParams(String autoType, String openId,
			String userId, String token, String deviceType) {
		JSONObject runServiceObject = new JSONObject();
		try {
			// The platform type is sent under the key "authoType"; "0" means WeChat and "1" means
			// QQ.
			runServiceObject.put("authoType", autoType);
			runServiceObject.put("openId", openId);
			runServiceObject.put("userId", userId);
			runServiceObject.put("token", token);
			runServiceObject.put("mobileType", deviceType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return runServiceObject.toString();
	}

}
