/*
 * Shows a paged, pull-to-refresh list of courses loaded from the server, and sends a tap on a
 * course either to a detail screen or to a purchase notice dialog. sendCourseReq posts the current
 * pageNo on a background thread, parses the reply into glcoursesLists, merges it into allLists on
 * the UI thread and posts an outcome code to handler, which switches between the list, loading,
 * reload-panel and toast states. pageNo is shared between the two threads: pull-down and reload
 * set it to 1 before a request, and each SUCCESS_DATE message advances it so that the next pull-up
 * asks for the following page. A request is sent at start only when the stored certification flag
 * is set.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.ServiceCustomsDetailsAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.Course;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMainVedioActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Text for the top bar title; initTopBar falls back to a fixed default only when this is null
     * or empty.
     */
    private String functionName = "视频";

    // 头部标题
    private TextView mTopTitle;

    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private ServiceCustomsDetailsAdapter adapter;
    /**
     * Formats the last-refresh label as two-digit month and day, then hour in 24-hour form and
     * minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private View errorView;// 错误页面
    private ProgressBar errorProgress;// 错误状态，加载数据时的progressbar
    private TextView errorTitle;// 错误提示信息

    private List<Course> coursesLists = new ArrayList<Course>();
    /**
     * The adapter's own backing list, holding every page loaded so far in request order.
     */
    private List<Course> allLists = new ArrayList<Course>();
    /**
     * Holds only the page most recently parsed by the request thread.
     */
    private List<Course> glcoursesLists = new ArrayList<Course>();

    /**
     * Set to "0" in onCreate when no stored user id exists, so the request always carries a value.
     */
    private String userId = "";
    private String customerId = "";
    private String customerName = "";

    // 定义四个常量
    private final int SUCCESS_DATE = 1000; // 成功
    private final int NO_DATA = 1001; // 无数据
    private final int ERROR_DATA = 1002; // 数据异常
    private final int ERROR_NET = 2001; // 网络问题
    /**
     * Next page to request; only a SUCCESS_DATE message advances it, so after NO_DATA or an error
     * a later pull-up asks for the same page again.
     */
    int pageNo = 1; // 默认为第一页

    /**
     * Both are copied from the tapped course before the click handler decides what to open.
     */
    private String buyState = "0";
    private String publicState = ""; // 课程是否公开，如果为0则公开

    /**
     * Created in a field initializer, so it is bound to the main thread's looper and runs every
     * view change for results sent from the request thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_DATE:
                    // Advanced on the UI thread after the page has been merged; for example, page
                    // 1 succeeding leaves pageNo at 2 for the next pull-up.
                    pageNo++;
                    showSuccessView();
                    break;
                case NO_DATA:
                    showNoDataView();
                    break;
                case ERROR_DATA:
                    // If items are already on screen they stay and only a toast appears; with
                    // nothing loaded the list is hidden and the reload panel shows the message
                    // instead.
                    if (allLists.size() > 0) {
                        showToast("数据异常，稍后请重新加载");
                    } else {
                        mPullListView.setVisibility(View.GONE);
                        showNoData("数据异常，稍后请重新加载");
                    }
                    break;
                case ERROR_NET:
                    if (allLists.size() > 0) {
                        showToast("网络不是很好，请稍后再试");
                    } else {
                        mPullListView.setVisibility(View.GONE);
                        showNoData("网络不是很好，请稍后再试");
                    }
                    break;
            }
            // The loading view is hidden and the pull finished after every result, including failures.
            errorView.setVisibility(View.GONE);
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
        };
    };
    /**
     * Panel that shows an empty or error message; tapping it requests page 1 again, unless
     * onCreate has removed its listener.
     */
    RelativeLayout reloadLayout;
    TextView reloadText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video);

        userId = getStringSharePreferences("settings", "userid");
        // The customer id sent with the request comes from a string resource, not from
        // preferences.
        customerId = getResources().getString(R.string.versionIdentifiers);
        if (StringHelper.isNullOrEmpty(userId)) {
            userId = "0";
        }

        initTopBar();
        initIncludeErrorView();
        initView();

        // Without the certification flag no request is made, and the reload listener is cleared so
        // that tapping the message panel cannot start one.
        if(getBooleanSharePreferences("settings", "isCertification")){
            sendCourseReq();
        }else{
            mPullListView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			reloadLayout.setOnClickListener(null);
            showNoData("亲，木有数据，请联系客服-02912345678");
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.lv_credits_list);
        // Both pull-up and scrolling to the end of the list trigger onPullUpToRefresh, which loads
        // the next page.
        mPullListView.setPullLoadEnabled(true);
        mPullListView.setScrollLoadEnabled(true);
        mListView = mPullListView.getRefreshableView();
        mListView.setVerticalScrollBarEnabled(false);

        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Resetting to 1 makes the reply replace the whole list instead of being
                        // appended to it.
                        pageNo = 1;// 重置最新
                        sendCourseReq();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // pageNo is left as it is; the last SUCCESS_DATE already moved it to the
                        // next unloaded page.
                        sendCourseReq();
                    }
                });
    }

    // 加载数据成功后的UI
    private void showSuccessView() {
        errorView.setVisibility(View.GONE);
        mPullListView.setVisibility(View.VISIBLE);
        // The adapter is built once around allLists itself, so later changes to that list only
        // need notifyDataSetChanged.
        if (adapter == null) {
            adapter = new ServiceCustomsDetailsAdapter(
                    HomeMainVedioActivity.this, allLists);
            mListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
        setLastUpdateTime();

        // 不足10条则未加载更多，去掉脚布局
        if (allLists.size() < 10) {
            mPullListView.removeFootView();
            mPullListView.setHasMoreData(false);
        }

        // The listener is set again after every successful load, each time replacing the one
        // before.
        mListView
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                    buyState = allLists.get(position).getBuyState();
                    publicState = allLists.get(position).getPublicState();
                    // A course whose publicState is "0" opens directly. Any other course depends
                    // on buyState: "0" shows a not-open notice, "1" opens, and any other value
                    // shows an expiry notice with the unit price. A course count of "0" blocks
                    // opening in both open paths.
                    if (!StringHelper.isNullOrEmpty(publicState) && "0".equals(publicState)) {
                        if ("0".equals(allLists.get(position).getCourseNumber())) {//课件数量为0
                            showToast("该课程下暂无课件，请选择其他课程吧");
                            return;
                        }
                        jumpActivity(position);
                    } else {

                        if (buyState.equals("0")) {
                            initBuyDialog("非常抱歉，该课程暂未对外开放");
                            dialogBuy.show();
                        } else if (buyState.equals("1")) {
                            if ("0".equals(allLists.get(position).getCourseNumber())) {//课件数量为0
                                showToast("该课程下暂无课件，请选择其他课程吧");
                                return;
                            }
                            jumpActivity(position);
                        } else {
                            // 已到服务期或者不能服务

                            initBuyDialog("您购买的课程服务已到期，请购买\n课程价格"
                                            + allLists.get(position)
                                            .getUnitPrice());
                            dialogBuy.show();
                        }

                    }

            }
        });
    }

    /**
     * Copies the course fields and several settings into a Bundle for CourseDetailActivity. The
     * user and customer values are read from preferences again, so userId here may be empty where
     * the request sent "0", and customerId comes from a preference key rather than the string
     * resource.
     */
    private void jumpActivity(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("courseId", allLists.get(position).getCourseId());
        bundle.putString("courseName", allLists.get(position).getCourseName());
        bundle.putString("courseDescribe",
                allLists.get(position).getCourseDescribe());
        bundle.putString("courseTeacher",
                allLists.get(position).getCourseTeacher());
        bundle.putString("courseTime", allLists.get(position).getCourseTime());
        bundle.putString("coursewareFreeId",
                allLists.get(position).getCoursewareFreeId());
        bundle.putString("coursewareFreePath",
                allLists.get(position).getCoursewareFreePath());
        bundle.putString("coursePhoto", allLists.get(position).getCoursePhoto());
        bundle.putBoolean("iswifitixing",
                getBooleanSharePreferences("settings", "iswifi"));
        bundle.putBoolean("offline",
                getBooleanSharePreferences("settings", "offline"));
        bundle.putString("userId",
                getStringSharePreferences("settings", "userid"));
        bundle.putString("userName",
                getStringSharePreferences("settings", "username"));
        bundle.putString("customerId",
                getStringSharePreferences("settings", "customerId"));
        bundle.putString("customerName",
                getStringSharePreferences("settings", "customerName"));
        openActivity(CourseDetailActivity.class, bundle);
    }

    /**
     * With items already loaded this marks the end of paging; with none, the list is hidden and
     * the empty message panel is shown.
     */
    private void showNoDataView() {
        if (allLists != null && allLists.size() > 0) {
            showToast("没有更多数据!");
            mPullListView.onPullUpRefreshComplete();
            mPullListView.setHasMoreData(false);
        } else {
            mPullListView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    private void initTopBar() {
        mTopTitle = (TextView) findViewById(R.id.textview_public_top_title);
        mTopTitle.setText(StringHelper.isNullOrEmpty(functionName) ? "微课互联"
                : functionName);

    }

    /**
     * errorView serves as the loading indicator while a request runs; the reload panel starts
     * hidden and appears only through showNoData.
     */
    private void initIncludeErrorView() {
        errorProgress = (ProgressBar) findViewById(R.id.error_progress);
        errorTitle = (TextView) findViewById(R.id.error_tip_tv);
        errorView = findViewById(R.id.error_layout);

        reloadLayout=(RelativeLayout) findViewById(R.id.layout_reload);
        reloadText=(TextView) findViewById(R.id.reload_text);
        reloadLayout.setVisibility(View.GONE);

        reloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the panel and shows the loading view before asking again for page 1.
                pageNo = 1;
                reloadLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                sendCourseReq();
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler; the transition call made after finish sets
     * the animation for this exit.
     */
    public void finishActivity(View v) {
        finish();
        // 退出动画
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    /**
     * Only shows the panel and sets its text; callers hide the list and loading view themselves.
     */
    private void showNoData(String text) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(text);

    }

    /**
     * 发送获取课程列表请求
     */
    private void sendCourseReq() {
        // Without a connection ERROR_NET is posted at once and no thread is started.
        if (isConnNet(this)) {
            new Thread() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The body has a single field named params holding a JSON string, for example
                    // {"userId":"0","customerId":"...","pageNo":2,"mobileType":"android"}.
                    params.add(new BasicNameValuePair("params", initParams(
                            userId, customerId, pageNo, "android")));
                    String result = HttpPostHelper.download(
                            "getSpecificCourseList", params);

                    // An empty or null response is reported as a network error, the same as a JSON
                    // parse failure below.
                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Status "100" means data was returned, "200" means no data, and every
                            // other status, "-100" included, is a data error.
                            String code = jsonObject.optString("status");
                            if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("100")) {
                                if (glcoursesLists.size() > 0) {
                                    glcoursesLists.clear();
                                }
                                // custom serves only as a parser; toParse returns a new list that
                                // replaces the one cleared just above.
                                glcoursesLists = custom.toParse(result);
                                // On page 1 the old items are dropped first, so pull-down and
                                // reload replace the list instead of appending to it. allLists is
                                // the adapter's list, so it changes on the UI thread, before the
                                // message below.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (pageNo == 1) {// 第一页时，清空列表，重装数据
                                            allLists.clear();
                                            allLists.addAll(glcoursesLists);
                                        } else {
                                            allLists.addAll(glcoursesLists);
                                        }
                                    }
                                });

                                // An empty page is reported as NO_DATA, so pageNo is not advanced
                                // for it.
                                if (glcoursesLists.size() > 0) {
                                    handler.sendEmptyMessage(SUCCESS_DATE);
                                } else {
                                    handler.sendEmptyMessage(NO_DATA);
                                }

                            } else if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("200")) {
                                handler.sendEmptyMessage(NO_DATA);
                            } else if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("-100")) {
                                handler.sendEmptyMessage(ERROR_DATA);
                            } else {
                                handler.sendEmptyMessage(ERROR_DATA);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(ERROR_NET);
                        }
                        return;
                    } else {
                        handler.sendEmptyMessage(ERROR_NET);
                        return;
                    }
                }
            }.start();
        } else {
            handler.sendEmptyMessage(ERROR_NET);
            return;
        }
    }

    /**
     * 初始化请求参数
     */
    private String initParams(String userId, String customerId, int pageNo,
                              String mobileType) {
        // If a put throws, the exception is printed and the keys added so far are still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("customerId", customerId);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 设置上次刷新时间
     */
    private void setLastUpdateTime() {
        // Called after each successful load, so the label shows when the list last changed.
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of zero gives an empty label instead of a formatted date.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    Dialog dialogBuy;
    View dialogBuyView;
    Button dialogBuyConfirm = null;
    Button dialogBuyCancel = null;
    Course custom = new Course();

    /**
     * Prepares dialogBuy with the given message; callers call show() right after this returns.
     */
    private void initBuyDialog(String message) {
        LayoutInflater mInflater = LayoutInflater.from(HomeMainVedioActivity.this);

        // The view and dialog are built on the first call only and reused after that; the text
        // is set on every call.
        if (dialogBuyView == null) {
            dialogBuyView = mInflater.inflate(R.layout.dialog_buy_course, null,
                    false);
            dialogBuyConfirm = (Button) dialogBuyView
                    .findViewById(R.id.btn_dialog_buy_confirm);
            dialogBuyConfirm.setOnClickListener(this);
            dialogBuyCancel = (Button) dialogBuyView
                    .findViewById(R.id.btn_dialog_buy_cancel);
            dialogBuyCancel.setOnClickListener(this);
            TextView dialog_price = (TextView) dialogBuyView
                    .findViewById(R.id.dialog_price);
            dialog_price.setText(message);

            dialogBuy = new Dialog(HomeMainVedioActivity.this, R.style.dialog);
            dialogBuy.setContentView(dialogBuyView);
            // The dialog cannot be dismissed with back or an outside touch, only through its two
            // buttons.
            dialogBuy.setCancelable(false);
            dialogBuy.setCanceledOnTouchOutside(false);

            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogBuy.getWindow()
                    .getAttributes();
            // Stretches the dialog to the full width of the default display.
            lp.width = display.getWidth(); // 设置宽度
            dialogBuy.getWindow().setAttributes(lp);
        }
        ((TextView) dialogBuyView.findViewById(R.id.dialog_price)).setText(message);

    }

    @Override
    public void onClick(View v) {
        // Both buttons only close the dialog; neither starts a purchase or any other action.
        switch (v.getId()) {
            case R.id.btn_dialog_buy_confirm:
                dialogBuy.dismiss();
                break;
            case R.id.btn_dialog_buy_cancel:
                dialogBuy.dismiss();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Umeng page timer and session tracking here; onPause ends them under the same
        // page name, so the two calls must stay paired.
        MobclickAgent.onPageStart("视频功能");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("视频功能");
        MobclickAgent.onPause(this);
    }

}
