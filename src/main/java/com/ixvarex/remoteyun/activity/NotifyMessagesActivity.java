/*
 * Shows the stored messages for the user and customer ids read from the "settings" preferences and
 * opens a detail screen when one is tapped. onCreate calls initView before initDatas because
 * initDatas uses the list view and reload views that initView looks up. A tap marks the message as
 * read, both in storage and in the shared list, then refreshes the adapter. It then routes by
 * message type: "0" and "1" open task details unless the task time has passed, and any other type
 * opens a plain message detail. Analytics page tracking is paired between onResume and onPause.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.NotificationMessageAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.bean.NotificationMessages;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotifyMessagesActivity extends BaseActivity {

	ListView messageListView;
	RelativeLayout reloadLayout;
	TextView reloadText;
	/**
	 * Shared by the adapter and the click handlers. initDatas replaces it, so the adapter must be
	 * built after that replacement to see the loaded messages.
	 */
	List<NotificationMessages> messagesLists = new ArrayList<NotificationMessages>();
	NotificationMessageAdapter adapter;
	/**
	 * Used only as the entry point for reading all messages and updating the read flag, not as a
	 * message itself.
	 */
	NotificationMessages notifyMsg = new NotificationMessages();
	/**
	 * Both ids stay empty strings until onCreate reads them from preferences.
	 */
	String userId = "";
	String customId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_messages);

		userId = getStringSharePreferences("settings", "userid");
		customId = getStringSharePreferences("settings", "customerId");

		initView();
		initDatas();

	}

	// load layout
	private void initView() {

		TextView title = (TextView) findViewById(R.id.textview_public_top_title);
		title.setText("系统消息");

		messageListView = (ListView) findViewById(R.id.listview_activity_messages_lists);

		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		// Hidden by default. initDatas shows it only when no messages are found.
		reloadLayout.setVisibility(View.GONE);

	}

	// fills the list with sample messages
	public void initData() {

		for (int i = 0; i < 10; i++) {
			NotificationMessages message = new NotificationMessages();
			message.set_id("0");
			message.setTitle("有新活动了！" + i);
			message.setContent("从今天起放假100天，请各位同事互相转告");
			message.setUserId("20");
			message.setCustomId("1");
			message.setDate("2014-05-02");
			// Index 3 becomes a read type "1" message, index 4 a read type "2" message, and the
			// other eight are unread type "0".
			if (i == 3) {
				message.setMsgType("1");
				message.setIsReaded("1");
			} else if (i == 4) {
				message.setIsReaded("1");
				message.setMsgType("2");
			} else {
				message.setIsReaded("0");
				message.setMsgType("0");
			}

			messagesLists.add(message);
		}

		adapter = new NotificationMessageAdapter(this, messagesLists);
		messageListView.setAdapter(adapter);
		messageListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						NotificationMessages message = messagesLists
								.get(position);
						message.setIsReaded("1");
						// Removing the item and adding it again at the same index leaves the list
						// order unchanged, so the position still points to this message for the
						// bundle reads below.
						messagesLists.remove(position);
						messagesLists.add(position, message);
						adapter.notifyDataSetChanged();
						Bundle bundle = new Bundle();
						bundle.putString("title", messagesLists.get(position)
								.getTitle());
						bundle.putString("content", messagesLists
								.get(position).getContent());
						bundle.putString("date",
								messagesLists.get(position).getDate());
						openActivity(MessageDetailActivity.class, bundle);
					}
				});
	}

	private void initDatas() {
		// The list is replaced before the adapter is created, so the adapter and the handler both
		// index into this new list.
		messagesLists = notifyMsg.getAllDatas(this, userId, customId);
		if (messagesLists.size() > 0) {
			adapter = new NotificationMessageAdapter(this, messagesLists);
			messageListView.setAdapter(adapter);
			reloadLayout.setVisibility(View.GONE);
			messageListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The read flag is written to storage first, then mirrored in memory
							// so the row updates without reloading.
							notifyMsg
									.updataIsReaded(NotifyMessagesActivity.this,
											messagesLists.get(position).get_id(),
											"1");

							NotificationMessages message = messagesLists
									.get(position);
							message.setIsReaded("1");
							messagesLists.remove(position);
							messagesLists.add(position, message);
							adapter.notifyDataSetChanged();
							Bundle bundle = new Bundle();

							// The message is already marked read before this check, so an expired
							// task still counts as read.
							if (messagesLists.get(position).getMsgType()
									.equals("0")) {

								// The task time is parsed to a Date and compared in milliseconds.
								// For example, a task time one hour before now gives a smaller
								// value, so only the toast appears and nothing opens.
								if (DateUtils
										.toDate(
												messagesLists.get(position)
														.getTaskTime())
										.getTime() < System
										.currentTimeMillis()) {
									showToast("当前任务已过期，您不能完成任务嘞~");
								} else {
									bundle.putString("type", "0");
									bundle.putString("taskId", messagesLists
											.get(position).getTaskId());
									bundle.putString("taskName", messagesLists
											.get(position).getTitle());
									bundle.putString("taskDescribe",
											messagesLists.get(position)
													.getContent());
									bundle.putString("taskTime",
											messagesLists.get(position)
													.getTaskTime());
									openActivity(TaskDetailsActivity.class,
											bundle);
								}

							} else if (messagesLists.get(position).getMsgType()
									.equals("1")) {

								if (DateUtils
										.toDate(
												messagesLists.get(position)
														.getTaskTime())
										.getTime() < System
										.currentTimeMillis()) {
									showToast("当前任务已过期，您不能完成任务嘞~");
								} else {

									// Unlike type "0", which sends the message title and content
									// as the task name and description, this branch sends the
									// task's own name and description. The message title and
									// content travel separately as reminder fields, marked by
									// remindFlag.
									bundle.putString("type", "0");
									bundle.putString("taskId", messagesLists
											.get(position).getTaskId());
									bundle.putString("taskName", messagesLists
											.get(position).getTaskName());
									bundle.putString("taskDescribe",
											messagesLists.get(position)
													.getTaskDescribe());
									bundle.putString("taskTime",
											messagesLists.get(position)
													.getTaskTime());

									bundle.putString("remindFlag",
											"remindFlag");
									bundle.putString("remindtitle",
											messagesLists.get(position)
													.getTitle());
									bundle.putString("remindmessage",
											messagesLists.get(position)
													.getContent());
									openActivity(TaskDetailsActivity.class,
											bundle);

								}

							} else {
								// Any type other than "0" or "1" skips the expiry check and opens
								// the plain detail screen.
								bundle.putString("title",
										messagesLists.get(position).getTitle());
								bundle.putString("content", messagesLists.get(
										position).getContent());
								bundle.putString("date", messagesLists.get(
										position).getDate());
								openActivity(MessageDetailActivity.class, bundle);
							}
						}
					});
		} else {
			reloadLayout.setVisibility(View.VISIBLE);
			reloadText.setText("没有数据");

		}

	}

	/**
	 * Takes a View so it can serve as a click handler. The transition override follows finish so
	 * the closing uses the left-slide animations.
	 */
	public void finishActivity(View view) {

		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one ended in onPause for the visit to be recorded as one
		// page.
		MobclickAgent.onPageStart("系统消息列表");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("系统消息列表");
		MobclickAgent.onPause(this);
	}
}
