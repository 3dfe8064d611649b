/*
 * Runs a text chat with one contact or one group through the chat SDK. onCreate reads the intent
 * to choose single or group mode and the target id, fetches that conversation, and binds a string
 * list to the ListView. The first load and every send both go through refresh, which rebuilds the
 * list from the conversation, marks it read and broadcasts so a recent-messages view can update.
 * getChatName and getUserName supply the display names for the title and for each line.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：单聊传 userId，群聊传 chatType=2 和 groupId
 */
public class ChatActivity extends BaseActivity {
	private String toChatUsername;
	private boolean isGroup;
	private EMConversation conversation;
	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_chat);
		// chatType defaults to 1, so only an explicit 2 selects group mode; the same flag picks
		// which extra holds the target id and is passed on every send.
		isGroup = getIntent().getIntExtra("chatType", 1) == 2;
		toChatUsername = getIntent().getStringExtra(isGroup ? "groupId" : "userId");
		((TextView) findViewById(R.id.textview_public_top_title)).setText(getChatName());
		// The conversation is keyed by the user or group id, and refresh reads it, so it must be
		// set before the first refresh call below.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString().trim();
				// Input that is only whitespace trims to empty and is rejected with a toast;
				// nothing is sent.
				if (text.length() == 0) {
					showToast("请输入消息内容");
					return;
				}
				EMChatManager.getInstance().sendTextMessage(toChatUsername, isGroup, text);
				editText.setText("");
				// refresh re-reads the whole conversation, which is how the message just sent
				// shows up in the list.
				refresh();
			}
		});
		refresh();
	}

	/** 群名、好友昵称，都没有时用聊天账号 */
	private String getChatName() {
		if (isGroup) {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			return group == null ? toChatUsername : group.getGroupName();
		}
		return getUserName(toChatUsername);
	}

	private String getUserName(String username) {
		// The logged-in account is labelled "我"; other senders use their contact-list entry,
		// falling back to the raw id when the sender is not a contact.
		if (username.equals(EMChatManager.getInstance().getCurrentUser())) {
			return "我";
		}
		User user = DemoHXSDKHelper.getInstance().getContactList().get(username);
		return user == null ? username : user.toString();
	}

	/** 重新显示会话，标为已读，并通知最近消息刷新 */
	private void refresh() {
		// The list is cleared and rebuilt on every call, so each line reads "sender：text" in
		// conversation order with no duplicates from earlier calls.
		messages.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			messages.add(getUserName(message.getFrom()) + "：" + message.getText());
		}
		adapter.notifyDataSetChanged();
		conversation.markAllMessagesAsRead();
		// Screens listening for this action can reload their recent-message list after messages
		// are read or sent.
		sendBroadcast(new Intent("com.ixvarex.refresh.recentmsg"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause for analytics timing.
		MobclickAgent.onPageStart("聊天");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("聊天");
		MobclickAgent.onPause(this);
	}

	public void finishActivity(View view) {
		defaultFinish();
	}
}
