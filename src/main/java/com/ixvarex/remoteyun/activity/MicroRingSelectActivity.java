/*
 * Shows a paged, pull-to-refresh list of micro rings fetched from the server, lets the user tick
 * several, and hands their ids and names back to the calling screen. sendGetMicroRingReq runs the
 * HTTP request on a background thread. It stores the parsed page in microList and posts a status
 * code to handler. On the main thread, handler merges microList into allList (replacing it after a
 * refresh), updates the adapter or the empty and error views, then re-enables the pull gestures.
 * pageNo, microList, allList and isRerensh are shared by the worker thread and handler. The
 * adapter's listener fills mSelectedRing and mSelectedRingName, and the confirm button returns
 * them.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.MicroRingSelectAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.MicroRing;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroRingSelectActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private XListView listview_micro_ring;
	private MicroRingSelectAdapter microAdapter;
	/**
	 * allList holds every row shown and backs the adapter, while microList holds only the most
	 * recently fetched page.
	 */
	private List<MicroRing> allList = new ArrayList<MicroRing>();
	private List<MicroRing> microList = new ArrayList<MicroRing>();
	private MicroRing micro = new MicroRing();
	private String userId = "";
	/**
	 * Last page the server answered with status 100 or 200; the next request asks for pageNo + 1
	 * only while microList still holds a page.
	 */
	private int pageNo = 1;
	/**
	 * Set by onRefresh so that the next successful page replaces allList instead of being appended
	 * to it.
	 */
	boolean isRerensh = false;
	ProgressBar progressBar;
	TextView progressTitle;
	RelativeLayout reloadLayout;
	TextView reloadText;
	View progressView;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	Button btn_ring_exit;  //确定按钮
	
	/**
	 * Both selection lists are replaced wholesale by the adapter's listener rather than edited
	 * here.
	 */
	public List<String> mSelectedRing = new ArrayList<String>();
	public List<String> mSelectedRingName = new ArrayList<String>();
	/**
	 * Runs on the thread that builds the activity, so the worker thread's results touch views only
	 * from here. Code 1000 means a page was parsed, 1001 means status 200, 1002 means an error
	 * status, an empty reply or bad JSON, and 2001 means no network or an unknown status.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:

				// A successful reply that parsed to no rows is handled like the end of the data.
				if (microList != null && microList.size() > 0) {
					if (isRerensh) {
						allList.clear();
						isRerensh = false;
					}
					allList.addAll(microList);
					showSuccessView();
					listview_micro_ring.setVisibility(View.VISIBLE);
				} else {
					MicroRingSelectActivity.this.showToast("没有更多数据");
					MicroRingSelectActivity.this.showCourseNoData();
				}

				break;
			case 1001:
				MicroRingSelectActivity.this.showCourseNoData();
				break;
			case 1002:
				if (allList.size() > 0) {
					listview_micro_ring.setVisibility(View.VISIBLE);
					MicroRingSelectActivity.this.showToast("数据异常");

				} else {
					listview_micro_ring.setVisibility(View.GONE);
					MicroRingSelectActivity.this
							.showNoData("数据异常，稍后请重新加载");
				}

				break;
			case 2001:
				if (allList.size() > 0) {
					listview_micro_ring.setVisibility(View.VISIBLE);
					MicroRingSelectActivity.this.showToast("网络不是很好，请稍后再试");

				} else {
					listview_micro_ring.setVisibility(View.GONE);
					MicroRingSelectActivity.this
							.showToast("网络不是很好，请稍后再试");
					MicroRingSelectActivity.this.showNoData("网络不是很好，请稍后再试");
				}

				break;

			default:
				break;
			}
			// Whatever the code, the progress view is hidden and both gestures, disabled by
			// onRefresh and onLoadMore, are turned back on.
			progressView.setVisibility(View.GONE);
			listview_micro_ring.setPullRefreshEnable(true);
			listview_micro_ring.setPullLoadEnable(true);
			onLoad();
		}
	};

	/**
	 * The adapter is built once over allList itself, so later addAll calls only need
	 * notifyDataSetChanged. The footer appears only with 10 or more rows, so 7 rows hide the
	 * load-more footer.
	 */
	private void showSuccessView() {

		if (microAdapter == null) {
			microAdapter = new MicroRingSelectAdapter(this, allList);
			listview_micro_ring.setAdapter(microAdapter);
		} else {
			microAdapter.notifyDataSetChanged();
		}
		if (microAdapter.getCount() >= 10) {
			listview_micro_ring.setFootViewVisible(true);
		} else {
			listview_micro_ring.setFootViewVisible(false);
		}
		microAdapter
				.setOnRingSelectedListener(new MicroRingSelectAdapter.OnRingSelectedListener() {
					@Override
					public void RingClick(List<String> number, List<String> mSelectedRingName) {
						MicroRingSelectActivity.this.mSelectedRing = number;
						MicroRingSelectActivity.this.mSelectedRingName = mSelectedRingName;
						 // The label mirrors the selection count, for example two ticked rings
						 // give 确定(2).
						 btn_ring_exit.setText("确定("+number.size()+")");
					}
				});
	}

	/** 
	 * 课程 没有数据 
	 */
	private void showCourseNoData() {
		// Rows already loaded stay visible with a toast; only an empty list is swapped for the
		// tap-to-reload panel.
		if (allList != null && allList.size() > 0) {
			listview_micro_ring.setVisibility(View.VISIBLE);
			MicroRingSelectActivity.this.showToast("没有更多数据");
		} else {
			listview_micro_ring.setVisibility(View.GONE);
			MicroRingSelectActivity.this.showNoData("暂无数据，点击重新加载");
		}
	}

	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_micro_ring_select);
		// The user id must be read before the first request because initParams embeds it.
		userId = getStringSharePreferences("settings", "userid");
		initTopBar();
		initView();
		// Runs after initTopBar and initView because handler needs progressView and the list to
		// exist.
		sendGetMicroRingReq();
	}

	/*
	 * 模拟数据
	 */
	private void initDatas() {
		// Fills allList with three fixed rows and shows them without any network call.
		MicroRing mr = new MicroRing();
		mr.setMicroId("1");
		mr.setMicroName("鲜艳交友");
		mr.setMicroAttribution("0");

		allList.add(mr);

		MicroRing mr1 = new MicroRing();
		mr1.setMicroId("2");
		mr1.setMicroName("学习视频");
		mr1.setMicroAttribution("1");
		allList.add(mr1);

		MicroRing mr2 = new MicroRing();
		mr2.setMicroId("3");
		mr2.setMicroName("好基友");
		mr2.setMicroAttribution("1");
		allList.add(mr2);

		showSuccessView();
		progressView.setVisibility(View.GONE);

	}

	private void initView() {
		listview_micro_ring = (XListView) findViewById(R.id.listview_micro_ring);
		listview_micro_ring.setPullLoadEnable(true);
		listview_micro_ring.setXListViewListener(MicroRingSelectActivity.this);
		listview_micro_ring.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle mBundle = new Bundle();
				// Positions count the list's header row, so position 1 maps to allList index 0.
				mBundle.putString("microId",
						allList.get(arg2 - 1).getMicroId());
				mBundle.putString("microName", allList.get(arg2 - 1)
						.getMicroName());
				mBundle.putString("microAttribution", allList.get(arg2 - 1)
						.getMicroAttribution());
				MicroRingSelectActivity.this.openActivity(
						MicroMembersActivity.class,
						mBundle);
			}

		});
		
		 btn_ring_exit = (Button) findViewById(R.id.btn_ring_exit);
		 btn_ring_exit.setOnClickListener(this);
	}

	private void initTopBar() {
		TextView top_title = (TextView) findViewById(R.id.textview_public_top_title);
		top_title.setText("我的群组");
		ImageView create = (ImageView) findViewById(R.id.micro_create_view);
		create.setVisibility(View.VISIBLE);
		create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MicroRingSelectActivity.this
						.openActivity(MicroRingCreateActivity.class);
			}
		});
		progressView = findViewById(R.id.error_layout);
        progressView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
        progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
        reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
        reloadText = (TextView) findViewById(R.id.reload_text);
        reloadLayout.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// Clearing microList as well makes the request ask for page 1 rather than page 2.
			pageNo = 1;
			if (allList != null) {
				allList.clear();
			}
			if (microList != null) {
				microList.clear();
			}
			this.progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendGetMicroRingReq();
			break;
		case R.id.btn_ring_exit:
			// List.toString gives "[3, 7]", so stripping the brackets yields "3, 7". An empty
			// selection yields an empty string and only shows the toast.
			String circleCanseeIds = mSelectedRing.toString().replace("[", "").replace("]", "");
			String circleCanseeNames = mSelectedRingName.toString().replace("[", "").replace("]", "");
			if (StringHelper.isNullOrEmpty(circleCanseeIds)) {
				showToast("您还没有选择群组呢~请选择群组！");
			} else {
			Intent i = new Intent();
			i.putExtra("circleCanseeIds", circleCanseeIds);
			i.putExtra("circleCanseeNames", circleCanseeNames);
			// The caller receives result code 1 with both joined strings.
			setResult(1, i);
			finish();
			}
			break;
		}

	}

	/**
	 * 获取微圈列表
	 */
	private void sendGetMicroRingReq() {
		if (isConnNet(MicroRingSelectActivity.this)) {

			new Thread() {

				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// 页数自增
					int page = pageNo;
					if (microList != null && microList.size() > 0) {
						page += 1;
					}
					params.add(new BasicNameValuePair("params", initParams(
							userId, page, "android")));
					// Blocking network call, which is why the request runs on this worker thread.
					String jsString = HttpPostHelper.download("getMicroRingList",
							params);
					if (!StringHelper.isNullOrEmpty(jsString)) {
						try {
							JSONObject mJsonObject = new JSONObject(jsString);
							String status = mJsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {

								if (microList != null) {
									microList.clear();
								}
								// pageNo advances only on status 100 or 200, so a failed load-more
								// retries the same page.
								pageNo = page;
								// microList is replaced by the parsed list, which handler then
								// appends to allList.
								microList = micro.toParse(jsString);
								handler.sendEmptyMessage(1000);

							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								if (microList != null) {
									microList.clear();
								}
								pageNo = page;
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(2001);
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
			// Without a network the request is skipped and handler shows the network message at
			// once.
			handler.sendEmptyMessage(2001);
		}

	}

	/**
	 * Builds the JSON text sent as the single params form field. A JSONException is only printed,
	 * and whatever fields were already put are still returned.
	 */
	private String initParams(String userId, int pageNo, String mobileType) {

		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("userId", userId);
			mJsonObject.put("pageNo", pageNo);
			mJsonObject.put("versionIdentifiers",
					getResources().getString(R.string.versionIdentifiers));
			mJsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();

	}

	@Override
	public void onRefresh() {
		// Both gestures stay off until handler turns them back on, so a second request cannot
		// start in between.
		listview_micro_ring.setPullRefreshEnable(false);
		listview_micro_ring.setPullLoadEnable(false);
		pageNo = 1;
		isRerensh = true;
		if (microList != null) {
			microList.clear();
		}
		sendGetMicroRingReq();
	}

	@Override
	public void onLoadMore() {
		isRerensh = false;
		// microList is left intact so the request asks for the page after pageNo.
		sendGetMicroRingReq();
		listview_micro_ring.setPullLoadEnable(false);
		listview_micro_ring.setPullRefreshEnable(false);

	}

	/**
	 * Stops both the header and footer animations and stamps the header with the current time.
	 */
	private void onLoad() {
		listview_micro_ring.stopRefresh();
		listview_micro_ring.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		listview_micro_ring.setRefreshTime(mSimpleDateFormat
				.format(new Date()));

	}

	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("微圈选择"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// When Constants.isDelMembers is set, the list reloads from page 1 and the flag is
		// cleared, so this happens once per setting.
		if (Constants.isDelMembers) {
			pageNo = 1;
			if (allList != null) {
				allList.clear();
			}
			if (microList != null) {
				microList.clear();
			}
			this.progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			if (microAdapter != null) {
				microAdapter.notifyDataSetChanged();
				mSelectedRing.clear();
				mSelectedRingName.clear();
				btn_ring_exit.setText("确定(0)");
				// Dropping the adapter makes showSuccessView build a fresh one, and the selection
				// and button count are reset to match.
				microAdapter = null;
			}
			sendGetMicroRingReq();
			Constants.isDelMembers = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("微圈选择");
		MobclickAgent.onPause(this);
	}

}
