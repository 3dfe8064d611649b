/*
 * Loads a paged ranking list for one paper from the getHeroesList endpoint and shows it in a
 * pull-to-refresh list, along with the user's own average score and rank. A plain background
 * thread posts the request, parses the reply into temRankings and sends a code to the main-thread
 * handler. The handler merges that page into allRankings, picks the success, empty or error view
 * and turns pulling back on. Paging depends on pageNo and on whether temRankings still holds the
 * last page, so refresh, load-more and reload each set these before calling sendTestRankingReq.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.TestRankingAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.TestRanking;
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
 * 考试排名
 * 
 */
public class TestRankingActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private TextView mTopTitleText = null;
	XListView rankListView;
	TestRankingAdapter adapter;
	View progressView;
	ProgressBar progressBar;
	TextView progressTitle;
	RelativeLayout reloadLayout;
	TextView reloadText;
	/**
	 * Holds all rows shown so far. Later updates clear and append to this list in place and only
	 * notify the existing adapter.
	 */
	List<TestRanking> allRankings = new ArrayList<TestRanking>();
	/**
	 * Holds the last page received. If it is non-empty, the next request advances pageNo; if it is
	 * empty, the next request asks for the same page again.
	 */
	List<TestRanking> temRankings = new ArrayList<TestRanking>();
	String userId = "";
	String pagerId = "";
	int pageNo = 1;
	/**
	 * Parses each page, and its getMyAverageScore and getMyRankNum values feed the personal rank
	 * line.
	 */
	TestRanking testRanking = new TestRanking();
	/**
	 * Set by onRefresh so the next successful page replaces allRankings instead of being appended
	 * to it. It stays set through failed attempts.
	 */
	boolean isRefresh = false;
	TextView myRankingText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		userId = getStringSharePreferences("settings", "userid");
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			pagerId = getIntent().getExtras().getString("pagerid");
		}
		setContentView(R.layout.activity_test_ranking);
		initView();
		// A request is sent only when both the stored user id and the paper id are non-empty.
		// Otherwise only a toast appears and the progress view from initView stays up.
		if (!StringHelper.isNullOrEmpty(userId)) {
			if (!StringHelper.isNullOrEmpty(pagerId)) {
				sendTestRankingReq();
			} else {
				showToast("试卷不存在");
			}
		} else {
			showToast("您未登录，请先登录");
		}
	}

	private void initView() {
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("学霸榜");
		rankListView = (XListView) findViewById(R.id.listview_activity_test_ranking);
		rankListView.setPullLoadEnable(true);
		rankListView.setXListViewListener(this);
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
		myRankingText = (TextView) findViewById(R.id.textview_myrank_and_score);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1000 means status "100". An empty parsed page counts as no more data, or as the
			// empty state when nothing is shown yet.
			case 1000:
				if (temRankings != null && temRankings.size() > 0) {
					if (isRefresh) {
						allRankings.clear();
						isRefresh = false;
					}
					allRankings.addAll(temRankings);
					showSuccessView();
					myRankingText.setVisibility(View.VISIBLE);
					if (StringHelper.isNullOrEmpty(testRanking
							.getMyAverageScore())) {
						myRankingText.setVisibility(View.GONE);
					} else {
						myRankingText.setVisibility(View.VISIBLE);
						myRankingText.setText("您的平均得分："
								+ testRanking.getMyAverageScore() + "分，所处排名："
								+ testRanking.getMyRankNum() + "名");
					}
				} else {
					if (allRankings.size() > 0) {
						showToast("没有更多数据");
					} else {
						showNoData("暂时没有数据,点击重新加载");
					}
				}
				break;
			case 1001:
				if (allRankings.size() > 0) {
					showToast("暂时没有更多数据");
				} else {
					showNoData("暂时没有数据,点击重新加载");
				}
				break;
			// Code 1002 covers status "-100", any other status, an empty reply and bad JSON.
			// Clearing temRankings keeps pageNo on the failed page so the next try repeats it.
			case 1002:
				if (temRankings != null) {
					temRankings.clear();
				}
				if (allRankings.size() > 0) {
					showToast("数据异常");
				} else {
					showNoData("数据异常,点击重新加载");
				}
				break;
			// Code 2001 is posted directly, with no thread, when isConnNet reports no connection.
			case 2001:
				if (allRankings.size() > 0) {
					showToast("网络不是很好，请稍后再试");
				} else {
					showNoData("网络不是很好,点击重新加载");
				}
				break;

			default:
				break;
			}
			// Runs for every code: onLoad stops the spinners and disables both pulls, then the
			// next lines turn them back on, so pulling is off only while a request is in flight.
			progressView.setVisibility(View.GONE);
			onLoad();
			rankListView.setPullRefreshEnable(true);
			rankListView.setPullLoadEnable(true);
		};
	};

	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
		myRankingText.setVisibility(View.GONE);

	}

	private void showSuccessView() {
		if (adapter == null) {
			adapter = new TestRankingAdapter(TestRankingActivity.this,
					allRankings);
			rankListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The footer depends on the row count: with 7 rows the load-more footer is hidden, and
		// from 10 rows on it is shown.
		if (adapter.getCount() < 10) {
			rankListView.setFootViewVisible(false);
		} else {
			rankListView.setFootViewVisible(true);
		}
		reloadLayout.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
	}

	/**
	 * 加载学霸数据
	 */
	private void sendTestRankingReq() {
		if (isConnNet(this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// After a first page of rows, pageNo is 1 and temRankings is non-empty, so
					// load-more asks for page 2. If that returns status "200", the list is cleared
					// and the next load-more asks for page 2 again.
					if (temRankings != null && temRankings.size() > 0) {
						pageNo = pageNo + 1;
					}
					// The whole query goes as one JSON string under the form key "params".
					params.add(new BasicNameValuePair("params", initParams(
							userId, pagerId, pageNo, "android")));
					String string = HttpPostHelper.download("getHeroesList",
							params);
					if (!StringHelper.isNullOrEmpty(string)) {
						try {
							JSONObject object = new JSONObject(string);
							String status = object.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								if (temRankings != null) {
									temRankings.clear();
								}
								temRankings = testRanking.toParseList(string);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								if (temRankings != null) {
									temRankings.clear();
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
		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	private String initParams(String userId2, String pagerId2, int pageNo2,
			String type) {
		// The result looks like {"userId":…,"paperId":…,"pageNo":2,"mobileType":"android"}. A
		// failed put is only logged, and the partly filled object is still returned.
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId2);
			object.put("paperId", pagerId2);
			object.put("pageNo", pageNo2);
			object.put("mobileType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 结束当前activity
	 * 
	 * @param view
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);

	}

	/**
	 * The handler calls this after every result; it also stamps the list's refresh time as
	 * yyyy-MM-dd HH:mm.
	 */
	private void onLoad() {
		rankListView.stopRefresh();
		rankListView.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		rankListView.setRefreshTime(mSimpleDateFormat.format(new Date()));
		rankListView.setPullLoadEnable(false);
		rankListView.setPullRefreshEnable(false);
	}

	@Override
	public void onRefresh() {
		// Resetting pageNo and emptying temRankings before the request keeps the worker thread
		// from advancing to page 2.
		pageNo = 1;
		temRankings.clear();
		sendTestRankingReq();
		// This is set after the thread starts, yet before the handler can read it, because the
		// result message is handled on this same main thread only after onRefresh returns.
		isRefresh = true;
		rankListView.setPullLoadEnable(false);
		rankListView.setPullRefreshEnable(false);

	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		rankListView.setPullLoadEnable(false);
		rankListView.setPullRefreshEnable(false);
		sendTestRankingReq();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload://重新加载布局
			// A reload from the empty or error state starts over at page 1 with both lists empty
			// and the progress view showing.
			pageNo = 1;
			if(allRankings!=null){
				allRankings.clear();
			}
			if (temRankings != null) {
				temRankings.clear();
			}

			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendTestRankingReq();
			break;

		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("学霸"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("学霸");
		MobclickAgent.onPause(this);
	}
}
