/*
 * Hosts the app's main screen: a five-page ViewPager of fragments kept in step with a bottom
 * RadioGroup, plus a top bar whose logo, title, more, search and send buttons and red dots follow
 * the current page and flags in the "settings" shared preferences. Broadcast receivers push agency
 * details, task notices and chat-count refreshes into that top bar. A background thread checks the
 * server for a newer app version and hands the result to mHandler on the main thread, which may
 * open an update dialog. Chat connection and group listeners show a re-login dialog when the
 * account is reported active elsewhere. initLoginDialog must run before any showLoginDialog call.
 * When onCreate takes a restored-state branch, the layout and receivers are never set up and
 * pagerMain stays null; onResume and onDestroy both check for that.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.bidaround.youtui_template.YtTemplate;
import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMGroupChangeListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.ElseFunctionsAdapter;
import com.ixvarex.remoteyun.base.BaseFragmentActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.MyReceiver;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.Cityinfo;
import com.ixvarex.remoteyun.bean.ElseFunctionEntity;
import com.ixvarex.remoteyun.bean.NotificationMessages;
import com.ixvarex.remoteyun.bean.VersonInfo;
import com.ixvarex.remoteyun.city_widget.DataPicker;
import com.ixvarex.remoteyun.fragment.mainpage.CourseSortFragment;
import com.ixvarex.remoteyun.fragment.mainpage.TestListFragment;
import com.ixvarex.remoteyun.fragment.mainpage.WKYCircleFragment;
import com.ixvarex.remoteyun.fragment.mainpage.WKYCoursesFragment;
import com.ixvarex.remoteyun.fragment.mainpage.WKYFindFragment;
import com.ixvarex.remoteyun.fragment.mainpage.WKYInfoFragment;
import com.ixvarex.remoteyun.fragment.mainpage.WKYMyFriendsFragment;
import com.ixvarex.remoteyun.fragment.mainpage.WKYPersonalCenterFragment;
import com.ixvarex.remoteyun.service.UpdateService;
import com.ixvarex.remoteyun.widget.button.ActionSheet;
import com.ixvarex.remoteyun.widget.button.ActionSheet.OnActionSheetSelected;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.MyWindowManager;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：“首页”界面
 */
public class HomePageActivity extends BaseFragmentActivity implements
		OnClickListener, OnActionSheetSelected, OnCancelListener,
		EMEventListener {

	// fragment相关
	WKYCoursesFragment courseFragment;
	/**
	 * Created lazily by MyPagerAdapter.getItem for page 2 and reused after that.
	 */
	WKYMyFriendsFragment friendsFragment;
	WKYCircleFragment circleFragment;
	/**
	 * Created lazily by MyPagerAdapter.getItem for page 3.
	 */
	WKYFindFragment findFragment;
	/**
	 * Created lazily by MyPagerAdapter.getItem for page 4.
	 */
	WKYPersonalCenterFragment personFragment;

	/**
	 * Created lazily by MyPagerAdapter.getItem for page 1.
	 */
	WKYInfoFragment infoFragment;

	TestListFragment testFragment;
	/**
	 * Page 0 fragment; it stays null until the adapter first builds page 0, so every caller of
	 * setHomePageNum checks it for null first.
	 */
	CourseSortFragment courseSortFragment;

	/**
	 * Stays null when onCreate took a restored-state branch, because setContentView and initView
	 * are skipped there.
	 */
	ViewPager pagerMain;
	MyPagerAdapter adapter;

	RadioGroup mTabRg;
	/**
	 * Tab-to-page mapping used by both listeners: tab_rb_2 is page 0, tab_rb_3 page 1, tab_rb_1
	 * page 2, tab_rb_4 page 3, tab_rb_5 page 4.
	 */
	RadioButton wkyCourseRadio, wkyInfoRadio, wkyMainRadio, wkyCircle,
			wkyMeRadio;

	// 主页top上部分view
	ImageView searchBtn;
	/**
	 * Its final visibility is decided by showTopBarMore, which shows it only when more than one
	 * certified agency is loaded.
	 */
	ImageView topBarMore; // topbar上面的更多按钮
	LayoutInflater mInflater;
	private View rootView;

	// 更多弹窗中的选项
	LinearLayout simulationTestLayout;
	LinearLayout learningEXLayout;
	LinearLayout haveDoubtLayout;
	LinearLayout switchAgencyLayout;
	LinearLayout recentActivityLayout;
	LinearLayout seeDetailLayout;
	/**
	 * Built on the first switch-agency click and reused; its list is replaced with a fresh
	 * agencyLists before each show.
	 */
	ActionSheet sheet;

	// 当前机构信息
	String customLogo;
	/**
	 * The agency fields here are filled by LogoRefresh and forwarded as extras when
	 * linear_know_more is clicked.
	 */
	String customName;
	String customId;
	String courseNumber;
	String customInfo;
	String customerDetails;
	String address;
	String customerPhone;
	String student;

	/**
	 * Each popup is inflated on first use, and later calls reuse the same instance.
	 */
	private PopupWindow elseFuncPopub = null;
	private PopupWindow datapickerPopubWin;
	private PopupWindow morePopubWin;

	ImageView topbarLogo, appLogo;
	TextView topbarTitle = null;
	RelativeLayout topbarLogoLayout = null;
	ImageView redDotView = null;
	ImageView sendCircleView = null;
	ImageView sendLinkView = null;
	/**
	 * Reloaded from preferences in each onResume; an empty value makes the search and send buttons
	 * redirect to login.
	 */
	private String userId = "";

	/**
	 * Also reloaded in onResume; an empty value or "1" blocks both send buttons with a
	 * no-permission toast.
	 */
	private String circleStatus = "1";

	/**
	 * Shown when the unread chat count is above zero, or when a circle broadcast arrives while
	 * page 3 is not on screen; selecting page 3 hides it.
	 */
	ImageView circleRedDotView = null;

	// 消息提醒
	NotificationMessages messages = new NotificationMessages();

	// 判断网络状态使用
	private MyConnectionListener connectionListener = null;
	// 群变化监听器
	private MyGroupChangeListener groupChangeListener = null;
	/**
	 * Set only in the branch of onCreate that registers the receivers, so onDestroy uses it to
	 * decide whether to unregister all four.
	 */
	LogoRefresh refresh;
	HomeRecentMsgRefresh newMsgRefresh;
	/**
	 * Written by the Timer thread and read on the UI thread, which is why it is volatile.
	 */
	private volatile boolean isWaitingExit = false;
	/**
	 * Holds at most one pending reset task; it is cancelled before a new one is scheduled and
	 * again on exit or destroy.
	 */
	Timer timer;
	Toast toast;

	// 版本相关
	VersonInfo versonInfo = new VersonInfo();
	/**
	 * what-codes posted by the version-check thread; mHandler acts only on the success code.
	 */
	private static final int UPDATEINFO_SUCCESS = 11;
	private static final int UPDATEINFO_FAILURE = 22;

	/**
	 * Sent after an agency switch with a "position" extra that indexes
	 * Constants.certificationCustoms.
	 */
	public static final String CUSTOMER_ACTION = "com.ixvarex.wky.CUSTOMER_ACTION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first because each conflict branch below calls showLoginDialog, which shows
		// the dialog built here.
		initLoginDialog();
		// Restored-state conflict branches show the toast and login dialog but return without a
		// layout, so pagerMain stays null and onResume returns early.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false)) {
			showToast("您的账号已在其它设备上登录，请重新登录");
			showLoginDialog();
			if (Constants.isInitSuccess == true) {
				// Chat logout runs only if the chat SDK was initialised, and the stored
				// chatIsSuccess flag is cleared to match.
				WeiKeApplication.getInstance().logout(false, null);
				setBooleanSharedPreferences("settings", "chatIsSuccess", false);
			}
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			showToast("您的账号已在其它设备上登录，请重新登录");
			showLoginDialog();
			if (Constants.isInitSuccess == true) {
				WeiKeApplication.getInstance().logout(false, null);
				setBooleanSharedPreferences("settings", "chatIsSuccess", false);
			}
		} else {
			// A fresh launch carrying a conflict extra still builds the full screen below, with
			// the login dialog shown over it.
			if (getIntent().getBooleanExtra("conflict", false)) {
				showToast("您的账号已在其它设备上登录，请重新登录");
				showLoginDialog();
				if (Constants.isInitSuccess == true) {
					WeiKeApplication.getInstance().logout(false, null);
					setBooleanSharedPreferences("settings", "chatIsSuccess", false);
				}
			} else if (getIntent().getBooleanExtra("account_removed", false)) {
				showToast("您的账号已在其它设备上登录，请重新登录");
				showLoginDialog();
				if (Constants.isInitSuccess == true) {
					WeiKeApplication.getInstance().logout(false, null);
					setBooleanSharedPreferences("settings", "chatIsSuccess", false);
				}
			}
			// The four receivers are registered only on this path; onDestroy unregisters them only
			// when refresh is non-null.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixvarex.testpager.fresh");
			refresh = new LogoRefresh();
			this.registerReceiver(refresh, filter);
			// 任务消息
			IntentFilter taskfilter = new IntentFilter();
			taskfilter.addAction("com.ixvarex.wky.RECEIVE");
			this.registerReceiver(taskReceiver, taskfilter);

			// 微吧
			IntentFilter circlefilter = new IntentFilter();
			circlefilter.addAction("com.ixvarex.wcircle.CIRCLERECEIVE");
			this.registerReceiver(circleReceiver, circlefilter);

			// 刷新最近tab部分消息
			IntentFilter msgRe = new IntentFilter();
			msgRe.addAction("com.ixvarex.refresh.recentmsg");
			newMsgRefresh = new HomeRecentMsgRefresh();
			this.registerReceiver(newMsgRefresh, msgRe);

			WeiKeApplication.getInstance().addActivity(this);
			setContentView(R.layout.activity_homepage);
			MyWindowManager.createSmallWindow(this);
			if (getBooleanSharePreferences("settings", "isCertification")) {
				MyWindowManager.hidenSmallView(this);
			} else {
				MyWindowManager.hidenSmallView(this);
			}
			YtTemplate.init(this);
			mInflater = LayoutInflater.from(this);
			rootView = findViewById(R.id.layout_root);
			// 获取窗口宽、高
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Constants.windowWidth = dm.widthPixels;
			Constants.windowHeight = dm.heightPixels;
			// initView runs before the version request starts, so the views exist by the time
			// mHandler can show an update dialog.
			initView();
			sendUpdateViersonReq();

			// 引导页图片
			int guideResId = R.drawable.guide_index;
			setGuideResId(guideResId);
		}
	}

	private void initView() {

		// Both SDK listeners are kept in fields so that onDestroy can remove the same instances.
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// 监听群变化
		groupChangeListener = new MyGroupChangeListener();
		// 监听群变化, 被邀请，被踢出群等
		EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
		EMChat.getInstance().setAppInited();

		// 微吧发圈子
		circleRedDotView = (ImageView) findViewById(R.id.circle_reddot);
		sendLinkView = (ImageView) findViewById(R.id.imageview_send_link);
		sendLinkView.setOnClickListener(this);

		redDotView = (ImageView) findViewById(R.id.img_reddot);
		searchBtn = (ImageView) findViewById(R.id.search_view);
		searchBtn.setOnClickListener(this);
		sendCircleView = (ImageView) findViewById(R.id.imageview_send_circle);
		sendCircleView.setOnClickListener(this);

		if (getBooleanSharePreferences("settings", "isCertification")) {
			searchBtn.setVisibility(View.GONE);
		} else {
			searchBtn.setVisibility(View.GONE);
		}
		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		wkyMainRadio = (RadioButton) findViewById(R.id.tab_rb_1);
		topbarLogo = (ImageView) findViewById(R.id.imageview_topbar_logo);
		topbarLogo.setOnClickListener(this);
		topBarMore = (ImageView) findViewById(R.id.imageview_topbar_more);
		topbarTitle = (TextView) findViewById(R.id.textview_topbar_title);
		topbarTitle.setOnClickListener(this);
		topbarLogoLayout = (RelativeLayout) findViewById(R.id.topbar);
		appLogo = (ImageView) findViewById(R.id.app_logo);
		appLogo.setVisibility(View.GONE);
		topBarMore.setOnClickListener(this);
		topBarMore.setVisibility(View.GONE);
		wkyCourseRadio = (RadioButton) findViewById(R.id.tab_rb_2);
		wkyInfoRadio = (RadioButton) findViewById(R.id.tab_rb_3);
		wkyCircle = (RadioButton) findViewById(R.id.tab_rb_4);
		wkyMeRadio = (RadioButton) findViewById(R.id.tab_rb_5);

		// This runs before the OnCheckedChangeListener is attached below, so it fires no callback
		// and the tab_rb_2 top-bar setup is not applied at startup.
		wkyCourseRadio.setChecked(true);

		pagerMain = (ViewPager) findViewById(R.id.viewpager_main);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pagerMain.setAdapter(adapter);
		// With five pages, a limit of 5 keeps every page's fragment alive, since the farthest page
		// is only four away.
		pagerMain.setOffscreenPageLimit(5);
		pagerMain.setCurrentItem(0);
		// Swiping checks the matching tab, which in turn calls setCurrentItem on the same page.
		// The round trip stops there because ViewPager ignores a setCurrentItem to the page it is
		// already on.
		pagerMain.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					if (getBooleanSharePreferences("settings",
							"isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
					}
					if (courseSortFragment != null) {
						courseSortFragment.setHomePageNum();
					}
					wkyCourseRadio.setChecked(true);
					break;
				case 1:
					if (getBooleanSharePreferences("settings",
							"isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
					}
					wkyInfoRadio.setChecked(true);
					break;
				case 2:
					if (getBooleanSharePreferences("settings",
							"isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
					}
					wkyMainRadio.setChecked(true);
					break;
				case 3:
					if (getBooleanSharePreferences("settings",
							"isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
					}
					wkyCircle.setChecked(true);
					// Opening the circle page counts as seeing the new circle notice, so its red
					// dot is cleared.
					circleRedDotView.setVisibility(View.GONE);
					break;
				case 4:
					if (getBooleanSharePreferences("settings",
							"isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
					}
					wkyMeRadio.setChecked(true);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mTabRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

				// Only the first tab runs showTopBarMore and clears the pager's touch listener;
				// the other tabs always hide the more button and show search.
				case R.id.tab_rb_2:
					pagerMain.setOnTouchListener(null);
					pagerMain.setCurrentItem(0);
					if (courseSortFragment != null) {
						courseSortFragment.setHomePageNum();
					}
					sendCircleView.setVisibility(View.GONE);
					sendLinkView.setVisibility(View.GONE);
					if (getBooleanSharePreferences("settings",
							"isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
						searchBtn.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.VISIBLE);
						appLogo.setVisibility(View.GONE);
					} else {
						appLogo.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.VISIBLE);
						searchBtn.setVisibility(View.GONE);
					}
					// Whatever this hides, showTopBarMore right after sets the more button again
					// from the certified-agency count.
					if (!StringHelper.isNullOrEmpty(getStringSharePreferences(
							"settings", "userid"))) {
						if (getBooleanSharePreferences("settings",
								"isCertification")) {
							topBarMore.setVisibility(View.GONE);
						}
					}
					showTopBarMore();
					break;
				case R.id.tab_rb_3:
					pagerMain.setCurrentItem(1);
					sendCircleView.setVisibility(View.GONE);
					sendLinkView.setVisibility(View.GONE);
					if (getBooleanSharePreferences("settings",
							"isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
						topbarLogo.setVisibility(View.VISIBLE);
						appLogo.setVisibility(View.GONE);
					} else {
						appLogo.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.VISIBLE);
					}
					topBarMore.setVisibility(View.GONE);
					searchBtn.setVisibility(View.VISIBLE);
					break;
				case R.id.tab_rb_1:
					pagerMain.setCurrentItem(2);
					sendCircleView.setVisibility(View.GONE);
					sendLinkView.setVisibility(View.GONE);
					if (getBooleanSharePreferences("settings",
							"isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
						topbarLogo.setVisibility(View.VISIBLE);
						appLogo.setVisibility(View.GONE);
					} else {
						appLogo.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.VISIBLE);
					}
					topBarMore.setVisibility(View.GONE);
					searchBtn.setVisibility(View.VISIBLE);
					break;
				case R.id.tab_rb_4:
					pagerMain.setCurrentItem(3);
					sendCircleView.setVisibility(View.GONE);
					sendLinkView.setVisibility(View.GONE);
					if (getBooleanSharePreferences("settings",
							"isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
						topbarLogo.setVisibility(View.VISIBLE);
						appLogo.setVisibility(View.GONE);
					} else {
						appLogo.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.VISIBLE);
					}
					topBarMore.setVisibility(View.GONE);
					searchBtn.setVisibility(View.VISIBLE);
					circleRedDotView.setVisibility(View.GONE);
					break;
				case R.id.tab_rb_5:
					pagerMain.setCurrentItem(4);
					sendCircleView.setVisibility(View.GONE);
					sendLinkView.setVisibility(View.GONE);
					if (getBooleanSharePreferences("settings",
							"isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
						topbarLogo.setVisibility(View.VISIBLE);
						appLogo.setVisibility(View.GONE);
					} else {
						appLogo.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.VISIBLE);
					}
					topBarMore.setVisibility(View.GONE);
					searchBtn.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// No layout exists after a restored-state conflict branch, so only the push and analytics
		// lifecycle hooks run.
		if (pagerMain == null) {
			JPushInterface.onResume(this);
			MobclickAgent.onResume(this);
			return;
		}

		userId = getStringSharePreferences("settings", "userid");
		circleStatus = getStringSharePreferences("settings", "CircleStatus");

		// One-shot flag: it jumps to the personal page (4) once and is cleared so later resumes
		// stay where the user was.
		if (getBooleanSharePreferences("settings", "isPalyLogin")) {
			pagerMain.setCurrentItem(4);
			setBooleanSharedPreferences("settings", "isPalyLogin", false);
		}

		// Checked after isPalyLogin, so if both flags are set the pager ends on page 0.
		if (Constants.isViewPagerZero) {
			pagerMain.setCurrentItem(0);
			Constants.isViewPagerZero = false;
		}

		if (pagerMain.getCurrentItem() == 0) {
			if (getBooleanSharePreferences("settings", "isCertification")) {
				MyWindowManager.hidenSmallView(HomePageActivity.this);
			}
		} else {
			if (getBooleanSharePreferences("settings", "isCertification")) {
				MyWindowManager.hidenSmallView(HomePageActivity.this);
			}
		}

		JPushInterface.onResume(this);
		if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings",
				"userid"))
				&& getBooleanSharePreferences("settings", "isCertification")) {

			// This flag is read but not cleared here, so it sends the pager back to page 0 on
			// every resume while it stays true.
			if (Constants.ISREQCERTIFICATION01) {
				pagerMain.setCurrentItem(0);
			}

			// The more button is re-evaluated only on page 0. Off page 0 it is left as it was for
			// a certified user, and hidden for everyone else.
			if (pagerMain.getCurrentItem() == 0) {
				showTopBarMore();
			}
		} else {
			if (pagerMain.getCurrentItem() == 0) {
				showTopBarMore();
			} else {
				topBarMore.setVisibility(View.GONE);
			}
		}

		// Recomputes the chat unread total so circleRedDotView matches any messages read on other
		// screens.
		getNewMsgNum();
		MobclickAgent.onResume(this);

		// The first id is the customer id saved by taskReceiver for a type-"0" task notice, and
		// the second is the current agency; setRedDot compares them.
		String jpc = getStringSharePreferences("settings", "jpushcustomerid");
		String cid = getStringSharePreferences("settings", "customerId");

		setRedDot(jpc, cid);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Back is handled as a double press. The first press shows a toast, sets isWaitingExit and
	 * schedules a reset after 3000 ms; a second press within that window exits the app. Only
	 * presses with repeat count 0 count, so holding the key does not trigger exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCallSuper = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isWaitingExit) {
				// Cleared before exit work so a stray later press starts a new cycle instead of
				// exiting again.
				isWaitingExit = false;
				YtTemplate.release(this);
				WeiKeApplication.getInstance().exit();
				MyWindowManager.removeSmallWindow(HomePageActivity.this);
				MobclickAgent.onKillProcess(this);
				if (toast != null) {
					toast.cancel();
				}
				if (timer != null) {
					timer.cancel();
				}
			} else {
				toast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
				toast.show();
				isWaitingExit = true;
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						isWaitingExit = false;
					}
				}, 3000);
			}
		} else
			isCallSuper = super.onKeyDown(keyCode, event);
		// true whenever back was handled here, which stops the activity from finishing on the
		// first press.
		return isCallSuper;
	}

	/**
	 * 送检测版本更新的请求
	 */
	private void sendUpdateViersonReq() {
		// The network call runs off the main thread. versonInfo is assigned before the success
		// message is posted, so handleMessage reads the parsed data.
		new Thread() {

			@Override
			public void run() {
				// 把网络访问的代码放在这里
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params",
						initParamsCheckVersion(
								getVersionCode() + "", "android")));
				String result = HttpPostHelper.download("checkSpecificVersion",
						params);
				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						// Only status "100" is parsed. Any other status, an empty body or a JSON
						// error posts UPDATEINFO_FAILURE, which mHandler drops.
						String code = jsonObj.optString("status");
						if (!StringHelper.isNullOrEmpty(code)
								&& code.equals("100")) {
							versonInfo = versonInfo.toParse(result);
							mHandler.sendEmptyMessage(UPDATEINFO_SUCCESS);
						} else if (!StringHelper.isNullOrEmpty(code)
								&& code.equals("-100")) {
							mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
						} else { // 访问不成功
							mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
					}
				} else {
					mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
				}
			}
		}.start();
	}

	@Override
	protected int getVersionCode() {
		// Returns 0 if the package lookup fails, which makes any server version id above 0 count
		// as newer.
		int versionCode = 0;
		try {
			versionCode = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionCode;

	}

	/**
	 * 检测更新版本
	 */
	private String initParamsCheckVersion(String versionId, String mobileType) {
		// A JSONException partway through still returns the fields put so far as a JSON string.
		JSONObject object = new JSONObject();
		try {
			object.put("versionId", versionId);
			object.put("versionIdentifiers",
					getResources().getString(R.string.versionIdentifiers));
			object.put("templateId", getResources()
					.getString(R.string.templateId));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/** 这个handler的使用主要是用于更新界面上的信息 **/
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) { // 更新UI工作
			switch (msg.what) {
			case UPDATEINFO_SUCCESS:
				updateapp();
				break;
			}
		}
	};

	/**
	 * 检测app更新
	 */
	private void updateapp() {

		// Example: local versionCode 12 and server id 13 with isCompel 1 gives the forced dialog;
		// isCompel 0 gives the optional one; server id 12 or lower shows nothing.
		if (!StringHelper.isNullOrEmpty(versonInfo.getAppVersionId())) {
			int serverVersionId = Integer.valueOf(versonInfo.getAppVersionId());
			// Concatenating with "" turns whatever getIsCompel returns into a string for the "1"
			// comparison.
			String isCompel = "" + versonInfo.getIsCompel();
			// 本地
			int currentAppVersionId = getVersionCode();

			if (currentAppVersionId < serverVersionId) // 不是最新版本
			{
				// 强制更新：isCompel==1
				if (isCompel.equals("1")) {
					showMustUpdateDialog();
				} else { // 选择更新
					showVersionUpdateDialog();
				}
			}
		}
	}

	Button dialogConfirm = null;
	/**
	 * Rebuilt by initAgencys before each switch-agency sheet; onActionClick indexes into it by
	 * button position.
	 */
	List<String> agencyLists = null;

	/**
	 * 提示用户安装最新版本
	 */
	public void showVersionUpdateDialog() {
		// Optional update: confirm starts UpdateService with the app name and download url, and
		// "稍后更新" only dismisses the dialog.
		final Dialog dialog = new Dialog(this, R.style.UpdateDialog);
		dialog.setContentView(R.layout.dialog_update_app);
		Button btn1 = (Button) dialog.findViewById(R.id.update_ok);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent updateIntent = new Intent(HomePageActivity.this,
						UpdateService.class);
				updateIntent.putExtra("titleId", versonInfo.getAppName());
				updateIntent.putExtra("appurl", versonInfo.getAppUrl());
				startService(updateIntent);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.update_c);
		btn2.setText("稍后更新");
		btn2.setOnClickListener(new OnClickListener() {
			@Override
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

	public void showMustUpdateDialog() {
		// Forced update: the cancel button and the back key both exit the app, and touching
		// outside is disabled, so the dialog cannot simply be dismissed.
		final Dialog dialog = new Dialog(this, R.style.UpdateDialog);
		dialog.setContentView(R.layout.dialog_update_app);
		Button btn1 = (Button) dialog.findViewById(R.id.update_ok);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent updateIntent = new Intent(HomePageActivity.this,
						UpdateService.class);
				updateIntent.putExtra("titleId", versonInfo.getAppName());
				updateIntent.putExtra("appurl", versonInfo.getAppUrl());
				startService(updateIntent);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.update_c);
		btn2.setText("取消");
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出应用
				WeiKeApplication.getInstance().exit();
				dialog.dismiss();

			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				// Only the back key is consumed (true) after triggering exit; other keys fall
				// through to the dialog's default handling.
				boolean isCallSuper = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 退出应用
					WeiKeApplication.getInstance().exit();
					dialog.dismiss();
					isCallSuper = true;
				}
				return isCallSuper;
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

	private void initMoreWindow() {
		if (morePopubWin != null) {
			morePopubWin.dismiss();
		} else {
			View popubWindow = mInflater.inflate(
					R.layout.popwindow_topbar_more, null);
			simulationTestLayout = (LinearLayout) popubWindow
					.findViewById(R.id.linear_simulation_test);
			simulationTestLayout.setOnClickListener(this);
			learningEXLayout = (LinearLayout) popubWindow
					.findViewById(R.id.linear_learning_experience);
			haveDoubtLayout = (LinearLayout) popubWindow
					.findViewById(R.id.linear_have_doubt);
			switchAgencyLayout = (LinearLayout) popubWindow
					.findViewById(R.id.linear_switch_agency);
			recentActivityLayout = (LinearLayout) popubWindow
					.findViewById(R.id.linear_recent_activity);
			seeDetailLayout = (LinearLayout) popubWindow
					.findViewById(R.id.linear_know_more);
			seeDetailLayout.setVisibility(View.VISIBLE);

			seeDetailLayout.setOnClickListener(this);
			recentActivityLayout.setOnClickListener(this);
			haveDoubtLayout.setOnClickListener(this);
			learningEXLayout.setOnClickListener(this);
			switchAgencyLayout.setOnClickListener(this);

			switchAgencyLayout.setVisibility(View.VISIBLE);
			simulationTestLayout.setVisibility(View.GONE);
			recentActivityLayout.setVisibility(View.GONE);
			haveDoubtLayout.setVisibility(View.GONE);
			learningEXLayout.setVisibility(View.GONE);
			seeDetailLayout.setVisibility(View.GONE);

			morePopubWin = new PopupWindow(popubWindow,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			morePopubWin.setFocusable(true);
			morePopubWin.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(0); // 创建颜色替代黑色背景
			morePopubWin.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		// One handler serves the top bar, the send buttons, the login-conflict dialog button and
		// the switch-agency item, dispatched by view id.
		switch (v.getId()) {
		// Logo and title both return to page 0 and let the course page reset through
		// setHomePageNum.
		case R.id.imageview_topbar_logo:
			pagerMain.setCurrentItem(0);
			if (courseSortFragment != null) {
				courseSortFragment.setHomePageNum();
			}
			break;
		case R.id.textview_topbar_title:
			pagerMain.setCurrentItem(0);
			if (courseSortFragment != null) {
				courseSortFragment.setHomePageNum();
			}
			break;
		case R.id.search_view:
			MobclickAgent.onEvent(this, "homepage_vedio_search", "点击视频搜索");
			// userId comes from onResume; an empty value means not logged in, so the user is sent
			// to LoginActivity instead.
			if (StringHelper.isNullOrEmpty(userId)) {
				bundle = new Bundle();
				showToast("请先登录~");
				openActivity(LoginActivity.class, bundle);
			} else {
				openActivity(SearchActivity.class);
			}
			break;
		case R.id.imageview_send_link:
			if (StringHelper.isNullOrEmpty(userId)) {
				bundle = new Bundle();
				showToast("请先登录~");
				openActivity(LoginActivity.class, bundle);
			} else {

				// Posting needs a circleStatus that is neither empty nor "1". The link button
				// passes sendType "1" and the circle button below passes "0", to different
				// activities.
				if (StringHelper.isNullOrEmpty(circleStatus)
						|| "1".equals(circleStatus)) {
					showToast("对不起~您还木有发圈子的权限吆");
				} else {
					bundle = new Bundle();
					bundle.putString("sendType", "1");
					openActivity(PostLinkMessageActivity.class, bundle);
				}

			}
			break;
		case R.id.imageview_send_circle:
			if (StringHelper.isNullOrEmpty(userId)) {
				bundle = new Bundle();
				showToast("请先登录~");
				openActivity(LoginActivity.class, bundle);
			} else {

				if (StringHelper.isNullOrEmpty(circleStatus)
						|| "1".equals(circleStatus)) {
					showToast("对不起~您还木有发圈子的权限吆");
				} else {
					bundle = new Bundle();
					bundle.putString("sendType", "0");
					openActivity(PostMessageActivity.class, bundle);
				}
			}
			break;
		case R.id.imageview_topbar_more:
			MobclickAgent.onEvent(this, "homepage_switch_customer", "点击分站点切换");
			showDataPickerWin();
			break;
		case R.id.rela_service_cus_brief:
			openActivity(ServiceCustomDetailActivity.class);
			break;
		// Confirm on the conflict dialog wipes the stored login, profile and certification data,
		// logs out of chat if it was initialised, and opens LoginActivity.
		case R.id.btn_dialog_buy_confirm:
			findPassDialog.dismiss();
			setBooleanSharedPreferences("settings", "isload", false);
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

			// 退出聊天账号
			if (Constants.isInitSuccess == true) {
				WeiKeApplication.getInstance().logout(true, null);
				setBooleanSharedPreferences("settings", "chatIsSuccess", false);
			}

			Constants.isLogin = false;
			openActivity(LoginActivity.class);
			break;
		case R.id.btn_confirm:
			// dialog is set only by initSwitchDialog, so the null check avoids dismissing a dialog
			// that was never built.
			if (dialog != null) {
				dialog.dismiss();

			}
			break;
		case R.id.linear_simulation_test:
			openActivity(SimulationMainActivity.class);
			break;
		case R.id.linear_have_doubt:
			openActivity(QuestionsActivity.class);
			break;
		case R.id.linear_learning_experience:
			openActivity(LearningExperiencesActivity.class);
			break;
		case R.id.linear_switch_agency:
			// The list is rebuilt on every click so the sheet reflects the current certified
			// agencies plus the trailing "更多机构" entry.
			initAgencys();
			if (sheet == null) {
				sheet = new ActionSheet(this, agencyLists);
			}
			sheet.setAgencyLists(agencyLists);
			sheet.showSheetActivity(this, this, this);
			break;
		case R.id.linear_recent_activity:
			openActivity(RecentActivity.class);
			break;
		case R.id.linear_know_more:
			// Does nothing until LogoRefresh has delivered a customerId.
			if (!StringHelper.isNullOrEmpty(customId)) {
				bundle = new Bundle();
				bundle.putString("customerId", customId);
				bundle.putString("customName", customName);
				bundle.putString("courseNumber", courseNumber);
				bundle.putString("customphoto", customLogo);
				bundle.putString("customInfo", customInfo);
				bundle.putString("customerDetails", customerDetails);
				bundle.putString("address", address);
				bundle.putString("customerPhone", customerPhone);
				bundle.putString("students", student);

				openActivity(ServiceCustomDetailActivity.class, bundle);
			}
			break;
		default:
			break;
		}
	}

	DataPicker dataPicker;
	// 城市选择器(可滚动选中某一项城市)

	public void showDataPickerWin() {
		initDataPickerPop();
		List<Cityinfo> datas = getDataPickerList();

		if (datas != null && datas.size() > 0) {
			int countIndex = 0;
			for (int i = 0; i < datas.size(); i++) {
				if (datas
						.get(i)
						.getId()
						.equals(getStringSharePreferences("settings",
								"customerId"))) {
					countIndex = i;
				}
			}
			dataPicker.setData(datas, countIndex);
			dataPicker
					.setOnSelectingListener(new DataPicker.OnSelectingListener() {
						@Override
						public void selected(boolean selected,
								int tempProvinceIndex) {
							Log.i("tempProvinceIndex", "选择滚动数组位置为："
									+ tempProvinceIndex);
						}
					});

			// Anchored at the bottom of the tab bar and lifted by its height.
			datapickerPopubWin.showAtLocation(mTabRg, Gravity.BOTTOM, 0,
					mTabRg.getHeight());

		} else {
			showToast("正在加载数据~请稍后！");
		}
	}

	/**
	 * Tapping the dim area or the left title only closes the picker. The right title saves the
	 * chosen agency's id, name and default id, refreshes push alias and tags, and broadcasts
	 * CUSTOMER_ACTION with the index.
	 */
	View.OnClickListener dataPickerPopOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_datapicker:
				datapickerPopubWin.dismiss();
				break;
			case R.id.title_l_tv:
				datapickerPopubWin.dismiss();
				break;

			case R.id.title_r_tv:
				datapickerPopubWin.dismiss();
				// The picker index lines up with Constants.certificationCustoms because
				// getDataPickerList built the rows in the same order; it holds only while that
				// list is unchanged between showing and confirming.
				int which = dataPicker.getTempProvinceIndex();
				setStringSharedPreferences("settings", "customerId",
						Constants.certificationCustoms.get(which)
								.getCustomerId());
				setStringSharedPreferences("settings", "customerName",
						Constants.certificationCustoms.get(which)
								.getCustomerName());
				setStringSharedPreferences("settings", "default_customerid",
						Constants.certificationCustoms.get(which)
								.getCustomerId());
				// 重新设置推送别名和标签
				MyReceiver.setAliasAndTags(HomePageActivity.this);
				Intent intent = new Intent(CUSTOMER_ACTION);
				intent.putExtra("position", which);
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	};

	// 其它功能
	public void initElseFuncWindow() {
		// After the first call creates and shows the popup, later calls alternate: with isPopShow
		// false the next call dismisses it and sets true, and the call after that shows it and
		// sets false.
		if (elseFuncPopub != null) {
			if (!isPopShow) {
				elseFuncPopub.dismiss();
				isPopShow = true;
			} else {
				elseFuncPopub.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				isPopShow = false;
			}

		} else {
			View popubWindow = mInflater.inflate(
					R.layout.popwindow_else_function, null);
			elseFunctionGrid = (GridView) popubWindow
					.findViewById(R.id.gridview_else_function);
			// Runs only on the creating call, so functions is filled with its three entries once.
			initElseFunctionEntity();
			functionAdapter = new ElseFunctionsAdapter(
					HomePageActivity.this, functions);
			elseFunctionGrid.setAdapter(functionAdapter);
			elseFuncPopub = new PopupWindow(popubWindow,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			elseFuncPopub.setFocusable(true);
			elseFuncPopub.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(0); // 创建颜色替代黑色背景
			elseFuncPopub.setBackgroundDrawable(drawable);
			elseFuncPopub.showAtLocation(rootView, Gravity.CENTER, 0, 0);

			elseFunctionGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Items are routed by display name. "视频", "文档" and "音频" open their own
							// activities, and any other name opens the text activity with the name
							// as an extra.
							if (functions.get(position).getFunctionName()
									.equals("视频")) {
								MobclickAgent.onEvent(HomePageActivity.this,
										"homepage_function_vedio", "点击视频");
								openActivity(HomeMainVedioActivity.class);
							} else if (functions.get(position)
									.getFunctionName().equals("文档")) {
								MobclickAgent.onEvent(HomePageActivity.this,
										"homepage_function_document", "点击文档");
								Bundle bundle = new Bundle();
								bundle.putString("functionName", functions
										.get(position).getFunctionName());
								openActivity(HomeMainDocumentActivity.class,
										bundle);
							} else if (functions.get(position)
									.getFunctionName().equals("音频")) {
								MobclickAgent.onEvent(HomePageActivity.this,
										"homepage_function_audio", "点击音频");
								openActivity(HomeMainAudioActivity.class);
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("functionName", functions
										.get(position).getFunctionName());
								openActivity(HomeMainTextActivity.class, bundle);
							}
						}
					});
		}
	}

	/**
	 * 隐藏pop
	 * 
	 * @param v
	 */
	public void dismissPop(View v) {
		// Setting isPopShow to true makes the next initElseFuncWindow call show the popup again
		// instead of dismissing it.
		elseFuncPopub.dismiss();
		isPopShow = true;
	}

	// 其它功能
	GridView elseFunctionGrid;
	List<ElseFunctionEntity> functions = new ArrayList<ElseFunctionEntity>();
	ElseFunctionsAdapter functionAdapter = null;
	boolean isPopShow = false;

	private void initElseFunctionEntity() {
		// Appends in grid order: document, audio, then video.
		ElseFunctionEntity function2 = new ElseFunctionEntity();
		function2.setFunctionLogo(R.drawable.icon_word);
		function2.setFunctionName("文档");
		functions.add(function2);
		ElseFunctionEntity function3 = new ElseFunctionEntity();
		function3.setFunctionLogo(R.drawable.icon_media);
		function3.setFunctionName("音频");
		functions.add(function3);
		ElseFunctionEntity function4 = new ElseFunctionEntity();
		function4.setFunctionLogo(R.drawable.icon_video);
		function4.setFunctionName("视频");
		functions.add(function4);

	}

	Spinner spinner;

	private void initSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_text);
		String[] level = this.getResources().getStringArray(
				R.array.spinner_agency_lists);
		for (int i = 0; i < level.length; i++) {
			adapter.add(level[i]);
		}
		spinner.setAdapter(adapter);
	}

	Dialog dialog;
	View dialogView;

	/**
	 * 切换机构对话框
	 */
	private void initSwitchDialog() {
		dialogView = mInflater.inflate(R.layout.dialog_switch_agency, null,
				false);
		spinner = (Spinner) dialogView.findViewById(R.id.spinner_select_agency);
		dialogConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		dialogConfirm.setOnClickListener(this);
		dialog = new Dialog(this, R.style.dialog);

		dialog.setContentView(dialogView);
		dialog.setCancelable(false); // 设置不能取消
		dialog.setCanceledOnTouchOutside(true);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽度
		LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为全屏
		dialog.getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * 已认证机构名称列表，末尾追加“更多机构”
	 */
	private void initAgencys() {
		// Example: certified agencies A and B give [A, B, "更多机构"], so the extra last position
		// (index 2) is the one onActionClick sends to TestDataActivity.
		agencyLists = new ArrayList<String>();
		if (Constants.certificationCustoms.size() > 0) {
			for (int i = 0; i < Constants.certificationCustoms.size(); i++) {
				agencyLists.add(Constants.certificationCustoms.get(i)
						.getCustomerName());
			}
		}
		agencyLists.add("更多机构");
	}

	/**
	 * Serves the five fixed pages. getItem returns the activity-held fragment for each position,
	 * building it only when that field is null.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (courseSortFragment == null) {
					courseSortFragment = new CourseSortFragment();
				}
				fragment = courseSortFragment;
				break;
			case 1:
				if (infoFragment == null) {
					infoFragment = new WKYInfoFragment();
				}
				fragment = infoFragment;
				break;
			case 2:
				if (friendsFragment == null) {
					friendsFragment = new WKYMyFriendsFragment();
				}
				fragment = friendsFragment;
				break;
			case 3:
				if (findFragment == null) {
					findFragment = new WKYFindFragment();
				}
				fragment = findFragment;
				break;
			case 4:
				if (personFragment == null) {
					personFragment = new WKYPersonalCenterFragment();
				}
				fragment = personFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page rebuild when notifyDataSetChanged is called.
			return POSITION_NONE;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each branch here matches something created in onCreate or initView, so nothing
		// registered there is left behind after destroy.
		YtTemplate.release(this);
		// The small window is removed here only for a certified user; the exit path in onKeyDown
		// removes it unconditionally.
		if (getBooleanSharePreferences("settings", "isCertification")) {
			MyWindowManager.removeSmallWindow(HomePageActivity.this);
		}

		// The four receivers were registered together, so refresh being non-null stands for all of
		// them.
		if (refresh != null) {
			unregisterReceiver(refresh);
			unregisterReceiver(taskReceiver);
			unregisterReceiver(circleReceiver);
			unregisterReceiver(newMsgRefresh);
		}
		// Cancels a pending exit-reset task so it does not run after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(
					connectionListener);
		}
		if (groupChangeListener != null) {
			EMGroupManager.getInstance().removeGroupChangeListener(
					groupChangeListener);
		}
	}

	/**
	 * Passed to ActionSheet as its cancel listener; cancelling the sheet does nothing here.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {

	}

	@Override
	public void onActionClick(View v, int whichButton) {
		// whichButton indexes agencyLists, whose names were added in
		// Constants.certificationCustoms order with "更多机构" last. Unlike the picker confirm, only
		// customerId is saved before CUSTOMER_ACTION is broadcast.
		if (agencyLists.get(whichButton).equals("更多机构")) {
			openActivity(TestDataActivity.class);
		} else {
			setStringSharedPreferences("settings", "customerId",
					Constants.certificationCustoms.get(whichButton)
							.getCustomerId());
			Intent intent = new Intent(CUSTOMER_ACTION);
			intent.putExtra("position", whichButton);
			sendBroadcast(intent);
		}
	}

	/**
	 * 从服务器异步获取群组
	 */
	static void asyncFetchGroupsFromServer() {
		// Success tells the group-sync listeners it worked and lets the SDK start delivering
		// events. Failure only reports false to those listeners.
		HXSDKHelper.getInstance().asyncFetchGroupsFromServer(new EMCallBack() {

			@Override
			public void onSuccess() {
				HXSDKHelper.getInstance().noitifyGroupSyncListeners(true);
				HXSDKHelper.getInstance().notifyForRecevingEvents();
				HXSDKHelper.getInstance().isContactsSyncedWithServer();
			}

			@Override
			public void onError(int code, String message) {
				HXSDKHelper.getInstance().noitifyGroupSyncListeners(false);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

		});
	}

	public class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			// If groups are already synced the SDK is told to receive events on a new thread;
			// otherwise groups are fetched and the blacklist sync state is checked.
			boolean groupSynced = HXSDKHelper.getInstance()
					.isGroupsSyncedWithServer();
			HXSDKHelper.getInstance().isContactsSyncedWithServer();

			// in case groups were already synced, we supposed to
			// notify sdk we are ready to receive the events
			if (groupSynced) {
				new Thread() {
					@Override
					public void run() {
						HXSDKHelper.getInstance().notifyForRecevingEvents();
					}
				}.start();
			} else {
				if (!groupSynced) {
					asyncFetchGroupsFromServer();
				}
				HXSDKHelper.getInstance().isBlackListSyncedWithServer();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}

			});
		}

		// 连接断开时回调，error为错误码
		@Override
		public void onDisconnected(final int error) {
			// Strings are read before switching threads; the UI work is posted with runOnUiThread
			// because this callback is not assumed to be on the main thread.
			final String st1 = getResources().getString(
					R.string.can_not_connect_chat_server_connection);
			final String st2 = getResources().getString(
					R.string.the_current_network);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both codes lead to the conflict toast and login dialog. They differ only in
					// the first argument passed to logout, and any other code is ignored.
					if (error == -1023) {
						showToast("您的账号已在其它设备上登录，请重新登录");
						showLoginDialog();
						if (Constants.isInitSuccess == true) {
							WeiKeApplication.getInstance().logout(false, null);
							setBooleanSharedPreferences("settings",
									"chatIsSuccess", false);
						}
					} else if (error == -1014) {
						showToast("您的账号已在其它设备上登录，请重新登录");
						showLoginDialog();
						if (Constants.isInitSuccess == true) {
							WeiKeApplication.getInstance().logout(true, null);
							setBooleanSharedPreferences("settings",
									"chatIsSuccess", false);
						}

					}
				}
			});
		}
	}

	/**
	 * MyGroupChangeListener
	 */
	public class MyGroupChangeListener implements EMGroupChangeListener {

		/**
		 * Only invitation, removal and group-destroy events produce a toast; the other callbacks
		 * do nothing.
		 */
		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {
			showToast("被邀请");
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {

		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {

		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			showToast("当前用户被管理员移除出群聊");
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// 群被解散
			// 提示用户群被解散,接收者toast
			showToast("群聊被创建者解散");
		}

		@Override
		public void onApplicationReceived(String groupId, String groupName,
				String applyer, String reason) {
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {

		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {
		}
	}

	private void setRedDot(String jpc, String cid) {

		// The first result comes from messages.getIsReaded. If either id is empty that result
		// stands. Otherwise a mismatch hides the dot, and a match shows it only while the stored
		// "redDot" flag is true. Example: jpc and cid both "7" with redDot true ends visible.
		if (messages.getIsReaded(this, userId, cid)) {
			redDotView.setVisibility(View.VISIBLE);
		} else {
			redDotView.setVisibility(View.GONE);
		}
		if (StringHelper.isNullOrEmpty(jpc) || StringHelper.isNullOrEmpty(cid)) {

		} else if (!jpc.equals(cid)) {
			redDotView.setVisibility(View.GONE);
		} else {
			if (!getBooleanSharePreferences("settings", "redDot")) {
				redDotView.setVisibility(View.GONE);
			} else {
				redDotView.setVisibility(View.VISIBLE);
			}
		}
	}

	private List<Cityinfo> getDataPickerList() {
		// Returns null, not an empty list, when no certified agencies are loaded, so callers must
		// check for null.
		List<Cityinfo> datas = new ArrayList<Cityinfo>();
		if (Constants.certificationCustoms.size() > 0) {
			for (int i = 0; i < Constants.certificationCustoms.size(); i++) {
				datas.add(new Cityinfo(Constants.certificationCustoms.get(i)
						.getCustomerId(), Constants.certificationCustoms.get(i)
						.getCustomerName()));
			}
		} else {
			return null;
		}
		return datas;
	}

	private void initDataPickerPop() {
		// Only the first call inflates the view and sets dataPicker; later calls dismiss the
		// existing popup so showDataPickerWin can show it again.
		if (datapickerPopubWin != null) {
			datapickerPopubWin.dismiss();
		} else {
			View popubWindow = mInflater.inflate(
					R.layout.actionsheet_datapick, null);
			datapickerPopubWin = new PopupWindow(popubWindow,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dataPicker = (DataPicker) popubWindow.findViewById(R.id.datapicker);
			TextView title_l_tv = (TextView) popubWindow
					.findViewById(R.id.title_l_tv);
			TextView title_r_tv = (TextView) popubWindow
					.findViewById(R.id.title_r_tv);
			View view_datapicker = popubWindow
					.findViewById(R.id.view_datapicker);
			title_l_tv.setOnClickListener(dataPickerPopOnclickListener);

			title_r_tv.setOnClickListener(dataPickerPopOnclickListener);
			view_datapicker.setOnClickListener(dataPickerPopOnclickListener);

			datapickerPopubWin.setFocusable(true);
			datapickerPopubWin.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(getResources().getColor(
					R.color.translucent)); // 创建颜色替代黑色背景
			// A translucent background drawable lets setOutsideTouchable close the popup on
			// outside taps.
			datapickerPopubWin.setBackgroundDrawable(drawable);

		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
	}

	private void initLoginDialog() {
		// The conflict dialog cannot be cancelled by back or outside touch; its only exit is the
		// button, handled by onClick as btn_dialog_buy_confirm.
		findPassDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_buy_course2, null, false);
		((TextView) findPassDialogView.findViewById(R.id.dialog_price))
				.setText("您的账号已在其它设备上登录\n请重新登录！");
		Button dialogConfirm = (Button) findPassDialogView
				.findViewById(R.id.btn_dialog_buy_confirm);
		dialogConfirm.setText("去登录吧！");
		dialogConfirm.setOnClickListener(this);
		findPassDialog = new Dialog(this, R.style.dialog);

		findPassDialog.setContentView(findPassDialogView);
		findPassDialog.setCancelable(false); // 设置不能取消
		findPassDialog.setCanceledOnTouchOutside(false);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽度
		LayoutParams p = findPassDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The dialog window width is set to the full display width.
		p.width = (int) (d.getWidth()); // 宽度设置为全屏
		findPassDialog.getWindow().setAttributes(p); // 设置生效
	}

	public void showLoginDialog() {
		findPassDialog.show();
	}

	View findPassDialogView = null;
	Dialog findPassDialog = null;

	/**
	 * This reacts to "com.ixvarex.testpager.fresh". With isHaveData it stores the agency details that
	 * linear_know_more forwards. The title shows app_goods only when customerId equals the
	 * versionIdentifiers resource.
	 */
	class LogoRefresh extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixvarex.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData", false);
				// Without isHaveData the logo, title and app logo are all hidden.
				if (isHave) {
					topbarTitle.setVisibility(View.VISIBLE);
					appLogo.setVisibility(View.GONE);
					customLogo = intent.getStringExtra("logo");
					customName = intent.getStringExtra("customName");
					customId = intent.getStringExtra("customerId");
					courseNumber = intent.getStringExtra("courseNumber");
					customInfo = intent.getStringExtra("customInfo");
					customerDetails = intent.getStringExtra("customerDetails");
					address = intent.getStringExtra("address");
					customerPhone = intent.getStringExtra("customerPhone");
					student = intent.getStringExtra("students");

					topbarLogo.setVisibility(View.VISIBLE);
					topbarTitle.setVisibility(View.VISIBLE);

					if (getResources()
							.getString(R.string.versionIdentifiers)
							.equals(customId)) {
						topbarTitle.setText(getResources().getString(
								R.string.app_goods));
					} else {
						topbarTitle.setText("");
					}

					ImageLoader.getInstance().displayImage(customLogo,
							topbarLogo, Constants.mainOptions);

					topbarLogoLayout.setOnClickListener(null);

					// Agency data may have just arrived, so the more button and the first-run
					// guide image are re-evaluated.
					showTopBarMore();

					String jpc = getStringSharePreferences("settings",
							"jpushcustomerid");
					String cid = customId;
					// The red dot is recomputed only when both the pushed customer id and the new
					// agency id are present.
					if (StringHelper.isNullOrEmpty(jpc)
							|| StringHelper.isNullOrEmpty(cid)) {

					} else {
						setRedDot(jpc, cid);
					}

				} else {
					appLogo.setVisibility(View.GONE);
					topbarTitle.setVisibility(View.GONE);
					topbarLogo.setVisibility(View.GONE);
					topbarLogoLayout.setOnClickListener(null);
				}

			}
		}
	}

	/**
	 * 更多按钮的显示或隐藏
	 */
	public void showTopBarMore() {
		// More than one certified agency shows the more button. On page 0, the guide image appears
		// when the stored apptag value differs from the current version name, and that name is
		// then stored, so it shows once per version.
		if (Constants.certificationCustoms.size() > 1) {
			topBarMore.setVisibility(View.VISIBLE);

			String lastshowguideimage = getStringSharePreferences("apptag",
					"isshowguideimage");
			String versionName = getVersionName();
			if (pagerMain.getCurrentItem() == 0
					&& !lastshowguideimage.equals(versionName)) {
				showGuideImage();
				setStringSharedPreferences("apptag", "isshowguideimage",
						versionName);
			}

		} else {
			topBarMore.setVisibility(View.GONE);
		}
	}

	/**
	 * 任务消息的广播
	 */
	private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only notices for the current agency light the dot. msgType "0" also saves the redDot
			// flag and the customer id, so setRedDot can restore the dot on later resumes; other
			// types show it only until it is next recomputed.
			if (intent != null) {
				String customerId = intent.getStringExtra("customerId");
				String msgType = intent.getStringExtra("msgType");
				if (StringHelper.isNullOrEmpty(customerId)) {
				} else if (customerId
						.equals(getStringSharePreferences("settings",
								"customerId"))) {
					redDotView.setVisibility(View.VISIBLE);
					if ("0".equals(msgType)) {
						setBooleanSharedPreferences("settings", "redDot", true);
						setStringSharedPreferences("settings",
								"jpushcustomerid", customerId);
					}
				}
			}
		}
	};

	/**
	 * 广播接收（微吧发圈）
	 */
	private BroadcastReceiver circleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Page 3 is the circle page, so a notice arriving while it is visible needs no
				// dot.
				if (pagerMain.getCurrentItem() == 3) {
					circleRedDotView.setVisibility(View.GONE);
				} else {
					circleRedDotView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	int curMsgNum = 0;

	/**
	 * 首页未读消息条数
	 */
	private void getNewMsgNum() {
		// Reset first so repeated calls recount from zero instead of adding onto the last total.
		curMsgNum = 0;
		// Runs only for a logged-in user with the chat SDK initialised; otherwise the circle dot
		// keeps whatever state it had.
		if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings",
				"userid")) && Constants.isInitSuccess == true) {

			if (getBooleanSharePreferences("settings", "chatIsSuccess")) {
				// Contact conversations are counted only after a successful chat login; group
				// conversations are counted regardless. Example: contacts with 2 and 0 unread plus
				// a group with 3 gives 5, and the dot shows.
				Map<String, User> usersMaps = WeiKeApplication.getInstance()
						.getContactList();
				if (usersMaps != null) {
					Iterator<Entry<String, User>> defineEntryIter = usersMaps
							.entrySet().iterator();
					while (defineEntryIter.hasNext()) {
						Entry<String, User> eachDefineEntry = defineEntryIter
								.next();
						eachDefineEntry.getKey();
						User defineVal = eachDefineEntry.getValue();
						// 获取此会话的所有消息
						EMConversation conversation = EMChatManager
								.getInstance().getConversation(
										defineVal.getUsername());

						curMsgNum += conversation.getUnreadMsgCount();
					}
				}
			}
			List<EMGroup> groupList = EMGroupManager.getInstance()
					.getAllGroups();
			for (EMGroup group : groupList) {
				EMConversation conversation = EMChatManager.getInstance()
						.getConversation(group.getGroupId());
				if (conversation.getUnreadMsgCount() > 0) {
					curMsgNum += conversation.getUnreadMsgCount();
				}
			}

			if (curMsgNum > 0) {
				circleRedDotView.setVisibility(View.VISIBLE);
			} else {
				circleRedDotView.setVisibility(View.GONE);
			}
		}
	}

	class HomeRecentMsgRefresh extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Recounts unread chat messages so the circle red dot reflects messages received or
			// read elsewhere.
			if (intent.getAction().equals("com.ixvarex.refresh.recentmsg")) {
				getNewMsgNum();
			}
		}
	}

}
