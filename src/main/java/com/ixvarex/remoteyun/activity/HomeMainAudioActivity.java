/*
 * Loads a paged list of audio items from the "getAudioList" service and shows it in a
 * pull-to-refresh list, opening PlayAudioActivity when a row is tapped. sendAudiotReq posts the
 * request on a new thread, parses the reply into temAudios and sends a result code to handler. The
 * handler runs on the thread that built the activity and merges temAudios into allAudios, the list
 * the adapter displays. pageNo, isRefresh and temAudios are shared between pull gestures, the
 * worker thread and the handler. If temAudios is non-empty when a request starts, the previous
 * page arrived, so the page number advances. Users not marked certified in preferences get a fixed
 * message and no request.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.AudioAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.Audio;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMainAudioActivity extends BaseActivity {

	
	private TextView mTopTitle;
	/**
	 * Title text for initTopBar; a null or empty value would fall back to the default title.
	 */
	private String functionName="音频";
	

	AudioAdapter adapter;
	
	private ProgressBar errorProgress;
	private TextView errorTitle;
	private View errorView;
	/**
	 * Rows shown by the adapter, which is built over this same list object, so the list is only
	 * cleared and appended, never reassigned. It is handed to PlayAudioActivity as a Serializable
	 * ArrayList.
	 */
	List<Audio> allAudios=new ArrayList<Audio>();
	/**
	 * Holds the latest page from the worker thread; if it is non-empty when the next request
	 * starts, sendAudiotReq advances pageNo.
	 */
	List<Audio> temAudios=new ArrayList<Audio>();
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	private ListView mListView;
	private PullToRefreshListView mPullListView;
	
	private String userId="",customerId="";
	/**
	 * Page requested next; it starts at 1 and is reset to 1 by pull-down and by the reload tap.
	 */
	int pageNo=1;
	Audio audio=new Audio();
	/**
	 * Set by pull-down so that the next page arriving with rows replaces allAudios instead of
	 * being appended.
	 */
	boolean isRefresh=false;
	
	RelativeLayout reloadLayout;
	TextView reloadText;
	
	
	
	
	/**
	 * Created on the activity's thread, so results posted from the worker thread update views on
	 * the UI thread. Codes are 1000 rows received, 1001 no more data, 1002 bad or missing reply,
	 * 2001 no network.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 1000:
				// An empty page with status 100 means the end of the list when rows are already
				// shown; otherwise the empty message replaces the list.
				if (temAudios != null && temAudios.size() > 0) {
					// Example: after pull-down, a first page of 10 rows clears the old rows and
					// then adds the 10, so the list holds 10 instead of growing.
					if (isRefresh) {
						allAudios.clear();
						isRefresh=false;
					}
					
					allAudios.addAll(temAudios);
					showSuccessView();
				} else {
					// 返回的数据为空
					if (allAudios.size() > 0) {
						showToast("没有更多数据");

					} else {
						
						showNoData("亲，暂无音频");
					}
				}
				break;
			case 1001:
				showNoDataView();
				break;
			// Failures keep rows already on screen and only show a toast, removing the footer when
			// fewer than 5 rows show. With no rows, the list is hidden and the message appears in
			// the reload area.
			case 1002:
				// 数据异常
				if (allAudios.size() > 0) {
					showToast("数据异常，稍后请重新加载");
					if (allAudios.size() < 5) {
						mPullListView.removeFootView();
					}
				} else {
					mPullListView.setVisibility(View.GONE);
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			case 2001:
				// 网络错误
				if (allAudios.size() > 0) {
					showToast("网络不是很好，请稍后再试");
					if (allAudios.size() < 5) {
						mPullListView.removeFootView();
					}
				} else {
					mPullListView.setVisibility(View.GONE);
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			default:
				break;
			}

			// 关闭刷新
			errorView.setVisibility(View.GONE);
			// Every code ends both pull directions and stamps the update label, so the spinner
			// stops even after an error.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			setLastUpdateTime();

		};
	};
	

	/**
	 * Status 200 path: with rows shown, it disables further loading and drops the footer below 10
	 * rows. With none, it hides the list and progress view and shows the empty message.
	 */
	private void showNoDataView() {
		if (allAudios != null && allAudios.size() > 0) {
			showToast("没有更多数据!");
			if (allAudios.size() < 10) {
				mPullListView.removeFootView();
			}
			mPullListView.setHasMoreData(false);
		} else {
			mPullListView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			showNoData("亲~暂没有数据~查看其它功能吧~");
		}
	}
	
	/**
	 * The adapter is made once over allAudios, and later calls only notify it since it already
	 * references that list. If fewer than 10 rows are left in total, e.g. a first page of 7, the
	 * footer is removed and further pull-up loads stop.
	 */
	private void showSuccessView(){
		mPullListView.setVisibility(View.VISIBLE);
		if (adapter==null) {
			adapter=new AudioAdapter(this, allAudios);
			mListView.setAdapter(adapter);
		} else {
			
			adapter.notifyDataSetChanged();
		}
		
		if (allAudios.size()<10) {
			mPullListView.removeFootView();
			mPullListView.setHasMoreData(false);
		}
	}
	
	/**
	 * Shows the reload area with the given text; it does not hide the list, so callers do that.
	 */
	private void showNoData(String str) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(str);
	}
	
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_audio);

		// A missing or empty stored user id becomes "0" before any request uses it.
		userId=getStringSharePreferences("settings", "userid");
		customerId =getResources().getString(R.string.versionIdentifiers);
		
		if (StringHelper.isNullOrEmpty(userId)) {
			userId="0";
		}
		
		initTopBar();

		initIncludeErrorView();

		initView();

		// The certification flag decides whether a request is sent. Without it, the click listener
		// set by initIncludeErrorView is removed so tapping the message starts no request, which
		// is why initIncludeErrorView must run first.
		if (getBooleanSharePreferences("settings", "isCertification")) {
			sendAudiotReq();
		} else {
			mPullListView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);

			reloadLayout.setOnClickListener(null);

			showNoData("亲，木有数据，请联系客服-02900000000");

		}

	}

	private void initView() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_audio_list);
		mPullListView.setPullLoadEnabled(true);
		// Further pages load only by pulling up, not by scrolling to the end.
		mPullListView.setScrollLoadEnabled(false);
		mListView = mPullListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen, e.g. first 0, visible 8, total 8, which
				// removes the footer.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					mPullListView.removeFootView();
				}
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				pageNo=1;
				// temAudios is cleared so that sendAudiotReq does not advance pageNo and page 1 is
				// requested.
				isRefresh=true;
				if (temAudios!=null) {
					temAudios.clear();
				}
				sendAudiotReq();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉
				// A refresh that has not yet succeeded stays pending, so its first page replaces the rows.
				sendAudiotReq();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle=new Bundle();
				bundle.putInt("position", position);
				// The whole list and the tapped index go to the player, so it can move between
				// items.
				bundle.putSerializable("audioList", (Serializable) allAudios);
				openActivity(PlayAudioActivity.class, bundle);
			}
		});
		
		
	}
	
	
private void initIncludeErrorView(){
	errorProgress = (ProgressBar) findViewById(R.id.error_progress);
	errorTitle = (TextView) findViewById(R.id.error_tip_tv);
	errorView = findViewById(R.id.error_layout);
	reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
	reloadText = (TextView) findViewById(R.id.reload_text);
	
	reloadLayout.setVisibility(View.GONE);
	// Reload asks again from page 1 and shows the progress view until the handler hides it.
	reloadLayout.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//重新加载
			
			pageNo =1;
			reloadLayout.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			sendAudiotReq();
		}
	});
}

	/**
	 * Has the public void (View) shape that a layout click attribute needs; it closes with the
	 * left-slide animation pair.
	 */
	public void finishActivity(View v) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	private void initTopBar() {
		mTopTitle = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitle.setText(StringHelper.isNullOrEmpty(functionName) ? "微课互联"
				: functionName);
		
	}
	
	//数据请求
	
		private void sendAudiotReq() {
			// Without a network connection, nothing is sent and 2001 goes to the handler straight
			// from the calling thread.
			if (isConnNet(this)) {
				new Thread() {

					public void run() {

						// Non-empty means the last reply had rows, so the next page is requested;
						// e.g. page 1 returned 10 rows, so this request uses page 2.
						if (temAudios!=null&&temAudios.size()>0) {
							pageNo++;
							temAudios.clear();
						}

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The four fields travel as one JSON string in a single form field named
						// params.
						params.add(new BasicNameValuePair("params", initParams(userId,customerId,pageNo,"android")));
						String serviceName = "getAudioList";
						String result = HttpPostHelper
								.download(serviceName, params);

						if (!StringHelper.isNullOrEmpty(result)) {

							String str = null;
							try {
								JSONObject jObject = new JSONObject(result);
								// Status 100 carries rows and 200 means there is nothing more.
								// Anything else is reported as 1002, including -100, a missing
								// status, an empty reply or unparsable JSON.
								str = jObject.optString("status");
								if (!StringHelper.isNullOrEmpty(str)
										&& str.equals("100")) {
									
									if (temAudios!=null) {
										temAudios.clear();
									}

									// Replaced with a freshly parsed list rather than filled, then
									// read by the handler on the UI thread.
									temAudios =audio.toParseList(result);
									handler.sendEmptyMessage(1000);

								} else if (!StringHelper.isNullOrEmpty(str)
										&& str.equals("200")) {

									if (temAudios!=null) {
										temAudios.clear();
									}

									handler.sendEmptyMessage(1001);

								} else if (!StringHelper.isNullOrEmpty(str)
										&& str.equals("-100")) {

									handler.sendEmptyMessage(1002);

								} else {

									handler.sendEmptyMessage(1002);

								}

							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1002);
							}

						} else {

							handler.sendEmptyMessage(1002);

						}

					};
				}.start();
			} else {
				handler.sendEmptyMessage(2001);
			}
		}
		
		
		
		/**
		 * Builds the request JSON text; if a put fails, the object as filled so far is returned.
		 */
		private String initParams(String userId,String customerId,int pageNo,String mobileType) {
			JSONObject jObject=new JSONObject();
			try {
				jObject.put("userId", userId);
				jObject.put("customerId", customerId);
				jObject.put("pageNo", pageNo);
				jObject.put("mobileType", mobileType);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jObject.toString();
		}

		
		
		/**
		 * Runs after every handler message, so the label shows the time of the last reply or
		 * failure as month-day hour:minute.
		 */
		private void setLastUpdateTime() {
			String text = formatDateTime(System.currentTimeMillis());
			mPullListView.setLastUpdatedLabel(text);
		}
		
		private String formatDateTime(long time) {
			// A zero time yields an empty label.
			if (0 == time) {
				return "";
			}
			return mDateFormat.format(new Date(time));
		}
		
		
		/**
		 * Appends three fixed Audio entries to temAudios, the list the handler's code 1000 merges
		 * into allAudios.
		 */
		private void initDatas(){
			
			Audio audio=new Audio();
			audio.setItemId("1");
			audio.setItemName("光辉岁月");
			audio.setItemSize("4194304");
			audio.setItemTime("2015-5-7 12:12");
			audio.setItemUri("http://audio.example/music/光辉岁月.mp3");
			temAudios.add(audio);
			
			Audio audio2=new Audio();
			audio2.setItemId("2");
			audio2.setItemName("千千阙歌");
			audio2.setItemSize("4194304");
			audio2.setItemTime("2015-5-7 12:12");
			audio2.setItemUri("http://audio.example/music/千千阙歌.mp3");
			temAudios.add(audio2);
			
			
			Audio audio3=new Audio();
			audio3.setItemId("3");
			audio3.setItemName("红豆");
			audio3.setItemSize("4194304");
			audio3.setItemTime("2015-5-7 12:12");
			audio3.setItemUri("http://audio.example/music/红豆.mp3");
			temAudios.add(audio3);
		}
		

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng page start/end and resume/pause calls are paired across onResume and onPause
		// under the same page name.
		MobclickAgent.onPageStart("音频文件");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("音频文件");
		MobclickAgent.onPause(this);
	}

}
