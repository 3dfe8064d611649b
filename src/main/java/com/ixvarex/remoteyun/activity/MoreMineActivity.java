/*
 * Shows the "more" page. Four rows open the offline cache, viewing history, collections and
 * comments screens, and each tap is logged as an analytics event. A label shows available SD card
 * space. switchActivity lets these screens open only when a user id is stored in the settings
 * preferences, and otherwise sends the user to the login screen.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多页面
 */
public class MoreMineActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout layout_personal_offline_cache;
    RelativeLayout layout_personal_history_videos;
    RelativeLayout layout_personal_my_collections;
    RelativeLayout layout_personal_my_comments;
    TextView textview_availablesize;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_more_mine);
        initTopBar();
        initView();
    }
    
    private void initView() {
    	
    	 layout_personal_offline_cache = (RelativeLayout) findViewById(R.id.layout_personal_offline_cache);
    	 layout_personal_offline_cache.setOnClickListener(this);
    	 
    	 layout_personal_history_videos = (RelativeLayout) findViewById(R.id.layout_personal_history_videos);
    	 layout_personal_history_videos.setOnClickListener(this);
    	 
    	 layout_personal_my_collections = (RelativeLayout) findViewById(R.id.layout_personal_my_collections);
    	 layout_personal_my_collections.setOnClickListener(this);
    	 
    	 layout_personal_my_comments = (RelativeLayout) findViewById(R.id.layout_personal_my_comments);
    	 layout_personal_my_comments.setOnClickListener(this);
    	 
    	 textview_availablesize = (TextView) findViewById(R.id.textview_availablesize);
    	 
    }
    
    private void initTopBar() {
    	TextView  top_title = (TextView) findViewById(R.id.textview_public_top_title);
    	top_title.setText("更多");
    }
    
    /**
     * Closes the page, then overrides the exit transition with the left-slide animations.
     */
    public void finishActivity(View view) {
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }
    
    @Override
    public void onClick(View v) {
        // Each case logs its own event id before navigating, so the analytics counts match the row
        // tapped.
        switch (v.getId()) {
        case R.id.layout_personal_offline_cache:
        	MobclickAgent.onEvent(this, "personpage_offline_cache", "点击离线缓存");
            switchActivity(NativeVideoListActivity.class);
            break;
        case R.id.layout_personal_history_videos:
        	MobclickAgent.onEvent(this, "personpage_history_videos", "点击观看历史");
            switchActivity(HistoryViewedActivity.class);
            break;
        case R.id.layout_personal_my_collections:
        	MobclickAgent.onEvent(this, "personpage_my_collections", "点击我的收藏");
            switchActivity(MyCollectionActivity.class);
            break;
        case R.id.layout_personal_my_comments:
        	MobclickAgent.onEvent(this, "personpage_my_comments", "点击我的评论");
        	switchActivity(MyCommentsActivity.class);
        	break;
        }
    }
    
    /**
     * An empty or missing stored user id counts as logged out. In that case the target is not
     * opened: the user sees a toast, a login event is logged and LoginActivity opens.
     */
    private void switchActivity(Class activity){
        if (!StringHelper.isNullOrEmpty(getStringSharePreferences(
                "settings", "userid"))) {
            openActivity(activity);
        } else {
            showToast("请先登录~");
            MobclickAgent.onEvent(this, "personpage_login", "点击去登陆");
            openActivity(LoginActivity.class);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("更多"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        // Recomputed on every resume, so the figure reflects space freed or used after returning
        // from another screen such as the offline cache.
        textview_availablesize.setText("SD卡可用"+StringUtils.getSDAvailableSize(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPageEnd and onPause pair with onPageStart and onResume so the analytics page time
        // covers only the visible period.
        MobclickAgent.onPageEnd("更多");
        MobclickAgent.onPause(this);
    }
}
