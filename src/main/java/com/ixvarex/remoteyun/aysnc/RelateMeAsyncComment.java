/*
 * Posts a comment from the related-to-me screen in the background, using RelateToMeActivity both
 * to send the request and as the toast context. On success it clears the static
 * Constants.isRefreshCircle flag before refreshing the adapter's comment widget. The failure codes
 * only show toasts.
 */
package com.ixvarex.remoteyun.aysnc;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.RelateToMeActivity;
import com.ixvarex.remoteyun.adapter.RelateToMeListAdapter;
import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.widget.utils.Constants;

public class RelateMeAsyncComment extends AsyncTask<Circles, Void, Integer>
{
	
	Circles circle;
	RelateToMeActivity fragment;
	RelateToMeListAdapter adapter;
	String toUserId="";
	String toUserName="";
	String commentContent;
	
	/**
	 * No separate Context is taken; the activity doubles as one for the toasts.
	 */
	public RelateMeAsyncComment(RelateToMeActivity fragment, RelateToMeListAdapter adapter,String commentContent,String toUserId,String toUserName)
	{
		this.toUserName = toUserName;
		this.fragment = fragment;
		this.adapter = adapter;
		this.commentContent = commentContent;
		this.toUserId = toUserId;
	}
	
	@Override
	protected Integer doInBackground(Circles... params)
	{
		circle = params[0];
		return fragment.sendCircleComment(circle.getCircleInfoId(),  toUserId, commentContent);
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		// 100 sets the process-wide static flag to false and then updates the widget with the
		// reply target; 200, 0 and 1 each toast, and other codes do nothing.
		if (result == 100)
		{//评论
			Constants.isRefreshCircle = false;
			adapter.updateCommentsWidget(toUserId, toUserName);
		}else if(result == 200){
			Toast.makeText(fragment, "评论失败~", Toast.LENGTH_LONG).show();
		}else if (result == 0)
		{
			Toast.makeText(fragment, "对不起，服务器出问题了", Toast.LENGTH_LONG).show();
		}
		else if (result == 1)
		{
			Toast.makeText(fragment, "您网络出问题了~", Toast.LENGTH_LONG).show();
		}
	}
}
