/*
 * Shows one service customer's profile header (photo, description, course count) above a
 * pull-to-refresh, paged list of that customer's courses, which it fetches from the
 * "getCourseList" endpoint. onCreate reads the customer from a serialized list and index in the
 * intent extras, builds the header, and then calls sendCourseReq. That method posts on a
 * background thread and reports each outcome to the handler as a message code. The handler adds
 * each page to allLists, which the adapter and Constants.curAllCourses share, or else shows a
 * toast or a retry panel, and then re-enables pulling. Tapping a course checks login and the
 * course's buy state before it opens the course detail or a message dialog.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.ServiceCustomsDetailsAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.Course;
import com.ixvarex.remoteyun.bean.ServiceCustom;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.xlistview.XListView;
import com.ixvarex.remoteyun.widget.xlistview.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCustomBriefActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {

	TextView mTopTitle;
	TextView agencyInfo;
	int strCount;
	LayoutInflater mInflater;
	private PopupWindow morePopubWin;
	LinearLayout simulationTestLayout;
	LinearLayout switchAgencyLayout;
	LinearLayout learningEXLayout;
	LinearLayout haveDoubtLayout;
	LinearLayout recentActivityLayout;
	RelativeLayout toDetailLayout;
	ServiceCustomsDetailsAdapter adapter;
	
	View dialogView;
	Dialog dialog;
	Spinner spinner;
	Button dialogConfirm;

	//选择弹出框加载页面
	Dialog dialogBuy;
	View dialogBuyView;

	ImageView topBarMore;
	ImageView searchBtn;
	DisplayImageOptions options;
	ImageView logo, lookMore;
	List<Course> myCoursesLists = null;

	// 确定
	Button dialogBuyConfirm = null;
	Button dialogBuyCancel = null;
	Bundle bundle = null;
	/**
	 * Set by onRefresh and cleared by the first non-empty page that follows, which then replaces
	 * the rows in allLists instead of adding to them.
	 */
	boolean isRerensh = false;
	boolean isFirstLoad = true;
	XListView listview;
	private TextView service_custom_name;
	private TextView course_number;
	private View errorView;
	private ProgressBar errorProgress;
	private TextView errorTitle;
	/**
	 * coursesLists holds the latest page parsed from the server, and while it is non-empty the
	 * next request moves on one page. allLists keeps every row shown so far.
	 */
	private List<Course> coursesLists = new ArrayList<Course>();
	private List<Course> allLists = new ArrayList<Course>();
	private int position = 0;
	private String customerName = "";
	private List<ServiceCustom> customList = new ArrayList<ServiceCustom>();
	private String userId = "";
	private String customerId = "";
	/**
	 * Buy state of the last tapped course: "0" is not authorized, "1" may be opened, and any other
	 * value is shown as expired.
	 */
	private String buyState = "0";

	/**
	 * Runs on the thread that built the activity. Codes: 1000 is a parsed page, 1001 is no more
	 * data, 1002 is a server status other than 100 or 200, and 2001 is no connection, an empty
	 * reply or unparsable JSON. Every code ends by re-enabling both pulls and stopping their
	 * indicators.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (coursesLists != null && coursesLists.size() > 0) {
					// Old rows are dropped only when a non-empty page arrives, so a refresh that
					// fails keeps the previous rows on screen.
					if (isRerensh) {
						allLists.clear();
						isRerensh = false;
					}
					allLists.addAll(coursesLists);
					// Shares the same list object, so later appends are also visible through
					// Constants.curAllCourses.
					Constants.curAllCourses = allLists;
					showSuccessView();

				} else {
					showNoData();
				}
				break;
			case 1001:
				showNoData();
				break;
			case 1002:
				// When rows are already on screen, a failure only shows a toast. With no rows, it
				// shows the full-screen retry panel.
				if (allLists.size() > 0) {
					showToast("数据异常");
				} else {
					reRequest("数据异常，稍后请重新加载");
				}
				break;
			case 2001:
				if (allLists.size() > 0) {
					showToast("网络不是很好，请稍后再试");
				} else {
					showToast("网络不是很好，请稍后再试");
					reRequest("网络不是很好，请稍后再试");
				}
				break;
			default:
				break;
			}
			listview.setPullRefreshEnable(true);
			listview.setPullLoadEnable(true);
			onLoad();
		}
	};
	int pageNo = 1;
	Course custom = new Course();

	/**
	 * A "no more data" reply after rows are loaded is only a toast. With nothing loaded, it shows
	 * the retry panel instead.
	 */
	private void showNoData() {
		if (allLists != null && allLists.size() > 0) {
			showToast("没有更多数据");
		} else {
			reRequest("暂无数据，重新加载");
		}
	}

	/**
	 * Shows the error layout with the given message and makes its title tappable.
	 */
	private void reRequest(String message) {
		errorView.setVisibility(View.VISIBLE);
		errorProgress.setVisibility(View.GONE);
		errorTitle.setText(message);
		errorTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is removed on the first tap so repeated taps cannot start parallel
				// requests. A later failure calls reRequest again, which puts the listener back.
				errorTitle.setOnClickListener(null);
				sendCourseReq();
				errorProgress.setVisibility(View.VISIBLE);
				errorTitle.setText("正在拼命加载中...");
			}
		});
	}

	/**
	 * The adapter is created once over allLists itself, so later changes to that list only need
	 * notifyDataSetChanged.
	 */
	private void showSuccessView() {
		if (adapter == null) {
			adapter = new ServiceCustomsDetailsAdapter(
					ServiceCustomBriefActivity.this, allLists);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The footer is hidden while fewer than ten rows exist. For example, 7 courses hide it and
		// 12 show it.
		if (adapter.getCount() < 10) {
			listview.setFootViewVisible(false);
		} else {
			listview.setFootViewVisible(true);
		}
		errorView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_service_custom_brief);

		// Avatar options: the same placeholder is used while loading, for an empty URI and on
		// failure. The image gets rounded corners of radius 300, is cached in memory and on disc,
		// and is decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_head_portrait)
				.showImageForEmptyUri(R.drawable.menu_head_portrait)
				.showImageOnFail(R.drawable.menu_head_portrait)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(300))
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mInflater = LayoutInflater.from(this);
		// A userId of "0" marks a user who is not logged in. The item click and the buy-confirm
		// button both test for it.
		userId = getStringSharePreferences("settings", "userid");
		if (StringHelper.isNullOrEmpty(userId)) {
			userId = "0";
		}

		initIncludeErrorView();
		initDialog();

		bundle = getIntent().getExtras();
		// initCustomInfo indexes customList at position whether or not extras arrived, so callers
		// must pass both "customlist" and "position".
		if (bundle != null) {
			position = bundle.getInt("position");
			customerName = bundle.getString("customerName");
			customList = (List<ServiceCustom>) bundle.getSerializable("customlist");
			customerId = customList.get(position).getCustomerId();
		}
		if (StringHelper.isNullOrEmpty(customerName)) {
			initTopBar("微课互联");
		} else {
			initTopBar(this.customerName);
		}
		// The header, list and error views must exist before sendCourseReq, because even an
		// immediate no-network failure reaches the handler, which touches listview and errorView.
		initCustomInfo();
		initXList();
		sendCourseReq();
	}

	private void initXList() {
		listview = (XListView) findViewById(R.id.listview_activity_agency_courses);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		// The code subtracts one from the click position, treating row 0 as the list header.
		// Tapping the first course arrives as position 1 and reads allLists.get(0).
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (userId.equals("0")) {
					initBuyDialog("您未登录\n快去登录吧！");
					dialogBuy.show();
				} else {
					buyState = allLists.get(position - 1).getBuyState();
					if (buyState.equals("0")) {				
						initBuyDialog("非常抱歉，您还没有被授权使用");
						dialogBuy.show();
					} else if (buyState.equals("1")) {
						
						// A course number of "0" means the course has no courseware, so the detail
						// screen is not opened.
						if ("0".equals(allLists.get(position - 1).getCourseNumber())) {
							showToast("该课程下暂无课件，请选择其他课程吧");
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("courseId", allLists.get(position - 1)
									.getCourseId());
							bundle.putString("courseName", allLists.get(position - 1)
									.getCourseName());
							bundle.putString("courseDescribe", allLists.get(position - 1)
									.getCourseDescribe());
							bundle.putString("courseTeacher", allLists.get(position - 1)
									.getCourseTeacher());
							bundle.putString("courseTime", allLists.get(position - 1)
									.getCourseTime());
							bundle.putString("coursewareFreeId", allLists.get(position - 1)
									.getCoursewareFreeId());
							bundle.putString("coursewareFreePath", allLists.get(position - 1)
									.getCoursewareFreePath());
							bundle.putString("coursePhoto", allLists.get(position - 1)
									.getCoursePhoto());
							bundle.putString("userId", userId);
							// The customer sent to the detail screen comes from saved settings,
							// not from this screen's customerId field.
							bundle.putString("customerId", getStringSharePreferences("settings", "customerId"));
							bundle.putString("customerName", getStringSharePreferences("settings", "customerName"));
							openActivity(CourseDetailActivity.class, bundle);
						}				
					} else {
						// For an expired course, the dialog message ends with the course's unit
						// price.
						initBuyDialog("您购买的课程服务已到期，请购买\n课程价格"+allLists.get(position - 1).getUnitPrice());
						dialogBuy.show();
					}
					
				}
			}

		});
	}

	private void initIncludeErrorView() {
		errorProgress = (ProgressBar) findViewById(R.id.error_progress);
		errorTitle = (TextView) findViewById(R.id.error_tip_tv);
		errorView = findViewById(R.id.error_layout);
	}

	// 发送请求
	private void sendCourseReq() {
		// Without a connection, code 2001 is posted at once and no thread is started.
		if (isConnNet(ServiceCustomBriefActivity.this)) {
			if (pageNo == 1 && isFirstLoad) {
				isFirstLoad = false;
			}
			// The network call runs off the main thread. Results reach the views only through
			// handler messages.
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The page advances only when the previous reply left courses in coursesLists,
					// which are then cleared so a failed reply does not advance it again.
					// For example, the first call sends pageNo 1, and after a non-empty page the
					// next load sends 2. A "no more data" reply clears the list, so the next load
					// asks for the same page again.
					if (coursesLists != null && coursesLists.size()>0) {
						pageNo += 1;
						coursesLists.clear();
					}
					
					params.add(new BasicNameValuePair("params", initParams(userId, customerId, pageNo, "android")));
					String result = HttpPostHelper.download("getCourseList",
							params);

					// An empty reply counts as a network failure (2001). Status "100" parses a
					// page, "200" means no more data, and every other status, including "-100",
					// becomes 1002.
					if (!StringHelper.isNullOrEmpty(result)) {
						String status;
						try {
							// 成功状态码 100
							status = new JSONObject(result).optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								if (coursesLists != null) {
									coursesLists.clear();
								}
								// toParse builds a new list from the whole reply, and that list
								// replaces coursesLists.
								coursesLists = custom.toParse(result);
								handler.sendEmptyMessage(1000);
								// 没有更多数据
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								if (coursesLists != null) {
									coursesLists.clear();
								}
								handler.sendEmptyMessage(1001);
								// 数据异常
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(1002);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2001);
						}
					} else {
						handler.sendEmptyMessage(2001);
					}
				};
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
			return;
		}
	}

	/**
	 * Builds the single "params" form value as a JSON string, for example
	 * {"userId":"0","customerId":"c1","pageNo":2,"mobileType":"android"}, with pageNo written as a
	 * number.
	 */
	private String initParams(String userId, String customerId, int pageNo,
			String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("customerId", customerId);
			object.put("pageNo", pageNo);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();

	}

	/**
	 * Every header field is taken from customList at position. The course count is shown as
	 * "课程(n)".
	 */
	private void initCustomInfo() {

		service_custom_name = (TextView) findViewById(R.id.service_custom_name);
		course_number = (TextView) findViewById(R.id.course_number);
		agencyInfo = (TextView) findViewById(R.id.service_custom_brief);
		lookMore = (ImageView) findViewById(R.id.activity_servicecustom_lookall);
		logo = (ImageView) findViewById(R.id.service_custom_logo);

		ImageLoader.getInstance().displayImage(
				customList.get(position).getCustomerPhoto(), logo,
				options);

		topBarMore = (ImageView) findViewById(R.id.imageview_topbar_more);
		// The more button is hidden here but keeps its click listener.
		topBarMore.setVisibility(View.GONE);
		topBarMore.setOnClickListener(this);

		searchBtn = (ImageView) findViewById(R.id.search_view);
		searchBtn.setOnClickListener(this);
		searchBtn.setVisibility(View.VISIBLE);
		toDetailLayout = (RelativeLayout) findViewById(R.id.rela_service_cus_brief);
		toDetailLayout.setOnClickListener(this);
		agencyInfo.setText(customList.get(position).getCustomerDescribe());
		strCount = agencyInfo.getText().toString().length();
		service_custom_name.setText(customerName);
		course_number.setText("课程("+customList.get(position).getCourse()+")");
	}

	private void initTopBar(String title) {
		mTopTitle = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitle.setText(title);
	}

	/**
	 * Builds a full-width dialog that the back key cannot cancel. The dialog field is replaced
	 * later by initSwitchDialog.
	 */
	private void initDialog() {
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_login_success, null, false);
		// Dialog样式模板
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// 获取屏幕宽度
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialog.getWindow().setAttributes(p);
	}

	/**
	 * Clears the field after dismissing. A later switch-agency click builds a new dialog before
	 * showing it.
	 */
	public void closeDialog(View view) {

		dialog.dismiss();
		dialog = null;
	}

	public void finishActivity(View view) {
		this.finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onRefresh() {
		isRerensh = true;
		pageNo=1;
		coursesLists.clear();
		sendCourseReq();
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
	}

	@Override
	public void onLoadMore() {
		sendCourseReq();
		// A refresh that has not yet succeeded stays pending, so its first page replaces the rows.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
	}

	// 停止刷新
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		listview.setRefreshTime(mSimpleDateFormat.format(new Date()));
	}

	/**
	 * The dialog and its button listeners are built on the first call only. Each later call just
	 * replaces the message text, and the caller shows the dialog.
	 */
	private void initBuyDialog(String str) {
		if (dialogBuyView == null) {
			dialogBuyView = mInflater.inflate(R.layout.dialog_buy_course,
					null, false);
			dialogBuyConfirm = (Button) dialogBuyView
					.findViewById(R.id.btn_dialog_buy_confirm);
			dialogBuyConfirm.setOnClickListener(this);
			dialogBuyCancel = (Button) dialogBuyView
					.findViewById(R.id.btn_dialog_buy_cancel);
			dialogBuyCancel.setOnClickListener(this);
			dialogBuy = new Dialog(this, R.style.dialog);
			dialogBuy.setContentView(dialogBuyView);
			dialogBuy.setCancelable(false);
			dialogBuy.setCanceledOnTouchOutside(false);
			// 获取屏幕宽度
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = dialogBuy.getWindow()
					.getAttributes();
			p.width = d.getWidth(); // 宽度设置为屏幕宽度
			dialogBuy.getWindow().setAttributes(p);
		}
		// 每次显示都更新提示文字
		TextView dialog_price = (TextView) dialogBuyView.findViewById(R.id.dialog_price);
		dialog_price.setText(str);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.search_view:
			MobclickAgent.onEvent(this, "homepage_vedio_search", "点击视频搜索");
			openActivity(SearchActivity.class);
			break;
		case R.id.imageview_topbar_more:
			initMoreWindow();
			//点击更多弹出的菜单窗口的位置
			morePopubWin.showAsDropDown(topBarMore, Constants.windowWidth - 30, 0);
			break;
		case R.id.rela_service_cus_brief:
			// The customer detail screen opens only when a customerId was read from the intent.
			if (!StringHelper.isNullOrEmpty(customerId)) {
				bundle = new Bundle();
				bundle.putString("customerId", customerId);
				bundle.putString("customName", customerName);
				bundle.putString("courseNumber", customList.get(position).getCourse());
				bundle.putString("customphoto", customList.get(position).getCustomerPhoto());
				bundle.putString("customInfo", customList.get(position).getCustomerDescribe());
				bundle.putString("customerDetails", customList.get(position).getCustomerDetails());
				bundle.putString("address", customList.get(position).getAddress());
				bundle.putString("customerPhone", customList.get(position).getCustomerPhone());
				bundle.putString("students", customList.get(position).getStudents());
				openActivity(ServiceCustomDetailActivity.class, bundle);
			}
			break;
		case R.id.btn_dialog_buy_cancel:
			dialogBuy.dismiss();
			break;
		case R.id.btn_dialog_buy_confirm:
			// When the user is not logged in, confirming also closes this screen. The dialog is
			// dismissed in both cases.
			if (userId.equals("0")) {
				finish();
			}
			dialogBuy.dismiss();
			break;
		case R.id.btn_confirm:
			dialog.dismiss();
			dialog = null;
			break;
		case R.id.linear_simulation_test:
			openActivity(SimulationMainActivity.class);
			break;
		case R.id.linear_have_doubt:
			// The customer reaches QuestionsActivity through saved settings rather than through a
			// bundle.
			setStringSharedPreferences("settings",
					"customerId", customerId);
			openActivity(QuestionsActivity.class);
			break;
		case R.id.linear_learning_experience:
			bundle = new Bundle();
			bundle.putString("customid", customerId);
			openActivity(LearningExperiencesActivity.class, bundle);
			break;
		case R.id.linear_switch_agency:
			// Each click builds a new switch dialog and spinner, which replace the dialog field
			// before it is shown.
			initSwitchDialog();
			// 下拉测试
			initSpinner();
			dialog.show();
			break;
		case R.id.linear_recent_activity:
			openActivity(RecentActivity.class);
			break;
		default:
			break;
		}

	}

	private void initSwitchDialog() {
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_switch_agency, null, false);
		spinner = (Spinner) dialogView
				.findViewById(R.id.spinner_select_agency);
		dialogConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		dialogConfirm.setOnClickListener(this);
		// Dialog样式模板
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		// 获取屏幕宽度
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialog.getWindow().setAttributes(p);

	}

	/**
	 * Fills the spinner from the spinner_agency_lists string array, one entry per array item.
	 */
	private void initSpinner() {
		// 建立数据源
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_text);
		String[] level = getResources().getStringArray(
				R.array.spinner_agency_lists);
		for (int i = 0; i < level.length; i++) {
			adapter.add(level[i]);
		}
		spinner.setAdapter(adapter);
	}

	/**
	 * The popup and its row listeners are built on the first call. Later calls only dismiss the
	 * existing popup, and the caller shows it again.
	 */
	private void initMoreWindow() {
		if (morePopubWin != null) {
			morePopubWin.dismiss();
		} else {
			View popubWindow = mInflater.inflate(R.layout.popwindow_topbar_more, null);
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
			recentActivityLayout.setOnClickListener(this);
			haveDoubtLayout.setOnClickListener(this);
			learningEXLayout.setOnClickListener(this);
			switchAgencyLayout.setOnClickListener(this);


			// The simulation-test and switch-agency rows are hidden, although their listeners stay
			// set.
			simulationTestLayout.setVisibility(View.GONE);
			switchAgencyLayout.setVisibility(View.GONE);
			morePopubWin = new PopupWindow(popubWindow,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			morePopubWin.setFocusable(true);
			morePopubWin.setOutsideTouchable(true);
			// A background drawable is set so that outside touches dismiss the popup. 0x000000 has
			// zero alpha, so the background is transparent.
			ColorDrawable drawable = new ColorDrawable(0x000000);
			morePopubWin.setBackgroundDrawable(drawable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking for the analytics library starts here and is ended in onPause under the
		// same page name.
		MobclickAgent.onPageStart("客户简介");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("客户简介");
		MobclickAgent.onPause(this);
	}

}
