/*
 * Shows the logged-in user's authorization codes as a paged pull-to-refresh list.
 * sendGetMyCardsReq posts the user id and page number to "getSpecificAuthsList" on a worker
 * thread, parses a status "100" reply into temLists, and reports the outcome to handler as message
 * 1000 (page parsed), 1001 (status "200"), 1002 (any error or other status) or 2001 (no network).
 * The handler, created with the activity on the main thread, merges temLists into allLists,
 * chooses between the list, a toast and the reload panel, then always hides the progress view and
 * ends both pull gestures. Pull down, pull up and the reload panel each set pageNo, temLists,
 * allLists and isRerensh differently before calling the same request method, and these fields
 * decide which page is fetched and whether rows are replaced or appended.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.MyAuthCardsAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.MyAuthCards;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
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

/**
 * 我的授权码列表
 */
public class MyAuthCardActivity extends BaseActivity implements View.OnClickListener , PullToRefreshBase.OnRefreshListener,  AdapterView.OnItemClickListener {


    private ListView mCardListView;
    private TextView mTopTitle;
    private PullToRefreshListView myCardReList;
    /**
     * Rows on screen; the adapter is built over this same list, so changes reach the screen after
     * notifyDataSetChanged.
     */
    private List<MyAuthCards> allLists = new ArrayList<MyAuthCards>();
    /**
     * Last page received; a non-empty list when a request starts means the previous page
     * succeeded, so pageNo moves on.
     */
    private List<MyAuthCards> temLists = new ArrayList<MyAuthCards>();
    private static final String IMAGEURL = "http://img.zdnet.com.cn/3/522/liIXvDSkAeXKA.jpg?rand=104";
    String userID;
    String customerId;
    MyAuthCardsAdapter cardAdapter;
    /**
     * Set by pull-down; the next non-empty page clears allLists before being appended, and only
     * then is the flag reset.
     */
    boolean isRerensh = false;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    View progressView;
    ProgressBar progressBar;
    TextView progressTitle;
    RelativeLayout reloadLayout;
    TextView reloadText;
    /**
     * One-based page number; reset to 1 by pull-down and reload.
     */
    int pageNo = 1;
    /**
     * Used only to call toParseList on the reply text.
     */
    MyAuthCards card = new MyAuthCards();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_myauth_cards);
        userID = getStringSharePreferences("settings", "userid");
        customerId = getStringSharePreferences("settings", "customerId");

        initTopBar();
        initView();
        // Without a stored user id no request is sent; a toast is shown instead.
        if (!StringHelper.isNullOrEmpty(userID)) {
            sendGetMyCardsReq();
            mCardListView.setOnItemClickListener(this);

        } else {
            showToast("您未登录,请先登录");
        }

    }

    private void initView() {
        myCardReList = (PullToRefreshListView) findViewById(R.id.listview_acitivty_my_cards);
        myCardReList.setPullLoadEnabled(true);
        myCardReList.setScrollLoadEnabled(false);
        mCardListView = myCardReList.getRefreshableView();
        mCardListView.setVerticalScrollBarEnabled(false);
        myCardReList.setOnRefreshListener(this);
        mCardListView.setOnItemClickListener(this);
        mCardListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Footer is removed once the last row is visible, e.g. first visible 3 plus 4
                // visible gives 7, which equals a total of 7.
                int last = firstVisibleItem + visibleItemCount;
                if (last == totalItemCount) {
                    myCardReList.removeFootView();
                }
            }
        });


        progressView = findViewById(R.id.error_layout);
        progressView.setVisibility(View.VISIBLE);
        progressBar = ((ProgressBar) progressView.findViewById(R.id.error_progress));
        progressTitle = ((TextView) progressView.findViewById(R.id.error_tip_tv));

        reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
        reloadText = (TextView) findViewById(R.id.reload_text);
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.GONE);

    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        myCardReList.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time yields an empty label rather than a formatted epoch; this activity always
        // passes the current time.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    private void initTopBar() {
        mTopTitle = (TextView) findViewById(R.id.textview_public_top_title);
        mTopTitle.setText("我的授权码");
    }

    private void sendGetMyCardsReq() {
        // Without a network connection no thread starts and the handler gets 2001 directly.
        if (isConnNet(this)) {
            new Thread() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // After page 1 returns rows, temLists still holds them, so the next pull-up
                    // sends pageNo 2. Pull-down and reload empty temLists first, so their request
                    // stays on page 1. The increment runs on the worker thread just before the
                    // request is built.
                    if (temLists != null && temLists.size() > 0) {
                        pageNo++;
                    }
                    params.add(new BasicNameValuePair("params", initParams(userID, pageNo, "android")));
                    String result = HttpPostHelper.download(
                            "getSpecificAuthsList",
                            params);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            String code = json.optString("status");
                            // Status "100" replaces temLists with the parsed page, which may be
                            // empty; the 1000 handler case treats an empty page as the end of the
                            // data.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                if (temLists != null) {
                                    temLists.clear();
                                }
                                temLists = card.toParseList(result);
                                handler.sendEmptyMessage(1000);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                if (temLists != null) {
                                    temLists.clear();
                                }
                                handler.sendEmptyMessage(1001);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                handler.sendEmptyMessage(1002);
                            } else {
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
        } else {
            handler.sendEmptyMessage(2001);
        }
    }


    /**
     * Builds the JSON string sent as the single "params" form field. If a put throws, the
     * exception is only printed and the keys added before it are still returned.
     */
    private String initParams(String userId, int pageNo, String mobileType) {
        JSONObject json_params_sub = new JSONObject();
        try {
            json_params_sub.put("userId", userId);
            json_params_sub.put("pageNo", pageNo);
            json_params_sub.put("versionIdentifiers",getResources().getString(R.string.versionIdentifiers));
            json_params_sub.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_params_sub.toString();
    }


    Handler handler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A page with rows is appended, after clearing allLists when a pull-down refresh
                // is pending. An empty page with rows already shown means the end: the rows stay,
                // a toast appears and further pull-up loading is marked as having no more data.
                // With no rows at all the list is hidden and the empty message shows in the reload
                // panel.
                case 1000:
                    if (temLists != null && temLists.size() > 0) {
                        if (isRerensh) {
                            allLists.clear();
                            isRerensh = false;
                        }
                        allLists.addAll(temLists);
                        showSuccessView();
                    } else {
                        if (allLists != null && allLists.size() > 0) {
                            mCardListView.setVisibility(View.VISIBLE);
                            showToast("没有更多数据");
                            // The footer is dropped whenever fewer than 5 rows are loaded;
                            // showSuccessView and the other cases use the same threshold.
                            if (allLists.size() < 5) {
                                myCardReList.removeFootView();
                            }
                            myCardReList.setHasMoreData(false);
                        } else {
                            mCardListView.setVisibility(View.GONE);
                            showNoData("亲~暂时没有授权码哦~");
                        }
                    }
                    break;
                case 1001:
                    // Same branches as the empty-page path of case 1000, with its own toast text.
                    showNoDataView();
                    break;
                case 1002:
                    // Emptying temLists keeps pageNo on the failed page, so a retry requests it again.
                    if (temLists != null) {
                        temLists.clear();
                    }
                    // Rows already loaded stay visible after an error and only a toast appears;
                    // with none, the reload panel invites a retry.
                    if (allLists.size() > 0) {
                        mCardListView.setVisibility(View.VISIBLE);
                        if (allLists.size() < 5) {
                            myCardReList.removeFootView();
                        }
                        showToast("完咯，出异常啦~");
                    } else {
                        mCardListView.setVisibility(View.GONE);
                        showNoData("异常啦，点击加载试试");
                    }

                    break;
                case 2001:
                    // Handled like 1002: existing rows stay, otherwise the reload panel shows the
                    // network message.
                    if (allLists.size() > 0) {
                        mCardListView.setVisibility(View.VISIBLE);
                        if (allLists.size() < 5) {
                            myCardReList.removeFootView();
                        }
                        showToast("网络不是很好，请亲稍后再试");
                    } else {
                        mCardListView.setVisibility(View.GONE);
                        showNoData("亲，网络不是很好，点击后重试");
                    }
                    break;
            }
            // Runs after every message so the spinner disappears and whichever pull gesture
            // started the request finishes, whatever the outcome.
            progressView.setVisibility(View.GONE);
            setLastUpdateTime();
            myCardReList.setPullLoadEnabled(true);
            myCardReList.setPullRefreshEnabled(true);
            myCardReList.onPullDownRefreshComplete();
            myCardReList.onPullUpRefreshComplete();
        }


    };

    private void showNoDataView() {
        if (allLists != null && allLists.size() > 0) {
            mCardListView.setVisibility(View.VISIBLE);
            showToast("没有更多数据!");
            if (allLists.size() < 5) {
                myCardReList.removeFootView();
            }
            myCardReList.setHasMoreData(false);
        } else {
            mCardListView.setVisibility(View.GONE);
            showNoData("亲~暂时没有授权码哦~");
        }
    }

    /**
     * The panel is the layout_reload view, so tapping it runs the reload branch of onClick.
     */
    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    /**
     * The adapter is created once over allLists; later pages only need notifyDataSetChanged
     * because the same list object was changed in place.
     */
    private void showSuccessView() {
        mCardListView.setVisibility(View.VISIBLE);
        if (cardAdapter == null) {
            cardAdapter = new MyAuthCardsAdapter(this, allLists, customerId);
            mCardListView.setAdapter(cardAdapter);
        } else {
            cardAdapter.notifyDataSetChanged();
        }
        if (allLists.size() < 5) {
            myCardReList.removeFootView();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes allLists directly; putSerializable needs MyAuthCards to be
        // Serializable.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("curCard", allLists.get(position));
        openActivity(AuthDetailsActivity.class, bundle);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Old rows stay on screen until the first page arrives, when isRerensh makes case 1000
        // replace them.
        pageNo = 1;
        if (temLists != null) {
            temLists.clear();
        }
        isRerensh = true;
        sendGetMyCardsReq();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // A refresh that has not yet succeeded stays pending, so its first page replaces the rows.
        sendGetMyCardsReq();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Unlike pull-down, reload clears allLists at once and shows the progress view, so
            // nothing old remains while page 1 loads.
            case R.id.layout_reload:
                pageNo = 1;
                if (allLists != null) {
                    allLists.clear();
                }
                if (temLists != null) {
                    temLists.clear();
                }
                progressView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                sendGetMyCardsReq();
                break;
        }
    }

    public void  finishActivity(View  view){
        finish() ;
        overridePendingTransition(R.anim.finish_left_in ,R.anim.finish_left_out) ;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的授权码"); //统计页面


        MobclickAgent.onResume(this);          //统计时长
        // A true Constants.isClickUse closes this screen as soon as it comes back to the
        // foreground; the flag is reset first so it acts only once.
        if (Constants.isClickUse) {
            Constants.isClickUse = false;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的授权码"); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
