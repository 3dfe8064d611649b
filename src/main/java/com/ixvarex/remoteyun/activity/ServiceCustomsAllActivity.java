/*
 * Shows a paged list of service customers fetched from the getCustomerList endpoint, with
 * pull-to-refresh and load-more. Each request runs on a background thread that posts JSON
 * parameters, parses the reply into customLists and signals the main-thread handler with a code.
 * The handler merges that page into allLists, which the adapter displays, and picks between the
 * list, a toast and the reload panel. customLists also serves as the paging flag: while it still
 * holds the last successful page, the next request advances pageNo, so a failed page is requested
 * again.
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
import com.ixvarex.remoteyun.adapter.MyCoursesAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.ServiceCustom;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCustomsAllActivity extends BaseActivity implements
		XListView.IXListViewListener {
	XListView listview;
	MyCoursesAdapter adapter;
	RelativeLayout reloadLayout;
	TextView reloadText;
	List<ServiceCustom> serviceCustomLists = null;
	private TextView topbarTextView = null;
	/**
	 * Holds only the latest page parsed by the worker thread; non-empty means that page arrived
	 * and no later request has consumed it yet.
	 */
	private List<ServiceCustom> customLists = new ArrayList<ServiceCustom>();
	/**
	 * Every row shown so far, accumulated across pages; the adapter and the item-click handler
	 * both read this same list.
	 */
	private List<ServiceCustom> allLists = new ArrayList<ServiceCustom>();
	private String userId = "";
	/**
	 * Set by onRefresh so the next successful page replaces allLists instead of being appended;
	 * cleared once that replacement happens.
	 */
	boolean isRerensh = false;
	private ProgressBar errorProgress;
	private TextView errorTitle;
	private View errorView;
	boolean isFirstLoad = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(ServiceCustomsAllActivity.this);
		setContentView(R.layout.activity_service_customs);
		userId = getStringSharePreferences("settings", "userid");
		initIncludeErrorView();
		initXListView();
		sendhistoryReq();
	}

	/**
	 * Runs on the main thread and receives 1000 (page parsed), 1001 (server reported no data),
	 * 1002 (unexpected status) or 2001 (no network, empty reply or unparseable JSON).
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (customLists != null && customLists.size() > 0) {
					if (isRerensh) {
						allLists.clear();
						isRerensh = false;
					}

					allLists.addAll(customLists);
					showSuccessView();
				} else {
					showNoData();
				}
				break;
			case 1001:
				showNoData();
				break;
			case 1002:
				// A failure only toasts when rows are already on screen, so existing data stays
				// visible; with nothing shown the reload panel appears instead.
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
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			}
			// Whatever the outcome, the loading view hides and pulling is re-enabled, undoing the
			// lock set by onRefresh and onLoadMore.
			errorView.setVisibility(View.GONE);
			listview.setPullRefreshEnable(true);
			listview.setPullLoadEnable(true);
			onLoad();
		};
	};

	private void initXListView() {
		topbarTextView = (TextView) findViewById(R.id.textview_public_top_title);
		topbarTextView.setText("更多机构");
		listview = (XListView) findViewById(R.id.listview_activity_service_customs);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// List positions run one ahead of allLists, so row 1 maps to index 0; the whole
				// list and that index go to the brief screen.
				bundle.putInt("position", position - 1);
				bundle.putString("customerName", allLists.get(position - 1)
						.getCustomerName());
				bundle.putSerializable("customlist",
						(Serializable) allLists);
				openActivity(ServiceCustomBriefActivity.class, bundle);
			}
		});
	}

	/**
	 * Separates an exhausted list (rows exist, just a toast) from an empty one (reload panel).
	 */
	private void showNoData() {
		if (allLists != null && allLists.size() > 0) {
			showToast("没有更多数据");
		} else {
			showNoData("暂无推荐机构，重新加载");
		}
	}

	private void showNoData(String nonet) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(nonet);
	}

	private void initIncludeErrorView() {

		errorProgress = (ProgressBar) findViewById(R.id.error_progress);
		errorTitle = (TextView) findViewById(R.id.error_tip_tv);
		errorView = findViewById(R.id.error_layout);

		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setVisibility(View.GONE);
		reloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying keeps the current pageNo, so the page that failed is fetched again.
				errorView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendhistoryReq();
			}
		});
	}

	private void showSuccessView() {
		if (adapter == null) {
			adapter = new MyCoursesAdapter(ServiceCustomsAllActivity.this,
					allLists);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Fewer than ten rows hides the load-more footer; ten or more shows it.
		if (adapter.getCount() < 10) {
			listview.setFootViewVisible(false);
		} else {
			listview.setFootViewVisible(true);
		}

		errorView.setVisibility(View.GONE);

	}

	/**
	 * Closes the screen with the left-exit animation; the View parameter suits a layout onClick
	 * binding.
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the current time as
	 * year-month-day hour:minute.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		listview.setRefreshTime(mSimpleDateFormat.format(new Date()));

	}
    int pageNo = 1;
	@Override
	public void onRefresh() {
		// Resetting pageNo and clearing customLists keeps the worker from advancing the page, so
		// page 1 is fetched; pulling stays locked until the handler replies.
		pageNo = 1;
		isRerensh = true;
		customLists.clear();
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		sendhistoryReq();
	}

	@Override
	public void onLoadMore() {
		// A refresh that has not yet succeeded stays pending, so its first page replaces the rows.
		sendhistoryReq();
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
	}
	/**
	 * Used only for its toParse, which turns a reply into a fresh page list.
	 */
	ServiceCustom custom = new ServiceCustom();
	/** 请求机构列表 **/
	private void sendhistoryReq() {
		if (isConnNet(ServiceCustomsAllActivity.this)) {
			if (pageNo == 1 && isFirstLoad) {
				isFirstLoad = false;
			}
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// A non-empty customLists means the previous page arrived, so move on: after
					// page 1 loads, load-more asks for page 2; after a failure the list is empty
					// and the same page is retried.
					if (customLists != null && customLists.size() > 0) {
						pageNo = pageNo + 1;
						customLists.clear();
					}
					params.add(new BasicNameValuePair("params", initParams(
							userId, pageNo, "android")));

					String result = HttpPostHelper.download(
							"getCustomerList", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jb = new JSONObject(result);
							String code = jb.optString("status");
							// Status 100 carries rows and 200 means no more rows; anything else,
							// including -100, is handled as a server error with code 1002.
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {// 100代表有数据
								if (customLists != null) {
									customLists.clear();
								}
								customLists = custom.toParse(result);

								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {// 已经数据返回为空
								if (customLists != null) {
									customLists.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {// 服务器异常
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
	 * Builds the single params value, e.g. pageNo 2 and type android give userId, pageNo 2, type
	 * std and mobileType android; the type argument lands in mobileType while type is always std.
	 * A JSONException is only logged and whatever was put so far is still returned.
	 */
	private String initParams(String userId, int pageno, String type) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("userId", userId);
			jb.put("pageNo", pageno);
			jb.put("type", "std");
			jb.put("mobileType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jb.toString();
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end use the same name here and in onPause so the analytics calls pair up.
		MobclickAgent.onPageStart("更多机构"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更多机构"); // 统计页面
		MobclickAgent.onPause(this);
	}

}
