/*
 * Shows one news item: it reads the item id from the launching intent, fetches its details on a
 * background thread, and shows the body and comments as two pages of a pager. Worker threads never
 * touch views; each turns the server's "status" field into a message code for mHandler, which
 * updates the UI on the thread that created it. Posting a comment, sharing to the in-app circle
 * and reporting a finished share use the same thread-plus-handler path. Details must load before
 * sharing works, because that step fills shareData and the share template. User fields are re-read
 * from the "settings" preferences on every resume.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.YtCore;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;
import cn.bidaround.ytcore.util.YtToast;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.BaseFragmentActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.Customs;
import com.ixvarex.remoteyun.bean.NewsDetail;
import com.ixvarex.remoteyun.fragment.newsdetails.NewsCommentsFragment;
import com.ixvarex.remoteyun.fragment.newsdetails.NewsContentFragment;
import com.ixvarex.remoteyun.widget.button.ActionSheetTwo;
import com.ixvarex.remoteyun.widget.toast.MyToast;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, ActionSheetTwo.OnActionSheetSelected, DialogInterface.OnCancelListener {
	/**
	 * Broadcast action sent after a comment is accepted, so other components listening for it can
	 * refresh.
	 */
	public static final String COMMENT_SUCCESS_01 = "com.ixvarex.wky.comment";
	/**
	 * Message codes for mHandler from the comment request. Response status "100" maps to success,
	 * "200" to failed, "300" to sensitive words, and anything else to exception.
	 */
	public final int COMMENT_SUCCESS = 0;
	public final int COMMENT_FAILED = 1;
	public final int COMMENT_EXCEPTION = 2;
	/**
	 * Posted by sendShareNewsReq. mHandler has no case for these codes, so they reach default,
	 * which only hides the progress view.
	 */
	public static final int NEWS_SHARED_SUCCESS = 201;
	public static final int NEWS_SHARED_FAILED = 202;
	public final int COMMENT_KEYWORDS = 300;
	/**
	 * Fallback share image, used when the news logo is empty or is not a .jpg or .png path.
	 */
	private static final String IMAGEURL = "http://www.news-portal.example:80/images/logo.png";
	private TextView mTopTitleText = null;
	/**
	 * Passed to YtTemplate both at construction and in showTemplate.
	 */
	private boolean usePointSys = false;
	/**
	 * When true, the share popup is dismissed as a share starts; the field keeps its initial true
	 * value here.
	 */
	private boolean isShowSharePop = true;
	/** 新闻资讯页面中需要的view、变量等 */
	ViewPager pagerMain;
	TextView newsTitleText;
	TextView newsFromText;
	TextView newsPublishTime;
	TextView newsCommentCountText;
	ProgressBar progressBar;
	TextView progressTitle;
	EditText editComment;
	Button btnComment;
	ImageView shareView;

	View progressView;
	RelativeLayout reloadLayout;
 	TextView reloadText;

	/**
	 * Filled from the intent extra "informationId" in initView; if it is empty, no detail request
	 * is made.
	 */
	String newsId = "";
	/**
	 * Set from the loaded details in the 1000 handler case and handed to the content page's
	 * arguments.
	 */
	String newsUrl = "";// H5
	NewsDetail newsDetail = new NewsDetail();
	/**
	 * "0" stands for no logged-in user; initUserDatas stores "0" when the preference is empty, and
	 * the comment and circle paths check for it.
	 */
	String userId = "";
	String customerId = "";
	private String customName = "";
	/**
	 * Set from the server's comment number when details load, then raised by one for each accepted
	 * comment.
	 */
	int commentCount = 0;
	String strPublishTime = "";
	String newsBrief = "";
	String newsLogo = "";
	String newsTitle = "";
	/**
	 * Read from the edit box on the UI thread just before sendNewsCommentReq, whose worker thread
	 * then reads this field.
	 */
	String commentContent;
	MyToast myToast;
	InputMethodManager inputMethodManager;
	String username;

	NewsContentFragment contentFragment;
	NewsCommentsFragment commentFragment;

	/**
	 * Stays null until the details load, so the share button shows an error toast until then.
	 */
	private ShareData shareData;
	private String sendType = "1";
	/**
	 * releaseContent and linkTitle start as the plain title and are URL-encoded only in the
	 * circle-share branch of onActionClick; these fields become parts of the circle post.
	 */
	private String releaseContent = "";
	private String releaseUrl = "";
	private String linkTitle = "";
	private String linkPhoto = "";
	public final int SHARE_SUCCESS = 9001;
	public final int SHARE_FAILED = 9002;
	YtCore ytCore;
	private YtTemplate template;
	ActionSheetTwo sheet = null;
	/**
	 * The order of the entries added in initShareLogos fixes the whichButton indices in
	 * onActionClick (0 is the circle, 5 is copy link).
	 */
	List<Customs> agencyLists = new ArrayList<Customs>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application object, which keeps a list of open
		// activities.
		WeiKeApplication.getInstance().addActivity(this);
		myToast = MyToast.getInstance();
		inputMethodManager = (InputMethodManager) this.getApplicationContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_news_details);
 		ytCore = YtCore.getInstance();
		// The share entries must be added before the sheet is built from agencyLists.
		initShareLogos();
		if (sheet == null) {
			sheet = new ActionSheetTwo(this, agencyLists);
		}
		sheet.setAgencyLists(agencyLists);

		// Runs before initTopTitle, which reads customName, and before the release URL is built.
		initUserDatas();
		// Reads newsId from the intent; it has to run before releaseUrl is built on the next
		// lines, or the URL would carry an empty id.
		initView();
		try {
			// The same link that initShareData sets as the target URL. An encoding failure is
			// ignored here, which leaves releaseUrl empty.
			releaseUrl = Constants.BRE_BASE_URL
					+ "content/comment_contentinfo.action?infoId=" + newsId
					+ "&appName=" + URLEncoder.encode(getResources().getString(R.string.app_name), "UTF-8");
		} catch (Exception e) {

		}
		initTopTitle();
		if (!StringHelper.isNullOrEmpty(newsId)) {
			// 请求新闻详情
			sendNewsDetailReq();
		} else {
			showToast("新闻为空");
		}

	}

	/**
	 * Reads the intent extras, binds the views and click listeners, and shows the progress view.
	 * The reload panel starts hidden.
	 */
	private void initView() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, newsId keeps its empty default, and onCreate then shows the empty-news
		// toast instead of requesting.
		if (bundle != null) {
			newsId = bundle.getString("informationId");
			newsBrief = bundle.getString("informationBrief");
			newsLogo = bundle.getString("informationLogo");
			// The news logo doubles as the image URL for the circle post.
			linkPhoto = newsLogo;
		}

		shareView = (ImageView) findViewById(R.id.imageview_topbar_more);
		shareView.setVisibility(View.VISIBLE);
		shareView.setOnClickListener(this);

		btnComment = (Button) findViewById(R.id.send_comment);
		btnComment.setOnClickListener(this);

		pagerMain = (ViewPager) findViewById(R.id.viewpager_news_details);
		newsTitleText = (TextView) findViewById(R.id.news_titile);
		newsFromText = (TextView) findViewById(R.id.news_from);
		newsPublishTime = (TextView) findViewById(R.id.news_publish_time);
		newsCommentCountText = (TextView) findViewById(R.id.news_comment_count);
		editComment = (EditText) findViewById(R.id.edit_comment);

		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView
				.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化标题
	 */
	private void initTopTitle() {
		// Shows the stored customer name as the title, or the app name when that name is empty.
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText
				.setText(StringHelper.isNullOrEmpty(customName) ? getResources()
						.getString(R.string.app_name) : customName);
	}

	/**
	 * Posts the id to "getInformationInfo" on a worker thread. "100" parses the details and posts
	 * 1000, "200" posts 1001, and any other status, bad JSON or an empty reply posts 1002. Without
	 * a network it posts 2001 at once.
	 */
	private void sendNewsDetailReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(
							newsId, "android")));
					String result = HttpPostHelper.download(
							"getInformationInfo", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							String code = "";
							code = jo.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								// newsDetail is replaced before message 1000 is sent, so the
								// handler reads the parsed object.
								newsDetail = newsDetail.toParse(result);
								mHandler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								mHandler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								mHandler.sendEmptyMessage(1002);
							} else {
								mHandler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(1002);
						}
					} else {
						mHandler.sendEmptyMessage(1002);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(2001);
		}
	}

	/**
	 * Builds the single "params" value as a JSON text with keys informationId and mobileType. A
	 * JSONException is only printed, so the text may lack keys.
	 */
	private String initParams(String newsId, String mobileType) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("informationId", newsId);
			jo.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * Runs on the thread that built the activity, so it is the one place where worker results
	 * change views. Every message, whatever its code, hides the progress view after its case.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case COMMENT_SUCCESS:
				dismissLoadingDialog();
				showToast("评论成功~");
				// Raises the local counter instead of reloading details; with 5 comments shown, a
				// success shows 6.
				commentCount++;
				newsCommentCountText.setText(String.valueOf(commentCount)
						+ "评论");
				// 隐藏软键盘
				inputMethodManager.hideSoftInputFromWindow(
						editComment.getWindowToken(), 0);
				editComment.setText("");
				editComment.setHint("我来说两句...");
				// Empty intent with the COMMENT_SUCCESS_01 action.
				Intent intent = new Intent();
				intent.setAction(COMMENT_SUCCESS_01);
				sendBroadcast(intent);

				break;

			case COMMENT_FAILED:
				dismissLoadingDialog();
				inputMethodManager.hideSoftInputFromWindow(
						editComment.getWindowToken(), 0);
				showToast("评论失败~");
				break;

			case COMMENT_EXCEPTION:
				dismissLoadingDialog();
				inputMethodManager.hideSoftInputFromWindow(
						editComment.getWindowToken(), 0);
				showToast("评论异常~");
				break;
			case COMMENT_KEYWORDS:
				dismissLoadingDialog();
				inputMethodManager.hideSoftInputFromWindow(
						editComment.getWindowToken(), 0);
				showToast("您的评论有敏感字符~");
				break;
			// Details loaded. newsUrl must be set before the adapter is attached, because the
			// content page copies it into its arguments when it is first created.
			case 1000:
				// 显示新闻
				dismissLoadingDialog();
				if (newsDetail != null) {
					pagerMain.setVisibility(View.VISIBLE);
					newsUrl = newsDetail.getInformationUrl();
					pagerMain.setAdapter(new MyPagerAdapter(
							getSupportFragmentManager()));
					// A limit of 2 keeps both pages alive while the user switches between them.
					pagerMain.setOffscreenPageLimit(2);
					// setNewsValues sets newsTitle, which initShareData reads, and shareData must
					// exist before initTemplate hands it to the template.
					setNewsValues();
					initShareData();
					initTemplate();
				}
				reloadLayout.setVisibility(View.GONE);
				break;
			case 1001:
				dismissLoadingDialog();
				showToast("无数据");
				showNoData("无数据，点击可重新加载");
				break;
			case 1002:
				dismissLoadingDialog();
				showNoData("请求异常，点击可重新加载");
				break;
			case 2001:
				dismissLoadingDialog();
				showNoData("网络连接不可用，点击可重新加载");
				break;
			case SHARE_SUCCESS:
				showToast("分享成功");
				dismissLoadingDialog();
				break;
			case SHARE_FAILED:
				showToast("分享失败");
				dismissLoadingDialog();
				break;
			default:
				break;
			}

			progressView.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows the reload panel with the given text; tapping it retries sendNewsDetailReq through
	 * onClick.
	 */
	private void showNoData(String text) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}

	/**
	 * Always two pages; it has no titles.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return "";
		}

		@Override
		public int getCount() {
			// Page 0 is the news body, page 1 its comments (where send_comment sends).
			return 2;
		}

		@Override
		public Fragment getItem(int position) {

			BaseFragment fragment = null;
			switch (position) {
			case 0:
				// Each fragment is created once and kept in a field, so its arguments are those
				// current at first creation. A reload attaches a new adapter but reuses the same
				// fragments.
				if (contentFragment == null) {
					contentFragment = new NewsContentFragment();
					Bundle args = new Bundle();
					args.putString("informationUrl", newsUrl);
					args.putString("newsId", newsId);
					contentFragment.setArguments(args);
				}
				fragment = contentFragment;
				break;
			case 1:
				if (commentFragment == null) {
					commentFragment = new NewsCommentsFragment();
					Bundle bundle = new Bundle();
					bundle.putString("newsid", newsId);
					commentFragment.setArguments(bundle);
				}
				fragment = commentFragment;
				break;
			}
			return fragment;
		}
	}

	/**
	 * Copies the loaded details into the header views and seeds the title, content and time fields
	 * that sharing uses later.
	 */
	private void setNewsValues() {
		newsTitle = newsDetail.getInformationTitle();
		newsTitleText.setText(newsTitle);
		linkTitle = newsTitle;
		releaseContent = newsTitle;
		if (!StringHelper.isNullOrEmpty(newsDetail.getInformationFrom())) {
			newsFromText.setText("来源：" + newsDetail.getInformationFrom());
		} else {
			newsFromText.setText("来源："
					+ getResources().getString(R.string.app_name));

		}
		strPublishTime = newsDetail.getInformationTime();
		// Drops the last three characters of the publish time; a 19-character value shows its
		// first 16.
		newsPublishTime.setText(strPublishTime.substring(0,
				strPublishTime.length() - 3));
		// The count text must parse as an integer; it becomes the base for the increments in the
		// COMMENT_SUCCESS case.
		commentCount = Integer.valueOf(newsDetail.getCommentNum());
		newsCommentCountText.setText(newsDetail.getCommentNum() + "评论");

	}

	/**
	 * Closes the screen with the left-slide exit animations.
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	/**
	 * Builds the share payload from the loaded title, logo, time and id. It must run after
	 * setNewsValues has set newsTitle and strPublishTime.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initShareData() {
		shareData = new ShareData();
		shareData.setAppShare(false);
		shareData.setDescription("三秦先锋，云分享");
		shareData.setTitle(newsTitle);
		shareData.setText(newsTitle);
		if (!StringHelper.isNullOrEmpty(newsLogo)) {
			// Only logo paths ending in .jpg or .png are shared as the image; a logo ending in
			// ".gif" falls back to IMAGEURL.
			if (newsLogo.endsWith(".jpg") || newsLogo.endsWith(".png")) {
				shareData.setImage(1, newsLogo);
			} else {
				shareData.setImage(1, IMAGEURL);
			}
		} else {
			shareData.setImage(1, IMAGEURL);
		}
		shareData.setPublishTime(strPublishTime);
		shareData.setTargetId(String.valueOf(newsId));

		try {
			shareData.setTargetUrl(Constants.BRE_BASE_URL
					+ "content/comment_contentinfo.action?infoId=" + newsId
					+ "&appName=" + URLEncoder.encode(getResources().getString(R.string.app_name), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the share template with the payload and listener; showTemplate needs this to have
	 * run first.
	 */
	private void initTemplate() {
		template = new YtTemplate(this, 1, usePointSys);
		template.setShareData(shareData);
		template.addListeners(listener);
	}

	/**
	 * Reports a finished share to "sendInformationShare" with the user, news and customer ids.
	 * Status "100" posts NEWS_SHARED_SUCCESS; every other outcome, including no network, posts
	 * NEWS_SHARED_FAILED.
	 */
	private void sendShareNewsReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initShareNewsParams(userId,
							newsId, customerId, "android")));
					String result = HttpPostHelper.download(
							"sendInformationShare", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							String code = "";
							code = jo.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								mHandler.sendEmptyMessage(NEWS_SHARED_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								mHandler.sendEmptyMessage(NEWS_SHARED_FAILED);
							} else {
								mHandler.sendEmptyMessage(NEWS_SHARED_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(NEWS_SHARED_FAILED);
						}
					} else {
						mHandler.sendEmptyMessage(NEWS_SHARED_FAILED);
					}
				}
			}.start();
		} else {

			mHandler.sendEmptyMessage(NEWS_SHARED_FAILED);
		}
	}

	/**
	 * Builds the share report's "params" JSON text from the four given values.
	 */
	private String initShareNewsParams(String userId, String newsId,
			String customerId, String mobileType) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", userId);
			jo.put("informationId", newsId);
			jo.put("customerId", customerId);
			jo.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * Receives share results from the share SDK for both ytCore.share and the template. Only a
	 * success triggers the server report.
	 */
	YtShareListener listener = new YtShareListener() {
		@Override
		public void onSuccess(YtPlatform platform, String message) {
			myToast.showToast(NewsDetailActivity.this, "分享成功咯~", R.drawable.smile);
			sendShareNewsReq();
		}

		@Override
		public void onError(YtPlatform platform, String errorMessage) {
			myToast.showToast(NewsDetailActivity.this, "分享错误勒~", R.drawable.sad);
		}

		@Override
		public void onPreShare(YtPlatform platform) {
			// Closes the template popup before the share starts.
			if (isShowSharePop) {
				YtTemplate.dismiss();
			}
			YtToast.showS(NewsDetailActivity.this, "正在分享...");
		}

		@Override
		public void onCancel(YtPlatform platform) {
			myToast.showToast(NewsDetailActivity.this, "分享取消勒~", R.drawable.sad);
		}
	};

	/**
	 * Handles three views: the reload panel, the share icon and the send button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// 重新加载新闻
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			if (!StringHelper.isNullOrEmpty(newsId)) {
				sendNewsDetailReq();
			} else {
				showToast("新闻为空");
			}
			break;
		case R.id.imageview_topbar_more:
			// shareData is non-null only after details have loaded.
			if (shareData != null) {
				MobclickAgent.onEvent(this, "news_share", "点击资讯分享");
				sheet.showSheet(this, this, this);

			} else {
				showToast("亲，不好了~分享数据异常勒~");
			}
			break;
		case R.id.send_comment:
			// The first press on the body page only switches to the comments page; sending happens
			// only from page 1.
			if (pagerMain.getCurrentItem() == 0) {
				pagerMain.setCurrentItem(1);
			} else if (pagerMain.getCurrentItem() == 1) {
				commentContent = editComment.getText().toString();
				if (isConnNet(this)) {
					if (!StringHelper.isNullOrEmpty(commentContent)) {
						if (!StringHelper.isNullOrEmpty(userId)) {
							// No logged-in user: sets the shared modify-user flag and opens the
							// login screen with flag 3.
							if(userId.equals("0")){
								Constants.isModifyUserInfos = true;
								showToast("请先登录~");
								Bundle bundle = new Bundle();
								bundle.putInt("flag", 3);
								openActivity(LoginActivity.class, bundle);
							}else{
								// Only users whose stored "isCertification" setting is true may
								// comment; others get a toast.
								if (getBooleanSharePreferences("settings",
										"isCertification")) {
									if (!StringHelper.isNullOrEmpty(newsId)) {
										MobclickAgent.onEvent(this,
												"news_comment", "点击资讯评论");
										sendNewsCommentReq();
									} else {
										showToast("新闻异常~请稍后重试");
									}
								} else {
									Toast.makeText(NewsDetailActivity.this, "您暂时没有权限评论哟~",Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						showToast("评论内容不能为空!");
					}
				} else {
					showToast("请检查您的网络连接");
				}

			}

			break;
		default:
			break;
		}

	}

	/**
	 * Sets the template type and point flag, then shows the popup. template must already exist
	 * from initTemplate.
	 */
	private void showTemplate(int type) {
		template.setTemplateType(type);
		template.setHasAct(usePointSys);
		template.show();
	}

	/**
	 * Sends the comment text with the user id and name to "sendInformationComment". The loading
	 * dialog opened here is dismissed by every COMMENT_* handler case.
	 */
	private void sendNewsCommentReq() {
		if (isConnNet(this)) {
			showLoadingDialog("提交评论中...");
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initCommentParams(
							newsId, userId, commentContent,
							"android", username)));
					String result = HttpPostHelper.download(
							"sendInformationComment", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							String code = "";
							code = jo.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								mHandler.sendEmptyMessage(COMMENT_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								mHandler.sendEmptyMessage(COMMENT_EXCEPTION);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								mHandler.sendEmptyMessage(COMMENT_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("300")) {
								mHandler.sendEmptyMessage(COMMENT_KEYWORDS);
							} else {
								mHandler.sendEmptyMessage(COMMENT_EXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(COMMENT_EXCEPTION);
						}
					} else {
						mHandler.sendEmptyMessage(COMMENT_EXCEPTION);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(2001);
		}
	}

	/**
	 * Builds the comment "params" JSON text, adding the app's versionIdentifiers string resource.
	 */
	private String initCommentParams(String newsId, String userId,
			String message, String mobileType, String username) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("informationId", newsId);
			jo.put("userId", userId);
			jo.put("msg", message);
			jo.put("userName", username);
			 jo.put("versionIdentifiers",getResources().getString(
			 R.string.versionIdentifiers));
			jo.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("资讯详情");
		MobclickAgent.onResume(this);
		// Re-reads the user data so that returning from the login screen picks up the new user id
		// before the next comment.
		initUserDatas();
	}

	/**
	 * Reads user id, customer id, user name and customer name from the "settings" preferences; an
	 * empty user id is stored as "0".
	 */
	private void initUserDatas() {
 		userId  = getStringSharePreferences("settings", "userid");
		if(userId.equals("")){
			userId = "0";
		}
		customerId = getStringSharePreferences("settings", "customerId");
		username = getStringSharePreferences("settings", "username");
		customName = getStringSharePreferences("settings", "customerName");
	}

	/**
	 * Adds the six share entries in the order that onActionClick's indices expect.
	 */
	private void initShareLogos() {
		Customs LearnCircle = new Customs();
		LearnCircle.setCustom_logo(R.drawable.share_circles);
		LearnCircle.setCustom_name("学习圈");
		agencyLists.add(LearnCircle);
		Customs weixincircle = new Customs();
		weixincircle.setCustom_logo(R.drawable.share_weixincircle);
		weixincircle.setCustom_name("朋友圈");
		agencyLists.add(weixincircle);
		Customs weixinfriend = new Customs();
		weixinfriend.setCustom_logo(R.drawable.share_weixinfriend);
		weixinfriend.setCustom_name("微信好友");
		agencyLists.add(weixinfriend);
		Customs qq = new Customs();
		qq.setCustom_logo(R.drawable.share_qq);
		qq.setCustom_name("QQ");
		agencyLists.add(qq);
		Customs qqzone = new Customs();
		qqzone.setCustom_logo(R.drawable.share_qqzone);
		qqzone.setCustom_name("QQ空间");
		agencyLists.add(qqzone);
		Customs copylink = new Customs();
		copylink.setCustom_logo(R.drawable.share_link);
		copylink.setCustom_name("复制链接");
		agencyLists.add(copylink);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("资讯详情");
		MobclickAgent.onPause(this);
	}


	/**
	 * Cancelling the share sheet needs no handling.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * whichButton is the sheet entry index. Index 0 posts to the in-app circle and needs a
	 * logged-in user. Indices 1 to 5 pass shareData to the share SDK with the matching platform.
	 */
	@Override
	public void onActionClick(View v, int whichButton) {
		switch (whichButton) {
		case 0:// 学习圈
			if (isConnNet(this)) {
				if (userId.equals("0")) {
					showToast("请先登录~");
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 3);
					openActivity(LoginActivity.class, bundle);
				} else {
					try {
 						// Encodes from newsTitle each time, so repeated clicks never encode twice.
 						// A failure keeps the old values.
 						releaseContent = URLEncoder.encode(newsTitle,
								"utf-8");
						linkTitle = URLEncoder.encode(newsTitle, "utf-8");
					} catch (Exception e) {
					}
					sendCirleReq();
				}
			} else {
				showToast("请检查您的网络~");
			}

			break;

		case 1:// 微信朋友圈
			if (isConnNet(this)) {
				ytCore.share(this, YtPlatform.PLATFORM_WECHATMOMENTS,
						listener,shareData );

			} else {
				showToast("请检查您的网络~");
			}

			break;
		case 2:// 微信好友
			if (isConnNet(this)) {
				ytCore.share(this, YtPlatform.PLATFORM_WECHAT,
						listener,shareData);
			} else {
				showToast("请检查您的网络~");
			}

			break;
		case 3:// qq好友
			if (isConnNet(this)) {
				ytCore.share(this, YtPlatform.PLATFORM_QQ, listener, shareData);
			} else {
				showToast("请检查您的网络~");
			}

			break;
		case 4:// qq空间
			if (isConnNet(this)) {
				ytCore.share(this, YtPlatform.PLATFORM_QZONE,
						listener,shareData);

			} else {
				showToast("请检查您的网络~");
			}

			break;
		case 5:// 复制链接
			if (isConnNet(this)) {
				ytCore.share(this, YtPlatform.PLATFORM_COPYLINK,
						listener,shareData );
			} else {
				showToast("请检查您的网络~");
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Sends a multipart post to "sendCircleInfo" with the version, send type, user, encoded title
	 * and content, release link and logo. Status "100" posts SHARE_SUCCESS; any other result posts
	 * SHARE_FAILED, and no network posts 2001.
	 */
	private void sendCirleReq() {
		if (isConnNet(this)) {
			showLoadingDialog("正在分享中...");
			new Thread() {
				public void run() {
					List<Part> partlist = new ArrayList<Part>();
					partlist.add(new StringPart("versionIdentifiers",
							getResources().getString(
									R.string.versionIdentifiers)));
					partlist.add(new StringPart("sendType", sendType));
					partlist.add(new StringPart("userId", userId));
					partlist.add(new StringPart("userName", username));
					partlist.add(new StringPart("releaseContent",
							releaseContent));
					partlist.add(new StringPart("releaseUrl", releaseUrl));
					partlist.add(new StringPart("releaseTitle", linkTitle));
					partlist.add(new StringPart("releaseImgUrl", linkPhoto));
					partlist.add(new StringPart("mobileType", "android"));
					Part[] parts = partlist.toArray(new Part[partlist.size()]);
					String result = HttpPostHelper.postHttp_stream(
							"sendCircleInfo", parts);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							String code = "";
							code = jo.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								mHandler.sendEmptyMessage(SHARE_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								mHandler.sendEmptyMessage(SHARE_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								mHandler.sendEmptyMessage(SHARE_FAILED);
							} else {
								mHandler.sendEmptyMessage(SHARE_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(SHARE_FAILED);
						}
					} else {
						mHandler.sendEmptyMessage(SHARE_FAILED);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(2001);
		}

	}

}
