/*
 * Lists the exam papers for a course, fetched from the getPaperList call on a background thread
 * and shown in a ListView. sendGetPaperList posts one of four message codes to handler, which
 * switches between the loading view, the list and the reload prompt. On success, showSuccessView
 * copies names and question counts into the lists that TestAdapter reads. Tapping the reload
 * prompt fetches again, and when task_standard is present a courseware broadcast clears the list
 * and refetches by courseware ID instead of course ID. Tapping a paper opens the login screen when
 * there is no userId, and the exam screen otherwise.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.LoginActivity;
import com.ixvarex.remoteyun.activity.SimulationMainActivity;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.TestPager;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFragment extends BaseFragment implements View.OnClickListener {
    View view;

    ImageView reloadLogo;
    TextView reloadText;
    RelativeLayout reloadLayout;

    ListView listView;
    TextView noCertificationText;
    LinearLayout loadingView;

    LayoutInflater mInflater;

    TestAdapter adapter;

    /**
     * Stays null unless task_standard was non-empty; onDestroy relies on that to skip
     * unregistering.
     */
    CourseIDBroadCast receiver = null;
    String coursewareId = "";
    /**
     * Used only as a parser: toParseList on this instance produces the list that replaces
     * allTestPagers.
     */
    TestPager testPager = new TestPager();
    /**
     * Written by the download thread and read on the handler's thread. pagerNames and pagerNumbers
     * are rebuilt from it in the same order, so a list position indexes all three.
     */
    List<TestPager> allTestPagers = new ArrayList<TestPager>();
    List<String> pagerNames = new ArrayList<String>();
    List<String> pagerNumbers = new ArrayList<String>();
    private String courseId = "";
    private String taskStandard = "";
    /**
     * Starts in course mode, and the first broadcast switches it to courseware mode for the rest
     * of the fragment's life.
     */
    private String type = "2"; // 1:课件ID;2:课程ID
    private String userId = "";

    /**
     * Built with the no-argument constructor, so messages are handled on the thread that
     * constructs the fragment, and the download thread hands all view changes to it. Every code
     * hides the loading and placeholder views. Code 1000 still shows the no-data prompt when
     * parsing produced an empty list.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    loadingView.setVisibility(View.GONE);
                    noCertificationText.setVisibility(View.GONE);
                    if (allTestPagers.size() > 0) {
                        showSuccessView();
                    } else {
                        showNoData("没有找到数据");
                    }
                    break;
                case 1001:
                    loadingView.setVisibility(View.GONE);
                    noCertificationText.setVisibility(View.GONE);
                    showNoData("没有找到数据");
                    break;
                // Covers status -100, any unknown status, an empty response and a JSON parse
                // failure alike; the prompt invites a tap on the reload layout.
                case 1002:
                    loadingView.setVisibility(View.GONE);
                    noCertificationText.setVisibility(View.GONE);
                    showNoData("试卷返回异常，点击可重新加载");
                    break;
                // Sent when isConnNet reports no connection, before any thread is started.
                case 2001:
                    loadingView.setVisibility(View.GONE);
                    noCertificationText.setVisibility(View.GONE);
                    showNoData("网络不是很好，请稍后再试");
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_course_detail_test_list, null,
                false);
        // Values come from the host activity's intent; with no extras, courseId stays empty and
        // the request is still sent with it.
        if (getActivity().getIntent().getExtras() != null) {
            courseId = getActivity().getIntent().getExtras().getString("courseId");
            taskStandard = getActivity().getIntent().getExtras().getString("task_standard");
            userId = getActivity().getIntent().getExtras().getString("userId");
        }
        mInflater = inflater;
        // The courseware receiver is registered only for courses whose task_standard is non-empty.
        if (!StringHelper.isNullOrEmpty(taskStandard)) {
            receiver = new CourseIDBroadCast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ixvarex.wky.COURSEWARE");
            getActivity().registerReceiver(receiver, intentFilter);
        }

        // Views are bound before the first request, so any handler message finds them set.
        initView(view);
        sendGetPaperList();
        return view;
    }

    private void initView(View v) {
        loadingView = (LinearLayout) v
                .findViewById(R.id.linear_progressbar);
        reloadLayout = (RelativeLayout) v.findViewById(R.id.layout_reload);
        reloadText = (TextView) v.findViewById(R.id.reload_text);
        reloadLogo = (ImageView) v.findViewById(R.id.imageview_);
        reloadLayout.setOnClickListener(this);
        // Starting state: only the placeholder text is visible, and the list, loading and reload
        // views stay hidden until a handler message arrives.
        reloadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        listView = (ListView) v.findViewById(R.id.listview_fragment_test_lists);
        listView.setVisibility(View.GONE);
        noCertificationText = (TextView) v.findViewById(R.id.textview_);
        noCertificationText.setVisibility(View.VISIBLE);

    }

    /**
     * Every failure and empty result reuses the reload layout with the logo hidden, so each
     * message is also a tap target for onClick.
     */
    private void showNoData(String message) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(message);
        reloadLogo.setVisibility(View.GONE);
    }

    private void showSuccessView() {
        // Cleared first, so a repeated success does not append duplicates to the earlier names.
        pagerNames.clear();
        pagerNumbers.clear();
        for (int i = 0; i < allTestPagers.size(); i++) {
            pagerNames.add(allTestPagers.get(i).getPaperName());
            pagerNumbers.add(allTestPagers.get(i).getQuestionNumber());
        }

        reloadLayout.setVisibility(View.GONE);
        // A new adapter is set on every success instead of notifying the old one.
        adapter = new TestAdapter();
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Without a userId, the login screen opens with flag 4. Otherwise the paper at the
                // same position supplies the extras for the exam screen.
                if (StringHelper.isNullOrEmpty(userId)) {
                    showToast("请先登录~");
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 4);
                    openActivity(LoginActivity.class, bundle);
                } else {
                    Intent intent = new Intent(getActivity(), SimulationMainActivity.class);
                    intent.setFlags(0);
                    intent.putExtra("flag", 0);
                    intent.putExtra("testpager_id", allTestPagers.get(position).getPaperId());
                    intent.putExtra("questionNumber", allTestPagers.get(position).getQuestionNumber());
                    intent.putExtra("completeTime", allTestPagers.get(position).getCompleteTime());
                    intent.putExtra("paperName",
                            pagerNames.get(position));
                    intent.putExtra("standardScore", allTestPagers.get(position).getStandardScore());
                    intent.putExtra("qualifiedScore", allTestPagers.get(position).getQualifiedScore());
                    intent.putExtra("paperDescribe", allTestPagers.get(position).getPaperDescribe());
                    intent.putExtra("paperNum", allTestPagers.get(position).getPaperNum());
                    getActivity().startActivity(intent);
                }
            }
        });
        noCertificationText.setVisibility(View.GONE);
    }

    /**
     * 获取试卷列表
     */
    private void sendGetPaperList() {
        // isConnNet receives the fragment itself; on no connection the failure message is queued
        // without starting a thread.
        if (isConnNet(TestFragment.this)) {
            new Thread() {
                public void run() {
                    List<NameValuePair> values = new ArrayList<NameValuePair>();
                    // The single params field carries a JSON string. For example, type 2 with
                    // course ID c7 gives keys type=2, typeId=c7 and mobileType=android.
                    values.add(new BasicNameValuePair("params", initParams(type, courseId, "android")));
                    String data = HttpPostHelper.download(
                            "getPaperList", values);
                    if (!StringHelper.isNullOrEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String status = jsonObject.optString("status");
                            // Status 100 parses the full response into papers, and 200 means
                            // nothing was found. Every other status, including -100, is treated as
                            // an error.
                            if (!StringHelper.isNullOrEmpty(status)
                                    && status.equals("100")) {
                                // The list field is replaced on this background thread before the
                                // message is sent, so the handler reads the new list.
                                allTestPagers = testPager.toParseList(data);
                                handler.sendEmptyMessage(1000);
                            } else if (!StringHelper.isNullOrEmpty(status)
                                    && status.equals("200")) {
                                // 未找到
                                handler.sendEmptyMessage(1001);
                            } else if (!StringHelper.isNullOrEmpty(status)
                                    && status.equals("-100")) {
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

                ;
            }.start();
        } else {
            handler.sendEmptyMessage(2001);
        }

    }

    /**
     * 初始化参数
     */
    private String initParams(String type, String typeId, String mobileType) {
        // If a put fails, the exception is only printed and the partial object is still returned
        // as the parameter string.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("typeId", typeId);
            object.put("mobileType", mobileType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * The row count follows pagerNames, which showSuccessView and the broadcast receiver keep the
     * same length as pagerNumbers and allTestPagers.
     */
    class TestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pagerNames.size();

        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item; clicks read their data from allTestPagers
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only their two texts are rewritten. The question count
            // is wrapped, so 12 shows as 共12题.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.listview_item_fragment_coursedetail_test_lists,
                        null, false);
            }
            TextView testName = (TextView) convertView.findViewById(R.id.textview_test_name);
            TextView testQuestionNumber = (TextView) convertView.findViewById(R.id.textview_test_question_number);
            testName.setText(pagerNames.get(position));
            testQuestionNumber.setText("共" + pagerNumbers.get(position) + "题");
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the prompt, shows the loading indicator and repeats the request with the
            // current type and courseId, which may already hold courseware values after a
            // broadcast.
            case R.id.layout_reload:
                reloadLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                sendGetPaperList();
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        // 广播注销
        super.onDestroy();
        // Unregisters only when onCreateView registered, since unregistering a receiver that was
        // never registered throws.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    class CourseIDBroadCast extends BroadcastReceiver {

        public CourseIDBroadCast() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(
                        "com.ixvarex.wky.COURSEWARE")) {
                    // Clearing all three lists and notifying the adapter empties the visible list
                    // at once, before the new request returns.
                    if (allTestPagers != null) {
                        allTestPagers.clear();
                    }
                    if (pagerNames != null) {
                        pagerNames.clear();
                    }
                    if (pagerNumbers != null) {
                        pagerNumbers.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // From here on, requests use the courseware ID with type 1, and later reloads
                    // keep this courseId.
                    courseId = intent.getStringExtra("coursewareId");
                    type = "1";
                    sendGetPaperList();
                }
            }
        }

    }

}
