/*
 * Shows the user's learning-circle feed as a paged pull-to-refresh list and exposes public methods
 * to like, comment on and delete posts. List loads and deletes run on background threads that post
 * a message code to the handler, which updates the shared lists and views on the main thread and
 * then always resets the refresh widget. Paging state lives in pageNo, curPageNo and isRerensh:
 * each non-empty page advances pageNo, load errors roll it back to curPageNo, and a pending
 * refresh makes the next success replace the list rather than append to it. Deletes take two
 * steps: deleteCircle or deleteComment stores an id, a dialog is shown, and its confirm button
 * sends a request that reads that stored id.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.MyCirclesAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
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
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的学习圈
 */
public class MyCirclesActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	View deleteDialogView;
	Dialog deleteDialog;

	/**
	 * Every circle loaded so far, in page order; the adapter is built on this list, so it is
	 * changed in place and never reassigned.
	 */
	List<Circles> allCircles = new ArrayList<Circles>();// 圈子列表
	/**
	 * Last page parsed by the load thread; replaced by the parser's list on status 100 and read by
	 * the handler on message 1000 to decide whether to append.
	 */
	List<Circles> temCircles = new ArrayList<Circles>();// 设置圈子信息
	/**
	 * Used only as the parser that turns a list response into Circles objects; its own fields are
	 * not displayed.
	 */
	Circles circle = new Circles();// 设置圈子信息
	private PullToRefreshListView cirlceRefreshList;
	private ListView circleListView;
	LinearLayout allLinearLayout;
	String userId;
	MyCirclesAdapter circleListAdapter;
	String userName;
	InputMethodManager imm;
	LayoutInflater mInflater;
	String defaultClientID = "";
	RelativeLayout reloadLayout;
	TextView reloadText;
	View progressView;
	/**
	 * Next page to request. Starts at 1, is incremented after each non-empty page, is reset to 1
	 * for refreshes and is rolled back to curPageNo when a load fails.
	 */
	int pageNo = 1;
	/**
	 * When true, the next successful non-empty page clears allCircles before appending, so a
	 * pull-down replaces the list instead of duplicating it.
	 */
	boolean isRerensh = false;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Posting permission read from settings in onResume; posting is allowed only when it is
	 * non-empty and not "1", so the initial "1" blocks posting until settings are read.
	 */
	private String circleStatus = "1";
	ImageView sendLinkView = null;
	ImageView sendCircleView = null;
	/**
	 * Value of pageNo right after the last successful page; failures restore pageNo to it so the
	 * same page is asked for again next time.
	 */
	int curPageNo = 0;
	/** 请求成功 */
	public static final int CIRCLE_DELETE_SUCCESS = 5001;
	/** 请求失败 */
	public static final int CIRCLE_DELETE_FAILED = 5002;
	/** 请求异常 */
	public static final int CIRCLE_DELETE_EXCEPTION = 5003;

	/** 请求成功 */
	public static final int COMMENT_DELETE_SUCCESS = 5004;
	/** 请求失败 */
	public static final int COMMENT_DELETE_FAILED = 5005;
	/** 请求异常 */
	public static final int COMMENT_DELETE_EXCEPTION = 5006;

	/**
	 * Runs on the main thread and receives the codes posted by the request threads: 1000 data,
	 * 1001 no data, 1002 server error, 2001 network error, and the 500x delete results.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// A non-empty page moves paging forward, e.g. after page 2 loads, pageNo and curPageNo
			// both become 3, so a later pull-up asks for page 3.
			case 1000:// 请求成功
				if (temCircles != null && temCircles.size() > 0) {
					pageNo++;
					curPageNo = pageNo;
					// A pending refresh swaps the old rows for the fresh first page; the flag is
					// cleared so later pull-ups append.
					if (isRerensh) {
						allCircles.clear();
						isRerensh = false;
					}
					allCircles.addAll(temCircles);
					showSuccessView();
					circleListView.setVisibility(View.VISIBLE);
				} else {
					// An empty page ends paging; the toast fires here only when nothing has been
					// loaded at all, and showCourseNoData then picks between the empty screen and
					// its own toast.
					if (allCircles.size() == 0) {
						showToast("没有更多数据");
					}
					showCourseNoData();
				}
				break;
			case 1001:// 没有课程数据
				showCourseNoData();
				break;
			case 1002:// 服务器异常

				// Errors keep already loaded circles on screen and only toast; with nothing loaded
				// the list is hidden and the reload panel shows the message.
				if (allCircles.size() > 0) {
					circleListView.setVisibility(View.VISIBLE);
					showToast("服务器正忙~请稍后重试！");
				} else {
					circleListView.setVisibility(View.GONE);
					showNoData("服务器正忙~请稍后重试！");
				}

				break;
			case 2001:// 网络异常
				if (allCircles.size() > 0) {
					circleListView.setVisibility(View.VISIBLE);
					showToast("网络不是很好，请稍后再试");
				} else {
					circleListView.setVisibility(View.GONE);
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}

				break;
			// The adapter updates its circle data; if that leaves no rows, the reload panel is
			// shown.
			case CIRCLE_DELETE_SUCCESS:// 删除成功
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
			case CIRCLE_DELETE_FAILED:// 删除失败
				showToast("删除失败");
				break;
			case CIRCLE_DELETE_EXCEPTION:// 服务器异常
				showToast("对不起~，服务器异常啦~");
				break;
			// The comment dialog stays open while its request runs, so each comment-delete result
			// closes it here.
			case COMMENT_DELETE_SUCCESS:// 删除成功
				if (circleListAdapter != null) {
					showToast("删除成功");
					circleListAdapter.updateComments();
				} else {
					showToast("删除失败");
				}
				deleteDialog.dismiss();
				break;
			case COMMENT_DELETE_FAILED:// 删除失败
				showToast("删除失败");
				deleteDialog.dismiss();
				break;
			case COMMENT_DELETE_EXCEPTION:// 服务器异常
				showToast("对不起~，服务器异常啦~");
				deleteDialog.dismiss();
				break;
			default:
				break;
			}
			// Every message, including deletes and unknown codes, ends by hiding the progress
			// view, stamping the refresh time and completing both pull directions, so the list can
			// be pulled again after any outcome.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			cirlceRefreshList.setPullLoadEnabled(true);
			cirlceRefreshList.setPullRefreshEnabled(true);
			cirlceRefreshList.onPullDownRefreshComplete();
			cirlceRefreshList.onPullUpRefreshComplete();
		};
	};

	/**
	 * Uses the current time as the pull header's last-updated label each time the handler finishes
	 * a message.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		cirlceRefreshList.setLastUpdatedLabel(text);
	}

	/**
	 * Formats a millisecond time as MM-dd HH:mm in the device's default zone; 0 gives an empty
	 * label.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Called only after a non-empty page was appended, so allCircles.get(0) below always has an
	 * element. The adapter is created the first time or after it was set to null for a full
	 * reload; otherwise it is just notified.
	 */
	private void showSuccessView() {
		if (circleListAdapter == null) {
			circleListAdapter = new MyCirclesAdapter(MyCirclesActivity.this, allCircles, imm, MyCirclesActivity.this,
					allLinearLayout, userId, userName);
			circleListView.setAdapter(circleListAdapter);
		} else {
			circleListAdapter.notifyDataSetChanged();
		}
		// Fewer than five rows do not fill a page, so the load-more footer is removed.
		if (circleListAdapter.getCount() < 5) {
			cirlceRefreshList.removeFootView();
		}
		// Compares the first post's release time with the one saved last time under longsettings,
		// then saves the new one; on the first run nothing is saved yet, so only the save happens.
		String oldtime = getStringSharePreferences("longsettings", "circleReleaseTime");
		String newtime = allCircles.get(0).getReleaseTime();
		if (!StringHelper.isNullOrEmpty(oldtime)) {
			long oldTime = DateUtils.toDate(oldtime).getTime();
			long newTime = DateUtils.toDate(newtime).getTime();
			if (oldTime < newTime) {
				Intent localIntent = new Intent();
				localIntent.setAction(CIRCLE_RECEIVE_ACTION);
			}
		}
		setStringSharedPreferences("longsettings", "circleReleaseTime", newtime);
	}

	public static final String CIRCLE_RECEIVE_ACTION = "com.ixvarex.wcircle.CIRCLERECEIVE";

	/**
	 * Reacts only to "com.ixvarex.testpager.fresh" with isHaveData true. It then discards everything
	 * and reloads from page 1 with a new adapter.
	 */
	class CircleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// User id and name are re-read on each broadcast so the reload uses the current stored
			// account; an empty id becomes "0", the value onClick treats as logged out.
			userId = getStringSharePreferences("settings", "userid");
			if (userId.equals("")) {
				userId = "0";
			}
			userName = getStringSharePreferences("settings", "username");
			String action = intent.getAction();
			if (action.equals("com.ixvarex.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData", false);
				if (isHave) {
					if (allCircles != null && allCircles.size() > 0) {
						allCircles.clear();
					}
					if (temCircles != null && temCircles.size() > 0) {
						temCircles.clear();
					}
					if (circleListAdapter != null) {
						circleListAdapter.notifyDataSetChanged();
					}
					defaultClientID = intent.getStringExtra("clientid");
					progressView.setVisibility(View.VISIBLE);
					reloadLayout.setVisibility(View.GONE);
					pageNo = 1;
					// Nulling the adapter makes showSuccessView build a new one bound to the
					// re-read user id and name.
					circleListAdapter = null;
					sendCirlcesReq();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must exist before the dialogs are built and before the request can touch them, so
		// initView runs first, then both dialogs, then the first load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_wky_circle);
		mInflater = LayoutInflater.from(MyCirclesActivity.this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// An empty stored id is mapped to "0", which onClick treats as not logged in.
		userId = getStringSharePreferences("settings", "userid");
		if (userId.equals("")) {
			userId = "0";
		}
		userName = getStringSharePreferences("settings", "username");
		initView();
		initDeleteDialog();
		initDeleteCircleDialog();
		// While the first page loads, the progress view replaces the reload panel that initView
		// shows by default.
		progressView.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		sendCirlcesReq();

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		((TextView) findViewById(R.id.textview_public_top_title)).setText("学习圈");
		sendLinkView = (ImageView) findViewById(R.id.imageview_send_link);
		sendCircleView = (ImageView) findViewById(R.id.imageview_send_circle);

		sendLinkView.setVisibility(View.VISIBLE);
		sendCircleView.setVisibility(View.VISIBLE);

		sendLinkView.setOnClickListener(this);
		sendCircleView.setOnClickListener(this);
		allLinearLayout = (LinearLayout) findViewById(R.id.layout_location);
		// The pull-to-refresh wrapper owns the ListView; its refresh callbacks come to this
		// activity, and the inner list stays hidden until the first page arrives.
		cirlceRefreshList = (PullToRefreshListView) findViewById(R.id.listview_fragment_circle);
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
			public void onScroll(AbsListView view, int firstItem, int visibleCount, int allItem) {
				// When the last row is visible the footer is removed, e.g. first row 3 with 7
				// visible out of 10 rows gives 3 + 7 = 10.
				if (visibleCount + firstItem == allItem) {
					cirlceRefreshList.removeFootView();
				}
			}
		});
		// progressView and reloadLayout are toggled as a pair: loading shows the first and hides
		// the second, and errors with no data show the reload panel, whose click restarts from
		// page 1.
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.GONE);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText("网络不是很好，请稍后再试");
	}

	/**
	 * 初始话删除评论对话框
	 */
	private void initDeleteDialog() {
		// The comment-delete dialog uses the btn_dialog_buy ids, which onClick maps to comment
		// deletion; touching outside the dialog closes it.
		deleteDialogView = mInflater.inflate(R.layout.dialog_delete_comment, null, false);
		TextView view = (TextView) deleteDialogView.findViewById(R.id.dialog_price);
		Button dialogConfirm = (Button) deleteDialogView.findViewById(R.id.btn_dialog_buy_confirm);
		dialogConfirm.setOnClickListener(this);
		Button dialogCancel = (Button) deleteDialogView.findViewById(R.id.btn_dialog_buy_cancel);
		dialogCancel.setOnClickListener(this);
		deleteDialog = new Dialog(this, R.style.dialog);
		deleteDialog.setContentView(deleteDialogView);
		deleteDialog.setCancelable(false);
		deleteDialog.setCanceledOnTouchOutside(true);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = deleteDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		deleteDialog.getWindow().setAttributes(p); // 设置生效
	}

	Dialog deleteCircleDialog;
	View deleteCircleDialogView;

	/**
	 * 初始话删除学习圈对话框
	 */
	private void initDeleteCircleDialog() {
		deleteCircleDialogView = mInflater.inflate(R.layout.dialog_delete_circle, null, false);
		TextView view = (TextView) deleteCircleDialogView.findViewById(R.id.dialog_delete_content);
		Button dialogConfirm = (Button) deleteCircleDialogView.findViewById(R.id.btn_dialog_delete_confirm);
		dialogConfirm.setOnClickListener(this);
		Button dialogCancel = (Button) deleteCircleDialogView.findViewById(R.id.btn_dialog_delete_cancel);
		dialogCancel.setOnClickListener(this);
		deleteCircleDialog = new Dialog(this, R.style.dialog);
		deleteCircleDialog.setContentView(deleteCircleDialogView);
		deleteCircleDialog.setCancelable(false);
		deleteCircleDialog.setCanceledOnTouchOutside(true);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// These attributes are read from deleteDialog, so initDeleteDialog must have run first;
		// the full-screen width they carry is then applied to this dialog.
		WindowManager.LayoutParams p = deleteDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		deleteCircleDialog.getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * 初始化测试数据
	 */
	private void initDatas() {
		// Builds five sample circles in memory, each with no pictures, seven praises and two
		// comments, and binds them to a new adapter; allCircles is not touched.
		List<Circles> circles = new ArrayList<Circles>();
		for (int i = 0; i < 5; i++) {
			Circles circle = new Circles();
			circle.setCircleInfoId(String.valueOf(i));
			circle.setUserId(String.valueOf(i));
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
				comments.setCommentId(String.valueOf(j));
				comments.setFromUserId(String.valueOf(j));
				comments.setFromUserName("可可");
				comments.setToUserId("10");
				comments.setToUserName("小吴");
				comments.setFromComment("你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊");
				commentLists.add(comments);
			}
			circle.setCircleComments(commentLists);
			circles.add(circle);
		}
		circleListAdapter = new MyCirclesAdapter(MyCirclesActivity.this, circles, imm, MyCirclesActivity.this, allLinearLayout,
				userId, userName);
		circleListView.setAdapter(circleListAdapter);

	}

	/**
	 * 发送圈子列表请求请求参数(userId：用户ID; pageNo：分页页数)
	 */
	private void sendCirlcesReq() {
		// Without a connection, 2001 is sent to the handler from the calling thread; with one, the
		// request and parsing run on a new thread that reports only through handler messages.
		if (isConnNet(MyCirclesActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The page is read when the thread runs, so pageNo must already hold the
					// wanted page; only the handler advances it, and only after a success.
					params.add(new BasicNameValuePair("params", initParams(userId, pageNo, "android")));
					String result = HttpPostHelper.download("getFriendsCircleList", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							// Status "100" carries a page and "200" means no data; "-100", any
							// other status, bad JSON and empty replies all restore pageNo from
							// curPageNo before reporting the error.
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								if (temCircles != null) {
									temCircles.clear();
								}
								// temCircles is replaced here, before message 1000 is sent, so the
								// handler reads the new page.
								temCircles = circle.toParseList(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								if (temCircles != null) {
									temCircles.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {

								pageNo = curPageNo;
								handler.sendEmptyMessage(1002);
							} else {
								pageNo = curPageNo;
								handler.sendEmptyMessage(2001);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pageNo = curPageNo;
							handler.sendEmptyMessage(1002);
						}
					} else {
						pageNo = curPageNo;
						handler.sendEmptyMessage(1002);
					}
				}
			}.start();
		} else {
			pageNo = curPageNo;
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * 初始话请求参数
	 * 
	 * @return
	 */
	private String initParams(String userId, int pageNo, String mobileType) {
		// All list-request fields go into one JSON object, which is sent as the single form field
		// named params; versionIdentifiers comes from a string resource.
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
	public void onClick(View v) {
		switch (v.getId()) {
		// Circle deletion closes its dialog at once and reports through the handler; comment
		// deletion leaves its dialog open until the handler gets the comment-delete result.
		case R.id.btn_dialog_delete_confirm:
			sendDeleteCirlceReq();
			deleteCircleDialog.dismiss();
			break;
		case R.id.btn_dialog_delete_cancel:
			deleteCircleDialog.dismiss();
			break;
		case R.id.btn_dialog_buy_confirm:
			sendDeleteCirlceCommentReq();
			break;
		case R.id.btn_dialog_buy_cancel:
			deleteDialog.dismiss();
			break;
		case R.id.layout_reload:
			// Reload restarts paging from page 1 with both lists cleared, so the next success
			// appends onto an empty list.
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
		case R.id.imageview_send_link:
			// "0" is the id used when no user is stored; such users are sent to login with flag 3
			// instead of posting.
			if (userId.equals("0")) {
				Intent in = new Intent(MyCirclesActivity.this, LoginActivity.class);
				Bundle extras1 = new Bundle();
				extras1.putInt("flag", 3);
				in.putExtras(extras1);
				startActivity(in);
				showToast("请先登录~");
			} else {
				// Posting needs a non-empty circleStatus other than "1"; the link button opens the
				// link screen with sendType "1".
				if (!StringHelper.isNullOrEmpty(circleStatus) && !"1".equals(circleStatus)) {
					MobclickAgent.onEvent(this, "circles_postlinkmessage", "点击发布新闻链接圈子");
					Bundle bundle = new Bundle();
					bundle.putString("sendType", "1");
					openActivity(PostLinkMessageActivity.class, bundle);
				} else {
					showToast("对不起~您还木有发圈子的权限吆");
				}
			}
			break;
		case R.id.imageview_send_circle:
			if (userId.equals("0")) {
				Intent in = new Intent(MyCirclesActivity.this, LoginActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("flag", 3);
				in.putExtras(extras);
				startActivity(in);
				showToast("请先登录~");
			} else {
				// Same checks as the link button; the picture-and-text screen gets sendType "0".
				if (!StringHelper.isNullOrEmpty(circleStatus) && !"1".equals(circleStatus)) {
					MobclickAgent.onEvent(this, "circles_postmessage", "点击发布图文圈子");
					Bundle bundle = new Bundle();
					bundle.putString("sendType", "0");
					openActivity(PostMessageActivity.class, bundle);
				} else {
					showToast("对不起~您还木有发圈子的权限吆");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 展示无数据页面
	 * 
	 * @param string
	 */
	private void showNoData(String string) {
		// Shows the reload panel with the given text; the panel's click listener restarts loading
		// from page 1.
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	/**
	 * 展示无数据等页面
	 */
	private void showCourseNoData() {
		// With nothing loaded, the list is hidden behind the reload panel; otherwise the list
		// stays and only the end of paging is announced, with the footer removed when there are
		// fewer than five rows.
		if (allCircles == null || allCircles.size() <= 0) {
			circleListView.setVisibility(View.GONE);
			showNoData("暂无数据，点击重新加载");
		} else {
			circleListView.setVisibility(View.VISIBLE);
			if (allCircles.size() < 5) {
				cirlceRefreshList.removeFootView();
			}
			showToast("没有更多数据");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down asks for page 1 and sets isRerensh so the result replaces the list; until then
		// the old rows stay visible.
		pageNo = 1;
		isRerensh = true;
		if (temCircles != null) {
			temCircles.clear();
		}
		sendCirlcesReq();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up requests pageNo as the last success left it, which is already the next page, and
		// the result is appended.
		isRerensh = false;
		sendCirlcesReq();
	}

	/**
	 * 发送学习圈点赞
	 * 
	 * @param type
	 *            "0"代表赞 "1"代表取消
	 * @param circleId
	 *            圈子ID
	 * @return 100 成功, 200 失败, 1 无网络, 其他情况 0
	 */
	public int sendCircleLike(String type, String circleId) {
		// The request runs on the caller's thread, so the result is known when this returns; an
		// empty reply, bad JSON or an unknown status all leave the initial 0.
		int status = 0;
		if (isConnNet(MyCirclesActivity.this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The liker is always the current userId field, not a parameter.
			params.add(new BasicNameValuePair("params", initLikesParams(type, userId, circleId, "android")));
			String result = HttpPostHelper.download("sendCirclePraise", params);
			if (!StringHelper.isNullOrEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("status");
					if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
						Log.i("aaa", "bbb");
						status = 100;
					} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
						status = 200;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			status = 1;
		}
		return status;
	}

	/**
	 * -----------------------------接口组装----------------------------
	 * 生成点赞接口参数(接口 sendCirclePraise)
	 * 
	 * @param type
	 * @param userId
	 * @param circleInfoId
	 * @param mobileType
	 * @return { type: ："1",’取消点赞‘ ’0‘ 点赞 userId:'1' circleInfoId:'1'
	 *         mobileType:'ios/android' }
	 */
	private String initLikesParams(String type, String userId, String circleInfoId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			object.put("userId", userId);
			object.put("circleInfoId", circleInfoId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 发送学习圈评论
	 * 
	 * @param circleInfoId
	 *            圈子ID
	 * @param toUserId
	 *            被评论人ID
	 * @param commentContent
	 *            评论内容
	 * @return 100 成功, 200 失败, 1 无网络, 其他情况 0
	 */
	public int sendCircleComment(String circleInfoId, String toUserId, String commentContent) {
		int status = 0;
		if (isConnNet(MyCirclesActivity.this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("params", initCommentParams(circleInfoId, userId, toUserId, commentContent,
					"android")));
			String result = HttpPostHelper.download("sendCircleComment", params);
			if (!StringHelper.isNullOrEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("status");
					// The result object is read before the status is checked, so a reply without
					// it throws, is caught, and returns 0 even when the status is "100".
					JSONObject objectResult = jsonObject.getJSONObject("result");
					if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
						// The new comment's id is handed to the adapter, so this path relies on
						// circleListAdapter being non-null.
						circleListAdapter.setCommentSuccessId(objectResult.optString("commentId"));
						status = 100;
					} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
						status = 200;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			status = 1;
		}
		return status;

	}

	/**
	 * -----------------------------接口组装----------------------------
	 * 生成评论接口参数(接口 sendCircleComment)
	 * 
	 * @param circleInfoId
	 * @param userId
	 * @param toUserId
	 * @param commentContent
	 * @param mobileType
	 * @return { fromUserId:'1' toUserId:'' circleInfoId:'1' commentContent:'评论内容'
	 *         mobileType:'ios/android' }
	 */
	private String initCommentParams(String circleInfoId, String userId, String toUserId, String commentContent,
			String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("circleInfoId", circleInfoId);
			// The userId argument is sent under the key fromUserId as the comment's author.
			object.put("fromUserId", userId);
			object.put("toUserId", toUserId);
			object.put("commentContent", commentContent);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("圈子");
		MobclickAgent.onResume(this);

		// Settings are re-read on every resume, so changes to the stored account or posting
		// permission are picked up whenever the screen returns.
		circleStatus = getStringSharePreferences("settings", "CircleStatus");
		userId = getStringSharePreferences("settings", "userid");
		if (userId.equals("")) {
			userId = "0";
		}
		userName = getStringSharePreferences("settings", "username");

		// After a user-info change with a stored id, the flag is cleared and the feed reloads from
		// page 1 with a new adapter; with no stored id the flag stays set and nothing reloads.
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
				circleListAdapter = null;
				sendCirlcesReq();
			}
		}

		// A circle refresh reloads page 1 but keeps the adapter, only updating its current user;
		// the progress view shows only when nothing is on screen. If both flags are set, this
		// block and the one above each send a page-1 request.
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
			if (circleListAdapter != null) {
				circleListAdapter.setCurUserId(userId);
			}
			sendCirlcesReq();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the analytics page that onResume opens under the same name.
		MobclickAgent.onPageEnd("圈子");
		MobclickAgent.onPause(this);
	}

	/**
	 * 发送删除学习圈请求
	 */
	private void sendDeleteCirlceReq() {
		// Deletes the circle whose id deleteCircle stored, read when the thread runs; results
		// reach the handler as CIRCLE_DELETE codes, while an unknown status or no connection is
		// reported as 2001.
		if (isConnNet(MyCirclesActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initDeleteCircleParams(circleInfoId, "android")));
					String result = HttpPostHelper.download("sendDelCircleInfo", params);

					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								handler.sendEmptyMessage(CIRCLE_DELETE_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								handler.sendEmptyMessage(CIRCLE_DELETE_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								handler.sendEmptyMessage(CIRCLE_DELETE_EXCEPTION);
							} else {
								handler.sendEmptyMessage(2001);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(CIRCLE_DELETE_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(CIRCLE_DELETE_EXCEPTION);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * ---------------------接口组装----------------------
	 * 删除我的学习圈(接口sendDelCircleInfo)
	 * 
	 * @param circleInfoId
	 * @param mobileType
	 * @return 请求参数
	 */
	private String initDeleteCircleParams(String circleInfoId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("circleInfoId", circleInfoId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Ids passed to deleteCircle and deleteComment, held from the moment a delete dialog is shown
	 * until its confirm click.
	 */
	String circleInfoId = "";
	String commentId = "";

	/**
	 * 点击删除学习圈
	 */
	public void deleteCircle(String circleInfoId) {
		// The id is stored before the dialog shows, so the confirm click deletes this circle.
		this.circleInfoId = circleInfoId;
		deleteCircleDialog.show();
	}

	/**
	 * 点击删除评论
	 */
	public void showDeleteDialog() {
		// Only shows the dialog; deleteComment must be called first, otherwise the previously
		// stored or empty comment id is sent.
		deleteDialog.show();
	}

	/**
	 * 发送删除学习圈评论请求
	 */
	private void sendDeleteCirlceCommentReq() {
		// Same flow as circle deletion, but with commentId and the COMMENT_DELETE codes, whose
		// handler cases also close the dialog.
		if (isConnNet(MyCirclesActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initDeleteCircleCommentParams(commentId, "android")));
					String result = HttpPostHelper.download("sendDelCircleComment", params);

					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								handler.sendEmptyMessage(COMMENT_DELETE_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								handler.sendEmptyMessage(COMMENT_DELETE_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
							} else {
								handler.sendEmptyMessage(2001);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * ---------------------接口组装----------------------
	 * 删除学习圈评论(接口sendDelCircleComment)
	 * 
	 * @param commentId
	 * @param mobileType
	 * @return 请求参数
	 */
	private String initDeleteCircleCommentParams(String commentId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("commentId", commentId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 记录要删除的评论
	 */
	public void deleteComment(String commentId) {
		// Only records the id; showDeleteDialog and the confirm button start the deletion.
		this.commentId = commentId;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击返回按钮
	 * 
	 * @param view
	 */
	public void finishActivity(View view) {
		this.finish();
		// The slide transition is applied to this exit after finish() is requested.
		this.overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
}
