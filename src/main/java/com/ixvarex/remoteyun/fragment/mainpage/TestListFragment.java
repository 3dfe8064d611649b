/*
 * Shows a list of test papers that the server returns for a client id, which arrives in a refresh
 * broadcast. The broadcast receiver clears the old lists, stores the id and starts
 * `sendGetPaperList`. That method posts a JSON request on a worker thread and reports the outcome
 * to `handler` as a message code. On success the handler copies paper names and question counts
 * into two index-aligned lists. It then attaches `TestAdapter` and wires row clicks to a login
 * check and a certification check, which lead to `SimulationMainActivity`. Tapping the reload area
 * repeats the fetch with the stored client id.
 */
package com.ixvarex.remoteyun.fragment.mainpage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.LoginActivity;
import com.ixvarex.remoteyun.activity.SimulationMainActivity;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.TestPager;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 仿真模拟窗口
 */
public class TestListFragment extends BaseFragment implements OnClickListener {

	List<String> testLists = null;
	ListView listView;
	TestAdapter adapter;
	LayoutInflater mInflater;

	/**
	 * Used only as a parser: `toParseList` is called on it to turn the raw response into
	 * `allTestPagers`.
	 */
	TestPager testPager = new TestPager();
	// 定义试卷集合
	List<TestPager> allTestPagers = new ArrayList<TestPager>();
	// 定义试卷名称与试题集合
	List<String> pagerNames = new ArrayList<String>();
	/**
	 * Kept index-aligned with `pagerNames` and `allTestPagers`, so row i's name, count and paper
	 * all come from entry i.
	 */
	List<String> pagerNumbers = new ArrayList<String>();
	/**
	 * Comes from the broadcast's "clientid" extra. It is sent as the request's typeId and passed
	 * to the simulation screen as "client_id".
	 */
	String defaultClientID;

	View view;

	View progressView;
	RelativeLayout reloadLayout;
	TextView reloadText;

	TextView noCertificationText;

	/**
	 * Registered in `onCreate` and unregistered in `onDestroy`, so both calls go through the same
	 * activity.
	 */
	TestPagerRefresh refresh;

	Dialog loginDialog;
	View loginDialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvarex.testpager.fresh");
		refresh = new TestPagerRefresh();
		getActivity().registerReceiver(refresh, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;

		// Starting state before any broadcast: list hidden, progress hidden, and the reload area
		// visible with a network-problem message.
		view = inflater.inflate(R.layout.fragment_test_list, null, false);

		noCertificationText = (TextView) view.findViewById(R.id.textview_);
		listView = (ListView) view
				.findViewById(R.id.listview_fragment_test_lists);
		listView.setVisibility(View.GONE);
		progressView = view.findViewById(R.id.error_layout);
		progressView.setVisibility(View.GONE);
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText("网络不是很好，请稍后再试");
		initLoginDialog();
		return view;
	}

	/**
	 * Builds a full-screen-width dialog from the buy-course layout with login text. Both buttons
	 * are routed to `onClick`, and back-press and outside taps cannot close it.
	 */
	private void initLoginDialog() {
		loginDialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_buy_course, null, false);
		TextView dialog_price = (TextView) loginDialogView
				.findViewById(R.id.dialog_price);
		dialog_price.setText("您未登录\n快去登录吧！");

		Button dialogConfirm = (Button) loginDialogView
				.findViewById(R.id.btn_dialog_buy_confirm);
		dialogConfirm.setOnClickListener(this);

		Button dialogCancel = (Button) loginDialogView
				.findViewById(R.id.btn_dialog_buy_cancel);
		dialogCancel.setOnClickListener(this);

		loginDialog = new Dialog(getActivity(), R.style.dialog);
		loginDialog.setContentView(loginDialogView);
		loginDialog.setCancelable(false);
		loginDialog.setCanceledOnTouchOutside(false);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度

		android.view.WindowManager.LayoutParams p = loginDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		loginDialog.getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * 请求试卷列表，结果通过 handler 通知
	 */
	private void sendGetPaperList() {
		// Without a connection, code 2001 is sent straight from the calling thread. Otherwise the
		// request runs on a new thread, and results return only through `handler` codes.
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The whole request is one form field, "params", holding the JSON string from
					// `initParams` with type "0".
					params.add(new BasicNameValuePair("params", initParams("0",
							defaultClientID, "android")));
					String result = HttpPostHelper
							.download("getPaperList", params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject obj = new JSONObject(result);
							String code = obj.optString("status");
							// Status mapping: "100" parses and sends 1000; "200" sends 1001 (no
							// data); "-100" sends 1002. A missing or other status, bad JSON or an
							// empty body all send 2001.
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								// Assigned before message 1000 is sent, so the handler reads the
								// freshly parsed list.
								allTestPagers = testPager.toParseList(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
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

				}
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}

	}

	/**
	 * Builds the request JSON. For example, ("0", "abc", "android") gives
	 * {"type":"0","typeId":"abc","mobileType":"android"}. With org.json, a null typeId drops that
	 * key rather than storing null.
	 */
	private String initParams(String type, String typeId, String mobileType) {
		String params;
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", type);
			obj.put("typeId", typeId);
			obj.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params = obj.toString();
		return params;
	}

	private void initDatas() {
		testLists = new ArrayList<String>();
		testLists.add("学好党史，做合格的共产党员");
		testLists.add("党员干部要树立正确的主导价值观");
		testLists.add("学会贯彻落实十七届五中全会精神");
	}

	/**
	 * Row count follows `pagerNames`. `getItem` returns the position itself, not a paper.
	 */
	class TestAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pagerNames.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its views in a `ViewHolder` tag only when there is no
			// recycled view; recycled rows reuse the cached lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listview_item_fragment_test_lists, null,
						false);
				holder = new ViewHolder();
				holder.rightLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_test_right);
				holder.rootLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_test_root);
				holder.testName = (TextView) convertView
						.findViewById(R.id.textview_test_name);
				holder.testQuestionNumber = (TextView) convertView
						.findViewById(R.id.textview_test_question_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row styling by position. The first row uses back02 at 12% of
			// `Constants.windowHeight`, middle rows use back_03 centered at 11%, and the last row
			// is restyled below. With windowHeight 1000 and three rows, the heights are 120, 110
			// and 125 px.
			if (position == 0) {
				if (pagerNames.size() == 1) {
					holder.rootLayout
							.setBackgroundResource(R.drawable.test_item_back04);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							(int) (Constants.windowHeight * 0.12));
					holder.rootLayout.setLayoutParams(params);
				} else {
					holder.rootLayout
							.setBackgroundResource(R.drawable.test_item_back02);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							(int) (Constants.windowHeight * 0.12));
					holder.rootLayout.setLayoutParams(params);
				}
			} else {
				holder.rootLayout.setBackgroundResource(R.drawable.test_item_back_03);
				holder.rootLayout.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						(int) (Constants.windowHeight * 0.11));
				holder.rootLayout.setLayoutParams(params);
			}
			// The last row overrides earlier styling: back at 12.5% when there are several rows. A
			// single row, first set to back04 at 120 px, ends up as back04 at 125 px here.
			if (position == pagerNames.size() - 1) {
				if (pagerNames.size() > 1) {
					holder.rootLayout
							.setBackgroundResource(R.drawable.test_item_back);
					holder.rootLayout.setGravity(Gravity.CENTER_VERTICAL);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							(int) (Constants.windowHeight * 0.125));
					holder.rootLayout.setLayoutParams(params);
				} else {
					holder.rootLayout.setBackgroundResource(R.drawable.test_item_back04);
					holder.rootLayout.setGravity(Gravity.CENTER_VERTICAL);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							(int) (Constants.windowHeight * 0.125));
					holder.rootLayout.setLayoutParams(params);
				}
			}
			holder.testName.setText(pagerNames.get(position));
			// Shows the count as 共N题, taking N from the same index in `pagerNumbers`.
			holder.testQuestionNumber.setText("共"
					+ pagerNumbers.get(position) + "题");
			return convertView;
		}
	}

	class ViewHolder {
		LinearLayout rightLayout, rootLayout;
		TextView testName, testQuestionNumber;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with `onPageEnd` in `onPause` so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart("测评fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("测评fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refresh);
	}

	Runnable run = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(3 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * When "isHaveData" is true, it clears the old data, takes the new client id and starts a
	 * fetch with the progress view shown. When false, it hides the list and shows the no-data
	 * text.
	 */
	class TestPagerRefresh extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixvarex.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData", false);
				if (isHave) {
					if (allTestPagers != null && allTestPagers.size() > 0)
						allTestPagers.clear();
					if (pagerNames != null && pagerNames.size() > 0)
						pagerNames.clear();
					if (pagerNumbers != null && pagerNumbers.size() > 0)
						pagerNumbers.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();

					// Must be stored before `sendGetPaperList`, because the worker thread reads
					// `defaultClientID` when it builds the request.
					defaultClientID = intent.getStringExtra("clientid");
					listView.setVisibility(View.VISIBLE);
					noCertificationText.setVisibility(View.GONE);
					progressView.setVisibility(View.VISIBLE);
					sendGetPaperList();
				} else {
					listView.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
					showNoData("没有找到数据");
				}

			}
		}

	}

	/**
	 * 处理试卷列表请求的结果
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Once the fragment is detached, the message is dropped without touching any views.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				pagerNames.clear();
				pagerNumbers.clear();
				// Rebuilds both display lists from the parsed papers so that they stay aligned
				// with `allTestPagers`.
				for (int i = 0; i < allTestPagers.size(); i++) {
					pagerNames.add(allTestPagers.get(i).getPaperName());
					pagerNumbers.add(allTestPagers.get(i).getQuestionNumber());
				}
				adapter = new TestAdapter();
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				// Publishes the same list object through `Constants` for other screens to read.
				Constants.allTestPagers = allTestPagers;
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A click first requires a stored "userid", otherwise it opens login. It
						// then requires "isCertification" to be true, otherwise it shows a toast.
						// Only then does it pass the clicked paper's fields to the simulation
						// screen.
						if (StringHelper.isNullOrEmpty(getStringSharePreferences(
								"settings", "userid"))) {
							showToast("请先登录~");
							openActivity(LoginActivity.class);
						} else {
							boolean isCert = getBooleanSharePreferences(
									"settings", "isCertification");
							if (!isCert) {
								// 尚未进行认证
								Toast.makeText(
										getActivity(),
										"您暂时没有权限答题哟~",
										Toast.LENGTH_LONG).show();
							} else {
								// 跳转到仿真模拟
								Intent intent1 = new Intent(getActivity(),
										SimulationMainActivity.class);
								intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent1.putExtra("flag", 1);
								intent1.putExtra("testpager_id",
										allTestPagers.get(position).getPaperId());
								intent1.putExtra("client_id", defaultClientID);
								intent1.putExtra("questionNumber",
										allTestPagers.get(position).getQuestionNumber());
								intent1.putExtra("completeTime",
										allTestPagers.get(position).getCompleteTime());
								intent1.putExtra("paperName",
										pagerNames.get(position));
								intent1.putExtra("standardScore",
										allTestPagers.get(position).getStandardScore());
								intent1.putExtra("qualifiedScore",
										allTestPagers.get(position).getQualifiedScore());
								intent1.putExtra("paperDescribe",
										allTestPagers.get(position).getPaperDescribe());
								intent1.putExtra("paperNum", 
										allTestPagers.get(position).getPaperNum());
								getActivity().startActivity(intent1);
							}
						}

					}
				});
				reloadLayout.setVisibility(View.GONE);
				break;
			case 1001:
				showNoData("没有找到数据");
				break;
			case 1002:
				showNoData("试卷返回异常，点击重新加载");
				break;
			case 2001:
				showNoData("网络不是很好，点击重新加载");
				break;
			}
			// Runs after every code, including unknown ones, so the progress view is always hidden
			// once a result is handled.
			progressView.setVisibility(View.GONE);
		};
	};

	/**
	 * Shows the reload area with a message. Because the area is clickable, the text doubles as a
	 * retry prompt.
	 */
	public void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// 重新加载
			if (!StringHelper.isNullOrEmpty(getStringSharePreferences(
					"settings", "customerId"))){
				if (allTestPagers != null && allTestPagers.size() > 0)
					allTestPagers.clear();
				if (pagerNames != null && pagerNames.size() > 0)
					pagerNames.clear();
				if (pagerNumbers != null && pagerNumbers.size() > 0)
					pagerNumbers.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendGetPaperList();
			}
			break;
		case R.id.btn_dialog_buy_cancel:
			loginDialog.dismiss();
			break;
		// Confirm closes the dialog and sends the user to the login screen; cancel only closes it.
		case R.id.btn_dialog_buy_confirm:
			loginDialog.dismiss();
			showToast("请先登录~");
			openActivity(LoginActivity.class);
			break;
		}
	}
}
