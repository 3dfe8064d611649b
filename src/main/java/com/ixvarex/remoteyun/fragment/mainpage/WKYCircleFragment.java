/*
 * Shows a paged feed of circle posts in a pull-to-refresh list and lets the list adapter call back
 * here to like, comment on and delete posts and comments on a remote service. Feed and delete
 * requests run on new threads, read the JSON "status" field and post a message code to the
 * handler, which updates allCircles, the adapter and the reload and progress views on the main
 * thread. Pull-down, the reload panel, two onResume flags and a broadcast receiver reset pageNo to
 * 1 and clear temCircles before calling sendCirlcesReq, while pull-up keeps the current paging
 * state. Deleting needs deleteCircle or deleteComment to store an id before the matching confirm
 * button sends it.
 */
package com.ixvarex.remoteyun.fragment.mainpage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.WKYCircleListAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.CircleComments;
import com.ixvarex.remoteyun.bean.CirclePic;
import com.ixvarex.remoteyun.bean.CirclePraise;
import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import io.vov.vitamio.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WKYCircleFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	/**
	 * Broadcast by showSuccessView when the newest post's release time is later than the one
	 * stored from the previous load.
	 */
	public static final String CIRCLE_RECEIVE_ACTION = "com.ixvarex.wcircle.CIRCLERECEIVE";

	private PullToRefreshListView cirlceRefreshList;
	private ListView circleListView;
	WKYCircleListAdapter circleListAdapter;
	/**
	 * allCircles is handed to the adapter's constructor in showSuccessView, so clearing or
	 * appending to it changes the rows shown after notifyDataSetChanged. temCircles holds the last
	 * page received, and its size decides in sendCirlcesReq whether pageNo advances.
	 */
	List<Circles> allCircles = new ArrayList<Circles>();
	List<Circles> temCircles = new ArrayList<Circles>();
	/**
	 * Used only to call toParseList on the feed reply inside the worker thread.
	 */
	Circles circle = new Circles();
	LinearLayout allLinearLayout;
	String defaultClientID = "";
	LayoutInflater mInflater;
	/**
	 * Page number sent to the server, starting at 1.
	 */
	int pageNo = 1;
	/**
	 * When true, the next non-empty page replaces allCircles instead of being appended; the
	 * handler clears it after that replacement.
	 */
	boolean isRerensh = false;

	/**
	 * Codes for the feed request. NO_NETWORK is also posted by the delete requests when offline or
	 * when the status is not recognised.
	 */
	private static final int REFRESH_END = 1000;

	private static final int NO_DATA_LOADED = 1001;

	private static final int NO_NETWORK = 2001;

	private static final int EXCEPTION = 1002;

	View view, progressView;

	RelativeLayout reloadLayout;

	TextView reloadText;
	InputMethodManager imm;

	String userId;
	String userName;

	/**
	 * Label format for the last refresh: two-digit month and day, then hour and minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	Dialog deleteDialog, deleteCircleDialog;
	View deleteDialogView, deleteCircleDialogView;

	/**
	 * Codes posted by the circle-delete and comment-delete threads and handled in the handler
	 * below.
	 */
	public static final int CIRCLE_DELETE_SUCCESS = 5001;
	public static final int CIRCLE_DELETE_FAILED = 5002;
	public static final int CIRCLE_DELETE_EXCEPTION = 5003;
	public static final int COMMENT_DELETE_SUCCESS = 5004;
	public static final int COMMENT_DELETE_FAILED = 5005;
	public static final int COMMENT_DELETE_EXCEPTION = 5006;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * messages posted by the worker threads are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_END:
				// The received list becomes temCircles, so its size is what the next
				// sendCirlcesReq checks before advancing the page.
				temCircles = (List<Circles>) msg.obj;
				if (temCircles != null && temCircles.size() > 0) {
					// An empty reply skips this block, so the old rows stay and isRerensh remains
					// set for the next non-empty page.
					if (isRerensh) {
						allCircles.clear();
						isRerensh = false;
					}
					allCircles.addAll(temCircles);
					showSuccessView();
					circleListView.setVisibility(View.VISIBLE);
				} else {
					showToast("没有更多数据");
					showCourseNoData();
				}
				break;
			case NO_DATA_LOADED:
				showCourseNoData();
				break;
			case EXCEPTION:
				// Rows already loaded stay visible with a toast; only when nothing is loaded is
				// the list hidden and the reload panel shown with the message.
				if (allCircles.size() > 0) {
					circleListView.setVisibility(View.VISIBLE);
					showToast("数据异常");
				} else {
					circleListView.setVisibility(View.GONE);
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			case NO_NETWORK:
				if (allCircles.size() > 0) {
					circleListView.setVisibility(View.VISIBLE);
					showToast("网络不是很好，请稍后再试");
				} else {
					circleListView.setVisibility(View.GONE);
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			// The adapter is asked to refresh its circles after the server confirms; if it then
			// reports zero rows the reload panel appears. No adapter is reported as a failure.
			case CIRCLE_DELETE_SUCCESS:
				if (circleListAdapter != null) {
					showToast("删除成功");
					circleListAdapter.updateCircles();
					if (circleListAdapter.getCount() == 0) {
						showNoData("暂无数据，点击重新加载");
					}
				} else {
					showToast("删除失败");
				}
				break;
			case CIRCLE_DELETE_FAILED:
				showToast("删除失败");
				break;
			case CIRCLE_DELETE_EXCEPTION:
				showToast("对不起~，服务器异常啦~");
				break;
			case COMMENT_DELETE_SUCCESS:
				if (circleListAdapter != null) {
					showToast("删除成功");
					circleListAdapter.updateComments();
				} else {
					showToast("删除失败");
				}
				// The comment dialog stays open while the request runs and is closed here once the
				// server answers.
				deleteDialog.dismiss();
				break;
			case COMMENT_DELETE_FAILED:
				showToast("删除失败");
				deleteDialog.dismiss();
				break;
			case COMMENT_DELETE_EXCEPTION:
				showToast("对不起~，服务器异常啦~");
				deleteDialog.dismiss();
				break;
			}
			// These steps follow every message, delete results included, so each reply hides the
			// progress view, stamps the label with the current time and ends both pull states.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			cirlceRefreshList.setPullLoadEnabled(true);
			cirlceRefreshList.setPullRefreshEnabled(true);
			cirlceRefreshList.onPullDownRefreshComplete();
			cirlceRefreshList.onPullUpRefreshComplete();

		}
	};

	CircleReceiver circleReceiver;

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		cirlceRefreshList.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label; setLastUpdateTime passes the current clock, so it never
	 * reaches that case.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * The first call builds the adapter over allCircles; later calls only notify it. The caller
	 * has just appended a non-empty page, so allCircles.get(0) below has an element.
	 */
	private void showSuccessView() {
		if (circleListAdapter == null) {
			circleListAdapter = new WKYCircleListAdapter(this.getActivity(),
					allCircles, imm, this, allLinearLayout, userId, userName);
			circleListView.setAdapter(circleListAdapter);
		} else {
			circleListAdapter.notifyDataSetChanged();
		}
		// With fewer than five rows, for example three, the footer is removed so no load-more row
		// appears under a short list.
		if (circleListAdapter.getCount() < 5) {
			cirlceRefreshList.removeFootView();
		}
		String oldtime = getStringSharePreferences("longsettings",
				"circleReleaseTime");
		String newtime = allCircles.get(0).getReleaseTime();
		// A broadcast goes out only when a time was stored earlier and the first post is newer; on
		// the first load with nothing stored, no broadcast is sent.
		if (!StringHelper.isNullOrEmpty(oldtime) && DateUtils.toDate(oldtime).getTime() < DateUtils.toDate(newtime).getTime()) {
			Intent intent = new Intent();
			intent.setAction(CIRCLE_RECEIVE_ACTION);
			getActivity().sendBroadcast(intent);
		}
		// The first post's time is stored after each success, so a later broadcast needs a post
		// newer than this one.
		setStringSharedPreferences("longsettings", "circleReleaseTime", newtime);
	}

	/**
	 * Keeps existing rows visible and removes the footer under five rows; with no rows it hides
	 * the list and offers the reload panel.
	 */
	private void showCourseNoData() {
		if (allCircles != null && allCircles.size() > 0) {
			circleListView.setVisibility(View.VISIBLE);
			if (allCircles.size() < 5) {
				cirlceRefreshList.removeFootView();
			}
			showToast("没有更多数据");
		} else {
			circleListView.setVisibility(View.GONE);
			showNoData("暂无数据，点击重新加载");
		}
	}

	/**
	 * The reload panel serves as both message and retry button; its click is handled by the
	 * layout_reload case in onClick.
	 */
	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvarex.testpager.fresh");
		circleReceiver = new CircleReceiver();
		getActivity().registerReceiver(circleReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		imm = (InputMethodManager) this.getActivity().getSystemService(
				getActivity().INPUT_METHOD_SERVICE);
		// An empty stored user id becomes "0", which is then sent as userId in every request.
		userId = getStringSharePreferences("settings", "userid");
		if (userId.equals("")) {
			userId = "0";
		}
		userName = getStringSharePreferences("settings", "username");
		// initDeleteCircleDialog reads the window attributes of deleteDialog, so initDeleteDialog
		// must run before it; both need the activity attached.
		view = inflater.inflate(R.layout.fragment_wky_circle, null, false);
		initView();
		initDeleteDialog();
		initDeleteCircleDialog();
		return view;
	}

	/**
	 * Until a request succeeds the list stays hidden and the reload panel shows a network message;
	 * tapping it loads page 1.
	 */
	private void initView() {
		allLinearLayout = (LinearLayout) view.findViewById(R.id.layout_location);
		cirlceRefreshList = (PullToRefreshListView) view.findViewById(R.id.listview_fragment_circle);
		cirlceRefreshList.setPullLoadEnabled(true);
		cirlceRefreshList.setScrollLoadEnabled(true);
		circleListView = cirlceRefreshList.getRefreshableView();
		circleListView.setVisibility(View.GONE);
		circleListView.setVerticalScrollBarEnabled(false);

		cirlceRefreshList.setOnRefreshListener(this);

		circleListView.setOnItemClickListener(this);
		circleListView.setDividerHeight(0);
		circleListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the last row is on screen the footer is removed; for example first visible
				// 7 plus 3 visible rows equals a total of 10.
				if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
					cirlceRefreshList.removeFootView();
				}
			}
		});
		// The error_layout view serves as the loading indicator: shown before reload requests and
		// hidden by the handler after each reply.
		progressView = view.findViewById(R.id.error_layout);
		progressView.setVisibility(View.GONE);
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText("网络不是很好，请稍后再试");
	}

	/**
	 * Builds the comment-delete dialog: its confirm button sends sendDeleteCirlceCommentReq
	 * through onClick and its cancel button dismisses it. The later
	 * setCanceledOnTouchOutside(true) lets a touch outside close it.
	 */
	private void initDeleteDialog() {
		deleteDialogView = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.dialog_delete_comment, null, false);
		TextView priceTextView = (TextView) deleteDialogView
				.findViewById(R.id.dialog_price);
		Button buyConfirmButton = (Button) deleteDialogView
				.findViewById(R.id.btn_dialog_buy_confirm);
		buyConfirmButton.setOnClickListener(this);
		Button buyCancelButton = (Button) deleteDialogView
				.findViewById(R.id.btn_dialog_buy_cancel);
		buyCancelButton.setOnClickListener(this);
		deleteDialog = new Dialog(getActivity(), R.style.dialog);
		deleteDialog.setContentView(deleteDialogView);
		deleteDialog.setCancelable(false);
		deleteDialog.setCanceledOnTouchOutside(true);
		WindowManager m = this.getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = deleteDialog.getWindow().getAttributes();
		// The dialog spans the full display width.
		p.width = (int) (d.getWidth());
		deleteDialog.getWindow().setAttributes(p);
	}

	private void initDeleteCircleDialog() {
		deleteCircleDialogView = LayoutInflater.from(this.getActivity())
				.inflate(R.layout.dialog_delete_circle, null, false);
		TextView contentTextView = (TextView) deleteCircleDialogView
				.findViewById(R.id.dialog_delete_content);
		Button buyConfirmButton = (Button) deleteCircleDialogView
				.findViewById(R.id.btn_dialog_delete_confirm);
		buyConfirmButton.setOnClickListener(this);
		Button buyCancelButton = (Button) deleteCircleDialogView
				.findViewById(R.id.btn_dialog_delete_cancel);
		buyCancelButton.setOnClickListener(this);
		deleteCircleDialog = new Dialog(getActivity(), R.style.dialog);
		deleteCircleDialog.setContentView(deleteCircleDialogView);
		deleteCircleDialog.setCancelable(false);
		deleteCircleDialog.setCanceledOnTouchOutside(true);
		WindowManager m = this.getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = deleteDialog.getWindow().getAttributes();
		p.width = (int) (d.getWidth());
		deleteCircleDialog.getWindow().setAttributes(p);
	}

	/**
	 * Builds five sample circles, each with seven praises, two comments and no pictures, in a
	 * local list and binds a new adapter over it, so allCircles is not that adapter's data.
	 */
	private void initDatas() {
		List<Circles> circles = new ArrayList<Circles>();
		for (int i = 0; i < 5; i++) {
			Circles circle = new Circles();
			circle.setCircleInfoId(i + "");
			circle.setUserId(i + "");
			circle.setUserName("HeiGirl" + i);
			circle.setUserPhoto("http://img.zdnet.com.cn/3/522/liIXvDSkAeXKA.jpg?rand=104");
			circle.setPraiseState("0");
			circle.setCommentNum("2");
			circle.setReleaseContent("今天天气不错哦");
			circle.setReleaseUrl("http://www.baidu.com");
			circle.setLinkTitle("如何保养自己");
			circle.setLinkPhoto("");
			circle.setReleaseTime("2015年5月18日");
			circle.setPraiseNum("5");
			List<CirclePic> picLists = new ArrayList<CirclePic>();
			circle.setCirclePics(picLists);
			List<CirclePraise> praiseLists = new ArrayList<CirclePraise>();
			for (int k = 0; k < 7; k++) {
				CirclePraise praise = new CirclePraise();
				praise.setPraiseUserId(k + "");
				praise.setPraiseUserName("坡上桑" + k);
				praiseLists.add(praise);
			}
			circle.setCirclePraises(praiseLists);
			List<CircleComments> commentLists = new ArrayList<CircleComments>();
			for (int j = 0; j < 2; j++) {
				CircleComments comments = new CircleComments();
				comments.setCommentId(j + "");
				comments.setFromUserId(j + "");
				comments.setFromUserName("可可");
				comments.setToUserId("10");
				comments.setToUserName("小吴");
				comments.setFromComment("你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊");
				commentLists.add(comments);
			}
			circle.setCircleComments(commentLists);
			circles.add(circle);
		}
		circleListAdapter = new WKYCircleListAdapter(this.getActivity(),
				circles, imm, this, allLinearLayout, userId, userName);
		circleListView.setAdapter(circleListAdapter);
	}

	private void sendCirlcesReq() {
		if (isConnNet(this)) {
			// The page advances only when the previous request returned items. Callers
			// that clear temCircles and set pageNo to 1 get page 1. The list is cleared
			// here, so after a failed or "200" reply the next pull-up asks for the same
			// page again. For example, page 1 with items followed by a pull-up sends pageNo 2.
			if (temCircles != null && temCircles.size() > 0) {
				pageNo++;
				temCircles.clear();
			}
			// The page is copied before the thread starts so the request uses the value chosen now
			// even if pageNo changes meanwhile.
			final int page = pageNo;
			// The network call and parsing run on a new thread; results reach the views only
			// through handler messages.
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(
							userId, page, "android")));
					String result = HttpPostHelper.download(
							"getFriendsCircleList", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							// Status "100" posts the parsed list, "200" posts NO_DATA_LOADED,
							// "-100" posts EXCEPTION and anything else, including a missing status
							// that optString turns into "", posts NO_NETWORK. An empty reply or
							// invalid JSON posts EXCEPTION.
							String code = obj.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								// The list is parsed on the worker thread and handed to
								// REFRESH_END, which replaces it on the main thread.
								handler.obtainMessage(REFRESH_END,
										circle.toParseList(result)).sendToTarget();
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(NO_DATA_LOADED);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(EXCEPTION);
							} else {
								handler.sendEmptyMessage(NO_NETWORK);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(EXCEPTION);
					}
				};

			}.start();
		} else {
			// Offline, no thread starts, but the message still goes through the handler so the
			// pull state and progress view are reset.
			handler.sendEmptyMessage(NO_NETWORK);
		}
	}

	/**
	 * Builds the JSON string sent as the single "params" form field; for user "0" and page 2 it
	 * carries userId "0", pageNo 2, the versionIdentifiers string resource and mobileType.
	 */
	private String initParams(String userId, int pageNo, String mobileType) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("pageNo", pageNo);
			params.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			params.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reload starts from page 1 with both lists empty; isRerensh is not set, but appending to
		// the cleared allCircles gives the same result.
		case R.id.layout_reload:
			pageNo = 1;
			if (allCircles != null) {
				allCircles.clear();
			}
			if (temCircles != null) {
				temCircles.clear();
			}
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendCirlcesReq();
			break;
		case R.id.btn_dialog_buy_cancel:
			deleteDialog.dismiss();
			break;
		// Sends the delete for the id stored by deleteComment; the handler closes the dialog when
		// the server answers.
		case R.id.btn_dialog_buy_confirm:
			sendDeleteCirlceCommentReq();
			break;
		case R.id.btn_dialog_delete_cancel:
			deleteCircleDialog.dismiss();
			break;
		// The circle dialog is closed right away; the outcome is shown as a toast from the
		// handler.
		case R.id.btn_dialog_delete_confirm:
			sendDeleteCirlceReq();
			deleteCircleDialog.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Old rows stay on screen until page 1 arrives and replaces them through isRerensh.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		isRerensh = true;
		if (temCircles != null) {
			temCircles.clear();
		}
		sendCirlcesReq();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageNo is left as is; sendCirlcesReq advances it only if the previous page had items.
		isRerensh = false;
		sendCirlcesReq();
	}

	/**
	 * Runs the request on the calling thread and returns 100 on status "100", 200 on "200", 1 when
	 * offline and 0 for "-100", any other status, an empty reply or invalid JSON.
	 */
	public int sendCircleLike(final String type, final String circleInfoId) {
		int code = 0;
		if (isConnNet(this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("params", initLikesParams(type,
					userId, circleInfoId, "android")));
			String result = HttpPostHelper.download("sendCirclePraise", params);
			if (!StringHelper.isNullOrEmpty(result)) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String codes = obj.optString("status");
					if (!StringHelper.isNullOrEmpty(codes)
							&& codes.equals("100")) {
						Log.i("aaa", "bbb");
						code = 100;
					} else if (!StringHelper.isNullOrEmpty(codes)
							&& codes.equals("200")) {
						code = 200;
					} else if (!StringHelper.isNullOrEmpty(codes)
							&& codes.equals("-100")) {
						code = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					code = 0;
				}
			} else {
				code = 0;
			}
		} else {
			code = 1;
		}
		return code;
	}

	/**
	 * Builds the like request: type and circleInfoId are passed through as given, with the current
	 * userId.
	 */
	private String initLikesParams(String type, String userId,
			String circleInfoId, String mobileType) {
		JSONObject params = new JSONObject();
		try {
			params.put("type", type);
			params.put("userId", userId);
			params.put("circleInfoId", circleInfoId);
			params.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Runs on the calling thread and returns the same codes as sendCircleLike; on "100" the new
	 * comment id from the reply is handed to the adapter, so circleListAdapter must exist at that
	 * point.
	 */
	public int sendCircleComment(final String circleInfoId,
			final String toUserId, final String commentContent) {
		int code = 0;
		if (isConnNet(this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("params", initCommentParams(
					circleInfoId, userId, toUserId, commentContent, "android")));
			String result = HttpPostHelper
					.download("sendCircleComment", params);
			if (!StringHelper.isNullOrEmpty(result)) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String codes = obj.optString("status");

					// A "100" reply must carry a "result" object. Without one the exception path
					// returns 0.

					if (!StringHelper.isNullOrEmpty(codes)
							&& codes.equals("100")) {
						JSONObject innerObj = obj.getJSONObject("result");
						code = 100;
						circleListAdapter.setCommentSuccessId(innerObj
								.optString("commentId"));
					} else if (!StringHelper.isNullOrEmpty(codes)
							&& codes.equals("200")) {
						code = 200;
					} else if (!StringHelper.isNullOrEmpty(codes)
							&& codes.equals("-100")) {
						code = 0;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					code = 0;
				}
			} else {
				code = 0;
			}
		} else {
			code = 1;
		}
		return code;
	}

	/**
	 * The current user is sent as fromUserId; toUserId and the text come from the caller.
	 */
	private String initCommentParams(String circleInfoId, String userId,
			String toUserId, String commentContent, String mobileType) {
		JSONObject params = new JSONObject();
		try {
			params.put("circleInfoId", circleInfoId);
			params.put("fromUserId", userId);
			params.put("toUserId", toUserId);
			params.put("commentContent", commentContent);
			params.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (Constants.isModifyUserInfos) {
			userId = getStringSharePreferences("settings", "userid");
			if (userId.equals("")) {
				userId = "0";
			} else {
				userName = getStringSharePreferences("settings", "username");
				Constants.isModifyUserInfos = false;
				if (temCircles != null) {
					temCircles.clear();
				}
				isRerensh = true;
				pageNo = 1;
				// Dropping the adapter makes the next successful page build a new one with the
				// updated userId and userName.
				circleListAdapter = null;
				sendCirlcesReq();
			}
		}
		if (Constants.isRefreshCircle) {
			if (allCircles.size() == 0) {
				progressView.setVisibility(View.VISIBLE);
			} else if (allCircles.size() > 0) {
				progressView.setVisibility(View.GONE);
			}
			Constants.isRefreshCircle = false;
			isRerensh = true;
			pageNo = 1;
			reloadLayout.setVisibility(View.GONE);
			temCircles.clear();
			sendCirlcesReq();
		}
	}

	/**
	 * The thread reads circleInfoId when it runs, so it deletes whichever id deleteCircle stored
	 * last.
	 */
	private void sendDeleteCirlceReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initDeleteCircleParams(circleInfoId, "android")));
					String result = HttpPostHelper.download("sendDelCircleInfo",
							params);
					if (!StringHelper.isNullOrEmpty(result)) {
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							String code = obj.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								handler.sendEmptyMessage(CIRCLE_DELETE_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(CIRCLE_DELETE_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(CIRCLE_DELETE_EXCEPTION);
							} else {
								// An unrecognised status is reported as a network problem, as in
								// the feed request.
								handler.sendEmptyMessage(NO_NETWORK);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(CIRCLE_DELETE_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(CIRCLE_DELETE_EXCEPTION);
					}
				};
			}.start();
		} else {
			handler.sendEmptyMessage(NO_NETWORK);
		}
	}

	/**
	 * Builds the circle-delete request from the id and mobileType only.
	 */
	private String initDeleteCircleParams(String circleInfoId, String mobileType) {
		JSONObject params = new JSONObject();
		try {
			params.put("circleInfoId", circleInfoId);
			params.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Id of the circle awaiting deletion; set by deleteCircle before its confirm dialog appears.
	 */
	String circleInfoId = "";

	/**
	 * Called with the circle to delete: stores its id, then shows the confirm dialog whose confirm
	 * button sends the request.
	 */
	public void deleteCircle(String circleInfoIds) {
		circleInfoId = circleInfoIds;
		deleteCircleDialog.show();
	}

	/**
	 * Shows the comment-delete dialog; deleteComment must have stored the id first, because the
	 * confirm button sends commentId.
	 */
	public void showDeleteDialog() {
		deleteDialog.show();
	}

	private void sendDeleteCirlceCommentReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initDeleteCircleCommentParams(commentId, "android")));
					String result = HttpPostHelper.download(
							"sendDelCircleComment", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							String code = obj.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								handler.sendEmptyMessage(COMMENT_DELETE_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(COMMENT_DELETE_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
							} else {
								handler.sendEmptyMessage(NO_NETWORK);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
					}
				};

			}.start();
		} else {
			handler.sendEmptyMessage(NO_NETWORK);
		}
	}

	/**
	 * Builds the comment-delete request from the id and mobileType only.
	 */
	private String initDeleteCircleCommentParams(String commentId,
			String mobileType) {
		JSONObject params = new JSONObject();
		try {
			params.put("commentId", commentId);
			params.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Id of the comment awaiting deletion, read by the worker thread in
	 * sendDeleteCirlceCommentReq.
	 */
	String commentId = "";

	/**
	 * Only stores the id; showDeleteDialog opens the dialog separately.
	 */
	public void deleteComment(String commentIds) {
		commentId = commentIds;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(circleReceiver);
	}

	/**
	 * On each broadcast the user id and name are reread, with "0" for an empty id. For the refresh
	 * action with isHaveData true, both lists are cleared, the adapter is notified so it shows no
	 * rows, the clientid extra is stored, and page 1 is requested with a fresh adapter.
	 */
	class CircleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			userId = getStringSharePreferences("settings", "userid");
			if (userId.equals("")) {
				userId = "0";
			}
			userName = getStringSharePreferences("settings", "username");
			if (intent.getAction().equals("com.ixvarex.testpager.fresh")) {
				boolean isHave = intent
						.getBooleanExtra("isHaveData", false);
				if (isHave) {
					if (allCircles != null && allCircles.size() > 0) {
						allCircles.clear();
					}
					if (temCircles != null && temCircles.size() > 0) {
						temCircles.clear();
					}
					if (circleListAdapter != null) {
						// The adapter is notified before being dropped so the list shows no rows
						// while the new request runs.
						circleListAdapter.notifyDataSetChanged();
					}
					defaultClientID = intent.getStringExtra("clientid");
					progressView.setVisibility(View.VISIBLE);
					reloadLayout.setVisibility(View.GONE);
					pageNo = 1;
					circleListAdapter = null;
					sendCirlcesReq();
				}
			}
		}
	}
}
