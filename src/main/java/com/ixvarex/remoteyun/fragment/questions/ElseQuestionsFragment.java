/*
 * Shows the paged list of other users' questions from the "getProblemList" service in a
 * pull-to-refresh XListView, and opens CheckQuestionActivity with the chosen question's fields
 * when a row is tapped. sendQuestionReq runs the request on a worker thread with the user and
 * customer ids read from the "settings" preferences, and reports to handler with code 1000, 1001,
 * 1002 or 2001. The handler updates the list, a toast or the reload panel on the main thread.
 * questionLists holds the last page and allLists every row shown, which is also the adapter's
 * data. Refresh, load-more, the reload panel and a set Constants.ISREPLY seen in onResume all lead
 * to a new request.
 */
package com.ixvarex.remoteyun.fragment.questions;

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
import com.ixvarex.remoteyun.adapter.ElseQuestionsAdapter;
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
 * 大家的提问fragment
 */
public class ElseQuestionsFragment extends BaseFragment implements
		XListView.IXListViewListener {

	ElseQuestionsAdapter adapter;
	XListView questionListView;
	View view;
	RelativeLayout reloadLayout;// 重新加载布局
	TextView reloadText;// 重新加载文字
	/**
	 * Set by onRefresh so the next non-empty page replaces allLists rather than being appended.
	 */
	boolean isRefresh = false;

	boolean isFirstLoad = true;
	private ProgressBar errorProgress;// 加载动画
	private TextView errorTitle;// 加载提示文字
	private View errorView;

	/**
	 * Only the latest page; replaced by the parser in the worker and read by the handler and by
	 * the next request to pick the page.
	 */
	private List<Questions> questionLists = new ArrayList<Questions>();
	/**
	 * Shared with the adapter, so list row positions map onto this list.
	 */
	private List<Questions> allLists = new ArrayList<Questions>();

	/**
	 * Empty until onCreateView reads both ids from preferences.
	 */
	private String userId = "";
	private String customerId = "";

	/**
	 * Runs on the main thread; after every code it hides the progress view, turns the pull
	 * gestures back on and stops the list's indicators.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (questionLists != null && questionLists.size() > 0) {
					if (isRefresh) {
						// 刷新哦
						allLists.clear();
						isRefresh = false;
					}
					allLists.addAll(questionLists);
					showSuccessView();
				} else {
					// An empty page calls showNoData(), which shows the toast when rows exist, or
					// the toast and the empty prompt when none do.
					if (allLists.size() == 0) {
						showToast("没有更多数据");
					}
					showNoData();
				}

				break;
			case 1001:
				// Status "200" means no rows: a toast if rows are already shown, else the
				// invitation prompt.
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
					// Both branches toast; only an empty list also gets the reload prompt.
					showToast("网络不是很好，请稍后再试");
				} else {
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			default:
				break;
			}
			errorView.setVisibility(View.GONE);
			questionListView.setPullRefreshEnable(true);
			questionListView.setPullLoadEnable(true);
			onLoad();
		};
	};

	/**
	 * Called after each result, so both the pull-down and load-more indicators are stopped and the
	 * refresh time is stamped as "yyyy-MM-dd HH:mm".
	 */
	private void onLoad() {
		questionListView.stopRefresh();
		questionListView.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		questionListView.setRefreshTime(mSimpleDateFormat
				.format(new Date()));
	}

	/**
	 * 显示空数据
	 */
	private void showNoData() {
		// With rows already shown an empty result is only a toast; otherwise the reload panel
		// invites the user to post a question.
		if (allLists != null && allLists.size() > 0) {
			showToast("没有更多数据");
		} else {
			showNoData("晒晒你的问题，大家来解决");
		}

	}

	/**
	 * The given text replaces whatever the panel showed before; tapping the panel retries the
	 * request.
	 */
	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	/**
	 * 初始化成功界面
	 */
	private void showSuccessView() {
		if (adapter == null) {
			if (getActivity() == null) {
				return;
			}
			// Built once over allLists itself, so later pages need only a notify; without an
			// activity the update is skipped.
			adapter = new ElseQuestionsAdapter(getActivity(), allLists);
			questionListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// Fewer than 10 rows hide the load-more footer, e.g. 6 questions show none.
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
		view = inflater.inflate(R.layout.fragment_else_questions, null, false);

		// Both ids are read before the request goes out, since initParams sends them.
		userId = getStringSharePreferences("settings", "userid");
		customerId = getStringSharePreferences("settings", "customerId");

		initIncludeErrorView();

		initXlistView();

		sendQuestionReq();
		return view;
	}

	/**
	 * 初始化错误提示页面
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
				// Shows the progress view again and resends the page that failed, since neither
				// pageNo nor questionLists changes on a failed request.
				errorView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendQuestionReq();
			}
		});

	}

	/**
	 * 初始化xlistview
	 */
	private void initXlistView() {

		questionListView = (XListView) view
				.findViewById(R.id.listview_fragment_else_questions);

		questionListView.setPullLoadEnable(true);

		questionListView.setXListViewListener(this);// 监听器

		// 点击事件
		questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到问题详情
				Bundle bundle = new Bundle();
				// Positions are one ahead of allLists, e.g. tapping position 1 reads
				// allLists.get(0).
				bundle.putString("problemId",
						allLists.get(position - 1).getProblemId());
				bundle.putString("problemTitle",
						allLists.get(position - 1).getProblemTitle());
				bundle.putString("problemTime",
						allLists.get(position - 1).getProblemTime());
				bundle.putString("replyNumber",
						allLists.get(position - 1).getReplyNumber());
				bundle.putString("releaseId",
						allLists.get(position - 1).getReleaseId());
				bundle.putString("releaseName",
						allLists.get(position - 1).getReleaseName());
				bundle.putString("releasePhoto",
						allLists.get(position - 1).getReleasePhoto());
				bundle.putString("openState",
						allLists.get(position - 1).getOpenState());

				// All eight fields are passed as strings in one Bundle.
				openActivity(CheckQuestionActivity.class, bundle);
			}

		});

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {

		// Clearing questionLists keeps the worker from moving past page 1.
		pageNo = 1;
		isRefresh = true;
		questionLists.clear();
		sendQuestionReq();
		questionListView.setPullRefreshEnable(false);
		questionListView.setPullLoadEnable(false);

	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Both gestures stay disabled until the handler's message re-enables them.
		sendQuestionReq();
		isRefresh = false;
		questionListView.setPullLoadEnable(false);
		questionListView.setPullRefreshEnable(false);
	}

	/**
	 * Used only as the parser for replies.
	 */
	Questions custom = new Questions();
	int pageNo = 1;// 页数

	/**
	 * 请求数据
	 */
	private void sendQuestionReq() {
		if (isConnNet(this)) {
			if (pageNo == 1 && isFirstLoad) {
				isFirstLoad = false;
			}
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// This runs on the worker thread: the page sent goes up only if the previous page
					// had rows, e.g. after page 1 returned rows this sends page 2. pageNo moves to it
					// only when the server answers with a known status.
					int page = pageNo;
					if (questionLists != null && questionLists.size() > 0) {
						page++;
					}
					params.add(new BasicNameValuePair("params", initParams("0",
							userId, customerId, page, "android")));
					String result = HttpPostHelper.download("getProblemList",
							params);

					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String code = json.optString("status");

							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								if (questionLists != null) {
									questionLists.clear();
								}
								// The page is committed only here and on status "200"; failures
								// leave pageNo as it was.
								pageNo = page;
								// The parsed page replaces questionLists; the handler then appends
								// it to allLists.
								questionLists = custom.toParse(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								// Status "200" also commits the page and empties questionLists, so
								// the next request asks for the same page number again.
								pageNo = page;
								if (questionLists != null) {
									questionLists.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								// Status "-100" and unknown statuses are both reported as bad
								// data.
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(1002);
							}

						} catch (JSONException e) {
							// Unlike a bad status, unparsable JSON and an empty reply are reported
							// with the network code 2001.
							e.printStackTrace();
							// 数据异常
							handler.sendEmptyMessage(2001);
						}

					} else {
						handler.sendEmptyMessage(2001);
					}
				}
			}.start();
		} else {
			// Offline: no thread is started and 2001 is posted directly.
			handler.sendEmptyMessage(2001);
		}

	}

	/**
	 * 请求参数
	 * 
	 * @param type
	 * @param userId
	 * @param customerId
	 *            子页Id
	 * @param pageNo
	 * @param mobileType
	 * @return
	 */
	private String initParams(String type, String userId, String customerId,
			int pageNo, String mobileType) {
		// Errors from put are only printed, so the JSON built so far is still sent as the "params"
		// field.
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("userId", userId);
			json.put("customerId", customerId);
			json.put("pageNo", pageNo);
			json.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset before reloading, so each setting causes one reload from page 1;
		// clearing both lists and notifying empties the screen first.
		if (Constants.ISREPLY) {
			Constants.ISREPLY = false;
			pageNo = 1;
			allLists.clear();
			questionLists.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			sendQuestionReq();
		}
		// Paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("大家的提问Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("大家的提问Fragment");
	}

}
