/*
 * Shows the about page as remote web content inside a WebView. onCreate binds the header, loading
 * overlay and reload panel in initView, then initWebView configures the WebView, builds newsUrl
 * from the base URL, the version code and two string resources, and loads it. Loading state flows
 * through the handler: message 0 shows the overlay, 1 hides it when a page finishes, and 2 shows
 * the reload panel on an error. Tapping that panel loads newsUrl again, and JavaScript dialogs are
 * answered at once without any UI.
 */
package com.ixvarex.remoteyun.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.umeng.analytics.MobclickAgent;

public class AboutUsWebActivity extends BaseActivity implements View.OnClickListener{
	
	WebView webView;
	ProgressBar progressBar; 			// 加载条
	TextView progressTitle;				// 显示加载的文字
	View progressView;					// 显示加载界面
	String newsUrl = "";
	RelativeLayout reloadLayout;
	TextView reloadText;
	/**
	 * Only the codes 0, 1 and 2 are handled, and each just toggles a view bound in initView, so
	 * initView must run before any message is sent.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressView.setVisibility(View.VISIBLE);	
				break;
			case 1:
				progressView.setVisibility(View.GONE);
				break;
			case 2:
				reloadLayout.setVisibility(View.VISIBLE);
				reloadText.setText("加载错误，点击可重新加载");
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_about_us_web);
		initView();
		// Runs after initView because initWebView sends message 0, which touches progressView, a
		// field that initView sets.
		initWebView();
	}
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webView_about_us);
		webView.getSettings().setJavaScriptEnabled(true);				// 设置WebView属性,运行执行js脚本
		webView.getSettings().setAllowFileAccess(true);					// 可以读取手机文件
		webView.getSettings().setSavePassword(false);
		//LayoutAlgorithm 是一个枚举用来控制页面的布局，包含3个值 NORMAL：正常不变。SINGLE_COLUMN：把所有内容放到webview等宽的一列中。NARROW_COLUMNS：可能的话使所有列的宽度不超过屏幕宽度。
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// Picks a default zoom from the screen density: low maps to CLOSE, medium to MEDIUM and
		// high to FAR; any other density, such as extra-high, falls through and keeps MEDIUM.
		int density = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity= WebSettings.ZoomDensity.MEDIUM;
		switch (density) {
		case android.util.DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case android.util.DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case android.util.DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webView.getSettings().setDefaultZoom(zoomDensity);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setPadding(5, 5, 5, 5);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		// newsUrl is kept in a field because the link override and the reload click both load it
		// again.
		newsUrl = Constants.BRE_BASE_URL+"sys/about_aboutUsSanqinApp.action?versionId="+getVersionCode()+"&tempID="+getResources().getString(R.string.templateId)+"&customerID="+getResources().getString(R.string.versionIdentifiers);
		webView.loadUrl(newsUrl);
		// The overlay is shown right after loading starts; onPageFinished sends message 1 to hide
		// it.
		handler.sendEmptyMessage(0);
		// 用来使页面在上层展示，而不使用默认浏览器
		webView.setWebViewClient(new WebViewClient(){
			 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link the page tries to open is replaced by loading newsUrl again, and
				// returning true stops the WebView from loading the clicked URL itself.
				webView.loadUrl(newsUrl);
				return true;
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				handler.sendEmptyMessage(1);
			};
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				System.out.println("error = " + description);
				// Shows the reload panel; the loading overlay is hidden only by message 1.
				handler.sendEmptyMessage(2);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Alerts are confirmed without showing a dialog, so the page script continues at
				// once.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				// Confirm and prompt dialogs are cancelled, so scripts receive false or null as if
				// the user declined.
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				result.cancel();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}
	private void initView() {
		TextView title =(TextView) findViewById(R.id.textview_public_top_title);
		title.setText("关于我们");
		TextView rightText = (TextView) findViewById(R.id.title_right_tv);
		rightText.setVisibility(View.GONE);
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.GONE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);

	}
	
	/**
	 * 关闭当前页面
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		// Hides the panel before reloading so it does not cover the page; message 0 brings the
		// loading overlay back until the page finishes.
		reloadLayout.setVisibility(View.GONE);
		webView.loadUrl(newsUrl);
		handler.sendEmptyMessage(0);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("关于我们"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于我们");
		MobclickAgent.onPause(this);
	}
}
