/*
 * Lists recent conversations with contacts and joined groups that hold at least one message,
 * newest first, using the chat SDK's local conversation data. initView builds the adapter from
 * loadUsersWithRecentChat. refresh rebuilds that adapter when the "com.ixvarex.refresh.recentmsg"
 * broadcast arrives (receiver registered in onCreate, unregistered in onDestroy) and in onResume
 * when Constants.isClickChatItem was set by tapping a row. A tap opens ChatActivity only when the
 * "chatIsSuccess" setting is true and the row is not the user themself. A long-press menu deletes
 * a conversation, and a search box filters the adapter as the user types.
 */
package com.ixvarex.remoteyun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.adapter.ChatHistoryAdapter;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.User;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 显示所有聊过天的人
 * 
 */
public class ChatHistoryActivity extends BaseActivity {
    private InputMethodManager inputMethodManager;
    private ListView listView;
	private boolean hidden;
	private ChatHistoryAdapter adapter;
	/**
	 * Filled once in initView from the SDK helper; loadUsersWithRecentChat walks its values to
	 * find contacts with messages.
	 */
	private Map<String, User> contactList;
	private EditText query;
	private ImageButton clearSearch;

	public RelativeLayout errorItem;
	public TextView errorText;
	/**
	 * Kept so that onDestroy unregisters the same instance registered in onCreate.
	 */
	RecentMsgRefresh refresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_chat_history);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvarex.refresh.recentmsg");
        refresh = new RecentMsgRefresh();
        registerReceiver(refresh, filter);
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.textview_public_top_title)).setText("最新消息");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        errorText = (TextView) findViewById(R.id.tv_connect_errormsg);
        // Must be set before the adapter is built on the next lines, because
        // loadUsersWithRecentChat iterates it.
        contactList = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
        listView = (ListView) findViewById(R.id.list);
        adapter = new ChatHistoryAdapter(this, 1, loadUsersWithRecentChat());
        listView.setAdapter(adapter);

        // Resolved once here, outside the click listener, and captured by it.
        final String cantChatTip = getResources().getString(R.string.Cant_chat_with_yourself);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
                // 用户ID，启动聊天界面;获取用户ID
                if (getBooleanSharePreferences("settings", "chatIsSuccess")){
                    EMContact emContact = adapter.getItem(position);
                    // Set before the self check, so even the "can't chat with yourself" path makes
                    // the next onResume rebuild the list.
                    Constants.isClickChatItem = true;
                    if (adapter.getItem(position).getUsername().equals(WeiKeApplication.getInstance().getUserName())){
                        Toast.makeText(ChatHistoryActivity.this, cantChatTip, Toast.LENGTH_SHORT).show();
                    } else {
                        // 进入聊天页面
                        Intent intent = new Intent(ChatHistoryActivity.this, ChatActivity.class);
                        // Group rows open ChatActivity with chatType 2 and the group id. Contact
                        // rows pass only userId.
                        if (emContact instanceof EMGroup){
                            // it's group chat
                            intent.putExtra("chatType", 2);
                            intent.putExtra("groupId",((EMGroup) emContact).getGroupId());
                        } else {
                            // it's single chat
                            intent.putExtra("userId", emContact.getUsername());
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }
                } else {
                    showToast("聊天服务器登录失败，请重新登录");
                }
            }
        });
        // Lets a long press on a row show the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch when something has focus. Returning false lets
                // the list still scroll and handle clicks.
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        && getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(ChatHistoryActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        // 搜索框
        query = (EditText) findViewById(R.id.query);
        // 搜索框中清除button
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Filtering runs on every keystroke; the clear button shows only while the text is
                // non-empty.
                adapter.getFilter().filter(s);

                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // filter and hides this button.
                query.getText().clear();
            }
        });
    }

       @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_message) {
                // 删除该会话及相关的邀请消息
                EMContact tobeDeleteUser = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
                boolean isGroup = false;
                if (tobeDeleteUser instanceof EMGroup){
                    isGroup = true;
                }
                // Removes the local conversation; isGroup tells the SDK whether the name is a
                // group's.
                EMChatManager.getInstance().deleteConversation(tobeDeleteUser.getUsername(), isGroup);

                InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(this);
                // Invite messages stored under the same name are deleted along with the
                // conversation.
                inviteMessgeDao.deleteMessage(tobeDeleteUser.getUsername());

                // Only this row is removed from the adapter; the list is not rebuilt from the SDK.
                adapter.remove(tobeDeleteUser);

                adapter.notifyDataSetChanged();

                return true;
        }
        return super.onContextItemSelected(item);
    }

	
	/**
	 * 刷新页面
	 */
	public void refresh() {
		// Builds a fresh adapter from the SDK's current conversations. It is called by the
		// broadcast receiver and by onResume after a chat row was tapped.
		adapter = new ChatHistoryAdapter(ChatHistoryActivity.this, R.layout.row_chat_history, loadUsersWithRecentChat());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}


    /**
	 * 获取所有会话
	 */
	private List<EMContact> loadUsersWithRecentChat() {
		// Contacts are added first, then groups, and the combined list is sorted at the end.
		List<EMContact> resultList = new ArrayList<EMContact>();
		for (User user : contactList.values()) {
			EMConversation conversation = EMChatManager.getInstance().getConversation(user.getUsername());
			// Only conversations holding at least one message are listed, which also guarantees
			// the comparator a last message.
			if (conversation.getMsgCount() > 0) {
				resultList.add(user);
			}
		}

        // The server fetch is not awaited, so the group loop below sees only groups already known
        // locally. Newly fetched groups show up on a later refresh.
        new Thread() {
            public void run() {
                try {
                    // 从服务端获取自己加入的群聊
                    EMGroupManager.getInstance().getGroupsFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        //返回自己加入的所有群
        for (EMGroup group : EMGroupManager.getInstance().getAllGroups()){
            EMConversation conversation = EMChatManager.getInstance().getConversation(group.getGroupId());
            if (conversation.getMsgCount() > 0) {
                resultList.add(group);
            }
        }

		// 对list进行排序
		sortUserByLastChatTime(resultList);
		return resultList;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param list
	 */
	private void sortUserByLastChatTime(List<EMContact> list) {
		// Sorts newest first by last message time. For times 1000 and 2000, compare returns 1 when
		// user2's message is later, so the 2000 row comes first. Groups are looked up by
		// getUsername like contacts.
		Collections.sort(list, new Comparator<EMContact>() {
            public int compare(EMContact user1, EMContact user2) {
                EMConversation conversation1 = EMChatManager.getInstance().getConversation(user1.getUsername());
                EMConversation conversation2 = EMChatManager.getInstance().getConversation(user2.getUsername());
                EMMessage user2LastMessage = conversation2.getLastMessage();
                EMMessage user1LastMessage = conversation1.getLastMessage();
                // Explicit comparisons avoid the overflow that subtracting two long times and
                // casting to int could cause.
                if (user2LastMessage.getMsgTime() == user1LastMessage.getMsgTime()) {
                    return 0;
                } else if (user2LastMessage.getMsgTime() > user1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });

	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("会话列表");
        MobclickAgent.onResume(this);
        // Rebuilds only after a chat row was tapped, then resets the flag so later resumes skip
        // the rebuild.
        if (Constants.isClickChatItem){
            refresh();
            Constants.isClickChatItem = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("会话列表");
        MobclickAgent.onPause(this);
    }

    public void finishActivity(View view) {
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(refresh);
    }

    class RecentMsgRefresh  extends BroadcastReceiver{


        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the single action added to the filter in onCreate.
            if (intent.getAction().equals("com.ixvarex.refresh.recentmsg")){
                refresh();
            }
        }
    }
}
