/*
 * Shows the signed-in user's questions as a paged pull-to-refresh list and opens a question's
 * details on tap. onCreateView reads the user and customer ids, wires the error and reload views
 * and the list, sends the first request and registers a broadcast receiver. sendQuestionReq posts
 * on a background thread, stores the parsed page in questionLists, adjusts pageNo and posts a
 * result code to handler. The handler then merges rows into allLists, updates the adapter or shows
 * empty or error text, and re-enables pulling. Refresh, the broadcast and the onResume flag reset
 * pageNo and the lists before requesting again.
 */
package com.ixvarex.remoteyun.fragment.questions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.CheckQuestionActivity;
import com.ixvarex.remoteyun.adapter.MyQuestionsAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.Questions;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提问
 */
public class MyQuestionsFragment extends BaseFragment implements
		XListView.IXListViewListener {

	View view;
	XListView questionListView;
	MyQuestionsAdapter adapter;
	/**
	 * Set by onRefresh and consumed by the success branch of handler, so a refreshed page replaces
	 * allLists instead of being appended; it stays true when the refresh returns no rows.
	 */
	boolean isRefresh = false;
	boolean isFirstLoad = true;
	private View errorView;
	private ProgressBar errorProgress;
	private TextView errorTitle;
	private List<Questions> questionLists = new ArrayList<Questions>();// 本次请求的提问集合
	private List<Questions> allLists = new ArrayList<Questions>();// 已加载的全部提问集合
	private String userId = "";
	private String customerId = "";
	RelativeLayout reloadLayout;
	TextView reloadText;

	/**
	 * Ends both list animations and stamps the current time to the minute; handler calls it after
	 * every message.
	 */
	private void onLoad() {
		questionListView.stopRefresh();
		questionListView.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		questionListView.setRefreshTime(mSimpleDateFormat.format(new Date()));
	}

	/**
	 * Bound to the looper of the thread that creates the fragment. Codes: 1000 is status "100",
	 * 1001 is status "200", 1002 is any other status, and 2001 is offline, an empty body or
	 * unparsable JSON.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// A success status with zero parsed rows is handled like no data.
				if (questionLists != null && questionLists.size() > 0) {
					if (isRefresh) {
						allLists.clear();
						isRefresh = false;
					}
					allLists.addAll(questionLists);
					showSuccessView();
				} else {
					showToast("没有更多数据");
					showNoData();
				}
				break;
			case 1001:
				showNoData();
				break;
			case 1002:
				if (allLists.size() > 0) {
					showToast("数据异常");
				} else {
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			case 2001:
				if (allLists.size() > 0) {
					showToast("网络不是很好，请稍后再试");
				} else {
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			}
			// These run for every code, so the pulls disabled by sendQuestionReq are always
			// unlocked again.
			errorView.setVisibility(View.GONE);
			questionListView.setPullRefreshEnable(true);
			questionListView.setPullLoadEnable(true);
			onLoad();
		};
	};
	/**
	 * Last page the server answered with status "100" or "200"; starts at 1.
	 */
	int pageNo = 1;
	/**
	 * Used only as the parser for response bodies.
	 */
	Questions custom = new Questions();

	/**
	 * 没数据
	 */
	private void showNoData() {

		// With rows already shown only a toast appears; with none, the empty-state prompt replaces
		// the list.
		if (allLists != null && allLists.size() > 0) {
			showToast("没有更多数据");
		} else {
			showNoData("有问题就赶紧提吧");
		}
	}

	/**
	 * 没数据
	 */
	private void showNoData(String text) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}

	private void showSuccessView() {
		// The adapter is built once around allLists itself, so later changes reach the screen
		// through notifyDataSetChanged; it is skipped while detached from an activity.
		if (adapter == null) {
			if (getActivity() == null) {
				return;
			} else {
				adapter = new MyQuestionsAdapter(getActivity(), allLists);
			}

			questionListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Fewer than ten rows, e.g. seven on the first page, hides the load-more footer.
		if (adapter.getCount() < 10) {
			questionListView.setFootViewVisible(false);
		} else {
			questionListView.setFootViewVisible(true);
		}
		errorView.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				com.ixvarex.remoteyun.R.layout.fragment_my_questions, null, false);
		// Read before the first request, because initParams sends both ids.
		userId = getStringSharePreferences("settings", "userid");
		customerId = getStringSharePreferences("settings", "customerId");
		initIncludeErrorView();
		initXlistView();
		// Must follow the view setup, since sendQuestionReq and handler touch questionListView,
		// errorView and reloadLayout.
		sendQuestionReq();
		// 注册一个广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvarex.wky.PROBLEM");
		// Registered on each onCreateView and unregistered in onDestroy.
		getActivity().registerReceiver(questionReceiver, filter);
		return view;
	}

	/**
	 * 广播接收者 如果有新的问题过来则进行刷新
	 */
	private BroadcastReceiver questionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				Intent intent) {
			// Emptying questionLists keeps the thread from incrementing, so page 1 is sent and the
			// handler appends into an empty allLists.
			pageNo = 1;
			allLists.clear();
			questionLists.clear();
			sendQuestionReq();

		};
	};

	/**
	 * 初始化错误视图
	 */
	private void initIncludeErrorView() {
		errorProgress = (ProgressBar) view.findViewById(R.id.error_progress);
		errorTitle = (TextView) view.findViewById(R.id.error_tip_tv);
		errorView = view.findViewById(R.id.error_layout);
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setVisibility(View.GONE);
		reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the loading view while the retry runs; handler hides it again.
				errorView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendQuestionReq();
			}
		});
	}

	private void initXlistView() {
		questionListView = (XListView) view
				.findViewById(R.id.listview_fragment_my_questions);
		questionListView.setPullLoadEnable(true);
		questionListView.setXListViewListener(this);
		questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// position 包含列表头部，故减一
				Bundle bundle = new Bundle();
				// allLists must match the adapter's row order for this lookup to hit the tapped
				// question.
				bundle.putString("problemId", allLists.get(position - 1)
						.getProblemId());
				bundle.putString("problemTitle", allLists.get(position - 1)
						.getProblemTitle());
				bundle.putString("problemTime", allLists.get(position - 1)
						.getProblemTime());
				bundle.putString("replyNumber", allLists.get(position - 1)
						.getReplyNumber());
				bundle.putString("releaseId", allLists.get(position - 1)
						.getReleaseId());
				bundle.putString("releaseName", allLists.get(position - 1)
						.getReleaseName());
				bundle.putString("releasePhoto", allLists.get(position - 1)
						.getReleasePhoto());
				bundle.putString("openState", allLists.get(position - 1)
						.getOpenState());
				openActivity(CheckQuestionActivity.class, bundle);
			}
		});

	}

	@Override
	public void onRefresh() {
		// Clearing questionLists makes the next request send page 1 rather than page 2.
		pageNo = 1;
		isRefresh = true;
		questionLists.clear();
		sendQuestionReq();
		questionListView.setPullRefreshEnable(false);
		questionListView.setPullLoadEnable(false);
	}

	@Override
	public void onLoadMore() {
		// Depends on questionLists still holding the last page's rows, so the thread asks for
		// pageNo + 1.
		sendQuestionReq();
		isRefresh = false;
		questionListView.setPullLoadEnable(false);
		questionListView.setPullRefreshEnable(false);
	}

	/**
	 * 获取我的提问
	 */
	private void sendQuestionReq() {
		// When offline no thread starts and code 2001 is posted directly.
		if (isConnNet(this)) {
			if (pageNo == 1 && isFirstLoad) {
				isFirstLoad = false;
			}
			// Blocks further pulls until the handler finishes with this response.
			questionListView.setPullRefreshEnable(false);
			questionListView.setPullLoadEnable(false);
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The page sent advances only when the previous response produced rows, so a
					// cleared list resends the current page. For example, pageNo 1 returning rows
					// makes the next load-more request page 2. pageNo moves to it only when the
					// server answers with a known status.
					int page = pageNo;
					if (questionLists != null && questionLists.size() > 0) {
						page++;
					}
					params.add(new BasicNameValuePair("params", initParams("1",
							userId, customerId, page, "android")));
					String result = HttpPostHelper.download("getProblemList",
							params);
					// A null or empty body is reported like a network failure.
					if (!StringHelper.isNullOrEmpty(result)) {
						JSONObject object;
						try {
							object = new JSONObject(result);
							String code = object.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								if (questionLists != null) {
									questionLists.clear();
								}
								// Only statuses "100" and "200" advance pageNo; "-100" and unknown
								// statuses leave it for a retry.
								pageNo = page;
								// Replaces the list reference; handler reads this new list when it
								// handles code 1000.
								questionLists = custom.toParse(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								pageNo = page;
								if (questionLists != null) {
									questionLists.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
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
		}

	}

	/**
	 * 我的提问封装
	 */
	private String initParams(String type, String userId, String customerId,
			int pageNo, String mobileType) {
		// Builds the JSON sent as the single "params" form field; a failing put is only logged and
		// the fields added so far are still returned.
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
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
	public void onResume() {
		super.onResume();
		// A shared static flag; clearing it first makes each setting trigger one reload from page
		// 1.
		if (Constants.ISMYREPLY) {
			Constants.ISMYREPLY = false;
			pageNo = 1;
			allLists.clear();
			questionLists.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			sendQuestionReq();
		}
		MobclickAgent.onPageStart("我的提问Fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(questionReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的提问Fragment");
	};
}
