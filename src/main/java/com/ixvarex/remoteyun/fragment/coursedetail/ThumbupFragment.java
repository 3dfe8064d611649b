/*
 * Loads the paginated list of thumb-up records for one courseware from the server and shows them
 * in a pull-to-refresh list, with loading, reload and no-data views. Each fetch goes through
 * sendThumbupReq, which tags the request with a new reqId, posts JSON parameters on a worker
 * thread, maps the reply status to a message code and sends it to the handler. The handler drops
 * replies from superseded requests, then either appends the page to allList or shows an error or
 * empty state. Pull-to-refresh, load-more, a tap on the reload layout and two broadcasts all start
 * a fetch. The broadcast receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.ixvarex.remoteyun.fragment.coursedetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.ThumbupAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.Thumbup;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbupFragment extends BaseFragment {
    View view;

    XListView thumbupListView; // 点赞列表
    ThumbupAdapter adapter; // 点赞列表Adapter

    LinearLayout loadingView;
    RelativeLayout reloadLayout;  //重新加载
    ImageView reloadLogo;
    TextView reloadText;
    TextView noCertificationText;  //未认证

    /**
     * Set by pull-to-refresh so that the next non-empty page replaces allList instead of being
     * appended to it.
     */
    boolean isRerensh = false;
    boolean isFirstLoad = true;
    private String coursewareId = "";
    private Bundle bundle = null;
    private String userId = "";
    private String userName = "";
    /**
     * Page number for the next request; the handler advances it only after a non-empty page
     * arrives, so asking again after a failure repeats the same page.
     */
    int pageNo = 1;

    /**
     * allList backs the adapter and gathers every page loaded so far; thumbupList holds only the
     * latest page received.
     */
    private List<Thumbup> allList = new ArrayList<Thumbup>();
    private List<Thumbup> thumbupList = new ArrayList<Thumbup>();
    Thumbup thumbup = new Thumbup();

    /**
     * Last page number confirmed by a success or reset by a broadcast; failures roll pageNo back
     * to it. For example, after pages 1 and 2 load both are 3, a refresh sets pageNo to 1, and if
     * that refresh fails pageNo returns to 3.
     */
    int curPageNo = 0;
    /**
     * Incremented once per request; each reply carries its id in arg1 so that only the newest
     * request's reply is applied.
     */
    int reqId = 0;
    public static final String THUMBUP_ACTION = "com.ixvarex.wky.THUMBUP";

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A slower, earlier request must not overwrite the result of a newer one, so messages
            // whose id no longer matches are ignored.
            if (msg.arg1 != reqId) {
                return;
            }
            switch (msg.what) {
                case 1000:  // 下载成功
                    // A non-empty page moves paging forward, e.g. pageNo 1 becomes 2 and curPageNo
                    // follows, and a pending refresh clears the old rows just before the new page
                    // is added.
                    thumbupList = (List<Thumbup>) msg.obj;
                    if(null != thumbupList && thumbupList.size() > 0){
                        pageNo++;
                        curPageNo = pageNo;
                        if(isRerensh){
                            allList.clear();
                            isRerensh = false;
                        }
                        allList.addAll(thumbupList);
                        showSuccessView();
                        loadingView.setVisibility(View.GONE);
                        reloadLayout.setVisibility(View.GONE);
                        thumbupListView.setVisibility(View.VISIBLE);
                    }else{
                        // An empty page with nothing on screen gets a toast here, and
                        // showCourseNoData then shows the empty message; if rows are already
                        // shown, that method toasts instead.
                        if(allList.size() == 0){
                            showToast("没有更多数据");
                        }
                        showCourseNoData();
                    }
                    break;
                // Server status "200" lands here and is shown as the empty or no-more state.
                case 1001:
                    thumbupList.clear();
                    showCourseNoData();
                    break;
                case 1002: // 数据异常
                    if (allList.size() > 0) {
                        thumbupListView.setVisibility(View.VISIBLE);
                        showToast("数据异常");
                    } else {
                        thumbupListView.setVisibility(View.GONE);
                        showNoData("数据异常，稍后请重新加载");
                    }
                    break;
                case 2001: // 网络不好
                    if (allList.size() > 0) {
                        thumbupListView.setVisibility(View.VISIBLE);
                        showToast("网络不是很好，请稍后再试");
                    } else {
                        thumbupListView.setVisibility(View.GONE);
                        showToast("网络不是很好，请稍后再试");
                        showNoData("网络不是很好，请稍后再试");
                    }
                    break;
            }
            // Reached after every handled code: both pulls were disabled while the request ran and
            // are enabled again here, and the header and footer animations stop.
            noCertificationText.setVisibility(View.GONE);
            thumbupListView.setPullRefreshEnable(true);
            thumbupListView.setPullLoadEnable(true);
            onLoad();
        }
    };

    /**
     * The first success creates the adapter over allList; later successes only notify it, because
     * it reads the same list that was just extended.
     */
    private void showSuccessView(){
        if(adapter == null){
            if(getActivity() != null){
                adapter = new ThumbupAdapter(getActivity(),allList);
            }
            thumbupListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

        // The load-more footer appears only once 10 or more rows are shown, so a short list has no
        // footer.
        if (adapter != null && adapter.getCount() >= 10) {
            thumbupListView.setFootViewVisible(true);
        } else {
            thumbupListView.setFootViewVisible(false);
        }
    }

    /**
     * 数据为空时显示
     */
    private void showCourseNoData(){
        // Keeps any rows already loaded and just toasts; the empty message appears only when
        // nothing has loaded.
        if(null != allList && allList.size() > 0){
            thumbupListView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        }else{
            thumbupListView.setVisibility(View.GONE);
            showNoData("还没有人点赞");
        }
    }

    /**
     * Reuses the reload layout as a message panel with its logo hidden; tapping the panel starts a
     * new fetch.
     */
    private void showNoData(String string){
        loadingView.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
        reloadLogo.setVisibility(View.GONE);
    }


    /**
     * On a courseware broadcast, switches to the coursewareId in the intent extra, resets paging
     * to page 1 and empties the list before fetching again.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                coursewareId = intent.getStringExtra("coursewareId");
                pageNo = 1;
                curPageNo = 1;
                allList.clear();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                thumbupList.clear();
                sendThumbupReq();
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Same reset-and-fetch as myReceiver, triggered by THUMBUP_ACTION.
     */
    private BroadcastReceiver thumbupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                coursewareId = intent.getStringExtra("coursewareId");
                pageNo = 1;
                curPageNo = 1;
                allList.clear();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                thumbupList.clear();
                sendThumbupReq();
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvarex.wky.COURSEWARE");
        // Registered against the host activity here and unregistered in onDestroy, so the two
        // calls must stay paired.
        getActivity().registerReceiver(myReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(THUMBUP_ACTION);
        getActivity().registerReceiver(thumbupReceiver, filter1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_courseware_thumbup,null);

        // The host activity's intent extras supply the first courseware id and the user sent with
        // each request.
        bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            coursewareId = bundle.getString("coursewareFreeId");
            userId = bundle.getString("userId");
            userName = bundle.getString("userName");
        }

        initErrorView();
        initView();
        // Without a courseware id no request is made, and only the noCertificationText view is
        // shown.
        if (!StringHelper.isNullOrEmpty(coursewareId)) {
            sendThumbupReq();
        }else{
            reloadLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            noCertificationText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void initView() {
        thumbupListView = (XListView) view.findViewById(R.id.listview_fragment_course_thumbup);
        thumbupListView.setPullLoadEnable(true);
        thumbupListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Only pageNo is reset here; allList keeps its rows until a successful reply with
                // isRerensh set, so a failed refresh leaves the list visible.
                pageNo = 1;
                isRerensh = true;
                thumbupList.clear();
                sendThumbupReq();
                // Both pulls stay off until the handler enables them again, so a refresh and a
                // load-more cannot overlap.
                thumbupListView.setPullRefreshEnable(false);
                thumbupListView.setPullLoadEnable(false);
            }

            @Override
            public void onLoadMore() {
                // Uses the current pageNo, which already points one past the last page loaded.
                sendThumbupReq();
                isRerensh = false;
                thumbupListView.setPullLoadEnable(false);
                thumbupListView.setPullRefreshEnable(false);
            }
        });
    }

    private void initErrorView(){
        loadingView = (LinearLayout) view.findViewById(R.id.linear_progressbar);
        reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
        reloadText = (TextView)view.findViewById(R.id.reload_text);
        reloadLogo = (ImageView)view.findViewById(R.id.imageview_);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                sendThumbupReq();
            }
        });
        reloadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        noCertificationText = (TextView)view.findViewById(R.id.textview_);
        noCertificationText.setVisibility(View.GONE);
    }
    /**
     * 下载点赞数据
     */
    private void sendThumbupReq() {
        // The id is captured in a final local so that the worker thread tags its reply with the
        // request it served, even if reqId moves on.
        final int id = ++reqId;
        // When offline, paging rolls back and code 2001 still goes through the handler, so the
        // stale-id check and re-enabling of the pulls apply there too.
        if (isConnNet(this) == false) {
            // 网络不可用
            pageNo = curPageNo;
            handler.obtainMessage(2001, id, 0).sendToTarget();
            return;
        }
        new Thread() {
            public void run() {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                // The server gets a single form field, "params", holding the JSON built by
                // initParams; pageNo is read when the thread runs.
                nvps.add(new BasicNameValuePair("params", initParams(userId,pageNo, "android")));
                String result = HttpPostHelper.download("getTumbupList",nvps);
                if (!StringHelper.isNullOrEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.optString("status");
                        // Status mapping: "100" yields code 1000 with the parsed list and "200"
                        // yields 1001. Any other status, including "-100" or a missing one, and
                        // also malformed JSON or an empty reply, yields 1002 with pageNo rolled
                        // back.
                        if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                            // The parsed list travels with the message; the handler makes it
                            // thumbupList and copies it into allList.
                            List<Thumbup> list = thumbup.toParse(result);
                            handler.obtainMessage(1000, id, 0, list).sendToTarget();
                        }else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                            handler.obtainMessage(1001, id, 0).sendToTarget();
                        }else if ((!StringHelper.isNullOrEmpty(code) && code.equals("-100"))) {
                            pageNo = curPageNo;
                            handler.obtainMessage(1002, id, 0).sendToTarget();
                        } else {
                            pageNo = curPageNo;
                            handler.obtainMessage(1002, id, 0).sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pageNo = curPageNo;
                        handler.obtainMessage(1002, id, 0).sendToTarget();
                    }
                } else {
                    pageNo = curPageNo;
                    handler.obtainMessage(1002, id, 0).sendToTarget();
                }
            };
        }.start();
    }

    /**
     * Builds the request JSON from the current coursewareId field plus the given userId, page and
     * platform. If a put fails, the fields added so far are still returned.
     */
    private String initParams(String userId, int pageNo, String mobileType){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("coursewareId", coursewareId);
            jsonObject.put("userId", userId);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("mobileType",mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 加载完毕，隐藏加载条，刷新时间
     */
    private void onLoad() {
        thumbupListView.stopRefresh();
        thumbupListView.stopLoadMore();
        // The refresh time shown in the list header is the local time when the load finished, to
        // the minute.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        thumbupListView.setRefreshTime(mSimpleDateFormat.format(new Date()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, against the same activity.
        getActivity().unregisterReceiver(myReceiver);
        getActivity().unregisterReceiver(thumbupReceiver);
    }
}
