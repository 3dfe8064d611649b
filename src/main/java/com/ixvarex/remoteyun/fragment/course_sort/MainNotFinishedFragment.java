/*
 * Shows the user's unfinished tasks as a paged pull-to-refresh list, loaded from the "getTaskList"
 * service on a background thread. Each page lands in temLists, and the handler appends it to
 * allLists, which backs the adapter. A load starts from a broadcast carrying a client id, from a
 * tap on the reload layout, from a pull gesture, or from onResume when Constants.isRefreshTask is
 * set. Every result is reported to the handler as a message code, and the handler then switches
 * between the list, a toast and the reload layout.
 */
package com.ixvarex.remoteyun.fragment.course_sort;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.TaskDetailsActivity;
import com.ixvarex.remoteyun.adapter.NotFinishedAppointAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.MyAppoint;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未完成任务
 *
 */
public class MainNotFinishedFragment extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener  {

	/**
	 * Backs the adapter directly, so it must be cleared or appended before notifyDataSetChanged is
	 * called.
	 */
	private List<MyAppoint> allLists = new ArrayList<MyAppoint>();
	/**
	 * Holds only the latest page; whether it is empty decides if the next request moves on to the
	 * next page.
	 */
	private List<MyAppoint> temLists = new ArrayList<MyAppoint>();
	View view;
	/**
	 * When true, the next successful page replaces allLists instead of being appended to it.
	 */
	boolean isRerensh = false;
	NotFinishedAppointAdapter appointAdapter;
	private PullToRefreshListView appointReList;
	private ListView mListView;
	/**
	 * Formats the "last updated" label, e.g. 05-12 14:30.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Starts at 1 and is reset to 1 by every full reload; it only advances inside
	 * sendGetNotFinishedAppointReq.
	 */
	int pageNo = 1;
	MyAppoint appoint = new MyAppoint();
	String userID;
	RelativeLayout reloadLayout;
	View progressView;
	ProgressBar progressBar;
	TextView progressTitle;
	TextView reloadText;
	String defaultClientID;
	String customerId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixvarex.testpager.fresh");
		refresh = new CourseSubSortRefresh();
		getActivity().registerReceiver(refresh, intentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_appoint_notfinished, null, false);
		// Falls back to "0" when no user id has been stored yet.
		userID = getStringSharePreferences("settings", "userid");
		if(StringHelper.isNullOrEmpty(userID)){
			userID = "0";
		}
		initView();
		return view;
	}

	/**
	 * 假数据
	 */
	private void initDatas() {
		// Fills allLists with ten identical sample tasks whose degree runs from "0" to "9".
		MyAppoint appoint;
		for (int i = 0; i < 10; i++) {
			appoint = new MyAppoint();
			appoint.setTaskId("0");
			appoint.setTaskDegree(i + "");
			appoint.setTaskDuetoTime("2014年5月12日");
			appoint.setTaskName("做四套试卷");
			appoint.setTaskDescribe("冒险岛全新更新,最有趣的音乐战斗玩法,小伙伴都在玩!快去试一试吧!(数据有2小时延迟)任务:完成3次冒险岛战斗。");
			appoint.setTaskTime("2015-5-12");
			allLists.add(appoint);
		}
	}

	private void initView() {
		appointReList = (PullToRefreshListView) view.findViewById(R.id.listview_fragment_my_finished);
		// Pull-up loading is enabled while scroll loading is off, so further pages load only when
		// the user drags past the end.
		appointReList.setPullLoadEnabled(true);
		appointReList.setScrollLoadEnabled(false);
		mListView = appointReList.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		appointReList.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				 
				// True once the last row is on screen, and then the load-more footer is removed.
				if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
						appointReList.removeFootView();
				}
			}
		});
        progressView = view.findViewById(R.id.error_layout);
        // The progress layout starts visible and stays up until the first handler message hides
        // it.
        progressView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
        progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);

        reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
        reloadText = (TextView) view.findViewById(R.id.reload_text);
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.GONE);
	}
	
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        appointReList.setLastUpdatedLabel(text);
    }
    
    private String formatDateTime(long time) {
        // A zero timestamp gives an empty label rather than the 1970 epoch date.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

	/**
	 * Offline, this posts 2001 at once; otherwise it posts 1000 for status "100", 1001 for "200"
	 * and 1002 for every other outcome, including an empty response or bad JSON.
	 */
	private void sendGetNotFinishedAppointReq() {
		if (isConnNet(MainNotFinishedFragment.this)==true) {
			new Thread(){
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The page moves on only when the previous page returned rows. For example, after
				// page 1 loads, a pull-up requests page 2; if page 2 comes back empty, temLists
				// stays empty and the next pull-up asks for page 2 again.
				if(temLists != null && temLists.size()>0){
					pageNo += 1;
				}
				
				// The customerId slot is filled with defaultClientID, which only the refresh
				// broadcast sets.
				params.add(new BasicNameValuePair("params",initParams("0",userID,defaultClientID,pageNo,"android")));
				String resultStr = HttpPostHelper.download("getTaskList",params);
				if (!StringHelper.isNullOrEmpty(resultStr)) {
						try {
							JSONObject dataObj = new JSONObject(resultStr);
							String flag = dataObj.optString("status");
							if(!StringHelper.isNullOrEmpty(flag) && flag.equals("100")){
								if(temLists != null){
									temLists.clear();
								}
								// Replaces temLists with the parsed page before the handler reads
								// it.
								temLists = appoint.toParseList(resultStr);
								handler.sendEmptyMessage(1000);
							}else if(!StringHelper.isNullOrEmpty(flag) && flag.equals("200")){
								if(temLists != null){
									temLists.clear();
								}
								handler.sendEmptyMessage(1001);
							}else if(!StringHelper.isNullOrEmpty(flag) && flag.equals("-100")){
								handler.sendEmptyMessage(1002);
							}else{
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
				} else {
					handler.sendEmptyMessage(1002);
				}

			}
		}.start();
	} else {
		handler.sendEmptyMessage(2001);
	}
}
	
	/**
	 * Builds the JSON string sent as the single "params" form value; if a put fails, the keys
	 * added so far are still sent.
	 */
	private String initParams(String type,String userID,String customerId,int pageNo,String mobileType){
		JSONObject jasonObj = new JSONObject();
		try {
			jasonObj.put("type",type);
			jasonObj.put("userId",userID);
			jasonObj.put("customerId",customerId);
			jasonObj.put("pageNo",pageNo);
			jasonObj.put("mobileType",mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jasonObj.toString();
	}

	/**
	 * A Handler created with no arguments delivers messages on the thread that created the
	 * fragment, so the UI is touched here and not on the worker thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Drops the result if the fragment has already been detached from its activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				// A status "100" with an empty page means there is no more data: the existing list
				// stays on screen, or the empty prompt appears if nothing was ever loaded.
				if (temLists != null && temLists.size() > 0) {
					if (isRerensh) {
						allLists.clear();
						isRerensh = false;
					}
					allLists.addAll(temLists);
					showSuccessView();
					// Clears the stored "redDot" flag once tasks have loaded.
					setBooleanSharedPreferences("settings", "redDot", false);
				} else {
					if (allLists.size() > 0) {
						mListView.setVisibility(View.VISIBLE);
						showToast("没有更多数据");
						// With fewer than five rows the list cannot scroll, so the load-more
						// footer is removed.
						if(allLists.size()<5){
							appointReList.removeFootView();
						}
						appointReList.setHasMoreData(false);
					} else {
						mListView.setVisibility(View.GONE);
						showNoData("亲，暂时没有任务哦~");
					}
				}
			break;
			case 1001:
				showNoDataView();
			break;
			case 1002:
				// The failed page is discarded so the next pull-up does not move pageNo forward.
				if (temLists != null) {
					temLists.clear();
				}
				if (allLists.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					if(allLists.size()<5){
						appointReList.removeFootView();
					}
					showToast("完咯，出异常啦~");
				} else {
					mListView.setVisibility(View.GONE);
					showNoData("异常啦，点击加载试试");
				}
			break;
			case 2001:
				if (allLists.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					if(allLists.size()<5){
						appointReList.removeFootView();
					}
					showToast("网络不是很好，请亲稍后再试");
				} else {
					mListView.setVisibility(View.GONE);
					showNoData("亲，网络不是很好，点击后重试");
				}
			break;
			}
			// Every outcome runs these steps: hide the spinner, stamp the update time, re-enable
			// both pull directions and end both refresh animations.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			appointReList.setPullLoadEnabled(true);
			appointReList.setPullRefreshEnabled(true);
			appointReList.onPullDownRefreshComplete();
			appointReList.onPullUpRefreshComplete();
		}
	};
	
	/**
	 * 暂无数据
	 * @param showMsg
	 */
	private void showNoData(String showMsg){
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(showMsg);
	}
	
	/**
	 * 没有更多数据
	 */
	private void showNoDataView(){
		// Status "200" on page 1 means the whole list is empty, so stale rows are dropped.
		if(pageNo==1){
			allLists.clear();
		}
		if (allLists != null && allLists.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			showToast("没有更多数据!");
			if(allLists.size()<5){
				appointReList.removeFootView();
			}
			appointReList.setHasMoreData(false);
		} else {
			mListView.setVisibility(View.GONE);
			showNoData("亲~暂时没有任务哦~");
		}
	}
	
	/**
	 * 展示列表
	 */
	private void showSuccessView() {
		mListView.setVisibility(View.VISIBLE);
		// The adapter is created once around allLists; later loads only notify it, since the same
		// list object is mutated in place.
		if(appointAdapter == null){
			if(getActivity()==null){
				return;
			}
			appointAdapter = new NotFinishedAppointAdapter(getActivity(),allLists);
			mListView.setAdapter(appointAdapter);
		}else{
			appointAdapter.notifyDataSetChanged();
		}
		if(allLists.size()<5){
			appointReList.removeFootView();
		}
	}

	CourseSubSortRefresh refresh;
	
	class CourseSubSortRefresh extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A reload happens only when the sender sets isHaveData; the client id carried by the
			// broadcast is then used by every later request.
			if (intent.getAction().equals("com.ixvarex.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData",false);
				if(isHave){
					defaultClientID = intent.getStringExtra("clientid");
					pageNo = 1;
					if (allLists != null) {
						allLists.clear();
						if (appointAdapter != null) {
							appointAdapter.notifyDataSetChanged();
						}
					}
					if (temLists != null) {
						temLists.clear();
					}
					progressView.setVisibility(View.VISIBLE);
					reloadLayout.setVisibility(View.GONE);
					sendGetNotFinishedAppointReq();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Calls getActivity(), so it relies on the fragment still being attached at destroy time.
		getActivity().unregisterReceiver(refresh);
	}

	Bundle bundle = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// Resets everything to page 1 so the reload starts from an empty list.
			pageNo = 1;
			if (allLists != null) {
				allLists.clear();
			}
			if (temLists != null) {
				temLists.clear();
			}
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendGetNotFinishedAppointReq();
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A task whose due flag is "1" has expired and cannot be opened; otherwise its fields are
		// passed to the details screen with type "0".
		if("1".equals(allLists.get(position).getTaskIsDueto())){
			showToast("任务已过期，您不能完成任务嘞~");
		}else{
			bundle = new Bundle();
			bundle.putString("type","0");
			bundle.putString("taskId",allLists.get(position).getTaskId());
			bundle.putString("taskName",allLists.get(position).getTaskName());
			bundle.putString("taskDescribe",allLists.get(position).getTaskDescribe());
			bundle.putString("taskTime",allLists.get(position).getTaskDuetoTime());
			openActivity(TaskDetailsActivity.class,bundle);
			bundle = null;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clearing temLists keeps page 1 from advancing, and isRerensh makes the fresh page
		// replace the old rows.
		pageNo = 1;
		isRerensh = true;
		if (temLists != null) {
			temLists.clear();
		}
		sendGetNotFinishedAppointReq();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Loads the next page by appending; pageNo advances inside the request only if the
		// previous page had rows.
		sendGetNotFinishedAppointReq();
		isRerensh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user id is read again on each resume because it can change while the fragment is in
		// the background.
		userID = getStringSharePreferences("settings", "userid");
		if(StringHelper.isNullOrEmpty(userID)){
			userID = "0";
		}
		// The static flag is reset once the reload has been started, so it triggers only one
		// refresh.
		if(Constants.isRefreshTask){
			pageNo = 1;
			isRerensh = true;
			if (temLists != null) {
				temLists.clear();
			}
			sendGetNotFinishedAppointReq();
			Constants.isRefreshTask = false;
		}
		// Page start and end are reported in pairs under the same name in onResume and onPause.
		MobclickAgent.onPageStart("微课未完成任务Fragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("微课未完成任务Fragment");
	}
}
