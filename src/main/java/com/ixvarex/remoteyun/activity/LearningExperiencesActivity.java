/*
 * Shows a paged, pull-to-refresh list of the user's learning notes and lets the user post, edit,
 * delete and share them. Page fetches and posts run on background threads and report back only
 * through integer message codes to the main-thread handler. The handler merges each fetched page
 * into allExperiences, swaps between the list header and the standalone compose layout, and then
 * always releases the progress view, dialog and pull state. pageNo, isRerensh and temExperiences
 * are shared between those threads and the refresh, load-more and click callbacks. Edit and delete
 * are blocking calls that return a status code.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.YtCore;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;
import cn.bidaround.ytcore.util.YtToast;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.LearningExperiencesAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.LearningExperience;
import com.ixvarex.remoteyun.widget.toast.MyToast;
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

/**
 * @category 学习心得
 */
public class LearningExperiencesActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Remote image attached to every share built by initShareData.
	 */
	private static final String IMAGEURL = "http://img.zdnet.com.cn/3/522/liIXvDSkAeXKA.jpg?rand=104";
	/**
	 * Handler message codes for posting; they share the handler's switch with the load codes, so
	 * they must stay distinct from 1000, 1001, 1002 and 1004.
	 */
	public final int PUBLISH_SUCCESS = 1;// 发表成功
	public final int PUBLISH_FAILED = 0;// 发表失败
	public final int DELETE_SUCCESS = 2;
	public final int DELETE_FAILED = -1;
	LayoutInflater mInflater;
	View headerView;
	XListView experiencesListView;
	LearningExperiencesAdapter adapter;
	/**
	 * Backing list handed once to the adapter; pages are appended to or cleared from this same
	 * list so the adapter sees them after notifyDataSetChanged.
	 */
	List<LearningExperience> allExperiences = new ArrayList<LearningExperience>();// 所有数据
	/**
	 * Page last parsed by the background thread; a non-empty value makes the next fetch ask for
	 * pageNo + 1, so every refresh path clears it to re-request the current page.
	 */
	List<LearningExperience> temExperiences = new ArrayList<LearningExperience>();// 当前获取到的数据
	private TextView mTopTitleText = null;
	/**
	 * When true, the next successful page replaces allExperiences instead of being appended to it.
	 */
	boolean isRerensh = false;
	/**
	 * Last page number the server answered with status 100 or 200; other answers leave it
	 * unchanged.
	 */
	int pageNo = 1;
	LearningExperience experience;
	RelativeLayout reloadLayout;
	TextView reloadText;
	Bundle bundle;
	String customID;
	String userID;
	String learnId;
	View progressView;
	ConnectivityManager con;
	EditText learnExCon;
	String learnInfo;
	boolean isFirstLoad = true;
	ProgressBar progressBar;
	TextView progressTitle;
	Button saveBtn;
	MyToast myToast;
	private boolean usePointSys = false;// 是否使用积分系统，true:使用，false:不使用
	private boolean isShowSharePop = false;// 是否显示分享菜单，true:显示，false:不显示
	YtCore ytCore;
	TextView dateTimeText = null;// 列表头部发表区的日期时间
	TextView backupDateText = null;// 后台默认的日期时间
	RelativeLayout backupLayout = null;
	Button backupSaveBtn = null;
	CheckBox backupCheck = null;
	EditText backupEditContent = null;
	/**
	 * Day-only pattern created in initView and read by initWriteLearnExView and initShareData, so
	 * initView must run before either.
	 */
	SimpleDateFormat format;
	CheckBox checkBox;
	/**
	 * Tracks whether headerView is attached, so the header is added at most once however many
	 * pages arrive.
	 */
	boolean isAddHeadView = false;

	/** 无数据时移除列表头部并显示默认发表布局 **/
	public void setListViewState() {
		experiencesListView.removeHeaderView(headerView);
		backupDateText.setVisibility(View.VISIBLE);
		backupLayout.setVisibility(View.VISIBLE);
		// The adapter must already exist here; only showSuccessView creates it.
		if (adapter.getCount() == 0) {
			experiencesListView.setFootViewVisible(false);
		}
		// Cleared so the next non-empty page attaches the header again.
		isAddHeadView = false;
	}

	public void setDialogDismiss() {
		dismissLoadingDialog();
	}

	public void setDialogShow() {
		showLoadingDialog("修改中，请稍后...");
	}

	/** 重新加载第一页数据 **/
	public void accessFirstData() {
		// Clearing temExperiences makes sendGetLearnExReq request page 1 rather than page 2, and
		// isRerensh makes the handler replace the list instead of appending.
		pageNo = 1;
		isRerensh = true;
		temExperiences.clear();
		sendGetLearnExReq();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		// initView must come first: it inflates headerView and creates format, both used by
		// initWriteLearnExView.
		initView();
		myToast = MyToast.getInstance();
		ytCore = YtCore.getInstance();
		experience = new LearningExperience();
		initWriteLearnExView();
		// Without a saved user id no request is sent, so a message is posted to the handler,
		// which hides the progress view made visible in initView.
		if (!StringHelper.isNullOrEmpty(userID)) {
			sendGetLearnExReq();
		} else {
			showToast("您未登录,请先登录");
			handler.sendEmptyMessage(1002);
		}
	}

	/** 初始化UI **/
	private void initView() {
		// Any extras bundle wins, even one without a customid entry; only when there are no extras
		// at all is the stored customerId used. userID always comes from preferences.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			customID = bundle.getString("customid");
		} else {
			customID = getStringSharePreferences("settings", "customerId");
		}
		userID = getStringSharePreferences("settings", "userid");
		setContentView(R.layout.activity_learning_experiences);
		mInflater = LayoutInflater.from(this);
		// Inflated detached; it becomes a list header only when the first non-empty page arrives.
		headerView = mInflater.inflate(R.layout.include_write_learning_experience, null, false);
		con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);// 获取网络服务
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("学习心得");

		backupDateText = (TextView) findViewById(R.id.textview_back_learn_ex_date);
		backupLayout = (RelativeLayout) findViewById(R.id.layout_back_learning_ex_write);
		backupSaveBtn = (Button) findViewById(R.id.btn_back_learn_ex_edit_save);
		backupEditContent = (EditText) findViewById(R.id.edittext_back_learn_ex_content);
		backupCheck = (CheckBox) findViewById(R.id.checkbox_back);
		backupSaveBtn.setOnClickListener(this);
		experiencesListView = (XListView) findViewById(R.id.listview_activity_learning_experiences);
		experiencesListView.setPullLoadEnable(true);
		experiencesListView.setXListViewListener(this);

		backupDateText = (TextView) findViewById(R.id.textview_back_learn_ex_date);
		format = new SimpleDateFormat("yyyy-MM-dd");
		// The standalone compose layout, used while the list is empty, shows today's date.
		backupDateText.setText(format.format(System.currentTimeMillis()));

		progressView = findViewById(R.id.error_layout);
		// Starts visible and is hidden by the handler after whatever message the first request
		// queues.
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
	}

	private void initWriteLearnExView() {
		learnExCon = (EditText) headerView.findViewById(R.id.edittext_learn_ex_content);
		saveBtn = (Button) headerView.findViewById(R.id.btn_learn_ex_edit_save);
		checkBox = (CheckBox) headerView.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(this);
		saveBtn.setOnClickListener(this);
		dateTimeText = (TextView) headerView.findViewById(R.id.textview_include_learn_ex_date);
		dateTimeText.setText(format.format(System.currentTimeMillis()));
	}

	/** 加载数据 **/
	private void sendGetLearnExReq() {
		if (isConnNet(this)) {// 连网
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Example: after a refresh pageNo is 1 and temExperiences is empty, so page 1
					// is requested; once that page is parsed, temExperiences is non-empty and the
					// next load-more requests 2, which becomes pageNo only if the server answers
					// 100 or 200.
					int requestPage = pageNo;
					if (null != temExperiences && temExperiences.size() > 0) {
						requestPage = pageNo + 1;
					}
					params.add(new BasicNameValuePair("params", initParams(userID, customID, requestPage, "android")));
					String result = HttpPostHelper.download("getLearningList", params);
					if (!StringHelper.isNullOrEmpty(result)) {// 数据加载完毕
						try {
							JSONObject object = new JSONObject(result);
							String code = object.optString("status");
							// Status 100 carries rows, so the parsed list replaces temExperiences
							// and 1000 is queued. Status 200 means no rows: the page number still
							// advances and temExperiences is emptied, so a later load-more asks
							// for that same page again. -100, any other status, bad JSON or an
							// empty body all queue 1002.
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								pageNo = requestPage;
								if (temExperiences != null) {
									temExperiences.clear();
								}
								temExperiences = experience.toParseList(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								pageNo = requestPage;
								if (temExperiences != null) {
									temExperiences.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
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
				}

			}.start();
		} else {
			// Without a connection nothing is sent and 1004 is queued at once from the calling
			// thread.
			handler.sendEmptyMessage(1004);
		}
	}

	/** 填充 **/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// A 1000 whose parse result is empty counts as no more data when rows are already
				// shown, and otherwise as the empty state.
				if (temExperiences != null && temExperiences.size() > 0) {
					if (isRerensh) {
						allExperiences.clear();// 解决下拉刷新重复添加的问题
						isRerensh = false;
					}
					// Rows exist, so the standalone compose layout gives way to the list header.
					backupDateText.setVisibility(View.GONE);
					backupLayout.setVisibility(View.GONE);
					allExperiences.addAll(temExperiences);
					if (!isAddHeadView) {
						experiencesListView.addHeaderView(headerView);
						dateTimeText.setText(format.format(System.currentTimeMillis()));
						isAddHeadView = true;
					}
					showSuccessView();
				} else {
					if (allExperiences.size() > 0) {
						showToast("没有更多数据");
					} else {
						experiencesListView.removeHeaderView(headerView);
						backupDateText.setVisibility(View.VISIBLE);
						backupLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 1001:
				// 1001, 1002 and 1004 only toast when rows are already on screen; with an empty
				// list they show the standalone compose layout so the user can still post.
				if (allExperiences.size() > 0) {
					showToast("没有更多数据");
				} else {
					allExperiences.clear();
					backupDateText.setVisibility(View.VISIBLE);
					backupLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 1002:
				if (allExperiences.size() > 0) {
					showToast("数据异常，请稍后再试");
				} else {
					experiencesListView.removeHeaderView(headerView);
					backupDateText.setVisibility(View.VISIBLE);
					backupLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 1004:
				if (allExperiences.size() > 0) {
					showToast("网络不是很好，请稍后再试");
				} else {
					experiencesListView.removeHeaderView(headerView);
					backupDateText.setVisibility(View.VISIBLE);
					backupLayout.setVisibility(View.VISIBLE);
				}
				break;
			case PUBLISH_FAILED:// 发表失败
				showToast("发表失败");
				break;
			// After a post the list is reloaded and, if either share box is ticked, the posted
			// text goes to QZone; only the standalone box is unticked afterwards.
			case PUBLISH_SUCCESS:// 发表成功
				showToast("发表成功");
				learnExCon.setText("");
				backupEditContent.setText("");
				backupEditContent.setHint("记录您学习后的收获和感悟");
				learnExCon.setHint("记录您学习后的收获和感悟");
				// onClick already reset pageNo, isRerensh and temExperiences before posting, so
				// this fetch asks for page 1 and replaces the list.
				sendGetLearnExReq();
				isRerensh = true;
				if (checkBox.isChecked()) {
					initShare(learnInfo);
				}
				if (backupCheck.isChecked()) {
					initShare(learnInfo);
					backupCheck.setChecked(false);
				}
				break;
			default:
				break;
			}
			// Runs after every message, publish results included, so the progress view, loading
			// dialog, the pull locks set in onRefresh and onLoadMore, and the refresh and load
			// spinners are always released.
			progressView.setVisibility(View.GONE);
			dismissLoadingDialog();
			experiencesListView.setPullRefreshEnable(true);
			experiencesListView.setPullLoadEnable(true);
			onLoad();
		}
	};

	/** 设置请求参数 **/
	private String initParams(String userId, String customId, int pageNo, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			// The result is sent as the single "params" form field; a null userId or customId
			// makes put drop that key rather than fail.
			object.put("userId", userId);
			object.put("customerId", customId);
			object.put("pageNo", pageNo);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public void finishActivity(View view) {
		this.finish();
		// The custom exit animation is applied right after finish.
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	private void showSuccessView() {
		// Built once over allExperiences; later pages reach it through that shared list and
		// notifyDataSetChanged.
		if (null == adapter) {
			adapter = new LearningExperiencesAdapter(this, allExperiences, con);
			experiencesListView.setAdapter(adapter);
			dismissLoadingDialog();
		} else {
			adapter.notifyDataSetChanged();
		}
		// With 7 rows the load-more footer is hidden; with 10 or more it is shown.
		if (adapter.getCount() < 10) {
			experiencesListView.setFootViewVisible(false);
		} else {
			experiencesListView.setFootViewVisible(true);
		}
	}

	private void showNoData(String message) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(message);
	}

	/** 停止刷新和加载，并更新刷新时间 **/
	private void onLoad() {
		experiencesListView.stopRefresh();
		experiencesListView.stopLoadMore();
		// A new minute-level formatter, unlike the day-only format field, stamps the list's last
		// refresh time.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		experiencesListView.setRefreshTime(mSimpleDateFormat.format(new Date()));
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		isRerensh = true;
		temExperiences.clear();
		sendGetLearnExReq();
		// Both pull gestures stay off until the handler runs, so refresh and load-more do not
		// overlap through the list.
		experiencesListView.setPullRefreshEnable(false);
		experiencesListView.setPullLoadEnable(false);
	}

	@Override
	public void onLoadMore() {
		// temExperiences is left as is, so a non-empty last page makes this request the next page
		// number.
		sendGetLearnExReq();
		experiencesListView.setPullLoadEnable(false);
		experiencesListView.setPullRefreshEnable(false);
		isRerensh = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			// The reload prompt is swapped for the progress view, which the handler hides again
			// after the fetch.
			reloadLayout.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			sendGetLearnExReq();
			break;
		case R.id.btn_back_learn_ex_edit_save:
			// Both save buttons reset paging before posting so the reload after PUBLISH_SUCCESS
			// starts from page 1; the text is sent as typed, even when empty.
			learnInfo = backupEditContent.getText().toString();
			pageNo = 1;
			isRerensh = true;
			temExperiences.clear();
			sendWriteLearnEx();
			break;
		case R.id.btn_learn_ex_edit_save:
			learnInfo = learnExCon.getText().toString();
			pageNo = 1;
			isRerensh = true;
			temExperiences.clear();
			sendWriteLearnEx();
			break;
		default:
			break;
		}
	}

	/** 写心得 **/
	private void sendWriteLearnEx() {
		if (isConnNet(this)) {
			// Shown only on the connected path; the handler dismisses it whatever result arrives.
			showLoadingDialog("发表中，请稍后...");
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Same endpoint and fields as sendEditExperience, but with an empty
					// learningId.
					params.add(new BasicNameValuePair("params", initPublishParams(userID, customID, learnInfo, "", "android")));
					String result = HttpPostHelper.download("sendSaveLearning", params);
					if (!StringHelper.isNullOrEmpty(result)) {// 数据加载完毕
						try {
							JSONObject object = new JSONObject(result);
							String code = object.optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								handler.sendEmptyMessage(PUBLISH_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								handler.sendEmptyMessage(PUBLISH_FAILED);
							} else {
								handler.sendEmptyMessage(PUBLISH_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(PUBLISH_FAILED);
						}
					} else {
						handler.sendEmptyMessage(PUBLISH_FAILED);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(1004);
		}
	}

	/**
	 * 设置发表学习心得的参数
	 * @param userId
	 * @param customId
	 * @param content
	 * @param learningID
	 * @param mobileType
	 * @return
	 */
	private String initPublishParams(String userId, String customId, String content, String learningID, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("customerId", customId);
			object.put("learnInfo", content);
			object.put("learningId", learningID);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/** 删除 **/
	public int sendDeleteExperience(String learnID) {
		// Runs the request on the calling thread and blocks until it returns. Returns 100 on
		// success, -100 on server rejection, and 0 for no connection, an empty body, bad JSON or
		// any other status; no connection also queues 1004, and an empty body or bad JSON queue
		// 1002.
		learnId = learnID;
		int resultStatus = 0;
		if (isConnNet(this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("params", initDeleteParams(userID, customID, learnId, "android")));
			String result = HttpPostHelper.download("sendDelLearning", params);
			if (!StringHelper.isNullOrEmpty(result)) {// 数据加载完毕
				try {
					JSONObject object = new JSONObject(result);
					String code = object.optString("status");
					if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
						resultStatus = 100;
					} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
						resultStatus = -100;
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(1002);
				}
			} else {
				handler.sendEmptyMessage(1002);
			}
		} else {
			handler.sendEmptyMessage(1004);
		}
		return resultStatus;
	}

	/** 设置请求删除接口参数 **/
	private String initDeleteParams(String userId, String customId, String learnID, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("customerId", customId);
			object.put("learningId", learnID);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/** 编辑 **/
	public int sendEditExperience(String learnID, String learnInfo) {
		// Blocking like sendDeleteExperience with the same 100, -100 and 0 results, but no
		// connection or an empty body returns 0 without queuing any message; only bad JSON queues
		// 1002.
		learnId = learnID;
		int resultStatus = 0;
		if (isConnNet(this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("params", initEditParams(userID, customID, learnInfo, learnId, "android")));
			String result = HttpPostHelper.download("sendSaveLearning", params);
			if (!StringHelper.isNullOrEmpty(result)) {// 数据加载完毕
				try {
					JSONObject object = new JSONObject(result);
					String code = object.optString("status");
					if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
						resultStatus = 100;
					} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
						resultStatus = -100;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
			}
		}
		return resultStatus;
	}

	/** 设置编辑接口的参数 **/
	private String initEditParams(String userId, String customId, String learnInfo, String learnID, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("customerId", customId);
			object.put("learnInfo", learnInfo);
			object.put("learningId", learnID);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Shares straight to QZone through YtCore; the template is built and given the listener but is
	 * not shown on this path.
	 */
	public void initShare(String content) {
		initShareData(content);
		initTemplate();
		ytCore.share(this, YtPlatform.PLATFORM_QZONE, listener, shareData);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	private ShareData shareData;
	private YtTemplate template;

	@SuppressLint("SimpleDateFormat")
	private void initShareData(String content) {
		shareData = new ShareData();
		shareData.setAppShare(false);
		shareData.setDescription("云课堂");
		shareData.setTitle("微课互联-学习心得");
		shareData.setText(content);
		shareData.setImage(1, IMAGEURL);
		shareData.setPublishTime(format.format(new Date()));
		shareData.setTargetId(String.valueOf(100));
		// The link target carries the app's version code as a query parameter.
		shareData.setTargetUrl(Constants.BRE_BASE_URL + "sys/about_AboutUsMessageApp.action?versionId=" + getVersionCode());
	}

	private void initTemplate() {
		// The points flag set here is also reapplied by showTemplate.
		template = new YtTemplate(this, 0, usePointSys);
		template.setShareData(shareData);
		template.addListeners(listener);
	}

	/**
	 * Needs initTemplate to have run, since template is null until then.
	 */
	private void showTemplate(int type) {
		template.setTemplateType(type);
		template.setHasAct(usePointSys);
		template.show();
	}

	/**
	 * Callbacks only report the share outcome through toasts and the log; none of them changes
	 * list or paging state.
	 */
	private YtShareListener listener = new YtShareListener() {

		@Override
		public void onSuccess(YtPlatform platform, String des) {
			myToast.showToast(LearningExperiencesActivity.this, "分享成功勒~", R.drawable.smile);
			Log.w("YouTui", platform.getName());
		}

		@Override
		public void onPreShare(YtPlatform platform) {
			// With the share menu turned off, any open template is closed before the share starts.
			if (!isShowSharePop) {
				YtTemplate.dismiss();
			}
			YtToast.showS(LearningExperiencesActivity.this, "正在分享...");
			Log.w("YouTui", platform.getName());
		}

		@Override
		public void onError(YtPlatform platform, String des) {
			myToast.showToast(LearningExperiencesActivity.this, "分享错误勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
			Log.w("YouTui", des);
		}

		@Override
		public void onCancel(YtPlatform platform) {
			myToast.showToast(LearningExperiencesActivity.this, "分享取消勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and is closed by the matching calls in onPause.
		MobclickAgent.onPageStart("学习心得");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("学习心得");
		MobclickAgent.onPause(this);
	}
}
