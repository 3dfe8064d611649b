package com.ixvarex.remoteyun.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ixvarex.remoteyun.bean.NotificationMessages;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 推送接收：保存推送消息，并广播 com.ixvarex.wky.RECEIVE（customerId、msgType）通知界面显示红点
 */
public class MyReceiver extends BroadcastReceiver {

	private static final String RECEIVE_ACTION = "com.ixvarex.wky.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		String title;
		String content;
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			title = bundle.getString(JPushInterface.EXTRA_TITLE);
			content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			content = bundle.getString(JPushInterface.EXTRA_ALERT);
		} else {
			return;
		}
		String notificationId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
		JSONObject extras;
		try {
			extras = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
		} catch (JSONException e) {
			extras = new JSONObject();
		}
		String customerId = extras.optString("customerId");
		String msgType = extras.optString("msgType");

		NotificationMessages messages = new NotificationMessages();
		// 同一条推送只保存一次
		if (StringHelper.isNullOrEmpty(notificationId)
				|| !messages.getNotifactionId(context, notificationId)) {
			String userId = context.getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE)
					.getString(Constants.USERID, "");
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			messages.insertMessage(context, userId, customerId, title, content, date,
					extras.optString("taskId"), extras.optString("taskTime"),
					extras.optString("taskName"), extras.optString("taskDescribe"),
					msgType, "0", notificationId);
		}

		Intent receive = new Intent(RECEIVE_ACTION);
		receive.putExtra("customerId", customerId);
		receive.putExtra("msgType", msgType);
		context.sendBroadcast(receive);
	}

	/**
	 * 以用户ID为别名、当前机构ID为标签设置推送
	 */
	public static void setAliasAndTags(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE);
		String customerId = sp.getString(Constants.CUSTOMERID, "");
		if (StringHelper.isNullOrEmpty(customerId)) {
			customerId = sp.getString(Constants.DEFAULT_CUSTOMER_ID, "");
		}
		Set<String> tags = new HashSet<String>();
		if (!StringHelper.isNullOrEmpty(customerId)) {
			tags.add(customerId);
		}
		JPushInterface.setAliasAndTags(context, sp.getString(Constants.USERID, ""), tags);
	}
}
