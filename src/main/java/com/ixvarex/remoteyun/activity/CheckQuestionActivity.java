/*
 * Shows one question with its publisher header and a pull-to-refresh list of replies, and lets the
 * user post a reply, like or dislike a reply, and, as publisher, open or close the question. Every
 * network call runs on a new Thread that posts a JSON "params" form field to a named endpoint
 * through HttpPostHelper and reports only a message code to the handler, which updates views on
 * the thread that created the activity. Paging state is shared between the two sides: the worker
 * reads and writes pageNo and replyLists, while the handler appends replyLists to allLists, the
 * list the adapter shows. openState, type, replyId, p and liketype are set before a request starts
 * and read again when its result arrives.
 */
package com.ixvarex.remoteyun.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.QuestionDetailAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.ProblemReply;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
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
 * 查看问题页面
 * "查看问题"页面的Activity
 */
public class CheckQuestionActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Message codes for the open/close result; they share the handler's switch with the literal
	 * codes 0, 1, 2, 1000–1002, 1004 and 2001, so a new code must not reuse any of those values.
	 */
	private final int OPEN_SUCCESS = 5021;// 成功
	private final int OPEN_EXCEPTION = 5022;// 错误
	/**
	 * Like/dislike result codes; the failure path, and the success path once the adapter exists,
	 * schedule message 0 ten seconds later to re-enable liking.
	 */
	private final int LIKE_SUCCESS = 5031;// 成功
	private final int LIKE_EXCEPTION = 5032;// 错误
	
	
	/*顶部栏*/
	private TextView mTopTitleText = null;// 顶部栏文本
	
	/*楼主*/
	private ImageView hostHead = null;// 用户头像
	private TextView question_comment_user_name;// 用户名字
	private TextView question_comment_content;// 问题标题
	private TextView question_comment_date;// 发布时间
	private TextView question_comment_answer_count;// 该问题的回复数量
	
	/**上面传过来的参数**/
	private Bundle bundle = null;// 承载上个页面的参数的对象
	/**
	 * Filled from the launching Intent's extras in onCreate; a key absent from a non-null bundle
	 * leaves its field null rather than empty.
	 */
	private String problemId = "";// 问题ID
	private String problemTitle = "";// 问题标题
	private String problemTime = "";// 发布时间
	private String replyNumber = "";// 回复数量
	private String releaseId = "";// 发布人ID
	private String releaseName = "";// 发布人名字
	private String releasePhoto = "";// 发布人图像地址
	/**
	 * "1" is treated as closed: the reply bar is hidden and the publisher's toggle reads 打开; any
	 * other value, including empty, is treated as open.
	 */
	private String openState = "";// 打开状态
	
	/**自定义的XListView**/
	XListView answerListView;// 回复列表
	/**
	 * Set by onRefresh so the next successful page replaces allLists instead of being appended;
	 * cleared once that page is applied.
	 */
	boolean isRerensh = false;// 是否是刷新，是为true，否则为false，初始默认为false
	boolean isFirstLoad = true;// 是否是第一次加载，初始默认为是，即为true
	
	
	
	/**
	 * Holds only the most recently fetched page; the worker in sendReplyReq reassigns it with the
	 * parsed result and the handler copies it into allLists.
	 */
	private List<ProblemReply> replyLists = new ArrayList<ProblemReply>();// 存放查看问题数据的集合
	/**
	 * The adapter is built on this very list, so positions reported by the adapter index into it.
	 */
	private List<ProblemReply> allLists = new ArrayList<ProblemReply>();// 存放所有的查看问题数据的集合
	
	QuestionDetailAdapter adapter;// 问题列表适配器
	
	
	//回复
	private TextView openStateText;// 关闭(开启)
	private View view_submit;// 发表回复
	private EditText edittext_reply;// 回复内容输入框
	private Button submit_reply;// 提交按钮
	private String userId = "";// 用户ID
	private String replyConent = "";// 回复内容
	/**
	 * Chosen from openState just before sendOpenProblemReq and read again in
	 * OPEN_SUCCESS/OPEN_EXCEPTION to pick the toast and the new state.
	 */
	private String type = "";// 打开(关闭)类型，0--关闭，1--打开
	private String replyId = "";// 回复id
	private String liketype = "";// 回复赞或否的类型
	/**
	 * Like/dislike throttle: cleared when a request is sent and set back only by message 0, posted
	 * ten seconds after the result.
	 */
	boolean isLikeClick = true;
	
	private View errorView;// 错误布局view
	private TextView errorTitle;// 错误布局title
	private ProgressBar errorProgress;// 错误布局progress
	RelativeLayout reloadLayout;// 错误布局中的重新加载
	TextView reloadText;// 重新加载中的摘要文本
	DisplayImageOptions options;// 异步加载头像
	
	
	/**
	 * Index into allLists captured when a like/dislike button is tapped; LIKE_SUCCESS bumps the
	 * count on this item.
	 */
	int p = -1;// 要进行赞或否的条目位置
	/**
	 * Runs on the thread that created the activity; after any code it also hides the error layout,
	 * re-enables both pull directions and ends the list's refresh/load animation.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case OPEN_SUCCESS:
				dismissLoadingDialog();
				// type "0" meant a close request, so success flips openState to "1" and hides the
				// reply bar; otherwise the question was reopened and the bar shows again.
				if(type.equals("0")){
					showToast("关闭成功");
					openStateText.setText("打开");
					openState = "1";
					view_submit.setVisibility(View.GONE);
				}else{
					showToast("打开成功");
					openStateText.setText("关闭");
					openState = "0";
					view_submit.setVisibility(View.VISIBLE);
				}
				break;
				
			case OPEN_EXCEPTION:
				dismissLoadingDialog();
				if(type.equals("0")){
					showToast("关闭失败");
				}else{
					showToast("打开失败");
				}
				
				break;

			// 点赞成功
			case LIKE_SUCCESS:
				dismissLoadingDialog();
				if (adapter != null) {
					ProblemReply replyItem = allLists.get(p);
					if (liketype.equals("0")) {
						// Counts are stored as strings; null or empty counts as 0, so "" becomes
						// "1" and "4" becomes "5". A non-empty value must be a decimal integer for
						// Integer.parseInt.
						String likeCount = replyItem.getLikeNumber();
						replyItem
								.setLikeNumber(""
										+ (Integer.parseInt(StringHelper
												.isNullOrEmpty(likeCount) ? "0"
												: likeCount) + 1));
					} else {
						String hateCount = replyItem.getHateNumber();
						replyItem
								.setHateNumber(""
										+ (Integer.parseInt(StringHelper
												.isNullOrEmpty(hateCount) ? "0"
												: hateCount) + 1));
					}
					adapter.notifyDataSetChanged();
					// Liking becomes possible again ten seconds later through message 0.
					handler.sendEmptyMessageDelayed(0, 10 * 1000);
				}

				break;
			// 点赞失败
			case LIKE_EXCEPTION:
				dismissLoadingDialog();
				handler.sendEmptyMessageDelayed(0, 10 * 1000);
				break;
			// Ends the ten-second like cooldown.
			case 0:
				isLikeClick = true;
				break;

			case 1:// 提交成功
				dismissLoadingDialog();
				// Sets a shared flag in Constants by whether the replier is the question's
				// publisher; both flags are reset in onCreate and by codes 2 and 1004.
				if(userId.equals(releaseId)){
					Constants.ISMYREPLY = true;
				}else {
					Constants.ISREPLY = true;
				}
				showToast("提交成功");
				edittext_reply.setText("");
				// 刷新
				pageNo = 1;
				allLists.clear();
				replyLists.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				sendReplyReq();
				// 回答数加一
				replyNumber = "" + (Integer.parseInt(StringHelper.isNullOrEmpty(replyNumber) ? "0" : replyNumber) + 1);
				question_comment_answer_count.setText("回答：" + replyNumber);
				break;
			case 2:// 提交失败
				dismissLoadingDialog();
				Constants.ISREPLY = false;
				Constants.ISMYREPLY = false;
				showToast("提交失败");
				break;
			case 1004:
				dismissLoadingDialog();
				Constants.ISREPLY = false;
				Constants.ISMYREPLY = false;
				showToast("网络异常");
				break;
				
			case 1000:  // 显示成功
				// Reached after server status "100"; an empty parsed page is reported as no more
				// data instead of being appended.
				if (replyLists != null && replyLists.size() > 0) {
					if (isRerensh) {
						allLists.clear();
						isRerensh = false;
					}
					// 条目集合添加数据
					allLists.addAll(replyLists);
					showSuccessView();
				} else {
					showToast("没有更多数据");
					showNoData();
				}
				break;
				
			case 1001:  // 没有数据
				showNoData();
				break;
			case 1002:  // 数据异常
				// With replies already shown only a toast appears; with none, the reload panel
				// shows the message so the user can retry.
				if(allLists.size()>0){
					showToast("数据异常");
				}else{
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			case 2001:  // 网络异常
				if(allLists.size()>0){
					showToast("网络不是很好，请稍后再试");
				}else{
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			}
			// 隐藏错误布局
			errorView.setVisibility(View.GONE);
			// 上拉刷新，下拉加载可用
			answerListView.setPullRefreshEnable(true);
			answerListView.setPullLoadEnable(true);
			onLoad();
		}
	};
	/**
	 * Replaces the middle four characters of an 11-character publisher name in initView.
	 */
	String secretStr = "****";// 对手机号进行隐藏显示的字符串
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加该activity
		WeiKeApplication.getInstance().addActivity(this);
		Constants.ISREPLY = false;
		Constants.ISMYREPLY = false;
		setContentView(R.layout.activity_check_question);
		
		options = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.menu_head_portrait)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.menu_head_portrait)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.menu_head_portrait)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 是否设置为圆角，弧度为多少
				.displayer(new RoundedBitmapDisplayer(300))
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				 // 是否考虑EXIF参数[旋转角度，照片方向等]
				.considerExifParams(true)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建对象
		// The current user's id from the "settings" preferences; compared with releaseId to decide
		// whether the open/close toggle is shown and which reply flag is set.
		userId = getStringSharePreferences("settings", "userid");
		bundle = getIntent().getExtras();
		// Without extras every question field keeps its empty default, so requests go out with an
		// empty problemId.
		if(bundle!=null){
			problemId = bundle.getString("problemId");
			problemTitle = bundle.getString("problemTitle");
			problemTime = bundle.getString("problemTime");
			replyNumber = bundle.getString("replyNumber");
			releaseId = bundle.getString("releaseId");
			releaseName = bundle.getString("releaseName");
			releasePhoto = bundle.getString("releasePhoto");
			openState = bundle.getString("openState");
		}
		// Error views are looked up first because every handler message touches them;
		// initSubmitReply runs before initView, which sets view_submit's visibility; the first
		// page request is sent only once all views exist.
		initIncludeErrorView();
		initSubmitReply();
		initView();
		sendReplyReq();
	}
	
	
	// 初始化回复
	private void initSubmitReply(){
		view_submit = findViewById(R.id.view_submit);
		edittext_reply = (EditText) findViewById(R.id.edittext_reply);
		submit_reply = (Button) findViewById(R.id.submit_reply);
		submit_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimmed so a reply of only spaces fails the empty check; the trimmed text stays
				// in replyConent for the worker thread to read.
				replyConent = edittext_reply.getText().toString().trim();
				if(StringHelper.isNullOrEmpty(replyConent)){
					showToast("回复不能为空");
				}else{
					sendReplyContentReq();
				}
				
			}
		});
	}

	/**初始化异常显示的View**/
	private void initIncludeErrorView() {
        /**异常错误页面**/
		errorProgress = (ProgressBar) findViewById(R.id.error_progress);
		errorTitle = (TextView) findViewById(R.id.error_tip_tv);
		errorView = findViewById(R.id.error_layout);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		// 隐藏重新加载
        reloadLayout.setVisibility(View.GONE);
        // Retry tap from the reload panel: shows the error layout again and repeats the list
        // request with the current paging state.
        reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				// 发送网络请求
				sendReplyReq();
			}
		});
	}
	/**初始化各种View**/
	private void initView() {
        /**顶部栏**/
        mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);// 顶部栏文本
        mTopTitleText.setText("查看问题");
        openStateText = (TextView) findViewById(R.id.title_right_tv);
        
        if(userId.equals(releaseId)){
        	openStateText.setVisibility(View.VISIBLE);
        }else{
        	openStateText.setVisibility(View.GONE);
        }
        
        if("1".equals(openState)){
        	openStateText.setText("打开");
        	view_submit.setVisibility(View.GONE);
        }else{
        	openStateText.setText("关闭");
        	view_submit.setVisibility(View.VISIBLE);
        }
        openStateText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A closed question ("1") sends type "1" to reopen it; any other state sends "0"
				// to close it.
				if("1".equals(openState)){
					type = "1";
				}else{
					type = "0";
				}
			    sendOpenProblemReq();
				
			}
		});
        
        
        hostHead = (ImageView) findViewById(R.id.question_comment_user_head);// 用户头像
        ImageLoader.getInstance().displayImage(releasePhoto, hostHead, options);
        question_comment_user_name = (TextView) findViewById(R.id.question_comment_user_name);// 用户名字
        question_comment_content = (TextView) findViewById(R.id.question_comment_content);// 问题标题
        question_comment_date = (TextView) findViewById(R.id.question_comment_date);// 发布时间
        question_comment_answer_count = (TextView) findViewById(R.id.question_comment_answer_count);// 该问题的回复数量
        
        
	// An 11-character name is masked like a phone number: "abcdefghijk" shows as "abc****hijk"
	// (indexes 0–2, the mask, then index 7 onward).
	if(releaseName.length()==11){
			// 隐藏手机号中间四位
			question_comment_user_name.setText(releaseName.substring(0, 3) + secretStr + releaseName.substring(7));
		}else{
			question_comment_user_name.setText(releaseName);
		}
		question_comment_content.setText(problemTitle);// 问题标题
		question_comment_date.setText(DateUtils.friendly_time(problemTime));// 发布时间
		question_comment_answer_count.setText("回答：" + (StringHelper.isNullOrEmpty(replyNumber) ? "0" : replyNumber));// 该问题的回复数量
		
	    /**上下拉XListView**/
		answerListView = (XListView) findViewById(R.id.listview_activity_check_question);
		// Pull-to-load is turned on here; the activity itself receives onRefresh and onLoadMore.
		answerListView.setPullLoadEnable(true); 
		answerListView.setXListViewListener(this);
	}
	
	/**通用点击事件**/
	public void finishActivity(View view){
        // Public with a View parameter, the signature Android needs for an XML onClick handler;
        // closes the screen with the left-slide finish animation.
        CheckQuestionActivity.this.finish();
        overridePendingTransition(R.anim.finish_left_in,R.anim.finish_left_out);
	}
	
	/**添加回复**/
    ProblemReply custom = new ProblemReply();
	/**
	 * Last page the server accepted; the worker writes it back only on status "100" or "200", so a
	 * failed request leaves it unchanged and the same page is asked for again.
	 */
	int pageNo = 1;// 页码
	@Override
	public void onRefresh() {
		// Clearing replyLists makes the worker request page 1 rather than pageNo + 1; allLists
		// stays on screen until the new page arrives and isRerensh tells the handler to replace
		// it.
		isRerensh = true;
		pageNo = 1;// 页码
		replyLists.clear();
		sendReplyReq();
		if (adapter != null) {
			// Clears the adapter's like type and selected position before redrawing.
			adapter.setLikeType("");
			adapter.setP(-1);
			adapter.notifyDataSetChanged();
		}
		// 上拉刷新，下拉加载不可用
		answerListView.setPullRefreshEnable(false);
		// Both pull directions stay off until the handler processes its next message.
		answerListView.setPullLoadEnable(false);
	}

	@Override
	public void onLoadMore() {
		// pageNo is kept; because replyLists still holds the last page, the worker asks for pageNo
		// + 1.
		sendReplyReq();
		isRerensh = false;
		if (adapter != null) {
			adapter.setLikeType("");
			adapter.setP(-1);
			adapter.notifyDataSetChanged();
		}
		// 上拉刷新，下拉加载不可用
		answerListView.setPullRefreshEnable(false);
		answerListView.setPullLoadEnable(false);
	}
	
	// 有数据
	private void showSuccessView() {
		if(adapter == null){
			// Created once around allLists itself, so later appends only need
			// notifyDataSetChanged.
			adapter = new QuestionDetailAdapter(this, allLists);
			adapter.setLouId(releaseId);
			answerListView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
        // Fewer than 10 displayed replies hides the load-more footer; 10 or more shows it.
        if (adapter.getCount()<10) {
        	answerListView.setFootViewVisible(false);
        } else {
        	answerListView.setFootViewVisible(true);
        }
         // The like listener is attached again on every successful load, replacing the previous
         // one; taps on a closed question only show a toast.
         adapter.setLikeItemClickListener(new QuestionDetailAdapter.onClickLikeListener() {
			
			@Override
			public void onSubItemClick(View v, int position) {
				 // replyId and p are kept in fields because the worker thread and LIKE_SUCCESS
				 // read them after this returns.
				 replyId = allLists.get(position).getReplyId();// 回复id
				 p = position;
				 if("1".equals(openState)){
					 showToast("该问题已关闭，请参与其他问题吧！");
				 }else{
					 switch (v.getId()) {
					 case R.id.question_comment_like_count:
						 if (isLikeClick) {
							 liketype = "0";
							 sendlikeOrNoReq();
							 isLikeClick = false;
						 } else {
							 showToast("您点的太快的，休息一下吧");
						 }
						 break;

					 case R.id.question_comment_hate_count:
						 if (isLikeClick) {
							 liketype = "1";
							 sendlikeOrNoReq();
							 isLikeClick = false;
						 } else {
							 showToast("您点的太快的，休息一下吧");
						 }
						 break;
					 }
				 }
			}
		});
        
        errorView.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
	}
	
	// 暂无数据
	private void showNoData() {
		// With replies already listed this is only a toast; otherwise the reload panel shows the
		// empty-state text.
		if(allLists != null && allLists.size()>0){
			showToast("没有更多数据");
		}else{
			showNoData("暂时没有人回答");
		}
	}
	// 暂无数据
    private void showNoData(String text) {
		// The reload panel serves as both empty and error state, and tapping it retries the
		// request.
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}
	

	// 加载数据完成
	private void onLoad() {
		// 结束刷新和加载更多
		answerListView.stopRefresh();
		answerListView.stopLoadMore();
		// Stamps the list header with the current time, formatted as yyyy-MM-dd HH:mm.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		answerListView.setRefreshTime(mSimpleDateFormat.format(new Date()));
	}
	
	
	/** 访问网络获取查看问题数据**/
	private void sendReplyReq() {
		if (isConnNet(this)) {
			if (pageNo == 1 && isFirstLoad) {
				isFirstLoad = false;
			}
	        /**线程请求**/
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// 重新设置加载的页码
					int page = pageNo;
					if (replyLists != null && replyLists.size() > 0) {
						page++;
					}
					// The user id sent for the reply list is always "0".
					params.add(new BasicNameValuePair("params", initParams("0", problemId, page,"android")));
					
					String result = HttpPostHelper.download("getProblemReplyList", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String status = json.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								pageNo = page;
								if (replyLists != null) {
									replyLists.clear();
								}
								// custom is a ProblemReply used only for toParse, which turns the
								// whole response into this page's reply list.
								replyLists = custom.toParse(result);
								handler.sendEmptyMessage(1000);// 有数据
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								pageNo = page;
								if (replyLists != null) {
									replyLists.clear();
								}
								// Status "200" still advances pageNo and empties replyLists, so
								// the next request asks for that same page number again.
								handler.sendEmptyMessage(1001);// 无数据
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								// Status "-100" and any other status both end as code 1002,
								// leaving pageNo untouched.
								handler.sendEmptyMessage(1002);// 异常
							} else {
								handler.sendEmptyMessage(1002);// 异常
							}
						} catch (JSONException e) {
							e.printStackTrace();
			                // An unparsable body and an empty body are both reported as network
			                // trouble (2001).
			                handler.sendEmptyMessage(2001);// URL加载异常
						}
					} else {
						handler.sendEmptyMessage(2001);// URL加载异常
					}
				}
            
			}.start();
			
		} else {
			handler.sendEmptyMessage(2001);
		}
	
	}
	
	/** 访问网络初始化参数**/
	private String initParams(String userId, String problemId,
			int pageNo,String mobileType) {
		// Builds the single JSON string sent as the form field "params"; a JSONException only
		// prints its trace and the partly filled object is still returned.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("problemId", problemId);
			json.put("pageNo", pageNo);
			json.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	};
	
	/** 发送回复内容
	 * problemId 问题id
	 * userId 用户id
	 * replyInfo 回复内容
	 **/
	private void sendReplyContentReq() {

		if (isConnNet(this)) {
				showLoadingDialog("正在提交...");
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// userId, problemId and replyConent are read from fields when the thread runs,
					// not copied at the tap.
					params.add(new BasicNameValuePair("params", initReplyParams(userId,
							problemId, replyConent, "android")));
					
					
					String result = HttpPostHelper.download("sendReleaseReply", params);
					
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String status = json.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								// Only status "100" counts as success; any other status or a parse
								// error is code 2, while an empty body is 1004.
								handler.sendEmptyMessage(1);// 提交成功
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								handler.sendEmptyMessage(2);// 提交失败
							} else {
								handler.sendEmptyMessage(2);// 提交失败
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);// 提交失败
						}
					} else {
						handler.sendEmptyMessage(1004);// 网络异常
					}
				}

			}.start();

		} else {
			handler.sendEmptyMessage(1004);// 网络异常
		}

	}

	/** 访问网络初始化参数**/
	private String initReplyParams(String userId, String problemId,
			String replyInfo,String mobileType) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("problemId", problemId);
			json.put("replyInfo", replyInfo);
			// The user name is read from the "settings" preferences each time a request is built.
			json.put("userName", getStringSharePreferences("settings", "username"));
			json.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	};

	
	/** 打开关闭问题 
	 * userId 用户id
	 * problemId 问题id
	 * type 打开(关闭)类型，0--关闭，1--打开
	 * */
	private void sendOpenProblemReq(){
		if (isConnNet(this)) {
			// A bad status or parse error posts OPEN_EXCEPTION, but no connection or an empty body
			// posts 1004, which only shows 网络异常 and leaves openState as it was.
			showLoadingDialog("正在提交...");
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initOpenParams(userId, problemId,
							type, "android")));

					String result = HttpPostHelper.download("sendOpenProblem", params);
					
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String status = json.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								handler.sendEmptyMessage(OPEN_SUCCESS);// 成功
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								handler.sendEmptyMessage(OPEN_EXCEPTION);// 错误
							} else {
								handler.sendEmptyMessage(OPEN_EXCEPTION);// 错误
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(OPEN_EXCEPTION);// 错误
						}
					} else {
						handler.sendEmptyMessage(1004);// 网络异常
					}
				}

			}.start();

		} else {
			handler.sendEmptyMessage(1004);// 网络异常
		}
		
	}
	
	
	/** 访问网络初始化参数**/
	private String initOpenParams(String userId, String problemId,String type,String mobileType) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("problemId", problemId);
			json.put("type", type);
			json.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	};
	
	
	
	/** 赞或否 
	 * userId 用户id
	 * replyId 回复id
	 * type 赞或否的类型
	 * */
	private void sendlikeOrNoReq(){
		if (isConnNet(this)) {
			// Every failure path ends with message 0 ten seconds later so liking resumes; for
			// LIKE_EXCEPTION the handler schedules it itself.
			showLoadingDialog("正在提交...");
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initlikeOrNoParams("0", replyId,// 用户Id 固定传0
							liketype, "android")));

					String result = HttpPostHelper.download("sendIsLikeReply", params);
					
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String status = json.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								handler.sendEmptyMessage(LIKE_SUCCESS);// 成功
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								handler.sendEmptyMessage(LIKE_EXCEPTION);// 错误
							} else {
								handler.sendEmptyMessage(LIKE_EXCEPTION);// 错误
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(LIKE_EXCEPTION);// 错误
						}
					} else {
						handler.sendEmptyMessage(1004);// 网络异常
						// This path schedules the cooldown end itself, since code 1004 in the
						// handler does not.
						handler.sendEmptyMessageDelayed(0, 10 * 1000);
					}
				}

			}.start();

		} else {
			handler.sendEmptyMessage(1004);// 网络异常
			handler.sendEmptyMessageDelayed(0, 10 * 1000);
		}
	}
	
	
	/** 访问网络初始化参数**/
	private String initlikeOrNoParams(String userId, String replyId,String liketype,String mobileType) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("replyId", replyId);
			json.put("type", liketype);
			json.put("userName", getStringSharePreferences("settings", "username"));
			json.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	};
	
	protected void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause so the visit is counted
		// as one pair.
		MobclickAgent.onPageStart("查看问题详情"); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查看问题详情"); //保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
    MobclickAgent.onPause(this);
	}
}
