/*
 * Shows one customer's details. Values passed in the launching Intent fill the header views, and a
 * WebView loads the customer's description page from the server using the customer id. onCreate
 * reads the extras first, then initWidget binds the native views, then initWebView configures the
 * page and starts loading it, so both steps see the filled fields. Page progress and failures
 * reach the UI as Handler messages: 0 shows the progress view, 1 hides it and 2 shows the reload
 * panel. The WebView callbacks and the reload click send these messages. Analytics page start and
 * end calls are paired in onResume and onPause.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述:客户详情
 */
public class ServiceCustomDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTopTitleText = null;//顶部title
	private TextView textview_phone,textview_address,service_custom_name,coure_number;
	private TextView cusInfosText = null;
	
	/**
	 * Extras from the launching Intent. Each field below keeps its empty default only when the
	 * Intent has no extras at all, because Bundle.getString returns null for a missing key.
	 */
	Bundle bundle = null;
	private String customerId = "";
	private String customName = "";
	private String courseNumber = "";
	private String customphoto = "";
	private String customInfo = "";
	private String customerDetails = "";
	private String address = "";
	private String customerPhone = "";
	private String students = "";
	ImageView logo;
	DisplayImageOptions options;
	WebView webView;
	View progressView;
	RelativeLayout reloadLayout;
	TextView reloadText;
	/**
	 * Detail page URL built in initWebView. It is kept in a field so the reload click and
	 * shouldOverrideUrlLoading reuse the same address.
	 */
	String newsUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_service_custom_detail);
		
		// Avatar options: the same placeholder drawable is shown while loading, for an empty URI
		// and on failure. The 300-pixel corner radius rounds the image, and RGB_565 uses two bytes
		// per pixel instead of four.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.menu_head_portrait).showImageForEmptyUri(R.drawable.menu_head_portrait)
		        .showImageOnFail(R.drawable.menu_head_portrait).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(300)).cacheOnDisc(true)
		        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		bundle = getIntent().getExtras();
		if (bundle != null) {
			customerId = bundle.getString("customerId");
			customName = bundle.getString("customName");
			courseNumber = bundle.getString("courseNumber");
			customphoto = bundle.getString("customphoto");
			customInfo = bundle.getString("customInfo");
			customerDetails = bundle.getString("customerDetails");
			address = bundle.getString("address");
			customerPhone = bundle.getString("customerPhone");
			students = bundle.getString("students");
		}
		// initWidget must run after the extras are read, and initWebView after it, because both
		// read the customer fields filled above.
		initWidget();
		initWebView();
	}

	/**
	 * 初始化界面
	 */
	private void initWidget() {
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("详细信息");
		
		logo = (ImageView) findViewById(R.id.service_custom_logo);
		ImageLoader.getInstance().displayImage(customphoto, logo, options);
		
		cusInfosText = (TextView) findViewById(R.id.textview_activity_service_cus_detail_info);
		textview_address = (TextView) findViewById(R.id.textview_address);
		textview_phone = (TextView) findViewById(R.id.textview_phone);
		service_custom_name = (TextView) findViewById(R.id.service_custom_name);
		coure_number = (TextView) findViewById(R.id.coure_number);
		
		textview_address.setOnClickListener(this);
		textview_phone.setOnClickListener(this);
		
		service_custom_name.setText(customName);
		// Builds, for example, "课程(3)        学员(12)" from courseNumber 3 and students 12. A null
		// extra is concatenated as the text "null".
		coure_number.setText("课程("+courseNumber+")"+"        "+"学员("+students+")");
		
		// The address and phone rows are hidden when StringHelper.isNullOrEmpty reports no value,
		// so an empty row is never shown or tapped.
		if(StringHelper.isNullOrEmpty(address))
			textview_address.setVisibility(View.GONE);
		else{
			textview_address.setVisibility(View.VISIBLE);
			textview_address.setText(address);
		}
		
		if(StringHelper.isNullOrEmpty(customerPhone))
			textview_phone.setVisibility(View.GONE);
		else{
			textview_phone.setVisibility(View.VISIBLE);
			textview_phone.setText(customerPhone);
		}
			
		// The detailed text wins. customInfo is shown only when customerDetails is null or empty.
		cusInfosText.setText(StringHelper.isNullOrEmpty(customerDetails) ? customInfo : customerDetails);
	}

	/**
	 * 结束当前activity
	 * @param v
	 */
	public void finishActivity(View v) {
		// The exit animation pair is applied right after finish, so it replaces the default
		// closing transition.
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Hides the reload panel, requests the saved URL again and sends message 0 to show the
			// progress view until a finished callback hides it.
			case R.id.layout_reload:
				reloadLayout.setVisibility(View.GONE);
				webView.loadUrl(newsUrl);
				handler.sendEmptyMessage(0);
				break;
			case R.id.textview_phone:
				// ACTION_DIAL only opens the dialer with the number filled in, so the user still
				// confirms the call and no call permission is used.
				callTo(customerPhone);
				break;
		}
	}
	
	/**
	 * 电话
	 * @param phoneNumber
	 */
	private void callTo(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}
	
	/**
	 * 加载webview
	 */
	@SuppressWarnings("deprecation")
	private void initWebView() {
		// The progress view is shown before loading starts and stays until message 1 hides it.
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView_customer);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Picks the default zoom from screen density: 120 dpi (DENSITY_LOW) gives CLOSE, 160 gives
		// MEDIUM and 240 gives FAR. Any other density, such as 320, keeps the MEDIUM default set
		// just below.
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity) {
			case DisplayMetrics.DENSITY_LOW:
				zoomDensity = WebSettings.ZoomDensity.CLOSE;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				zoomDensity = WebSettings.ZoomDensity.MEDIUM;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				zoomDensity = WebSettings.ZoomDensity.FAR;
				break;
		}
		webView.getSettings().setDefaultZoom(zoomDensity);
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setPadding(5, 5, 5, 5);
		webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		// The customer id from the extras becomes the custId query parameter, and the same string
		// is reused on reload.
		newsUrl = Constants.BRE_BASE_URL + "customer/cust_customerDesc.action?custId=" + customerId;
		webView.loadUrl(newsUrl);
		// Message 0 is handled on the main looper after onCreate returns, so progressView is
		// already bound when it runs.
		handler.sendEmptyMessage(0);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(newsUrl);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Both this callback and onProgressChanged at 100 send message 1. Hiding an
				// already hidden view a second time changes nothing.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				System.out.println("error = " + description);
				// Message 2 shows the reload panel with its error text. The progress view is left
				// as it is.
				handler.sendEmptyMessage(2);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
				result.cancel();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}

	/**
	 * Created with the default constructor while the activity is built, so it is bound to the main
	 * thread. Its messages may therefore touch views even though they are sent from WebView
	 * callbacks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressView.setVisibility(View.GONE);
			} else if (msg.what == 0) {
				progressView.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				reloadLayout.setVisibility(View.VISIBLE);
				reloadText.setText("加载错误，点击可重新加载");
			}
		}
	};
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // onPageStart and onPageEnd must use the same name "客户详情" so the analytics library can
	    // pair them into one page visit.
	    MobclickAgent.onPageStart("客户详情"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("客户详情");
	    MobclickAgent.onPause(this);
	}
}
