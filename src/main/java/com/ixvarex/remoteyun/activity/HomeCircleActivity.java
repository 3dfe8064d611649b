/*
 * Shows one user's paged list of circle entries, taking the user from the intent extras or, when
 * there are none, from the stored settings id. Each load runs sendHomeCirlcesReq on a new thread.
 * That thread stores the parsed page in temCircleHome and posts one of four message codes to the
 * Handler. The Handler merges the page into allCircleHome, updates the list, footer, toasts and
 * reload panel, and ends both pull states. Pull-down, pull-up and a tap on the reload panel all
 * reuse that one request; they differ only in how they set pageNo, isRerensh and the two lists
 * first.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.HomeCirleAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.CircleHome;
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

public class HomeCircleActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		android.widget.AdapterView.OnItemClickListener {
	private PullToRefreshListView homeCircleRefreshList;
	private ListView homeCircleListView;
	private HomeCirleAdapter homeCirleAdapter;

	/**
	 * Loading indicator: visible from initErrorView until the Handler processes its first message,
	 * and shown again by a reload tap.
	 */
	View progressView;
	RelativeLayout reloadLayout;
	TextView reloadText;

	/**
	 * Every row shown so far, and the very list instance handed to the adapter, so clearing or
	 * appending here changes what the adapter reads.
	 */
	List<CircleHome> allCircleHome = new ArrayList<CircleHome>();
	/**
	 * Latest page only: the worker thread fills it and the Handler appends it. Whether it is
	 * non-empty when the next request starts decides if pageNo advances.
	 */
	List<CircleHome> temCircleHome = new ArrayList<CircleHome>();
	/**
	 * Used only for its toParseList method, which turns a raw response into a page of entries.
	 */
	CircleHome circleHome = new CircleHome();

	/**
	 * Page number the next request sends; set back to 1 by pull-down and by a reload tap.
	 */
	int pageNo = 1;

	String userId = "";
	String userName = "";
	/**
	 * Set by pull-down so the next non-empty page replaces allCircleHome instead of being
	 * appended; cleared once that happens.
	 */
	boolean isRerensh = false;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	String curuserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_homecircle);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString(
					"userId");
			userName = bundle.getString(
					"userName");

			// With extras, the title is the passed user name, or a fixed personal-page title when
			// that name is null or empty.
			initTopBar(StringHelper.isNullOrEmpty(userName) ? "个人主页"
					: userName);
		} else {
			initTopBar("我的主页");
			userId = getStringSharePreferences("settings",
					"userid");
		}
		// The views must be looked up before the first request, because the Handler touches
		// progressView, reloadLayout and the list as soon as a message arrives.
		initErrorView();
		initView();
		sendHomeCirlcesReq();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		homeCircleRefreshList = (PullToRefreshListView) findViewById(R.id.listview_home_circle);
		homeCircleRefreshList.setPullLoadEnabled(true);
		homeCircleRefreshList.setScrollLoadEnabled(true);
		homeCircleListView = homeCircleRefreshList.getRefreshableView();
		homeCircleListView.setSelector(R.color.listview_transparent);
		homeCircleListView.setDividerHeight(0);
		// Hidden until a message shows it; on the first load, only a success or a non-empty list
		// makes it visible.
		homeCircleListView.setVisibility(View.GONE);
		homeCircleListView.setVerticalScrollBarEnabled(false);
		homeCircleRefreshList.setOnRefreshListener(this);
		homeCircleListView.setOnItemClickListener(this);

		homeCircleListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Hide the footer once the last item is visible
						if (visibleItemCount + firstVisibleItem == totalItemCount) {
							homeCircleRefreshList.removeFootView();
						}
					}
				});
	}

	private void initErrorView() {
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
	}

	/**
	 * 初始化头部标题
	 */
	private void initTopBar(String title) {
		TextView mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText(title);
	}

	/**
	 * Created as a field while the activity is built, so it is bound to that thread's looper and
	 * runs its messages on the main thread. Codes: 1000 status "100" with a parsed page, 1001
	 * status "200", 1002 any other status or an empty or unparsable response, 2001 no network.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (temCircleHome != null && temCircleHome.size() > 0) {
					if (isRerensh) {
						allCircleHome.clear();
						isRerensh = false;
					}

					allCircleHome.addAll(temCircleHome);
					showSuccessView();
					homeCircleListView.setVisibility(View.VISIBLE);
				} else {
					// Exactly one toast results either way: with no rows it is this one, and
					// showCourseNoData then shows the reload panel; with rows, showCourseNoData
					// gives the toast instead.
					if (allCircleHome.size() == 0) {
						showToast("没有更多数据");
					}
					showCourseNoData();
				}

				break;
			case 1001:
				showCourseNoData();
				break;
			case 1002:
				if (allCircleHome.size() > 0) {
					homeCircleListView.setVisibility(View.VISIBLE);
					showToast("数据异常");
				} else {
					homeCircleListView.setVisibility(View.GONE);
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			case 2001:
				if (allCircleHome.size() > 0) {
					homeCircleListView.setVisibility(View.VISIBLE);
					showToast("网络不是很好，请稍后再试");
				} else {
					homeCircleListView.setVisibility(View.GONE);
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			default:
				break;
			}

			// Runs after every code, so each request, even a failed one, ends the spinner and both
			// pull gestures and refreshes the last-updated label.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			homeCircleRefreshList.setPullLoadEnabled(true);
			homeCircleRefreshList.setPullRefreshEnabled(true);
			homeCircleRefreshList.onPullDownRefreshComplete();
			homeCircleRefreshList.onPullUpRefreshComplete();
		}
	};

	/**
	 * 加载成功之后刷新页面
	 */
	private void showSuccessView() {
		if (homeCirleAdapter == null) {
			homeCirleAdapter = new HomeCirleAdapter(this, allCircleHome);
			homeCircleListView.setAdapter(homeCirleAdapter);

		} else {
			// The adapter already holds allCircleHome, so later pages only need this call and a
			// change notification.
			homeCirleAdapter.initDateHead(allCircleHome);
			homeCirleAdapter.notifyDataSetChanged();
		}
		// A short list, for example a first page of 3 rows, cannot be scrolled, so the load-more
		// footer is dropped.
		if (homeCirleAdapter.getCount() < 5) {
			homeCircleRefreshList.removeFootView();
		}

	}

	/**
	 * 没有更多数据
	 */
	private void showCourseNoData() {
		if (allCircleHome != null && allCircleHome.size() > 0) {
			homeCircleListView.setVisibility(View.VISIBLE);

			if (allCircleHome.size() < 5) {
				homeCircleRefreshList.removeFootView();
			}

			showToast("没有更多数据");
		} else {
			homeCircleListView.setVisibility(View.GONE);
			showNoData("暂无数据，点击重新加载");
		}

	}

	/**
	 * 设置显示消息
	 */
	private void showNoData(String msg) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// Starts over from page 1, and does so without isRerensh because both lists are
			// emptied right here; the reload panel is hidden while the request runs.
			pageNo = 1;
			if (allCircleHome != null) {
				allCircleHome.clear();
			}
			if (temCircleHome != null) {
				temCircleHome.clear();
			}
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendHomeCirlcesReq();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		isRerensh = true;
		// Emptying the page here stops the worker from advancing pageNo, so page 1 is what gets
		// requested; old rows stay visible until it arrives.
		if (temCircleHome != null) {
			temCircleHome.clear();
		}
		sendHomeCirlcesReq();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up keeps the rows already shown; the page number is advanced inside the request
		// thread. A refresh that has not yet succeeded stays pending, so its first page replaces
		// the rows.
		sendHomeCirlcesReq();
	}

	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		homeCircleRefreshList.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero maps to an empty label; otherwise the pattern gives month-day and hour:minute.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Takes a View so it can be bound as a click handler. The transition set after finish()
	 * animates this activity's exit.
	 */
	public void finishActivity(View v) {
		this.finish();
		overridePendingTransition(R.anim.finish_left_in,
				R.anim.finish_left_out);
	}

	/**
	 * 请求个人主页列表数据
	 */
	private void sendHomeCirlcesReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// The page advances only when the previous request delivered rows. Trace: page
					// 1 returns 10 rows, so the next pull-up asks for page 2; if page 2 fails,
					// temCircleHome stays empty and the following pull-up asks for page 2 again.
					if (temCircleHome != null && temCircleHome.size() > 0) {
						pageNo++;
						temCircleHome.clear();
					}
					nameValuePairs.add(new BasicNameValuePair("params",
							initParams(userId, pageNo, "android")));

					String result = HttpPostHelper.download(
							"getHomeCircleList", nameValuePairs);
					// A null or empty response is reported as 1002, the same as a bad status.
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							String code = new JSONObject(result)
									.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								if (temCircleHome != null) {
									temCircleHome.clear();
								}
								// Replaces the list object itself; the Handler and the next
								// request both check it for null.
								temCircleHome = circleHome
										.toParseList(result);

								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								// Emptied so a later pull-up does not advance past the page that
								// had no data.
								if (temCircleHome != null) {
									temCircleHome.clear();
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
							handler.sendEmptyMessage(1002);
						}
					} else {
						handler.sendEmptyMessage(1002);
					}
				}
			}.start();
		} else {
			// Offline, no thread starts; 2001 is posted directly and the Handler still ends the
			// pull states.
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * 构建请求参数
	 */
	private String initParams(String userId, int pageNo,
			String mobileType) {
		// Sends the listed user's id, the page, and, as curuserId, the stored id of the signed-in
		// user, plus a version string resource and the platform name. A JSONException is only
		// printed, so whatever keys were already added are still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("curuserId", getStringSharePreferences("settings",
					"userid"));
			jsonObject.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			jsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used directly as an index into allCircleHome, the list that backs the
		// adapter.
		Bundle bundle = new Bundle();
		bundle.putString("circleInfoId",
				allCircleHome.get(position).getCircleInfoId());
		openActivity(
				PersonCenterDetailActivity.class, bundle);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking: this start is paired with the page end and pause recorded in
		// onPause under the same page name.
		MobclickAgent.onPageStart("个人主页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人主页");
		MobclickAgent.onPause(this);
	}

}
