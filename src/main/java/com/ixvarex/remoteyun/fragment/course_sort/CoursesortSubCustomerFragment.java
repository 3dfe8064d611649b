/*
 * Shows the course subcategories for one customer, whose id comes from the "customerId" argument.
 * onCreateView inflates the layout, wires the spinner and reload views and starts a request at
 * once. A worker thread reports the outcome to the handler as a code (1000, 1001, 1002 or 2001).
 * The handler then chooses between showing the rows, a toast or the reload prompt, and always
 * hides the spinner. The shared allLists field is written by the worker and read by the handler,
 * the adapter and the row click.
 */
package com.ixvarex.remoteyun.fragment.course_sort;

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
import com.ixvarex.remoteyun.activity.CourseSortSubActivity;
import com.ixvarex.remoteyun.adapter.CourseSubSortAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.CourseSort;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按客户加载的课程分类界面
 * */
public class CoursesortSubCustomerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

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
	/**
	 * Used only as a parser: its toParseList turns the whole response string into the new contents
	 * of allLists.
	 */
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
	 * The customer id read from the arguments; it is sent with userId in every request.
	 */
	String defaultClientID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getStringSharePreferences("settings", "userid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_course_sub_sort, null, false);
		// The arguments must be present and hold "customerId", because it is read here before the
		// first request is sent.
		defaultClientID = getArguments().getString("customerId");
		initView();
		sendGetCourseClassesListReq();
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
	 * With no network, 2001 is posted straight away. Otherwise a new thread posts the params and
	 * reads "status" from the reply. "100" parses the rows and posts 1000, and "200" posts 1001.
	 * Any other status, an empty reply or bad JSON posts 1002.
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
								// allLists is replaced by a new list on the worker thread before
								// the message is sent, so the handler already sees the parsed
								// rows.
								allLists = courseSort.toParseList(resultString);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(codeString) && codeString.equals("200")) {
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(codeString) && codeString.equals("-100")) {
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
	 * Builds the single "params" value as a JSON string with the keys userId, customerId and
	 * mobileType. A put failure is only logged, so the string may lack a key.
	 */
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

	/**
	 * Every branch ends by hiding the spinner, so a reply of any kind ends the loading state.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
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
				// On failure, rows already on screen stay and only a toast appears. With no rows,
				// the list is hidden and the reload prompt asks for a tap.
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

	/**
	 * Handles status "200" with the same split: a toast if rows exist, otherwise the
	 * empty-category prompt.
	 */
	private void showNoDataView() {
		if (allLists != null && allLists.size() > 0) {
			sortListView.setVisibility(View.VISIBLE);
			showToast("没有更多数据!");
		} else {
			sortListView.setVisibility(View.GONE);
			showNoData("亲~暂时没有分类信息哦~");
		}
	}

	private void showSuccessView() {
		sortListView.setVisibility(View.VISIBLE);
		// The adapter is rebuilt on each success while attached to an activity, because the list
		// is replaced and the view may be new. Otherwise the existing adapter is notified.
		if (getActivity() != null) {
			adapter = new CourseSubSortAdapter(getActivity(), allLists);
			sortListView.setAdapter(adapter);
			sortListView.setOnItemClickListener(this);
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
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
			// Clearing first means a failed retry falls into the branch that shows the reload
			// prompt rather than a toast over old rows.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// position indexes allLists directly, which matches the rows only while the adapter holds
		// this same list.
		bundle.putString("classId", allLists.get(position).getClassId());
		bundle.putString("className", allLists.get(position).getClassName());
		openActivity(CourseSortSubActivity.class, bundle);
	}

}
