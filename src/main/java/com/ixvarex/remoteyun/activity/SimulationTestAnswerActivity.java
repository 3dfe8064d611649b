/*
 * Shows a finished simulation test's answers one question at a time: the user's own choices are
 * rebuilt as checked options, and below them the correct options plus a description fetched from
 * the server. Questions, paper IDs and user answers come from lists kept in Constants. The field
 * count is the on-screen question index and is shared by the click handler, the request thread's
 * captured index and mHandler. Moving forward asks the server first and redraws only when mHandler
 * gets the reply, while moving back redraws at once from cached descriptions. Each correct-answer
 * text is built in strBuffer, which is cleared before addA appends to it.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.QuestionAnswer;
import com.ixvarex.remoteyun.bean.QuestionDetailAnswer;
import com.ixvarex.remoteyun.bean.QuestionOption;
import com.ixvarex.remoteyun.bean.TestQuestion;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：模拟测试 -> 答案详情
 * */
@SuppressLint("ResourceAsColor")
public class SimulationTestAnswerActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mTopTitleText = null;
	
	//数据源
	public static List<TestQuestion> questions = new ArrayList<TestQuestion>();
	/**
	 * These static lists are pointed in initView at the same list objects held by Constants, so
	 * both see the same contents; pagerIDs gives, by question index, the ID sent with that
	 * question's request.
	 */
	public static ArrayList<String> pagerIDs = new ArrayList<String>();
	public static ArrayList<List<QuestionAnswer>> pageAnswerLists = new ArrayList<List<QuestionAnswer>>();
	
	/**
	 * Index of the question on screen, kept between 0 and questions.size() - 1 by the next and
	 * back buttons; mHandler compares each reply's index with it.
	 */
	int count = 0;
	
	private RadioButton radioA,radioB,radioC,radioD;
	private RadioGroup radioTestGroup = null;//单选标题
	private CheckBox checkBox;
	private LinearLayout checkboxLayout;//多选层布局
	private TextView curQuesAnswerText;//答案
	private TextView questionText;//题型
	/**
	 * Option labels by position; with the two-space nullStr in front, every option text starts
	 * with a four-character prefix such as "  B.", which is why all matching code compares
	 * substring(4).
	 */
	private String[] optionStr = new String[]{"A.","B.","C.","D.","E.","F."};
	private TestQuestion curQues;
	TextView backQuesBtn = null,nextQuesBtn = null,returnBackBtn = null;
	QuestionDetailAnswer detailAnswer = new QuestionDetailAnswer();
	List<QuestionAnswer> answersArrays = new ArrayList<QuestionAnswer>();//正确答案
	List<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	List<String> detailsAnswers = new ArrayList<String>();
	/**
	 * Becomes true once the first reply has been handled; later requests then run without the
	 * loading dialog.
	 */
	boolean isFirstLoad = false;
	LinearLayout.LayoutParams params = null;
	String quesID;
	/**
	 * User answers by question index, each entry a map from the question's ID to the answer
	 * strings chosen.
	 */
	List<Map<String,List<String>>> curUserAnswerLists = new ArrayList<Map<String,List<String>>>();
	String nullStr = "  ";
	/**
	 * Holds one "label + answer text" line per correct option; addA and setRadioChecked only
	 * append, so callers clear it before each use.
	 */
	StringBuffer strBuffer = new StringBuffer();
	List<String> buffers = new ArrayList<String>();
	List<String> userAnswers = new ArrayList<String>();
	RadioGroup.LayoutParams radioParams = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);//加入activityList
		setContentView(R.layout.activity_simulation_test_answer);
		
		initView();
	}
	
	/**
	 * 初始化UI
	 * */
	private void initView() {
		
		radioParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("考试答案");
		
		questionText = (TextView)findViewById(R.id.textview_simulation_test_question);
		questions = Constants.curAllQuestions;
		pagerIDs = Constants.curAllPagerIDs;
		pageAnswerLists = Constants.curAllPageAnswerLists;
		curUserAnswerLists = Constants.curUserAnswerLists;
		// One description per question, at its index; "暂无详情" until a reply brings one.
		detailsAnswers = new ArrayList<String>(Collections.nCopies(questions.size(), "暂无详情"));
		
		radioTestGroup =(RadioGroup) findViewById(R.id.textview_simulation_test_answer_selector);
		checkboxLayout = (LinearLayout) findViewById(R.id.layout_checkbox);
		checkboxLayout.setVisibility(View.GONE);
		checkboxLayout.removeAllViews();

		curQuesAnswerText = (TextView) findViewById(R.id.textview_pager_detail_answer);
		 backQuesBtn = (TextView) findViewById(R.id.btn_back_question);
		 nextQuesBtn = (TextView) findViewById(R.id.btn_next_question);
		 returnBackBtn = (TextView) findViewById(R.id.btn_return_back);
		 backQuesBtn.setOnClickListener(this);
		 nextQuesBtn.setOnClickListener(this);
		 returnBackBtn.setOnClickListener(this);
		 
		 // The first question is drawn from local data before the request goes out, so the
		 // question and the user's choices show while the description loads; the reply later
		 // rebuilds the same question through setQuestion.
		 initFirstData();//初始化第一道数据
		 sendGetAnswerDetailReq();//查询答案
	}

	/**
	 * 初始化第一道题目
	 * */
	private void initFirstData() {
		// Reads index 0 without a check, so at least one question and one user-answer entry must
		// exist before this screen opens.
		quesID = pagerIDs.get(0);
		curQues = questions.get(0);
		List<QuestionOption> radioOptions = curQues.getOptionsArray();
		answersArrays = curQues.getAnswerArray();
		int optionNum = curQues.getOptionsArray().size();
		questionText.setText((count + 1) + "."+curQues.getQuestionName());
		 userAnswers = curUserAnswerLists.get(0).get(quesID);
		
		if (curQues.getQuestionType().equals("0")) {//单选
			radioTestGroup.setVisibility(View.VISIBLE);
			checkboxLayout.setVisibility(View.GONE);
			
			//初始化题目的选项
			try {
				for (int i = 0; i < optionNum; i++) {
					RadioButton radioButton = new RadioButton(SimulationTestAnswerActivity.this);
					radioButton.setButtonDrawable(R.drawable.choose_btn);
					radioButton.setTextSize(14);
					
					radioButton.setTextColor(R.color.font_color_01);
					radioButton.setText(nullStr+optionStr[i]+radioOptions.get(i).getOptionInfo());
					radioParams.bottomMargin = 30;
					radioTestGroup.addView(radioButton,radioParams);
					radioButtons.add(radioButton);
				}
			} catch (Exception e) {
			}
			
			for (int i = 0; i < userAnswers.size(); i++) {
				setRadioChecked01(userAnswers, i);
			}
		} else if(curQues.getQuestionType().equals("1")){//多选
			radioTestGroup.setVisibility(View.GONE);
			checkboxLayout.setVisibility(View.VISIBLE);

			//初始化checkbox
			for (int i = 0; i < optionNum; i++) {
				checkBox = new CheckBox(SimulationTestAnswerActivity.this);
				
				checkBox.setText(nullStr+optionStr[i]+radioOptions.get(i).getOptionInfo());
				checkBox.setButtonDrawable(R.drawable.checkbox_selector);
				params.bottomMargin = 30;
				checkBox.setLayoutParams(params);
				checkboxLayout.addView(checkBox);
				checkBoxs.add(checkBox);
			}
			
            /***把多选用户答案设置到checkbox中*/
            for (int i = 0; i < checkBoxs.size(); i++) {
                int mycount = 0;
                // A box is checked once any non-empty user answer, after its first four
                // characters, equals the box text after its prefix; for example, "  C.Rome" is
                // compared as "Rome".
                String subCheckStr = checkBoxs.get(i).getText().toString().substring(4, checkBoxs.get(i).getText().toString().length());
                for (int j = 0; j < userAnswers.size(); j++) {

                    if (userAnswers.get(j).length() != 0) {
                        if (subCheckStr.equals(userAnswers.get(j).substring(4, userAnswers.get(j).length()))) {
                            checkBoxs.get(i).setChecked(true);
                        } else {
                        	// mycount counts non-empty answers that differ; only when it reaches
                        	// the total number of answers is the box set unchecked, so an empty
                        	// answer keeps that from happening.
                        	mycount ++;
                        	if (mycount == userAnswers.size()) {
                        		checkBoxs.get(i).setChecked(false);
							}
                        }
                    }
                }
            }
                setCheckBoxEnableFalse();//设置checkbox不可以点击
		} 
	}

	/**设置正确答案*/
	public void addA() {
		// Needs the current question's options already built, because it reads their texts back
		// from radioButtons or checkBoxs. For multiple choice, each correct answer takes the first
		// box, from position i onward, whose text after the prefix equals the answer text. The
		// scan ends once as many matches as answers have been found.
		int myCount = 0;
		if (curQues.getQuestionType().equals("0")) {
			for (int i = 0; i < answersArrays.size(); i++) {
				setRadioChecked(answersArrays, i);	
			}
		} else if(curQues.getQuestionType().equals("1")){
				for (int i = 0; i < answersArrays.size(); i++) {
					for (int j = i; j < checkBoxs.size(); j++) {
						String subCheckStr = checkBoxs.get(j).getText().toString().substring(4, checkBoxs.get(j).getText().toString().length());
						if (subCheckStr.equals(answersArrays.get(i).getAnswerInfo())) {
							myCount++;
							strBuffer.append(optionStr[j]+answersArrays.get(i).getAnswerInfo()+"\n");
							break;
						}else if (myCount == answersArrays.size()){return;}
					}
					}
				}
			}

	/**设置checkbox为不可点击状态
	 */
	private void setCheckBoxEnableFalse() {

			for (CheckBox rb : checkBoxs) {

					rb.setEnabled(false);
			}

	}

	/**设置checkbox为可点击状态*/
	private void setCheckBoxEnableTrue() {

		for (CheckBox rb : checkBoxs) {

			rb.setEnabled(true);
		}

	}

	/**拼接单选题的正确答案*/
	private void setRadioChecked(List<QuestionAnswer> answers,int i) {

		// Appends a line for every button whose text after the prefix equals answer i; with
		// buttons "  A.London" and "  B.Paris" and answer "Paris" it appends "B.Paris\n".
		for (int j = 0; j < radioButtons.size(); j++) {
			String radioText = radioButtons.get(j).getText().toString();
			if (radioText.substring(4, radioText.length()).equals(answers.get(i).getAnswerInfo())) {
				strBuffer.append(optionStr[j]+ answersArrays.get(i).getAnswerInfo()+"\n");
			}
		}
	}
	
	/**把单选用户答案设置到RadioButton中*/
	private void setRadioChecked01(List<String> answers,int i) {
		// Empty user answers select nothing; otherwise each button whose text after four
		// characters equals the answer after its own first four is checked.
		if (answers.get(i).length() == 0) {
			
		} else {
			for (int j = 0; j < radioButtons.size(); j++) {
				String radioText = radioButtons.get(j).getText().toString();
				if (radioText.substring(4, radioText.length()).equals(answers.get(i).substring(4, answers.get(i).length()))) {
					radioButtons.get(j).setChecked(true);
				}
			}
		}
	}
	
	/**
	 * 发送获取答案请求
	 * */
	private void sendGetAnswerDetailReq() {
		// The loading dialog appears only until a first reply has been handled; without network,
		// only message 1004 is sent and nothing is requested.
		if (isConnNet(SimulationTestAnswerActivity.this)) {
			if (!isFirstLoad) {
				showLoadingDialog("获取答案中...");
			}
		} else {
			mHandler.sendEmptyMessage(1004);
			return;
		}

		// The reply is tied to the question asked for, whatever next or back does meanwhile.
		final int index = count;
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The body is one form field named params, whose value is the JSON from initParams
				// with this question's paper ID and "android".
				params.add(new BasicNameValuePair("params",initParams(pagerIDs.get(index), "android")));
				String result = HttpPostHelper.download("getAnswerInfo", params);//请求到答案参数
				
				// Each branch below ends in exactly one message to mHandler, which dismisses the
				// loading dialog on the main thread.
				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.optString("status");//status==100
						if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
							// Message 1000 carries the question's index and the parsed answer.
							mHandler.obtainMessage(1000, index, 0, new QuestionDetailAnswer().toParseAnswer(result)).sendToTarget();
						} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
							//请求到的答案为空
							mHandler.obtainMessage(1001, index, 0).sendToTarget();
						} else if(!StringHelper.isNullOrEmpty(code) && code.equals("-100")){
							//请求异常
							mHandler.obtainMessage(1002, index, 0).sendToTarget();
						}else{
							//请求异常
							mHandler.obtainMessage(1002, index, 0).sendToTarget();
						} 
					} catch (JSONException e) {
						e.printStackTrace();
						//请求异常
						mHandler.obtainMessage(1002, index, 0).sendToTarget();
					}
				}else {
					//请求异常
					mHandler.obtainMessage(1002, index, 0).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 初始化请求参数
	 * */
	private String initParams(String questionId, String mobileType) {
		// Builds the JSON string for the params field; if a put fails, whatever keys were added
		// before it are still returned.
		JSONObject object = new JSONObject();
		try {
			object.put("questionId", questionId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there. The request thread only posts
	 * codes: 1000 for status "100", 1001 for status "200" with no answer, 1002 for any other
	 * status, bad JSON or an empty reply, and 1004 for no network. 1000, 1001 and 1002 carry in
	 * arg1 the index of the question asked for, and 1000 in obj the parsed answer (null if it did
	 * not parse); 1001 and 1002 then go on as a 1000 with no answer, so the question is still
	 * shown with its locally known correct answer.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000://请求到答案
				dismissLoadingDialog();
				isFirstLoad = true;
				detailAnswer = (QuestionDetailAnswer) msg.obj;
				// The description is kept at the question's index for the back button; the view is
				// rebuilt and the answer shown only while that question is still the one on screen.
				if (detailAnswer != null && detailAnswer.getAnswerDec() != null) {
					detailsAnswers.set(msg.arg1, detailAnswer.getAnswerDec());
				}
				if (msg.arg1 != count) {
					break;
				}
				// The view is rebuilt before addA, because addA reads option texts back from the
				// new buttons; strBuffer is emptied next so it holds only this question's lines.
				setQuestion(count);
				//显示答案
				strBuffer.setLength(0);
				if (detailAnswer != null && detailAnswer.getAnswerDec() != null) {

					addA();//添加显示正确答案
					curQuesAnswerText.setText("正确答案：\n"+ strBuffer+ detailAnswer.getAnswerDec());
				} else {
				addA();//添加显示正确答案
					curQuesAnswerText.setText("正确答案：\n"+ strBuffer);
				}

				buffers.add(strBuffer.toString());
				break;
			case 1001:
				dismissLoadingDialog();
				//请求到答案为空
				handleMessage(obtainMessage(1000, msg.arg1, 0));
				break;
			case 1002:
				dismissLoadingDialog();
				//请求答案异常
				showToast("答案请求异常");
				handleMessage(obtainMessage(1000, msg.arg1, 0));
				break;
				
			case 1004:
				showToast("网络异常");
				dismissLoadingDialog();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Closes the screen and plays the finish_left slide animations.
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_question://上一题
			if (isConnNet(SimulationTestAnswerActivity.this)) {
				if (checkBoxs != null) {
					checkBoxs.clear();
				}
				if (count == 0) {
					showToast("已经是第一题了~");
				}
				// Going back sends no request: the question is rebuilt from local data, and the
				// description comes from detailsAnswers, which still holds "暂无详情" for any question
				// whose reply has not arrived.
				if (count > 0) {
					count --;
					if (count == 0) {
						
					setQuestion(count);
						strBuffer.setLength(0);
						addA();//添加显示正确答案
						curQuesAnswerText.setText("正确答案：\n"+strBuffer+detailsAnswers.get(0));
					} else {
						setQuestion(count);
						strBuffer.setLength(0);
						addA();//添加显示正确答案
						curQuesAnswerText.setText("正确答案：\n"+strBuffer+detailsAnswers.get(count));
					}
				}
			} else {
				showToast("网络不是很好，请稍后再试");
			}
			
			break;
		case R.id.btn_return_back:
			defaultFinish();
			break;
		case R.id.btn_next_question://下一题
			if (isConnNet(SimulationTestAnswerActivity.this)) {
				
			// count is raised and then lowered again at the end, so it stays on the last question;
			// with 5 questions, count goes from 4 to 5, the toast shows, and count returns to 4.
			if (count < questions.size()) {
				count ++;
			}
			if (count == questions.size()) {
				showToast("您已到达最后一题");
				count --;
			} else if (count < questions.size()){
				// The checkbox area stays empty until the reply arrives, because setQuestion
				// rebuilds the view only in the 1000 case.
				checkboxLayout.removeAllViews();
				// Kept in step with count here; setQuestion sets it again when the reply is
				// handled.
				quesID = pagerIDs.get(count);
				sendGetAnswerDetailReq();
			}
			} else {
				showToast("网络不是很好，请稍后再试");
			}
			break;
		default:
			break;
		}
	}

	/**设置题目*/
	private void setQuestion(int count) {
		// The parameter count shadows the field, and callers pass the field. The old buttons or
		// boxes are removed and their lists cleared before new ones are added, so the lists match
		// the views on screen. All steps share one try, so an exception stops the rebuild where it
		// occurs without any message.
		try {
			curQues = questions.get(count);
			quesID = pagerIDs.get(count);
			int optionNum = curQues.getOptionsArray().size();
			answersArrays = curQues.getAnswerArray();
			userAnswers = curUserAnswerLists.get(count).get(quesID);
			
			if (curQues.getQuestionType().equals("0")) {//单选
				radioTestGroup.setVisibility(View.VISIBLE);
				checkboxLayout.setVisibility(View.GONE);
				if (radioButtons != null) {
					radioButtons.clear();
				}
				radioTestGroup.removeAllViews();
				questionText.setText((count + 1) + "."+curQues.getQuestionName());
				List<QuestionOption> radioOptions = curQues.getOptionsArray();
				//初始化题目的选项
				try {
					for (int i = 0; i < optionNum; i++) {
						RadioButton radioButton = new RadioButton(SimulationTestAnswerActivity.this);
						radioButton.setButtonDrawable(R.drawable.choose_btn);
						radioButton.setTextSize(14);
						radioButton.setTextColor(R.color.font_color_01);
						radioButton.setText(nullStr+optionStr[i]+radioOptions.get(i).getOptionInfo());
						radioParams.bottomMargin = 30;
						radioTestGroup.addView(radioButton,radioParams);
						radioButtons.add(radioButton);
					}
				} catch (Exception e) {
				}
				
				for (int i = 0; i < userAnswers.size(); i++) {
					try {
						setRadioChecked01(userAnswers, i);
					} catch (Exception e) {
					}
				}
				
			} else if(curQues.getQuestionType().equals("1")){//多选
				if (checkBoxs != null) {
					checkBoxs.clear();
				}
				radioTestGroup.setVisibility(View.GONE);
				checkboxLayout.setVisibility(View.VISIBLE);
				
				questionText.setText((count + 1) + "."+curQues.getQuestionName());
				List<QuestionOption> radioOptions = curQues.getOptionsArray();
				checkboxLayout.removeAllViews();
				//初始化checkbox
				for (int i = 0; i < optionNum; i++) {
					checkBox = new CheckBox(SimulationTestAnswerActivity.this);
					
					checkBox.setText(nullStr+optionStr[i]+radioOptions.get(i).getOptionInfo());
					checkBox.setButtonDrawable(R.drawable.checkbox_selector);
					params.bottomMargin = 30;
					checkBox.setLayoutParams(params);
					checkboxLayout.addView(checkBox);
					checkBoxs.add(checkBox);
				}
	            for (int i = 0; i < checkBoxs.size(); i++) {
	                int count02 = 0;
	                String subCheckStr = checkBoxs.get(i).getText().toString().substring(4, checkBoxs.get(i).getText().toString().length());
	                for (int j = 0; j < userAnswers.size(); j++) {
	                    // Unlike initFirstData, an empty answer here counts as a non-match, so a
	                    // box is unchecked when every answer is empty or different.
	                    if (userAnswers.get(j).length() != 0 && subCheckStr.equals(userAnswers.get(j).substring(4, userAnswers.get(j).length()))) {
	                        checkBoxs.get(i).setChecked(true);
	                    } else {
	                    	++count02;
	                    	if (count02 == userAnswers.size()) {
	                    		checkBoxs.get(i).setChecked(false);
	                		}
	                    }
	                }
                setCheckBoxEnableFalse();
	            }
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The same page name is given to the Umeng analytics calls in onResume and onPause, so
		// each page start has a matching end.
		MobclickAgent.onPageStart("考试答案");// 统计页面
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("考试答案");
		MobclickAgent.onPause(this);
	}

}
