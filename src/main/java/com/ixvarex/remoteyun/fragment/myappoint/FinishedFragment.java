/*
 * Shows a paged list of the user's finished tasks and lets the user pull down to reload or pull up
 * for the next page. sendGetFinishedAppointReq posts the request from a worker thread and reports
 * the outcome to the handler as a result code. The handler merges the fetched page (temLists) into
 * the displayed list (allLists) and switches between the list, the progress view and the reload
 * panel. pageNo, temLists and isRerensh are shared between the request, the handler and the
 * refresh callbacks. Pull-down and onResume restart from page one; pull-up asks for the next page.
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
import com.ixvarex.remoteyun.adapter.AppointAdapter;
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

public class FinishedFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener,
		AdapterView.OnItemClickListener {

	View view;
	private PullToRefreshListView appointReList;
	private ListView mListView;
	/**
	 * Backing list handed to the adapter; the handler appends each fetched page here.
	 */
	private List<MyAppoint> allLists = new ArrayList<MyAppoint>();
	/**
	 * The most recently fetched page; a non-empty value tells the next request to advance pageNo.
	 */
	private List<MyAppoint> temLists = new ArrayList<MyAppoint>();
	AppointAdapter appointAdapter;
	/**
	 * When true, the next successful page replaces allLists instead of being appended.
	 */
	boolean isRerensh = false;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// 网络加载：
	View progressView;
	ProgressBar progressBar;
	TextView progressTitle, reloadText;
	RelativeLayout reloadLayout;
	int pageNo = 1;
	MyAppoint appoint = new MyAppoint();
	String customerId; // 顾客id
	String userID; // 顾客登陆id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userID = getStringSharePreferences("settings", "userid");
		customerId = getStringSharePreferences("settings", "customerId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_appoint_finished, null,
				false);
		initView();
		// Without a user id nothing is requested. With a user id but no customer id, the empty
		// message is shown and the reload panel's click listener is removed, so tapping it does
		// nothing.
		if (!StringHelper.isNullOrEmpty(userID)) {
			if (!StringHelper.isNullOrEmpty(customerId)) {
				sendGetFinishedAppointReq();
			} else {
				progressView.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				showNoData("亲~暂时没有已完成的任务哦~");
				reloadLayout.setOnClickListener(null);
			}
		} else {
			progressView.setVisibility(View.GONE);
			showToast("您未登录,请先登录");
		}

		return view;
	}

	private void initDatas() {
		for (int i = 0; i < 10; i++) {
			MyAppoint appoint = new MyAppoint();
			appoint.setTaskId("0");
			appoint.setTaskDegree((i + 20) + "");
			appoint.setTaskDuetoTime("2014年4月12日");
			appoint.setTaskName("做五套试卷");
			appoint.setTaskDescribe("呵呵");
			allLists.add(appoint);
		}
	}

	private void initView() {

		appointReList = (PullToRefreshListView) view
				.findViewById(R.id.listview_fragment_my_finished);
		appointReList.setPullLoadEnabled(true);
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
				// The last row is on screen when first plus visible equals total, e.g. rows 5 to 9
				// of 10 give 5 + 5 == 10, so the footer is removed.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					appointReList.removeFootView();
				}
			}
		});
		// 网络加载
		progressView = view.findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.error_progress);
		progressTitle = ((TextView) progressView.findViewById(R.id.error_tip_tv));
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
	}

	// 更新时间
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		appointReList.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label; otherwise the pattern yields text such as "04-12
		// 09:30".
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void sendGetFinishedAppointReq() {
		// With no network, code 2001 goes through the same handler path, so the progress view and
		// pull states are still reset.
		if (!isConnNet(FinishedFragment.this)) {
			handler.sendEmptyMessage(2001);
		} else {

			new Thread() {

				@Override
				public void run() {
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					// pageNo moves forward only while temLists still holds the previous page.
					// Pull-down, reload and status "200" clear it first, so those requests send
					// the current pageNo unchanged.
					if (temLists != null && temLists.size() > 0) {
						pageNo++;
					}
					postParams.add(new BasicNameValuePair("params",
							initParams("1", userID, customerId, pageNo,
									"android")));

					String data = HttpPostHelper.download(
							"getTaskList", postParams);
					if (!StringHelper.isNullOrEmpty(data)) {
						try {
							JSONObject jobject = new JSONObject(data);
							String status = jobject.optString("status");
							// Status "100" carries a page, "200" means no data, and "-100" or any
							// other status reports code 1002, as do unparsable JSON and an empty
							// response.
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								if (temLists != null) {
									temLists.clear();
								}
								temLists = appoint.toParseList(data);
								handler.sendEmptyMessage(1000);

							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								if (temLists != null) {
									temLists.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								// 服务器网络异常
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
					} else {
						// 服务器网络异常
						handler.sendEmptyMessage(1002);
					}
				}

			}.start();
		}
	}

	/**
	 * Builds the JSON string sent as the "params" field, e.g.
	 * {"type":"1","userId":...,"pageNo":2,"mobileType":"android"}. A JSONException is only
	 * printed, and whatever fields were already added are still returned.
	 */
	private String initParams(String type, String userid, String customerId,
			int pageNo, String mobiletype) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			jsonObject.put("userId", userid);
			jsonObject.put("customerId", customerId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("mobileType", mobiletype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// Reload clears both lists and restarts at page one, so the next result fills an empty
			// allLists.
			pageNo = 1;
			if (allLists != null) {
				allLists.clear();
			}
			if (temLists != null) {
				temLists.clear();
			}
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendGetFinishedAppointReq();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Constants.isRefreshTask is a shared static flag. When it is set, page one is fetched in
		// replace mode, and the flag is then reset so later resumes do not reload again.
		if (Constants.isRefreshTask) {
			pageNo = 1;
			isRerensh = true;
			if (temLists != null) {
				temLists.clear();
			}
			sendGetFinishedAppointReq();
			Constants.isRefreshTask = false;
		}
	}

	Bundle bundle = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		bundle = new Bundle();
		bundle.putString("type", "1");
		// position indexes allLists directly, and the details screen gets type "1" plus the task's
		// id, name, description and due time.
		bundle.putString("taskId", allLists.get(position).getTaskId());
		bundle.putString("taskName", allLists.get(position).getTaskName());
		bundle.putString("taskDescribe", allLists.get(position)
				.getTaskDescribe());
		bundle.putString("taskTime", allLists.get(position)
				.getTaskDuetoTime());
		openActivity(TaskDetailsActivity.class, bundle);
		bundle = null;
	}

	/**
	 * 处理handler消息
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 1000 is a fetched page, 1001 is no data, 1002 is a server or parse failure, and 2001
			// is no network.
			switch (msg.what) {
			case 1000:
				if (temLists != null && temLists.size() > 0) {
					if (isRerensh) { // 是否刷新
						allLists.clear();
						isRerensh = false;
					}
					allLists.addAll(temLists);
					showSuccessView();
				} else {
					// An empty page after earlier pages means the end of the list: the rows stay
					// and pull-up loading is marked finished. With no rows at all, the empty
					// message is shown instead.
					if (allLists.size() > 0) {
						mListView.setVisibility(View.VISIBLE);
						showToast("没有更多数据");
						if (allLists.size() < 5) {
							appointReList.removeFootView();

						}
						appointReList.setHasMoreData(false);
					} else {
						mListView.setVisibility(View.GONE);
						showNoData("亲~暂时没有已完成的任务哦~");
					}
				}
				break;
			case 1001: // 没有数据
				showNoDataView();
				break;
			case 1002:
				if (temLists != null) {
					temLists.clear();
				}
				// When rows are already shown, a failure only shows a toast. With no rows, the
				// reload panel appears so a tap retries from page one.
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
			}
			// Every result code ends here, so the spinner is hidden and both pull directions are
			// re-enabled and completed whatever happened.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			appointReList.setPullLoadEnabled(true);
			appointReList.setPullRefreshEnabled(true);
			appointReList.onPullDownRefreshComplete();
			appointReList.onPullUpRefreshComplete();
		}
	};

	/**
	 * Used for status "200". It matches the empty-page branch of code 1000: existing rows are kept
	 * with a no-more-data toast, otherwise the empty message is shown.
	 */
	private void showNoDataView() {
		if (allLists != null && allLists.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			showToast("没有更多数据!");
			if (allLists.size() < 5) {
				appointReList.removeFootView();

			}
			appointReList.setHasMoreData(false);
		} else {
			mListView.setVisibility(View.GONE);
			showNoData("亲~暂时没有已完成的任务哦~");
		}
	}

	/**
	 * Shows the reload panel with the given text; its click listener, if one is still set,
	 * restarts loading through onClick.
	 */
	private void showNoData(String msg) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(msg);
	}

	private void showSuccessView() {
		mListView.setVisibility(View.VISIBLE);
		// 首次加载时创建适配器
		if (appointAdapter == null) {
			if (getActivity() == null)
				return;
			appointAdapter = new AppointAdapter(getActivity(), allLists);
			mListView.setAdapter(appointAdapter);
		} else {
			appointAdapter.notifyDataSetChanged();
		}
		// With fewer than five rows the footer is removed.
		if (allLists.size() < 5) {
			appointReList.removeFootView();

		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pageNo = 1;
		isRerensh = true;
		if (temLists != null) {
			temLists.clear();
		}
		sendGetFinishedAppointReq();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// isRerensh is cleared so this page is appended even if an earlier pull-down left the flag
		// set.
		sendGetFinishedAppointReq();
		isRerensh = false;
	}

}
