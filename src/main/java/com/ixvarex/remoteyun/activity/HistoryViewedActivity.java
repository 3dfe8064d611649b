/*
 * Shows the signed-in user's watch history as a paged pull-to-refresh list, with an edit mode for
 * deleting entries. Requests run on plain threads that post to getWatchHistoryList or
 * sendDelWatchHistory and report back only through integer codes sent to the handler, which
 * updates the views on the main thread. Each fetched page lands in historyVideoLists and is
 * appended to allLists, the list the adapter shows, while pageNo records the last page that
 * succeeded. A history broadcast received after a row was opened leaves edit mode and reloads from
 * page 1.
 */
package com.ixvarex.remoteyun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.HistoryViewedAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.DeleteJson;
import com.ixvarex.remoteyun.bean.HistoryVideo;
import com.ixvarex.remoteyun.bean.WatchHistoryTime;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已观看
 */
public class HistoryViewedActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Bottom bar holding the delete and select-all buttons; visible only while edit mode is on.
	 */
	LinearLayout layout;
	XListView viewedList;
	HistoryViewedAdapter adapter;
	List<HistoryVideo> videos = null;
	private TextView topRight;
	/**
	 * True while edit mode is on; topRight reads "取消" then and "编辑" otherwise.
	 */
	boolean isDelete = false;
	/**
	 * Set when a row opens a course; the history broadcast reloads only while this is true, then
	 * clears it.
	 */
	boolean isOnitemclick = false;
	/**
	 * Set by a refresh so that the next page returning rows replaces allLists instead of being
	 * appended.
	 */
	boolean isRerensh = false;
	boolean isFirstLoad = true;

	private TextView mTopTitle, errorTitle;
	/**
	 * Rows of the latest fetched page only, replaced on each success; while it is non-empty the
	 * next request asks for pageNo + 1.
	 */
	private List<HistoryVideo> historyVideoLists = new ArrayList<HistoryVideo>();
	/**
	 * Every row shown so far across pages; the adapter wraps this same list, so changes here
	 * appear after notifyDataSetChanged.
	 */
	private List<HistoryVideo> allLists = new ArrayList<HistoryVideo>();
	private String userId = "";
	private String customerId = "";

	Button deleteBtn = null;
	Button allSelectBtn = null;
	/**
	 * History ids of the checked rows, gathered for the delete request and cleared at the start of
	 * each delete.
	 */
	ArrayList<String> itemIDs = new ArrayList<String>();
	/**
	 * Converts a row's watch time through getAreaList into the historytime string passed to the
	 * course screen.
	 */
	WatchHistoryTime watch = new WatchHistoryTime();

	private ProgressBar errorProgress;// 缺省页码
	private View errorView;
	RelativeLayout reloadLayout;
	TextView reloadText;

	// 数据处理
	Handler handler = new Handler() {
		// Codes 1, 2, 3 and 1004 come from the delete request; 1000 to 2001 come from the history
		// request. Whatever the code, the tail hides the error view and dialog, re-enables the
		// pull gestures turned off when the request began, and stops the list animations.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 删除成功
			case 1:
				showToast("删除成功");
				// Rows were already removed from the adapter before the request was sent, so this
				// only redraws.
				adapter.notifyDataSetChanged();
				if (adapter.getCount() > 0) {
					viewedList.setFootViewVisible(true);
					reloadLayout.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					topRight.setText("取消");
					topRight.setVisibility(View.VISIBLE);
				} else {
					viewedList.setFootViewVisible(false);
					showNoData("亲，您还没有观看记录，快去观看吧！");
					isDelete = false;
					topRight.setText("编辑");
					layout.setVisibility(View.GONE);
					topRight.setVisibility(View.GONE);
				}
				// Runs after the branch above, so it decides the footer: 12 rows with 3 deleted
				// leaves 9, fewer than 10, and hides it.
				if (adapter.getCount() < 10) {
					viewedList.setFootViewVisible(false);
				} else {
					viewedList.setFootViewVisible(true);
				}

				break;
			// 删除失败
			case 3:
				// A failed delete only shows a toast; rows removed before the request stay off the
				// list.
				showToast("删除失败");
				break;
			case 2:
				showToast("删除失败");
				break;
			case 1004:
				showToast("删除失败");
				break;
			case 1000:
				topRight.setVisibility(View.VISIBLE);
				if (historyVideoLists != null && historyVideoLists.size() > 0) {
					// A pending refresh drops the old rows only now that new rows exist, so a
					// failed refresh keeps the old list on screen.
					if (isRerensh) {
						allLists.clear();
						isRerensh = false;
					}
					allLists.addAll(historyVideoLists);
					showSuccessView();
				} else {
					// An empty page after rows are already shown means the end of the list rather
					// than an empty history.
					if (allLists.size() > 0) {
						showToast("没有更多数据");
					} else {
						showNoData("亲，您还没有观看记录，快去观看吧！");
					}
				}
				break;
			// 解析失败
			case 1002:
				if (allLists.size() > 0) {
					showToast("数据异常");
				} else {
					showNoData("数据异常，稍后请重新加载");
				}
				break;
			case 1001:
				// Sent when the server answers status "200".
				showNoData();
				break;
			case 2001:
				if (allLists.size() > 0) {
					showToast("网络不是很好，请稍后再试");
				} else {
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			default:
				break;
			}
			errorView.setVisibility(View.GONE);
			dismissLoadingDialog();
			viewedList.setPullRefreshEnable(true);
			viewedList.setPullLoadEnable(true);
			onLoad();
		}
	};
	/**
	 * Last page fetched successfully; 1 before any success and after a refresh.
	 */
	int pageNo = 1;

	/**
	 * Used only to parse a response body into rows through toParse.
	 */
	HistoryVideo custom = new HistoryVideo();

	/**
	 * 停止加载
	 */
	private void onLoad() {
		// Stops both the pull-down and load-more animations and stamps the current time as the
		// last refresh time.
		viewedList.stopRefresh();
		viewedList.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		viewedList.setRefreshTime(mSimpleDateFormat.format(new Date()));
	}

	private void showNoData() {
		// With rows already shown, an empty answer is reported as the end of data instead of
		// replacing the list with the empty panel.
		if (allLists != null && allLists.size() > 0) {
			showToast("没有更多数据");
		} else {
			showNoData("亲，您还没有观看记录，快去观看吧！");
		}
	}

	private void showNoData(String string) {
		// Shows the reload panel; tapping it retries the history request.
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	private void showSuccessView() {
		// The adapter is created on the first success and wraps allLists itself, so later pages
		// only need a redraw.
		if (adapter == null) {
			adapter = new HistoryViewedAdapter(this, allLists);
			viewedList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (adapter.getCount() < 10) {
			viewedList.setFootViewVisible(false);
		} else {
			viewedList.setFootViewVisible(true);
		}
		errorView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_history_viewed);
		// Both ids are read before the first request because initParams sends them.
		userId = getStringSharePreferences("settings", "userid");
		customerId = getStringSharePreferences("settings", "customerId");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvarex.history.finish");
		registerReceiver(historyReceiver, filter);

		// The views must exist before any handler message arrives, since every handler case
		// touches them.
		initIncludeErrorView();
		initTopBar();
		initXListView();
		if (!StringHelper.isNullOrEmpty(userId)) {
			// 开启线程联网获取数据
			sendhistoryReq();
		} else {
			showToast("您未登陆,请先登陆");
		}
	}

	/**
	 * 初始化错误提示控件
	 */
	private void initIncludeErrorView() {
		errorProgress = (ProgressBar) findViewById(R.id.error_progress);
		errorTitle = (TextView) findViewById(R.id.error_tip_tv);
		errorView = findViewById(R.id.error_layout);

		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setVisibility(View.GONE);
		reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the loading view while retrying; the handler tail hides it again.
				errorView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendhistoryReq();
			}
		});
	}

	// 初始化XListView
	private void initXListView() {
		viewedList = (XListView) findViewById(R.id.listview_activity_history_viewed);
		viewedList.setPullLoadEnable(true);
		viewedList.setXListViewListener(this);
		viewedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The code treats list position 0 as not a row, so position - 1 indexes allLists;
				// tapping the first row gives position 1 and index 0.
				String time = watch.getAreaList(HistoryViewedActivity.this,
						allLists.get(position - 1).getWatchTime());
				Bundle bundle = new Bundle();
				bundle.putString("courseId", allLists.get(position - 1)
						.getCourseId());
				bundle.putString("courseName", allLists.get(position - 1)
						.getCourseName());
				bundle.putString("coursewareId", allLists.get(position - 1)
						.getCoursewareId());
				bundle.putString("historytime", time);
				bundle.putString("coursePhoto", allLists.get(position - 1)
						.getCoursePhoto());
				bundle.putBoolean("iswifitixing", getBooleanSharePreferences(
						"settings", "iswifi"));
				bundle.putBoolean("offline", getBooleanSharePreferences(
						"settings", "offline"));
				bundle.putString("userId", getStringSharePreferences(
						"settings", "userid"));
				bundle.putString("userName", getStringSharePreferences(
						"settings", "username"));
				bundle.putString("customerId", getStringSharePreferences(
						"settings", "customerId"));
				bundle.putString("customerName", getStringSharePreferences(
						"settings", "customerName"));
				openActivity(CourseDetailActivity.class, bundle);

				// Lets the history broadcast trigger a reload once this screen regains control.
				isOnitemclick = true;

			}
		});
	}

	// 初始化顶部条
	private void initTopBar() {
		mTopTitle = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitle.setText("观看历史");

		topRight = (TextView) findViewById(R.id.title_right_tv);
		topRight.setText("编辑");
		topRight.setOnClickListener(this);
		layout = (LinearLayout) findViewById(R.id.linear_bottom);
		layout.setVisibility(View.GONE);
		deleteBtn = (Button) findViewById(R.id.btnDelete);
		deleteBtn.setOnClickListener(this);
		allSelectBtn = (Button) findViewById(R.id.btnSelectAll);
		allSelectBtn.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		// Resetting pageNo and clearing historyVideoLists makes sendhistoryReq ask for page 1.
		pageNo = 1;
		if (allLists != null && allLists.size() > 0) {
			for (HistoryVideo courseVideos : allLists) {
				courseVideos.setCanDelete(false);
			}
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
		isDelete = false;
		topRight.setText("编辑");
		layout.setVisibility(View.GONE);

		isRerensh = true;
		historyVideoLists.clear();
		// Pull gestures stay off until the handler tail re-enables them, so gestures cannot start
		// a second request meanwhile.
		viewedList.setPullRefreshEnable(false);
		viewedList.setPullLoadEnable(false);
		sendhistoryReq();
	}

	@Override
	public void onLoadMore() {
		// Keeps the current rows so the next page is appended. A refresh that has not yet
		// succeeded stays pending, so its first page replaces the rows.
		sendhistoryReq();
		viewedList.setPullRefreshEnable(false);
		viewedList.setPullLoadEnable(false);
	}

	// 触发点击事件，包括顶部的方法，底部Linear_Top 点击编辑等
	@Override
	public void onClick(View v) {
		// 列表尚未加载时没有可编辑的内容
		if (adapter == null) {
			return;
		}
		switch (v.getId()) {
		// 删除
		case R.id.btnDelete:
			itemIDs.clear();
			// The check map is keyed by the original index i while position shifts down by the
			// rows already removed. With 5 rows and rows 1 and 3 checked: i=1 removes position 1,
			// count drops to 4, then i=3 gives position 3-1=2, which is the original row 3.
			Map<Integer, Boolean> map = adapter.getCheckMap();
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				// 将点击ListView删除是数据重新赋值
				int position = i - (count - adapter.getCount());

				if (map.get(i) != null && map.get(i)) {
					HistoryVideo bean = (HistoryVideo) adapter.getItem(position);
					if (bean.isCanDelete()) {
						adapter.getCheckMap().remove(i);
						adapter.remove(position);
						itemIDs.add(bean.getHistoryId());
					} else {
						map.put(position, false);
					}
				}
			}
			// The request is sent only when at least one checked row was removable.
			if (itemIDs.size() > 0) {
				sendDeleteWatchReq();
			} else {
				showToast("您还没有选择所要删除的内容~");
			}
			break;
		// 全选
		case R.id.btnSelectAll:
			// The current button text decides the direction, so the text doubles as the select-all
			// state.
			if (allSelectBtn.getText().toString().trim().equals("全选")) {
				adapter.configCheckMap(true);
				adapter.notifyDataSetChanged();
				allSelectBtn.setText("全不选");
			} else {
				adapter.configCheckMap(false);
				adapter.notifyDataSetChanged();
				allSelectBtn.setText("全选");
			}
			break;
		// 点击编辑
		case R.id.title_right_tv:
			if (!isDelete) {
				// Entering edit mode sets canDelete on every row; the delete loop removes only
				// rows carrying that flag.
				if (allLists != null && allLists.size() > 0) {
					for (HistoryVideo courseVideos : allLists) {
						courseVideos.setCanDelete(true);
					}
				}

				adapter.notifyDataSetChanged();
				isDelete = true;
				topRight.setText("取消");
				layout.setVisibility(View.VISIBLE);
			} else {
				if (allLists != null && allLists.size() > 0) {
					for (HistoryVideo historyVideos : allLists) {
						historyVideos.setCanDelete(false);
					}
				}

				adapter.notifyDataSetChanged();
				isDelete = false;
				topRight.setText("编辑");
				layout.setVisibility(View.GONE);
			}
		default:
			break;
		}
	}

	public void finishActivity(View view) {
		finish();
		// Plays a slide-out animation after finishing.
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	/** 观看历史 */
	private void sendhistoryReq() {
		// Without a network the 2001 code is posted at once and no thread starts.
		if (isConnNet(this)) {
			if (pageNo == 1 && isFirstLoad) {
				isFirstLoad = false;
			}
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String json = null;
					// Paging trace: first load, page empty, asks 1; after page 2 succeeded with
					// rows, pageNo is 2 and the list non-empty, so load-more asks 3.
					int reqPage = pageNo;
					if (historyVideoLists != null
							&& historyVideoLists.size() > 0) {
						reqPage++;
					}
					params.add(new BasicNameValuePair("params", initParams(
							userId, reqPage, "android")));
					json = HttpPostHelper.download("getWatchHistoryList",
							params);
					if (!StringHelper.isNullOrEmpty(json)) {
						JSONObject jsonObject;
						String status;
						try {
							jsonObject = new JSONObject(json);
							// Status "100" carries rows, "200" means no data, "-100" and
							// unreadable JSON map to 1002, and anything else or an empty body maps
							// to 2001.
							status = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								if (historyVideoLists != null)
									historyVideoLists.clear();

								// pageNo advances to the requested page only after a successful
								// answer.
								historyVideoLists = custom.toParse(json);
								pageNo = reqPage;
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								if (historyVideoLists != null)
									historyVideoLists.clear();
								// The page list is left empty here, so the next request asks for
								// this same page again.
								pageNo = reqPage;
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
						// 联网失败
						handler.sendEmptyMessage(2001);
					}
				}
			}.start();
		} else {
			// 联网失败
			handler.sendEmptyMessage(2001);
		}

	};

	private String initParams(String userId, int pageNo, String mobileType) {
		// Builds the JSON string sent as the single "params" form field of the history request.
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("userId", userId);
			mJsonObject.put("deviceId", getDeviceId_2());
			mJsonObject.put("pageNo", pageNo);
			mJsonObject.put("customerId", customerId);
			mJsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}

	private void sendDeleteWatchReq() {
		if (isConnNet(this)) {
			// The handler tail dismisses this dialog whatever the outcome.
			showLoadingDialog("删除中，请稍后...");
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String json = null;
					params.add(new BasicNameValuePair("params",
							initDeleteParams(userId, itemIDs, "android")));
					json = HttpPostHelper.download("sendDelWatchHistory",
							params);
					if (!StringHelper.isNullOrEmpty(json)) {
						JSONObject jsonObject;
						String status;
						try {
							jsonObject = new JSONObject(json);
							status = jsonObject.optString("status");
							// Only "100" counts as success; "200" posts 3 and every other outcome
							// posts 2.
							if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("100")) {
								handler.sendEmptyMessage(1);// 删除成功
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("200")) {
								// 删除出错
								handler.sendEmptyMessage(3);
							} else if (!StringHelper.isNullOrEmpty(status)
									&& status.equals("-100")) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);

						}
					} else {
						// 联网失败
						handler.sendEmptyMessage(2);
					}
				}
			}.start();
		} else {
			// 联网失败
			handler.sendEmptyMessage(1004);
		}

	}

	private String initDeleteParams(String userId, ArrayList<String> itemList,
			String mobileType) {
		// [ { "itemId":"3"},{"itemId":'1'},{"itemId":'5'}, {"itemId":'8'}]
		com.alibaba.fastjson.JSONObject mJsonObject = new com.alibaba.fastjson.JSONObject();

		List<DeleteJson> list = new ArrayList();
		for (int i = 0; i < itemList.size(); i++) {
			DeleteJson dj = new DeleteJson();
			dj.setItemId(itemList.get(i));
			list.add(dj);
		}
		try {
			mJsonObject.put("userId", userId);
			mJsonObject.put(
					"itemList",
					JSONArray
							.parseArray(JSON
									.toJSONString(
											list,
											SerializerFeature.DisableCircularReferenceDetect)));
			mJsonObject.put("mobileType", mobileType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mJsonObject.toJSONString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause for the page to be
		// counted.
		MobclickAgent.onPageStart("观看历史"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("观看历史"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(historyReceiver);
	}
	private BroadcastReceiver historyReceiver = new BroadcastReceiver() {
		public void onReceive(Context context,
				Intent intent) {
			if (intent == null) {
				return;
			}
			// Broadcasts arriving without a prior row click are ignored; otherwise the reset below
			// mirrors onRefresh.
			if (isOnitemclick) {
				pageNo = 1;
				if (allLists != null && allLists.size() > 0) {
					for (HistoryVideo courseVideos : allLists) {
						courseVideos.setCanDelete(false);
					}
				}
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				isDelete = false;
				topRight.setText("编辑");
				layout.setVisibility(View.GONE);

				isRerensh = true;
				historyVideoLists.clear();
				viewedList.setPullRefreshEnable(false);
				viewedList.setPullLoadEnable(false);
				sendhistoryReq();
				isOnitemclick=false;

			}
		};
	};
}
