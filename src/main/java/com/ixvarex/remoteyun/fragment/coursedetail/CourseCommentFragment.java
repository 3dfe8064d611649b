/*
 * Shows the paged comment list for one courseware and lets a user post or edit a rated comment on
 * it. The courseware and user come from the host activity's intent extras, and a broadcast can
 * switch the courseware later. In either case sendCoursewareReq fetches a page on a worker thread
 * and posts a code to handler, which merges the page into allLists and updates the list, the empty
 * or error view and the rating header. Submitting goes through chenkInfo and
 * sendCoursewareCommentReq, and a successful post resets paging and reloads from page one. pageNo,
 * courseCommentLists and the my-comment fields are shared between those worker threads and the
 * handler.
 */
package com.ixvarex.remoteyun.fragment.coursedetail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.LoginActivity;
import com.ixvarex.remoteyun.adapter.CourseCommentAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.CourseComment;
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

public class CourseCommentFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

    XListView commentListView;
    CourseCommentAdapter adapter;
    private View errorView;
    private TextView errorTitle;
    private ProgressBar errorProgress;
    /**
     * Message codes that a comment submission posts to handler. The list request uses the plain
     * numbers 1000, 1001, 1002 and 2001, so these values must stay distinct from those.
     */
    public final int SUCCESS = 111;
    public final int EXCEPTION = 222;
    public final int ERROR = 333;
    public final int NETWORK_ERROR = 444;
    Dialog commentDialog;
    View commentDialogView;
    EditText commentEdit;
    PopupWindow commentPop;
    View view;
    ImageView popCommentLayout = null;
    LinearLayout commentLayout;
    TextView textviewcourse_comment_edit;
    LayoutInflater mInflater;
    /**
     * Holds only the most recently fetched page, which handler appends to allLists.
     * sendCoursewareReq treats a non-empty list as a sign that the current page is already loaded
     * and moves to the next one. For that reason onRefresh, the receiver and a successful post
     * clear it first so the request stays on page one.
     */
    private List<CourseComment> courseCommentLists = new ArrayList<CourseComment>();
    /**
     * Every comment shown so far. The adapter is built over this same list object, so it is
     * cleared and filled in place rather than replaced.
     */
    private List<CourseComment> allLists = new ArrayList<CourseComment>();
    /**
     * Set by onRefresh so that the next successful page replaces allLists instead of appending to
     * it. handler resets it once it has been used.
     */
    boolean isRefresh = false;
    boolean isFirstLoad = true;
    private String coursewareId = "";
    private Bundle bundle = null;
    private String msg = "";
    private String userId = "";
    private String userName = "";
    private RelativeLayout levelLayout = null;
    private LinearLayout myCommentRatingLayout = null;

    private Button send_comment;
    private Button submitCommentBtn = null;
    private TextView levelDescripText = null;
    private RatingBar levelRating = null;
    private EditText editCommentEdit = null;
    private RatingBar indicatorRating = null;
    /**
     * Last rating chosen on the indicator bar or loaded from the user's own comment. It seeds the
     * dialog's bar when the dialog opens.
     */
    private int ratingProgress = 0;// RatingBar进度

    /**
     * Page to request next. It starts at 1 and is advanced only inside sendCoursewareReq.
     */
    int pageNo = 1;

    InputMethodManager inputMethodManager;
    MyRatingBarListener ratingListener;
    RatingBar myCommentRatingBar = null;
    private EditText edit_comment;

    /**
     * Used only as a parser: toParse turns a whole response body into a list of comments.
     */
    CourseComment custom = new CourseComment();

    /**
     * The current user's own comment, read from page one of the list response. An empty id means
     * the user has not commented yet; this decides which header is shown, and the id is sent back
     * with a new submission.
     */
    String myCommentId = "";
    String myCommentRating = "";
    String mycommentDes = "";

    // 切换课件时重新加载评论
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching courseware resets paging and both lists before loading, so comments from
            // the previous courseware never mix into the new one. A null intent is ignored.
            if (intent != null) {
                coursewareId = intent.getStringExtra("coursewareId");
                pageNo = 1;
                allLists.clear();
                courseCommentLists.clear();
                sendCoursewareReq();
                errorProgress.setVisibility(View.VISIBLE);
                errorTitle.setText("正在加载中...");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Extras are read from the host activity's intent, not from fragment arguments. Without a
        // courseware id, the error view below asks the user to pick a courseware and no request is
        // sent.
        bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            coursewareId = bundle.getString("coursewareFreeId");
            userId = bundle.getString("userId");
            userName = bundle.getString("userName");
        }

        mInflater = inflater;

        view = inflater.inflate(R.layout.fragment_course_detail_comment, null, false);

        commentListView = (XListView) view.findViewById(R.id.listview_fragment_course_comment);
        commentListView.setPullLoadEnable(true);
        commentListView.setXListViewListener(this);
        // The list stays hidden until a page arrives; showSuccessView makes it visible.
        commentListView.setVisibility(View.GONE);
        levelLayout = (RelativeLayout) view.findViewById(R.id.layout_comment_level);
        myCommentRatingLayout = (LinearLayout) view.findViewById(R.id.layout_my_rating);
        myCommentRatingBar = (RatingBar) view.findViewById(R.id.small_ratingbar_my_rating);
        indicatorRating = (RatingBar) view.findViewById(R.id.room_ratingbar_indicator);
        textviewcourse_comment_edit = (TextView) view.findViewById(R.id.textviewcourse_comment_edit);
        textviewcourse_comment_edit.setOnClickListener(this);
        // Tapping the header's rating bar is the entry point for rating. A visitor with no user id
        // is sent to login with flag 4 instead. For a logged-in user, a touch copies the chosen
        // progress into the dialog's bar, picks the matching label and opens the dialog, while
        // changes made from code are ignored.
        indicatorRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (StringHelper.isNullOrEmpty(userId)) {
                    showToast("请先登录~");
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 4);
                    openActivity(LoginActivity.class, bundle);
                } else {
                    if (fromUser) {
                        ratingProgress = ratingBar.getProgress();
                        levelRating.setProgress(ratingProgress);

                        // Progress values 0 to 5 each select one label; any other value keeps the
                        // previous label. For example, a progress of 3 takes case 3.
                        switch (ratingProgress) {
                            case 0:
                                levelDescripText.setText("很差劲");
                                break;
                            case 1:
                                levelDescripText.setText("较差");
                                break;
                            case 2:
                                levelDescripText.setText("一般");
                                break;
                            case 3:
                                levelDescripText.setText("良好");
                                break;
                            case 4:
                                levelDescripText.setText("推荐");
                                break;
                            case 5:
                                levelDescripText.setText("强烈推荐");
                                break;
                        }
                        commentDialog.show();
                    }
                }

            }
        });

        // Both must run before any request, because handler writes to the error views and to the
        // dialog's button and bar, and the indicator listener opens the dialog.
        initIncludeErrorView();
        initCommentDialog();

        // The receiver registered here is unregistered in onDestroy. It supplies the new
        // courseware id when the courseware is switched.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvarex.wky.COURSEWARE");
        getActivity().registerReceiver(myReceiver, filter);

        if (!StringHelper.isNullOrEmpty(coursewareId)) {
            sendCoursewareReq();
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorProgress.setVisibility(View.GONE);
            errorTitle.setVisibility(View.VISIBLE);
            errorTitle.setText("您还没有选择课件");
        }

        return view;
    }

    /**
     * Builds the rating dialog once and keeps it for reuse. Its bar, label, text box and submit
     * button are fields that the indicator listener, onClick, chenkInfo and handler all use.
     */
    private void initCommentDialog() {
        commentDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_comment_course, null, false);
        submitCommentBtn = (Button) commentDialogView.findViewById(R.id.btn_submit_comment);
        submitCommentBtn.setOnClickListener(this);
        levelDescripText = (TextView) commentDialogView.findViewById(R.id.textview_level_description);

        levelRating = (RatingBar) commentDialogView.findViewById(R.id.room_ratingbar);
        ratingListener = new MyRatingBarListener();
        levelRating.setOnRatingBarChangeListener(ratingListener);
        editCommentEdit = (EditText) commentDialogView.findViewById(R.id.edit_comment_dialog);

        commentDialog = new Dialog(getActivity(), R.style.dialog);
        commentDialog.setContentView(commentDialogView);
        commentDialog.setCancelable(false);
        commentDialog.setCanceledOnTouchOutside(true);

        // 获取屏幕宽度，使对话框与屏幕同宽
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();
        // Changing the window attributes after setContentView makes the dialog span the full
        // display width.
        WindowManager.LayoutParams p = commentDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        commentDialog.getWindow().setAttributes(p);
    }

    private void initIncludeErrorView() {
        errorProgress = (ProgressBar) view.findViewById(R.id.error_progress);
        errorTitle = (TextView) view.findViewById(R.id.error_tip_tv);
        errorView = view.findViewById(R.id.error_layout);
    }

    /**
     * Posts the comment on a new thread and reports back only through handler, with SUCCESS,
     * EXCEPTION or NETWORK_ERROR. Each of those codes re-enables the submit button that chenkInfo
     * disabled. The rating sent is the dialog bar's progress at the moment the thread runs.
     */
    private void sendCoursewareCommentReq() {
        if (isConnNet(this)) {
            new Thread() {

                public void run() {

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("params", initCommentParams(coursewareId, userId, userName, msg,
                            String.valueOf(levelRating.getProgress()), "android")));

                    // A null or empty body is reported as a failed comment.
                    String json = HttpPostHelper.download("sendCoursewareComment", params);
                    if (!StringHelper.isNullOrEmpty(json)) {
                        String code;
                        try {
                            code = new JSONObject(json).optString("status");
                            // Only status "100" counts as success. "-100", any other status, an
                            // empty body or bad JSON are all reported as a failed comment (EXCEPTION).
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                handler.sendEmptyMessage(SUCCESS);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                handler.sendEmptyMessage(EXCEPTION);
                            } else {
                                handler.sendEmptyMessage(EXCEPTION);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(EXCEPTION);
                        }

                    } else {
                        handler.sendEmptyMessage(EXCEPTION);
                    }

                }
            }.start();
        } else {
            handler.sendEmptyMessage(NETWORK_ERROR);
        }
    }

    /**
     * Packs the comment into one JSON string, sent as the single form value "params". commentId
     * comes from the myCommentId field rather than from a parameter, so it is the id loaded with
     * page one, or empty if the user has no comment yet. A JSONException here is only logged, and
     * the keys put before it are still returned.
     */
    private String initCommentParams(String coursewareId, String userId, String userName, String msg, String commentRatting,
                                     String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("coursewareId", coursewareId);
            object.put("userId", userId);
            object.put("msg", msg);
            object.put("userName", userName);
            object.put("commentRatting", commentRatting);
            object.put("commentId", myCommentId);
            object.put("mobileType", mobileType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Fetches one page of comments and reports through handler. It posts 1000 when a page is
     * parsed, 1001 when the status is "200", 1002 for any other status or bad JSON, and 2001 for
     * an empty body or no connection.
     */
    private void sendCoursewareReq() {
        if (isConnNet(this)) {
            if (pageNo == 1 && isFirstLoad) {
                isFirstLoad = false;
            }

            new Thread() {

                public void run() {

                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    // A page still held from the last response means that page is done, so the
                    // request moves on. For example, once page 1 has arrived, the next call asks
                    // for page 2.
                    if (courseCommentLists != null && courseCommentLists.size() > 0) {
                        pageNo++;
                        courseCommentLists.clear();
                    }

                    params.add(new BasicNameValuePair("params", initParams(coursewareId, userId, pageNo, "android")));
                    String json = HttpPostHelper.download("getCommentList", params);
                    if (!StringHelper.isNullOrEmpty(json)) {
                        String code;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            code = jsonObject.optString("status");
                            // Only status "100" carries comments to parse.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                if (courseCommentLists != null) {
                                    courseCommentLists.clear();
                                }

                                // The user's own comment id, rating and text come only with page
                                // one, so later pages leave these fields as they were.
                                if (pageNo == 1) {
                                    JSONObject resultObject = jsonObject.getJSONObject("result");
                                    myCommentId = resultObject.optString("mycommentId");
                                    myCommentRating = resultObject.optString("mycommentRatting");
                                    mycommentDes = resultObject.optString("mycommentDes");
                                }

                                // Replaces the field with a new list parsed from the whole body;
                                // handler then copies it into allLists.
                                courseCommentLists = custom.toParse(json);
                                handler.sendEmptyMessage(1000);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                if (courseCommentLists != null) {
                                    courseCommentLists.clear();
                                }
                                // Status "200" is handled as having no comments for this page.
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
                        handler.sendEmptyMessage(2001);
                    }

                }
            }.start();
        } else {
            handler.sendEmptyMessage(2001);
        }
    }

    private String initParams(String coursewareId, String userId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("coursewareId", coursewareId);
            // A visitor with no user id is sent as "0".
            object.put("userId", StringHelper.isNullOrEmpty(userId) ? "0" : userId);
            object.put("pageNo", pageNo);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Worker threads post message codes here, so views are only touched on the thread that created
     * this handler. Codes 1000, 1001, 1002 and 2001 come from the list request. SUCCESS, EXCEPTION and
     * NETWORK_ERROR come from a comment submission.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For code 1000, a non-empty page is appended, or replaces everything after a
            // pull-to-refresh. An empty page is handled the same as no data.
            switch (msg.what) {
                case 1000:
                    if (courseCommentLists != null && courseCommentLists.size() > 0) {
                        if (isRefresh) {
                            allLists.clear();
                            isRefresh = false;
                        }
                        // For example, with 10 comments shown and a new page of 10, allLists grows
                        // to 20. The adapter wraps this same list and is notified in
                        // showSuccessView.
                        allLists.addAll(courseCommentLists);

                        showSuccessView();
                    } else {
                        showNoData();
                    }
                    break;

                case 1001:
                    showNoData();
                    break;

                // Errors keep the comments already shown and only raise a toast. The full error
                // view with a tap-to-retry appears only when nothing is shown.
                case 1002:
                    if (allLists.size() > 0) {
                        showToast("数据异常");
                    } else {
                        reRequest("数据异常，稍后请重新加载");
                    }
                    break;

                case 2001:
                    if (allLists.size() > 0) {
                        showToast("网络不是很好，请稍后再试");
                    } else {
                        showToast("网络不是很好，请稍后再试");
                        reRequest("网络不是很好，请稍后再试");
                    }
                    break;

                // After a successful post, paging restarts from page one with both lists emptied.
                // The new comment and the user's updated header then come from a fresh page-one
                // response.
                case SUCCESS:
                    showToast("评论成功");
                    commentDialog.dismiss();
                    editCommentEdit.setText("");
                    editCommentEdit.setHint("说点什么吧");
                    submitCommentBtn.setEnabled(true);
                    pageNo = 1;
                    courseCommentLists.clear();
                    allLists.clear();
                    sendCoursewareReq();
                    errorProgress.setVisibility(View.VISIBLE);
                    errorTitle.setText("正在加载中...");
                    break;

                case EXCEPTION:
                    showToast("评论失败");
                    submitCommentBtn.setEnabled(true);
                    break;

                case NETWORK_ERROR:
                    showToast("网络不是很好，请稍后再试");
                    submitCommentBtn.setEnabled(true);
                    break;
            }

            // Runs for every code, so the pull gestures disabled by onRefresh and onLoadMore come
            // back on and the header and footer stop spinning, whatever the outcome.
            commentListView.setPullRefreshEnable(true);
            commentListView.setPullLoadEnable(true);
            onLoad();

        }

    };

    /**
     * An empty result while comments are shown only marks the end of the list. With nothing shown,
     * it displays the empty message with retry and the rating prompt instead of an own rating.
     */
    private void showNoData() {
        if (allLists != null && allLists.size() > 0) {
            showToast("没有更多数据");
        } else {
            reRequest("暂无评论~占个沙发吧");
            levelLayout.setVisibility(View.VISIBLE);
            myCommentRatingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list and turns the error text into a retry button. The retry calls
     * sendCoursewareReq with whatever pageNo and list state are current at that time.
     */
    private void reRequest(String message) {
        commentListView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorProgress.setVisibility(View.GONE);
        errorTitle.setText(message);
        errorTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCoursewareReq();
                errorProgress.setVisibility(View.VISIBLE);
                errorTitle.setText("正在拼命加载中...");
            }
        });
    }

    /**
     * The adapter is created once over allLists and is only notified after that. If the fragment
     * is no longer attached to an activity, it returns before touching the list or the header.
     */
    private void showSuccessView() {
        commentListView.setVisibility(View.VISIBLE);
        if (adapter == null) {
            if (getActivity() == null) {
                return;
            }
            adapter = new CourseCommentAdapter(getActivity(), allLists);
            commentListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The header depends on the own-comment fields, which only page one updates. With no own
        // comment the rating prompt shows; otherwise the user's stored rating shows, or 0 when
        // that rating is empty.
        if (pageNo == 1) {
            if (StringHelper.isNullOrEmpty(myCommentId)) {
                levelLayout.setVisibility(View.VISIBLE);
                myCommentRatingLayout.setVisibility(View.GONE);
            } else {
                levelLayout.setVisibility(View.GONE);
                myCommentRatingLayout.setVisibility(View.VISIBLE);

                if (!StringHelper.isNullOrEmpty(myCommentRating)) {
                    // The stored rating is parsed as an integer string.
                    myCommentRatingBar.setProgress(Integer.valueOf(myCommentRating));
                } else {
                    myCommentRatingBar.setProgress(0);
                }
            }

        }

        // Fewer than 10 comments in total hides the load-more footer. For example, 7 comments hide
        // it and 12 show it.
        if (adapter.getCount() < 10) {
            commentListView.setFootViewVisible(false);
        } else {
            commentListView.setFootViewVisible(true);
        }

        errorView.setVisibility(View.GONE);

    }

    /**
     * Clearing courseCommentLists keeps the request on page one. isRefresh makes handler drop the
     * old comments only once the new page arrives, so a failed refresh leaves them on screen. Both
     * pull gestures stay off until handler answers.
     */
    @Override
    public void onRefresh() {
        pageNo = 1;
        isRefresh = true;
        courseCommentLists.clear();
        sendCoursewareReq();
        commentListView.setPullRefreshEnable(false);
        commentListView.setPullLoadEnable(false);

    }

    /**
     * Relies on sendCoursewareReq to advance pageNo, based on the page still held in
     * courseCommentLists. The gestures turned off here are turned back on by handler.
     */
    @Override
    public void onLoadMore() {
        sendCoursewareReq();
        isRefresh = false;
        commentListView.setPullLoadEnable(false);
        commentListView.setPullRefreshEnable(false);

    }

    /**
     * Stops both the refresh and load-more animations and stamps the header with the current time
     * to the minute.
     */
    private void onLoad() {
        commentListView.stopRefresh();
        commentListView.stopLoadMore();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        commentListView.setRefreshTime(mSimpleDateFormat.format(new Date()));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.send_comment:
                chenkInfo();
                send_comment.setEnabled(false);
                break;

            // Reopens the dialog with the last rating chosen.
            case R.id.layout_comment_level:
                showCommentDialog(ratingProgress);
                break;

            // Records an analytics event before validating and sending.
            case R.id.btn_submit_comment:
                MobclickAgent.onEvent(getActivity(), "playvedio_comment", "点击视频评论");
                chenkInfo();
                break;

            // Editing prefills the dialog from the user's own comment. It uses that comment's
            // rating, or 0 if there is none, and its text, or only a hint when there is no text.
            case R.id.textviewcourse_comment_edit:

                if (!StringHelper.isNullOrEmpty(myCommentRating)) {
                    ratingProgress = Integer.valueOf(myCommentRating);
                } else {
                    ratingProgress = 0;
                }

                if (StringHelper.isNullOrEmpty(mycommentDes)) {
                    editCommentEdit.setHint("说点什么吧");
                } else {
                    editCommentEdit.setText(mycommentDes);
                }

                showCommentDialog(ratingProgress);

                break;

        }
    }

    /**
     * Sets the dialog's bar and label to the given rating before showing it. A rating outside 0 to
     * 5 keeps the previous label.
     */
    private void showCommentDialog(int ratingProgress2) {
        levelRating.setProgress(ratingProgress2);

        switch (ratingProgress2) {
            case 0:
                levelDescripText.setText("很差劲");
                break;
            case 1:
                levelDescripText.setText("较差");
                break;
            case 2:
                levelDescripText.setText("一般");
                break;
            case 3:
                levelDescripText.setText("良好");
                break;
            case 4:
                levelDescripText.setText("推荐");
                break;
            case 5:
                levelDescripText.setText("强烈推荐");
                break;

        }
        commentDialog.show();
    }

    /**
     * Validates before sending: a message that is blank after trimming, or a rating of 0, only
     * shows a toast and sends nothing. Otherwise the submit button is disabled until handler gets
     * the result, which stops the button from starting a second post while one is pending.
     */
    private void chenkInfo() {
        // Kept in a field because the worker thread in sendCoursewareCommentReq reads msg from
        // there.
        msg = editCommentEdit.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(msg)) {
            showToast("请输入评论");
        } else {
            if (levelRating.getProgress() == 0) {
                showToast("亲，您还木有给偶打分呢~");
            } else {
                showToast("发布评论ing...");
                submitCommentBtn.setEnabled(false);
                sendCoursewareCommentReq();
            }
        }

    }

    private void initCommentPop() {
        if (commentPop == null) {
            View commentView = mInflater.inflate(R.layout.pop_comment, null);
            commentEdit = (EditText) commentView.findViewById(R.id.edit_comment);

            commentPop = new PopupWindow(commentView, Constants.windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            commentPop.setFocusable(true);
            commentPop.setOutsideTouchable(true);
            // 设置弹出窗体的背景
            ColorDrawable drawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            commentPop.setBackgroundDrawable(drawable);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * 5星制评论
     */
    class MyRatingBarListener implements RatingBar.OnRatingBarChangeListener {
        /**
         * Keeps the dialog's label in step with its bar while the user drags it. The float rating
         * is truncated, so 3.5 stars shows the label for 3. The value actually sent is read from
         * the bar's progress at submit time.
         */
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // 只处理用户触摸引起的变化
            if (fromUser) {
                int star = (int) rating;
                switch (star) {
                    case 0:
                        levelDescripText.setText("很差劲");
                        break;
                    case 1:
                        levelDescripText.setText("较差");
                        break;
                    case 2:
                        levelDescripText.setText("一般");
                        break;
                    case 3:
                        levelDescripText.setText("良好");
                        break;
                    case 4:
                        levelDescripText.setText("推荐");
                        break;
                    case 5:
                        levelDescripText.setText("强烈推荐");
                        break;
                }
            }
        }
    }
}
