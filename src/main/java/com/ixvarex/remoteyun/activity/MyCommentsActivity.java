/*
 * Shows the signed-in user's own comments in a pull-to-refresh list, fetched from the server one
 * page at a time. sendMyCommentsReq sends the HTTP post on a background thread and stores the
 * parsed page in temCommentss. It then posts a status code to handler, which on the main thread
 * merges that page into allCommentss, updates the adapter or the reload panel, and turns pulling
 * back on. Refresh, load-more and the reload panel each reset or keep pageNo, isRefresh and the
 * two lists before calling the same request method, so the page sent depends on that shared state.
 * A request starts only when a user id is stored in the "settings" preferences.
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
import com.ixvarex.remoteyun.adapter.MyCommentsAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.MyComments;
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

public class MyCommentsActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	XListView commentListView;
	MyCommentsAdapter adapter;
	/**
	 * allCommentss holds every row on screen and is the adapter's backing list. temCommentss holds
	 * only the last fetched page; the worker thread replaces it and the handler reads it.
	 */
	List<MyComments> allCommentss = new ArrayList<MyComments>();
	List<MyComments> temCommentss = new ArrayList<MyComments>();
	
	int pageNo = 1;
	boolean isFirstLoad = true;
	/**
	 * Serves as the parser for server replies through toParseList.
	 */
	MyComments myComments = new MyComments();
	RelativeLayout reloadLayout;
	TextView reloadText;
	/**
	 * Set by onRefresh so that the next non-empty page replaces allCommentss instead of being
	 * appended to it.
	 */
	boolean isRefresh = false;
	private TextView mTopTitle;
	private String customerId = "";
	
	View progressView;
	ProgressBar progressBar;
	TextView progressTitle;
	
	String userID;
	
	/**
	 * Message codes are 1000 for a parsed page, 1001 for status "200", 1002 for an empty,
	 * unparsable or other-status reply, and 1004 for no network. Each error branch shows a toast
	 * when rows are already listed and the reload panel when the list is empty.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 1000:
				// A 1000 whose parsed page is empty is handled like the end of the data.
				if (null != temCommentss && temCommentss.size() > 0) {
					// Clearing here rather than in onRefresh keeps the old rows visible until the
					// new first page arrives.
					if (isRefresh) {
						allCommentss.clear();
						isRefresh = false;
					}
					allCommentss.addAll(temCommentss);
					showSuccessView();
				} else {
					if (allCommentss.size() > 0) {
						showToast("没有更多数据");
					} else {
						showNoData("您还没有发表过评论");
					}
				}
				break;
			case 1001:
				if (allCommentss.size() > 0) {
					showToast("没有更多数据");
				} else {
					showNoData("您还没有发表过评论");
				}
				break;
			case 1002:
				if (allCommentss.size() > 0) {
					showToast("数据异常");
				} else {
					showNoData("数据异常，请重新加载");
				}
				break;

			case 1004:
				if (allCommentss.size() > 0) {
					showToast("网络不是很好，请稍后再试");
				} else {
					showNoData("网络不是很好,点击重新加载");
				}
				break;

			default:
				break;
			}
			// Runs after every code, so the spinner hides and both pull gestures, which
			// sendMyCommentsReq turned off, come back.
			progressView.setVisibility(View.GONE);
			commentListView.setPullRefreshEnable(true);
			commentListView.setPullLoadEnable(true);
			onLoad();
		}

	};

	/**
	 * 显示无数据提示
	 * 
	 * @param message
	 */
	private void showNoData(String message) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(message);
	}

	/**
	 * 配置适配器
	 */
	private void showSuccessView() {
		// The first success builds the adapter over allCommentss itself, so later addAll calls
		// need only notifyDataSetChanged.
		if (null == adapter) {
			adapter = new MyCommentsAdapter(MyCommentsActivity.this, allCommentss);
			commentListView.setAdapter(adapter);
			dismissLoadingDialog();
		} else {
			adapter.notifyDataSetChanged();
		}
		reloadLayout.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);

		// With fewer than 10 rows the load-more footer is hidden. For example, 7 rows hide it and
		// 10 rows show it.
		if (adapter.getCount() < 10) {
			commentListView.setFootViewVisible(false);
		} else {
			commentListView.setFootViewVisible(true);
		}

		reloadLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_my_comments);
		
		userID = getStringSharePreferences("settings", "userid");
		
		// Sent with every request by initParams.
		customerId = getStringSharePreferences("settings", "customerId");

		initView();
		if (!StringHelper.isNullOrEmpty(userID)) {
			sendMyCommentsReq();
		} else{
			showToast("您未登录,请先登录");
		}
	}

	private void initView() {
		mTopTitle = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitle.setText("我的评论");
		
		commentListView = (XListView) findViewById(R.id.listview_activity_my_comments);
		commentListView.setPullLoadEnable(true);
		commentListView.setXListViewListener(this);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
		
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
	}

	private void sendMyCommentsReq() {
		
		// Without a connection, 1004 is posted directly and no thread is started.
		if (isConnNet(MyCommentsActivity.this)) {
			// Both gestures stay off while a request is in flight, so no second request starts
			// from a pull; the handler turns them back on.
			commentListView.setPullRefreshEnable(false);
			commentListView.setPullLoadEnable(false);
			// 发送请求
			new Thread() {
				public void run() {
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The page advances only when the previous reply left items in temCommentss.
					// For example, page 1 returns items, so load-more sends 2. onRefresh and
					// reload clear the list first, so they send page 1. Status "200" also clears
					// it, so the next load-more asks for the same page again. pageNo moves to the
					// page sent only when the server answers "100" or "200".
					int page = pageNo;
					if (null != temCommentss && temCommentss.size() > 0) {
						page = pageNo + 1;
					}
					params.add(new BasicNameValuePair("params", initParams(userID, page, "android")));
					// An empty result is treated the same as a bad reply (1002).
					String result = HttpPostHelper.download("getMyCommentList", params);
					
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jObject = new JSONObject(result);
							String code = jObject.optString("status");
							// Only "100" carries data and "200" means no more data. "-100" and
							// every other status go to 1002, like a parse error.
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								pageNo = page;
								if (null != temCommentss) {
									temCommentss.clear();
								}
								// The old page is cleared and then replaced by a newly parsed
								// list, not filled in place.
								temCommentss = myComments.toParseList(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								pageNo = page;
								if (null != temCommentss) {
									temCommentss.clear();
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
				};
			}.start();
		} else {
			handler.sendEmptyMessage(1004);
		}
	}
	
	/**
	 * Builds the one JSON string sent as the "params" form field, with keys userId, pageNo,
	 * customerId and mobileType. A JSONException is only printed, so the keys put before it are
	 * still returned.
	 */
	private String initParams(String userId, int pageNo, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("pageNo", pageNo);
			object.put("customerId", customerId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}
	
	/**
	 * Ends both pull animations and stamps the header with the current minute.
	 */
	private void onLoad() {

		commentListView.stopRefresh();
		commentListView.stopLoadMore();

		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");

		commentListView.setRefreshTime(mSimpleDateFormat.format(new Date()));
	}
	
	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	@Override
	public void onRefresh() {
		// Clearing temCommentss makes the request send page 1. allCommentss is kept until the
		// reply arrives, and isRefresh tells the handler to replace it.
		pageNo = 1;
		isRefresh = true;
		temCommentss.clear();
		commentListView.setPullRefreshEnable(false);
		commentListView.setPullLoadEnable(false);
		sendMyCommentsReq();
	}
	
	public void onLoadMore() {
		// temCommentss is left as it is, so the request sends the next page.
		isRefresh = false;
		sendMyCommentsReq();
		commentListView.setPullLoadEnable(false);
		commentListView.setPullRefreshEnable(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// The reload panel restarts from scratch: both lists are emptied, the spinner shows
			// and page 1 is requested.
			pageNo = 1;
			if (null != allCommentss) {
				allCommentss.clear();
			}
			
			if (null != temCommentss) {
				temCommentss.clear();
			}
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			isFirstLoad = true;
			sendMyCommentsReq();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is started here and ended in onPause, so the two calls stay paired.
		MobclickAgent.onPageStart("我的评论");
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的评论");
		MobclickAgent.onPause(this);
	}
}
