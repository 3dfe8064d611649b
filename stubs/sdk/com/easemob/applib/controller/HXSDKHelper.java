// Stand-in for the Easemob demo's HXSDKHelper: starts the on-device chat and tells whether it is in step.
// The device store plays the chat server, so a fetch from "the server" is answered at once.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;

public abstract class HXSDKHelper {
	private HXSDKModel model;
	private volatile boolean groupsSynced;
	protected volatile boolean contactsSynced;

	public static HXSDKHelper getInstance() {
		return DemoHXSDKHelper.getInstance();
	}

	/** Opens the chat store, with nobody signed in yet; the app calls this once at start. */
	public synchronized boolean onInit(Context context) {
		EMChat.getInstance().init(context);
		EMChatManager.getInstance().logout();
		groupsSynced = false;
		contactsSynced = false;
		model = new HXSDKModel(context.getApplicationContext());
		return true;
	}

	public HXSDKModel getModel() {
		return model;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		groupsSynced = false;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void asyncFetchGroupsFromServer(EMCallBack callback) {
		EMGroupManager.getInstance().getGroupsFromServer();
		groupsSynced = true;
		callback.onSuccess();
	}

	public void noitifyGroupSyncListeners(boolean success) {
		groupsSynced = success;
	}

	/** Nothing is held back until the app is ready: the screens read the store when they need it. */
	public void notifyForRecevingEvents() {
	}

	public boolean isGroupsSyncedWithServer() {
		return groupsSynced;
	}

	/** True once the app has saved its contacts to the chat (UserDao). */
	public boolean isContactsSyncedWithServer() {
		return contactsSynced;
	}

	/** This chat keeps no blacklist, so there is none to fetch. */
	public boolean isBlackListSyncedWithServer() {
		return true;
	}
}
