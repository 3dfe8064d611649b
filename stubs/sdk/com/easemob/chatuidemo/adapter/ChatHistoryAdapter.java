// Stand-in for the Easemob demo's ChatHistoryAdapter: the recent-chats list, one row a contact or group
// with its unread count and last message. Rows are Android's own two-line item; searching matches the
// shown name.
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatHistoryAdapter extends ArrayAdapter<EMContact> {

	/** textViewResourceId is not used: the rows are built from Android's own layout. */
	public ChatHistoryAdapter(Context context, int textViewResourceId, List<EMContact> objects) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		EMContact contact = getItem(position);
		EMConversation conversation = EMChatManager.getInstance().getConversation(contact.getUsername());
		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			((TextView) view.findViewById(android.R.id.text1)).setText(contact + " (" + unread + ")");
		}
		EMMessage last = conversation.getLastMessage();
		((TextView) view.findViewById(android.R.id.text2)).setText(last == null ? ""
				: new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())) + "  " + last.getText());
		return view;
	}
}
