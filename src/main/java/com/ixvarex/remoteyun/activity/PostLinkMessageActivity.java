/*
 * Lets the user publish a link post, optionally with text, to a circle. On create it takes the
 * first clipboard item's text as a candidate URL. getMapUrl fetches that URL's title and image on
 * a worker thread, and sendCirleReq posts the form on another worker thread. Both threads report
 * only through integer codes to mHandler, which updates the views on the UI thread. The fields
 * url, linkTitle, linkPhoto and releaseUrl are shared between these threads and the handler. The
 * preference "postlinkurl" remembers the last URL sent, so that the same clipboard link asks for
 * manual input instead of being parsed again.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.HttpURLParseUtil;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复制链接功能
 */
public class PostLinkMessageActivity extends BaseActivity implements OnClickListener {

	private EditText comment_content;
	private ImageView im_post_url;
	private TextView tv_post_title;
	private View view_post_url;
	
	/**
	 * Title and input field of the link-entry dialog; both are built in initLoginDialog, which
	 * must run before either is touched.
	 */
	TextView dialog_title;
	EditText dialog_url_content;
	
	private ImageView im_task_nodata;
	private TextView tv_task_nodata;
	private View view_task_nodata;
	/** 成功解析链接**/
	private final int URL_EFFECTIVE=200;
	/** 解析链接失败**/
	private final int URL_INVALID=401;
	/** 网络异常**/
	private final int NETWORK_ERROR=300;
	/** 动画**/
	Animation operatingAnim;
	
	/**可见圈子可见用户**/
	private View layout_post_cansee;
	private TextView post_cansee_tv,textview_cansee;
	
	LayoutInflater mInflater;
	/**
	 * exitDialog asks before leaving; loginDialog is the link-entry dialog, even though the name
	 * says login.
	 */
	View exitDialogView,loginDialogView;
	Dialog exitDialog,loginDialog;
	
	/**发表类型：0文字、1链接**/
	private String sendType="1";
	/**发表内容**/
	private String releaseContent="";
	/**发表链接**/
	private String releaseUrl="";
	/**链接标题**/
	private String linkTitle="";
	/**链接图片**/
	private String linkPhoto = "";
	
	private String userId = "";
	private String userName = "";
	
	/**
	 * Candidate link, taken from the clipboard or the dialog; it is copied to releaseUrl only
	 * after a successful parse.
	 */
	private String url="";
	
	/**可见圈子Ids**/
	private String circleCansee="";
	/**
	 * Stays empty when the clipboard holds no text, for example when its first item is an image or
	 * an intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_post_link_msg);
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
	    if(cm.hasPrimaryClip()){
	    	ClipData.Item item = cm.getPrimaryClip().getItemAt(0);  
	        if (item != null && item.getText() != null) { 
	        	url = item.getText().toString();
	        }
	    }
	    // Both dialogs must exist before the check below, which shows loginDialog. initView must
	    // also run before getMapUrl, because showNoData uses its views.
	    initTopBar();
	    initLoginDialog();
	    initExitDialog();
		initView();
		// A clipboard link equal to the last one sent (see the 1000 handler case) is not posted
		// again by default; the user is asked to type a link instead.
		if(getStringSharePreferences("longsettings", "postlinkurl").equals(url)){
			dialog_title.setText("输入链接");
			loginDialog.show();
			showNoData("点击可重新输入");
		}else{
			getMapUrl();
		}
	}
	
	private void initView() {
		comment_content = (EditText) findViewById(R.id.comment_content);
		view_post_url = findViewById(R.id.view_post_url);
		im_post_url = (ImageView) findViewById(R.id.im_post_url);
		tv_post_title = (TextView) findViewById(R.id.tv_post_title);
		view_post_url.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PostLinkMessageActivity.this, CircleHttpWebActivity.class);
				intent.putExtra("copyType", "复制链接");
				intent.putExtra("httpUrl", releaseUrl);
				intent.putExtra("linkTitle", linkTitle);
				intent.putExtra("linkPhoto", linkPhoto);
				intent.putExtra("releaseContent", comment_content.getText().toString().trim());
				startActivity(intent);
			}
		});
		
		initAnimation();
		view_task_nodata = findViewById(R.id.view_task_nodata);
        tv_task_nodata = (TextView) findViewById(R.id.tv_task_nodata);
        im_task_nodata = (ImageView) findViewById(R.id.im_task_nodata);
        // Tapping the placeholder repeats the same choice as onCreate, so a failed parse can be
        // retried.
        view_task_nodata.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(getStringSharePreferences("longsettings", "postlinkurl").equals(url)){
					dialog_title.setText("输入链接");
					loginDialog.show();
					showNoData("点击可重新输入");
				}else{
					getMapUrl();
				}
			}
		});
        
        layout_post_cansee = findViewById(R.id.layout_post_cansee);
        post_cansee_tv = (TextView) findViewById(R.id.post_cansee_tv);
        textview_cansee =(TextView) findViewById(R.id.textview_cansee);
        layout_post_cansee.setOnClickListener(this);
	}
	
	private void initAnimation() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotating_loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}
	
	/**
	 * Hides the preview and shows the placeholder with a message; used for the loading, failure
	 * and retry states.
	 */
	private void showNoData(String str) {
		view_task_nodata.setVisibility(View.VISIBLE);
		view_post_url.setVisibility(View.GONE);
		tv_task_nodata.setText(str);
	}
	
	/**
	 * 解析url，并将Title、Photo添加到界面中,若url无效显示无数据图片
	 */
	private void getMapUrl() {
		// Without a connection no thread or spinner starts; the handler only shows the network
		// message.
		if(isConnNet(PostLinkMessageActivity.this)){
			showNoData("正在解析链接中...");
			im_task_nodata.startAnimation(operatingAnim);
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> map = HttpURLParseUtil.fetchContentByURL(url);
					// The title and image are written on the worker thread before any message is
					// sent, so the handler reads them afterwards. They are assigned even when the
					// parse fails.
					linkTitle = map.get("title");
					linkPhoto = map.get("imgUrl");
					String code = map.get("code");
					// Only the exact code "200" counts as success; a missing code or an exception
					// leads to the retry dialog.
					if ("200".equals(code)) {
						mHandler.sendEmptyMessage(URL_EFFECTIVE);
					} else {
						mHandler.sendEmptyMessage(URL_INVALID);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(URL_INVALID);
				}
			}
		}).start();
		}else{
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		}
	}
	
	private void initTopBar() {
		TextView text_title = (TextView) findViewById(R.id.textview_public_top_title);
		text_title.setText("复制链接");
		TextView title_right_tv = (TextView)findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("发送");
        title_right_tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Null and empty values become "" so that URLEncoder.encode and StringPart never
				// get null.
				releaseContent = comment_content.getText().toString().trim();
				if(StringHelper.isNullOrEmpty(releaseContent)){
					releaseContent ="";
				}
				if(StringHelper.isNullOrEmpty(releaseUrl)){
					releaseUrl ="";
				}
				if(StringHelper.isNullOrEmpty(linkTitle)){
					linkTitle ="";
				}
				if(StringHelper.isNullOrEmpty(linkPhoto)){
					linkPhoto ="";
				}
				// If encoding fails, the unencoded title is sent as is.
				String title = linkTitle;
				try {
					releaseContent = URLEncoder.encode(releaseContent,"utf-8");
					title = URLEncoder.encode(linkTitle,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Empty text and no parsed link gives a prompt. Text without a link gives sendType
				// "0". Any parsed link gives "1", with or without text. For example, text "hi"
				// with releaseUrl "" gives type "0". Encoding keeps an empty string empty, so this
				// check still works after encoding.
				if(StringHelper.isNullOrEmpty(releaseContent)&&StringHelper.isNullOrEmpty(releaseUrl)){
					showToast("您没有什么要发的吗~写点什么吧");
				}else if(!StringHelper.isNullOrEmpty(releaseContent) && StringHelper.isNullOrEmpty(releaseUrl)){
					sendType = "0";
					sendCirleReq(title);
				}else{
					sendType = "1";
					sendCirleReq(title);
				}
			}
		});
	}
	
	/**
	 * Goes through the confirmation dialog instead of finishing directly.
	 */
	public void finishActivity(View v) {
		exitDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("复制链接");
		MobclickAgent.onResume(this);
		// The shared flag is cleared before finish() so that it takes effect only once. The rest
		// of onResume still runs after finish().
		if (Constants.isHttpSendSuccess){
			Constants.isHttpSendSuccess=false;
			finish();
		}
		// Identity is reread on each resume, so a send uses the current stored values.
		userId = getStringSharePreferences("settings", "userid");
		userName = getStringSharePreferences("settings", "username");
		// The shared visibility selection is read here; an empty value means public ("公开") and any
		// ids mean partial ("部分").
		circleCansee = Constants.circleCanseeIds;
		if(StringHelper.isNullOrEmpty(circleCansee)){
			textview_cansee.setSelected(false);
			post_cansee_tv.setText("公开");
		}else{
			textview_cansee.setSelected(true);
			post_cansee_tv.setText("部分");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("复制链接");
		MobclickAgent.onPause(this);
	}

    /**
     * Built as a field of the activity, so it binds to the UI thread's looper and handleMessage
     * may touch views. Codes 200/401/300 come from parsing, 1000–1002 from sending, and 2001 from
     * a send attempted offline.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case URL_EFFECTIVE:
	            	view_post_url.setVisibility(View.VISIBLE);
	        		view_task_nodata.setVisibility(View.GONE);
	        		im_task_nodata.clearAnimation();
	        		imageLoader.displayImage(linkPhoto, im_post_url,Constants.circleOptions);
	        		tv_post_title.setText(linkTitle);
	        		// releaseUrl is set only here, so a link is posted only after a successful
	        		// parse.
	        		releaseUrl = url;
	                break;
	            case URL_INVALID:
	            	im_task_nodata.clearAnimation();
	            	dialog_title.setText("重新输入");
					loginDialog.show();
	            	showNoData("点击可重新输入");
	            	break;
	            case NETWORK_ERROR:
	            	im_task_nodata.clearAnimation();
	            	showNoData("网络异常~请先检查下网络吧");
	            	break;	
	            case 1000:
	                dismissLoadingDialog();
	                showToast("发送成功", 0);
	                Constants.isRefreshCircle =true;
	                // Saving the sent URL makes the next launch with the same clipboard text open
	                // the input dialog.
	                setStringSharedPreferences("longsettings", "postlinkurl", releaseUrl);
	                finish();
	            	break;
	            // Reached when the server status is "200".
	            case 1001:
	                dismissLoadingDialog();
	                showToast("发送失败", 0);
	            	break;
	            case 1002:
	                dismissLoadingDialog();
	                showToast("请求异常,请您稍后再试~", 0);
	            	break;
	            // No loading dialog was shown on this path, so there is nothing to dismiss.
	            case 2001:
	    			showToast("网络异常,请您检查下网络", 0);
	    			break;
	        }
        }
    };
	
	
	/**
	 * 发送动态
	 */
	private void sendCirleReq(final String title) {
		// title arrives already URL-encoded; releaseContent was encoded in place by the send
		// button.
		if(isConnNet(PostLinkMessageActivity.this)){
			showLoadingDialog("正在发送中...");
			new Thread() {
				public void run() {
					// All fields are read on the worker thread at send time, after the click
					// handler has normalized them.
					List<Part> partlist = new ArrayList<Part>();
					partlist.add(new StringPart("versionIdentifiers", getResources().getString(R.string.versionIdentifiers)));
					partlist.add(new StringPart("sendType", sendType));
					partlist.add(new StringPart("userId", userId));
					partlist.add(new StringPart("userName", userName));
					partlist.add(new StringPart("releaseContent", releaseContent));
					partlist.add(new StringPart("releaseUrl", releaseUrl));
					partlist.add(new StringPart("releaseTitle", title));
					partlist.add(new StringPart("releaseImgUrl", linkPhoto));
					partlist.add(new StringPart("circleCansee", circleCansee));
					partlist.add(new StringPart("mobileType", "android"));
					Part[] parts = partlist.toArray(new Part[partlist.size()]);
					// The JSON "status" decides the result: "100" means success (1000) and "200"
					// means failure (1001). Any other status, an empty response or invalid JSON
					// gives 1002.
					String result = HttpPostHelper.postHttp_stream("sendCircleInfo", parts);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String code = json.optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								mHandler.sendEmptyMessage(1000);
							}else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								mHandler.sendEmptyMessage(1001);
							}else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								mHandler.sendEmptyMessage(1002);
							}else{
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
		}else{
			mHandler.sendEmptyMessage(2001);
		}
	}

	/**
	 * Non-cancelable, so only its buttons close it. Both buttons route to this activity's onClick,
	 * and the window is stretched to the display width.
	 */
	private void initLoginDialog() {
		mInflater = LayoutInflater.from(this);
		loginDialogView = mInflater.inflate(R.layout.dialog_link_post, null, false);
		dialog_title = (TextView) loginDialogView.findViewById(R.id.dialog_title);
		dialog_url_content = (EditText) loginDialogView.findViewById(R.id.dialog_url_content);
		Button dialogConfirm = (Button) loginDialogView.findViewById(R.id.btn_dialog_buy_confirm);
		dialogConfirm.setOnClickListener(this);
		Button dialogCancel = (Button) loginDialogView.findViewById(R.id.btn_dialog_buy_cancel);
		dialogCancel.setOnClickListener(this);
		loginDialog = new Dialog(this, R.style.dialog);
		loginDialog.setContentView(loginDialogView);
		loginDialog.setCancelable(false);
		loginDialog.setCanceledOnTouchOutside(false);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = loginDialog.getWindow().getAttributes();
		p.width = d.getWidth();
		loginDialog.getWindow().setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_post_cansee:
			openActivity(CircleCanseeActivity.class);
			break;
		case R.id.btn_dialog_buy_confirm:
			url = dialog_url_content.getText().toString().trim();
			if(StringHelper.isNullOrEmpty(url)){
				showToast("输入的链接不能不空哦");
			}else{
				if(!url.startsWith("http://")&&!url.startsWith("https://")){
					url = "http://" + url;
				}
				loginDialog.dismiss();
				getMapUrl();
			}
			break;
		// Cancel only closes the dialog; the placeholder stays, so a tap on it can reopen the
		// dialog.
		case R.id.btn_dialog_buy_cancel:
			loginDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same layout and width handling as the link dialog. Confirm finishes with a slide-out
	 * animation, and cancel keeps editing.
	 */
	private void initExitDialog() {
		exitDialogView = LayoutInflater.from(this).inflate( R.layout.dialog_buy_course, null, false);
		TextView tv = (TextView) exitDialogView.findViewById(R.id.dialog_price);
		tv.setText("是否确认退出本次编辑");
		Button dialogConfirm = (Button) exitDialogView.findViewById(R.id.btn_dialog_buy_confirm);
		dialogConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finish();
				overridePendingTransition(R.anim.finish_left_in,R.anim.finish_left_out);
			}
		});
		Button dialogCancel = (Button) exitDialogView.findViewById(R.id.btn_dialog_buy_cancel);
		dialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		exitDialog = new Dialog(this, R.style.dialog);
		exitDialog.setContentView(exitDialogView);
		exitDialog.setCancelable(false);
		exitDialog.setCanceledOnTouchOutside(false);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = exitDialog.getWindow().getAttributes();
		p.width = d.getWidth();
		exitDialog.getWindow().setAttributes(p);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back event opens the exit confirmation and is consumed. Repeat events go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared visibility choice is reset so that the next post starts as public. Pending
		// handler messages are dropped so that queued results do not touch this destroyed
		// activity's views.
		Constants.circleCanseeIds = "";
		Constants.circleCanseeNames = "";
		mHandler.removeCallbacksAndMessages(null);
	}
}
