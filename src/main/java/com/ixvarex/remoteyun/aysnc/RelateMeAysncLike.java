/*
 * Likes or unlikes a circle item from the related-to-me screen. The item's praise state ("0" or
 * "1") and its id go to RelateToMeActivity.sendCircleLike on a worker thread. On the UI thread a
 * 100 result clears the static Constants.isRefreshCircle flag and refreshes the adapter's praise
 * widget, while 200, 0 and 1 show toasts with the activity as context.
 */
package com.ixvarex.remoteyun.aysnc;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.remoteyun.activity.RelateToMeActivity;
import com.ixvarex.remoteyun.adapter.RelateToMeListAdapter;
import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.widget.utils.Constants;

public class RelateMeAysncLike extends AsyncTask<Circles, Void, Integer>
{
	
	Circles circle;
	RelateToMeActivity fragment;
	RelateToMeListAdapter adapter ;
	public RelateMeAysncLike(RelateToMeActivity fragment, RelateToMeListAdapter adapter){
		this.fragment = fragment;
		this.adapter =adapter;
	}
	
	@Override
	protected Integer doInBackground(Circles... params)
	{
		// Remains 0 if the state is neither "0" nor "1", which skips the request and shows the 0
		// toast.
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
		// Both state branches clear the flag and refresh; a state outside "0"/"1" leaves both the
		// flag and the list unchanged.
		if (result == 100 ){
			if(circle.getPraiseState().equals("0")){
				Constants.isRefreshCircle = false;
				adapter.updatePraiseWidget();
			}else if(circle.getPraiseState().equals("1")){
				Constants.isRefreshCircle = false;
				adapter.updatePraiseWidget();
			}
			
		}else if(result == 200){
			if(circle.getPraiseState().equals("0")){
				Toast.makeText(fragment, "赞失败了", Toast.LENGTH_LONG).show();
			}else if(circle.getPraiseState().equals("1")){
				Toast.makeText(fragment, "您取消赞失败了", Toast.LENGTH_LONG).show();
			}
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
