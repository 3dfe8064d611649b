// Stand-in for the Easemob demo's InviteMessgeDao: the store of friend and group invitations.
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chat.EMChat;

public class InviteMessgeDao {

	public InviteMessgeDao(Context context) {
		EMChat.getInstance().init(context);
	}

	/**
	 * Nothing to delete: the on-device chat keeps no invitations, since it adds invited users to a
	 * group at once.
	 */
	public void deleteMessage(String from) {
	}
}
