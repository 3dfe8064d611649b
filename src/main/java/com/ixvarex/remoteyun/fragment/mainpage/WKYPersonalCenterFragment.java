/*
 * Shows a user's personal center: a profile header, a points level with rank icons and a progress
 * bar, message red dots, and rows that open other screens. onCreate registers two broadcast
 * receivers, and onDestroy removes them. onCreateView measures the screen and builds the views,
 * the dialogs and the share template. onResume rereads the user from the "settings" preferences
 * and, when a user id is stored, starts a background request for the point total. The request
 * reports back through handler, which maps the total to a level with initLevel and redraws the
 * rank and progress bitmaps. Most rows need a non-empty user id and otherwise lead to the login
 * screen.
 */
package com.ixvarex.remoteyun.fragment.mainpage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;
import cn.bidaround.ytcore.util.YtToast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.AboutUsWebActivity;
import com.ixvarex.remoteyun.activity.CourseOrderHistoryActivity;
import com.ixvarex.remoteyun.activity.HistoryViewedActivity;
import com.ixvarex.remoteyun.activity.HomeCircleActivity;
import com.ixvarex.remoteyun.activity.IntegralHistoryActivity;
import com.ixvarex.remoteyun.activity.IntegralHistoryTwoActivity;
import com.ixvarex.remoteyun.activity.LoginActivity;
import com.ixvarex.remoteyun.activity.MoreMineActivity;
import com.ixvarex.remoteyun.activity.MyAppointActivity;
import com.ixvarex.remoteyun.activity.MyAuthCardActivity;
import com.ixvarex.remoteyun.activity.MyCollectionActivity;
import com.ixvarex.remoteyun.activity.MyCommentsActivity;
import com.ixvarex.remoteyun.activity.MyInfosActivity;
import com.ixvarex.remoteyun.activity.NativeVideoListActivity;
import com.ixvarex.remoteyun.activity.NotifyMessagesActivity;
import com.ixvarex.remoteyun.activity.RelateToMeActivity;
import com.ixvarex.remoteyun.activity.ServiceCustomsAllActivity;
import com.ixvarex.remoteyun.activity.SettingActivity;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.MyReceiver;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.NotificationMessages;
import com.ixvarex.remoteyun.activity.CircleHttpWebActivity;
import com.ixvarex.remoteyun.widget.button.ActionSheet;
import com.ixvarex.remoteyun.widget.toast.MyToast;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WKYPersonalCenterFragment extends BaseFragment implements
		View.OnClickListener, ActionSheet.OnActionSheetSelected,
		DialogInterface.OnCancelListener {
	RelativeLayout historyVideoLayout;
	RelativeLayout orderHistortLayout;
	RelativeLayout switchAgencyLayout;
	RelativeLayout personInfosLayout;
	RelativeLayout settingLayout;
	RelativeLayout myCollectionsLayout;
	RelativeLayout myCommentsLayout;
	RelativeLayout offlineCacheLayout;
	RelativeLayout layout_personal_recent_videos;
	RelativeLayout myCardLayout;
	RelativeLayout relateToMeLayout;
	RelativeLayout integralLayout;
	RelativeLayout chinaTelecomLayout;
	RelativeLayout moreLayout;
	TextView integralView;
	RelativeLayout homeCircleLayout;
	RelativeLayout messageLayout;
	RelativeLayout aboutMeLayout;
	RelativeLayout shareLayout;
	Dialog dialog;
	Button dialogConfirm = null;
	Spinner spinner;
	Button exitLogout;
	/**
	 * Receiver for the "com.ixvarex.testpager.fresh" action; registered in onCreate and
	 * unregistered in onDestroy, so both calls must stay paired.
	 */
	TestPagerRefresh refresh;
	/**
	 * Names of the certified customers in the same order as Constants.certificationCustoms,
	 * rebuilt by initAgencys each time the switch row is tapped; onActionClick relies on that
	 * shared order to map a picked index back to a customer.
	 */
	List<String> agencyLists = null;
	LayoutInflater mInflater;
	View view;

	private ImageView imageview_userimg;
	private TextView tv_username, tv_load;
	DisplayImageOptions options;
	/**
	 * Filled from the "settings" preferences by initDataShare on every resume; an empty userId is
	 * what the rest of the class treats as "not logged in".
	 */
	private String userId = "", userPhoto = "", userName = "";
	TextView sdSizeText = null;
	TextView agencyName;
	ImageView redDotView = null;
	ImageView redDotMyMsgView = null;
	NotificationMessages messages = new NotificationMessages();
	MyToast myToast;
	/**
	 * Point total as text. The network thread writes it before posting to handler, and the main
	 * thread reads it there; initLevel and createViewBitmap parse it with Integer.parseInt, so it
	 * must hold digits by the time they run.
	 */
	String totalIntegral = "";
	private Button totalIntegralBtn = null;
	ImageView imageView_rank;
	private ImageView integral_iv;
	private String lv_name = "";
	/**
	 * Parallel arrays loaded from resources in initLevel: names by level, and value ranges written
	 * "low-high", except that index 11 is compared as a single lower bound.
	 */
	String[] lv_name_list;
	String[] lv_value_list;
	/**
	 * Index of the matched level, 0 to 11, used for the "Lv" label (shown one-based), the icon
	 * layout in rankBitmap and the progress range in createViewBitmap; it keeps its old value when
	 * no range matches.
	 */
	private int lv_pos;
	/**
	 * Screen width and height in pixels, recorded in onCreateView and used to size the progress
	 * bitmap.
	 */
	private int with = 0;
	private int height = 0;

	private TextView rankNumView = null;

	private boolean usePointSys = false;

	private ShareData shareData;
	private YtTemplate template;

	// 是否弹出分享pop
	private boolean isShowSharePop = false;

	private static final String IMAGEURL = "http://www.edu-portal.example:80/images/sqdj-logo.png";
	/**
	 * Taken from getVersionCode and the "customerId" preference once in onCreate and sent with
	 * share reports; a later agency switch updates the preference but not these fields.
	 */
	String versionId = "";
	String customerId = "";
	public static final int APP_SHARE_SUCCESS = 500;
	public static final int APP_SHARE_FAILED = 501;

	ImageView twoWeiView = null;
	String userPhone = "";

	/**
	 * This handler is bound to the looper of the thread that constructs the fragment, so the
	 * network thread posts here instead of touching views. 1000 follows a fresh total from the
	 * server. 1001, 1002 and 2001 fall back to the last total saved in preferences, or "0" when
	 * none is stored. A reply that comes after the fragment is detached is dropped.
	 */
	Handler handler = new Handler() {
		// Both the level label and the bitmaps read lv_pos, lv_name and lv_value_list, so
		// initLevel has to run before them in every branch.
		public void handleMessage(android.os.Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Only this branch persists the total, so that the fallback branches can show the last
			// value that came from the server.
			case 1000:
				totalIntegralBtn.setText(totalIntegral + " 积分");
				setStringSharedPreferences("settings", "total_intergral",
						totalIntegral);
				initLevel();
				rankNumView.setText(lv_name + " Lv" + (lv_pos + 1));
				imageView_rank.setImageBitmap(null);
				imageView_rank.setImageBitmap(rankBitmap(lv_pos));
				integralView.setText(totalIntegral + "积分");
				// Colours the number part of integralView, so it must come after that view's text
				// is set just above.
				initTotalIntegral();
				integral_iv.setImageBitmap(null);
				// Progress bar sized from the screen: on a 1080x1920 display it is 1080*5/9 = 600
				// px wide and 1920*38/1280 = 57 px tall.
				Bitmap bit = createViewBitmap(integral_iv, (with * 5 / 9),
						(height * 38 / 1280));
				integral_iv.setImageBitmap(bit);
				break;
			// This branch and the 1002 and 2001 branches differ from 1000 in three ways: they load
			// the saved total, put the level and total together on the button, and colour
			// integralView only after the bitmap is built.
			case 1001:
				totalIntegral = getStringSharePreferences("settings",
						"total_intergral");
				if (StringHelper.isNullOrEmpty(totalIntegral))
					totalIntegral = "0";
				initLevel();
				totalIntegralBtn.setText(lv_name + " Lv" + (lv_pos + 1)
						+ "(总积分" + totalIntegral + ")");
				rankNumView.setText(lv_name + " Lv" + (lv_pos + 1));
				imageView_rank.setImageBitmap(null);
				imageView_rank.setImageBitmap(rankBitmap(lv_pos));
				integralView.setText(totalIntegral + "积分");
				integral_iv.setImageBitmap(null);
				Bitmap bit2 = createViewBitmap(integral_iv, (with * 5 / 9),
						(height * 38 / 1280));
				integral_iv.setImageBitmap(bit2);
				initTotalIntegral();
				break;
			case 1002:
				totalIntegral = getStringSharePreferences("settings",
						"total_intergral");
				if (StringHelper.isNullOrEmpty(totalIntegral))
					totalIntegral = "0";
				initLevel();
				totalIntegralBtn.setText(lv_name + " Lv" + (lv_pos + 1)
						+ "(总积分" + totalIntegral + ")");
				rankNumView.setText(lv_name + " Lv" + (lv_pos + 1));
				imageView_rank.setImageBitmap(null);
				imageView_rank.setImageBitmap(rankBitmap(lv_pos));
				integralView.setText(totalIntegral + "积分");
				integral_iv.setImageBitmap(null);
				Bitmap bit3 = createViewBitmap(integral_iv, (with * 5 / 9),
						(height * 38 / 1280));
				integral_iv.setImageBitmap(bit3);
				initTotalIntegral();
				break;
			case 2001:
				totalIntegral = getStringSharePreferences("settings",
						"total_intergral");
				if (StringHelper.isNullOrEmpty(totalIntegral))
					totalIntegral = "0";
				initLevel();
				totalIntegralBtn.setText(lv_name + " Lv" + (lv_pos + 1)
						+ "(总积分" + totalIntegral + ")");
				rankNumView.setText(lv_name + " Lv" + (lv_pos + 1));
				imageView_rank.setImageBitmap(null);
				imageView_rank.setImageBitmap(rankBitmap(lv_pos));
				integralView.setText(totalIntegral + "积分");
				integral_iv.setImageBitmap(null);
				Bitmap bit4 = createViewBitmap(integral_iv, (with * 5 / 9),
						(height * 38 / 1280));
				integral_iv.setImageBitmap(bit4);
				initTotalIntegral();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Created on the first switch-agency tap and reused afterwards, with only its list replaced.
	 */
	ActionSheet sheet = null;

	/**
	 * Turns, for example, "150积分" into a spanned text whose first 3 characters, "150", are orange:
	 * the span runs from 0 up to the first "积". The view text must contain that character, because
	 * indexOf would return -1 otherwise.
	 */
	private void initTotalIntegral() {
		int index = integralView.getText().toString().indexOf("积");
		SpannableStringBuilder style = new SpannableStringBuilder(integralView
				.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(
				Color.parseColor("#fe871c"));
		style.setSpan(redSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		integralView.setText(style);
	};

	/**
	 * 初始化等级信息
	 */
	protected void initLevel() {
		// Reloaded on each call, so the arrays always follow the current resources before they are
		// indexed.
		lv_name_list = getResources().getStringArray(R.array.lv_name);
		lv_value_list = getResources().getStringArray(R.array.lv_value);
		for (int i = 0; i < lv_value_list.length; i++) {
			if (i == 11
					&& Integer.parseInt(totalIntegral) >= Integer
							.parseInt(lv_value_list[i])) {
				lv_name = lv_name_list[i];
				lv_pos = i;
				continue;
			}
			if (Integer.parseInt(lv_value_list[i].split("-")[0]) <= Integer
					.parseInt(totalIntegral)
					&& Integer.parseInt(lv_value_list[i].split("-")[1]) >= Integer
							.parseInt(totalIntegral)) {
				lv_name = lv_name_list[i];
				lv_pos = i;
				continue;
			}
		}
	}

	/**
	 * The receivers are registered here and removed in onDestroy, which ties them to the
	 * fragment's whole life rather than to its view.
	 */
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvarex.testpager.fresh");
		refresh = new TestPagerRefresh();
		getActivity().registerReceiver(refresh, filter);

		myToast = MyToast.getInstance();

		IntentFilter taskfilter = new IntentFilter();
		taskfilter.addAction("com.ixvarex.wky.RECEIVE");
		// taskReceiver lights the red dots when a push broadcast names the current customer.
		getActivity().registerReceiver(taskReceiver, taskfilter);

		versionId = String.valueOf(getVersionCode());
		customerId = getStringSharePreferences("settings", "customerId");
	}

	/**
	 * Builds the view once per view creation. The order below matters: initDialog creates the
	 * spinner that initSpinner fills, and initShareData builds the data that initTemplate hands to
	 * the share template.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             android.os.Bundle savedInstanceState) {
		// Avatar options: the default head image is used while loading, for an empty URI and on
		// failure, and the loaded image is drawn with rounded corners and cached in memory and on
		// disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_head_portrait)
				.showImageForEmptyUri(R.drawable.menu_head_portrait)
				.showImageOnFail(R.drawable.menu_head_portrait)
				.cacheInMemory(true).displayer(new RoundedBitmapDisplayer(300))
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		view = inflater.inflate(R.layout.fragment_wky_personal_center, null,
				false);
		mInflater = inflater;
		// The screen size is captured before any progress bitmap is drawn, since
		// createViewBitmap's size is derived from with and height.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		with = dm.widthPixels;
		height = dm.heightPixels;
		initView();
		initDialog();
		initSpinner();
		initShareData();
		initTemplate();
		return view;
	};

	/**
	 * Rereads the user fields on every resume, so that a login or logout made on another screen
	 * shows up here. Only a logged-in user gets the points row and a network request; the result
	 * arrives later through handler.
	 */
	private void initDataShare() {
		userId = getStringSharePreferences("settings", "userid");
		userName = getStringSharePreferences("settings", "username");
		userPhoto = getStringSharePreferences("settings", "userPhoto");
		userPhone = getStringSharePreferences("settings", "userPhone");

		if (!StringHelper.isNullOrEmpty(userId)) {
			integralLayout.setVisibility(View.VISIBLE);
			totalIntegralBtn.setVisibility(View.GONE);
			sendGetIntegralTotalReq();
		} else {
			integralLayout.setVisibility(View.GONE);
			totalIntegralBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * Refreshes the header for the current login state, the free SD-card space, the agency name
	 * and the red dots each time the fragment comes back into view.
	 */
	public void onResume() {
		super.onResume();
		initDataShare();

		sdSizeText
				.setText("SD卡可用" + StringUtils.getSDAvailableSize(getActivity()));
		// Logged out: show the login prompt and hide the name, logout button and level graphics.
		// Logged in: show the name and avatar, while the rank text view stays hidden in both
		// cases.
		if (StringHelper.isNullOrEmpty(userId)) {
			tv_load.setVisibility(View.VISIBLE);
			rankNumView.setVisibility(View.GONE);
			tv_username.setVisibility(View.GONE);
			exitLogout.setVisibility(View.GONE);
			integral_iv.setVisibility(View.GONE);
			imageView_rank.setVisibility(View.GONE);
		} else {
			exitLogout.setVisibility(View.VISIBLE);
			tv_load.setVisibility(View.GONE);
			tv_username.setVisibility(View.VISIBLE);
			rankNumView.setVisibility(View.GONE);
			integral_iv.setVisibility(View.VISIBLE);
			imageView_rank.setVisibility(View.VISIBLE);

			tv_username.setText(userName);
			ImageLoader.getInstance().displayImage(userPhoto,
					imageview_userimg, options);
		}

		// 切换机构入口在两种情况下都隐藏
		if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings",
				"userid"))
				&& getBooleanSharePreferences("settings", "isCertification")
				&& Constants.certificationCustoms.size() >= 2) {
			switchAgencyLayout.setVisibility(View.GONE);
		} else {
			switchAgencyLayout.setVisibility(View.GONE);
		}
		agencyName.setText(getStringSharePreferences("settings",
				"customerName"));
		// Paired with onPageEnd in onPause so that Umeng analytics records the time spent on this
		// page.
		MobclickAgent.onPageStart("个人中心fragment");
		String jpc = getStringSharePreferences("settings", "jpushcustomerid");
		String cid = getStringSharePreferences("settings", "customerId");
		setRedDot(jpc, cid);

	}

	/**
	 * Updates two dots. The message dot is shown exactly when getIsReaded returns true for this
	 * user and customer. The other dot changes only when both ids are non-empty; then it is
	 * visible only when the push customer id equals the current one and the "redDot" preference is
	 * true, and if either id is empty it keeps its previous state.
	 */
	private void setRedDot(String jpc, String cid) {
		boolean isReaded = messages.getIsReaded(getActivity(), userId, cid);
		if (isReaded) {
			redDotMyMsgView.setVisibility(View.VISIBLE);
		} else {
			redDotMyMsgView.setVisibility(View.GONE);
		}

		if (!StringHelper.isNullOrEmpty(jpc)
				&& !StringHelper.isNullOrEmpty(cid)) {
			if (!jpc.equals(cid)) {
				redDotView.setVisibility(View.GONE);
				return;
			}
			if (!getBooleanSharePreferences("settings", "redDot")) {
				redDotView.setVisibility(View.GONE);
				return;
			}
			redDotView.setVisibility(View.VISIBLE);
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人中心fragment");
	};

	/**
	 * Finds every view in the inflated layout and routes all row clicks to this fragment's
	 * onClick. It assumes view is already inflated, and initLoginDialog runs first so the dialog
	 * exists before any click can reach it.
	 */
	private void initView() {
		initLoginDialog();
		twoWeiView = (ImageView) view.findViewById(R.id.imageview_two_wei);
		twoWeiView.setOnClickListener(this);
		agencyName = (TextView) view
				.findViewById(R.id.textview_person_agency_name);
		rankNumView = (TextView) view.findViewById(R.id.text_rank);
		totalIntegralBtn = (Button) view.findViewById(R.id.btn_points);
		totalIntegralBtn.setOnClickListener(this);
		orderHistortLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_order_history);
		orderHistortLayout.setOnClickListener(this);
		myCommentsLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_my_comments);
		myCommentsLayout.setOnClickListener(this);

		exitLogout = (Button) view.findViewById(R.id.btn_logout_exit);
		exitLogout.setOnClickListener(this);

		myCollectionsLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_my_collections);
		myCollectionsLayout.setOnClickListener(this);

		historyVideoLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_history_videos);
		historyVideoLayout.setOnClickListener(this);

		switchAgencyLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_switch_agency);
		switchAgencyLayout.setOnClickListener(this);

		settingLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_setting);
		settingLayout.setOnClickListener(this);

		personInfosLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_infos);
		personInfosLayout.setOnClickListener(this);

		chinaTelecomLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_china_telecom);
		chinaTelecomLayout.setOnClickListener(this);

		layout_personal_recent_videos = (RelativeLayout) view
				.findViewById(R.id.layout_personal_recent_videos);
		layout_personal_recent_videos.setOnClickListener(this);

		offlineCacheLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_offline_cache);
		offlineCacheLayout.setOnClickListener(this);

		myCardLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_my_cards);
		myCardLayout.setOnClickListener(this);

		relateToMeLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_relate_tome);
		relateToMeLayout.setOnClickListener(this);

		homeCircleLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_home_circle);
		homeCircleLayout.setOnClickListener(this);

		messageLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_message_center);
		messageLayout.setOnClickListener(this);

		integralLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_integral);
		integralLayout.setOnClickListener(this);

		aboutMeLayout = (RelativeLayout) view
				.findViewById(R.id.layout_setting_about_wky);
		aboutMeLayout.setOnClickListener(this);
		
		moreLayout = (RelativeLayout) view
				.findViewById(R.id.layout_more);
		moreLayout.setOnClickListener(this);

		shareLayout = (RelativeLayout) view
				.findViewById(R.id.layout_setting_share);
		shareLayout.setOnClickListener(this);

		integralView = (TextView) view.findViewById(R.id.textview_integral);
		redDotView = (ImageView) view.findViewById(R.id.img_reddot);
		redDotMyMsgView = (ImageView) view.findViewById(R.id.img_reddot_02);
		imageview_userimg = (ImageView) view
				.findViewById(R.id.imageview_userimg);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_load = (TextView) view.findViewById(R.id.tv_load);
		sdSizeText = (TextView) view.findViewById(R.id.textview_availablesize);
		integral_iv = (ImageView) view.findViewById(R.id.integral_iv);
		imageView_rank = (ImageView) view.findViewById(R.id.imageView_rank);
	}

	/**
	 * Draws the rank as a strip of icons, each cell the size of the sun bitmap, which is used only
	 * for measuring. Levels 0 to 2 give 1 to 3 stars; 3 to 6 give a moon plus 0 to 3 stars; 7 to
	 * 10 give two moons plus 0 to 3 stars; 11 gives a single moon. For example, level 5 gives a
	 * moon and two stars in a bitmap three cells wide.
	 */
	private Bitmap rankBitmap(int lv) {
		Bitmap bit_sun = BitmapFactory.decodeResource(getResources(),
				R.drawable.sun);
		Bitmap bit_moon = BitmapFactory.decodeResource(getResources(),
				R.drawable.moon);
		Bitmap bit_star = BitmapFactory.decodeResource(getResources(),
				R.drawable.star);
		int width = bit_sun.getWidth();
		int height = bit_sun.getHeight();
		Bitmap bitmap = null;
		Canvas comCanvas = null;
		switch (lv) {
		case 0:
			bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_star, 0, 0, null);
			break;
		case 1:
			bitmap = Bitmap.createBitmap(width * 2, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_star, 0, 0, null);
			comCanvas.drawBitmap(bit_star, width, 0, null);
			break;
		case 2:
			bitmap = Bitmap.createBitmap(width * 3, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_star, 0, 0, null);
			comCanvas.drawBitmap(bit_star, width, 0, null);
			comCanvas.drawBitmap(bit_star, width * 2, 0, null);
			break;
		case 3:
			bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_moon, 0, 0, null);
			break;
		case 4:
			bitmap = Bitmap.createBitmap(width * 2, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_moon, 0, 0, null);
			comCanvas.drawBitmap(bit_star, width, 0, null);
			break;
		case 5:
			bitmap = Bitmap.createBitmap(width * 3, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_moon, 0, 0, null);
			comCanvas.drawBitmap(bit_star, width, 0, null);
			comCanvas.drawBitmap(bit_star, width * 2, 0, null);
			break;
		case 6:
			bitmap = Bitmap.createBitmap(width * 4, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_moon, 0, 0, null);
			comCanvas.drawBitmap(bit_star, width, 0, null);
			comCanvas.drawBitmap(bit_star, width * 2, 0, null);
			comCanvas.drawBitmap(bit_star, width * 3, 0, null);
			break;
		case 7:
			bitmap = Bitmap.createBitmap(width * 2, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_moon, 0, 0, null);
			comCanvas.drawBitmap(bit_moon, width, 0, null);
			break;
		case 8:
			bitmap = Bitmap.createBitmap(width * 3, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_moon, 0, 0, null);
			comCanvas.drawBitmap(bit_moon, width, 0, null);
			comCanvas.drawBitmap(bit_star, width * 2, 0, null);
			break;
		case 9:
			bitmap = Bitmap.createBitmap(width * 4, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_moon, 0, 0, null);
			comCanvas.drawBitmap(bit_moon, width, 0, null);
			comCanvas.drawBitmap(bit_star, width * 2, 0, null);
			comCanvas.drawBitmap(bit_star, width * 3, 0, null);
			break;
		case 10:
			bitmap = Bitmap.createBitmap(width * 5, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_moon, 0, 0, null);
			comCanvas.drawBitmap(bit_moon, width, 0, null);
			comCanvas.drawBitmap(bit_star, width * 2, 0, null);
			comCanvas.drawBitmap(bit_star, width * 3, 0, null);
			comCanvas.drawBitmap(bit_star, width * 4, 0, null);
			break;
		case 11:
			bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			comCanvas = new Canvas(bitmap);
			comCanvas.drawBitmap(bit_moon, 0, 0, null);
			break;
		}
		// The rank view is then painted over the composed icons on the same canvas; the returned
		// bitmap holds both.
		imageView_rank.draw(comCanvas);
		return bitmap;
	}

	// 绘制生成需要的位图
	public Bitmap createViewBitmap(View v, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint mLinePaint = new Paint();
		mLinePaint.setColor(getResources().getColor(
				R.color.font_setting_color01));
		mLinePaint.setAntiAlias(true);
		// The 100 px stroke is centred on y = 0, so only its lower half falls inside the bitmap,
		// and that half fills the whole short bitmap height in the example sizes.
		mLinePaint.setStrokeWidth(100);

		Paint LLinePaint = new Paint();
		LLinePaint.setColor(Color.parseColor("#fe871c"));
		LLinePaint.setAntiAlias(true);
		LLinePaint.setStrokeWidth(100);

		Paint RLinePaint = new Paint();
		RLinePaint.setColor(getResources().getColor(R.color.font_color_01));
		// With the 600 x 57 example, the text size is 600*3/40 = 45 and the text sits at x = 120,
		// y = 57*27/38 = 40 after integer division.
		RLinePaint.setTextSize(width * 3 / 40);
		if (lv_pos == 11) {
			canvas.drawLine(0, 0, width, 0, LLinePaint);
			canvas.drawText("最高等级", width / 5, (height * 27 / 38), RLinePaint);
		} else {
			String[] str = lv_value_list[lv_pos].split("-");
			// 每个等级的区间宽度
			int lv_total = Integer.parseInt(str[1]) - Integer.parseInt(str[0]);
			// For the range "100-299" and a total of 150: lv_total is 199, lv_poor is 299 + 1 -
			// 150 = 150 points to go, and the orange part is 600*(150-100)/(199+1) = 150 px.
			// Multiplying before dividing keeps small progress from truncating to zero.
			int lv_poor = Integer.parseInt(str[1]) + 1
					- Integer.parseInt(totalIntegral);
			// 背景线
			canvas.drawLine(0, 0, width, 0, mLinePaint);
			// 当前等级进度线
			canvas.drawLine(
					0,
					0,
					width
							* (Integer.parseInt(totalIntegral) - Integer
									.parseInt(str[0])) / (lv_total + 1), 0,
					LLinePaint);
			canvas.drawText("距下一级还需" + lv_poor + "分", width / 5,
					((height * 27) / 38), RLinePaint);
		}
		// The target view is drawn over the bar and text, the same way rankBitmap draws the rank
		// view.
		v.draw(canvas);
		return bitmap;
	}

	/**
	 * Fills the agency spinner from a string-array resource. spinner is assigned in initDialog,
	 * which must therefore run first.
	 */
	private void initSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.layout_spinner_text);

		String[] level = getResources().getStringArray(
				R.array.spinner_agency_lists);
		for (int i = 0; i < level.length; i++) {
			adapter.add(level[i]);
		}
		spinner.setAdapter(adapter);
	}

	/**
	 * Builds the agency dialog at full screen width. It cannot be cancelled by back or by an
	 * outside touch, so it closes only through the confirm button in onClick or through
	 * closeDialog.
	 */
	private void initDialog() {
		View dialogView = mInflater.inflate(R.layout.dialog_switch_agency,
				null, false);

		spinner = (Spinner) dialogView.findViewById(R.id.spinner_select_agency);
		dialogConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		dialogConfirm.setOnClickListener(this);

		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.gravity = Gravity.CENTER;
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
	}

	/**
	 * Dismisses the agency dialog; the View argument is not used.
	 */
	public void closeDialog(View view) {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_personal_offline_cache:
			switchActivity(NativeVideoListActivity.class);
			break;

		case R.id.layout_personal_history_videos:
			MobclickAgent.onEvent(getActivity(), "personpage_history_videos",
					"点击观看历史");
			switchActivity(HistoryViewedActivity.class);
			break;

		case R.id.layout_personal_my_collections:
			MobclickAgent.onEvent(getActivity(), "personpage_my_collections",
					"点击我的收藏");
			switchActivity(MyCollectionActivity.class);
			break;

		case R.id.layout_personal_my_comments:
			MobclickAgent
					.onEvent(getActivity(), "personpage_my_comments", "点击我的评论");
			switchActivity(MyCommentsActivity.class);
			break;

		case R.id.layout_setting_about_wky:
			MobclickAgent.onEvent(getActivity(), "setting_about_us",
					"点击关于我们");
			openActivity(AboutUsWebActivity.class);
			break;

		case R.id.layout_setting_share:
			MobclickAgent.onEvent(getActivity(), "setting_share", "点击分享");
			showTemplate(0);
			break;
		case R.id.btn_confirm:
			dialog.dismiss();
			break;

		case R.id.layout_personal_infos:
			MobclickAgent.onEvent(getActivity(), "personpage_perfect",
					"点击完善个人资料");
			switchActivity(MyInfosActivity.class);
			break;

		case R.id.btn_points:
			MobclickAgent.onEvent(getActivity(), "personpage_integral",
					"点击我的积分");
			switchActivity(IntegralHistoryActivity.class);
			break;

		case R.id.layout_personal_switch_agency:
			MobclickAgent.onEvent(getActivity(), "personpage_switch_agency",
					"点击切换机构");
			// Logged in: the name list is rebuilt from the current certified customers and handed
			// to the shared sheet, whose picks return through onActionClick.
			if (!StringHelper.isNullOrEmpty(userId)) {
				initAgencys();
				if (sheet == null) {
					sheet = new ActionSheet(this, agencyLists);
				}
				sheet.setAgencyLists(agencyLists);
				sheet.showSheet(this, this, this);
			} else {
				MobclickAgent.onEvent(getActivity(), "personpage_login",
						"点击去登陆");
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.layout_personal_integral:
			MobclickAgent.onEvent(getActivity(), "personpage_integral",
					"点击我的积分");
			switchActivity(IntegralHistoryTwoActivity.class);
			break;

		case R.id.layout_personal_my_cards:
			switchActivity(MyAuthCardActivity.class);
			break;

		case R.id.layout_personal_china_telecom:
			MobclickAgent.onEvent(getActivity(), "personpage_china_telecom",
					"点击电信业务");
			Intent it = new Intent(getActivity(), CircleHttpWebActivity.class);
			// The stored phone is appended as the "tel" query parameter and may be empty when no
			// user is logged in, because this branch skips the login check.
			it.putExtra("httpUrl", Constants.BRE_BASE_URL + "sys/about_combo.action?tel="+userPhone);
			it.putExtra("linkTitle", "中国电信定向流量包");
			getActivity().startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;

		case R.id.layout_personal_recent_videos:
			MobclickAgent.onEvent(getActivity(), "personpage_my_recent",
					"点击我的任务");
			switchActivity(MyAppointActivity.class);
			break;

		case R.id.layout_personal_home_circle:
			MobclickAgent.onEvent(getActivity(), "personpage_home_circle",
					"点击我的主页");
			Constants.isSwitchMyHome = true;
			switchActivity(HomeCircleActivity.class);
			break;

		case R.id.layout_personal_relate_tome:
			MobclickAgent.onEvent(getActivity(), "personpage_relate_tome",
					"点击与我相关");
			switchActivity(RelateToMeActivity.class);
			break;

		case R.id.layout_personal_order_history:
			switchActivity(CourseOrderHistoryActivity.class);
			break;

		case R.id.layout_personal_message_center:
			MobclickAgent.onEvent(getActivity(), "personpage_message_center",
					"点击消息中心");
			switchActivity(NotifyMessagesActivity.class);
			break;
			
		case R.id.imageview_two_wei:
			showLoginDialog();
			break;
			
		case R.id.layout_more:
			MobclickAgent.onEvent(getActivity(), "personpage_moremine",
					"点击更多");
			openActivity(MoreMineActivity.class);
			break;

		case R.id.layout_personal_setting:
			MobclickAgent.onEvent(getActivity(), "personpage_setting", "点击设置");
			switchActivity(SettingActivity.class);
			break;

		case R.id.btn_logout_exit:
			// Logging out clears the login-related preferences, marks "isreqtui" true and ends the
			// chat session only when Constants.isInitSuccess is set, then opens the login screen.
			// The next onResume sees the empty user id and shows the logged-out header.
			MobclickAgent.onEvent(getActivity(), "personpage_exit", "点击退出登陆");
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
			setStringSharedPreferences("settings", "AreaName", "");
			setStringSharedPreferences("settings", "townName", "");
			setStringSharedPreferences("settings", "townId", "");
			setStringSharedPreferences("settings", "branchName", "");
			if (Constants.isInitSuccess) {
				WeiKeApplication.getInstance().logout(true, null);
				setBooleanSharedPreferences("settings", "chatIsSuccess", false);
			}
			openActivity(LoginActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示分享模板
	 */
	private void showTemplate(int type) {
		template.setTemplateType(type);
		template.setHasAct(usePointSys);
		template.show();
	};

	/**
	 * Opens the target only for a logged-in user; otherwise it shows a toast, records a login
	 * event and opens the login screen instead.
	 */
	private void switchActivity(Class c) {
		if (!StringHelper.isNullOrEmpty(userId)) {
			openActivity(c);
		} else {
			showToast("请先登录~");
			MobclickAgent.onEvent(getActivity(), "personpage_login", "点击去登陆");
			openActivity(LoginActivity.class);
		}
	}

	/**
	 * Copies the customer names in list order; with no certified customers the list stays empty.
	 */
	private void initAgencys() {
		agencyLists = new ArrayList<String>();
		if (Constants.certificationCustoms.size() > 0) {
			for (int i = 0; i < Constants.certificationCustoms.size(); i++) {
				agencyLists.add(Constants.certificationCustoms.get(i)
						.getCustomerName());
			}
		} else {
			return;
		}

	}

	/**
	 * Required by DialogInterface.OnCancelListener; cancelling does nothing here.
	 */
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onActionClick(View v, int whichButton) {
		agencyName.setText(agencyLists.get(whichButton));
		if (agencyLists.get(whichButton).equals("更多机构")) {
			openActivity(ServiceCustomsAllActivity.class);
		} else {
			// The new customer is saved under both "default_customerid" and "customerId", along
			// with its name, before the push alias is reset and the broadcast is sent, so anything
			// reading the preferences sees the new customer.
			setStringSharedPreferences("settings", "default_customerid",
					Constants.certificationCustoms.get(whichButton)
							.getCustomerId());
			setStringSharedPreferences("settings", "customerId",
					Constants.certificationCustoms.get(whichButton)
							.getCustomerId());
			setStringSharedPreferences("settings", "customerName",
					Constants.certificationCustoms.get(whichButton)
							.getCustomerName());

			MyReceiver.setAliasAndTags(getActivity());

			Intent it = new Intent();
			it.setAction("com.ixvarex.wky.CUSTOMER_ACTION");
			it.putExtra("position", whichButton);
			getActivity().sendBroadcast(it);
			// The red dot is recomputed against the new customer id right away, instead of waiting
			// for the next resume.
			setRedDot(
					getStringSharePreferences("settings", "jpushcustomerid"),
					Constants.certificationCustoms.get(whichButton)
							.getCustomerId());
		}
	}

	/**
	 * Reacts to "com.ixvarex.testpager.fresh". The switch-agency row ends up hidden in every branch,
	 * and the agency name is refreshed only when isHaveData is true.
	 */
	class TestPagerRefresh extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixvarex.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData", false);
				if (isHave) {
					if (!StringHelper
							.isNullOrEmpty(getStringSharePreferences(
									"settings", "userid"))
							&& getBooleanSharePreferences("settings",
									"isCertification")
							&& Constants.certificationCustoms.size() >= 2) {
						switchAgencyLayout.setVisibility(View.GONE);
					} else {
						switchAgencyLayout.setVisibility(View.GONE);
					}
					agencyName.setText(getStringSharePreferences("settings",
							"customerName"));
				} else {
					switchAgencyLayout.setVisibility(View.GONE);
				}

			}
		}
	}

	/**
	 * Unregisters the same two receivers that onCreate registered; if either call is left out or
	 * repeated, the pairing breaks.
	 */
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refresh);
		getActivity().unregisterReceiver(taskReceiver);
	};

	/**
	 * Asks the server for the user's point total on a new thread and reports through handler.
	 * Status "100" stores result.integralTotal and sends 1000; "200" sends 1001; any other status,
	 * a JSON error or an empty reply sends 1002; no connection sends 2001 without starting a
	 * thread.
	 */
	private void sendGetIntegralTotalReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initParams(userId, "android")));

					String result = HttpPostHelper.download("getIntegralTotal",
							params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								JSONObject resultObject = jsonObject
										.getJSONObject("result");
								// totalIntegral is written here on the worker thread before the
								// message is sent, so the handler reads the new value when it runs
								// case 1000.
								totalIntegral = resultObject
										.optString("integralTotal");
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(1002);
						}
					} else {
						handler.sendEmptyMessage(1002);
					}
					return;
				}

			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * Builds the JSON text sent as the single "params" form field: user id, version identifiers
	 * from resources, and the mobile type.
	 */
	private String initParams(String userId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("versionIdentifiers",
					getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Handles "com.ixvarex.wky.RECEIVE" broadcasts. Only a broadcast whose customerId equals the
	 * current "customerId" preference has an effect: it always lights the message dot and lights
	 * the other dot only for msgType "0".
	 */
	private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String customerId = intent.getStringExtra("customerId");
				String msgType = intent.getStringExtra("msgType");
				if (!StringHelper.isNullOrEmpty(customerId)
						&& customerId
								.equals(getStringSharePreferences("settings",
										"customerId"))) {
					if ("0".equals(msgType)) {
						redDotView.setVisibility(View.VISIBLE);
					}
					redDotMyMsgView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * 分享
	 */

	/**
	 * 初始化分享数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void initShareData() {
		shareData = new ShareData();
		shareData.setAppShare(false);
		shareData.setDescription("云教育平台");
		shareData.setTitle("推荐您使用三秦先锋");
		shareData
				.setText("三秦先锋是由中共陕西省委组织部电教中心联合中国电信陕西公司开发的党员远程教育手机APP");
		shareData.setImage(1, IMAGEURL);
		shareData.setPublishTime("2013-02-05");
		shareData.setTargetId(String.valueOf(100));
		shareData.setTargetUrl(Constants.BRE_BASE_URL
				+ "system/weixin/sanQinLink.jsp");
	}

	/**
	 * 初始化yttemplate
	 */
	private void initTemplate() {
		template = new YtTemplate(getActivity(), 1, usePointSys);
		template.setShareData(shareData);
		// add listener
		template.addListeners(listener);
	}

	/**
	 * Receives the share results. Only a successful share also reports to the server through
	 * sendShareSettingReq; the other callbacks just show a toast and log the platform.
	 */
	YtShareListener listener = new YtShareListener() {

		@Override
		public void onSuccess(YtPlatform platform, String msg) {
			myToast.showToast(getActivity(), "分享成功咯~", R.drawable.smile);
			sendShareSettingReq();
			Log.w("YouTui", platform.getName());
		}

		@Override
		public void onPreShare(YtPlatform platform) {
			// 用户点击了模板中的平台图标后将会回调此法
			if (!isShowSharePop) {
				YtTemplate.dismiss(); // 关闭分享面板
			}
			YtToast.showS(getActivity(), "正在分享...");
			Log.w("YouTui", platform.getName());
		}

		@Override
		public void onError(YtPlatform platform, String error) {
			myToast.showToast(getActivity(), "分享错误勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
			Log.w("YouTui", error);
		}

		@Override
		public void onCancel(YtPlatform platform) {
			myToast.showToast(getActivity(), "分享取消勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
		}
	};

	// 分享结果上报
	private Handler mHandler = new Handler() {
		// Of the messages posted by sendShareSettingReq, only 2001, the no-network case, has a
		// branch here; the APP_SHARE_SUCCESS and APP_SHARE_FAILED codes fall to default.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:
				showToast("请检查您的网络~");
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Reports a successful share on a new thread with the user, version and customer ids captured
	 * earlier. Status "100" posts APP_SHARE_SUCCESS; any other status, a JSON error or an empty
	 * reply posts APP_SHARE_FAILED; no connection posts 2001 at once.
	 */
	private void sendShareSettingReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initShareSettingParams(userId, versionId,
									customerId, "android")));

					String result = HttpPostHelper.download("sendSettingShare",
							params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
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
					return;
				}

			}.start();
		} else {
			mHandler.sendEmptyMessage(2001);
		}
	}

	/**
	 * Same "params" JSON layout as initParams, but carrying versionId and customerId instead of
	 * the version identifiers.
	 */
	private String initShareSettingParams(String userId, String versionId,
			String customId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("versionId", versionId);
			object.put("customerId", customId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	View findPassDialogView = null;
	Dialog findPassDialog = null;

	/**
	 * Builds the dialog for the dialog_zxing_code layout as a square whose side is half the screen
	 * width; unlike the agency dialog, back and outside touches close it.
	 */
	private void initLoginDialog() {

		findPassDialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_zxing_code, null, false);

		findPassDialog = new Dialog(getActivity(), R.style.dialog);
		findPassDialog.setContentView(findPassDialogView);
		findPassDialog.setCancelable(true);
		findPassDialog.setCanceledOnTouchOutside(true);

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = findPassDialog.getWindow().getAttributes();
		p.width = (int) (d.getWidth() * 0.5);
		p.height = (int) (d.getWidth() * 0.5);
		findPassDialog.getWindow().setAttributes(p);
	}

	/**
	 * Shows the dialog built by initLoginDialog, which initView creates first, so the dialog
	 * exists before the image click can reach this method.
	 */
	public void showLoginDialog() {
		findPassDialog.show();
	}

}
