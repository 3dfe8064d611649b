/*
 * Shows a link in a WebView and, when opened with a copyType extra, lets the user post it to the
 * circle. Intent extras supply the URL, title, photo and content. Page-load events go through
 * handler to switch the progress and reload views. "发送" URL-encodes content and title and checks
 * there is something to post. A worker thread then sends a multipart request carrying the user id
 * and name read in onResume and the visibility ids from Constants.circleCanseeIds. It maps the
 * JSON status to a code for mHandler, which shows the outcome and, on success, sets refresh flags,
 * stores the URL and closes.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleHttpWebActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    String newsUrl = "";
    RelativeLayout reloadLayout;
    TextView reloadText;
    View progressView;  //正在加载的View
    ProgressBar progressBar;
    TextView progressTitle;
    String circleHttpUrl = "";
    String linkTitle = "";

    /**
     * Assigned only here, so every post from this screen carries "1".
     */
    private String sendType = "1"; //发送的类型
    private String linkPhoto = "";  //链接的图片
    private String releaseContent = "";

    private String userId = "";  //用户的ID
    private String userName = "";  //用户的名字

    /**
     * A non-empty value makes the "发送" button visible in initView.
     */
    private String copyType = "";  //是否为发送

    /**
     * Message codes: 0 shows the progress view, 1 hides it, 2 shows the reload layout with an
     * error text. Created on the main thread, so the WebView callbacks update views on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    progressView.setVisibility(View.GONE);
                    break;
                case 2://出现加载错误
                    reloadLayout.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    reloadText.setText("加载错误，点击可重新加载");
                    break;
            }
        }
    };

    //处理发送消息异步
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    dismissLoadingDialog();
                    showToast("发送失败", 0);
                    break;
                case 1002:
                    dismissLoadingDialog();
                    showToast("请求异常,请您稍后再试~", 0);
                    break;
                case 1000:
                    dismissLoadingDialog();
                    showToast("发送成功", 0);
                    Constants.isRefreshCircle = true;
                    Constants.isHttpSendSuccess = true;

                    // Saves the posted URL under "longsettings"/"postlinkurl" before closing.
                    setStringSharedPreferences("longsettings", "postlinkurl", circleHttpUrl);
                    finish();
                    break;
                case 2001:
                    showToast("网络异常,请您检查下网络", 0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(CircleHttpWebActivity.this);
        setContentView(R.layout.activity_about_us_web);

        Intent intent = getIntent();
        // Any of these extras may be null; the send path swaps null or empty values for "" before
        // use.
        copyType = intent.getStringExtra("copyType");
        circleHttpUrl = intent.getStringExtra("httpUrl");
        linkTitle = intent.getStringExtra("linkTitle");

        linkPhoto = intent.getStringExtra("linkPhoto");
        releaseContent = intent.getStringExtra("releaseContent");

        initView();
        initWebView();
    }

    /**
     * 监听返回按钮
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // Loading blank content before finish stops the current page when there is no
                // history left to go back to.
                webView.loadData("", "text/html; charset=UTF-8", null);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView_about_us);
        webView.getSettings().setJavaScriptEnabled(true);
        //设定访问权限规则
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setSavePassword(false);
        //根据屏幕自适应内容
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置默认缩放大小
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int mDensity = metrics.densityDpi;

        // MEDIUM stays for any density not listed below, for example 320 dpi.
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (mDensity) {
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
        }
        webView.getSettings().setDefaultZoom(zoomDensity);

        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setPadding(5, 5, 5, 5);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL); //设定字体的大小

        webView.loadUrl(circleHttpUrl);
        handler.sendEmptyMessage(0);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 跳转地址
             */
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true for every URL keeps all navigation in this WebView: http and
                // https pages load here, and other schemes are simply dropped.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                }
                return true;
            }

            /**
             * 网页打开的时候
             */
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            /**
             * 网页加载完成
             */
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress view once a page finishes, including pages reached by links.
                handler.sendEmptyMessage(1);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.println("error = " + description);
                // Shows the reload layout; tapping it reloads circleHttpUrl in onClick.
                handler.sendEmptyMessage(2);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // JavaScript dialogs are answered without showing anything: alerts are confirmed,
                // confirms and prompts cancelled, and returning true stops the WebView from
                // showing its own dialog.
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
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    private void initView() {
        //标题
        TextView mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
        // Html.fromHtml lets entities or tags in the passed title show as text.
        mTopTitleText.setText(Html.fromHtml(linkTitle));
        TextView rightText = (TextView) findViewById(R.id.title_right_tv);
        if (!StringHelper.isNullOrEmpty(copyType)) {
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.GONE);
        }
        rightText.setText("发送");
        rightText.setOnClickListener(this);

        progressView = findViewById(R.id.error_layout);
        progressView.setVisibility(View.GONE);
        progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
        progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
        reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
        reloadText = (TextView) findViewById(R.id.reload_text);
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.GONE);
    }

    public void finishActivity(View v) {
        webView.loadData("", "text/html; charset=UTF-8", null);
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_reload:
                reloadLayout.setVisibility(View.GONE);
                // Reloads the original link, not the page last visited, and shows the progress
                // view again.
                webView.loadUrl(circleHttpUrl);
                handler.sendEmptyMessage(0);
                break;
            case R.id.title_right_tv: //发送
                if (StringHelper.isNullOrEmpty(releaseContent)) {
                    // Normalising to "" keeps the encoding calls and the form parts below from
                    // getting null values.
                    releaseContent = "";
                }
                if (StringHelper.isNullOrEmpty(circleHttpUrl)) {
                    circleHttpUrl = "";
                }
                if (StringHelper.isNullOrEmpty(linkTitle)) {
                    linkTitle = "";
                }
                if (StringHelper.isNullOrEmpty(linkPhoto)) {
                    linkPhoto = "";
                }

                // The content and title are URL-encoded into the values the send posts, so the
                // fields keep their plain text for a retry. The URL and photo are posted as they
                // are.
                String content = releaseContent, title = linkTitle;
                try {
                    content = URLEncoder.encode(releaseContent, "utf-8");
                    title = URLEncoder.encode(linkTitle, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // A post needs content or a URL; a title or photo alone is refused with a toast.
                if (StringHelper.isNullOrEmpty(releaseContent) && StringHelper.isNullOrEmpty(circleHttpUrl)) {
                    showToast("您没有什么要发的吗");
                    return;
                }
                sendCirleReq(content, title);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("圈子浏览器");
        MobclickAgent.onResume(this);
        // Read on every resume, so a send uses the id and name stored in "settings" at that
        // moment.
        userId = getStringSharePreferences("settings", "userid");
        userName = getStringSharePreferences("settings", "username");
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("圈子浏览器");
        MobclickAgent.onPause(this);
        webView.onPause();
    }

    /**
     * 发送空间圈子信息
     **/
    private void sendCirleReq(final String content, final String title) {
        // Offline, code 2001 goes out straight away without opening the loading dialog.
        if (isConnNet(CircleHttpWebActivity.this)) {
            showLoadingDialog("正在发送中...");
            new Thread() {
                @Override
                public void run() {
                    // 发送圈子信息
                    List<org.apache.commons.httpclient.methods.multipart.Part> partlist = new ArrayList<org.apache.commons.httpclient.methods.multipart.Part>();
                    partlist.add(new StringPart("versionIdentifiers", getResources().getString(R.string.versionIdentifiers)));
                    partlist.add(new StringPart("sendType", sendType));
                    partlist.add(new StringPart("userId", userId));
                    partlist.add(new StringPart("userName", userName));
                    partlist.add(new StringPart("releaseContent", content));
                    partlist.add(new StringPart("releaseUrl", circleHttpUrl));
                    partlist.add(new StringPart("releaseTitle", title));
                    partlist.add(new StringPart("releaseImgUrl", linkPhoto));
                    // The visibility ids come from the shared field set by the "谁可以看" screen; an
                    // empty string is sent when public was chosen.
                    partlist.add(new StringPart("circleCansee", Constants.circleCanseeIds));
                    partlist.add(new StringPart("mobileType", "android"));

                    org.apache.commons.httpclient.methods.multipart.Part[] parts = partlist.toArray(new org.apache.commons.httpclient.methods.multipart.Part[partlist.size()]);
                    // The reply is parsed as a JSON object; a null or empty reply counts as a
                    // request error, code 1002.
                    String result = HttpPostHelper.postHttp_stream("sendCircleInfo", parts);

                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("status");
                            // Status "100" maps to success 1000 and "200" to failure 1001. "-100",
                            // any other status and unparseable JSON all map to 1002.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                mHandler.sendEmptyMessage(1000);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                mHandler.sendEmptyMessage(1001);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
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
}
