/*
 * Shows one exam paper's details, passed in as Intent extras, with the user's avatar, name and
 * phone read from the "settings" preferences, and gates the start-test button by the allowed
 * attempt count. The "flag" extra picks the branch in onCreate that sets type, fills the paper
 * texts and publishes scores (and for flag 2 the task standard) into Constants for later screens.
 * On each resume a worker thread fetches the done-attempt count into donePaperNum, which onClick
 * compares with paperNum before opening SimulationTestActivity. Worker threads report server
 * status codes to the main-thread handler as message codes, and the handler turns them into toasts
 * or an action sheet of paper names.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.TestPager;
import com.ixvarex.remoteyun.widget.button.ActionSheet;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulationMainActivity extends BaseActivity implements View.OnClickListener,ActionSheet.OnActionSheetSelected , DialogInterface.OnCancelListener{
	Dialog dialog;
	TextView rightText;
	LayoutInflater mInflater;
	Spinner spinner;
	TextView textview_pager_num;
	Button dialogConfirm;
	ActionSheet sheet;
	TextView dialogText;
	TextView pagerNameText,pagerNumText,pagerScoresText;
	//加载图片
	DisplayImageOptions options;
	//试卷描述TextView
	private TextView paperDescribeText;
	//试卷描述View
	private View paperDescribeView;
	//头像
	private ImageView imageview_userimg;
	//用户手机号
	private TextView textview_userphone;
	/**
	 * Serves only as a parser: its toParseList turns a getPaperList response into the list stored
	 * in allTestPagers.
	 */
	TestPager testPager = new TestPager();
	List<TestPager> allTestPagers = new ArrayList<TestPager>();
	List<TestPager> temTestPagers = new ArrayList<TestPager>();
	boolean isRerensh = false;
	/**
	 * Request type for the paper list: "0" when flag is 1, "1" when flag is 0, and left at its
	 * initial "1" when flag is 2.
	 */
	public String  type = "1";
	/** 课件id **/
	private String courseWareID = "";
	/** 试卷id **/
	private String pagerID = "";
	private String pagerName = "";
	/** 题量 **/
	private String questionNumber = "";
	/** 完成时间 **/
	private String completeTime = "";
	/** 满分分值 **/
	private String standardScores = "";
	/** 合格分值 **/
	private String qualifiedScore = "";
	/** 允许答题次数 **/
	private String paperNum = "";
	
	/**
	 * Paper names for the action sheet; each 1000 message appends to this list without emptying it
	 * first.
	 */
	List<String> pagerNames = new ArrayList<String>();
	Intent mainIntent = null;
	/** 顶部标题 */
	private TextView mTopTitleText = null;
	TextView userNameText = null;
	private String customName = "";
	private String userPhoto = "";
	private String userPhone = "";
	private String userName = "";
	private String userId = "";
	/** 课件完成任务标准 **/
	private String subTaskStandard = "";
	//试卷描述
	private String paperDescribe = "";
	//已完成答题次数
	String donePaperNum ="";
	/**
	 * Preferences are read before initView because initView uses userPhoto, userName and
	 * userPhone, and initView must run before mainIntent is read because initView is what assigns
	 * it.
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simulation_main);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_head_portrait) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.menu_head_portrait) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.menu_head_portrait) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.displayer(new RoundedBitmapDisplayer(300)) // 设置成圆角图片
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象

		customName = this.getStringSharePreferences("settings","customerName");
		userPhoto = this.getStringSharePreferences("settings","userPhoto");
		userPhone = this.getStringSharePreferences("settings","userPhone");
		userName = this.getStringSharePreferences("settings","username");
		userId = this.getStringSharePreferences("settings","userid");
		initView();
		// A missing "flag" extra reads as 0, so such an Intent takes the flag-0 branch; any value
		// other than 0, 1 or 2 only sets Constants.curFlag and leaves the paper texts as the
		// layout has them.
		Constants.curFlag = mainIntent.getIntExtra("flag", 0);
		// The flag-1 and flag-0 branches differ only in the type they set.
		if (mainIntent.getIntExtra("flag", 0) == 1) {
			type = "0";
			pagerID = mainIntent.getStringExtra("testpager_id");
			pagerName = mainIntent.getStringExtra("paperName");
			questionNumber = mainIntent.getStringExtra("questionNumber");
			completeTime = mainIntent.getStringExtra("completeTime");
			standardScores = mainIntent.getStringExtra("standardScore");
			qualifiedScore = mainIntent.getStringExtra("qualifiedScore");
			paperDescribe = mainIntent.getStringExtra("paperDescribe");
			paperNum = mainIntent.getStringExtra("paperNum");
			// The attempts line is made visible only for a non-empty paperNum, though its text is
			// set in either case.
			if (!StringHelper.isNullOrEmpty(paperNum)) {
				textview_pager_num.setVisibility(View.VISIBLE);
			}
			pagerNameText.setText(""+pagerName);
			pagerNumText.setText("考试标准：" + questionNumber + "题," + completeTime
					+ "分钟");
			pagerScoresText.setText("合格标准：满分" + standardScores + "分,"
					+ qualifiedScore + "分及格");
			// "0" means no limit; for example paperNum "3" shows 允许答题：3次.
			if ("0".equals(paperNum)) {
				textview_pager_num.setText("允许答题：次数不限");
			}else {
				textview_pager_num.setText("允许答题：" + paperNum + "次");
			}
			setPagerDescribe(paperDescribe);
			Constants.curTestTotalScores = standardScores;
			Constants.curTestqualifiedScore = qualifiedScore;
		} else if (mainIntent.getIntExtra("flag", 0) == 0) {
			type = "1";
			pagerID = mainIntent.getStringExtra("testpager_id");
			pagerName = mainIntent.getStringExtra("paperName");
			questionNumber = mainIntent.getStringExtra("questionNumber");
			completeTime = mainIntent.getStringExtra("completeTime");
			standardScores = mainIntent.getStringExtra("standardScore");
			qualifiedScore = mainIntent.getStringExtra("qualifiedScore");
			paperDescribe = mainIntent.getStringExtra("paperDescribe");
			paperNum = mainIntent.getStringExtra("paperNum");
			if (!StringHelper.isNullOrEmpty(paperNum)) {
				textview_pager_num.setVisibility(View.VISIBLE);
			}
			pagerNameText.setText(""+pagerName);
			pagerNumText.setText("考试标准：" + questionNumber + "题," + completeTime
					+ "分钟");
			pagerScoresText.setText("合格标准：满分" + standardScores + "分,"
					+ qualifiedScore + "分及格");
			if ("0".equals(paperNum)) {
				textview_pager_num.setText("允许答题：次数不限");
			}else {
				textview_pager_num.setText("允许答题：" + paperNum + "次");
			}
			setPagerDescribe(paperDescribe);
			Constants.curTestTotalScores = standardScores;
			Constants.curTestqualifiedScore = qualifiedScore;
		} else if (mainIntent.getIntExtra("flag", 0) == 2) {
			pagerID = mainIntent.getStringExtra("testpager_id");
			pagerName = mainIntent.getStringExtra("paperName");
			questionNumber = mainIntent.getStringExtra("questionNumber");
			completeTime = mainIntent.getStringExtra("completeTime");
			standardScores = mainIntent.getStringExtra("standardScore");
			qualifiedScore = mainIntent.getStringExtra("qualifiedScore");
			paperDescribe = mainIntent.getStringExtra("paperDescribe");
			subTaskStandard = mainIntent.getStringExtra("finish_standard");
			// 任务标准
			Constants.curTestTaskStandard = subTaskStandard;
			pagerNameText.setText(""+pagerName);
			pagerNumText.setText("考试标准：" + questionNumber + "题," + completeTime
					+ "分钟");
			pagerScoresText.setText("合格标准：满分" + standardScores + "分,"
					+ qualifiedScore + "分及格");
			setPagerDescribe(paperDescribe);
			Constants.curTestTotalScores = standardScores;
			Constants.curTestqualifiedScore = qualifiedScore;
		}
	}
	/**
	 * Hides the whole description block for a null or empty description rather than showing an
	 * empty text.
	 */
	private void setPagerDescribe(String paperDescribe){
		if (StringHelper.isNullOrEmpty(paperDescribe)) {
			paperDescribeView.setVisibility(View.GONE);
		} else {
			paperDescribeView.setVisibility(View.VISIBLE);
			paperDescribeText.setText(paperDescribe);
		}
	}

	/**
	 * Also captures the launching Intent in mainIntent, which onCreate reads right after this
	 * returns.
	 */
	private void initView() {
		mainIntent = getIntent();
		mInflater = LayoutInflater.from(this);
		// 设置标题
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("考试测评");
		rightText = (TextView) findViewById(R.id.title_right_tv);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("学霸榜");
		rightText.setOnClickListener(this);

		startTestBtn = (Button) findViewById(R.id.btn_start_test);
		startTestBtn.setOnClickListener(this);
		pagerNameText = (TextView) findViewById(R.id.textview_pager_name);
		pagerNumText = (TextView) findViewById(R.id.textview_question_num_time);
		pagerScoresText = (TextView) findViewById(R.id.textview_pager_scores);
		userNameText = (TextView) findViewById(R.id.textview_username);
		textview_pager_num = (TextView) findViewById(R.id.textview_pager_num);
		imageview_userimg = (ImageView) findViewById(R.id.imageview_userimg);
		textview_userphone = (TextView) findViewById(R.id.textview_userphone);
		//设置用户头像
		ImageLoader.getInstance().displayImage(userPhoto, imageview_userimg, options);
		//设置用户名
		if ( userName.equals(userPhone)) {
			userNameText.setText("未设置昵称");
		}else {
			userNameText.setText(userName);
		}

		//设置用户手机号
		textview_userphone.setText(userPhone);
		paperDescribeView = findViewById(R.id.view_paperDescribe);
		paperDescribeText = (TextView) findViewById(R.id.textview_paperDescribe);
		

	}

	Button startTestBtn = null;
	@SuppressWarnings("unused")
	private void showNoData() {
		// Picks the toast by whether any papers were already loaded: "no more data" if so, "no
		// data yet" otherwise.
		if (allTestPagers != null && allTestPagers.size() > 0) {
			showToast("没有更多数据");
		} else {
			showToast("暂无数据");
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; every message, including unmatched codes, ends by dismissing the
	 * loading dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				for (int i = 0; i < allTestPagers.size(); i++) {
					pagerNames.add(allTestPagers.get(i).getPaperName());
				}
				sheet = new ActionSheet(SimulationMainActivity.this, pagerNames);
				// The sheet is shown only when there are at least two names; with zero or one name
				// nothing appears.
				if (pagerNames.size() > 1) {
					sheet.showSheetActivity(SimulationMainActivity.this,
							SimulationMainActivity.this,
							SimulationMainActivity.this);
				}
				break;
			case 1001:
				// 暂无数据
				showToast("该课件暂无评测试卷~");
				break;
			case 1002:
				// 试卷返回异常
				showToast("试卷返回异常~");
				break;
				//网络连接不好
			case 2001:
				showToast("网络不是很好，请稍后再试");
				break;
			default:
				break;
			}
			dismissLoadingDialog();
		}

	};

	/**
	 * Status "100" parses the list and sends 1000, "200" sends 1001, and any other status,
	 * unparsable JSON or an empty response sends 1002; without a connection it sends 1004, which
	 * the handler's default branch only answers by dismissing the loading dialog.
	 */
	private void sendGetLearnExReq(final String type, final String idtype) {
		if (isConnNet(SimulationMainActivity.this)) {
			showLoadingDialog("加载试卷中...");
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(
							type, idtype, "android")));
					String result = HttpPostHelper.download("getPaperList",
							params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								// allTestPagers is assigned before the message is sent, so the
								// handler sees the new list when it handles 1000.
								allTestPagers = testPager.toParseList(result);
								handler.sendEmptyMessage(1000);

							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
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
			handler.sendEmptyMessage(1004);
		}
	}

	/**
	 * Packs the three values into one JSON object with keys type, typeId and mobileType, sent as
	 * the single form field "params"; a JSONException is only printed, returning whatever was put
	 * so far.
	 */
	private String initParams(String type, String typeId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			object.put("typeId", typeId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/** 结束当前Activity **/
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in,
				R.anim.finish_left_out);
	}

	@Override
	public void onActionClick(View v, int whichButton) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_test:
			//判断答题次数
			if (!StringHelper.isNullOrEmpty(donePaperNum)&&!StringHelper.isNullOrEmpty(paperNum)&&!"0".equals(paperNum)
					&&Integer.valueOf(donePaperNum)>=Integer.valueOf(paperNum)) {
				showToast("您已经完成"+paperNum+"次答题了，不能继续答题了");
			}else {
				MobclickAgent.onEvent(this, "test_start", "点击开始考试");
				Bundle bundle = new Bundle();
				// The test screen receives the paper id under "pagerId" and the time limit under
				// "completeTime".
				bundle.putString("pagerId", pagerID);
				bundle.putString("completeTime", completeTime);
				openActivity(SimulationTestActivity.class, bundle);
			}
			break;
			// 弹框控件
		case R.id.btn_confirm:
			// Reached from the confirm button that initDialog wires to this listener.
			dialog.dismiss();
			break;

		/** 学霸榜 **/
		case R.id.title_right_tv:
			MobclickAgent.onEvent(this, "test_Learnbully", "点击学霸");
			Bundle bundle = new Bundle();
			// The ranking screen receives the paper id under the lowercase key "pagerid".
			bundle.putString("pagerid", pagerID);
			openActivity(TestRankingActivity.class, bundle);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a dialog that can't be cancelled by back or an outside touch, so it closes only
	 * through btn_confirm in onClick or closeDialog.
	 */
	private void initDialog() {
		View contentView = mInflater.inflate(R.layout.dialog_switch_agency,
				null, false);
		spinner = (Spinner) contentView.findViewById(R.id.spinner_select_agency);
		dialogConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
		dialogText = (TextView) contentView
				.findViewById(R.id.textview_dialog_content);
		dialogText.setText("准备好了就请选择您的考试套题吧");
		dialogText.setTextSize(15);
		dialogText.setTextColor(Color.parseColor("#444444"));
		dialogConfirm.setOnClickListener(this);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Needs initDialog to have run first, since spinner is assigned there; the adapter is filled
	 * from the spinner_course_lists string array.
	 */
	private void initSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_text);
		String[] level = getResources().getStringArray(
				R.array.spinner_course_lists);
		for (int i = 0; i < level.length; i++) {
			adapter.add(level[i]);
		}
		spinner.setAdapter(adapter);
	}

	@Override
	public void onCancel(DialogInterface arg0) {

	}

	/** 关闭dialog **/
	public void closeDialog(View view) {
		dialog.dismiss();
	}
	
	/**
	 * Re-querying here means the done-attempt count is refreshed each time the user returns, for
	 * example after finishing a test.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		/** 统计页面(仅有Activity的应用使用) **/
		MobclickAgent.onPageStart("考试测评");
		/** 统计时长 **/
		MobclickAgent.onResume(this);
		sendPaperNumReq();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 统计页面(仅有Activity的应用使用) **/
		MobclickAgent.onPageEnd("考试测评");
		/** 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息 **/
		MobclickAgent.onPause(this);
	}
	//判断答题次数
	private void sendPaperNumReq(){
		if(isConnNet(SimulationMainActivity.this)){
			new Thread(){
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",initParamsnew(userId,pagerID,"android")));
					String result = HttpPostHelper.download("getPaperNumById", params);
					if(!StringHelper.isNullOrEmpty(result)){
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code)&& code.equals("100")) {
								donePaperNum = jsonObject.optString("donePaperNum");
								handler.sendEmptyMessage(1);
							} else if (!StringHelper.isNullOrEmpty(code)&& code.equals("200")) {
							} else if (!StringHelper.isNullOrEmpty(code)&& code.equals("-100")) {
							
							} else {
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}
	/**
	 * Like initParams but keyed by user and paper, and adds the app's versionIdentifiers string
	 * resource to the JSON sent as "params".
	 */
	private String initParamsnew(String userId, String paperId,String mobileType){
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("paperId", paperId);
			object.put("versionIdentifiers",getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
