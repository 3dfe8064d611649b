/*
 * Shows the courses of one course category in a pull-to-refresh list, loading them page by page
 * from the remote "getCourseByClassList" call. sendCourseReq runs each request on a background
 * thread, stores the parsed page in coursesLists, advances pageNos and posts a result code to
 * handler. On the main thread, handler appends the page to allLists, updates the adapter or the
 * empty and reload views, and ends any pull gesture. Pull-down restarts at page 1, pull-up asks
 * for the next page, and the reload panel restarts from empty. Tapping a course opens its details,
 * asks for a login or shows a buy dialog, depending on its free and purchase states.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.ServiceCustomsDetailsAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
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
 * 课程分类下的课程列表页面
 * 
 * @classId 课程分类ID
 * @className 课程分类名称
 *
 */
public class CourseSortSubActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView customCourseList;
	
	private ListView courseListView;
	/**
	 * Created once, on the first non-empty page, and bound to the allLists instance. Later pages
	 * only call notifyDataSetChanged, so allLists must be cleared and refilled, never reassigned.
	 */
	private ServiceCustomsDetailsAdapter courseAdapter;
	
	
	/** 主线程刷新请求答复码 **/
	public final int COURSE_SUCCESS = 1110, COURSE_FAILED = 1111, COURSE_EXCEPTION = 1112, COURSENETWORK_ERROR = 2111;
	
	Intent vediorefresh;
	
	/**
	 * Number of the last page the server answered for. It starts at 1 and goes back to 1 on
	 * pull-down and reload.
	 */
	int pageNos = 1;
	LayoutInflater mInflater;
	Course course = new Course();
	/**
	 * Written by the request thread and read by handler. When it is non-empty, the next request
	 * asks for pageNos + 1.
	 */
	private List<Course> coursesLists = new ArrayList<Course>();   //接口调用更新的课程列表
	private List<Course> glcoursesLists = new ArrayList<Course>();
	private List<Course> allLists = new ArrayList<Course>();       //累计显示的课程列表
	
	View progressView;
	ProgressBar progressBar;
	TextView progressTitle;
	
	RelativeLayout reloadLayout;
	TextView reloadText;
	
	/**
	 * Set by pull-down so that the next non-empty page replaces allLists instead of extending it.
	 * The old rows stay on screen until then.
	 */
	boolean isRerensh = false;
	View view;
	boolean isFirstLoad = true;
	
	private String userId = "", buyState = "0", publicState = "";
	//用于显示数据刷新时间
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/** 购买提示框 */
	Dialog dialogBuy;
	View dialogBuyView;
	Button dialogBuyConfirm = null;
	Button dialogBuyCancel = null;
	/** 跳转至此页面时传入的参数 **/
	private Bundle bundle = null;
	
	/** 课程分类ID **/
	private String classId = "", className = "";
	
	/** 当前登录用户的defaultClientID **/
	String defaultClientID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_sort_courses);
		mInflater = LayoutInflater.from(this);
		vediorefresh = new Intent();
		
		userId = getUserId_2();
		// An empty id becomes "0", the value onItemClick checks for a logged-out user; it is also
		// sent as userId in requests.
		if(userId.equals("")){
			userId = "0"; //表示没有登录
		}
		//获取当前登录用户的customerId
		defaultClientID = getStringSharePreferences("settings", "customerId");

		//获取跳转至此页面的Intent包含的课程分类ID和名称
		bundle = getIntent().getExtras();
		if(bundle != null){
			classId = bundle.getString("classId");
			className = bundle.getString("className");
		}

		// Order matters: initLoadView and initView fill the views that handler uses, so both must
		// run before sendCourseReq can post a result.
		initTopBar();
		
		initLoadView();
		
		initView();
		
		sendCourseReq();
	}
	
	private void initTopBar() {
		TextView mTopTitle = (TextView) findViewById(R.id.textview_public_top_title);
		//如果课程分类名称为空就为默认值
		mTopTitle.setText(StringHelper.isNullOrEmpty(className) ? "课程分类" : className);
	}
	
	/**
	 *	初始化自定义的refreshListView 
	 * 
	 */
	private void initView(){
		customCourseList = (PullToRefreshListView) findViewById(R.id.listview_activity_agency_courses);
		customCourseList.setPullLoadEnabled(true);
		customCourseList.setScrollLoadEnabled(false);
		
		courseListView = customCourseList.getRefreshableView();
		courseListView.setVerticalScrollBarEnabled(false);
		customCourseList.setOnRefreshListener(this);
		
		courseListView.setOnItemClickListener(this);
		courseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Removes the footer once the last row is visible, that is, when the first visible
				// index plus the visible count reaches the total. For example, 5 rows visible from
				// index 7 of 12 gives 7+5=12.
				if (firstVisibleItem + visibleItemCount==totalItemCount) {
					customCourseList.removeFootView();
				}
			}
		});
	}

	/**
	 * Finishes and then applies the exit animation; overridePendingTransition takes effect because
	 * it follows finish().
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	private void initLoadView(){
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resets paging and both lists, so the next request asks for page 1 (coursesLists
				// is empty) and its rows are not appended to old ones.
				pageNos = 1;
				if(allLists != null){
					allLists.clear();					
				}
				if(coursesLists != null){
					coursesLists.clear();									
				}
				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendCourseReq();
			}
		});
		reloadLayout.setVisibility(View.GONE);
		
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Runs on the main thread for each result code from sendCourseReq. Every branch falls
			// through to the common block below.
			switch (msg.what) {
			case COURSE_SUCCESS:
				// A status "100" answer whose parsed list is empty takes the else branch and is
				// treated as no more data.
				if ((coursesLists != null && coursesLists.size() > 0)) {
					if(isRerensh){
						allLists.clear();
						isRerensh = false;
					}
					
					if(glcoursesLists.size() > 0){
						glcoursesLists.clear();
					}
					
					allLists.addAll(coursesLists);
					
					showCourseSuccessView();
					courseListView.setVisibility(View.VISIBLE);
				} else {
					// With nothing shown yet, this toast is followed by the reload panel from
					// showCourseNoData. Otherwise showCourseNoData gives the toast itself.
					if(allLists.size() == 0){
						showToast("没有更多数据");
					}
					showCourseNoData();
				}
				break;
			case COURSE_FAILED:
				
				showCourseNoData();
				break;
			case COURSE_EXCEPTION:
				// Errors keep rows already loaded visible and only show a toast. With no rows, the
				// list is hidden and the reload panel shows the message.
				if(allLists.size() > 0){
					courseListView.setVisibility(View.VISIBLE);
					showToast("数据异常");
				}else{
					courseListView.setVisibility(View.GONE);
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			case COURSENETWORK_ERROR:
				if(allLists.size() > 0){
					courseListView.setVisibility(View.VISIBLE);
					showToast("网络不是很好，请稍后再试");
				}else{
					courseListView.setVisibility(View.GONE);
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			default:
				break;
			}
			
			// Runs after every code, so both pull directions are re-enabled and any refresh
			// indicator is stopped whatever the outcome.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			customCourseList.setPullLoadEnabled(true);
			customCourseList.setPullRefreshEnabled(true);
			customCourseList.onPullDownRefreshComplete(); // 刷新完成
			customCourseList.onPullUpRefreshComplete();
		}
	};
	
	/**
	 * 设置PullToRefreshListView的刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		customCourseList.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Returns "" for 0; otherwise the time is formatted as month-day hour:minute.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private void showCourseSuccessView(){
		if (courseAdapter == null) {
			courseAdapter = new ServiceCustomsDetailsAdapter(
					this, allLists);
			courseListView.setAdapter(courseAdapter);
		} else {
			courseAdapter.notifyDataSetChanged();
		}
		// Fewer than five rows also drops the footer, as onScroll does when the last row is
		// visible.
		if (courseAdapter.getCount()<5) {
			customCourseList.removeFootView();
		}
	}
	
	private void showCourseNoData(){
		if(allLists!=null && allLists.size()>0){
			courseListView.setVisibility(View.VISIBLE);
			if (allLists.size()<5) {
				customCourseList.removeFootView();
			}
			showToast("没有更多数据");
		}else{
			courseListView.setVisibility(View.GONE);
			showNoData("暂无数据，点击重新加载");
		}
	};
	
	private void showNoData(String message){
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(message);
	}
	
	
	/**
	 * 请求课程分类下的课程列表
	 */
	private void sendCourseReq() {
		// Without a connection no thread is started, and the network-error code is posted
		// directly.
		if(isConnNet(this)){			
			if(pageNos == 1){
				if(isFirstLoad){
					isFirstLoad = !isFirstLoad;
				}
			}
			
			new Thread(){
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String methodName;
					// The page to ask for is pageNos when coursesLists is empty (first load, after
					// pull-down, after reload or after status "200"), else pageNos + 1. For
					// example, after pages 1 and 2 load, pageNos is 2 and the list is non-empty,
					// so pull-up asks for page 3. If page 3 answers "200", pageNos becomes 3 and
					// the list is emptied, so the next pull-up asks for page 3 again.
					int pageNo = pageNos;
					if (coursesLists != null && coursesLists.size() > 0) {
						pageNo = pageNos + 1;
					}
					
					methodName = "getCourseByClassList";   //课程列表接口方法名字
					
					params.add(new BasicNameValuePair("params",
								initParams(userId, defaultClientID, classId, pageNo, "android")));
					
					String result = HttpPostHelper.download(methodName, params);
					if(!StringHelper.isNullOrEmpty(result)){
						try {
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.optString("status");
							// Status "100" replaces coursesLists with the parsed page and records
							// its number. "200" records the number and empties the list. "-100"
							// and JSON parse failures map to COURSE_EXCEPTION; any other status,
							// or an empty response, maps to COURSENETWORK_ERROR.
							if(!StringHelper.isNullOrEmpty(status) && status.equals("100")){ //正常
								if(coursesLists != null)
									coursesLists.clear();
								coursesLists = course.toParse(result);
								pageNos = pageNo;
								handler.sendEmptyMessage(COURSE_SUCCESS);
							}else if(!StringHelper.isNullOrEmpty(status) && status.equals("200")){//status=="200" -> 没有更多数据
								pageNos = pageNo;
								if(coursesLists != null)
									coursesLists.clear();
								handler.sendEmptyMessage(COURSE_FAILED);
							}else if(!StringHelper.isNullOrEmpty(status) && status.equals("-100")){ //服务器异常
								handler.sendEmptyMessage(COURSE_EXCEPTION);
							}else{
								handler.sendEmptyMessage(COURSENETWORK_ERROR);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(COURSE_EXCEPTION);
						}
					}else{
						handler.sendEmptyMessage(COURSENETWORK_ERROR);
					}
				};

			}.start();
			
		}else{
			handler.sendEmptyMessage(COURSENETWORK_ERROR);
		}
	}
	
	
	
	/**
	 * 课程列表接口请求的参数
	 * @param userId
	 * @return String
	 */
	private String initParams(String userId, String defaultClientID,
			String classId, int pageNo, String mobileType) {
		// Builds one JSON object with the five request fields, which is sent as the single
		// "params" form value. A JSONException is only printed, and the object as built so far is
		// returned.
		JSONObject object = new JSONObject();

		try {
			object.put("userId", userId);
			object.put("customerId", defaultClientID);
			object.put("classId", classId);
			object.put("pageNo", pageNo);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * Clears coursesLists so the request asks for page 1; allLists is kept until a result arrives.
	 */
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNos = 1;
		isRerensh = true;
		coursesLists.clear();
		sendCourseReq();
	}

	/**
	 * Leaves pageNos and coursesLists as they are, so the request asks for the page after the last
	 * one shown.
	 */
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isRerensh = false;
		sendCourseReq();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/**
		 * 0未购买，1已购买，2到期未购
		 */
		buyState = allLists.get(position).getBuyState();
		
		/**
		 * 0免费，1非免费
		 */
		publicState = allLists.get(position).getPublicState();
		
		// Free courses ("0") open unless their course count is "0". Other courses need a login.
		// Then buyState "1" opens the course like a free one, "0" shows a not-open dialog, and any
		// other value shows an expiry dialog with the unit price.
		if(!StringHelper.isNullOrEmpty(publicState) && "0".equals(publicState)){
			//如果课件数为0,则不允许进行点击
			if("0".equals(allLists.get(position).getCourseNumber())){
				showToast("该课程下暂无课件，请选择其他课程吧");
			}else{
				jumpActivity(position);
			}
		}else{
			if(userId.equals("0")){		// 用户未登陆，此处不用还验证buyState的值
				// Sets the shared flag and opens LoginActivity with flag 3. onResume rereads
				// userId when the user comes back.
				Constants.isModifyUserInfos=true;
				showToast("请先登录~");
				Bundle mBundle = new Bundle();
				mBundle.putInt("flag", 3);
				openActivity(LoginActivity.class, mBundle);
			}else{   //即"非免费"分支
				if(buyState.equals("0")){//未购买	未开放购买
					initBuyDialog("非常抱歉，该课程暂未对外开放");
					dialogBuy.show();
				}else if(buyState.equals("1")){		//已购买	可以打开
					if("0".equals(allLists.get(position).getCourseNumber())){  	//如果课件数为0,则不允许进行点击
						showToast("该课程下暂无课件，请选择其他课程吧");
					}else{
						jumpActivity(position);
					}
				}else{		//其余情况视为已到期
					initBuyDialog("您购买的课程服务已到期，请购买\n课程价格" + allLists.get(position).getUnitPrice());
					dialogBuy.show();
				}
			}
		}
		
		
	}
	
	/**
	 * 跳转到课程详细页面
	 * 
	 * @param position
	 */
	private void jumpActivity(int position) {
		// Passes the tapped course's fields, plus the Wi-Fi, offline, user and customer values
		// from the "settings" preferences, to CourseDetailActivity.
		Bundle bundle = new Bundle();
		bundle.putString("courseId", allLists.get(position).getCourseId());
		bundle.putString("courseName", allLists.get(position).getCourseName());
		bundle.putString("courseDescribe", allLists.get(position).getCourseDescribe());
		bundle.putString("courseTeacher", allLists.get(position).getCourseTeacher());
		bundle.putString("courseTime", allLists.get(position).getCourseTime());
		bundle.putString("coursewareFreeId", allLists.get(position).getCoursewareFreeId());//试看的视频的
		bundle.putString("coursewareFreePath", allLists.get(position).getCoursewareFreePath());
		bundle.putString("coursePhoto", allLists.get(position).getCoursePhoto());

		bundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
		bundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));

		bundle.putString("userId",
				getStringSharePreferences("settings", "userid"));
		bundle.putString("userName",
				getStringSharePreferences("settings", "username"));
		bundle.putString("customerId",  
				getStringSharePreferences("settings", "customerId"));
		bundle.putString("customerName", 
				getStringSharePreferences("settings", "customerName"));
		
		openActivity(CourseDetailActivity.class, bundle);
	}

	/**
	 * 初始化购买提示框
	 * 
	 * @param priceText
	 */
	private void initBuyDialog(String priceText) {

		// The dialog view and Dialog are built on the first call only and reused afterwards; the
		// text is set on every call.
		if (dialogBuyView == null) {
			
			dialogBuyView = mInflater.inflate(R.layout.dialog_buy_course, null, false);
			dialogBuyConfirm = (Button) dialogBuyView
					.findViewById(R.id.btn_dialog_buy_confirm);
			dialogBuyConfirm.setOnClickListener(this);
			dialogBuyCancel = (Button) dialogBuyView
					.findViewById(R.id.btn_dialog_buy_cancel);
			dialogBuyCancel.setOnClickListener(this);
			
			TextView dialog_price = (TextView) dialogBuyView.findViewById(R.id.dialog_price);
			dialog_price.setText(priceText);

			dialogBuy = new Dialog(this, R.style.dialog);
			dialogBuy.setContentView(dialogBuyView);
			// Neither back nor an outside touch closes the dialog, so only its two buttons do.
			dialogBuy.setCancelable(false);
			dialogBuy.setCanceledOnTouchOutside(false);

			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams params = dialogBuy.getWindow()
					.getAttributes();
			// Widens the dialog to the full display width.
			params.width = display.getWidth();
			dialogBuy.getWindow().setAttributes(params);
			
		}
		((TextView) dialogBuyView.findViewById(R.id.dialog_price)).setText(priceText);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the user id on every return, so a login started from onItemClick takes effect
		// for later taps and requests.
		userId = getUserId_2();
		if(userId.equals("")){
			userId = "0";
		}
	}
	
	public void onClick(View v) {
		// Both dialog buttons only dismiss the dialog.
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
