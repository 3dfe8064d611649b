/*
 * Grades a finished simulated test from answers passed in the intent, shows the score and a grade
 * image, and posts the result to the server. initView reads the bundle, calls addAllCostTime to
 * fill total, scores each paper by comparing user answers with correct answers, then styles the
 * score text and starts sendSaveTestReq. The save runs on a background thread and reports back
 * through mHandler with codes 1000, 1002 and 2001. The score, the remaining time and the paper and
 * user ids are kept in fields shared by these steps.
 */
package com.ixvarex.remoteyun.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.QuestionAnswer;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟测试成绩页面
 *
 */
public class SimulationTestScoresActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTopTitleText = null;
	Button seekAnswetBtn = null;
	private TextView scoreText = null;
	ImageView scoreLogo;
	Button rankingBtn = null;
	
	/**
	 * Index i here matches index i in userAnswerLists, pagerScores and pagerIDs; the scoring loop
	 * relies on this alignment.
	 */
	ArrayList<List<QuestionAnswer>> pageAnswerLists = new ArrayList<List<QuestionAnswer>>();//正确答案
	/**
	 * Each map is looked up with the paper id at the same index in pagerIDs to get that paper's
	 * list of answers.
	 */
	List<Map<String,List<String>>> userAnswerLists=new ArrayList<Map<String,List<String>>>();//用户答案
	ArrayList<String> pagerScores = new ArrayList<String>();
	ArrayList<String> pagerIDs = new ArrayList<String>();
	
	String completeTime;
	/**
	 * Number of matched answers for the paper being scored; reset to zero at the start of each
	 * paper.
	 */
	int count=0;
	int totalScores = 0;
	String pagerId = "";
	String userId = "";
	String answerTime = "";
	/**
	 * Seconds left from the allowed time, computed by addAllCostTime and sent as costTime.
	 */
	int total = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_simulation_test_scores);
		
		initView();
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		Bundle bundle=getIntent().getExtras();
		pageAnswerLists =(ArrayList<List<QuestionAnswer>>)bundle.getSerializable("pagerAnswers");
		userAnswerLists =(List<Map<String,List<String>>>)bundle.getSerializable("userAnswers");
		pagerScores = bundle.getStringArrayList("pagerScores");
		pagerIDs = bundle.getStringArrayList("pagerIDs");

		pagerId = bundle.getString("pagerid");//试卷ID
		userId = bundle.getString("userid");//用户ID
		answerTime = bundle.getString("answertime");
		completeTime = bundle.getString("completeTime");
		
		// Must run after answerTime and completeTime are read, because it parses both.
		addAllCostTime();
		
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("考试成绩");
		seekAnswetBtn = (Button) findViewById(R.id.btn_test_scores_seek_answer);
		seekAnswetBtn.setOnClickListener(this);
		
		rankingBtn = (Button) findViewById(R.id.btn_test_scores_ranking);
		rankingBtn.setOnClickListener(this);
		
		scoreText = (TextView) findViewById(R.id.textview_test_scores_score);
		scoreLogo = (ImageView) findViewById(R.id.imageview_score_logo);
		
		if (userAnswerLists != null) {
			try {
				for (int i=0;i<userAnswerLists.size();i++) {
					// Without this reset, matches from the previous paper would carry over into
					// the multi-answer full-match test.
					count=0;
					List<String> userAnswers =userAnswerLists.get(i).get(pagerIDs.get(i));
					//用户答案数不等于题目数
					if (userAnswers.size()!=pageAnswerLists.get(i).size()) {
						totalScores+=0;
					//普通题，一个答案
					}else if (pageAnswerLists.get(i).size()==1&&userAnswers.size()==1) {
						if (!StringHelper.isNullOrEmpty(userAnswers.get(0))) {
							// The first four characters of the stored user answer are dropped
							// before comparing with getAnswerInfo.
							String userAns=userAnswers.get(0).substring(4, userAnswers.get(0).length());
							if (userAns.equals(pageAnswerLists.get(i).get(0).getAnswerInfo())) {
								totalScores += Integer.parseInt(pagerScores.get(i));
							}
						}
					//多选题
					}else if (pageAnswerLists.get(i).size()>1&&userAnswers.size()>1) {
						// Each user answer j is checked against every correct answer k. The inner
						// loop stops at the first match, so count grows by at most one per user
						// answer. The paper's score is added only when count reaches the number of
						// correct answers. For three correct answers, all three user answers must
						// each match one of them.
						for (int j = 0; j < pageAnswerLists.get(i).size(); j++) {
							//在全部答案范围内
							for(int k=0;k<pageAnswerLists.get(i).size();k++){
								String userAns=userAnswers.get(j).substring(4, userAnswers.get(j).length());
								if (userAns.equals(pageAnswerLists.get(i).get(k).getAnswerInfo())) {
									count++;
									if (count==pageAnswerLists.get(i).size()) {
										totalScores += Integer.parseInt(pagerScores.get(i));
										break;
									}
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any parse or index error stops scoring for the remaining papers, but the score
				// gathered so far is still shown.
				showToast("异常了");
				e.printStackTrace();
			}
			
			scoreText.setText("您本次考试的成绩是："+this.totalScores+"分");
		} else {
			scoreText.setText("您本次考试的成绩是："+0+"分");
		}
		// Grade bands relative to the pass mark and the full mark. With a pass mark of 60 and a
		// full mark of 100: below 50 gives D, 50 to 59 gives C, 60 to 89 gives B, and 90 to 100
		// gives A. A score above the full mark matches no band and leaves the image unchanged.
		int qualifiedScore = Integer.valueOf(Constants.curTestqualifiedScore);
		int totalScore = Integer.valueOf(Constants.curTestTotalScores);
		if (this.totalScores < (qualifiedScore-10)) {
			scoreLogo.setImageResource(R.drawable.score_d);
			showToast("您需要更多努力");
		}else if (this.totalScores < qualifiedScore && this.totalScores >= (qualifiedScore-10)) {
			scoreLogo.setImageResource(R.drawable.score_c);
			showToast("还差一点就及格了！");
		}else if (this.totalScores < (totalScore-10) && this.totalScores >= qualifiedScore) {
			scoreLogo.setImageResource(R.drawable.score_b);
			showToast("恭喜您及格了！");
		}else if (this.totalScores <= totalScore && this.totalScores >= (totalScore-10)) {
			scoreLogo.setImageResource(R.drawable.score_a);
			showToast("真是太棒了！");
		}
		
		if (Constants.curFlag == 2&&Integer.valueOf(Constants.curTestTotalScores) >= totalScores) {
			Constants.isFinishSubtask = true;
			Constants.isRefreshTask = true;
		}
		
		// The fixed prefix before the score is 10 characters long, so the span starts at index 10.
		// The end index length()-1 leaves the trailing unit character unstyled, which colours and
		// enlarges only the digits.
		SpannableStringBuilder scoreTextBuilder = new SpannableStringBuilder(scoreText.getText().toString());
		 ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#fe871c"));
		 AbsoluteSizeSpan sp = new  AbsoluteSizeSpan(50); 
		 scoreTextBuilder.setSpan(span, 10, scoreTextBuilder.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 scoreTextBuilder.setSpan(sp, 10, scoreTextBuilder.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 scoreText.setText(scoreTextBuilder);
		// The history is saved only when the user id, paper id and answer time are all non-empty.
		if (!StringHelper.isNullOrEmpty(userId)&&!StringHelper.isNullOrEmpty(pagerId)
				&&!StringHelper.isNullOrEmpty(answerTime)) {
			sendSaveTestReq();
		}else {
			showToast("保存考试历史异常");
		}
	}
	
	/**
	 * completeTime is in minutes, and answerTime must have three colon-separated fields (hours,
	 * minutes, seconds). Both are turned into seconds and total becomes their difference. For
	 * example, "90" and "01:20:30" give 5400 − 4830 = 570.
	 */
	private void addAllCostTime(){
		int totalcompleteTime = Integer.parseInt(completeTime)*60;
		String[] str = answerTime.split(":");
		int hourMinutes = Integer.parseInt(str[0])*3600;
		total = total + hourMinutes;
		int minuteMinutes = Integer.parseInt(str[1])*60;
		total = total + minuteMinutes;
		int sMinutes = Integer.parseInt(str[2]);
		total = total + sMinutes;
		total = totalcompleteTime - total;
	}
	

	/**
	 * 保存考试记录
	 */
	private void sendSaveTestReq(){
		// The network request runs off the main thread. Its outcome is posted to mHandler, so
		// toasts are shown on the UI thread.
		if (isConnNet(this)) {
			new Thread(){
				@Override
				public void run() {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("params", 
							initParams(userId, pagerId, String.valueOf(totalScores), String.valueOf(total), "android")));
					String result = HttpPostHelper.download("sendSaveResult", parameters);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String status  = jsonObject.optString("status");
							// Only the status "100" counts as success. Any other status, an empty
							// response or unparsable JSON is reported as failure with code 1002.
							if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
								mHandler.sendEmptyMessage(1000);
							}else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
								mHandler.sendEmptyMessage(1002);
							}else{
								mHandler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(1002);
						}
					}else{
						mHandler.sendEmptyMessage(1002);
					}
				}
			}.start();
		}else{
			mHandler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * 拼装保存考试记录的请求参数
	 */
	private String initParams(String userId,String paperId,String allScore,String costTime,String mobileType){
		// All values are sent as strings inside one JSON object, which becomes the single "params"
		// form field. The customerId comes from the "settings" shared preferences.
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("paperId", paperId);
			object.put("allScore", allScore);
			object.put("costTime", costTime);
			object.put("customerId", getStringSharePreferences("settings", "customerId"));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// Repeats the task-completion check already made in initView, after the save
				// succeeds.
				if (Constants.curFlag == 2&&Integer.valueOf(Constants.curTestTotalScores) >= totalScores) {
					Constants.isFinishSubtask = true;
					Constants.isRefreshTask = true;
				}
				break;
			case 1002:
				showToast("保存考试历史失败~");
				break;
			case 2001:
				showToast("网络异常");
				dismissLoadingDialog();
				break;
			}
		}
	};
	
	/**
	 * 关闭当前activity
	 * @param view
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_test_scores_seek_answer:
			//查看答案
			if (isConnNet(this)) {
				// Answers can be viewed only when there is a user-answer map for every paper id.
				if (userAnswerLists.size()<pagerIDs.size()) {
					showToast("亲~您未答完题，不能查看试题答案哦");
				}else {
					MobclickAgent.onEvent(this,"test_seek_answer", "点击查看答案");
					openActivity(SimulationTestAnswerActivity.class);
				}
			}else {
				showToast("您的网络不是很好，请稍后再试");
			}
			break;
		case R.id.btn_test_scores_ranking:
			//学霸
			if (isConnNet(this)) {
				MobclickAgent.onEvent(this,"test_Learnbully", "点击学霸");
				Bundle bundle=new Bundle();
				// The ranking screen receives only the paper id.
				bundle.putString("pagerid", pagerId);
				openActivity(TestRankingActivity.class,bundle);
			}else {
				showToast("您的网络不是很好，请稍后再试");
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("考试成绩");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("考试成绩");
		MobclickAgent.onPause(this);
	}
}
