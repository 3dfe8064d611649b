/*
 * Posts a comment on a circle item off the UI thread and reports the outcome. The constructor
 * captures the comment text and the reply target. doInBackground hands them, with the item's id,
 * to the fragment's sendCircleComment. onPostExecute turns the returned code into either an
 * adapter refresh or a toast.
 */
package com.ixvarex.remoteyun.aysnc;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixvarex.remoteyun.adapter.WKYCircleListAdapter;
import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.fragment.mainpage.WKYCircleFragment;

/**
 * Expects exactly one Circles argument to execute; only params[0] is read.
 */
public class CircleAsyncComment extends AsyncTask<Circles, Void, Integer>
{
	
	Circles circle;
	WKYCircleFragment fragment;
	WKYCircleListAdapter adapter;
	Context context;
	/**
	 * The constructor always overwrites these defaults, so a null passed in ends up here.
	 */
	String toUserId="";
	String toUserName="";
	String commentContent;
	public CircleAsyncComment(FragmentActivity context,WKYCircleFragment fragment, WKYCircleListAdapter adapter,String commentContent,String toUserId,String toUserName)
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
		circle = params[0];
		// Runs on the worker thread, so the fragment method may block on network I/O; its int code
		// becomes the task result.
		return fragment.sendCircleComment(circle.getCircleInfoId(),  toUserId, commentContent);
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		// Only 100 refreshes the comment widget with the reply target; 200, 0 and 1 each show a
		// different long toast, and any other code gives no feedback.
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
