/*
 * Casts a vote for a courseware in the background via CourseDetailActivity.sendVoteReq and maps
 * the returned code to a toast, broadcasting only when the vote succeeds. The id is stored in a
 * field during doInBackground so onPostExecute can include it in the broadcast.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.CourseDetailActivity;

/**
 * 发送投票请求
 *
 */
public class AsyncVoteCourseware extends AsyncTask<String, Void, Integer>{

	String coursewareID = "";
	CourseDetailActivity activitys;
	
	public AsyncVoteCourseware(Activity activity){
		
		this.activitys = (CourseDetailActivity) activity;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		
		coursewareID = params[0];

		return activitys.sendVoteReq(coursewareID);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Codes: 100 success, 200 and -100 failure, 300 voting again within two hours, 400 more
		// than five votes on one courseware in a day; any other code shows nothing.
		if(result == 100){
				Toast.makeText(activitys, "投票成功", Toast.LENGTH_SHORT).show();
				sendBroadcast(coursewareID);
		}else if(result == 200){
				Toast.makeText(activitys, "投票失败", Toast.LENGTH_SHORT).show();
		}else if(result == 300){
				Toast.makeText(activitys, "您投票时间间隔太短喽~不足两小时呐", Toast.LENGTH_SHORT).show();
		}else if(result == 400){
				Toast.makeText(activitys, "一个课件每天只能投5次票吆", Toast.LENGTH_SHORT).show();
		}else if(result == -100){
			Toast.makeText(activitys, "投票失败", Toast.LENGTH_SHORT).show();
		}
			
	}
	
	private void sendBroadcast(String coursewareID){
		//发送广播
		Intent intent = new Intent(THUMBUP_ACTION);
		
		intent.putExtra("coursewareId", coursewareID);
		
		activitys.sendBroadcast(intent);
		
	}
	
   /**
    * Action of the vote broadcast, public so receivers can register for it.
    */
   public static final String THUMBUP_ACTION = "com.ixvarex.wky.VOTE";
}
