/*
 * Shows one news column as a paged list. sendNewsReq fetches a page on a background thread and
 * answers the handler with a code. The handler merges pages into allNews, advances pageNo, and on
 * failure shows a toast or the reload panel. Pull-down starts again at page 1 and replaces the
 * list, pull-up appends the next page, and tapping the reload panel retries.
 */
package com.ixvarex.remoteyun.fragment.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.NewsDetailActivity;
import com.ixvarex.remoteyun.adapter.NewsAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.News;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个资讯栏目（参数 columId）的资讯列表，分页，下拉刷新、上拉加载；点击打开资讯详情。
 * Handler codes: 1000 a page (msg.obj), 1001 no more data, 1002 bad reply, 2001 no network.
 */
public class NewsFragment extends BaseFragment {

	private String columId = "";
	/**
	 * Next page to request; starts at 1 and rises only after a page arrives.
	 */
	private int pageNo = 1;
	/**
	 * Set by pull-down so the next page replaces allNews rather than extending it; cleared after
	 * any reply.
	 */
	private boolean isRefresh = false;

	private PullToRefreshListView newsRefreshList;
	private View progressView;
	private RelativeLayout reloadLayout;
	private TextView reloadText;

	private List<News> allNews = new ArrayList<News>();
	private NewsAdapter adapter;

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment has left its activity; then the message is
			// dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				// The list is cleared only once new data is in hand, so a failed refresh keeps the
				// old items.
				if (isRefresh) {
					allNews.clear();
				}
				allNews.addAll((List<News>) msg.obj);
				// Example: after pages 1 and 2 have loaded, pageNo is 3 for the next pull-up.
				pageNo++;
				newsRefreshList.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case 1001:
				// With items shown, the end of the list is signalled and pull-up loading is turned
				// off; with none, the reload panel replaces the empty list.
				if (allNews.size() > 0) {
					showToast("没有更多数据");
					newsRefreshList.setHasMoreData(false);
				} else {
					showNoData("暂无资讯，点击重新加载");
				}
				break;
			case 1002:
				showFailure("数据异常，稍后请重新加载");
				break;
			case 2001:
				showFailure("网络不是很好，请稍后再试");
				break;
			default:
				break;
			}
			// Every reply, success or not, ends the spinner and both pull animations and stamps
			// the update time as month-day hour:minute.
			isRefresh = false;
			progressView.setVisibility(View.GONE);
			newsRefreshList.onPullDownRefreshComplete();
			newsRefreshList.onPullUpRefreshComplete();
			newsRefreshList.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wky_info_news, null, false);
		if (getArguments() != null) {
			columId = getArguments().getString("columId");
		}

		newsRefreshList = (PullToRefreshListView) view.findViewById(R.id.listview_fragment_wky_info_news);
		newsRefreshList.setPullLoadEnabled(true);
		newsRefreshList.setScrollLoadEnabled(false);
		adapter = new NewsAdapter(getActivity(), allNews, newsRefreshList);
		ListView listView = newsRefreshList.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions past the loaded data are ignored.
				if (position >= allNews.size()) {
					return;
				}
				News news = allNews.get(position);
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("informationId", news.getInformationId());
				intent.putExtra("informationBrief", news.getInformationContent());
				intent.putExtra("informationLogo", news.getInformationPhoto());
				startActivity(intent);
			}
		});
		newsRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset before the request so it asks for page 1; hasMoreData is restored in case
				// an earlier load turned it off.
				pageNo = 1;
				isRefresh = true;
				newsRefreshList.setHasMoreData(true);
				sendNewsReq();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				sendNewsReq();
			}
		});

		progressView = view.findViewById(R.id.error_layout);
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadLayout.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				sendNewsReq();
			}
		});

		sendNewsReq();
		return view;
	}

	/**
	 * If items are already loaded, they stay visible and only a toast appears; with nothing
	 * loaded, the full-screen reload panel shows the message.
	 */
	private void showFailure(String text) {
		if (allNews.size() > 0) {
			showToast(text);
		} else {
			showNoData(text);
		}
	}

	private void showNoData(String text) {
		newsRefreshList.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}

	private void sendNewsReq() {
		// With no connection, code 2001 is sent at once and no thread is started.
		if (!isConnNet(this)) {
			handler.sendEmptyMessage(2001);
			return;
		}
		// The page number is copied now, so a later reset of pageNo does not change this request.
		final int page = pageNo;
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params", initParams(page)));
				String result = HttpPostHelper.download("getInformationList", params);
				// An empty reply counts as a network failure, code 2001.
				if (StringHelper.isNullOrEmpty(result)) {
					handler.sendEmptyMessage(2001);
					return;
				}
				try {
					String status = new JSONObject(result).optString("status");
					// Status 100 carries a list: a null parse result is a bad reply and an empty
					// list means no more data. Status 200 also means no more data; any other
					// status, or JSON that does not parse, is a bad reply.
					if ("100".equals(status)) {
						List<News> news = new News().toParse(result);
						if (news == null) {
							handler.sendEmptyMessage(1002);
						} else if (news.size() > 0) {
							handler.obtainMessage(1000, news).sendToTarget();
						} else {
							handler.sendEmptyMessage(1001);
						}
					} else if ("200".equals(status)) {
						handler.sendEmptyMessage(1001);
					} else {
						handler.sendEmptyMessage(1002);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(1002);
				}
			}
		}.start();
	}

	private String initParams(int page) {
		// The request body is an object with columId, the page number and mobileType android.
		JSONObject object = new JSONObject();
		try {
			object.put("columId", columId);
			object.put("pageNo", page);
			object.put("mobileType", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
