/*
 * Shows a course passed in through the launching intent (logo, name, brief) and lets the user
 * share it through an action sheet of six targets. onCreate must read the extras in initView
 * before it builds shareUrl, because the URL appends courseWareId; initShareData and initTemplate
 * then pack that URL and the course fields into the ShareData used by every third-party share.
 * Index 0 of the sheet posts to the app's own circle feed on a worker thread via sendCirleReq,
 * while indexes 1 to 5 hand shareData to ytCore.share with the shared listener. Worker threads
 * report server results as message codes through mHandler.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.YtCore;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;
import cn.bidaround.ytcore.util.YtToast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.Customs;
import com.ixvarex.remoteyun.widget.button.ActionSheetTwo;
import com.ixvarex.remoteyun.widget.toast.MyToast;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareVideoActivity extends BaseActivity implements View.OnClickListener,
		ActionSheetTwo.OnActionSheetSelected, DialogInterface.OnCancelListener {
	/**
	 * Codes sent to mHandler by sendShareCoursewareReq; status "100" maps to success and every
	 * other outcome, including no network, to failure.
	 */
	public static final int COURSEWARE_SHARED_SUCCESS = 301;
	public static final int COURSEWARE_SHARED_FAILED = 302;
	/**
	 * Fallback share image, used when the course photo is empty or does not end in .jpg or .png.
	 */
	private static final String IMAGEURL = "http://www.coursehub.example:80/images/logo.png";

	String customerId;
	SimpleDateFormat format;
	ImageLoader imageLoader;
	MyToast myToast;
	private ShareData shareData;
	private YtTemplate template;
	// 顶部标题栏
	private TextView mTopTitleText = null;
	/**
	 * Passed to YtTemplate at construction and again before each show via setHasAct; nothing in
	 * this class reassigns it, so it stays false.
	 */
	private boolean usePointSys = false;
	/**
	 * While false, onPreShare dismisses the share template popup before the share starts; nothing
	 * in this class sets it true.
	 */
	private boolean isShowSharePop = false;
	private Button shareBtn = null;
	ImageView courseLogo = null;
	TextView courseNameText = null;
	TextView courseBriefText = null;
	TextView courseUrlText = null;

	/**
	 * Replaced in initView by the intent's extras, so this empty Bundle is never read.
	 */
	Bundle bundle = new Bundle();
	String courseLogoUrl = "";
	String courseBrief = "";
	String courseName = "";
	String courseUrl = "";
	String courseWareId = "";

	String userId = "";
	String shareUrl = "";
	String userName = "";

	/**
	 * Fields posted by sendCirleReq; releaseContent and linkTitle start as the raw course name and
	 * are overwritten with its URL-encoded form just before a circle share.
	 */
	private String sendType = "1";
	private String releaseContent = "";
	private String releaseUrl = "";
	private String linkTitle = "";
	private String linkPhoto = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_video);

		// ytCore must exist before any sheet pick reaches onActionClick, since cases 1 to 5 call
		// it.
		ytCore = YtCore.getInstance();
		// The list is filled before the sheet is given it, so the sheet's entries line up with the
		// indexes onActionClick switches on.
		initShareLogos();
		if (sheet == null) {
			sheet = new ActionSheetTwo(this, agencyLists);
		}
		sheet.setAgencyLists(agencyLists);

		// Read from the "settings" preferences; userId and customerId go into both server
		// requests, userName only into the circle post.
		userId = getStringSharePreferences("settings",
				"userid");
		userName = getStringSharePreferences("settings",
				"username");
		customerId = getStringSharePreferences("settings",
				"customerId");
		
		myToast = MyToast.getInstance();

		// Must run before shareUrl is built because it assigns courseWareId; built earlier, the
		// URL would end with "ccID=" and no id.
		initView();

		// 分享链接
		shareUrl = Constants.BRE_BASE_URL + "content/course_shareCourse.action?ccID="+courseWareId; 
		// The circle post shares the same link as the third-party shares.
		releaseUrl = shareUrl;

		// initShareData reads shareUrl and the date format set in initView, and initTemplate needs
		// the resulting shareData, so this order is required.
		initShareData();
		initTemplate();

	}

	private void initView() {
		format = new SimpleDateFormat("yyyy-MM-dd");
		imageLoader = ImageLoader.getInstance();
		// getExtras returns null when the intent carries no extras, so the getString calls below
		// rely on the caller supplying them.
		bundle = getIntent().getExtras();

		courseLogoUrl = bundle.getString("coursePhoto");
		linkPhoto = courseLogoUrl;
		courseName = bundle.getString("courseName");
		linkTitle = courseName;
		releaseContent = linkTitle;// 文本内容
		courseBrief = bundle.getString("courseDescribe");
		courseUrl = bundle.getString("coursewareFreePath");
		courseWareId = bundle.getString("courseWareId");

		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("分享课程");

		shareBtn = (Button) findViewById(R.id.btn_share_else_platform);
		shareBtn.setOnClickListener(this);

		courseLogo = (ImageView) findViewById(R.id.imageview_share_course_logo);
		courseNameText = (TextView) findViewById(R.id.textview_share_course_name);
		courseBriefText = (TextView) findViewById(R.id.textview_share_course_brief);
		courseUrlText = (TextView) findViewById(R.id.textview_share_course_url);

		imageLoader.displayImage(courseLogoUrl, courseLogo, Constants.optionsVideo);
		courseNameText.setText(courseName);
		courseBriefText.setText(courseBrief);
		// The URL row shows a fixed link page under the base URL, not the shareUrl that is
		// actually shared.
		courseUrlText.setText(Constants.BRE_BASE_URL + "system/weixin/link.jsp");
	}

	@SuppressLint("SimpleDateFormat")
	private void initShareData() {
		shareData = new ShareData();
		shareData.setAppShare(false);
		shareData.setDescription("云教育平台");// 分享描述
		shareData.setTitle("云课堂课程：" + courseName);// 标题
		// Falls back to the course name when the brief is null or empty.
		shareData.setText(StringHelper.isNullOrEmpty(courseBrief) ? courseName
				: courseBrief); // 文字
		
		// Only the suffix is checked: a photo URL ending in .jpeg, or with a query string after
		// .png, fails the test and the fallback logo is shared instead.
		if(!StringHelper.isNullOrEmpty(courseLogoUrl)){
			if (!courseLogoUrl.endsWith(".jpg") && !courseLogoUrl.endsWith(".png")) {
				shareData.setImage(1, IMAGEURL); // 分享图标，设置默认显示图片
			}else{
				shareData.setImage(1, courseLogoUrl); // 分享图标
			}
		}else{
			shareData.setImage(1, IMAGEURL); // 分享图标，设置默认显示图片
		}
		// Publish time is today's date in the yyyy-MM-dd pattern created in initView.
		shareData.setPublishTime(format.format(new Date()));// 时间
		// The same fixed target id is sent for every course.
		shareData.setTargetId(String.valueOf(100)); // 目标ID
		shareData.setTargetUrl(shareUrl); // 目标Url
	}

	private void initTemplate() {
		// Template type 1 is set here; showTemplate can switch the type before showing.
		template = new YtTemplate(ShareVideoActivity.this,
				1, usePointSys);
		template.setShareData(shareData);
		template.addListeners(listener);
	}

	private void showTemplate(int type) {
		template.setTemplateType(type);
		template.setHasAct(usePointSys);
		template.show();
	}

	/**
	 * Takes a View so a layout click attribute can call it; the exit animation is applied after
	 * finish so the window slides out.
	 */
	public void finishActivity(View view) {
		this.finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_share_else_platform:
			 // This activity is passed as the selection and cancel listener, so picks arrive in
			 // onActionClick and cancels in onCancel.
			 sheet.showSheet(this, this, this);
			break;

		default:
			break;
		}
	}

	YtCore ytCore;

	/**
	 * Shared by all five third-party share cases and by the template.
	 */
	YtShareListener listener = new YtShareListener() {

		@Override
		public void onSuccess(YtPlatform platform, String url) {
			myToast.showToast(ShareVideoActivity.this, "分享成功咯~", R.drawable.smile);
			
			// 课件分享成功后调用接口
			sendShareCoursewareReq();
			
			// Result code 2 is set on success, error and cancel alike, so the caller cannot tell
			// the outcomes apart by the code.
			setResult(2);
			finish();
			Log.w("YouTui", platform.getName());
		}

		@Override
		public void onPreShare(YtPlatform platform) {
			if (!isShowSharePop) {
				YtTemplate.dismiss();
			}
			YtToast.showS(ShareVideoActivity.this, "正在分享...");
			Log.w("YouTui", platform.getName());
		}

		@Override
		public void onError(YtPlatform platform, String error) {
			myToast.showToast(ShareVideoActivity.this, "分享错误勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
			Log.w("YouTui", error);
			setResult(2);
			finish();
		}

		@Override
		public void onCancel(YtPlatform platform) {
			myToast.showToast(ShareVideoActivity.this, "分享取消勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());

			setResult(2);
			finish();
		}
	};

	ActionSheetTwo sheet = null;
	List<Customs> agencyLists = new ArrayList<Customs>();

	/**
	 * The position of each entry is the whichButton index onActionClick handles, so reordering
	 * here changes which target each case serves.
	 */
	private void initShareLogos() {
		Customs customs1 = new Customs();
		customs1.setCustom_logo(R.drawable.share_circles);
		customs1.setCustom_name("学习圈");
		agencyLists.add(customs1);

		Customs customs2 = new Customs();
		customs2.setCustom_logo(R.drawable.share_weixincircle);
		customs2.setCustom_name("朋友圈");
		agencyLists.add(customs2);

		Customs customs3 = new Customs();
		customs3.setCustom_logo(R.drawable.share_weixinfriend);
		customs3.setCustom_name("微信好友");
		agencyLists.add(customs3);

		Customs customs4 = new Customs();
		customs4.setCustom_logo(R.drawable.share_qq);
		customs4.setCustom_name("QQ");
		agencyLists.add(customs4);
		
		Customs customs5 = new Customs();
		customs5.setCustom_logo(R.drawable.share_qqzone);
		customs5.setCustom_name("QQ空间");
		agencyLists.add(customs5);

		Customs customs6 = new Customs();
		customs6.setCustom_logo(R.drawable.share_link);
		customs6.setCustom_name("复制链接");
		agencyLists.add(customs6);
	}

	// 分享课件接口调用
	private void sendShareCoursewareReq() {
		// With no network, the failure code is sent at once and no thread starts.
		if (isConnNet(this)) {
			new Thread() {
				@SuppressWarnings("deprecation")
				public void run() {
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("params",
							initShareCourseParams(courseWareId, userId,
									customerId,
									"android")));
					// The JSON from initShareCourseParams travels as one form field named params;
					// a null or empty reply counts as failure.
					String json = HttpPostHelper.download(
							"sendCoursewareShare", paramsList);
					if (!StringHelper.isNullOrEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							// optString yields an empty string when status is missing, which falls
							// through to failure.
							String status = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								mHandler.sendEmptyMessage(COURSEWARE_SHARED_SUCCESS);
							} else if ((!StringHelper.isNullOrEmpty(status) && status
									.equals("-100"))) {
								mHandler.sendEmptyMessage(COURSEWARE_SHARED_FAILED);
							} else {
								mHandler.sendEmptyMessage(COURSEWARE_SHARED_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(COURSEWARE_SHARED_FAILED);
						}
					} else {
						mHandler.sendEmptyMessage(COURSEWARE_SHARED_FAILED);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(COURSEWARE_SHARED_FAILED);
		}
	}

	// 组装课件分享接口所需要的json数据
	private String initShareCourseParams(String courseWareId, String userId,
			String customId, String mobileType) {
		// JSONObject.put with a null value drops the key, so a missing id is left out rather than
		// sent as null; if a put throws, the keys added so far are still returned.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("coursewareId", courseWareId);
			jsonObj.put("userId", userId);
			jsonObj.put("customerId", customId);
			jsonObj.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("分享视频");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("分享视频");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Usable as case labels because they are final fields set to constants; only sendCirleReq
	 * sends them.
	 */
	public final int SHARE_SUCCESS = 9001;
	public final int SHARE_FAILED = 9002;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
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
		}
	};
	
	private void sendCirleReq() {
		if (isConnNet(this)) {
			// The loading dialog is shown only on the online path; the handler closes it on either
			// result.
			showLoadingDialog("正在分享中...");
			new Thread() {
				@SuppressWarnings("deprecation")
				public void run() {
					
					// Each field goes as its own multipart string part, with the version
					// identifier read from resources on the worker thread.
					List<Part> partlist = new ArrayList<Part>();
					partlist.add(new StringPart("versionIdentifiers",
							getResources().getString(R.string.versionIdentifiers)));
					partlist.add(new StringPart("sendType", sendType));
					partlist.add(new StringPart("userId",userId));
					partlist.add(new StringPart("userName",userName));
					partlist.add(new StringPart("releaseContent",releaseContent));
					partlist.add(new StringPart("releaseUrl",releaseUrl));
					partlist.add(new StringPart("releaseTitle",linkTitle));
					partlist.add(new StringPart("releaseImgUrl",linkPhoto));
					partlist.add(new StringPart("mobileType", "android"));
					
					Part[] parts = partlist.toArray(new Part[partlist.size()]);
					String json = HttpPostHelper.postHttp_stream(
							"sendCircleInfo", parts);
					if (!StringHelper.isNullOrEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							String status = jsonObject.optString("status");
							// Only "100" means success; "200", "-100", any other status, an
							// unparsable reply or an empty reply all post SHARE_FAILED.
							if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
								mHandler.sendEmptyMessage(SHARE_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {
								mHandler.sendEmptyMessage(SHARE_FAILED);
							} else if ((!StringHelper.isNullOrEmpty(status) && status.equals("-100"))) {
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

	/**
	 * Dismissing the sheet needs no cleanup, so this is left empty.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

	@Override
	public void onActionClick(View v, int whichButton) {
		switch (whichButton) {
		case 0:
			/* 学习圈分享 */
			if(isConnNet(this))
			{
				try
				{
					// The fields are set from the encoded course name so that sendCirleReq posts the encoded text.
					// If encode throws, the exception is swallowed and the raw text is sent.
					releaseContent=URLEncoder.encode(courseName,"utf-8");
					linkTitle=URLEncoder.encode(courseName,"utf-8");	
				}
				catch(Exception ex)
				{
				}
				
				// sendCirleReq checks connectivity again and shows the loading dialog itself.
				sendCirleReq();
			}
			else
			{
				showToast("请检查您的网络~");
			}
            break;
		case 1: 
			// 分享朋友圈
			if(isConnNet(this))
				ytCore.share(this, YtPlatform.PLATFORM_WECHATMOMENTS, listener, shareData);
			else
			{
				showToast("请检查您的网络~");
			}
			break;
		case 2:
			// 微信好友分享
			if(isConnNet(this))
				ytCore.share(this, YtPlatform.PLATFORM_WECHAT, listener, shareData);
			else
			{
				showToast("请检查您的网络~");
			}
			break;
		case 3:
			// QQ分享
			if(isConnNet(this))
				ytCore.share(this, YtPlatform.PLATFORM_QQ, listener, shareData);
			else
			{
				showToast("请检查您的网络~");
			}
			break;
		case 4:
			// QQ空间
			if(isConnNet(this))
				ytCore.share(this, YtPlatform.PLATFORM_QZONE, listener, shareData);
			else
			{
				showToast("请检查您的网络~");
			}
			break;
		case 5:
			// 复制链接
			if(isConnNet(this))
				ytCore.share(this, YtPlatform.PLATFORM_COPYLINK, listener, shareData);
			else
			{
				showToast("请检查您的网络~");
			}
			break;
		}
	}
}
