/*
 * Shows one push notification's title, date and content, all passed in as intent extras, and marks
 * the notification read when it carries a notificationId. The extras are read first, then initView
 * finds the text views, then they are filled.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.bean.NotificationMessages;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 推送消息详情
 *
 */
public class MessageDetailActivity extends BaseActivity{

	// 消息标题
	TextView messageTitleView;
	// 消息时间
	TextView messageDateView;
	// 消息内容
	TextView messageContentView;
	
	// 消息标题
	String messageTitle = "";
	// 消息时间
	String messageDate = "";
	// 消息内容
	String messageContent = "";
	String notificationId = "";
	NotificationMessages messages = new NotificationMessages();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		Bundle bundle = getIntent().getExtras();
		// Without extras the fields keep their empty defaults, and the screen shows blank text
		// apart from the date label.
		if (null != bundle) {
			messageTitle = bundle.getString("title");
			messageDate = bundle.getString("date");
			messageContent = bundle.getString("content");
			notificationId = bundle.getString("notificationId");
		}
		initView();
		messageTitleView.setText(messageTitle);
		messageDateView.setText("发布时间："+messageDate);
		messageContentView.setText(messageContent);
		
		//修改数据状态
		if(!StringHelper.isNullOrEmpty(notificationId)){
			messages.updataIsReadedByNotificationId(this, notificationId, "1");
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.textview_public_top_title)).setText("详情");
		messageTitleView = (TextView) findViewById(R.id.message_title);
		messageDateView =  (TextView) findViewById(R.id.message_date);
		messageContentView = (TextView) findViewById(R.id.message_content);
	}
	
	/** 关闭Activity */
	public void finishActivity(View v) {
		this.finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("消息详情"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("消息详情");
		MobclickAgent.onPause(this);
	}
}
