/*
 * Toggles the like state of one of the user's circle items. doInBackground sends the item's
 * current praise state ("0" or "1") and its id to MyCirclesActivity.sendCircleLike and stores the
 * item in circle. onPostExecute reads that field on the UI thread to decide whether to refresh the
 * adapter or which failure toast to show.
 */
package com.ixvarex.remoteyun.aysnc;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.MyCirclesActivity;
import com.ixvarex.remoteyun.adapter.MyCirclesAdapter;
import com.ixvarex.remoteyun.bean.Circles;

public class MyCircleAysncLike extends AsyncTask<Circles, Void, Integer>
{
	
	Circles circle;
	MyCirclesActivity fragment;
	Context context;
	MyCirclesAdapter adapter ;
	public MyCircleAysncLike(Activity context,MyCirclesActivity fragment, MyCirclesAdapter adapter){
		this.fragment = fragment;
		this.adapter =adapter;
		this.context =context;
	}
	
	@Override
	protected Integer doInBackground(Circles... params)
	{
		// With an unrecognised praise state no request is made, and this 0 reaches onPostExecute,
		// giving the same toast as a 0 code from the activity.
		int result = 0;
		circle = params[0];
		if(circle.getPraiseState().equals("0")){
			result = fragment.sendCircleLike("0",  circle.getCircleInfoId());
		}else if(circle.getPraiseState().equals("1")){
			result = fragment.sendCircleLike("1",  circle.getCircleInfoId());
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		// The adapter is refreshed on 100 only when the state is "0" or "1"; both cases call the
		// same method.
		if (result == 100 )
		{
			if(circle.getPraiseState().equals("0")){
				adapter.updatePraiseWidget();
			}else if(circle.getPraiseState().equals("1")){
				adapter.updatePraiseWidget();
			}

		}else if(result == 200){
			if(circle.getPraiseState().equals("0")){
				Toast.makeText(context, "赞失败了", Toast.LENGTH_LONG).show();
			}else if(circle.getPraiseState().equals("1")){
				Toast.makeText(context, "您取消赞失败了", Toast.LENGTH_LONG).show();
			}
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
