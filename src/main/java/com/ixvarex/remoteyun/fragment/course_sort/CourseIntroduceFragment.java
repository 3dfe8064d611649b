/*
 * Shows a paged course list in a pull-to-refresh list. Pages are fetched on a background thread,
 * and the server's status string is turned into one of four message codes that a Handler acts on.
 * Each page that comes back is appended to allLists, which backs the adapter, is published to
 * Constants.curAllCourses and replaces the rows stored through Course for the current user and
 * client. A broadcast with action "com.ixvarex.testpager.fresh" sets the client id and starts
 * again from page one, sometimes showing stored rows instead of fetching. Tapping a row checks
 * public state, login and buy state before it opens the detail screen or shows a notice dialog.
 */
package com.ixvarex.remoteyun.fragment.course_sort;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.ixvarex.remoteyun.activity.LoginActivity;
import com.ixvarex.remoteyun.adapter.ServiceCustomsDetailsAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.Course;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseIntroduceFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView courseListView;
	private ServiceCustomsDetailsAdapter courseAdapter;
	View view;
	private PullToRefreshListView customCourseList;

	/**
	 * Codes that the request thread sends to handler; each one picks one branch of handleMessage.
	 */
	public final int COURSE_SUCCESS = 1110;
	public final int COURSE_FAILED = 1111;
	public final int COURSE_EXCEPTION = 1112;
	public final int COURSENETWORK_ERROR = 2111;

	ProgressBar progressBar;
	TextView progressTitle;
	View progressView;
	RelativeLayout reloadLayout;
	TextView reloadText;
	/**
	 * Page number sent to the server. Refresh, reload and the broadcast reset it to 1, and only
	 * the request thread raises it, when coursesLists still holds the previous page.
	 */
	int pageNos = 1;

	/**
	 * Set only by the refresh broadcast, so it is null until one arrives.
	 */
	String defaultClientID;
	Course course = new Course();

	/**
	 * Holds the last page parsed in the request thread; the handler appends it to allLists.
	 */
	private List<Course> coursesLists = new ArrayList<Course>();
	private List<Course> glcoursesLists = new ArrayList<Course>();
	/**
	 * Every row shown so far; the adapter is bound to this exact list object.
	 */
	private List<Course> allLists = new ArrayList<Course>();
	LayoutInflater mInflater;
	/**
	 * Set by pull-down; the next non-empty success clears allLists before appending, so refreshed
	 * rows replace the old ones instead of duplicating them.
	 */
	boolean isRerensh = false;
	boolean isFirstLoad = true;
	/**
	 * "0" means no logged-in user; an empty preference is turned into "0" here and in onResume.
	 */
	private String userId = "";
	private String buyState = "0";
	private String publicState = "";
	/**
	 * Example: 3 March at 14:05 formats as "03-03 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	View dialogBuyView;
	Dialog dialogBuy;
	Button dialogBuyConfirm = null;
	Button dialogBuyCancel = null;
	CourseSubSortRefresh refresh;
	Intent vediorefresh;

	/**
	 * Writes the current time into the pull header's last-updated label.
	 */
	private void setLastUpdateTime() {
		String user_requestParameters = formatDateTime(System.currentTimeMillis());
		customCourseList.setLastUpdatedLabel(user_requestParameters);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted epoch date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void showCourseSuccessView() {

		// The adapter is created once on allLists, and later calls only notify it. Any change to
		// the data must therefore edit that list in place, unless courseAdapter is nulled first,
		// as the broadcast does.
		if (courseAdapter == null) {
			courseAdapter = new ServiceCustomsDetailsAdapter(getActivity(),
					allLists);
			courseListView.setAdapter(courseAdapter);
		} else {
			courseAdapter.notifyDataSetChanged();
		}

		// With fewer than five rows the list cannot scroll to a footer, so it is removed; for
		// example, three rows drop it.
		if (courseAdapter.getCount() < 5) {
			customCourseList.removeFootView();
		}
	}

	private void showCourseNoData() {
		// Tells the end of paging (rows already shown, with a toast) apart from a list that is
		// fully empty (the tap-to-reload prompt).
		if (allLists != null && allLists.size() > 0) {
			courseListView.setVisibility(View.VISIBLE);
			if (allLists.size() < 5) {
				customCourseList.removeFootView();

			}
			showToast("没有更多数据");

		} else {
			courseListView.setVisibility(View.GONE);
			showNoData("暂无数据，点击重新加载");
		}
	}

	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	public CourseIntroduceFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the activity here and unregistered in onDestroy; the two
		// calls must stay paired.
		IntentFilter reloadFilter = new IntentFilter();
		reloadFilter.addAction("com.ixvarex.testpager.fresh");
		refresh = new CourseSubSortRefresh();
		getActivity().registerReceiver(refresh, reloadFilter);
	}

	/**
	 * The no-argument Handler uses the looper of the thread that creates the fragment, so the list
	 * and views are changed there and not in the request thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After detach nothing runs, including the refresh-state reset at the end.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case COURSE_SUCCESS:
				// A non-empty page is appended, and an empty one means there is no more data.
				if (coursesLists != null && coursesLists.size() > 0) {
					if (isRerensh) {
						allLists.clear();
						isRerensh = false;
					}
					if (glcoursesLists.size() > 0) {
						glcoursesLists.clear();
					}
					allLists.addAll(coursesLists);
					Constants.curAllCourses = allLists;

					// Stored rows for this user and client are wiped and then rewritten with all
					// of allLists, so the store matches what is shown after each page.
					course.clearCourseTableDataById(getActivity(), userId,
							defaultClientID);
					course.insertAllCourse(getActivity(), userId,
							defaultClientID, allLists);
					showCourseSuccessView();
					courseListView.setVisibility(View.VISIBLE);

				} else {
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

			default:
				break;
			}
			// Every message ends here: the spinner is hidden, the time stamped, pull-up loading
			// turned off, pull-down turned on and both refresh animations finished.
			progressView.setVisibility(View.GONE);

			setLastUpdateTime();
			customCourseList.setPullLoadEnabled(false);
			customCourseList.setPullRefreshEnabled(true);
			customCourseList.onPullDownRefreshComplete();
			customCourseList.onPullUpRefreshComplete();

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so that initBuyDialog can inflate the dialog later.
		mInflater = inflater;
		vediorefresh = new Intent();
		view = inflater.inflate(R.layout.fragment_course_introduce, null, false);
		userId = getStringSharePreferences("settings", "userid");
		if (userId.equals("")) {
			userId = "0";
		}
		initLoadView();
		initView();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Readies Course for use; the handler and the broadcast call its storage methods
		// afterwards.
		course.onInit(getActivity());

	}

	private void initView() {
		customCourseList = (PullToRefreshListView) view
				.findViewById(R.id.listview_activity_agency_courses);
		customCourseList.setPullLoadEnabled(false);
		customCourseList.setScrollLoadEnabled(false);
		courseListView = customCourseList.getRefreshableView();
		courseListView.setVerticalScrollBarEnabled(false);
		customCourseList.setOnRefreshListener(this);
		courseListView.setOnItemClickListener(this);

		courseListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Removes the footer once the last row is visible. For example, first 8 plus
				// visible 4 equals total 12.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					customCourseList.removeFootView();

				}
			}
		});

	}

	private void initLoadView() {
		progressView = view.findViewById(R.id.error_layout);
		// The spinner shows from the start and stays until the first handler message hides it.
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);

		reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A reload tap starts over: page 1 with both lists empty, so the thread does not
				// advance the page.
				pageNos = 1;
				if (allLists != null) {
					allLists.clear();
				}
				if (coursesLists != null) {
					coursesLists.clear();
				}
				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendCourseReq();
			}
		});
		reloadLayout.setVisibility(View.GONE);
	}

	private void sendCourseReq() {
		// With no connection the network-error message is sent at once and no thread is started.
		if ((isConnNet(CourseIntroduceFragment.this))) {
			

			if (pageNos == 1&&isFirstLoad) {

				isFirstLoad = false;
			}
			new Thread() {
				public void run() {

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Leftover rows from a previous success mean the next page is wanted. For
					// example, page 1 loaded with 10 rows gives pageNos 2. A pull-down empties the
					// list first, so it stays on page 1.
					if(coursesLists!=null&&coursesLists.size()>0){
						pageNos+=1;
						coursesLists.clear();
					}
					params.add(new BasicNameValuePair("params",
							(initParams(userId, defaultClientID, pageNos, "android"))));
					String result = HttpPostHelper.download("getSpecificCourseList",
							params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							// Status "100" means data, "200" means no rows, "-100" means a data
							// error. Any other status, an unparsable body or an empty result
							// counts as a network error.
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								if (coursesLists != null) {
									coursesLists.clear();
								}

								// The parsed list takes the place of coursesLists, and the handler
								// reads it on success.
								coursesLists = course.toParse(result);
								handler.sendEmptyMessage(COURSE_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								if (coursesLists != null) {
									coursesLists.clear();
								}

								handler.sendEmptyMessage(COURSE_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(COURSE_EXCEPTION);
							} else {
								handler.sendEmptyMessage(COURSENETWORK_ERROR);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(COURSENETWORK_ERROR);
						}

					} else {
						handler.sendEmptyMessage(COURSENETWORK_ERROR);
					}
				}

			}.start();

		} else {
			handler.sendEmptyMessage(COURSENETWORK_ERROR);
		}

	}

	/**
	 * Builds the JSON text sent as the single "params" form field, holding userId, customerId,
	 * pageNo (a number) and mobileType.
	 */
	private String initParams(String userid, String clientid, int pageno,
			String type) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userid);
			object.put("customerId", clientid);
			object.put("pageNo", pageno);
			object.put("mobileType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing coursesLists here keeps the request thread from raising the page above 1.
		pageNos = 1;
		isRerensh = true;
		coursesLists.clear();
		sendCourseReq();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh that has not yet succeeded stays pending, so its first page replaces the rows.
		sendCourseReq();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tap position is used as an index into allLists directly.
		buyState = allLists.get(position).getBuyState();
		publicState = allLists.get(position).getPublicState();

		// A course whose public state is "0" opens without a login check, unless its course number
		// is "0", which means it has no coursewares.
		if (!StringHelper.isNullOrEmpty(publicState)
				&& "0".equals(publicState)) {

			if ("0".equals(allLists.get(position).getCourseNumber())) {
				showToast("该课程下暂无课件，请选择其他课程吧");
			} else {
				jumpActivity(position);
			}
			
		} else {
			// A non-public course needs a login; flag 3 is passed to the login screen.
			if (userId.equals("0")) {
				showToast("请先登录~");
				Bundle userLoginInfoBundle = new Bundle();
				userLoginInfoBundle.putInt("flag", 3);
				openActivity(LoginActivity.class,
						userLoginInfoBundle);
			} else {
				// Buy state "0" shows the not-open notice, "1" opens the course like a public one,
				// and any other value shows the expired notice with the unit price.
				if (buyState.equals("0")) {
					String coursename = "非常抱歉，该课程暂未对外开放";
					initBuyDialog(coursename);
					dialogBuy.show();
				} else if (buyState.equals("1")) {
					if ("0".equals(allLists.get(position).getCourseNumber())) {
						showToast("该课程下暂无课件，请选择其他课程吧");
					} else {
						jumpActivity(position);
					}
					
				} else {
					String price = allLists.get(position).getUnitPrice();
					String coursename = "您购买的课程服务已到期，请购买\n课程价格" + price;
					initBuyDialog(coursename);
					dialogBuy.show();
				}
			}
		}
	}

	private void jumpActivity(int position) {
		// Passes the course fields together with settings values read fresh from preferences, so
		// the detail screen gets the current user and customer.
		Bundle courseBundle = new Bundle();
		courseBundle.putString("courseId", allLists.get(position)
				.getCourseId());
		courseBundle.putString("courseName", allLists.get(position)
				.getCourseName());
		courseBundle.putString("courseDescribe", allLists.get(position)
				.getCourseDescribe());
		courseBundle.putString("courseTeacher", allLists.get(position)
				.getCourseTeacher());
		courseBundle.putString("courseTime", allLists.get(position)
				.getCourseTime());
		courseBundle.putString("coursewareFreeId", allLists.get(position)
				.getCoursewareFreeId());
		courseBundle.putString("coursewareFreePath", allLists.get(position)
				.getCoursewareFreePath());
		courseBundle.putString("coursePhoto", allLists.get(position)
				.getCoursePhoto());
		courseBundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
		courseBundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));
		courseBundle.putString("userId", getStringSharePreferences("settings", "userid"));
		
		courseBundle.putString("userName", getStringSharePreferences("settings", "username"));
		courseBundle.putString("customerId", getStringSharePreferences("settings", "customerId"));
		courseBundle.putString("customerName", getStringSharePreferences("settings", "customerName"));
		openActivity(CourseDetailActivity.class, courseBundle);
		// The "videoplay" broadcast is sent after the detail activity has been started.
		vediorefresh.setAction("videoplay");
		getActivity().sendBroadcast(vediorefresh);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refresh);
	}

	private void initBuyDialog(String coursename) {
		// The dialog is built and sized only once; later calls just replace the message text.
		if (dialogBuyView == null) {
			dialogBuyView = mInflater.inflate(R.layout.dialog_buy_course, null,
					false);
			dialogBuyConfirm = (Button) dialogBuyView
					.findViewById(R.id.btn_dialog_buy_confirm);
			dialogBuyConfirm.setOnClickListener(this);
			dialogBuyCancel = (Button) dialogBuyView
					.findViewById(R.id.btn_dialog_buy_cancel);
			dialogBuyCancel.setOnClickListener(this);

			TextView dialog_price = (TextView) dialogBuyView
					.findViewById(R.id.dialog_price);
			dialog_price.setText(coursename);

			dialogBuy = new Dialog(getActivity(), R.style.dialog);
			dialogBuy.setContentView(dialogBuyView);
			dialogBuy.setCancelable(false);
			dialogBuy.setCanceledOnTouchOutside(false);
			WindowManager m = getActivity().getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = dialogBuy.getWindow().getAttributes();
			// The dialog window is made as wide as the default display.
			p.width = (d.getWidth());
			dialogBuy.getWindow().setAttributes(p);

		}
		((TextView) dialogBuyView.findViewById(R.id.dialog_price)).setText(coursename);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume, so a login finished on another screen counts at the next tap.
		userId = getStringSharePreferences("settings", "userid");
		if (userId.equals("")) {
			userId = "0";
		}
		MobclickAgent.onPageStart("精选推荐Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("精选推荐Fragment");
	}

	@Override
	public void onClick(View v) {
		// Both buttons only close the dialog.
		switch (v.getId()) {
		case R.id.btn_dialog_buy_confirm:
			dialogBuy.dismiss();
			break;
		case R.id.btn_dialog_buy_cancel:
			dialogBuy.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reacts to the refresh broadcast by loading the list again for the client id it carries.
	 */
	class CourseSubSortRefresh extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixvarex.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData", false);
				// Without isHaveData set to true the broadcast is ignored and the current list
				// stays.
				if (isHave) {
					defaultClientID = intent.getStringExtra("clientid");
					pageNos = 1;
					if (allLists != null) {
						allLists.clear();
					}
					if (coursesLists != null) {
						coursesLists.clear();
					}
					progressView.setVisibility(View.VISIBLE);
					reloadLayout.setVisibility(View.GONE);
					// The adapter is notified of the emptied list and then dropped, so
					// showCourseSuccessView binds a new one to whichever list allLists points to
					// next.
					if (courseAdapter != null) {
						courseAdapter.notifyDataSetChanged();
						courseAdapter = null;
					}
					
					// When isEmptyCourseData returns false, the list is fetched; when it returns
					// true, stored rows for this user and client are tried first.
					if(!course.isEmptyCourseData(getActivity())){
						sendCourseReq();
					}else{
						// allLists is replaced by a new list object here, which is why the adapter
						// was dropped above.
						allLists = course.getAllDatas(getActivity(), userId, defaultClientID);
						if(allLists.size()>0){
							// Does the same refresh-state reset as the end of handleMessage,
							// because no handler message is sent on this path.
							setLastUpdateTime();
							customCourseList.setPullLoadEnabled(false);
							customCourseList.setPullRefreshEnabled(true);
							customCourseList.onPullDownRefreshComplete();
							customCourseList.onPullUpRefreshComplete();
							showCourseSuccessView();
							progressView.setVisibility(View.GONE);
							courseListView.setVisibility(View.VISIBLE);
						}else{
							// No stored rows for this user and client, so the list falls back to
							// the network.
							sendCourseReq();
						}
					}
					
				}
			}
		}
	}
}
