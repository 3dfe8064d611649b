/*
 * Shows the recent activities screen: it registers itself in the application's activity list,
 * inflates its layout and sets the shared title bar text. finishActivity takes a View so it can
 * serve as a click handler, and closes through defaultFinish.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;

/**
 * 最近活动界面
 * */
public class RecentActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_recent_activity);
		TextView tv = (TextView) findViewById(R.id.textview_public_top_title);
		tv.setText("最近活动");
	}

	public void finishActivity(View v) {
		defaultFinish();
	}
}
