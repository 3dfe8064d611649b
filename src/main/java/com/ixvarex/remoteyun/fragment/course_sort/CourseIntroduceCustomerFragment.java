/*
 * Shows a pull-to-refresh, paged list of courses for the customer passed in the "customerId"
 * argument, fetched from "getSpecificCourseList" on a background thread. The worker thread parses
 * each response into coursesLists and posts one of four message codes to handler, which appends to
 * allLists (the rows given to the adapter), picks a list, toast or reload view, and ends the pull
 * animations. The worker and the UI callbacks share pageNos, coursesLists and isLoading; pull
 * callbacks return early while isLoading is set. Tapping a row checks publicState, buyState and
 * courseNumber, then either opens CourseDetailActivity or shows a reusable dialog.
 */
package com.ixvarex.remoteyun.fragment.course_sort;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.CourseDetailActivity;
import com.ixvarex.remoteyun.adapter.ServiceCustomsDetailsAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.Course;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构课程列表Fragment-推广渠道:代理商
 */
public class CourseIntroduceCustomerFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView customCourseList; // 自定义刷新列表
	private ListView courseListView; // listView
	private ServiceCustomsDetailsAdapter courseAdapter; // 代理商课程Adapter

	/**
	 * Message codes that sendCourseReq posts to handler and that handleMessage switches on.
	 */
	public final int COURSE_SUCCESS = 1110; // 具体代理商数据请求成功
	public final int COURSE_FAILED = 1111; // 具体代理商数据请求失败
	public final int COURSE_EXCEPTION = 1112; // 具体代理商数据异常
	public final int COURSENETWORK_ERROR = 2111; // 具体代理商数据网络异常
	/**
	 * Last page number the server answered; reset to 1 by a pull-down refresh or a reload tap, and
	 * set to the requested page only when the status is "100" or "200".
	 */
	int pageNos = 1; // 第几页数据
	private Course course = new Course();
	/**
	 * Holds the page most recently parsed by the worker thread. Whether it has items decides
	 * whether the next request asks for pageNos or pageNos + 1.
	 */
	private List<Course> coursesLists = new ArrayList<Course>();
	private List<Course> glcoursesLists = new ArrayList<Course>();
	/**
	 * Created once and afterwards only cleared or appended to before notifyDataSetChanged.
	 * Constants.curAllCourses is also pointed at this list.
	 */
	private List<Course> allLists = new ArrayList<Course>(); // 用于适配器显示
	/**
	 * Set by a pull-down refresh so that the next non-empty page replaces the shown rows instead
	 * of being appended.
	 */
	boolean isRerensh = false;
	boolean isFirstLoad = true; // 判断是否为第一次显示
	/**
	 * Set at the start of sendCourseReq and cleared only at the end of handleMessage, so one
	 * request runs at a time.
	 */
	boolean isLoading = false; // 是否有请求正在进行
	private String userId = ""; // 用户ID
	private String buyState = "0";// 课程购买状态
	private String publicState = ""; // 课程公立判断

	/**
	 * For example, 7 March at 14:05 is shown as "03-07 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");// 刷新时间格式

	String defaultClientID; // 所选代理商ID
	Intent vediorefresh; // 通知视频刷新的广播
	ProgressBar progressBar; // 进度条
	View progressView; // 进度条布局
	TextView progressTitle; // 进度条状态
	RelativeLayout reloadLayout; // 重新加载布局
	TextView reloadText; // 重新加载文字
	View view;
	LayoutInflater mInflater;

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		customCourseList.setLastUpdatedLabel(text);
	}

	// 转化时间格式
	private String formatDateTime(long time) {
		// A zero timestamp is treated as no time and gives an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * 显示请求成功视图
	 */
	private void showCourseSuccessView() {
		// The adapter is built on the first non-empty page. Later pages only notify it, because
		// allLists was changed in place.
		if (null == courseAdapter) {
			courseAdapter = new ServiceCustomsDetailsAdapter(getActivity(),
					allLists);
			courseListView.setAdapter(courseAdapter);
		} else {
			courseAdapter.notifyDataSetChanged();
		}
		// With fewer than five rows the list cannot fill a page, so the footer is removed. For
		// example, 3 courses leaves no footer.
		if (courseAdapter.getCount() < 5) {
			customCourseList.removeFootView();
		}
	}

	/**
	 * 课程没有更多数据状态
	 */
	private void showCourseNoData() {
		// Reached for status "200" and for "100" with no items. Rows already on screen stay, with
		// a toast; with none, the list is hidden and the reload layout is shown.
		if ((allLists != null) && (allLists.size() > 0)) {
			courseListView.setVisibility(View.VISIBLE);
			if (allLists.size() < 5) {
				customCourseList.removeFootView();
			}
			showToast("没有更多数据");
		} else {
			courseListView.setVisibility(View.GONE);
			showNoData("暂无数据，重新加载");
		}
	}

	/**
	 * 请求不到数据提示
	 */
	private void showNoData(String text) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}

	// Handler非主线程更新UI
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COURSE_SUCCESS:
				// coursesLists is whatever toParse returned; null or empty counts as no more data.
				if ((null != coursesLists) && (coursesLists.size() > 0)) {
					// The first page after a pull-down replaces the old rows, and the flag is
					// reset so that later pages append.
					if (isRerensh) {
						allLists.clear();
						isRerensh = false;
					}
					if (glcoursesLists.size() > 0) {
						glcoursesLists.clear();
					}
					allLists.addAll(coursesLists);
					Constants.curAllCourses = allLists;
					showCourseSuccessView();
					courseListView.setVisibility(View.VISIBLE);
				} else {
					// With nothing shown, this toast appears together with the reload layout that
					// showCourseNoData then displays.
					if (allLists.size() == 0) {
						showToast("没有更多数据");
					}
					showCourseNoData();
				}
				break;
			case COURSE_FAILED:
				showCourseNoData();
				break;
			case COURSE_EXCEPTION:
				if (allLists.size() > 0) {
					courseListView.setVisibility(View.VISIBLE);
					showToast("数据异常");
				} else {
					courseListView.setVisibility(View.GONE);
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			case COURSENETWORK_ERROR:
				if (allLists.size() > 0) {
					courseListView.setVisibility(View.VISIBLE);
					showToast("网络不是很好，请稍后再试");
				} else {
					courseListView.setVisibility(View.GONE);
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			}
			// Runs for every code: it hides the first-load progress, clears isLoading so pulls are
			// accepted again, stamps the update label and ends both pull animations.
			progressView.setVisibility(View.GONE);
			isLoading = false;
			setLastUpdateTime();
			customCourseList.setPullLoadEnabled(true);
			customCourseList.setPullRefreshEnabled(true);
			customCourseList.onPullDownRefreshComplete();
			customCourseList.onPullUpRefreshComplete();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		vediorefresh = new Intent();
		view = inflater.inflate(R.layout.fragment_course_introduce, null); // 课程列表布局
		userId = getStringSharePreferences("settings", "userid");
		// getArguments() is null unless the fragment was given a Bundle, so it must be created
		// with one that holds "customerId".
		defaultClientID = getArguments().getString("customerId");
		initLoadView(); // 初始化加载相关布局
		initView();
		// The request comes last because the handler it reaches uses views found by both init
		// methods.
		sendCourseReq();
		return view;
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		customCourseList = (PullToRefreshListView) view
				.findViewById(R.id.listview_activity_agency_courses); // 自定义刷新
		customCourseList.setPullLoadEnabled(true); // 上拉加载
		customCourseList.setScrollLoadEnabled(false); // 滑动到底部后不会自动触发上拉刷新操作
		// The inner ListView inside the pull widget; the item click and scroll listeners are
		// attached to it.
		courseListView = customCourseList.getRefreshableView();
		courseListView.setVerticalScrollBarEnabled(false); // 隐藏滚动条
		customCourseList.setOnRefreshListener(this);
		courseListView.setOnItemClickListener(this);

		courseListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount:ListView中的item总个数
				// firstVisibleItem：表示当前ListView中第一个可见的位置
				// visibleItemCount：表示当前ListView中可见的item总个数
				// 滑动到最后一项时移除底部视图
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					customCourseList.removeFootView();
				}
			}
		});
	}

	/**
	 * 初始化加载相关布局
	 */

	private void initLoadView() {
		// Stays visible from creation until the first handler message hides it.
		progressView = view.findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView
				.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击重新获取数据
				pageNos = 1;
				if (null != allLists) {
					allLists.clear();
				}
				if (null != coursesLists) {
					coursesLists.clear();
				}
				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendCourseReq();
			}
		});
		reloadLayout.setVisibility(View.GONE);
	}

	/**
	 * 具体代理商课程数据请求
	 */
	private void sendCourseReq() {
		// Set before the connection check, so the offline path also clears it, through the handler
		// message.
		isLoading = true;
		if (isConnNet(this)) {
			if (pageNos == 1) {
				if (isFirstLoad) {
					
					isFirstLoad = false;
				}
			}
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Page choice: if the last parsed page had items, the next page is requested.
					// For example, pageNos 2 with items asks for page 3. After a pull-down
					// (pageNos 1, coursesLists cleared) it asks for page 1. After status "200"
					// clears coursesLists, the same page is asked for again.
					int pageNo = pageNos;
					if ((coursesLists != null) && (coursesLists.size() > 0)) {
						pageNo = pageNos + 1;
					}
					// The request carries a single form field, "params", holding the JSON built by
					// initParams.
					params.add(new BasicNameValuePair("params", initParams(
							userId, defaultClientID, pageNo, "android")));
					String result = HttpPostHelper.download(
							"getSpecificCourseList", params); // 请求具体代理商课程列表数据
					// A null or empty response is reported as a network error.
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonResult = new JSONObject(result);
							String code = jsonResult.optString("status");
							// Status "100" carries items and "200" means no data. Every other
							// value, including "-100" and a missing status, is reported as a data
							// exception.
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								if (null != coursesLists) {
									coursesLists.clear();
								}
								// toParse is given the whole response text, not only the status
								// object.
								coursesLists = course.toParse(result);
								pageNos = pageNo;
								handler.sendEmptyMessage(COURSE_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								pageNos = pageNo;
								if (null != coursesLists) {
									coursesLists.clear();
								}
								handler.sendEmptyMessage(COURSE_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(COURSE_EXCEPTION);
							} else {
								handler.sendEmptyMessage(COURSE_EXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(COURSE_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(COURSENETWORK_ERROR);
					}
				};
			}.start();
		} else {
			// When offline, no thread is started and the code is posted directly.
			handler.sendEmptyMessage(COURSENETWORK_ERROR);
		}
	}

	/**
	 * 参数JSON
	 * 
	 * @param userId
	 *            登录用户ID
	 * @param customerId
	 *            代理商ID
	 * @param pageNo
	 *            请求第几页数据
	 * @param mobileType
	 *            android或ios
	 * @return 参数JSON字符串
	 */
	private String initParams(String userId, String customerId, int pageNo,
			String mobileType) {
		// pageNo is stored as a JSON number and the other three values as strings. If put fails,
		// the exception is caught and whatever was already added is still returned.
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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Ignored while a request is in flight. That request's handleMessage ends the pull
		// animation.
		if (isLoading) {
			return;
		}
		// Page 1, an empty coursesLists and isRerensh together make the request ask for page 1 and
		// make a non-empty result replace the current rows.
		pageNos = 1;
		isRerensh = true;
		coursesLists.clear();
		sendCourseReq();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isLoading) {
			return;
		}
		// pageNos and coursesLists are kept, so the request moves to the next page only if the
		// last page had items.
		isRerensh = false;
		sendCourseReq();
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Rules: publicState "0" skips the purchase check. Otherwise buyState "0" shows the
		// not-open dialog, "1" allows opening, and any other value shows the expired dialog with
		// the price. A courseNumber of "0" means no courseware, so a toast is shown instead.
		buyState = allLists.get(position).getBuyState();
		publicState = allLists.get(position).getPublicState();
		if (!StringHelper.isNullOrEmpty(publicState)
				&& "0".equals(publicState)) { // 公立课程不需要购买
			if ("0".equals(allLists.get(position).getCourseNumber())) {
				showToast("该课程下暂无课件，请选择其他课程吧");
			} else {
				jumpActivity(position);
			}
		} else {
			if (buyState.equals("0")) { // 未购买
				initBuyDialog("非常抱歉，该课程暂未对外开放");
				dialogBuy.show();
			} else if (buyState.equals("1")) { // 购买成功
				if ("0".equals(allLists.get(position).getCourseNumber())) {
					showToast("该课程下暂无课件，请选择其他课程吧");
				} else {
					jumpActivity(position);
				}
			} else {
				// The message places the unit price on a second line after a newline.
				initBuyDialog("您购买的课程服务已到期，请购买\n课程价格" + allLists.get(position).getUnitPrice());
				dialogBuy.show();
			}
		}

	}

	/**
	 * 查看课程
	 * 
	 * @param position
	 */
	private void jumpActivity(int position) {
		// Course fields come from the tapped row. The user and customer values come from the
		// "settings" preferences, not from defaultClientID.
		Bundle bundle = new Bundle();
		bundle.putString("courseId", allLists.get(position).getCourseId());
		bundle.putString("courseName", allLists.get(position).getCourseName());
		bundle.putString("courseDescribe", allLists.get(position)
				.getCourseDescribe());
		bundle.putString("courseTeacher", allLists.get(position)
				.getCourseTeacher());
		bundle.putString("courseTime", allLists.get(position).getCourseTime());
		bundle.putString("coursewareFreeId", allLists.get(position)
				.getCoursewareFreeId());
		bundle.putString("coursewareFreePath", allLists.get(position)
				.getCoursewareFreePath());
		bundle.putString("coursePhoto", allLists.get(position).getCoursePhoto());
		bundle.putBoolean("iswifitixing",
				getBooleanSharePreferences("settings", "iswifi")); // 是否wifi提醒
		bundle.putBoolean("offline",
				getBooleanSharePreferences("settings", "offline")); // 判断是否为离线模式
		bundle.putString("userId", getStringSharePreferences("settings",
				"userid"));
		bundle.putString("userName", getStringSharePreferences("settings",
				"username"));
		bundle.putString("customerId", getStringSharePreferences("settings",
				"customerId"));
		bundle.putString("customerName", getStringSharePreferences("settings",
				"customerName"));
		openActivity(CourseDetailActivity.class, bundle);
		// After opening the detail screen, a broadcast with action "videoplay" is sent using the
		// intent created in onCreateView.
		vediorefresh.setAction("videoplay");
		getActivity().sendBroadcast(vediorefresh);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Filled in by the first call to initBuyDialog and reused after that.
	 */
	Button dialogBuyConfirm = null;
	Button dialogBuyCancel = null;
	View dialogBuyView;
	Dialog dialogBuy;

	/**
	 * 初始化购买提示dialog
	 */
	private void initBuyDialog(String text) {
		// The dialog view is inflated and sized only on the first call. Later calls reuse it with
		// the new text.
		if (null == dialogBuyView) {
			dialogBuyView = mInflater.inflate(R.layout.dialog_buy_course, null);
			dialogBuyConfirm = (Button) dialogBuyView
					.findViewById(R.id.btn_dialog_buy_confirm);
			dialogBuyConfirm.setOnClickListener(this);
			dialogBuyCancel = (Button) dialogBuyView
					.findViewById(R.id.btn_dialog_buy_cancel);
			dialogBuyCancel.setOnClickListener(this);
			TextView dialog_price = (TextView) dialogBuyView
					.findViewById(R.id.dialog_price);
			dialog_price.setText(text);
			dialogBuy = new Dialog(getActivity(), R.style.dialog);
			dialogBuy.setContentView(dialogBuyView);
			// The dialog cannot be dismissed by back or by an outside touch, so only the two
			// buttons, handled in onClick, close it.
			dialogBuy.setCancelable(false);
			dialogBuy.setCanceledOnTouchOutside(false);
			WindowManager m = getActivity().getWindowManager();
			Display d = m.getDefaultDisplay();
			android.view.WindowManager.LayoutParams p = dialogBuy.getWindow()
					.getAttributes();
			// Stretches the dialog to the full width of the default display.
			p.width = d.getWidth();
			dialogBuy.getWindow().setAttributes(p);
		}
		((TextView) dialogBuyView.findViewById(R.id.dialog_price)).setText(text);
	}

	/**
	 * dialog点击事件
	 */
	@Override
	public void onClick(View v) {
		// Both dialog buttons only dismiss the dialog; the confirm button does nothing more here.
		switch (v.getId()) {
		case R.id.btn_dialog_buy_cancel:
			dialogBuy.dismiss();
			break;
		case R.id.btn_dialog_buy_confirm:

			dialogBuy.dismiss();
			break;
		default:
			break;
		}

	}

}
