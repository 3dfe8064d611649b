/*
 * Shows course subcategories for a client chosen elsewhere and announced by broadcast.
 * onCreateView only sets up the views and leaves the spinner showing. A request starts only when
 * the "com.ixvarex.testpager.fresh" broadcast carries isHaveData=true with a client id, or when
 * the reload prompt is tapped. The worker thread reports a code to the handler, which updates the
 * list, toast or prompt and hides the spinner. Tapping a row with child categories opens
 * CourseSonSortActivity with those children; other rows open CourseSortSubActivity.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.CourseSonSortActivity;
import com.ixvarex.remoteyun.activity.CourseSortSubActivity;
import com.ixvarex.remoteyun.adapter.CourseSubSortAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.CourseSort;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesortSubFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 下级课程分类listview
	 * */
	ListView sortListView;
	/**
	 * 数据源
	 * */
	List<CourseSort> allLists = new ArrayList<CourseSort>();
	/**
	 * 下级课程分类适配器
	 * */
	CourseSubSortAdapter adapter;
	CourseSort courseSort = new CourseSort();
	/**
	 * 圈圈
	 * */
	ProgressBar progressBar;
	TextView progressTitle;
	View progressView, view;
	/**
	 * 刷新提示
	 * */
	RelativeLayout reloadLayout;
	TextView reloadText;
	String userId;
	/**
	 * Starts null and is set only by the refresh broadcast, so a reload tap before any broadcast
	 * sends no client id.
	 */
	String defaultClientID;
	CourseSubSortRefresh refresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getStringSharePreferences("settings", "userid");
		// An empty saved id is sent as "0" instead. The equals call assumes the preference value
		// is not null.
		if (userId.equals("")) {
			userId = "0";
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvarex.testpager.fresh");
		refresh = new CourseSubSortRefresh();
		// Registered here and removed in onDestroy, so broadcasts are also handled while the
		// fragment is paused.
		this.getActivity().registerReceiver(refresh, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_course_sub_sort, null, false);
		initView();
		return view;
	}

	private void initView() {
		sortListView = (ListView) view.findViewById(R.id.listview_fragment_course_sort);
		progressView = view.findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
	}

	/**
	 * The status mapping differs from the customer screen. "100" posts 1000, "200" posts 1001 and
	 * "-100" posts 1002. Any other status, bad JSON or an empty reply posts 2001, which shows the
	 * same network message as having no connection.
	 */
	private void sendGetCourseClassesListReq() {
		if (isConnNet(this)) {
			new Thread() {

				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(userId, defaultClientID, "android")));
					String resultString = HttpPostHelper.download("getCourseClassesList", params);
					if (!StringHelper.isNullOrEmpty(resultString)) {
						try {
							JSONObject jsonObject = new JSONObject(resultString);
							String codeString = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(codeString) && codeString.equals("100")) {
								allLists = courseSort.toParseList(resultString);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(codeString) && codeString.equals("200")) {
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(codeString) && codeString.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(2001);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2001);
						}
					} else {
						handler.sendEmptyMessage(2001);
					}
				};
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}

	}

	private String initParams(String userId, String customerId, String mobileType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("customerId", customerId);
			jsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has left its activity are dropped, and the
			// spinner is left as it was.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				if (allLists != null && allLists.size() > 0) {
					showSuccessView();
				} else {
					if (allLists.size() > 0) {
						sortListView.setVisibility(View.VISIBLE);
						showToast("没有更多数据");
					} else {
						sortListView.setVisibility(View.GONE);
						showNoData("亲~暂时没有分类信息哦~~");
					}
				}
				break;

			case 1001:
				showNoDataView();
				break;
			case 1002:
				if (allLists.size() > 0) {
					sortListView.setVisibility(View.VISIBLE);
					showToast("完咯，出异常啦~");
				} else {
					sortListView.setVisibility(View.GONE);
					showNoData("异常啦，点击加载试试");
				}
				break;
			case 2001:
				if (allLists.size() > 0) {
					sortListView.setVisibility(View.VISIBLE);
					showToast("网络不是很好，请亲稍后再试");
				} else {
					sortListView.setVisibility(View.GONE);
					showNoData("亲，网络不是很好，点击后重试");
				}
				break;
			}
			progressView.setVisibility(View.GONE);
		}

	};

	private void showNoDataView() {
		if (allLists != null && allLists.size() > 0) {
			sortListView.setVisibility(View.VISIBLE);
			showToast("没有更多数据!");
		} else {
			sortListView.setVisibility(View.GONE);
			showNoData("亲~暂时没有分类信息哦~");
		}
	}

	/**
	 * The first success builds the adapter. Later successes give it the new list object, since
	 * parsing replaces allLists. The adapter is reattached if onCreateView made a new list view
	 * that does not hold it yet.
	 */
	private void showSuccessView() {
		sortListView.setVisibility(View.VISIBLE);
		if (adapter == null) {
			if (getActivity() != null) {
				adapter = new CourseSubSortAdapter(getActivity(), allLists);
				sortListView.setAdapter(adapter);
				sortListView.setOnItemClickListener(this);
			}
		} else {
			adapter.setList(allLists);
			adapter.notifyDataSetChanged();
			if (sortListView.getAdapter() != adapter) {
				sortListView.setAdapter(adapter);
				sortListView.setOnItemClickListener(this);
			}
		}

	}

	private void showNoData(String text) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			if (allLists != null) {
				allLists.clear();
			}
			reloadLayout.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			sendGetCourseClassesListReq();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the fragment.
		this.getActivity().unregisterReceiver(refresh);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume, so a user change since onCreate is used by the next request.
		userId = getStringSharePreferences("settings", "userid");
		if (userId.equals("")) {
			userId = "0";
		}
		// The analytics page start here is paired with the page end in onPause.
		MobclickAgent.onPageStart("课程分类子界面fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("课程分类子界面fragment");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("classId", allLists.get(position).getClassId());
		bundle.putString("className", allLists.get(position).getClassName());
		// The child categories come from the parsed row. A non-empty list is passed as
		// Serializable, which needs the list's runtime class to be serializable, or the cast
		// throws.
		List<CourseSort> sonLists = allLists.get(position).getSonList();
		if (sonLists != null && sonLists.size() > 0) {
			bundle.putSerializable("sonList", (Serializable) sonLists);
			bundle.putString("title", allLists.get(position).getClassName());
			openActivity(CourseSonSortActivity.class, bundle);
		} else {
			openActivity(CourseSortSubActivity.class, bundle);
		}
	}

	/**
	 * Reacts to the client-change broadcast. With data, it swaps the client id and reloads.
	 * Without data, it empties the screen and shows the prompt without making a request.
	 */
	class CourseSubSortRefresh extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixvarex.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData", false);
				if (isHave) {
					// The new client id is stored before the request, so the request is made for
					// the client that was just announced.
					defaultClientID = intent.getStringExtra("clientid");
					// The previous client's rows are cleared and the adapter is notified at once,
					// so they don't stay on screen while loading.
					if (allLists != null) {
						allLists.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					reloadLayout.setVisibility(View.GONE);
					progressView.setVisibility(View.VISIBLE);
					sendGetCourseClassesListReq();
				} else {
					// In this branch the spinner's visibility is not changed.
					if (allLists != null) {
						allLists.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					sortListView.setVisibility(View.GONE);
					showNoData("暂无分类信息");
				}

			}
		}

	}
}
