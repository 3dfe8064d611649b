/*
 * Shows a web page for the signed-in user's phone number. The URL is built from
 * Constants.BRE_BASE_URL with the number from the "settings" preferences as the tel parameter. A
 * UI-thread handler switches the progress overlay and the reload panel on codes 0–2, which come
 * from initView, the WebViewClient and the reload click. Every link navigation reloads the same
 * page, and JavaScript alerts, confirms and prompts are answered without showing a dialog.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.umeng.analytics.MobclickAgent;

public class ChinaTelecomMonthlyActivity extends BaseActivity implements View.OnClickListener
{
	private TextView mTopTitleText = null;
	WebView webView;
	String userPhone = "";
	ProgressBar progressBar;
    TextView progressTitle;
    View progressView;
    RelativeLayout reloadLayout;
    TextView reloadText;
    
    /**
     * 0 shows the progress overlay, 1 hides it, and 2 shows the reload panel. Code 2 leaves the
     * progress overlay as it is.
     */
    Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 0:
				progressView.setVisibility(View.VISIBLE);
				break;
			case 1:
				progressView.setVisibility(View.GONE);
				break;
			case 2:
				reloadLayout.setVisibility(View.VISIBLE);
				reloadText.setText("加载错误，点击可重新加载");
				break;
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object.
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_china_telecom);
        
        // May be empty, in which case the tel parameter is sent with no value.
        userPhone=getStringSharePreferences("settings", "userPhone");
        
        initView();
    }
	
	private void initView()
	{
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("中国电信流量包月");
		
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.GONE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
        reloadText = (TextView) findViewById(R.id.reload_text);
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.GONE);
        
        webView = (WebView)findViewById(R.id.webView_china_telecom);
        // JavaScript and file access are on, password saving is off, and content is fitted to a
        // single column.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        final Context mContext = this; 
		DisplayMetrics dm= mContext.getResources().getDisplayMetrics();
		int screenDensity = dm.densityDpi;
		WebSettings.ZoomDensity mDensity = WebSettings.ZoomDensity.MEDIUM;
		// Low density maps to CLOSE, medium to MEDIUM and high to FAR. Any other density, such as
		// 320 dpi, keeps the MEDIUM default.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			mDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			mDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			mDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
        webView.getSettings().setDefaultZoom(mDensity);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setPadding(5, 5, 5, 5);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.loadUrl(Constants.BRE_BASE_URL +"sys/about_combo.action?tel="+userPhone);
        // The overlay stays up until onPageFinished posts 1.
        handler.sendEmptyMessage(0);
        
        webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url)
			{
				// Every navigation reloads the same tel page, so links inside it never lead
				// elsewhere. Returning true tells the WebView the load was handled here.
				webView.loadUrl(Constants.BRE_BASE_URL +"sys/about_combo.action?tel="+userPhone);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
			{
				System.out.println("error = "+description);
				// Shows the reload panel. Clicking it loads the same URL again.
				handler.sendEmptyMessage(2);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
        
        webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message,JsResult result)
			{
				// Confirming at once means alert() returns without any dialog.
				result.confirm();
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,JsResult result)
			{
				// Cancelling makes confirm() return false to the page.
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result)
			{
				// Cancelling makes prompt() return null to the page.
				result.cancel();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				super.onReceivedTitle(view, title);
			}
		});
	}
	
	/**
     * 返回并播放退出动画
     */
	public void finishActivity(View view)
	{
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.layout_reload:
			// Hides the panel, reloads the page and shows the overlay again until the page
			// finishes.
			reloadLayout.setVisibility(View.GONE);
			webView.loadUrl(Constants.BRE_BASE_URL +"sys/about_combo.action?tel="+userPhone);
			handler.sendEmptyMessage(0);
			break;
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The page name matches the one ended in onPause.
		MobclickAgent.onPageStart("中国电信流量包月");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd("中国电信流量包月");
		MobclickAgent.onPause(this);
	}
}
