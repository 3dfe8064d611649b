/*
 * Shows the signed-in user's groups in a pull-to-refresh list that is loaded page by page from the
 * "getMicroRingList" request. Each request runs on a background thread, which writes the parsed
 * page into microList and posts a status message to handler. The handler runs on the main thread
 * because it is created with the activity. It appends that page to allList, picks between the
 * list, a reload panel and toasts, and re-enables the pull gestures. Refresh, the reload panel and
 * a resume after a membership change reset pageNo and clear the lists before requesting again.
 * Tapping a row opens MicroMembersActivity for that group.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.MicroRingAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.MicroRing;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.xlistview.XListView;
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
 * 我的群组
 */
public class MicroRingActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Rows on screen; handed to MicroRingAdapter on first display and read by the row click
     * listener, so every later change is made to this same list object.
     */
    private List<MicroRing> allList = new ArrayList<MicroRing>();
    /**
     * Last page parsed by the worker thread; while it is non-empty, the next request asks for the
     * following page.
     */
    private List<MicroRing> microList = new ArrayList<MicroRing>();
    /**
     * Used only for its toParse method, to turn a reply into a list of groups.
     */
    private MicroRing micro = new MicroRing();
    private String userId = "";
    /**
     * Page of the last reply with status 100 or 200; starts at 1.
     */
    private int pageNo = 1;
    /**
     * Set by onRefresh so the next reply that has data replaces allList instead of appending to
     * it.
     */
    boolean isRerensh = false;
    private XListView listview_micro_ring;
    private MicroRingAdapter microAdapter;
    View progressView;
    ProgressBar progressBar;
    TextView progressTitle;
    RelativeLayout reloadLayout;
    TextView reloadText;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_micro_ring);
        userId = this.getStringSharePreferences("settings",
                "userid");
        // initTopBar binds the progress overlay and reload panel that handler touches, so it must
        // run before the first request is sent.
        initTopBar();
        initView();
        sendGetMicroRingReq();
    }

    /**
     * Fills allList with three fixed sample groups and shows them without any request.
     */
    private void initDatas() {
        MicroRing micro = new MicroRing();
        micro.setMicroId("1");
        micro.setMicroName("鲜艳交友");
        micro.setMicroAttribution("0");
        allList.add(micro);

        micro = new MicroRing();
        micro.setMicroId("2");
        micro.setMicroName("学习视频");
        micro.setMicroAttribution("1");
        allList.add(micro);

        micro = new MicroRing();
        micro.setMicroId("3");
        micro.setMicroName("好基友");
        micro.setMicroAttribution("1");
        allList.add(micro);

        showSuccessView();
        progressView.setVisibility(View.GONE);
    }

    private void initView() {
        listview_micro_ring = (XListView) findViewById(R.id.listview_micro_ring);
        listview_micro_ring.setPullLoadEnable(true);
        listview_micro_ring.setXListViewListener(this);
        // Row position 1 maps to allList index 0, so each index below is position - 1.
        listview_micro_ring.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Bundle bundle = new Bundle();
                bundle.putString("microId", allList.get(position - 1)
                        .getMicroId());
                bundle.putString("microName", allList.get(position - 1)
                        .getMicroName());
                bundle.putString("microAttribution", allList.get(position - 1)
                        .getMicroAttribution());
                openActivity(MicroMembersActivity.class, bundle);
            }
        });

    }

    /**
     * Besides the title and the create button, binds the progress overlay and the reload panel,
     * which the request handling shows and hides.
     */
    private void initTopBar() {
        TextView mTopTitleText = (TextView) this
                .findViewById(R.id.textview_public_top_title);
        mTopTitleText.setText("我的群组");
        ImageView mAddFriendsImageView = (ImageView) this
                .findViewById(R.id.micro_create_view);
        mAddFriendsImageView.setVisibility(View.VISIBLE);
        mAddFriendsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MicroRingCreateActivity.class);
            }
        });

        progressView = findViewById(R.id.error_layout);
        // The overlay stays visible until handler hides it after the first reply.
        progressView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
        progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);

        reloadLayout = (RelativeLayout) this.findViewById(R.id.layout_reload);
        reloadText = (TextView) this.findViewById(R.id.reload_text);
        reloadLayout.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The reload panel is the only view routed here; it starts again from page 1 with both
        // lists empty and shows the overlay while waiting.
        switch (v.getId()) {
            case R.id.layout_reload:
                pageNo = 1;
                if (allList != null) {
                    allList.clear();
                }
                if (microList != null) {
                    microList.clear();
                }
                progressView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                sendGetMicroRingReq();
                break;

            default:
                break;
        }

    }

    /**
     * 获取群组列表
     */
    private void sendGetMicroRingReq() {
        // Page advancement is decided here, on the worker thread: the next page is requested only
        // while microList still holds the previous page, and pageNo keeps that page once a "100"
        // or "200" reply arrives. Refresh, reload and resume all clear microList
        // first, so their request goes out with pageNo 1. Load-more after page 1 returned data
        // sends pageNo 2.
        if (isConnNet(this)) {
            new Thread() {
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    int requestPage = pageNo;
                    if (microList != null && microList.size() > 0) {
                        requestPage += 1;
                    }
                    // The whole request is one JSON string sent as the single "params" form field.
                    String getListStr = initParams(userId, requestPage, "android");
                    params.add(new BasicNameValuePair("params",
                            getListStr));
                    String result = HttpPostHelper.download(
                            "getMicroRingList", params);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String code = object.optString("status");
                            if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("100")) {
                                if (microList != null) {
                                    microList.clear();
                                }
                                // The old page is cleared and then replaced by the new parse, so
                                // microList never holds two pages at once.
                                microList = micro.toParse(result);
                                pageNo = requestPage;
                                // Message codes: 1000 means a page arrived, 1001 means status 200
                                // with no page, 1002 means status -100, bad JSON or an empty
                                // reply, and 2001 means any other status or no connection.
                                handler.sendEmptyMessage(1000);
                            } else if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("200")) {
                                if (microList != null) {
                                    microList.clear();
                                }
                                pageNo = requestPage;
                                handler.sendEmptyMessage(1001);
                            } else if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("-100")) {
                                handler.sendEmptyMessage(1002);
                            } else {
                                handler.sendEmptyMessage(2001);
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
            // Without a connection no thread starts, and the message is posted straight from the
            // calling thread.
            handler.sendEmptyMessage(2001);
        }

    }

    private String initParams(String userId, int pageNo, String platForm) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("pageNo", pageNo);
            obj.put("versionIdentifiers", this.getResources().getString(R.string.versionIdentifiers));
            obj.put("mobileType", platForm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Worked example: after a refresh, with five rows shown and three groups returned,
                // allList is cleared and ends with three; after load-more it ends with eight.
                case 1000://100
                    if (microList != null && microList.size() > 0) {
                        if (isRerensh) {
                            allList.clear();
                            isRerensh = false;
                        }
                        allList.addAll(microList);
                        showSuccessView();
                        listview_micro_ring.setVisibility(View.VISIBLE);
                    } else {
                        showToast("没有更多数据");
                        showCourseNoData();
                    }
                    break;
                case 1001://200
                    showCourseNoData();
                    break;
                case 1002://-100
                    // Rows already shown stay visible on an error; the reload panel appears only
                    // when the list is empty.
                    if (allList.size() > 0) {
                        listview_micro_ring.setVisibility(View.VISIBLE);
                        showToast("数据异常");
                    } else {
                        listview_micro_ring.setVisibility(View.GONE);
                        showNoData("数据异常，稍后请重新加载");
                    }
                    break;
                case 2001:
                    if (allList.size() > 0) {
                        listview_micro_ring.setVisibility(View.VISIBLE);
                        showToast("网络不是很好，请稍后再试");
                    } else {
                        listview_micro_ring.setVisibility(View.GONE);
                        showToast("网络不是很好，请稍后再试");
                        showNoData("网络不是很好，请稍后再试");
                    }
                    break;
                default:
                    break;
            }
            // Runs after every message: hides the overlay, re-enables the pull directions that
            // onRefresh and onLoadMore turned off, and stops the header and footer animations.
            progressView.setVisibility(View.GONE);
            listview_micro_ring.setPullRefreshEnable(true);
            listview_micro_ring.setPullLoadEnable(true);
            onLoad();
        }
    };

    /**
     * Builds the adapter once and later only notifies it. The load-more footer shows from ten rows
     * up, so nine groups hide it and ten show it.
     */
    private void showSuccessView() {
        if (microAdapter == null) {
            microAdapter = new MicroRingAdapter(this, allList);
            listview_micro_ring.setAdapter(microAdapter);
        } else {
            microAdapter.notifyDataSetChanged();
        }
        if (microAdapter.getCount() >= 10) {
            listview_micro_ring.setFootViewVisible(true);
        } else {
            listview_micro_ring.setFootViewVisible(false);
        }
    }

    private void showCourseNoData() {
        if (allList != null && allList.size() > 0) {
            listview_micro_ring.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listview_micro_ring.setVisibility(View.GONE);
            showNoData("暂无数据，点击重新加载");
        }
    }

    /**
     * The reload panel shows the message; tapping it goes through onClick to reload.
     */
    private void showNoData(String msg) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(msg);
    }

    /**
     * allList is not cleared here. It is replaced only when a 1000 reply has data, so a failed
     * refresh keeps the old rows.
     */
    @Override
    public void onRefresh() {
        listview_micro_ring.setPullRefreshEnable(false);
        listview_micro_ring.setPullLoadEnable(false);
        pageNo = 1;
        isRerensh = true;
        if (microList != null) {
            microList.clear();
        }
        sendGetMicroRingReq();
    }

    /**
     * microList is left as it is, so the request asks for pageNo + 1 when the last page had data.
     */
    @Override
    public void onLoadMore() {
        isRerensh = false;
        sendGetMicroRingReq();
        listview_micro_ring.setPullLoadEnable(false);
        listview_micro_ring.setPullRefreshEnable(false);
    }

    /**
     * Stamps the pull header with the current date and time, in year-month-day hour:minute form.
     */
    private void onLoad() {
        listview_micro_ring.stopRefresh();
        listview_micro_ring.stopLoadMore();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        listview_micro_ring.setRefreshTime(mSimpleDateFormat.format(new Date()));
    }

    /**
     * Takes a View so it can serve as a click handler; it closes the screen with the slide-out
     * animation.
     */
    public void finishActivity(View view) {
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("微圈列表");
        MobclickAgent.onResume(this);
        // MicroRingCreateActivity sets this flag after a successful create or add. The list
        // reloads from page 1 and the flag is cleared so the reload happens once.
        if (Constants.isDelMembers) {
            pageNo = 1;
            if (allList != null) {
                allList.clear();
                if (microAdapter != null) {
                    microAdapter.notifyDataSetChanged();
                }
            }
            if (microList != null) {
                microList.clear();
            }
            progressView.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            sendGetMicroRingReq();
            Constants.isDelMembers = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics page that onResume opened under the same name.
        MobclickAgent.onPageEnd("微圈列表");
        MobclickAgent.onPause(this);
    }
}
