/*
 * Shows the signed-in user's not-finished tasks as a paged list with pull-to-refresh. A worker
 * thread posts the request to "getTaskList" and reads the "status" field of the reply. It then
 * sends a code to the handler, which merges the page into the list and switches between the list,
 * reload text and progress views. The fields pageNo, temLists, allLists and isRerensh are shared
 * by the thread, the handler and the refresh callbacks. Pull-down, the reload click and onResume
 * with Constants.isRefreshTask each reset pageNo to 1 and clear temLists before requesting, so
 * page 1 is fetched.
 */
package com.ixvarex.remoteyun.fragment.myappoint;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.TaskDetailsActivity;
import com.ixvarex.remoteyun.adapter.NotFinishedAppointAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.MyAppoint;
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
 * 未做的任务
 */
public class NotFinishedFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {
	View view;
	private PullToRefreshListView appointReList;
	private ListView mListView;
	/**
	 * Backing list of the adapter; the handler appends each page to it, and it is cleared on
	 * pull-down, on a reload click, or when page 1 comes back with no tasks.
	 */
	private List<MyAppoint> allLists = new ArrayList<MyAppoint>();
	/**
	 * The page last parsed by the worker thread; whether it is empty before a request decides if
	 * pageNo advances.
	 */
	private List<MyAppoint> temLists = new ArrayList<MyAppoint>();
	NotFinishedAppointAdapter appointAdapter;
	
	View progressView;
	ProgressBar progressBar;
	TextView progressTitle;
	RelativeLayout reloadLayout;
	TextView reloadText;

	/**
	 * Set by pull-down and onResume so the next non-empty page replaces allLists instead of being
	 * appended; it is cleared once used.
	 */
	boolean isRerensh = false;// 是否刷新
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	String userID;
	String customerId;
	/**
	 * 1-based page number sent as "pageNo" in the request parameters.
	 */
	int pageNo = 1;
	MyAppoint appoint = new MyAppoint();
	/**
	 * Bound to the looper of the thread that builds the fragment; codes are 1000 for a parsed
	 * page, 1001 for status "200", 1002 for other statuses, bad JSON or an empty reply, and 2001
	 * for no network.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				//获取更多的
				if (temLists != null && temLists.size() > 0) {
					if (isRerensh) {// 下拉刷新时才可以清楚数据呀
						allLists.clear();
						isRerensh = false;
					}
						allLists.addAll(temLists);
						showSuccessView();
						// A successful non-empty load sets the "redDot" preference under
						// "settings" to false.
						setBooleanSharedPreferences("settings", "redDot", false);
				} else {
					//没有更多数据
					if (allLists.size() > 0) {
						mListView.setVisibility(View.VISIBLE);
						showToast("没有更多数据");
						// With under five rows the footer is removed.
						if (allLists.size() < 5) {
							appointReList.removeFootView();
						}
						appointReList.setHasMoreData(false);
					}else{
						mListView.setVisibility(View.GONE);
						showNoData("亲，暂时没有任务哦~");
					}
				}
				break;
			case 1001:
				showNoDataView();
				break;

			case 1002:
				//服务器抛异常了
				if (temLists != null) {
					temLists.clear();
				}
				if (allLists.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					if (allLists.size() < 5) {
						appointReList.removeFootView();
					}
					showToast("完咯，出异常啦~");
				} else {
					mListView.setVisibility(View.GONE);
					showNoData("异常啦，点击加载试试");
				}
				break;
			case 2001:
				//network
				if (allLists.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					if (allLists.size() < 5) {
						appointReList.removeFootView();
					}
					showToast("网络不是很好，请亲稍后再试");
				} else {
					mListView.setVisibility(View.GONE);
					showNoData("亲，网络不是很好，点击后重试");
				}
				break;
			default:
				break;
			}

			// Runs for every code: hides the progress view, stamps the update time, re-enables
			// both pull directions and ends both refresh animations.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			appointReList.setPullLoadEnabled(true);
			appointReList.setPullRefreshEnabled(true);
			appointReList.onPullDownRefreshComplete();
			appointReList.onPullUpRefreshComplete();
		}
	};

	/**
	 * showNodataView
	 */
	private void showNoDataView() {
		// On page 1 any old rows are dropped, so an empty first page shows the empty message
		// instead of stale tasks.
		if(pageNo ==1){
			allLists.clear();
		}
		if (allLists != null && allLists.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			showToast("没有更多数据!");
			if (allLists.size() < 5) {
				appointReList.removeFootView();
			}
			appointReList.setHasMoreData(false);
		} else {
			mListView.setVisibility(View.GONE);
			showNoData("亲~暂时没有任务哦~");
		}
	}
	
	private void showNoData(String text) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}
	
	/**
	 * show list view
	 */
	private void showSuccessView() {
		mListView.setVisibility(View.VISIBLE);
		// The adapter is made once, over allLists itself, and later pages only notify it; if the
		// activity is gone the method returns before the footer check.
		if (appointAdapter == null) {
			if (getActivity()==null) {
				return;
			}
			appointAdapter = new NotFinishedAppointAdapter(
					getActivity(), allLists);
			mListView.setAdapter(appointAdapter);
		} else {
			appointAdapter.notifyDataSetChanged();
		}
		if (allLists.size() < 5) {
			appointReList.removeFootView();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so that onCreateView can decide whether to fetch at all.
		userID = getStringSharePreferences("settings", "userid");
		customerId = getStringSharePreferences("settings", "customerId");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_appoint_notfinished, null, false);
		initView();
		//若本地无 userid说明未登录
		if(!StringHelper.isNullOrEmpty(userID)){
			//已登录状态
			//若无客户id 也直接显示没有数据
			if (!StringHelper.isNullOrEmpty(customerId)) {
				sendGetNotFinishedAppointReq();
			} else {
				progressView.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				showNoData("亲~暂时没有任务哦~");
				reloadLayout.setOnClickListener(null);
			}
		}else{
			//未登录状态
			progressView.setVisibility(View.GONE);
			showToast("您未登录,请先登录");
		}
		return view;
	}
	
	private void initDatas() {
		 for(int i = 0;i<10;i++){
			 MyAppoint appoint = new MyAppoint();
			 appoint.setTaskId("0");
			 appoint.setTaskDegree(i+"");
			 appoint.setTaskDuetoTime("2014年5月12日");
			 appoint.setTaskName("做四套试卷");
			 appoint.setTaskDescribe("冒险岛全新更新,最有趣的音乐战斗玩法,小伙伴都在玩!快去试一试吧!(数据有2小时延迟)任务:完成3次冒险岛战斗。");
			 appoint.setTaskTime("2015-5-12");
			 allLists.add(appoint);
		 }
	}

	private void initView() {
		appointReList = (PullToRefreshListView) view.findViewById(R.id.listview_fragment_my_finished);
		/* 是否支持上拉刷新 */
		appointReList.setPullLoadEnabled(true);
		/* 是否支持滑动到底部自动加载 */
		appointReList.setScrollLoadEnabled(false);
		mListView = appointReList.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		appointReList.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Removes the footer once the last row is visible, for example when the first
				// visible item is 0, 10 items are visible and the total is 10.
				if(visibleItemCount+firstVisibleItem == totalItemCount){
					appointReList.removeFootView();
				}
			}
		});
		
		progressView = view.findViewById(R.id.error_layout);
		// Visible from the start and hidden by the handler once a result arrives.
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);

		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
	}
	
	/**
	 * @Description: 设置上次刷新文本
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		appointReList.setLastUpdatedLabel(text);
	}

	/**
	 * @Description: 格式化时间
	 * @param time
	 * @return String
	 */
	private String formatDateTime(long time) {
		// A zero time gives an empty label; any other time is formatted as "MM-dd HH:mm".
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	private void sendGetNotFinishedAppointReq() {
		// With no connection, code 2001 is sent straight to the handler and no thread is started.
		if (isConnNet(this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// If the previous page had rows, the next page is requested; for example page
					// 1 returning rows makes a pull-up ask for page 2, while a reset leaves
					// temLists empty so page 1 is asked again.
					if (temLists != null && temLists.size() > 0) {
						pageNo++;
					}
					params.add(new BasicNameValuePair("params", initParams("0", userID, customerId, pageNo, "android")));
					String result = HttpPostHelper.download("getTaskList", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						// 根据服务端返回的status状态码，作相应的操作
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							// Status "100" parses a page; status "200" empties temLists so a later
							// request does not advance pageNo; any other status goes to code 1002.
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								// 成功获取到任务数据后，更新界面
								if(temLists != null){
									temLists.clear();
								}
								temLists = appoint.toParseList(result);
								handler.sendEmptyMessage(1000);
							}else if(!StringHelper.isNullOrEmpty(code) && code.equals("200")){
								// 暂时没有任务 显示没有任务
								if(temLists != null){
									temLists.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
					} else {
						handler.sendEmptyMessage(1002);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * 初始化请求参数
	 * @param type     任务类型
	 * @param userId
	 * @param customerId
	 * @param pageNo   当前页
	 * @param mobileType
	 * @return
	 */
	private String initParams(String type,String userId,String customerId,int pageNo,String mobileType){
		// Builds the JSON object sent as the single "params" form value; a failing put is printed
		// and the object is returned as built so far.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			jsonObject.put("userId", userId);
			jsonObject.put("customerId", customerId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// Restarts from page 1 with both lists cleared, shows the progress view and hides the
			// reload text before fetching.
			pageNo=1;
			if(allLists!=null){
				allLists.clear();
			}
			if(temLists!=null){
				temLists.clear();
			}
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendGetNotFinishedAppointReq();
			break;

		default:
			break;
		}
	}
	
	Bundle bundle = null;  
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An item whose getTaskIsDueto is "1" only shows a toast and opens no details.
		if("1".equals(allLists.get(position).getTaskIsDueto())){
			showToast("任务已过期，您不能完成任务嘞~");
			return ;
		}
		bundle = new Bundle();
		// Type "0" matches the type sent in the task-list request.
		bundle.putString("type", "0");
		bundle.putString("taskId", allLists.get(position).getTaskId());
		bundle.putString("taskName", allLists.get(position).getTaskName());
		bundle.putString("taskDescribe", allLists.get(position).getTaskDescribe());
		bundle.putString("taskTime", allLists.get(position).getTaskDuetoTime());
		openActivity(TaskDetailsActivity.class,bundle);
		bundle = null;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Returns to page 1 and marks the next result to replace the current rows.
		pageNo = 1;
		isRerensh = true;
		if(temLists!=null){
			temLists.clear();
		}
		sendGetNotFinishedAppointReq();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Requests the next page; isRerensh is false, so the rows are appended.
		sendGetNotFinishedAppointReq();
		isRerensh = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A static flag set elsewhere; when true, the first page is reloaded once and the flag is
		// cleared.
		if(Constants.isRefreshTask){
			pageNo = 1;
			isRerensh = true;
			if(temLists!=null){
				temLists.clear();
			}
			sendGetNotFinishedAppointReq();
			Constants.isRefreshTask = false;
		}
	}
}
