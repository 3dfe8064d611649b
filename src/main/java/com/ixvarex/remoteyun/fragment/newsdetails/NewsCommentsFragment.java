/*
 * Loads the comments of one news item page by page and shows them in a pull-to-refresh XListView.
 * sendCommentsReq posts to the "getNewsCommentList" service on a worker thread and reports back
 * through handler with code 1000 (page parsed), 1001 (status "200"), 1002 (bad or empty reply) or
 * 2001 (no connection). The handler then updates the list, a toast or the reload panel on the main
 * thread. The worker and handler share pageNo, temComments (the last page received) and
 * allComments (every row shown, which is also the adapter's data). Pull-down refresh, load-more,
 * the reload panel and a "com.ixvarex.wky.comment" broadcast all end in sendCommentsReq.
 */
package com.ixvarex.remoteyun.fragment.newsdetails;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.NewsCommentAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.NewsComments;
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
 * 新闻评论fragment<br>
 */
public class NewsCommentsFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener {

	View view;
	ProgressBar progressBar;// 加载动画
	TextView progressTitle;// 加载提示文字
	View progressView;
	XListView commentsList;// 评论界面
	List<NewsComments> comments = null;// 评论集
	String newsId = "";// 新闻id
	/**
	 * Page sent to the server; reset to 1 by refresh and by the broadcast, and raised in the
	 * worker only when the previous page had rows.
	 */
	int pageNo = 1;
	/**
	 * Backing list of the adapter, so rows appended here appear after notifyDataSetChanged.
	 */
	List<NewsComments> allComments = new ArrayList<NewsComments>();
	/**
	 * Holds only the most recent page; whether it is empty decides both the next page number and
	 * the handler's outcome.
	 */
	List<NewsComments> temComments = new ArrayList<NewsComments>();
	/**
	 * Used only as the parser that turns a reply into a list.
	 */
	NewsComments newsComments = new NewsComments();
	CommentSuccessBroad myReceiver = null;

	/**
	 * Set by onRefresh so the next non-empty page replaces allComments instead of being appended.
	 */
	boolean isRefresh = false;// 是否刷新

	NewsCommentAdapter adapter;
	RelativeLayout reloadLayout;// 重新加载布局
	TextView reloadText;// 重新加载文字

	/**
	 * 初始化handler
	 */
	Handler handler = new Handler() {
		// Runs on the main thread for every result code; whatever the code, it ends by hiding the
		// progress view, re-enabling the pull gestures that onRefresh and onLoadMore turn off, and
		// stopping the list's indicators.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// An empty page with status "100" lands in the else branch: with rows already
				// shown it is only a toast, otherwise the empty-comments prompt appears.
				if (temComments != null && temComments.size() > 0) {
					if (isRefresh) {
						// Clearing only once a non-empty page arrives keeps the old rows on screen
						// if a refresh fails or comes back empty.
						allComments.clear();
						isRefresh = false;

					}
					allComments.addAll(temComments);
					showSuccessView();
				} else {
					if (allComments.size() > 0) {
						showToast("没有更多数据");
					} else {
						showNoData("暂时没有评论~，占个沙发吧!");
					}
				}

				break;
			case 1001:
				if (allComments.size() > 0) {
					showToast("没有更多数据");
				} else {
					showNoData("暂时没有评论~点击可刷新");
				}
				break;
			case 1002:
				if (allComments.size() > 0) {
					showToast("数据异常");
				} else {
					showNoData("数据异常，请重新加载");
				}
				break;
			case 2001:
				if (allComments.size() > 0) {
					showToast("网络不是很好，请稍后再试");
				} else {
					showNoData("网络不是很好,点击重新加载");
				}
				break;
			default:
				break;
			}
			progressView.setVisibility(View.GONE);
			commentsList.setPullRefreshEnable(true);
			commentsList.setPullLoadEnable(true);
			onLoad();
		};
	};

	/**
	 * 显示重新加载界面
	 */
	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	/**
	 * 显示成功界面
	 */
	private void showSuccessView() {
		if (adapter == null) {
			if (getActivity() == null) {
				return;
			}
			// The adapter is built once over allComments itself, so later pages need only a
			// notify; without an activity the early return skips the update.
			adapter = new NewsCommentAdapter(getActivity(), allComments);
			commentsList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();

		}

		// Under 10 rows the load-more footer is hidden, e.g. 7 comments show no footer while 10
		// do.
		if (adapter.getCount() < 10) {
			commentsList.setFootViewVisible(false);
		} else {
			commentsList.setFootViewVisible(true);
		}

		reloadLayout.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		myReceiver = new CommentSuccessBroad();
		filter.addAction("com.ixvarex.wky.comment");
		// Registered on the activity here and unregistered in onDestroy. A "com.ixvarex.wky.comment"
		// broadcast reloads from page 1.
		getActivity().registerReceiver(myReceiver, filter);
		// The fragment needs arguments holding "newsid"; an empty id makes initWidget show a toast
		// and send no request.
		newsId = getArguments().getString("newsid");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must be assigned before initWidget, which looks up the progress and reload views
		// through this field rather than its parameter.
		view = inflater.inflate(R.layout.fragment_news_details_comments, null,
				false);
		initWidget(view);
		return view;
	}

	/**
	 * 初始化view
	 */
	private void initWidget(View v) {
		commentsList = (XListView) v
				.findViewById(R.id.listview_fragment_news_comments);

		commentsList.setPullLoadEnable(true);

		commentsList.setXListViewListener(this);
		// 加载布局
		progressView = view.findViewById(R.id.error_layout);
		// The progress view starts visible and stays until the handler's first message hides it.
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		// 重新加载界面
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);

		if (!StringHelper.isNullOrEmpty(newsId)) {
			sendCommentsReq();
		} else {
			showToast("新闻为空");
		}
	}

	/**
	 * 发送评论请求
	 */
	private void sendCommentsReq() {
		// Without a connection the 2001 message is posted directly and no thread is started.
		if (isConnNet(this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Example: page 1 returned 5 rows, so this call sends page 2; after a status
					// "200" reply temComments is empty and the same page is sent again. pageNo is
					// raised before the request and is not lowered if it fails.
					if (temComments != null && temComments.size() > 0) {
						pageNo++;
						temComments.clear();
					}
					// The whole request is one "params" form field holding the JSON text from
					// initParams.
					params.add(new BasicNameValuePair("params", initParams(
							newsId, pageNo, "android")));
					String result = HttpPostHelper.download("getNewsCommentList",
							params);// 接口名称

					if (!StringHelper.isNullOrEmpty(result)) {
						try {

							JSONObject json = new JSONObject(result);
							String code = json.optString("status");

							// 接口返回码判定
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								if (temComments != null) {
									temComments.clear();
								}
								// The parsed page replaces temComments, which the handler then
								// appends to allComments.
								temComments = newsComments.toParseList(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								if (temComments != null) {
									temComments.clear();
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
							// 数据异常
							handler.sendEmptyMessage(1002);
						}

					} else {
						// An empty reply body counts as bad data, not as a network error.
						handler.sendEmptyMessage(1002);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}

	}

	/**
	 * 请求参数
	 * 
	 * @param newsId
	 * @param pageNo
	 * @param mobileType
	 * @return
	 */
	private String initParams(String newsId, int pageNo, String mobileType) {
		// A JSONException from put is only printed, so the keys added so far are still returned.
		JSONObject json = new JSONObject();
		try {
			json.put("informationId", newsId);
			json.put("pageNo", pageNo);
			json.put("mobileType", mobileType);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return json.toString();

	}

	/**
	 * 更新数据
	 */
	private void onLoad() {
		// Both indicators are stopped because the same handler path ends a pull-down and a
		// load-more.
		commentsList.stopRefresh();
		commentsList.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		commentsList.setRefreshTime(mSimpleDateFormat
				.format(new Date()));
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Clearing temComments keeps the worker from raising the page, so page 1 is what is sent.
		pageNo = 1;
		temComments.clear();
		isRefresh = true;
		commentsList.setPullRefreshEnable(false);
		commentsList.setPullLoadEnable(false);
		sendCommentsReq();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {

		// isRefresh is cleared after the thread starts; the handler reads it only when the reply
		// arrives.
		sendCommentsReq();
		isRefresh = false;
		commentsList.setPullRefreshEnable(false);
		commentsList.setPullLoadEnable(false);
	}

	/**
	 * 重新加载数据
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// Sends the same page again: the worker emptied temComments before the failed request,
			// so pageNo is not raised a second time.
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendCommentsReq();
			break;

		default:
			break;
		}

	}

	/**
	 * 评论成功以后刷新界面
	 */
	class CommentSuccessBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Clearing allComments and notifying empties the list at once; with temComments
				// cleared too, page 1 is requested and its rows are appended to the empty list
				// without needing isRefresh.
				pageNo = 1;
				allComments.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				temComments.clear();
				sendCommentsReq();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate on the same activity.
		getActivity().unregisterReceiver(myReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics page start here is matched by the page end in onPause.
		MobclickAgent.onPageStart("新闻评论Fragment");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("新闻评论Fragment");
	}
}
