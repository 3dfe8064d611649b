/*
 * Shows the signed-in user's points history as a paged pull-to-refresh list.
 * sendIntegralHistoryReq sends one page request on a background thread, parses the reply into
 * temIntegralHistory and posts a status code to handler. On the UI thread, handler merges that
 * page into allIntegralHistory, picks the list, empty or error view, then re-enables pulling and
 * stops the spinners. Refresh, load-more and the reload button all lead to that same request.
 * pageNo and isRerensh carry state between calls and decide whether a reply is appended or
 * replaces the rows.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.IntegralHistoryAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.IntegralHistory;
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
 * 积分历史
 *
 */
public class IntegralHistoryTwoActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	RelativeLayout reloadLayout;
	TextView reloadText;
	// 下拉刷新
	XListView historyListView;
	private IntegralHistoryAdapter integralHistoryAdapter;
	/**
	 * Rows the list shows; the adapter is built over this same list, so changes here appear after
	 * notifyDataSetChanged.
	 */
	List<IntegralHistory> allIntegralHistory = new ArrayList<IntegralHistory>();
	/**
	 * Last page received; the worker thread writes it and handler reads it. If it is non-empty
	 * when a request starts, pageNo advances.
	 */
	List<IntegralHistory> temIntegralHistory = new ArrayList<IntegralHistory>();
	IntegralHistory circleHome = new IntegralHistory();
	/**
	 * One-based page number sent to the server; refresh and the reload button reset it to 1.
	 */
	int pageNo = 1;
	/**
	 * Set by onRefresh so the next non-empty page replaces allIntegralHistory instead of being
	 * appended; cleared only when that replacement happens.
	 */
	boolean isRerensh = false;// 是否刷新
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	View progressView;

	// 用户编号
	String userId = "";
	String standardUrl = "";
	// 用于处理异步请求
	Handler handler = new Handler() {
		// Runs on the UI thread: 1000 means a page was parsed, 1001 the server reported no data,
		// 1002 a bad or unparseable reply, 2001 no network.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (null != temIntegralHistory && temIntegralHistory.size() > 0) {
					if (isRerensh) {
						allIntegralHistory.clear();
						isRerensh = false;
					}
					allIntegralHistory.addAll(temIntegralHistory);
					showSuccessView();
					historyListView.setVisibility(View.VISIBLE);
				} else {
					// A successful but empty page: with no rows at all this toast and the reload
					// panel appear, while with rows showCourseNoData shows the same toast itself
					// and keeps the list.
					if (allIntegralHistory.size() == 0) {
						showToast("没有更多数据");
					}
					showCourseNoData();
				}
				break;
			case 1001:
				showCourseNoData();
				break;
			// Rows already loaded stay visible on error; only an empty screen switches to the
			// reload panel.
			case 1002:
				if (null != temIntegralHistory) {
					temIntegralHistory.clear();
				}
				if (allIntegralHistory.size() > 0) {
					historyListView.setVisibility(View.VISIBLE);
					showToast("数据异常");
				} else {
					historyListView.setVisibility(View.GONE);
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			case 2001:
				if (allIntegralHistory.size() > 0) {
					historyListView.setVisibility(View.VISIBLE);
					showToast("网络不是很好，请稍后再试");
				} else {
					historyListView.setVisibility(View.GONE);
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			}
			// Every outcome ends here, hiding the first-load progress view and re-enabling the
			// pulls that onRefresh and onLoadMore turned off.
			progressView.setVisibility(View.GONE);
			historyListView.setPullRefreshEnable(true);
			historyListView.setPullLoadEnable(true);
			// 停止刷新并更新刷新时间
			onLoad();
		}
	};

	// 加载成功视图
	private void showSuccessView() {
		// The first page creates the adapter; later pages rebuild its date headers from the grown
		// list before redrawing.
		if (integralHistoryAdapter == null) {
			integralHistoryAdapter = new IntegralHistoryAdapter(this,
					allIntegralHistory);
			historyListView.setAdapter(integralHistoryAdapter);
		} else {
			integralHistoryAdapter.initDateHead(allIntegralHistory);
			integralHistoryAdapter.notifyDataSetChanged();
		}

		// 判断是否需要添加foot
		if (integralHistoryAdapter.getCount() >= 10) {
			historyListView.setFootViewVisible(true);
		} else {
			historyListView.setFootViewVisible(false);
		}
	}

	// 无数据视图
	private void showCourseNoData() {
		// Used for status 200 and for empty successful pages: keeps the existing rows with a
		// toast, or swaps an empty list for the reload panel.
		if (allIntegralHistory != null && allIntegralHistory.size() > 0) {
			historyListView.setVisibility(View.VISIBLE);
			showToast("没有更多数据");
		} else {
			historyListView.setVisibility(View.GONE);
			showNoData("暂无数据，点击重新加载");
		}
	}

	// 无数据视图
	private void showNoData(String noDataMsg) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(noDataMsg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_integralhistory);
		userId = getStringSharePreferences("settings", "userid");
		standardUrl = "http://admin.learning-portal.example/sys/about_pointsRule.action?customerID="
				+ getResources().getString(R.string.versionIdentifiers);

		initTopBar();

		initErrorView();
		initView();
		// 发送积分历史请求
		sendIntegralHistoryReq();
	}

	private void initView() {
		historyListView = (XListView) findViewById(R.id.listview_integral_history);
		historyListView.setPullLoadEnable(true);
		historyListView.setXListViewListener(this);
	}

	private void initErrorView() {
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
	}

	// 初始化标题栏
	private void initTopBar() {
		((TextView) findViewById(R.id.textview_public_top_title)).setText("积分历史");
		ImageView standardView = (ImageView) findViewById(R.id.imageview_integral_standard);
		standardView.setVisibility(View.VISIBLE);
		standardView.setOnClickListener(this);
	}

	/** 关闭Activity */
	public void finishActivity(View v) {
		this.finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// 加载列表数据
			pageNo = 1;
			// Reload restarts from page one with both lists empty, so pageNo is not advanced and
			// the reply fills an empty list.
			if(null!=allIntegralHistory){
				allIntegralHistory.clear();
			}
			if(null!=temIntegralHistory){
				temIntegralHistory.clear();
			}
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendIntegralHistoryReq();
			break;
		case R.id.imageview_integral_standard:
			Intent intent = new Intent(this,StandardActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Without a connection no thread starts and handler receives 2001 directly.
	 */
	private void sendIntegralHistoryReq() {
		if (isConnNet(IntegralHistoryTwoActivity.this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The page advances only after the previous request returned rows. Page 1 with
					// 10 rows makes the next load-more ask for page 2, while an empty page 2
					// leaves pageNo at 2 for the next try.
					if (temIntegralHistory != null
							&& temIntegralHistory.size() > 0) {
						pageNo++;
					}
					params.add(new BasicNameValuePair("params", initParams(
							userId, pageNo, "android")));
					// This network call blocks, which is why it runs on the worker thread. The
					// reply is parsed as a JSON string, and a null or empty reply counts as an
					// error.
					String url = HttpPostHelper.download(
							"getIntegralHistoryList", params);
					if (!StringHelper.isNullOrEmpty(url)) {
						try {
							JSONObject obj = new JSONObject(url);
							// Status 100 carries rows and 200 means no data. -100, any other
							// value, a missing status or a JSON error all map to 1002.
							String status = obj.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								if (null != temIntegralHistory) {
									temIntegralHistory.clear();
								}
								// circleHome serves only as the parser, and toParseList receives
								// the whole reply.
								temIntegralHistory = circleHome
										.toParseList(url);

								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								if (null != temIntegralHistory) {
									temIntegralHistory.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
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
				};
			}.start();
		} else
			handler.sendEmptyMessage(2001);
	}

	/**
	 * Builds the single params value as a JSON object with the user, the page, this build's
	 * versionIdentifiers resource and the platform tag. If a put throws, the keys added so far are
	 * still returned.
	 */
	private String initParams(String userID, int pageNO, String mobileType) {
		String params = "";
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userID);
			object.put("pageNo", pageNO);
			object.put("versionIdentifiers", getResources().getString(
					R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params = object.toString();
		return params;
	}

	/**
	 * Stops both list animations and stamps the header with the current time as yyyy-MM-dd HH:mm.
	 */
	private void onLoad() {
		historyListView.stopRefresh();
		historyListView.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		historyListView.setRefreshTime(mSimpleDateFormat.format(new Date()));
	}

	@Override
	public void onRefresh() {
		// Both pulls stay disabled until handler finishes this request, so a second refresh or
		// load-more cannot overlap it.
		historyListView.setPullRefreshEnable(false);
		historyListView.setPullLoadEnable(false);

		// Clearing temIntegralHistory stops sendIntegralHistoryReq from bumping pageNo, so page 1
		// is fetched.
		pageNo = 1;
		isRerensh = true;
		if (null != temIntegralHistory) {
			temIntegralHistory.clear();
		}
		// 重新请求数据
		sendIntegralHistoryReq();
	}

	@Override
	public void onLoadMore() {
		// A refresh that has not yet succeeded stays pending, so its first page replaces the rows.
		sendIntegralHistoryReq();
		// Disabled after the request starts; handler re-enables both when its reply arrives.
		historyListView.setPullLoadEnable(false);
		historyListView.setPullRefreshEnable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("积分历史"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("积分历史");
		MobclickAgent.onPause(this);
	}
}
