/*
 * Runs the course search screen: saved search terms float as tappable keywords, and the search box
 * autocompletes from the names of all loaded courses. Pressing search saves the term at the head
 * of a comma-separated history, posts the keyword on a background thread and hands a status code
 * to the UI-thread handler. The handler calls reInitData, which shows either the result list or
 * the keyword cloud again. Tapping a result checks login, public status and purchase state before
 * opening course details or a reusable prompt dialog.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.SearchCustomsListsAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.Course;
import com.ixvarex.remoteyun.widget.button.KeywordsFlow;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Search history shown in the keyword cloud, capped at 20 entries by initSearchHistory, most
     * recent first.
     */
    ArrayList<String> keys = new ArrayList<String>();
    /**
     * Touch points of the keyword cloud's swipe detection: downP is set on press, curP follows the
     * latest event.
     */
    PointF downP = new PointF();
    PointF curP = new PointF();
    List<String> videoNames = null;
    List<Course> curAllCourses = null;
    private KeywordsFlow keywordsFlow;
    AutoCompleteTextView autoTextView = null;
    private TextView mTopTitleText = null;
    private ListView searchListView = null;
    Button searchBtn = null;
    /**
     * Current search results; the worker thread replaces this reference with freshly parsed
     * courses before signalling the handler.
     */
    List<Course> searchCoursesLists = new ArrayList<Course>();
    SearchCustomsListsAdapter courseAdapter;
    private String userId = "";
    /**
     * Purchase state of the tapped course: "0" not bought, "1" bought, anything else expired.
     */
    private String buyState = "0";
    private String publicState = "";
    InputMethodManager imm;
    LayoutInflater mInflater;
    Dialog dialogBuy;
    View dialogBuyView;
    Button dialogBuyConfirm = null;
    Button dialogBuyCancel = null;
    String customerId = "";
    /**
     * Page number sent with every search request; the shown code never changes it from 1.
     */
    int pageNo = 1;
    Course course = new Course();
    public static final String SEARCH_HISTORY = "search_history";
    String searchContent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInflater = LayoutInflater.from(this);
        // A stored userid of "0" is treated as not logged in by the item-click and dialog-confirm
        // handlers.
        userId = getStringSharePreferences("settings", "userid");
        customerId = getStringSharePreferences("settings", "customerId");
        initView();
    }

    private void initView() {
        // History must be loaded before feedKeywordsFlow fills the cloud further down in this
        // method.
        initSearchHistory();
        searchListView = (ListView) findViewById(R.id.listview_search_lists);
        mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
        mTopTitleText.setText("搜索");
        searchBtn = (Button) findViewById(R.id.btn_search_activity);
        // initDatas reads this list, so it must be assigned before that call.
        curAllCourses = Constants.curAllCourses;
        keywordsFlow = (KeywordsFlow) findViewById(R.id.key_widget);
        autoTextView = (AutoCompleteTextView) findViewById(R.id.search_edittext);
        // 获取自动下拉的视频名称
        initDatas();
        // The adapter uses videoNames, so the autocomplete suggests every known course name.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.keylist_textview, R.id._textview,
                videoNames);
        autoTextView.setAdapter(adapter);
        searchBtn.setOnClickListener(this);
        keywordsFlow.setDuration(800L);
        // 搜索列表监听事件
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Not logged in: only the login prompt is shown, whatever the course's state.
                if (userId.equals("0")) {
                    initBuyDialog("您未登录\n快去登录吧！");
                    dialogBuy.show();
                } else {
                    buyState = searchCoursesLists.get(position).getBuyState();
                    publicState = searchCoursesLists.get(position).getPublicState();
                    // A course whose publicState is "0" opens without any purchase check, unless
                    // it has zero coursewares.
                    if (!StringHelper.isNullOrEmpty(publicState) && "0".equals(publicState)) {
                        // 对视频课件进行查询
                        if ("0".equals(searchCoursesLists.get(position).getCourseNumber())) {
                            showToast("该课程下暂无课件，请选择其他课程吧");
                        } else {
                            jumpActivity(position);
                        }
                    } else {
                        if (buyState.equals("0")) {// 0.未购买；1.已购买；其他.已过期
                            initBuyDialog("非常抱歉，您还没有被授权使用");
                            dialogBuy.show();
                        } else if (buyState.equals("1")) {
                            if ("0".equals(searchCoursesLists.get(position).getCourseNumber())) {
                                showToast("该课程下暂无课件，请选择其他课程吧");
                            } else {
                                jumpActivity(position);
                            }
                        } else {
                            // Expired purchases show the course's unit price in the prompt text.
                            initBuyDialog("您购买的课程服务已到期，请购买\n课程价格" + searchCoursesLists.get(position).getUnitPrice());
                            dialogBuy.show();
                        }
                    }
                }
            }
        });
        // Keyword views report taps to this activity's onClick, which copies their text into the
        // search box.
        keywordsFlow.setOnItemClickListener(this);
        feedKeywordsFlow(keywordsFlow, keys);
        keywordsFlow.go2Show(1);
        keywordsFlow.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent evt) {
                curP.x = evt.getX();
                curP.y = evt.getY();

                if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                    downP.x = evt.getX();
                    downP.y = evt.getY();
                }

                // Horizontal drag of more than 80 px reshuffles the cloud, e.g. down at x=300 and
                // up at x=200 gives 100 > 80, a leftward swipe using go2Show(1); a rightward swipe
                // uses go2Show(2), and smaller drags do nothing.
                if (evt.getAction() == MotionEvent.ACTION_UP) {
                    curP.x = evt.getX();
                    curP.y = evt.getY();
                    if (downP.x - curP.x > 80.0f) {
                        keywordsFlow.rubKeywords();
                        feedKeywordsFlow(keywordsFlow, keys);
                        keywordsFlow.go2Show(1);
                    } else if (downP.x - curP.x < -80.0f) {
                        keywordsFlow.rubKeywords();
                        feedKeywordsFlow(keywordsFlow, keys);
                        keywordsFlow.go2Show(2);
                    }
                }
                // Returning true consumes every touch so the swipe sequence is always delivered
                // here.
                return true;
            }
        });
    }

    /**
     * Packs the chosen result's course fields plus the user, customer and network settings into a
     * bundle for CourseDetailActivity.
     */
    private void jumpActivity(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("courseId", searchCoursesLists.get(position).getCourseId());
        bundle.putString("courseName", searchCoursesLists.get(position).getCourseName());
        bundle.putString("courseDescribe", searchCoursesLists.get(position).getCourseDescribe());
        bundle.putString("courseTeacher", searchCoursesLists.get(position).getCourseTeacher());
        bundle.putString("courseTime", searchCoursesLists.get(position).getCourseTime());
        bundle.putString("coursewareFreeId", searchCoursesLists.get(position).getCoursewareFreeId());
        bundle.putString("coursewareFreePath", searchCoursesLists.get(position).getCoursewareFreePath());
        bundle.putString("coursePhoto", searchCoursesLists.get(position).getCoursePhoto());
        bundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
        bundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));
        bundle.putString("userId", getStringSharePreferences("settings", "userid"));
        bundle.putString("userName", getStringSharePreferences("settings", "username"));
        bundle.putString("customerId", getStringSharePreferences("settings", "customerId"));
        bundle.putString("customerName", getStringSharePreferences("settings", "customerName"));
        openActivity(CourseDetailActivity.class, bundle);
    }

    /**
     * Rebuilds keys from the stored history string, keeping at most its first 20 entries, which
     * are the most recent because saveSearchHistory prepends.
     */
    private void initSearchHistory() {
        keys.clear();
        // 获取保存的搜索记录
        SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_APPEND);
        String history = sp.getString("searchlists", "");
        // String.split drops trailing empty strings, so a stored value like "java,android," yields
        // just the two terms.
        String[] temptags = history.split(",");
        ArrayList<String> tempHistory = new ArrayList<String>(Arrays.asList(temptags));
        for (int i = 0; i < tempHistory.size(); i++) {
            if (keys.size() < 20) {
                keys.add(tempHistory.get(i));
            }
        }
    }

    // 获取自动下拉的视频名称
    public void initDatas() {
        // One autocomplete entry per course, in the order of curAllCourses.
        videoNames = new ArrayList<String>();
        for (int i = 0; i < curAllCourses.size(); i++) {
            videoNames.add(curAllCourses.get(i).getCourseName());
        }
    }

    /**
     * Feeds every term in arr, in list order, into the cloud; an empty list adds nothing.
     */
    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, ArrayList<String> arr) {
        if (arr.size() > 0) {
            Random random = new Random();
            for (int i = 0; i < arr.size(); i++) {
                random.nextInt(arr.size());
                String tmp = arr.get(i);
                keywordsFlow.feedKeyword(tmp);
            }
        }
    }

    // 关闭当前界面
    public void finishActivity(View view) {
        finish();
        // Closes the screen with the app's leaving-to-the-left animation pair.
        overridePendingTransition(com.ixvarex.remoteyun.R.anim.finish_left_in,
                com.ixvarex.remoteyun.R.anim.finish_left_out);
    }

    @Override
    public void onClick(View v) {
        // Search: clear old results, then save the term and reload history so the cloud reflects
        // it, then request results.
        if (v == searchBtn) {
            showToast("搜索中，请稍后");
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            if (searchCoursesLists != null) {
                searchCoursesLists.clear();
                searchListView.setAdapter(null);
            }
            searchContent = autoTextView.getText().toString();
            saveSearchHistory();
            initSearchHistory();
            sendGetCourseListReq();
        } else if (v == dialogBuyCancel) {
            dialogBuy.dismiss();
        } else if (v == dialogBuyConfirm) {
            if (userId.equals("0")) {
                finish();
            }
        } else {
            // Remaining clicks come from keyword views in the cloud; their text becomes the search
            // query but no search is started.
            if (v instanceof TextView) {
                autoTextView.setText(((TextView) v).getText().toString());
                String text = ((TextView) v).getText().toString();
            }
        }
    }

    /**
     * 请求与搜索关键字匹配的课程列表，status 为 100 时解析返回的课程数据
     */
    private void sendGetCourseListReq() {
        if (isConnNet(this)) {
            // The network call runs off the UI thread; results return only through handler
            // messages.
            new Thread() {

                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("params", initParams(userId, customerId, searchContent,
                            pageNo, "android")));
                    // Posts the JSON built by initParams as a single "params" form field to the
                    // getSpecificCourseList action.
                    String result = HttpPostHelper.download("getSpecificCourseList", params);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject returnJSON = new JSONObject(result);
                            String code = returnJSON.optString("status");
                            // Status "100" is success: the whole response is parsed into courses
                            // and message 1000 sent; "200" sends 1001, any other status, a parse
                            // failure or an empty reply sends 1002.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                searchCoursesLists = course.toParse(result);
                                handler.sendEmptyMessage(1000);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                // 200为无数据
                                handler.sendEmptyMessage(1001);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                // 当获取数据发生异常时显示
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
            // No connection: no thread is started and 2001 triggers the network warning.
            handler.sendEmptyMessage(2001);
        }
    }

    /**
     * Serialises the five request fields into one JSON object string; pageNo is stored as a
     * number, the rest as strings.
     */
    private String initParams(String userId, String customerId, String keyword, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("customerId", customerId);
            object.put("keyword", keyword);
            object.put("pageNo", pageNo);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Created with the activity, so messages are handled on the UI thread where views may be
     * touched.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Codes 1000, 1001 and 1002 all go through reInitData, which decides from the list
            // size alone what to display.
            case 1000:
                reInitData();
                break;
            case 1001:
                reInitData();
                break;
            case 1002:
                reInitData();
                break;
            // 2001 shows the network warning, then reInitData shows the keyword cloud again
            // because the list was cleared.
            case 2001:
                showToast("亲，请检查您的网络");
                reInitData();
                break;
            default:
                break;
            }
        }

    };

    // 有搜索结果时显示列表，否则显示关键字视图
    private void reInitData() {
        // Any non-empty result list hides the cloud and shows a new adapter over
        // searchCoursesLists.
        if (searchCoursesLists.size() > 0) {
            keywordsFlow.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
            courseAdapter = new SearchCustomsListsAdapter(this, searchCoursesLists);
            searchListView.setAdapter(courseAdapter);
        } else {
            showToast("亲，您搜索的内容不存在哦~");
            keywordsFlow.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            // Empty result: the cloud is cleared and refilled from keys so it reflects the
            // just-saved term.
            keywordsFlow.rubKeywords();
            feedKeywordsFlow(keywordsFlow, keys);
            keywordsFlow.go2Show(2);
        }
    }

    // 保存搜索记录，最新的放在最前面
    private void saveSearchHistory() {
        // Blank or whitespace-only input is never saved.
        String text = autoTextView.getText().toString().trim();
        if (text.length() >= 1) {
            SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_APPEND);
            String history = sp.getString("searchlists", "");
            String[] temptags = history.split(",");
            // Moves an existing term to the front rather than duplicating it, e.g. history
            // "java,android," with text "android" becomes [android, java] and is stored as
            // "android,java,".
            ArrayList<String> tempHistory = new ArrayList<String>(Arrays.asList(temptags));
            if (tempHistory.size() > 0) {
                for (int i = 0; i < tempHistory.size(); i++) {
                    String tag = tempHistory.get(i);
                    if (text.equals(tag)) {
                        tempHistory.remove(i);
                        break;
                    }
                }
                tempHistory.add(0, text);
            }
            if (tempHistory.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < tempHistory.size(); i++) {
                    sb.append(tempHistory.get(i) + ",");
                }
                // Each term is followed by a comma, including the last, which the reading split
                // then ignores.
                sp.edit().putString("searchlists", sb.toString()).commit();
            } else {
                sp.edit().putString("searchlists", text + ",").commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-level analytics tracking under the name "视频搜索", paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("视频搜索");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("视频搜索");
        MobclickAgent.onPause(this);
    }

    // 初始化购买提示对话框
    private void initBuyDialog(String str) {
        // The dialog and its buttons are built once and reused; later calls only replace the
        // message text.
        if (dialogBuyView == null) {
            dialogBuyView = mInflater
                    .inflate(com.ixvarex.remoteyun.R.layout.dialog_buy_course, null, false);
            dialogBuyConfirm = (Button) dialogBuyView
                    .findViewById(com.ixvarex.remoteyun.R.id.btn_dialog_buy_confirm);
            dialogBuyConfirm.setOnClickListener(this);
            dialogBuyCancel = (Button) dialogBuyView
                    .findViewById(com.ixvarex.remoteyun.R.id.btn_dialog_buy_cancel);
            dialogBuyCancel.setOnClickListener(this);
            dialogBuy = new Dialog(this, com.ixvarex.remoteyun.R.style.dialog);
            dialogBuy.setContentView(dialogBuyView);
            // Neither back nor an outside touch closes the dialog, so it is dismissed only through
            // its buttons or when the screen finishes.
            dialogBuy.setCancelable(false);
            dialogBuy.setCanceledOnTouchOutside(false);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
            android.view.WindowManager.LayoutParams p = dialogBuy.getWindow()
                    .getAttributes(); // 获取对话框当前的参数值
            // Stretches the dialog to the full screen width.
            p.width = d.getWidth(); // 宽度设置为屏幕宽度
            dialogBuy.getWindow().setAttributes(p); // 设置生效
        }
        TextView dialog_price = (TextView) dialogBuyView.findViewById(com.ixvarex.remoteyun.R.id.dialog_price);
        dialog_price.setText(str);
    }
}
