/*
 * Shows the user's points history as a paged pull-to-refresh list. Each load runs
 * sendIntegralHistoryReq, whose worker thread posts a page request, reads the reply status, stores
 * the page in temIntegralHistory and sends the handler a message code. The handler runs on the
 * main thread, merges that page into allIntegralHistory and sets the list, the reload panel and
 * the refresh widget. pageNo, temIntegralHistory and isRerensh are shared by both sides: a
 * non-empty temIntegralHistory moves the next request on one page, while pull-down and the reload
 * panel go back to page 1.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.IntegralHistoryAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.IntegralHistory;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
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

public class IntegralHistoryActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private PullToRefreshListView integralHistoryRefreshList;
	private ListView integralHistoryListView;
	private IntegralHistoryAdapter integralHistoryAdapter;
	/**
	 * Every row loaded so far; the adapter is built on this same list instance, so changes here
	 * reach it through notifyDataSetChanged. temIntegralHistory holds only the latest page, and
	 * its size decides whether the next request moves on a page.
	 */
	List<IntegralHistory> allIntegralHistory = new ArrayList<IntegralHistory>();
	List<IntegralHistory> temIntegralHistory = new ArrayList<IntegralHistory>();
	/**
	 * Used only to parse a reply into a list through toParseList.
	 */
	IntegralHistory circleHome = new IntegralHistory();
	// 页数
	int pageNo = 1;
	// 判断是否是刷新
	boolean isRerensh = false;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	View progressView;
	RelativeLayout reloadLayout;
	TextView reloadText;
	String userId = "";

	// 标准连接地址
	String standardUrl = "";

	/**
	 * UI操作
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes come from the worker: 1000 means status "100" was parsed, 1001 means status
			// "200", 1002 means an empty, unparsable or other reply, and 2001 means no network.
			switch (msg.what) {
			// 解析数据成功
			case 1000:
				// A "100" reply that parses to zero rows lands here and is shown like the end of
				// the data; isRerensh then stays set.
				if (temIntegralHistory != null && temIntegralHistory.size() > 0) {
					if (isRerensh) {
						// A refresh clears the shown rows only once new rows arrive, so a
						// pull-down that fails or comes back empty leaves the old list in place.
						allIntegralHistory.clear();
						isRerensh = false;
					}
					allIntegralHistory.addAll(temIntegralHistory);
					showSuccessView();
					integralHistoryListView.setVisibility(View.VISIBLE);
				} else {
					if (allIntegralHistory.size() == 0) {
						showToast("没有更多数据");
					}
					showCourseNoData();
				}
				break;
			// 数据异常
			case 1002:
				// Once rows are shown, an error only shows a toast; with none, the list is hidden
				// and the reload panel takes its place.
				if (allIntegralHistory.size() > 0) {
					integralHistoryListView.setVisibility(View.VISIBLE);
					showToast("数据异常");
				} else {
					integralHistoryListView.setVisibility(View.GONE);
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			// 无网络
			case 2001:
				if (allIntegralHistory.size() > 0) {
					integralHistoryListView.setVisibility(View.VISIBLE);
					showToast("网络不是很好，请稍后再试");
				} else {
					integralHistoryListView.setVisibility(View.GONE);
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			// 无数据
			case 1001:
				showCourseNoData();
				break;
			}
			// Runs for every code: it hides the first-load progress view, stamps the update time,
			// ends both pull animations and turns scroll loading back on after onPullDownToRefresh
			// turned it off.
			progressView.setVisibility(View.GONE);
			// 更新时间
			setLastUpdateTime();
			integralHistoryRefreshList.setPullLoadEnabled(true);
			integralHistoryRefreshList.setPullRefreshEnabled(true);
			integralHistoryRefreshList.onPullDownRefreshComplete();
			integralHistoryRefreshList.onPullUpRefreshComplete();
			integralHistoryRefreshList.setScrollLoadEnabled(true);
		};
	};

	/** 设置成功界面 **/
	private void showSuccessView() {
		if (integralHistoryAdapter == null) {
			integralHistoryAdapter = new IntegralHistoryAdapter(this, allIntegralHistory);
			integralHistoryListView.setAdapter(integralHistoryAdapter);
		} else {
			integralHistoryAdapter.initDateHead(allIntegralHistory);
			integralHistoryAdapter.notifyDataSetChanged();
		}
		// With fewer than 12 rows the list is treated as complete: 8 rows drop the footer and the
		// scroll listener, while a later load that brings 20 rows attaches the listener again.
		if (integralHistoryAdapter.getCount() < 12) {
			integralHistoryRefreshList.removeFootView();
			integralHistoryRefreshList.setHasMoreData(false);
			integralHistoryRefreshList.setOnScrollListener(null);
		}
		if (integralHistoryAdapter.getCount() >= 12) {
			integralHistoryRefreshList.setOnScrollListener(this);
		}
	}

	private void showCourseNoData() {
		if (allIntegralHistory != null && allIntegralHistory.size() > 0) {
			integralHistoryListView.setVisibility(View.VISIBLE);
			// Below 5 rows the footer is removed as well as showing the toast.
			if (allIntegralHistory.size() < 5) {
				integralHistoryRefreshList.removeFootView();
			}
			showToast("没有更多数据");
		} else {
			integralHistoryListView.setVisibility(View.GONE);
			showNoData("暂无数据，点击重新加载");
		}
	}

	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is registered with the application object before its layout is set.
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_integralhistory);
		// Read from the "settings" preferences and sent as it is; it is not checked for emptiness
		// here.
		userId = getStringSharePreferences("settings", "userid");
		standardUrl = "http://admin.company.example/sys/about_pointsRule.action?customerID=" + getResources().getString(R.string.versionIdentifiers);
		initTopBar();
		initErrorView();
		initView();
		// First load; progressView stays visible from initErrorView until the handler gets its
		// first message.
		sendIntegralHistoryReq();
	}

	private void initView() {
		integralHistoryRefreshList = (PullToRefreshListView) findViewById(R.id.listview_integral_history);
		integralHistoryRefreshList.setPullLoadEnabled(true);
		integralHistoryRefreshList.setScrollLoadEnabled(true);
		integralHistoryListView = integralHistoryRefreshList.getRefreshableView();
		integralHistoryListView.setSelector(R.color.listview_transparent);
		integralHistoryListView.setDividerHeight(0);
		// Hidden until the handler has rows to show, so the error panel and the list are not seen
		// together on first load.
		integralHistoryListView.setVisibility(View.GONE);
		integralHistoryListView.setVerticalScrollBarEnabled(false);
		integralHistoryRefreshList.setOnRefreshListener(this);
		integralHistoryListView.setOnItemClickListener(this);
	}

	/**
	 * 初始化错误显示
	 */
	private void initErrorView() {
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
	}

	private void initTopBar() {
		((TextView) findViewById(R.id.textview_public_top_title)).setText("积分历史");
		ImageView standardView = (ImageView) findViewById(R.id.imageview_integral_standard);
		standardView.setVisibility(View.VISIBLE);
		standardView.setOnClickListener(this);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		integralHistoryRefreshList.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label rather than a 1970 date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/** 结束当前Activity **/
	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload: {
			// The reload panel starts over at page 1 with both lists empty, so the worker asks for
			// page 1 and the reply is appended to an empty list without needing isRerensh.
			pageNo = 1;
			if (allIntegralHistory != null) {
				allIntegralHistory.clear();
			}
			if (temIntegralHistory != null) {
				temIntegralHistory.clear();
			}
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendIntegralHistoryReq();
		}
			break;
		case R.id.imageview_integral_standard: {
			Intent intent = new Intent(this, StandardActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing temIntegralHistory makes the worker ask for page 1 again; the shown rows are
		// cleared later by the handler, not here.
		integralHistoryRefreshList.setScrollLoadEnabled(false);
		integralHistoryRefreshList.removeFootView();
		pageNo = 1;
		isRerensh = true;
		if (temIntegralHistory != null) {
			temIntegralHistory.clear();
		}
		sendIntegralHistoryReq();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up keeps the current rows and relies on the page advance in the request. If a
		// pull-down has not yet brought rows, isRerensh stays set and the reply replaces them.
		sendIntegralHistoryReq();
	}

	/**
	 * 请求服务器
	 */
	private void sendIntegralHistoryReq() {
		if (isConnNet(IntegralHistoryActivity.this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The page is worked out from the last reply: after page 1 returned rows,
					// temIntegralHistory is non-empty and page 2 is asked for; after a "200" reply
					// it is empty, so the same page is asked for again.
					int reqPageNo = pageNo;
					if (temIntegralHistory != null) {
						if (temIntegralHistory.size() > 0) {
							reqPageNo++;
						}
					}
					// All request fields travel as one JSON string in a single "params" form
					// field.
					params.add(new BasicNameValuePair("params", initParams(userId, reqPageNo, "android")));
					String result = HttpPostHelper.download("getIntegralHistoryList", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						JSONObject object;
						try {
							object = new JSONObject(result);
							String code = object.optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								// pageNo is only committed on "100" or "200", so a failed request
								// leaves it unchanged.
								pageNo = reqPageNo;
								if (temIntegralHistory != null) {
									temIntegralHistory.clear();
								}
								// The list is replaced before the message is sent, so the handler
								// reads the new page when it runs.
								temIntegralHistory = circleHome.toParseList(result);
								handler.sendEmptyMessage(1000);
							}
							// 无数据
							else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								pageNo = reqPageNo;
								if (temIntegralHistory != null) {
									temIntegralHistory.clear();
								}
								// Emptying the page means the next pull-up asks for this same page
								// number again.
								handler.sendEmptyMessage(1001);
							}
							// 数据异常
							else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								// A "-100" status and any other unknown status are handled the
								// same way.
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
					} else {
						// An empty or null reply counts as bad data, not as no network.
						handler.sendEmptyMessage(1002);
					}
				};
			}.start();
		} else {
			// Without a connection no thread is started and the handler shows the no-network state
			// at once.
			handler.sendEmptyMessage(2001);
		}

	}

	/**
	 * 初始化参数
	 * 
	 * @param userId
	 * @param pageNo
	 * @param mobileType
	 * @return
	 */
	private String initParams(String userId, int pageNo, String mobileType) {
		// A JSONException from put is only printed, so the string returned may lack fields.
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("pageNo", pageNo);
			object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// When the last row is on screen the footer is removed; this listener is attached only
		// when 12 or more rows are shown.
		if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
			integralHistoryRefreshList.removeFootView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name given here must match the one in onPause for the analytics page timing to
		// pair up.
		MobclickAgent.onPageStart("积分历史");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("积分历史");
		MobclickAgent.onPause(this);
	}
}
