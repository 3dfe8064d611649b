/*
 * Shows a web page whose address arrives as the launching intent's data URI, and lets the user
 * share that page into a circle. A background thread fetches the page's title and image URL for
 * the share, and a Handler carries its result and the WebView's load events back to the main
 * thread as numeric codes. After each load, injected JavaScript reports every image's src to a
 * bridge object; tapping an image then opens a pager at that image. Back either steps through
 * WebView history or shows an exit dialog, and the share button checks login and circle permission
 * read in onResume.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.HttpURLParseUtil;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class shareBrowserActivity extends BaseActivity implements
        View.OnClickListener {

    WebView webView;
    /**
     * Stays empty when the activity starts without a data URI; it is loaded, reloaded on retry and
     * sent as releaseUrl when sharing.
     */
    String newsUrl = "";
    Uri uri;
    ProgressBar progressBar;
    RelativeLayout reloadLayout;
    TextView reloadText;
    View progressView;
    // 进度条等待对话框
    TextView progressTitle;
    LayoutInflater mInflater;
    // 构造对话框
    Dialog loginDialog;
    // 对话框布局
    View loginDialogView;
    /**
     * Written from background threads by getMapUrl or sendParseReq and read on the main thread
     * when sharing; Map.get returns null for a missing key, so these can become null rather than
     * empty.
     */
    private String linkTitle = "";
    private String linkPhoto = "";
    /**
     * userId and circleStatus are reread from the "settings" preferences in every onResume, so
     * values saved during login apply when the user returns here.
     */
    private String userId = "";
    /**
     * "1", like an empty value, means the user may not post to the circle.
     */
    private String circleStatus="1";

    /**
     * Codes: 0 shows the progress view, 1 hides it, 2 shows the reload prompt, 1000 means link
     * info was parsed, and 1001, 1002 and 2001 show a parse-failure toast. Created without a
     * Looper, it runs messages on the thread that builds the activity, which lets worker threads
     * and the JS bridge reach views through it.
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
                    break;
                // 解析的返回
                case 1000:// 成功
                    // Success only re-posts code 1, so it hides the progress view exactly as a
                    // finished page load does.
                    handler.sendEmptyMessage(1);
                    break;
                case 1001:// 失败
                    showToast( "解析失败");
                    break;
                case 1002:// 网络错误
                    showToast( "解析失败");
                    break;
                case 2001:// 网络错误
                    showToast( "解析失败");
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(shareBrowserActivity.this);
        setContentView(R.layout.activity_share_browser);
        mInflater = LayoutInflater.from(this);
        // getData is null when the activity is launched without a URI; the metadata fetch is then
        // skipped and the WebView loads the empty newsUrl.
        uri = getIntent().getData();
        if (uri != null) {
            getMapUrl();
        }
        // initView must run before initWebView, because initWebView immediately posts code 0,
        // which needs progressView, and a load error needs reloadLayout.
        initView();
        initLoginDialog();
        initWebView();
    }



    /**
     * 初始化对话框
     */
    private void initLoginDialog() {
        loginDialogView = mInflater.inflate(R.layout.dialog_select_go, null,
                false);
        Button dialogConfirm = (Button) loginDialogView
                .findViewById(R.id.btn_dialog_buy_confirm);
        dialogConfirm.setOnClickListener(this);

        Button dialogCancel = (Button) loginDialogView
                .findViewById(R.id.btn_dialog_buy_cancel);
        dialogCancel.setOnClickListener(this);

        loginDialog = new Dialog(this, R.style.dialog);
        loginDialog.setContentView(loginDialogView);
        loginDialog.setCancelable(true);
        loginDialog.setCanceledOnTouchOutside(true);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        android.view.WindowManager.LayoutParams p = loginDialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        // Sets the dialog to the full screen width in pixels; the height stays as the dialog's own
        // layout sets it.
        p.width = d.getWidth(); // 宽度设置为屏幕的
        loginDialog.getWindow().setAttributes(p); // 设置生效
    }

    /**
     * Runs on a new thread because fetchContentByURL reaches the network. On any exception it only
     * prints the trace and posts nothing, so the fields keep their old values and the progress
     * view is left to the page-load callbacks.
     */
    private void getMapUrl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = HttpURLParseUtil.fetchContentByURL(uri.toString());
                    linkTitle = map.get("title");
                    linkPhoto = map.get("imgUrl");
                    handler.sendEmptyMessage(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        int density;
        webView = (WebView) findViewById(R.id.webView_share_browser);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name "imagelistner" must match the window.imagelistner calls in the script built by
        // addImageClickListner; renaming one without the other stops image taps from working.
        webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        density = getResources().getDisplayMetrics().densityDpi;
        // Low-density screens get CLOSE, medium MEDIUM and high FAR; any other density, such as
        // 320 dpi, falls to the default MEDIUM.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;

            case DisplayMetrics.DENSITY_HIGH:
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;

            default:
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
        }

        // 激活WebView为活跃状态，能正常执行网页的响应
        webView.requestFocus();

        // 滚动条覆盖在内容之上
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setPadding(5, 5, 5, 5);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        newsUrl = uri != null ? uri.toString() : newsUrl;
        webView.loadUrl(newsUrl);
        // The progress view shown here is hidden again by onPageFinished or by progress reaching
        // 100; a load error shows the reload prompt without hiding it.
        handler.sendEmptyMessage(0);

        webView.setWebViewClient(new WebViewClient() {
            // Returning true always keeps the WebView from handling the URL itself: http and https
            // links are reloaded inside this same view, and any other scheme is dropped without a
            // message.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                }
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handler.sendEmptyMessage(1);
                // The image script is injected only after the document exists, since it reads the
                // img elements then present.
                addImageClickListner(); //必须要在这里调用
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                System.out.println("error = " + description);
                // Code 2 shows the tap-to-reload prompt; tapping it reloads newsUrl through
                // onClick.
                handler.sendEmptyMessage(2);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Alerts are confirmed at once without any UI, and the confirm and prompt handlers
                // below cancel at once, so the page sees a refusal for them.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, JsResult result) {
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
                // At 100 percent the script is injected as well, so it can run twice per load;
                // each run first calls setImageCount, which clears the list, so the list is
                // rebuilt rather than doubled.
                if (newProgress == 100) {
                    view.getSettings().setJavaScriptEnabled(true);
                    addImageClickListner(); //必须要在这里调用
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is always consumed here: it goes back in WebView history while there is any, and
        // only then shows the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                loginDialog.show();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.textview_public_top_title);
        title.setText("分享浏览");
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("分享至圈子");
        titleRightTv.setOnClickListener(this);

        progressView = findViewById(R.id.error_layout);
        progressView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
        progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);

        reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
        reloadText = (TextView) findViewById(R.id.reload_text);
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the same exit dialog that the back key opens when WebView history is empty.
     */
    public void finishActivity(View v) {
        loginDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_reload:
                reloadLayout.setVisibility(View.GONE);
                webView.loadUrl(newsUrl);
                handler.sendEmptyMessage(0);
                break;

            // Both dialog buttons first load a blank page so the current page stops before
            // finishing; cancel also opens HomePageActivity, while confirm only finishes.
            case R.id.btn_dialog_buy_cancel: // 对话框取消
                loginDialog.dismiss();
                webView.loadData("", "text/html; charset=UTF-8", null);
                this.openActivity(HomePageActivity.class);
                finish();
                overridePendingTransition(R.anim.finish_left_in,
                        R.anim.finish_left_out);
                break;
            case R.id.btn_dialog_buy_confirm: // 对话框确定
                loginDialog.dismiss();
                webView.loadData("", "text/html; charset=UTF-8", null);
                finish();
                overridePendingTransition(R.anim.finish_left_in,
                        R.anim.finish_left_out);
                break;

            // Order of checks: no stored userId opens LoginActivity with flag 3; a logged-in user
            // whose circleStatus is empty or "1" gets a toast; only otherwise does
            // PostMessageActivity receive the fetched title, image and page URL.
            case R.id.title_right_tv: // 提交分享
                if (StringHelper.isNullOrEmpty(userId)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag",3);
                    openActivity(LoginActivity.class,bundle);
                } else if (StringHelper.isNullOrEmpty(circleStatus) || "1".equals(circleStatus)) {
                    showToast("对不起~您还木有发圈子的权限嚄");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("sendType","1");
                    bundle.putString("linkTitle",linkTitle);
                    bundle.putString("linkPhoto",linkPhoto);
                    bundle.putString("releaseUrl",newsUrl);
                    openActivity(PostMessageActivity.class,bundle);
                }

            default:
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("分享学习圈");
        MobclickAgent.onResume(this);
        // Reread on every resume so that returning from LoginActivity lets the share button act on
        // the new login at once.
        userId = this.getStringSharePreferences("settings", "userid");
        circleStatus = this.getStringSharePreferences("settings", "CircleStatus");
        webView.onResume();
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("分享学习圈");
        MobclickAgent.onPause(this);
        webView.onPause();
    }

    /**
     * count, imageUrls, imageCount and curImagePositon are shared by the JS bridge methods and the
     * Runnable that openImage posts to the main thread.
     */
    int count = 0; // 加载的图片数计数器

    List<String> imageUrls = new ArrayList<String>();

    int imageCount = 0; //图片的总个数

    int curImagePositon = 0; //当前图片的索引位置

    /**
     * The script first reports the number of img elements, which resets the bridge's list, then
     * sends each src in document order and sets each image's onclick to pass its own src to
     * openImage.
     */
    @SuppressLint("JavascriptInterface")
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，
        // 在还是执行的时候调用本地接口传递url过去
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "window.imagelistner.setImageCount(objs.length);"
                + "for(var i=0;i<objs.length;i++)  "
                + "{"
                + "window.imagelistner.addImageUrl(objs[i].src);"
                + "    objs[i].onclick=function()  " + "    {"
                + "          window.imagelistner.openImage(this.src);  "
                + "    }  " + "}" + "})()");
    }

    /**
     * Checks the connection first and posts 2001 if there is none. It then sends the page URL to
     * "sendParse": status "100" stores linkTitle and linkPhoto and posts 1000, "200" posts 1001,
     * and every other status, an empty reply or unparsable JSON posts 1002.
     */
    private void sendParseReq() {
        if (!isConnNet(this)) {
            handler.sendEmptyMessage(2001);
            return;
        }

        new Thread() {
            public void run() {
                // 传入POST的参数
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("params", initParams(
                        newsUrl, "android")));

                String result = HttpPostHelper.download("sendParse", param);

                if (!StringHelper.isNullOrEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("status");

                        if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                            linkTitle = jsonObject.optString("linkTitle");
                            linkPhoto = jsonObject.optString("linkPhoto");
                            handler.sendEmptyMessage(1000);
                        } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                            handler.sendEmptyMessage(1001);
                        } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                            handler.sendEmptyMessage(1002);
                        } else{
                            handler.sendEmptyMessage(1002);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1002);
                    }
                } else {
                    handler.sendEmptyMessage(1002);
                }
            }
        }.start();
    }

    private String initParams(String releaseUrl, String mobileType) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("releaseUrl", releaseUrl);
            obj.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    // js通信接口
    public class JavascriptInterface {

        /**
         * initWebView passes the activity itself here, and openImage uses it to start
         * ImagePagerActivity.
         */
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void setImageCount(int imageCount) {
            shareBrowserActivity.this.imageCount = imageCount;
            count = 0;
            imageUrls.clear();
        }

        @android.webkit.JavascriptInterface
        public void addImageUrl(String img) {
            if (count == imageCount) { // 判断一下， 避免重复
                for (String url : imageUrls) {

                }
            } else if (count < imageCount) {
                imageUrls.add(img);
            }
            count++;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img) {

            for (int i = 0; i < imageUrls.size(); i++) {
                if (img.equals(imageUrls.get(i))) {
                    curImagePositon = i;
                }
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The page gives one src per image, so the small and big lists passed to the
                    // pager hold the same urls in the same order.
                    ArrayList<String> imageSmalls = new ArrayList<String>();
                    ArrayList<String> imageBigs = new ArrayList<String>();
                    Intent intent = new Intent(context,
                            ImagePagerActivity.class);
                    for (String url : imageUrls) {
                        imageSmalls.add(url);
                        imageBigs.add(url);
                    }
                    intent.putStringArrayListExtra("imageSmall", imageSmalls);
                    intent.putStringArrayListExtra("imageBig", imageBigs);
                    intent.putExtra("position", curImagePositon);
                    context.startActivity(intent);
                }
            });
        }
    }

}
