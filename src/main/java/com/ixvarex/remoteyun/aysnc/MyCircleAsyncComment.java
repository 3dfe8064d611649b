/*
 * Posts a comment on one of the user's circle items off the UI thread. doInBackground passes the
 * item id, reply target id and text to MyCirclesActivity.sendCircleComment. onPostExecute turns
 * the returned code into an adapter refresh or a toast.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.MyCirclesActivity;
import com.ixvarex.remoteyun.adapter.MyCirclesAdapter;
import com.ixvarex.remoteyun.bean.Circles;

public class MyCircleAsyncComment extends AsyncTask<Circles, Void, Integer>
{
	
	Circles circle;
	MyCirclesActivity fragment;
	MyCirclesAdapter adapter;
	Context context;
	String toUserId="";
	String toUserName="";
	String commentContent;
	
	/**
	 * context is only used for toasts; fragment is the activity that performs the request.
	 */
	public MyCircleAsyncComment(Activity context,MyCirclesActivity fragment, MyCirclesAdapter adapter,String commentContent,String toUserId,String toUserName)
	{
		this.toUserName = toUserName;
		this.fragment = fragment;
		this.adapter = adapter;
		this.context = context;
		this.commentContent = commentContent;
		this.toUserId = toUserId;
	}
	
	@Override
	protected Integer doInBackground(Circles... params)
	{
		// Only the first Circles argument is used; it is kept in circle, though only this method
		// reads it.
		circle = params[0];
		return fragment.sendCircleComment(circle.getCircleInfoId(),  toUserId, commentContent);
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		// 100 passes toUserId and toUserName to updateCommentsWidget so the adapter can show the
		// reply target; 200, 0 and 1 each give a long toast, and other codes are silently ignored.
		if (result == 100)
		{//评论
			adapter.updateCommentsWidget(toUserId, toUserName);
		
		}else if(result == 200){
			Toast.makeText(context, "评论失败~", Toast.LENGTH_LONG).show();
		}else if (result == 0)
		{
			Toast.makeText(context, "对不起，服务器出问题了", Toast.LENGTH_LONG).show();
		}
		else if (result == 1)
		{
			Toast.makeText(context, "您网络出问题了~", Toast.LENGTH_LONG).show();
		}
	}
}
