/*
 * Sends a like or unlike for a circle item in the background and updates the list on the UI
 * thread. doInBackground passes the item's praise state, "0" or "1", unchanged to the fragment's
 * sendCircleLike together with the item id. It also stores the item in circle, which onPostExecute
 * reads again on the UI thread to choose the feedback.
 */
package com.ixvarex.remoteyun.aysnc;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixvarex.remoteyun.adapter.WKYCircleListAdapter;
import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.fragment.mainpage.WKYCircleFragment;

public class CircleAysncLike extends AsyncTask<Circles, Void, Integer>
{
	
	Circles circle;
	WKYCircleFragment fragment;
	Context context;
	WKYCircleListAdapter adapter ;
	public CircleAysncLike(FragmentActivity context,WKYCircleFragment fragment, WKYCircleListAdapter adapter){
		this.fragment = fragment;
		this.adapter =adapter;
		this.context =context;
	}
	
	@Override
	protected Integer doInBackground(Circles... params)
	{
		// Stays 0 when the praise state is neither "0" nor "1", so no request is sent and the same
		// toast as a 0 code from the fragment is shown.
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
		// On 100 both branches call the same update, but only for a state of "0" or "1"; any other
		// state leaves the list unchanged.
		if (result == 100 ){
			if(circle.getPraiseState().equals("0")){
				adapter.updatePraiseWidget();
			}else if(circle.getPraiseState().equals("1")){
				adapter.updatePraiseWidget();
			}
			
		}else if(result == 200){
			if(circle.getPraiseState().equals("0")){
				Toast.makeText(context, "赞失败勒", Toast.LENGTH_LONG).show();
			}else if(circle.getPraiseState().equals("1")){
				Toast.makeText(context, "您取消赞失败勒", Toast.LENGTH_LONG).show();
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
