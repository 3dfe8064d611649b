/*
 * Shows a paged list of circle posts for the signed-in user, fetched from the "getJionCircleList"
 * endpoint on background threads whose outcomes reach the main thread as message codes on handler.
 * temCircles holds the latest parsed page and allCircles, which is handed to the adapter,
 * accumulates pages. Pull-down, reload and a flagged resume reset pageNo to 1 and clear temCircles
 * before requesting; pull-up keeps them so the next page is asked for. The same activity deletes
 * circles and comments by first storing the id in a field and then starting a request thread, and
 * offers like and comment calls that run on the caller's thread and return a status number.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.RelateToMeListAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.CircleComments;
import com.ixvarex.remoteyun.bean.CirclePic;
import com.ixvarex.remoteyun.bean.CirclePraise;
import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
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
 * Receives clicks for the reload panel and the two delete-dialog buttons, both pull directions of
 * the refresh list, and item clicks on the inner list.
 */
public class RelateToMeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	/** 数据帖子*/
	private PullToRefreshListView cirlceRefreshList;
	/**
	 * Inner list taken from cirlceRefreshList; hidden until the first non-empty page or an error
	 * with rows already shown makes it visible.
	 */
	private ListView circleListView;
	/** 所有圈子*/
	List<Circles> allCircles = new ArrayList<Circles>();
	/** 临时圈子*/
	List<Circles> temCircles = new ArrayList<Circles>();
	/**圈子对象*/
	Circles circle = new Circles();

	/** 圈子适配器*/
	RelateToMeListAdapter relateToMeListAdapter;

	/** 布局填充器*/
	LayoutInflater mInflater;
	/** 输入法管理*/
	InputMethodManager imm;
	/** 用户ID*/
	String userId;
	/** 用户名*/
	String userName;

	String defaultClientID = "";

	/** 页码与刷新标识*/
	int pageNo = 1;
	/**
	 * Set by pull-down and by a flagged onResume, so that the next non-empty page replaces
	 * allCircles instead of being appended; message 1000 clears it only in that non-empty case,
	 * and pull-up clears it before requesting.
	 */
	boolean isRerensh = false;

	/** 加载视图*/
	View progressView;
	/** 不同布局跳转Activity时的布局*/
	LinearLayout allLinearLayout;

	/** 格式化时间对象*/
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	View view;
	/** 重新加载布局*/
	RelativeLayout reloadLayout;
	/** 重新加载提示*/
	TextView reloadText;
	/**
	 * Confirm on this dialog deletes the comment whose id deleteComment stored; every
	 * comment-delete outcome message dismisses it.
	 */
	Dialog deleteDialog;
	View deleteDialogView;
	
	/**
	 * Outcome codes for circle deletion, sent by sendDeleteCirlceReq and handled in handler.
	 */
	public static final int CIRCLE_DELETE_SUCCESS=5001;
	public static final int CIRCLE_DELETE_FAILED=5002;
	public static final int CIRCLE_DELETE_EXCEPTION=5003;
	
	/**
	 * Outcome codes for comment deletion; unlike the circle codes, each of these also dismisses
	 * deleteDialog.
	 */
	public static final int COMMENT_DELETE_SUCCESS=5004;
	public static final int COMMENT_DELETE_FAILED=5005;
	public static final int COMMENT_DELETE_EXCEPTION=5006;

	/** 异步消息处理机制*/
	Handler handler = new Handler() {
		@SuppressWarnings("incomplete-switch")
		@Override
		public void handleMessage(android.os.Message msg) {
			// Codes 1000, 1001 and 1002 come from sendCirlcesReq for status "100", "200" and
			// anything else; 2001 is sent by every request method when isConnNet reports no
			// connection.
			switch (msg.what) {
			// temCircles is the page just parsed; with 10 rows already shown and a 10-row page 2
			// arriving, allCircles grows to 20, or to 10 if a refresh was pending and cleared the
			// old rows first.
			case 1000:
				if (temCircles != null && temCircles.size() > 0) {
					if (isRerensh) {
						allCircles.clear();
						isRerensh = false;
					}
					allCircles.addAll(temCircles);
					showSuccessView();
					circleListView.setVisibility(View.VISIBLE);
				} else {
					// A "100" reply that parses to no rows is treated as the end of the data.
					showToast("没有更多数据");
					showCourseNoData();
				}
				break;
			case 1001:
				showCourseNoData();
				break;
			case 1002:
				// Emptying temCircles keeps pageNo as is, so the next pull-up asks for the failed
				// page again.
				if (temCircles != null) {
					temCircles.clear();
				}
				if (allCircles.size() > 0) {
					circleListView.setVisibility(View.VISIBLE);
					showToast("数据异常");
				} else {
					circleListView.setVisibility(View.GONE);
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			// Without rows the reload panel carries the message; with rows only a toast appears
			// and the list stays visible.
			case 2001:
				if (allCircles.size() > 0) {
					circleListView.setVisibility(View.VISIBLE);
					
					showToast("网络不是很好，请稍后再试");
				} else {
					circleListView.setVisibility(View.GONE);
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			// updateCircles lets the adapter drop the deleted circle itself; clearing
			// Constants.isRefreshCircle keeps the next onResume from reloading the list.
			case CIRCLE_DELETE_SUCCESS:
				if (relateToMeListAdapter != null) {
					showToast("删除成功");
					Constants.isRefreshCircle=false;
					relateToMeListAdapter.updateCircles();
					if(relateToMeListAdapter.getCount()==0){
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
				
				
			// Same as circle success, but updateComments refreshes comment rows and the list is
			// never switched to the empty panel.
			case COMMENT_DELETE_SUCCESS:
				if (relateToMeListAdapter != null) {
					showToast("删除成功");
					Constants.isRefreshCircle=false;
					relateToMeListAdapter.updateComments();
				} else {
					showToast("删除失败");
				}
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
			
			// Runs after every message, delete outcomes included, so the spinner is hidden, the
			// update label is stamped with the current time and both pull directions are
			// re-enabled and marked complete.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			cirlceRefreshList.setPullLoadEnabled(true);
			cirlceRefreshList.setPullRefreshEnabled(true);
			cirlceRefreshList.onPullDownRefreshComplete();
			cirlceRefreshList.onPullUpRefreshComplete();
		};
	};

	/**
	 * Writes the current time as the "last updated" label of the pull header.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		cirlceRefreshList.setLastUpdatedLabel(text);
	}

	/**
	 * Zero yields an empty string; otherwise the "MM-dd HH:mm" format is used, so 5 March at 14:07
	 * becomes "03-05 14:07".
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	/**
	 * Creates the adapter over allCircles on the first non-empty page and only notifies it
	 * afterwards, so later pages must be added to allCircles itself rather than to a new list.
	 */
	private void showSuccessView() {
		// 初始化加载动态界面中的数据
		if (relateToMeListAdapter == null) {
			relateToMeListAdapter = new RelateToMeListAdapter(this, allCircles,
					imm, allLinearLayout, userId, userName);
			circleListView.setAdapter(relateToMeListAdapter);
		} else {
			relateToMeListAdapter.notifyDataSetChanged();
		}
		// 数据不足一页时移除底部加载视图
		if (relateToMeListAdapter.getCount() < 5) {
			// Under five rows the list cannot scroll, so the footer loader would never be reached
			// by a pull-up.
			cirlceRefreshList.removeFootView();
		}
	}
	/**
	 * Used for status "200" and for an empty "100" page: with rows already loaded only a toast is
	 * shown, otherwise the list is hidden and the reload panel invites a retry.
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
	 * The panel is clickable; onClick on layout_reload restarts loading from page 1.
	 */
	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before sendCirlcesReq, because the handler touches the list, progress
		// and reload views as soon as any result message arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relate_to_me);
		mInflater = LayoutInflater.from(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// userId goes into every request and, with userName, into the adapter when it is first
		// created.
		userId = getStringSharePreferences("settings", "userid");
		userName = getStringSharePreferences("settings", "username");

		initView();
		initDeleteDialog();

		sendCirlcesReq();
	}
	/**
	 * Binds the title, refresh list, progress view and reload panel; the list starts hidden and
	 * the progress view visible until the first result.
	 */
	private void initView() {
		((TextView) findViewById(R.id.textview_public_top_title)).setText("与我相关");
		allLinearLayout = (LinearLayout) findViewById(R.id.layout_location);
		// 初始化加载动态中的带表头和表尾的刷新控件
		cirlceRefreshList = (PullToRefreshListView) findViewById(R.id.listview_fragment_circle);
		cirlceRefreshList.setPullLoadEnabled(true);
		cirlceRefreshList.setScrollLoadEnabled(true);
		circleListView = cirlceRefreshList.getRefreshableView();
		circleListView.setVisibility(View.GONE);
		circleListView.setVerticalScrollBarEnabled(false);
		cirlceRefreshList.setOnRefreshListener(this);
		
		circleListView.setOnItemClickListener(this);

		circleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen, e.g. firstVisibleItem 3 plus
				// visibleItemCount 7 equals totalItemCount 10, and the footer is then removed.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					cirlceRefreshList.removeFootView();
				}
			}
		});


		// error_layout serves as the loading indicator; handler hides it after every message.
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
		// Preset text for the reload panel; showNoData replaces it with the text for each case.
		reloadText.setText("网络不是很好，请稍后再试");
	}
	
	/**
	 * 初始化dialog
	 */
	private void initDeleteDialog() {
	
		// Builds the comment-delete dialog once; both buttons route to onClick, where cancel
		// dismisses it and confirm starts the delete request.
		deleteDialogView=LayoutInflater.from(this).inflate(R.layout.dialog_delete_comment, null, false);
		TextView dialogPrice=(TextView) deleteDialogView.findViewById(R.id.dialog_price);
		Button confirmButton=(Button) deleteDialogView.findViewById(R.id.btn_dialog_buy_confirm);
		confirmButton.setOnClickListener(this);
		Button cancelButton=(Button) deleteDialogView.findViewById(R.id.btn_dialog_buy_cancel);
		cancelButton.setOnClickListener(this);
		deleteDialog=new Dialog(this,R.style.dialog);
		deleteDialog.setContentView(deleteDialogView);
		deleteDialog.setCancelable(false);
		// Touching outside the dialog dismisses it.
		deleteDialog.setCanceledOnTouchOutside(true);
		//设置宽度为屏幕的宽度
		WindowManager m=getWindowManager();
		Display d=m.getDefaultDisplay();//获取屏幕
		android.view.WindowManager.LayoutParams p=deleteDialog.getWindow().getAttributes();//获得对话框的属性
		// Widens the dialog to the full display width.
		p.width=d.getWidth();
		deleteDialog.getWindow().setAttributes(p);
	}

	/***
	 * 添加一些假数据
	 */
	private void initDatas() {
		
		// Builds five sample circles, each with seven praises and two comments, and puts them in a
		// new adapter over this local list, which is separate from allCircles.
		List<Circles> circles=new ArrayList<Circles>();
		for(int i=0;i<5;i++){
			Circles circle=new Circles();
			circle.setCircleInfoId(i+"");
			
			//发布者
			circle.setUserId(i+"");
			circle.setUserName("HeiGirl"+i);
			circle.setUserPhoto("http://img.zdnet.com.cn/3/522/liIXvDSkAeXKA.jpg?rand=104");
			
			//内容
			circle.setPraiseState("0");
			circle.setCommentNum("2");
			circle.setReleaseContent("今天天气不错哦");
			circle.setReleaseUrl("http://www.baidu.com");
			circle.setLinkTitle("如何保养自己");
			circle.setLinkPhoto("");
			//时间
			circle.setReleaseTime("2015年5月18日");
			
			circle.setPraiseNum("5");
			
			//图片
			List<CirclePic> picLists=new ArrayList<CirclePic>();
			circle.setCirclePics(picLists);
			//点赞列表
			List<CirclePraise> praiseLists=new ArrayList<CirclePraise>();
			for (int k = 0; k < 7; k++) {
				CirclePraise praise=new CirclePraise();
				praise.setPraiseUserId(k+"");
				praise.setPraiseUserName("坡上桑"+k);
				praiseLists.add(praise);
			}
			circle.setCirclePraises(praiseLists);
			
			//评论
			List<CircleComments> commentLists=new ArrayList<CircleComments>();
			for (int j = 0; j < 2; j++) {
				CircleComments comments=new CircleComments();
				comments.setCommentId(j+"");
				comments.setFromUserId(j+"");
				comments.setFromUserName("可可");
				comments.setToUserId("10");
				comments.setToUserName("小吴");
				comments.setFromComment("你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊你太吊");
				commentLists.add(comments);
			}
			circle.setCircleComments(commentLists);
			circles.add(circle);
		}
		relateToMeListAdapter = new RelateToMeListAdapter(this, circles, imm, allLinearLayout,userId,userName);
		circleListView.setAdapter(relateToMeListAdapter);
	}

	/**
	 * 发送获取圈列表请求
	 */
	private void sendCirlcesReq() {
		// Offline, 2001 is posted at once and no thread is started.
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The page only advances when the previous page brought rows; pull-down,
					// reload and flagged resume clear temCircles first, so they send page 1, while
					// a pull-up after a 10-row page 1 sends page 2.
					if (temCircles != null && temCircles.size() > 0) {
						pageNo++;
					}
					params.add(new BasicNameValuePair("params", initParams(
							userId, pageNo, "android")));

					// The request runs on this worker thread; only message codes cross to the main
					// thread.
					String result = HttpPostHelper.download(
							"getJionCircleList", params);

					// An empty reply, unparsable JSON and any status other than "100" or "200" all
					// end as message 1002.
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								if (temCircles != null) {
									temCircles.clear();
								}
								// Replaces the reference with a freshly parsed list that handler
								// reads when message 1000 arrives.
								temCircles = circle.toParseList(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								if (temCircles != null) {
									temCircles.clear();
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
				};
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * 组装获取圈列表参数
	 * 
	 * @param userId
	 * @param pageNo
	 * @param mobileType
	 * @return
	 */
	private String initParams(String userId, int pageNo, String mobileType) {
		// All fields travel as one JSON string in the single "params" form value; a failed put is
		// only logged, so the string holds whatever was added before it.
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("pageNo", pageNo);
			object.put("versionIdentifiers",
					getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	

	@Override
	public void onClick(View v) {
		// Reload empties both lists and restarts at page 1 so stale rows never mix with the new
		// first page.
		switch (v.getId()) {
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
	
		case R.id.btn_dialog_buy_confirm:
			// The dialog stays open here; the comment-delete outcome message dismisses it.
			sendDeleteCirlceCommentReq();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	/**
	 * Marks a refresh so the next non-empty page replaces the shown rows instead of being
	 * appended.
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		isRerensh = true;
		if (temCircles != null) {
			temCircles.clear();
		}
		sendCirlcesReq();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Leaves pageNo and temCircles as they are, so sendCirlcesReq advances the page when the
		// last one had rows.
		isRerensh = false;
		sendCirlcesReq();
	}


	/***
	 * 点赞
	 */
	public int sendCircleLike(String type, String circleInfoId) {

		// Returns 100 for status "100", 200 for "200", 1 when offline and 0 for "-100", any other
		// status, an empty reply or bad JSON; the HTTP call runs on whatever thread calls this
		// method.
		int returnResult = 0;
		if (isConnNet(this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("params", initLikesParams(type,
					userId, circleInfoId, "android")));

			String result = HttpPostHelper
					.download("sendCirclePraise", params);
			if (!StringHelper.isNullOrEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("status");
					if (!StringHelper.isNullOrEmpty(code)
							&& code.equals("100")) {
						returnResult = 100;
						Log.i("aaa", "bbb");
					} else if (!StringHelper.isNullOrEmpty(code)
							&& code.equals("200")) {
						returnResult = 200;
					} else if (!StringHelper.isNullOrEmpty(code)
							&& code.equals("-100")) {
						returnResult = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			returnResult = 1;
		}
		return returnResult;
	}

	/**
	 * Builds the like request as a JSON string of type, userId, circleInfoId and mobileType.
	 */
	private String initLikesParams(String type, String userId,
			String circleInfoId, String mobileType) {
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

	/***
	 * 发表评论
	 */
	public int sendCircleComment(String circleInfoId, String toUserId,
			String commentContent) {

		// Uses the same result numbers as sendCircleLike; on "100" it also hands the new commentId
		// from the reply's "result" object to the adapter.
		int returnResult = 0;
		if (isConnNet(this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("params", initCommentParams(
					circleInfoId, userId, toUserId, commentContent, "android")));

			String result = HttpPostHelper.download("sendCircleComment", params);
			if (!StringHelper.isNullOrEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("status");
					if (!StringHelper.isNullOrEmpty(code)
							&& code.equals("100")) {
						// getJSONObject throws when "result" is absent from a "100" reply. In that
						// case the method returns 0.
						JSONObject object=jsonObject.getJSONObject("result");
						relateToMeListAdapter.setCommentSuccessId(object.optString("commentId"));
						returnResult = 100;
					} else if (!StringHelper.isNullOrEmpty(code)
							&& code.equals("200")) {
						returnResult = 200;
					} else if (!StringHelper.isNullOrEmpty(code)
							&& code.equals("-100")) {
						returnResult = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			returnResult = 1;
		}
		return returnResult;
	}

	/**
	 * fromUserId is always the signed-in userId passed by sendCircleComment.
	 */
	private String initCommentParams(String circleInfoId,
			String fromUserId, String toUserId, String commentContent,
			String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("circleInfoId", circleInfoId);
			object.put("fromUserId", fromUserId);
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
				// Constants.isRefreshCircle is a shared flag; when set, the list is reloaded from
				// page 1 and replaces the current rows, with the spinner shown only if nothing is
				// displayed yet.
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
					// Clearing temCircles keeps sendCirlcesReq from advancing pageNo past 1.
					temCircles.clear();
					sendCirlcesReq();
				}
				// Page tracking starts here and is ended in onPause under the same page name.
				MobclickAgent.onResume(this);
				MobclickAgent.onPageStart("与我相关");
			}
	@Override
	protected void onPause() {
		// Ends the analytics page opened in onResume.
		super.onPause();
		MobclickAgent.onPageEnd("与我相关");
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * Id read by the delete thread; deleteCircle sets it just before starting the request.
	 */
	String circleInfoId="";
	
	/**
	 * Status "100" posts success and "200" failure; any other status, an empty reply or bad JSON
	 * posts the exception code.
	 */
	private void sendDeleteCirlceReq() {
        if (isConnNet(this)) {
            new Thread() {
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("params", initDeleteCircleParams(circleInfoId,"android")));
                    String result = HttpPostHelper.download("sendDelCircleInfo", params);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("status");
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
                                handler.sendEmptyMessage(CIRCLE_DELETE_EXCEPTION);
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
            handler.sendEmptyMessage(2001);
        }
    }
	
	 /**
	  * Builds the circle delete request as a JSON string of circleInfoId and mobileType.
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
	
	/***
	 * 删除动态
	 * @param circleInfoIds
	 */
	public void deleteCircle(String circleInfoIds) {
		// The field must be set before the thread starts, because the thread reads circleInfoId
		// rather than a parameter.
		circleInfoId=circleInfoIds;
		sendDeleteCirlceReq();
	}
	
	/**
	 * Shows the shared dialog; the comment it will delete is whatever deleteComment stored last.
	 */
	public void showDeleteDialog() {
		deleteDialog.show();
		
	}
	
	/**
	 * Id read by the comment-delete thread; set by deleteComment and still empty if confirm is
	 * pressed before any call to it.
	 */
	String commentId="";
	/**
	 * Maps statuses like sendDeleteCirlceReq but posts the comment codes, each of which also
	 * dismisses deleteDialog.
	 */
	private void sendDeleteCirlceCommentReq() {
        if (isConnNet(this)) {
            new Thread() {
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("params", initDeleteCircleCommentParams(commentId,"android")));
                    String result = HttpPostHelper.download("sendDelCircleComment", params);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("status");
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
                                handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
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
            handler.sendEmptyMessage(2001);
        }
    }
	
	 /**
	  * Builds the comment delete request as a JSON string of commentId and mobileType.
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
	
	public void deleteComment(String commentIds) {
		// Only records the id; the request starts when the dialog's confirm button is clicked.
		commentId=commentIds;
	}

    /**
     * 返回
     */
    public void finishActivity(View view) {
        // overridePendingTransition right after finish applies the left-slide animations to this
        // exit.
        finish();
        overridePendingTransition(R.anim.finish_left_in,
                R.anim.finish_left_out);
    }
}
