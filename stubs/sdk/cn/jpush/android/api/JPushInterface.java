// Stand-in for the JPush SDK's JPushInterface (a push service, not rebuilt here): keeps whether push is
// on. No push server sends anything; a push would reach the app's receiver as a broadcast with the
// actions and extras named below.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	private static volatile boolean stopped;

	/** Nothing to start: there is no push server to connect to. */
	public static void init(Context context) {
	}

	/** The vendor counts the screens shown; nothing is counted here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	/** The push server would address pushes by these; with no server there is nobody to tell. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
