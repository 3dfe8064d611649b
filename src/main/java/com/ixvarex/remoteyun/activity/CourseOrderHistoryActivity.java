/*
 * Shows the logged-in user's course orders one page at a time. sendOrderHistoryReq fetches a page
 * on a worker thread into temOrders and posts a result code. handler, on the main thread, then
 * appends that page to allOrders, which backs the adapter, or shows a toast or the reload panel.
 * Pull-to-refresh restarts from page 1 and pull-to-load asks for the next page. Both gestures stay
 * disabled until handler answers. Tapping an order opens CourseOrderDetailActivity with that
 * order's id, photo, source and name.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.CourseOrderHistoryAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.CourseOrder;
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

public class CourseOrderHistoryActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/** 默认页面 */
	RelativeLayout reloadLayout;
	/** 加载异常 */
	TextView reloadText;
	/** 下载中 */
	View progressView;
	/** 下载中 */
	TextView progressTitle;
	/** 进度栏 */
	ProgressBar progressBar;
	/** 列表 */
	XListView orderListView;
	CourseOrderHistoryAdapter adapter;
	String userID;
	/**
	 * The same list instance is given to the adapter, so every clear or addAll here is followed by
	 * notifyDataSetChanged to redraw it.
	 */
	List<CourseOrder> allOrders = new ArrayList<CourseOrder>();
	/**
	 * Holds only the last page received. The worker replaces the reference, and its size drives
	 * whether pageNo advances.
	 */
	List<CourseOrder> temOrders = new ArrayList<CourseOrder>();
	private TextView mTopTitleText = null;
	int pageNo = 1;
	boolean isFirstLoad = true;
	CourseOrder courseOrder = new CourseOrder();
	/**
	 * When true, the next successful page replaces allOrders instead of being appended to it.
	 */
	boolean isRefensh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_order_history);
		initView();
		// Without a stored user id only a toast appears, and the progress view stays visible
		// because handler never runs.
		if (!StringHelper.isNullOrEmpty(userID)) {
			sendOrderHistoryReq();
		} else {
			showToast("您未登录,请先登录");
		}

	}

	private void initView() {
		// The user id is read from the "settings" shared preferences under "userid".
		userID = getStringSharePreferences("settings", "userid");
		orderListView = (XListView) findViewById(R.id.listview_activity_order_history);
		orderListView.setPullLoadEnable(true);
		orderListView.setXListViewListener(this);
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("订单历史");

		// 默认加载
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView
				.findViewById(R.id.error_tip_tv);
	}

	private void sendOrderHistoryReq() {
		boolean isNet = isConnNet(this);
		if (!isNet) {
			// Offline, 1004 is posted without a thread, so handler still re-enables the pull
			// gestures.
			handler.sendEmptyMessage(1004);
			return;
		}

		new Thread() {
			@Override
			public void run() {

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// pageNo advances only if the previous page had rows. Status "200" clears
				// temOrders, so the same page is asked for again. A 1002 clears it too, so the
				// failed page is asked for again.
				if (temOrders != null && temOrders.size() > 0) {
					// Example: the first request sees an empty temOrders and asks for page 1. If
					// 10 rows arrive, the next load-more raises pageNo to 2.
					pageNo++;
				}
				parames.add(new BasicNameValuePair("params", initParams(userID,
						pageNo, "android")));
				String data = HttpPostHelper.download("getMyOrderList", parames);
				if (StringHelper.isNullOrEmpty(data)) {
					handler.sendEmptyMessage(1002);
					return;
				}
				try {

					JSONObject studyObject = new JSONObject(data);
					String isSuccess = studyObject.optString("status");
					if (!StringHelper.isNullOrEmpty(isSuccess)
							&& isSuccess.equals("100")) {
						if (temOrders != null) {
							temOrders.clear();
						}
						// The parser returns a new list. The old one is cleared first, which is
						// harmless because handler has already copied it into allOrders.
						temOrders = courseOrder.toParseList(data);
						handler.sendEmptyMessage(1000);
					} else if (!StringHelper.isNullOrEmpty(isSuccess)
							&& isSuccess.equals("200")) {
						if (temOrders != null) {
							temOrders.clear();
						}
						handler.sendEmptyMessage(1001);
					} else if (!StringHelper.isNullOrEmpty(isSuccess)
							&& isSuccess.equals("-100")) {
						handler.sendEmptyMessage(1002);
					} else {
						handler.sendEmptyMessage(1002);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
			}
		}.start();

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// Example: with 10 orders shown and a page of 5 arriving, allOrders grows to 15.
				// An empty page adds nothing and shows "no more data" or the empty panel.
				if (temOrders != null && temOrders.size() > 0) {
					if (isRefensh) {
						allOrders.clear();
						isRefensh = false;
					}
					allOrders.addAll(temOrders);
					showSuccessView();
				} else {
					if (allOrders.size() > 0) {
						showToast("没有更多数据");
					} else {
						showNoData("暂时没有订单~点击可刷新");
					}
				}
				break;
			case 1001:
				if (allOrders.size() > 0) {
					showToast("没有更多数据");
				} else {
					showNoData("暂时没有订单~点击可刷新");
				}
				break;
			case 1002:
				// Clearing here keeps pageNo from advancing, so the next pull retries the page
				// that failed.
				if (temOrders != null) {
					temOrders.clear();
				}
				if (allOrders.size() > 0) {
					showToast("数据异常");
				} else {
					showNoData("数据异常，请重新加载");
				}
				break;
			case 1004:
				if (allOrders.size() > 0) {
					showToast("网络不是很好，请稍后再试");
				} else {
					showNoData("网络不是很好,点击重新加载");
				}
				break;
			}

			// Every code ends here, so the progress view is hidden, both gestures are re-enabled
			// and the header and footer animations stop whatever the outcome.
			progressView.setVisibility(View.GONE);
			orderListView.setPullRefreshEnable(true);
			orderListView.setPullLoadEnable(true);
			onLoad();
		};
	};

	private void showNoData(String textValue) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(textValue);
	}

	private void showSuccessView() {
		// The first page creates the adapter and item listener. Later pages only notify it.
		if (adapter == null) {
			adapter = new CourseOrderHistoryAdapter(CourseOrderHistoryActivity.this,allOrders);
			orderListView.setAdapter(adapter);
			orderListView.setOnItemClickListener(this);
			dismissLoadingDialog();
		} else {
			adapter.notifyDataSetChanged();
		}
		// With fewer than 10 rows in the adapter the load-more footer is hidden.
		if (adapter.getCount() < 10) {
			orderListView.setFootViewVisible(false);
		} else {
			orderListView.setFootViewVisible(true);
		}

		reloadLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds the JSON sent as "params", e.g. {"userId":"u1","pageNo":2,"mobileType":"android"}.
	 */
	private String initParams(String userId, int pageNo, String mobileType) {
		JSONObject studyObject = new JSONObject();
		try {
			studyObject.put("userId", userId);
			studyObject.put("pageNo", pageNo);
			studyObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return studyObject.toString();
	}

	private void onLoad() {
		orderListView.stopRefresh();
		orderListView.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		orderListView.setRefreshTime(mSimpleDateFormat
				.format(new Date()));
	}

	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onRefresh() {
		// Clearing temOrders as well keeps the worker from incrementing, so page 1 is really
		// requested.
		pageNo = 1;
		allOrders.clear();
		temOrders.clear();
		// Notifying here blanks the list while the new first page loads.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		sendOrderHistoryReq();
		// Both gestures are turned off until handler re-enables them, so a second request cannot
		// start meanwhile.
		orderListView.setPullRefreshEnable(false);
		orderListView.setPullLoadEnable(false);
	}

	@Override
	public void onLoadMore() {
		isRefensh = false;
		sendOrderHistoryReq();
		orderListView.setPullRefreshEnable(false);
		orderListView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_reload:
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			// Retries with the current paging state, since temOrders was emptied by the error or
			// empty reply that showed the panel.
			isFirstLoad = true;
			sendOrderHistoryReq();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// 跳转
		
		Bundle bundle=new Bundle();
		// The position is shifted down by one before indexing allOrders, so list position 1 maps
		// to the first order.
		bundle.putString("orderid", allOrders.get(position-1).getOrderId());
		bundle.putString("orderlogo", allOrders.get(position-1).getCoursePhoto());
		bundle.putString("orderfrom", allOrders.get(position-1).getReleaseCourse());
		bundle.putString("ordername", allOrders.get(position-1).getCourseName());
		openActivity(CourseOrderDetailActivity.class, bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name given to onPageStart must match onPageEnd in onPause.
		MobclickAgent.onPageStart("课程订单历史"); // 手动统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("课程订单历史");
		MobclickAgent.onPause(this);
	}
}
