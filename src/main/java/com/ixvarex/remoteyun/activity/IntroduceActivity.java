/*
 * Shows a company introduction from the URL passed in the introduceUrl extra, then moves on to
 * HomePageActivity. A URL ending in jpg, jpeg or png is drawn into the tappable image through
 * ImageLoader. Any other URL loads in a WebView whose page and chrome callbacks drive the progress
 * and reload views through handler's codes 0, 1 and 2. A Timer opens the home page after 2500 ms;
 * tapping the image cancels the timer and opens it at once, and onDestroy also cancels the timer.
 */
package com.ixvarex.remoteyun.activity;

import android.graphics.Bitmap;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class IntroduceActivity extends BaseActivity implements View.OnClickListener{
	WebView webView;
	RelativeLayout reloadLayout;
	TextView reloadText;
	ProgressBar progressBar;
	TextView progressTitle;
	View progressView;
	ImageView openMainPageBtn;
	String defaultCustomerId = "";
	//正在加载的数据
	String newUrl = "";
	//字符串的子字符串
	String subUrl = "";
	/**
	 * The single timer for the delayed move to the home page; the image tap and onDestroy cancel
	 * it.
	 */
	Timer timer = new Timer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_introduce_company);

		initView();
		Bundle bundle = new Bundle();
		// Requires an extras bundle holding introduceUrl, because newUrl is used right below
		// without a null check.
		bundle = IntroduceActivity.this.getIntent().getExtras();
		newUrl = bundle.getString("introduceUrl");
		
		//从当前字符串的 .号开始 +1 到结尾，筛选出字符串
		int position = newUrl.lastIndexOf(".");
		// The comparison is exact and case-sensitive: a.png yields png and shows the image, while
		// a.PNG yields PNG and goes to the WebView. With no dot, lastIndexOf gives -1 and the
		// whole URL is compared.
		subUrl = newUrl.substring(position + 1, newUrl.length());
		if (subUrl.equals("jpg") || subUrl.equals("jpeg") || subUrl.equals("png")) {
			openMainPageBtn.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(newUrl, openMainPageBtn, Constants.optionsIntroduce);
		}else {
			initWebView();
			webView.setVisibility(View.VISIBLE);
			openMainPageBtn.setVisibility(View.GONE);
		}
		
		// After 2500 ms the home page opens whether or not loading has finished, unless a tap on the
		// image opened it first or the screen was closed. This runs on the Timer's thread, not the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 调用下一个界面
				openActivity(HomePageActivity.class);
				IntroduceActivity.this.defaultFinish();
			}
		}, 2500);
	}
	
	private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int density = dm.densityDpi;
		WebSettings.ZoomDensity zoom = WebSettings.ZoomDensity.MEDIUM;
		// Picks a default zoom per screen density: 120 dpi gives CLOSE, 160 MEDIUM, 240 FAR, and
		// any other value, such as 320, keeps MEDIUM.
		switch (density) {
		case 120:
			zoom = WebSettings.ZoomDensity.CLOSE;
			break;
		case 160:
			zoom = WebSettings.ZoomDensity.MEDIUM;
			break;
		case 240:
			zoom = WebSettings.ZoomDensity.FAR;
			break;
		}
        webView.getSettings().setDefaultZoom(zoom);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setPadding(5, 5, 5, 5);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        
        //设置加载url
        webView.loadUrl(newUrl);
        // Shows the progress view while the first load runs; onPageFinished, progress 100 or
        // onReceivedError change the views later.
        handler.sendEmptyMessage(0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Every link tap reloads newUrl instead, so the view never leaves the introduction
            	// page.
            	webView.loadUrl(newUrl);
                return true;
            }
            
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
         
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //将加载进度界面隐藏
                handler.sendEmptyMessage(1);
            }
            
            // Shows the reload panel but leaves the progress view as it is; a later finish or
            // progress callback hides it.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	handler.sendEmptyMessage(2);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        
      //监听
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // JavaScript dialogs never appear: alerts are confirmed, and confirms and prompts
                // are cancelled at once.
                result.confirm();
                return true;
            }
            
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides progress as onPageFinished also does; receiving 1 twice is harmless
                // because it only sets GONE.
                if (newProgress == 100) {
                	handler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, newProgress);
            }
            
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
	}
	
	private void initView(){
		webView = (WebView)findViewById(R.id.webView_introduce);
		openMainPageBtn = (ImageView)findViewById(R.id.open);
		openMainPageBtn.setOnClickListener(this);
		
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			//开始加载界面，设置不可见
			reloadLayout.setVisibility(View.GONE);
			//重新加载数据
			webView.loadUrl(newUrl);
			// A retry hides the reload panel and shows progress again while the same URL reloads.
			handler.sendEmptyMessage(0);
			break;
		case R.id.open:
			// Cancelling first stops the timer task from opening the home page a second time.
			timer.cancel();
			openActivity(HomePageActivity.class);
			IntroduceActivity.this.defaultFinish();
			break;

		default:
			break;
		}
	}
	
	/**
	 *  处理异步处理：0 显示加载界面，1 隐藏加载界面，2 加载错误
	 */
	Handler handler = new Handler() {  
        // handler is an instance field, so it already exists when onCreate calls initWebView.
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//加载界面可见
				progressView.setVisibility(View.VISIBLE);
				break;
			case 1:
				//加载界面不可见
				progressView.setVisibility(View.GONE);
				break;
			case 2:
				//重新加载按钮可见
				reloadLayout.setVisibility(View.VISIBLE);
				//设置加载界面提示为“加载错误”
				reloadText.setText("加载错误，点击可重新加载");
				break;
			}
        };
        
    };
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("企业介绍"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("企业介绍");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending task so a closed screen does not open the home page later.
		timer.cancel();
		super.onDestroy();
	}
}
