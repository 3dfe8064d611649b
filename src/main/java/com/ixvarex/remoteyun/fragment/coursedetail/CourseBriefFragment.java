/*
 * Shows a course's teacher, release time and description, first from the host activity's intent
 * extras and later from courseware broadcasts. onCreateView reads the extras and registers
 * myReceiver, then initView binds the views and calls setText. Each broadcast overwrites the
 * shared string fields and calls setText again, so setText is the only place that turns these
 * fields into displayed text.
 */
package com.ixvarex.remoteyun.fragment.coursedetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

/**
 * <p>课程详情-简介</p>
 */
public class CourseBriefFragment extends BaseFragment {

    View view;
    private TextView tv_teacher;
    private TextView tv_releasetime;
    private TextView tv_describe;
    Bundle bundle = null;
    private String teacher = "";
    private String releasetime = "";
    private String courseDescribe = "";
    private String coursewareDescribe = "";//课件简介
    private String customerName = "";//培训机构

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_course_detail_brief, null, false);
        // Extras come from the activity's intent, not fragment arguments; getString returns null
        // for an absent key, so any of these fields can be null when setText runs.
        bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            teacher = bundle.getString("courseTeacher");
            releasetime = bundle.getString("courseTime");
            courseDescribe = bundle.getString("courseDescribe");
            customerName = bundle.getString("customerName");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvarex.wky.COURSEWARE");
        // Registered here and unregistered in onDestroy. A "com.ixvarex.wky.COURSEWARE" broadcast
        // carries the selected courseware's teacher, time and description, and these replace the
        // course values.
        getActivity().registerReceiver(myReceiver, intentFilter);
        initView();
        return view;
    }


    //初始化UI
    private void initView() {
        tv_teacher = (TextView) view.findViewById(R.id.tv_teacher);
        tv_releasetime = (TextView) view.findViewById(R.id.tv_releasetime);
        tv_describe = (TextView) view.findViewById(R.id.tv_describe);

        setText();
    }

    //加载数据
    private void setText() {
        // The teacher line falls back to customerName whenever teacher is null or empty.
        tv_teacher.setText(StringHelper.isNullOrEmpty(teacher) ? customerName : teacher);
        if (!StringHelper.isNullOrEmpty(releasetime)) {
            // Only the first 10 characters are shown: a 19-character value displays characters 0
            // to 9, while a value shorter than 10 leaves the view's previous text unchanged.
            if (releasetime.length() >= 10) {
                tv_releasetime.setText(releasetime.substring(0, 10));
            }
        }
        // The placeholder is stored back into courseDescribe, and broadcasts never reset that
        // field, so it stays for later setText calls.
        if (StringHelper.isNullOrEmpty(courseDescribe)) {
            courseDescribe = "暂无简介";
        }
        // Once a broadcast supplies a non-empty coursewareDescribe, it takes priority over the
        // course description.
        tv_describe
                .setText(StringHelper.isNullOrEmpty(coursewareDescribe) ? courseDescribe
                        : coursewareDescribe);

    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                teacher = intent.getStringExtra("coursewareTeacher");
                releasetime = intent.getStringExtra("coursewareTime");
                coursewareDescribe = intent.getStringExtra("coursewareDescribe");
                // The organisation name is re-read from the settings shared preferences, not from
                // the broadcast, so the teacher fallback follows the stored value.
                customerName = getStringSharePreferences("settings", "customerName");
                setText();
            }
        }
    };

    @Override
    public void onDestroy() {
        // 广播注销
        super.onDestroy();
        getActivity().unregisterReceiver(myReceiver);
    }

}
