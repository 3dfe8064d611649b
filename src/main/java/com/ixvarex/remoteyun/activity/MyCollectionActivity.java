/*
 * Shows the signed-in user's collected courses in a paged pull-to-refresh list, loaded from the
 * "getCollectList" service and batch-deleted through "sendDelCollect". Requests run on background
 * threads, which store the last fetched page in temCollections and post a status code to the
 * handler. The handler then updates the UI on the main thread, appending pages into
 * allCollections, which backs the adapter. pageNo advances only when the previous page returned
 * rows. An edit mode marks rows as removable and shows the delete and select-all bar. A
 * "com.ixvarex.mycollection.refresh" broadcast reloads everything from page one.
 */
package com.ixvarex.remoteyun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.MyCollectionsAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.Collections;
import com.ixvarex.remoteyun.bean.DeleteJson;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView mTopTitle;
    XListView collectionList;
    /**
     * Handler message codes for delete results; they share the what-space with the 1000, 1001,
     * 1002 and 1004 load codes, so they must not collide with them.
     */
    public final int DELETE_SUCCESS = 0;
    public final int DELETE_FAILED = 1;
    /**
     * Every row currently shown; the adapter is built over this same list instance, so rows added
     * here appear after notifyDataSetChanged.
     */
    List<Collections> allCollections = new ArrayList<Collections>();
    List<Collections> temCollections = new ArrayList<Collections>();// 每一页的数据
    MyCollectionsAdapter adapter;
    /**
     * True while edit mode is on: rows are flagged removable, the delete bar is visible and the
     * title button reads "取消".
     */
    boolean isDelete = false;
    private TextView topRight;
    /**
     * Page sent with the next list request; sendGetCollectionReq increments it first whenever
     * temCollections still holds rows from the last successful page.
     */
    int pageNo = 1;
    String userID;
    /**
     * Used only as the instance on which toParseList is called to turn a response into rows.
     */
    Collections collection = new Collections();
    View progressView;
    ProgressBar progressBar;
    TextView progressTitle;
    boolean isFirstLoad = true;
    RelativeLayout reloadLayout;
    TextView reloadText;
    LinearLayout controlLayout;
    Button deleteBtn = null;// 删除
    Button allSelectBtn = null;// 全选
    List<Collections> deleteCollections = null;// 放被删数据
    /**
     * IDs of the rows removed in the last delete action, sent as the itemList of the delete
     * request.
     */
    ArrayList<String> itemIDs = new ArrayList<String>();
    boolean isRefresh = false;// 是否是下拉刷新

    /**
     * Read from the "settings" preferences in onCreate and sent as customerId with every list
     * request.
     */
    private String customerId = "";


    /**
     * Registers the refresh receiver and reads the user and customer IDs before the views are
     * built, since the first request and initParams need those fields.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_collection);


        // Registration here is paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvarex.mycollection.refresh");
        registerReceiver(refreshReceiver, filter);

        userID = getStringSharePreferences("settings", "userid");
        customerId = getStringSharePreferences("settings","customerId");
        initView();
        // The list is only requested for a logged-in user. Otherwise the loading view is hidden
        // and the toast is shown.
        if (!StringHelper.isNullOrEmpty(userID)) {
            sendGetCollectionReq();
        } else {
            progressView.setVisibility(View.GONE);
            showToast("您未登录,请先登录");
        }
    }

    /**
     * Binds the title bar, list, edit bar, progress view and reload layout, and wires their
     * listeners; it runs before any request so the handler can touch these views.
     */
    private void initView() {
        mTopTitle = (TextView) findViewById(R.id.textview_public_top_title);
        mTopTitle.setText("我的收藏");
        topRight = (TextView) findViewById(R.id.title_right_tv);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText("编辑");
        topRight.setOnClickListener(this);

        collectionList = (XListView) findViewById(R.id.listview_activity_my_collections);
        // Pull-to-load is enabled from the start; the handler re-enables both pull modes after
        // every result because onRefresh and onLoadMore switch them off.
        collectionList.setPullLoadEnable(true);// 加载更多
        collectionList.setXListViewListener(this);

        controlLayout = (LinearLayout) findViewById(R.id.layout_);
        // The delete and select-all bar stays hidden until edit mode is entered from the title
        // button.
        controlLayout.setVisibility(View.GONE);
        deleteBtn = (Button) findViewById(R.id.btnDelete);
        deleteBtn.setOnClickListener(this);
        allSelectBtn = (Button) findViewById(R.id.btn_select_all);
        allSelectBtn.setOnClickListener(this);

        // The progress view starts visible and is hidden by the handler after any result, or
        // directly in onCreate when no user is signed in.
        progressView = findViewById(R.id.error_layout);
        progressView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
        progressTitle = (TextView) progressView
                .findViewById(R.id.error_tip_tv);

        reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
        reloadText = (TextView) findViewById(R.id.reload_text);
        reloadLayout.setOnClickListener(this);
        // The reload layout doubles as the empty or error message and is tappable to retry.
        reloadLayout.setVisibility(View.GONE);
    }

    /**
     * Dispatches the four clickable areas: retry, delete, select all, and the edit or cancel title
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_reload:
                // Resetting pageNo and emptying temCollections keeps the next request on page one,
                // and clearing allCollections stops the new rows being appended to the old ones.
                pageNo = 1;
                if (allCollections != null) {
                    allCollections.clear();
                }
                if (temCollections != null) {
                    temCollections.clear();
                }
                progressView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                sendGetCollectionReq();
                break;
            case R.id.btnDelete:// 删除
                // Rows are removed from the adapter locally before the server request is sent, and
                // the collected IDs become its payload.
                itemIDs.clear();
                Map<Integer, Boolean> map = adapter.getCheckMap();
                // total is fixed before the loop, while adapter.getCount() shrinks with each
                // removal. So k is the original index minus the rows already removed; with five
                // rows and indexes 1 and 3 checked, index 1 maps to k=1, then index 3 maps to
                // k=3-1=2.
                int total = adapter.getCount();
                for (int i = 0; i < total; i++) {
                    // 已删除的条目会让后面的位置前移
                    int k = i - (total - adapter.getCount());
                    if (map.get(i) != null) {
                        if (map.get(i)) {// 判断选中状态
                            Collections bean = (Collections) adapter.getItem(k);
                            // Only rows flagged removable by edit mode are deleted; a checked row
                            // that is not removable is unchecked instead.
                            if (bean.isCanRemove()) {
                                // 获取itemID去删除
                                adapter.getCheckMap().remove(Integer.valueOf(i));
                                adapter.remove(k);
                                itemIDs.add(bean.getLikeId());
                            } else
                                map.put(k, false);
                        }
                    }
                }
                // With nothing removed, no request is sent and the user is told to select
                // something first.
                if (itemIDs.size() > 0) {
                    sendDeleteCollectionReq();
                } else {
                    showToast("您还没有选择所要删除的内容~");
                }
                break;
            case R.id.btn_select_all:// 全选
                // The button label holds the current state: "全选" checks every row and switches the
                // label, and any other label unchecks them all.
                if (allSelectBtn.getText().toString().trim().equals("全选")) {
                    adapter.configCheckMap(true);
                    adapter.notifyDataSetChanged();
                    allSelectBtn.setText("全不选");
                } else {
                    adapter.configCheckMap(false);
                    adapter.notifyDataSetChanged();
                    allSelectBtn.setText("全选");
                }
                break;
            case R.id.title_right_tv:
                // Edit mode can only be toggled while rows are loaded, so the button does nothing
                // on an empty list.
                if (allCollections.size() > 0) {
                    if (!isDelete) {
                        if (allCollections != null) {
                            if (allCollections.size() > 0) {
                                // The canRemove flag on each row is set here and read by the
                                // adapter when it redraws.
                                for (Collections collection : allCollections) {
                                    collection.setCanRemove(true);
                                }
                            }
                        }
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        isDelete = true;
                        topRight.setText("取消");
                        controlLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (allCollections != null) {
                            if (allCollections.size() > 0) {
                                for (Collections collection : allCollections) {
                                    collection.setCanRemove(false);
                                }
                            }
                        }
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        isDelete = false;
                        topRight.setText("编辑");
                        controlLayout.setVisibility(View.GONE);
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * 批量删除的请求
     */
    private void sendDeleteCollectionReq() {
        // Without a network the handler receives 1004 directly and no loading dialog is shown;
        // otherwise the dialog stays up until the handler dismisses it.
        boolean sign = isConnNet(this);
        if (sign) {
            showLoadingDialog("删除中，请稍后...");
            // The delete call runs off the main thread, and its outcome reaches the UI only
            // through handler messages.
            new Thread() {

                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("params", initDeleteParams(userID, itemIDs, "android")));
                    String result = HttpPostHelper.download("sendDelCollect", params);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject job = new JSONObject(result);
                            String code = job.optString("status");
                            // Status "100" means success and "200" means the delete failed;
                            // "-100", any other status, a parse error or an empty response all map
                            // to the 1002 data-error message.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                handler.sendEmptyMessage(DELETE_SUCCESS);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                handler.sendEmptyMessage(DELETE_FAILED);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                handler.sendEmptyMessage(1002);// 数据异常
                            } else {
                                handler.sendEmptyMessage(1002);// 数据异常
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1002);// 数据异常
                        }
                    }else{
                        handler.sendEmptyMessage(1002);// 数据异常
                    }

                }
            }.start();
        } else {
            handler.sendEmptyMessage(1004);
        }

    };

    /**
     * Builds the delete request body as a fastjson object with userId, mobileType, and itemList as
     * an array of objects each holding one itemId.
     */
    private String initDeleteParams(String userId, ArrayList<String> itemList, String mobileType) {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        List<DeleteJson> list = new ArrayList<DeleteJson>();
        for (int i = 0; i < itemList.size(); i++) {
            DeleteJson json = new DeleteJson();
            json.setItemId(itemList.get(i));
            list.add(json);
        }
        try {
            object.put("userId", userId);
            // The DeleteJson list is serialized and parsed back into a JSONArray so itemList nests
            // as an array rather than a string; disabling circular-reference detection keeps
            // fastjson from writing "$ref" entries.
            object.put("itemList",
                    JSONArray.parseArray(JSON.toJSONString(list,
                            new SerializerFeature[]{SerializerFeature.DisableCircularReferenceDetect})));
            object.put("mobileType", mobileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toJSONString();
    }

    /**
     * Loads one page of the collection list on a background thread and reports the result to the
     * handler with codes 1000 (rows), 1001 (no more), 1002 (error) or 1004 (no network).
     */
    private void sendGetCollectionReq() {
        boolean sign = isConnNet(this);
        if (sign) {
            new Thread() {

                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // A non-empty temCollections means the last request returned a page, so the
                    // next one is requested. After a failure, refresh or reload the list is empty
                    // and the same page number is sent again.
                    if (temCollections != null) {
                        if (temCollections.size() > 0)
                            pageNo++;
                    }
                    params.add(new BasicNameValuePair("params", initParams(userID, pageNo, "android")));
                    String result = HttpPostHelper.download("getCollectList", params);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject job = new JSONObject(result);
                            String code = job.optString("status");
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                // 解析数据
                                if (temCollections != null) {
                                    temCollections.clear();
                                }
                                // The parsed page replaces temCollections, and the handler then
                                // copies it into allCollections.
                                temCollections = collection.toParseList(result);
                                handler.sendEmptyMessage(1000);

                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                // Status "200" means there is no more data; temCollections is
                                // cleared so a later load-more does not skip a page.
                                if (temCollections != null) {
                                    temCollections.clear();
                                }
                                handler.sendEmptyMessage(1001);// 暂时没有更多数据

                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                if (temCollections != null) {
                                    temCollections.clear();
                                }
                                handler.sendEmptyMessage(1002);// 数据异常
                            } else {
                                if (temCollections != null) {
                                    temCollections.clear();
                                }
                                handler.sendEmptyMessage(1002);// 数据异常
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (temCollections != null) {
                                temCollections.clear();
                            }
                            handler.sendEmptyMessage(1002);// 数据异常
                        }
                    }else{
                        if (temCollections != null) {
                            temCollections.clear();
                        }
                        // Every failure path clears temCollections before reporting, so the page
                        // counter does not advance past a page that never arrived.
                        handler.sendEmptyMessage(1002);// 数据异常
                    }

                }

            }.start();
        } else {
            handler.sendEmptyMessage(1004);
        }
    }

    /**
     * Builds the list request body with org.json; the pageNo parameter is the caller's value, not
     * the field it shadows.
     */
    private String initParams(String userId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("pageNo", pageNo);
            object.put("customerId",customerId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Runs on the main thread, turns each status code into list, toast or empty-state updates, and
     * then always ends loading indicators and re-enables both pull modes.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1000:
                    // A successful response with no parsed rows falls through to the same "no
                    // more" or empty handling as status 1001.
                    if (temCollections != null && temCollections.size() > 0) {
                        // A pending pull-to-refresh replaces the shown rows only once a non-empty
                        // first page has arrived, so a failed refresh keeps the old rows on
                        // screen.
                        if (isRefresh) {
                            allCollections.clear();
                            isRefresh = false;
                        }
                        allCollections.addAll(temCollections);
                        showSuccessView();
                    } else {
                        // With rows already shown, an empty page is only reported by a toast; with
                        // none, the empty message goes in the reload layout.
                        if (allCollections.size() > 0) {
                            showToast("没有更多数据");
                        } else {
                            showNoData("亲，你还木有收藏过东西哟");
                        }
                    }
                    break;
                case 1001:
                    if (allCollections.size() > 0) {
                        showToast("暂时没有更多数据");
                    } else {
                        showNoData("亲，你还木有收藏过东西哟");
                    }
                    break;
                // Errors become a toast when rows exist, or a tappable retry message when the list
                // is empty.
                case 1002:// 数据异常
                    if (allCollections.size() > 0) {
                        showToast("数据异常");
                    } else {
                        showNoData("数据异常，点击重新加载");
                    }
                    break;
                case 1004:// 网络不佳
                    if (allCollections.size() > 0) {
                        showToast("网络不是很好，请稍后再试");
                    } else {
                        showNoData("网络不是很好,点击重新加载");
                    }

                    break;
                // A failed delete only shows a toast; rows already removed locally in onClick are
                // not put back here.
                case DELETE_FAILED:
                    showToast("删除失败");
                    break;
                // Rows were already removed from the adapter before the request, so this only
                // redraws and chooses between staying in edit mode and showing the empty state.
                case DELETE_SUCCESS:
                    showToast("删除成功");
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() > 0) {
                        collectionList.setFootViewVisible(true);
                        reloadLayout.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.VISIBLE);
                        topRight.setText("取消");
                    } else {
                        collectionList.setFootViewVisible(false);
                        showNoData("亲，你还木有收藏过东西哟");
                        isDelete = false;
                        topRight.setText("编辑");
                        controlLayout.setVisibility(View.GONE);
                    }
                    // This footer rule runs after both branches and overrides them: the load-more
                    // footer shows only with at least 10 rows, so 9 remaining rows hide it.
                    if (adapter.getCount() < 10) {
                        collectionList.setFootViewVisible(false);
                    } else {
                        collectionList.setFootViewVisible(true);
                    }
                    break;

            }
            // These steps run for every message code, so spinners, the loading dialog and the
            // disabled pull modes never stay stuck after any result.
            progressView.setVisibility(View.GONE);
            onLoad();
            dismissLoadingDialog();
            collectionList.setPullRefreshEnable(true);
            collectionList.setPullLoadEnable(true);
        }
    };

    /**
     * Shows the given text in the reload layout, which also serves as the tap-to-retry target.
     */
    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    /**
     * The first success creates the adapter over allCollections and attaches the item click
     * listener; later successes only redraw it.
     */
    private void showSuccessView() {
        if (adapter == null) {
            adapter = new MyCollectionsAdapter(this, allCollections);
            collectionList.setAdapter(adapter);
            collectionList.setOnItemClickListener(this);
        } else
            adapter.notifyDataSetChanged();
        // The load-more footer is hidden when fewer than 10 rows are shown, for example after a
        // first page of 7 rows.
        if (adapter.getCount() < 10) {
            collectionList.setFootViewVisible(false);
        } else {
            collectionList.setFootViewVisible(true);
        }
        reloadLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Closes the screen with the left-slide exit animation.
     */
    public void finishActivity(View view) {
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    /**
     * Ends any running refresh or load-more animation and stamps the refresh time in "yyyy-MM-dd
     * HH:mm" form.
     */
    private void onLoad() {
        collectionList.stopRefresh();
        collectionList.stopLoadMore();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        collectionList.setRefreshTime(mSimpleDateFormat.format(new Date()));
    }

    /**
     * Pull-to-refresh leaves edit mode, then requests page one and marks the load as a refresh so
     * the handler replaces the rows instead of appending.
     */
    @Override
    public void onRefresh() {
        if (allCollections != null) {
            if (allCollections.size() > 0) {
                for (Collections collection : allCollections) {
                    collection.setCanRemove(false);
                }
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        isDelete = false;
        topRight.setText("编辑");
        controlLayout.setVisibility(View.GONE);
        isRefresh = true;
        // Clearing temCollections as well as resetting pageNo stops sendGetCollectionReq from
        // incrementing to page 2.
        pageNo = 1;
        temCollections.clear();
        sendGetCollectionReq();
        // Both pull modes stay off until the handler's common tail re-enables them, so a second
        // request cannot start meanwhile.
        collectionList.setPullRefreshEnable(false);
        collectionList.setPullLoadEnable(false);
    }

    @Override
    public void onLoadMore() {
        // A refresh that has not yet succeeded stays pending, so its first page replaces the rows.
        sendGetCollectionReq();
        // Pulling is disabled until the handler reports the result, for the same reason as in
        // onRefresh.
        collectionList.setPullLoadEnable(false);
        collectionList.setPullRefreshEnable(false);
    }

    /**
     * Page tracking starts here and ends in onPause under the same page name, so each visit is
     * timed as one page view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的收藏"); // 手动统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的收藏");
        MobclickAgent.onPause(this);
    }

    /**
     * Opens the course detail screen for the tapped row, passing the row's course fields together
     * with the stored user and settings values.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Positions are read one lower, treating position 0 as the list's header row; the rows
        // come from allCollections, the same list the adapter shows.
        bundle.putString("courseId", allCollections.get(position - 1).getCourseId());
        bundle.putString("courseName", allCollections.get(position - 1).getCourseName());
        bundle.putString("coursewareId", allCollections.get(position - 1).getCoursewareId());
        bundle.putString("coursePhoto", allCollections.get(position - 1).getCoursePhoto());
        bundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
        bundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));
        bundle.putString("userId", getStringSharePreferences("settings", "userid"));
        bundle.putString("userName", getStringSharePreferences("settings", "username"));
        bundle.putString("customerId", getStringSharePreferences("settings", "customerId"));
        bundle.putString("customerName", getStringSharePreferences("settings", "customerName"));
        openActivity(CourseDetailActivity.class, bundle);// 点击进入
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * On any non-null broadcast, reloads the list from page one with fresh state, showing the
     * progress view meanwhile.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                pageNo = 1;
                // Dropping the adapter makes showSuccessView build a new one and reattach it to
                // the list on the next success.
                adapter = null;
                if (allCollections != null)
                    allCollections.clear();
                if (temCollections != null)
                    temCollections.clear();
                progressView.setVisibility(View.VISIBLE);
                sendGetCollectionReq();
            }
        }
    };
}
