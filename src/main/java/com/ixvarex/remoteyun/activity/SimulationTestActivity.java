/*
 * Runs a timed practice exam. A worker thread downloads the paper's questions and posts a status
 * code to a main-thread Handler, which builds the first question as radio buttons or check boxes
 * and starts the countdown. The user then moves between questions with buttons or horizontal
 * swipes. The current question's selection is saved into a per-question slot of userAnswerLists;
 * isCheckMap records which slots already exist so later saves replace rather than insert.
 * Submitting by button, by confirming the last-question dialog, or by timeout packs answers,
 * correct answers, scores and ids into a Bundle, copies some of them to Constants, and opens the
 * scores screen.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.QuestionAnswer;
import com.ixvarex.remoteyun.bean.QuestionOption;
import com.ixvarex.remoteyun.bean.TestQuestion;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟测评页面
 * 
 */

@SuppressLint("HandlerLeak")
public class SimulationTestActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code for opening the unanswered-questions list; onActivityResult only reacts to
	 * results carrying this code.
	 */
	public final int REQUEST_CODE = 0;
    /**
     * Seconds per minute. onTick uses it to split minutes from seconds, and onCreate uses it to
     * turn completeTime minutes into seconds.
     */
    private static final int SECONDS = 60;
    /**
     * Equals 3600, the number of seconds in an hour; onTick divides by it to get the hours part.
     */
    private static final int MINUTES = 60*60;
    /**
     * Created in onCreate only when completeTime is not "0", started once questions load, and
     * cancelled in onDestroy.
     */
    MyTimerCounter couter;
	Bundle bundle;
	String pagerID;
	/**
	 * Allowed answering time in minutes, kept as a string from the intent; onCreate parses it and
	 * it is forwarded unchanged to the scores screen.
	 */
	String completeTime;
	String userId;
	TextView timeText;
	private TextView mTopTitleText=null;
	LayoutInflater mInflater;
	LinearLayout pushNextLayout;
	RadioButton radioA,radioB,radioC,radioD;
	CheckBox checkBox;
	
	
	private TextView notAnswerText=null;
	private TextView submitTest=null;
	private TextView nextSubText=null;
	private TextView backSubText=null;
	private TextView questionText=null;
	/**
	 * Replaced wholesale on the worker thread by the parsed list before message 1000 is posted;
	 * from then on it is read on the main thread.
	 */
	List<TestQuestion> questions=new ArrayList<TestQuestion>();
	TestQuestion testQuestion=new TestQuestion();
	
	
	/**
	 * Labels prefixed to option text by index. Together with the two-space nullStr, every option
	 * text starts with four label characters, e.g. "  C.", which the restore code strips with
	 * substring(4). Only six labels exist, so at most six options are shown.
	 */
	String[] optionStr = {"A.","B.","C.","D.","E.","F."};
	
	
	View dialogBuyView;
	Dialog dialogFinished;
	Button dialogConfirm=null;
	Button dialogCancel=null;
	
	/**
	 * One map per question slot, each mapping a question id to the full texts of its checked
	 * options, label included. Slots are inserted with add(page, …) the first time and replaced
	 * with set(page, …) afterwards.
	 */
	List<Map<String, List<String>>> userAnswerLists=new ArrayList<Map<String,List<String>>>();
	int questionNum=0;
	/**
	 * Scratch holders filled by isRadioChecked and boxIsChecked and then stored in
	 * userAnswerLists. Because those methods clear radioStr before filling it, callers swap in
	 * fresh instances after storing; otherwise the next save would empty the list already stored.
	 */
	Map<String, List<String>> answerMap=null;
	List<String> radioStr=null;
	boolean isUserSelect=false;
	LinearLayout checkboxLayout;
	MyCheckListener checkListener =new MyCheckListener();
	/**
	 * Index of the answer slot for the shown question. It moves alongside count during navigation,
	 * and onActivityResult sets both to the same index.
	 */
	int page=0;
	int checkOptionNum=0;
	RadioGroup radioTestGroup;
	/**
	 * Filled once in the load handler in question order, giving the correct answers for each
	 * question, parallel to pagerScores and pagerIDs.
	 */
	ArrayList<List<QuestionAnswer>> pageAnswerLists=new ArrayList<List<QuestionAnswer>>();
	ArrayList<String> pagerScores=new ArrayList<String>();
	ArrayList<String> pagerIDs=new ArrayList<String>();
	
	//计时相关
	private long first = 0;
	private long twice = 0;
	private long third = 0;
	private long mtmp = 0;
	private long mtmp2 = 0;
	
	//loading
	View progressView;
	ProgressBar progressBar;
	TextView progressTitle;
	
	//重新加载
	RelativeLayout reloadLayout;
	TextView reloadText;

	/**
	 * Shared by every option view created; bottomMargin is reset to 40 before each use.
	 */
	LinearLayout.LayoutParams params =null;
	RadioGroup.LayoutParams radioParams=null;
	
	/**
	 * Index of the question currently shown. The next handlers let it reach questions.size()
	 * briefly to detect that the last question was passed.
	 */
	int count=0;
	
	/**
	 * Shows the reload panel with a reason; tapping the panel refetches through onClick.
	 */
	private void showNoData(String message){
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(message);
	}
	
	/**
	 * Reads the paper id and completeTime from the intent extras. The extras must exist, and
	 * onCreate calls equals on completeTime right after this returns. Both option containers start
	 * hidden and the loading panel starts visible until the Handler hides it.
	 */
	private void initView() {
		mInflater=LayoutInflater.from(this);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		
		radioParams=new RadioGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		bundle=getIntent().getExtras();
		pagerID=bundle.getString("pagerId");
		completeTime=bundle.getString("completeTime");
		
		
		timeText=(TextView)findViewById(R.id.textview_time_back);
		mTopTitleText=(TextView)findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("考试测评");
		pushNextLayout=(LinearLayout)findViewById(R.id.layout_push_next);
		
		radioTestGroup = (RadioGroup) findViewById(R.id.raidogroup_simulation_test_selector);
		radioTestGroup.setVisibility(View.GONE);
		checkboxLayout=(LinearLayout)findViewById(R.id.layout_checkbox);
		checkboxLayout.setVisibility(View.GONE);
		
		notAnswerText=(TextView)findViewById(R.id.textview_simulationtest_not_answer);
		notAnswerText.setOnClickListener(this);
		
		nextSubText=(TextView)findViewById(R.id.textview_click_next_subject);
		backSubText=(TextView)findViewById(R.id.textview_click_back_subject);
		nextSubText.setOnClickListener(this);
		backSubText.setOnClickListener(this);
		
		questionText=(TextView)findViewById(R.id.textview_simulation_test_question);
		
		submitTest=(TextView)findViewById(R.id.textview_simulationtest_submit);
		submitTest.setOnClickListener(this);
		
		// Initial scratch holders for the first question's answer.
		answerMap=new HashMap<String, List<String>>();
		radioStr=new ArrayList<String>();
		
		progressView = findViewById(R.id.error_layout);
		progressView.setVisibility(View.VISIBLE);
		progressBar=(ProgressBar)progressView.findViewById(R.id.error_progress);
		progressTitle=(TextView)progressView.findViewById(R.id.error_tip_tv);
		//重新加载
		reloadLayout=(RelativeLayout)findViewById(R.id.layout_reload);
		reloadText=(TextView)findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Dispatches by view id. The save-then-navigate branches depend on count, page, isCheckMap and
	 * the scratch holders all staying in step.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry: shows the loading panel again and repeats the download.
		case R.id.layout_reload:
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendGetQuestionsList();
			break;
		// Saves the current selection into its slot before opening the unanswered list, so that
		// screen receives up-to-date answers. Type "0" is single choice and read from the radio
		// buttons; any other type here is read from the check boxes.
		case R.id.textview_simulationtest_not_answer:
			if(isConnNet(this)){
				if(!StringHelper.isNullOrEmpty(question.getQuestionType())){
					MobclickAgent.onEvent(this, "test_not_answer", "点击未做");
					if(question.getQuestionType().equals("0")){
						isRadioChecked();
						// If the slot already exists it is overwritten; otherwise the map is
						// inserted at page and the index is marked so later saves replace it.
						if (isCheckMap.get(page)) {
							userAnswerLists.set(page, answerMap);
						}else {
							userAnswerLists.add(page, answerMap);
							isCheckMap.put(page, true);
						}
		            }
		            else{
		            	boxIsChecked();
		            	if (isCheckMap.get(page)) {
	                		userAnswerLists.set(page, answerMap);
	                	}
	                	else {
	                		userAnswerLists.add(page, answerMap);
	                		isCheckMap.put(page, true);
						}
		            }
					Intent intent=new Intent(this,TestNotAnswerActivity.class);
					intent.putExtra("userAnswers", (Serializable)userAnswerLists);
					// The chosen question comes back through onActivityResult.
					startActivityForResult(intent, REQUEST_CODE);
				}else {
					showToast("亲，问题获取异常，请重新加载");
				}
			}else {
				showToast("网络不是很好，请稍后再试");
			}
			
			break;
		case R.id.textview_simulationtest_submit:
            if(isConnNet(this)){
            	// Same save as above, followed by packaging everything for the scores screen.
            	if(!StringHelper.isNullOrEmpty(question.getQuestionType())){
            		MobclickAgent.onEvent(this, "test_submit", "点击交卷");
	            	if(question.getQuestionType().equals("0")){
	            		isRadioChecked();
	            		if (isCheckMap.get(page)) {
	                		userAnswerLists.set(page, answerMap);
	                	}
	                	else {
	                		userAnswerLists.add(page, answerMap);
	                		isCheckMap.put(page, true);
						}
		            }
		            else{
		            	boxIsChecked();
		            	if (isCheckMap.get(page)) {
	                		userAnswerLists.set(page, answerMap);
	                	}
	                	else {
	                		userAnswerLists.add(page, answerMap);
	                		isCheckMap.put(page, true);
						}
		            }
	            	
	            	//为每一个没有选择答案的题目添加答案
	            	if(userAnswerLists.size()<questions.size()){
		                	for (int i = 0; i <questions.size(); i++) {
		                		if(!isCheckMap.get(i)){
		                			answerMap=new HashMap<String, List<String>>();
		                			radioStr=new ArrayList<String>();
			                		radioStr.add("");
			                		answerMap.put(questions.get(i).getQuestionId(), radioStr);
		                			userAnswerLists.add(i, answerMap);
		                		}
							}
		                }
	                // Static copy that other screens can read without the Bundle.
	                Constants.curUserAnswerLists=userAnswerLists;
	                Bundle bundle=new Bundle();
	                bundle.putSerializable("pagerAnswers", pageAnswerLists);
	                bundle.putSerializable("userAnswers", (Serializable)userAnswerLists);
	                bundle.putStringArrayList("pagerScores", pagerScores);
	                bundle.putStringArrayList("pagerIDs", pagerIDs);
					bundle.putString("pagerid", pagerID);
					bundle.putString("userid", userId);
					bundle.putString("answertime", timeText.getText().toString());
					bundle.putString("completeTime", completeTime);
	                openActivity(SimulationTestScoresActivity.class, bundle);
	                // Finishing removes the exam from the back stack, so Back from the scores
	                // screen does not return here.
	                finish();
                }else {
  					showToast("亲，问题获取异常，请重新加载");
  				}
            }else {
            	showToast("网络不是很好，请稍后再试");
            }
			break;
		case R.id.textview_click_next_subject:
			if(isConnNet(this)){
                // count may step one past the last index; reaching questions.size() means the user
                // tried to go beyond the last question.
                if(count<questions.size()){
                    count++;
                }
                if(count==questions.size()){
                	// Answer slots beyond the question count mean submission data is already
                	// complete, so nothing is saved again.
                	if(userAnswerLists.size()>questions.size()){//问题拦截：如果答案数量已经超过总问题数量就不做任何操作
                		
                	}else {
                		if(!StringHelper.isNullOrEmpty(question.getQuestionType())){
                			//最后一题的答案保存
	                		if(question.getQuestionType().equals("0")){
			            		isRadioChecked();
			            		if (isCheckMap.get(page)) {
			                		userAnswerLists.set(page, answerMap);
			                	}
			                	else {
			                		userAnswerLists.add(page, answerMap);
			                		isCheckMap.put(page, true);
								}
				            }
				            else if(question.getQuestionType().equals("1")){
				            	boxIsChecked();
				            	if (isCheckMap.get(page)) {
			                		userAnswerLists.set(page, answerMap);
			                	}
			                	else {
			                		userAnswerLists.add(page, answerMap);
			                		isCheckMap.put(page, true);
								}
				            }
	                		// Asks whether to submit; confirming goes to the dialog-confirm case
	                		// and cancelling just dismisses the dialog.
	                		initFinishedDialog("您已经到达最后一题，交卷请按确定键，取消则可返回继续修改~");
	                    	dialogFinished.show();
	                    	// Undoes the earlier increment so count points at the last question
	                    	// again, which stays on screen.
	                    	count--;//显示当前题的题目
                		}else {
                			showToast("亲，问题获取异常，请重新加载");
                		}
                	}
                }
                else if(count<questions.size()){
                	if(!StringHelper.isNullOrEmpty(question.getQuestionType())){
                		if(question.getQuestionType().equals("0")){
		            		isRadioChecked();
		            		
		            		if (isCheckMap.get(page)) {
		                		userAnswerLists.set(page, answerMap);
		                	}
		                	else {
		                		userAnswerLists.add(page, answerMap);
		                		isCheckMap.put(page, true);
							}
		            		page++;
			            }
			            else if(question.getQuestionType().equals("1")){
			            	boxIsChecked();
		                	
		                	if (isCheckMap.get(page)) {
		                		userAnswerLists.set(page, answerMap);
		                	}
		                	else {
		                		userAnswerLists.add(page, answerMap);
		                		isCheckMap.put(page, true);
							}
		                	page++;
			            }
                		
	                	setQuestion(count);
                	}else {
                		showToast("亲，问题获取异常，请重新加载");
                	}
                }
				// Fresh holders so the next save does not clear the list that was just stored.
				answerMap=new HashMap<String, List<String>>();
				radioStr=new ArrayList<String>();
			}else {
				showToast("网络不是很好，请稍后再试");
			}
			
			break;
		case R.id.textview_click_back_subject:
            if(isConnNet(this)){
            	
            	// page moves back only when at least one slot exists and it is above zero.
            	if(userAnswerLists.size()>0&&page>0){
	                page--;
                }
            	
	            // At the first question nothing moves. The check boxes are removed, but the
	            // question text and radio buttons stay.
	            if(count==0){
	                showToast("已经是第一题了~");
	                checkboxLayout.removeAllViews();
	               }
	            
	            if(count>0){
	                count--;
	                if(count==0){
	                    setQuestion(count);
	                }
	                else{
	                    setQuestion(count);
	                }
	            }
            }else {
            	showToast("网络不是很好，请稍后再试");
            }
			break;
		// Confirming the last-question dialog submits with the same Bundle keys as the submit
		// button, but skips filling empty answers for questions without slots.
		case R.id.btn_dialog_buy_confirm:
			dialogFinished.dismiss();
			
			Bundle bundle=new Bundle();
			Constants.curUserAnswerLists=userAnswerLists;
			bundle.putSerializable("pagerAnswers", pageAnswerLists);
			bundle.putSerializable("userAnswers", (Serializable)userAnswerLists);
			bundle.putStringArrayList("pagerScores", pagerScores);
			bundle.putStringArrayList("pagerIDs", pagerIDs);
			bundle.putString("pagerid", pagerID);
			bundle.putString("userid", userId);
			bundle.putString("answertime", timeText.getText().toString());
			bundle.putString("completeTime", completeTime);
            openActivity(SimulationTestScoresActivity.class, bundle);
            finish();
			
			break;
		case R.id.btn_dialog_buy_cancel:
			dialogFinished.dismiss();
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * A result code of 1 with data carries the question index chosen in the unanswered list under
	 * "position", defaulting to 0. count and page are both set to it, the holders are renewed, and
	 * that question is redrawn with its saved answer restored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CODE && resultCode==1 && data!=null){
			int index=data.getIntExtra("position", 0);
			
			checkboxLayout.removeAllViews();
			count=index;
			page=index;
            answerMap=new HashMap<String, List<String>>();
            radioStr=new ArrayList<String>();
            
            setQuestion(count);
		}
	}


	class MyCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
        }
    }
	
    private String nullStr="  ";
    
    List<CheckBox> checkBoxs=new ArrayList<CheckBox>();
    List<RadioButton> radioButtons=new ArrayList<RadioButton>();
    
    
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    /**
     * Sets the saved flag for every question index. The load handler calls it with false, so
     * isCheckMap.get returns a non-null value for each index before any save reads it.
     */
    public void configCheckMap(boolean bool) {
    	for (int i = 0; i < questions.size(); i++) {
    		isCheckMap.put(i, bool);
    	}
    }
	
	/**
	 * Built as a field on the main thread, so the worker thread's status messages are handled
	 * where views may be touched. Message 1000 means loaded; 1001, 1002 and 2001 show the reload
	 * panel with different texts.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			int optionNum=0;
			switch (msg.what) {
			case 1000://问题加载成功的代码
				radioTestGroup.setVisibility(View.VISIBLE);
				//倒计时
				if(couter!=null){
					couter.start();
				}
				
				Constants.curAllQuestions=questions;
				//"点击未做"和"交卷"按钮，根据该map判断是否checkBox或者RadioBox是否被选
		        configCheckMap(false);
		        
				// Builds the parallel per-question lists of answers, scores and ids, in the same
				// order as questions.
				for (int i = 0; i<questions.size(); i++) {
		    		pageAnswerLists.add(questions.get(i).getAnswerArray());
		    		pagerScores.add(questions.get(i).getQuestionScore());
					pagerIDs.add(questions.get(i).getQuestionId());
				}
	            Constants.curAllPagerIDs=pagerIDs;
	            Constants.curAllPageAnswerLists=pageAnswerLists;
				
				// Shows the first question. This assumes the parsed list is non-empty, since
				// get(0) throws otherwise.
				question=questions.get(0);
				optionNum=question.getOptionsArray().size();//当前页面中问题的选项数
				
				if(question.getQuestionType().equals("0")){//判单选题
					radioTestGroup.setVisibility(View.VISIBLE);
					checkboxLayout.setVisibility(View.GONE);
					
					questionText.setText((count+1)+"."+question.getQuestionName());
					
		            List<QuestionOption> radioOptions = question.getOptionsArray();
		            
		            // Adds one radio button per option. The label comes from optionStr[i]; a
		            // seventh option makes that lookup throw, and the catch stops adding buttons.
		            for (int i = 0; i < optionNum; i++) {
		                try {
		                    RadioButton radioButton = new RadioButton(SimulationTestActivity.this);
		                    radioButton.setButtonDrawable(R.drawable.choose_btn);
		                    radioButton.setTextSize(14f);
		                    radioButton.setText(nullStr+optionStr[i]+radioOptions.get(i).getOptionInfo());
		                    radioParams.bottomMargin=40;
		                    radioTestGroup.addView(radioButton,radioParams);
		                    radioButtons.add(radioButton);
		                }
		                catch (Exception e) {
		                	break;
		                }
		            }
				}
				else {
					radioTestGroup.setVisibility(View.GONE);
		        	checkboxLayout.setVisibility(View.VISIBLE);
	                
		        	questionText.setText((count+1)+"."+question.getQuestionName());
		        	
	                List<QuestionOption> checkOptions = question.getOptionsArray();

	                
                    // Same as the radio case but with check boxes; an exception from the label
                    // lookup or option list stops adding more.
                    for(int i=0;i<optionNum;i++){
                        try {   
                        	checkBox= new CheckBox(SimulationTestActivity.this);
	                        checkBox.setOnCheckedChangeListener(checkListener);
	                        checkBox.setText(nullStr+optionStr[i]+checkOptions.get(i).getOptionInfo());
	                        checkboxLayout.addView(checkBox);
	                        checkBox.setButtonDrawable(R.drawable.checkbox_selector);
	                        params.bottomMargin=40;
	                        checkBox.setLayoutParams(params);
	                        checkBoxs.add(checkBox);
                        }
                        catch(Exception e){
                        	break;
                        }
                      }
				}
				
				// Swipe detection on the question area. A horizontal drop of more than 80 pixels
				// from down to up goes to the next question, and a rise of more than 80 goes back.
				// Example: down at x=300 and up at x=150 gives 150, so the next question is shown.
				// Returning true consumes the gesture, so ACTION_UP reaches this listener.
				pushNextLayout.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						curP.x=event.getX();
						curP.y=event.getY();
						if(event.getAction()==MotionEvent.ACTION_DOWN){
		                    downP.x=event.getX();
		                    downP.y=event.getY();
		                }
						if(event.getAction()==MotionEvent.ACTION_UP){
							curP.x=event.getX();
							curP.y=event.getY();

							if((downP.x-curP.x)>80){
								showNextQues();//向左滑动，显示下一题
							}
							else if((downP.x-curP.x)<-80){
								showPreQues();
							}
						}
						return true;
					}});
            	
				//加载问题成功，隐藏重新加载
				reloadLayout.setVisibility(View.GONE);
				break;
				
			case 1001://返回该课程没有评测试卷
				showNoData("该课程暂无评测试卷，点击可重试");
				break;
			case 1002://课程返回信息异常的代码
				showNoData("试卷返回异常，点击可重试");
				break;
				
			case 2001://网络不好的代码
				showNoData("网络不是很好，点击可重试");
				break;
			}
			// The loading panel is hidden for every message code, including the failure codes.
			progressView.setVisibility(View.GONE);
		}
	};


	/**
	 * Reused touch points: downP is set on press and curP on each event.
	 */
	private PointF downP = new PointF();
    private PointF curP = new PointF();
	/**
     * 判断checbox是否被选择
     */
    public void boxIsChecked(){
    	radioStr.clear();
        for (int i = 0; i <checkBoxs.size(); i++) {
            if(checkBoxs.get(i).isChecked()){
            	radioStr.add(checkBoxs.get(i).getText().toString());
            }
        }
        answerMap.put(question.getQuestionId(), radioStr);
    }
    
    /**
     * The question currently displayed. The load handler and setQuestion replace it, and every
     * save reads its id and type.
     */
    TestQuestion question=new TestQuestion();
    /**
     * Redraws question count from scratch. It clears the old option views, builds new ones by type
     * ("0" radio, "1" check box), then restores the saved selection when isCheckMap marks page.
     * The restore reads userAnswerLists at count, so it assumes page and count are equal. Types
     * other than "0" and "1" only change the current question.
     */
    private void setQuestion(int count){
        question=questions.get(count);
        
        int optionNum=question.getOptionsArray().size();//当前页面中问题的选项数

        if(question.getQuestionType().equals("0")){
        	if(radioButtons!=null){
	        	radioButtons.clear();
        	}
        	radioTestGroup.removeAllViews();
        	
        	radioTestGroup.setVisibility(View.VISIBLE);
        	checkboxLayout.setVisibility(View.GONE);
        	
        	questionText.setText((count+1)+"."+question.getQuestionName());
        	
            List<QuestionOption> radioOptions = question.getOptionsArray();
            
            for(int i=0;i<optionNum;i++){

                try {   
                    RadioButton radioButton = new RadioButton(SimulationTestActivity.this);
                    radioButton.setButtonDrawable(R.drawable.choose_btn);
                    radioButton.setText(nullStr+optionStr[i]+radioOptions.get(i).getOptionInfo());
                    radioParams.bottomMargin=40;
                    radioTestGroup.addView(radioButton,radioParams);
                    radioButtons.add(radioButton);
                    
                }
                catch (Exception e) {
                	break;
                }
            }
            
            // Restores a saved single choice by matching option text. Lookups are wrapped in a try
            // block, so a missing or short saved answer leaves the buttons unchecked.
            try {
	            	if(isCheckMap.get(page)){
	          	  	//如果点击未做，跳转回模拟测评页面，可以同步答案
	          	  	for (int i = 0; i <userAnswerLists.size(); i++) {
	          	  	setRadioChecked(userAnswerLists.get(count).get(questions.get(count).getQuestionId()), i);
	          	  	}
	          	  	}
			} catch (Exception e) {
			}
        }
        else if(question.getQuestionType().equals("1")){
        	if(checkBoxs!=null){
	        	checkBoxs.clear();
        	}
        	checkboxLayout.removeAllViews();
        	try {

        		checkboxLayout.removeAllViews();
            	radioTestGroup.setVisibility(View.GONE);
            	checkboxLayout.setVisibility(View.VISIBLE);
            	
                List<QuestionOption> checkOptions = question.getOptionsArray();

                questionText.setText((count+1)+"."+question.getQuestionName());
                // Bounded by optionStr.length as well, so more than six options stop at six
                // instead of throwing.
                for(int i=0;i<optionNum&&i<optionStr.length;i++){
                    checkBox=new CheckBox(SimulationTestActivity.this);
                    checkBox.setOnCheckedChangeListener(checkListener);
                    checkBox.setText(nullStr+optionStr[i]+checkOptions.get(i).getOptionInfo());
                    checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                    checkboxLayout.addView(checkBox);
                    params.bottomMargin=40;
                    checkBox.setLayoutParams(params);
                    checkBoxs.add(checkBox);
                }
                
                // Restores saved check boxes for the slot at page.
                if(isCheckMap.get(page)){
                	for (int i = 0; i <checkBoxs.size(); i++) {
                		// Drops the four label characters so only the option text is compared.
                		// Example: "  B.Paris" becomes "Paris". Each box is checked if any saved
                		// entry matches; mycount counts mismatches, and the box is unchecked only
                		// when every saved entry differs.
                		String subCheckStr=checkBoxs.get(i).getText().toString().substring(4, checkBoxs.get(i).getText().toString().length());
                		int mycount = 0;
                		List<String> userAnswers=userAnswerLists.get(count).get(questions.get(count).getQuestionId());
                		for (int j = 0; j <userAnswers.size(); j++) {
                			if (subCheckStr.equals(userAnswers.get(j).substring(4, userAnswers.get(j).length()))) {
                				checkBoxs.get(i).setChecked(true);
							}else {
								mycount++;
								if(mycount==userAnswers.size())
								checkBoxs.get(i).setChecked(false);
							}
						}
					}
                }
			} catch (Exception e) {
			}

        }
        
      }
    
    //前滑打开上一页
    public void showPreQues(){
    	// Swipe-right counterpart of the back button. Unlike the button, at the first question it
    	// also redraws that question.
    	if(isConnNet(this)){
	    	if (userAnswerLists.size() > 0 && page > 0) {
            	page--;
            }
	    	if (count == 0) {
                showToast("已经是第一题了~");
                checkboxLayout.removeAllViews();
                setQuestion(count);
               }
	    	if (count > 0) {
                count--;
                if (count == 0) {
                    setQuestion(count);
                }
                else {
                    setQuestion(count);
                }
            }
    	}else {
    		showToast("网络不是很好，请稍后再试");
    	}
       }
	
	//后滑打开下一页
    public void showNextQues(){
    	// Swipe-left counterpart of the next button. It follows the same save, page-advance and
    	// last-question logic but does not first check that the question type is non-empty.
    	if(isConnNet(this)){
            if (count < questions.size()) {
                count++;
            	}
	        if (count == questions.size()) {
	        	if (userAnswerLists.size() > questions.size()) {//问题拦截：如果答案数量已经超过总问题数量就不做任何操作
	        		
	        	} else {
	        		if (question.getQuestionType().equals("0")) {
	        			isRadioChecked();
	        			if (isCheckMap.get(page)) {
	                		userAnswerLists.set(page, answerMap);
	                	}
	                	else {
	                		userAnswerLists.add(page, answerMap);
	                		isCheckMap.put(page, true);
						}
	        		}else if (question.getQuestionType().equals("1")) {
	        			boxIsChecked();
	                	if (isCheckMap.get(page)) {
	                		userAnswerLists.set(page, answerMap);
	                	}
	                	else {
	                		userAnswerLists.add(page, answerMap);
	                		isCheckMap.put(page, true);
						}
	        		}
				}
	        	// The last-question dialog opens even when the size guard skipped saving.
	        	initFinishedDialog("您已经到达最后一题，交卷请按确定键，取消则可返回继续修改~");
	        	dialogFinished.show();
	        	count--;//显示当前题的题目
	        }
	        else if (count < questions.size()) {
	        	if (question.getQuestionType().equals("0")) {
	        		isRadioChecked();	                
	            	if (isCheckMap.get(page)) {
	            		userAnswerLists.set(page, answerMap);
	            	}
	            	else {
	            		userAnswerLists.add(page, answerMap);
	            		isCheckMap.put(page, true);
	            	}
	        		page++;
	        	}else if (question.getQuestionType().equals("1")) {
	        		boxIsChecked();
	        		if (isCheckMap.get(page)) {
	        			userAnswerLists.set(page, answerMap);
	        		}
	        		else {
	        			userAnswerLists.add(page, answerMap);
	        			isCheckMap.put(page, true);
	        		}
	            	page++;
	        	}
	            setQuestion(count);
			}
	        // Fresh holders so the stored answer list is not cleared by the next save.
	        answerMap=new HashMap<String, List<String>>();//清空答案数组
	        radioStr=new ArrayList<String>();
    	}else {
    		showToast("网络不是很好，请稍后再试");
    	}
    }
    
    private void setRadioCheckedFlase(){
        radioA.setChecked(false);
        radioB.setChecked(false);
        radioC.setChecked(false);
        radioD.setChecked(false);
    }
    
    private void setRadioCheckedTrue(){
        radioA.setChecked(true);
        radioB.setChecked(true);
        radioC.setChecked(true);
        radioD.setChecked(true);
    }
    
    /**
     * 判断radiogroup是否被选择
     */
    private void isRadioChecked(){
        radioStr.clear();
    	for (int i = 0; i < radioButtons.size(); i++) {
			if(radioButtons.get(i).isChecked()){
				radioStr.add(radioButtons.get(i).getText().toString());
			}
		}
    	answerMap.put(question.getQuestionId(), radioStr);
    }
	
	/**
	 * Builds the confirmation dialog only on the first call; later calls reuse it, so the message
	 * text is set just once. The dialog cannot be dismissed by Back or by touching outside, and it
	 * is widened to the display width.
	 */
	private void initFinishedDialog(String price){
		
		if(dialogBuyView==null){
			dialogBuyView=mInflater.inflate(R.layout.dialog_buy_course, null, false);
	        dialogConfirm=(Button)dialogBuyView.findViewById(R.id.btn_dialog_buy_confirm);
	        dialogConfirm.setOnClickListener(this);
	        dialogCancel=(Button)dialogBuyView.findViewById(R.id.btn_dialog_buy_cancel);
	        dialogCancel.setOnClickListener(this);
	        
	        TextView dialog_price=(TextView)dialogBuyView.findViewById(R.id.dialog_price);
	        dialog_price.setText(price);
	        dialogFinished=new Dialog(this,R.style.dialog);
	        dialogFinished.setContentView(dialogBuyView);
	        dialogFinished.setCancelable(false);
	        dialogFinished.setCanceledOnTouchOutside(false);
	        
	        WindowManager windowManager=getWindowManager();
	        Display defaultDisplay=windowManager.getDefaultDisplay();
	        WindowManager.LayoutParams layoutParams=dialogFinished.getWindow().getAttributes();
	        layoutParams.width=defaultDisplay.getWidth();
	        dialogFinished.getWindow().setAttributes(layoutParams);
		}
		
	}

	/**
	 * Closes the screen and applies a slide-out animation; overridePendingTransition must follow
	 * finish for the exit transition to use it.
	 */
	public void finishActivity(View view){
	       finish();
	       overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	/**
	 * Checks every radio button whose text after its four-character label equals entry i of the
	 * saved answers after the same label.
	 */
	private void setRadioChecked(List<String> answers,int i){
		for (int j = 0; j < radioButtons.size(); j++) {
			String radioText = radioButtons.get(j).getText().toString();
			if (radioText.substring(4, radioText.length()).equals(answers.get(i).substring(4, answers.get(i).length())))
				radioButtons.get(j).setChecked(true);
		}
	}
    
	/**
	 * Downloads the paper on a new thread and reports only through handler messages. Status "100"
	 * stores the parsed questions and sends 1000, "200" sends 1001, and anything else, an empty
	 * reply or bad JSON sends 1002. No connection sends 2001 without starting a thread.
	 */
	private void sendGetQuestionsList() {
		if(isConnNet(this)){
			//访问网络
			new Thread(){
				@Override
				public void run() {
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",initParams(pagerID,"android")));
					String result=HttpPostHelper.download("getQuestionsList", params);
					if(!StringHelper.isNullOrEmpty(result)){
						try {
							JSONObject jsonObject=new JSONObject(result);
							String code=jsonObject.optString("status");
							
							if(!StringHelper.isNullOrEmpty(code) && code.equals("100")){
								questions=testQuestion.toParseList(result);
								handler.sendEmptyMessage(1000);
							}else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {//返回该课程无评测试卷
								handler.sendEmptyMessage(1001);
							}else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {//课程返回信息异常
								handler.sendEmptyMessage(1002);
							}else {
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
					}else {
						handler.sendEmptyMessage(1002);
					}
				}
			}.start();
		}else {
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * Builds the request body as a JSON object with paperId and mobileType, sent as the string
	 * value of the "params" form field. A JSONException is printed and whatever was added is still
	 * returned.
	 */
	private String initParams(String pagerid,String mobileType){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("paperId", pagerid);
			jsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * Exam countdown: onTick shows the remaining time and onFinish saves the current answer and
	 * submits.
	 */
	public class MyTimerCounter extends CountDownTimer {
        public MyTimerCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        	showToast("时间已到，交卷中...");
        	
        	if(isConnNet(SimulationTestActivity.this)){
        		if(question.getQuestionType().equals("0")){
            		isRadioChecked();
            		if (isCheckMap.get(page)) {
                		userAnswerLists.set(page, answerMap);
                	}
                	else {
                		userAnswerLists.add(page, answerMap);
                		isCheckMap.put(page, true);
					}
	            }
	            else{
	            	boxIsChecked();
	            	if (isCheckMap.get(page)) {
                		userAnswerLists.set(page, answerMap);
                	}
                	else {
                		userAnswerLists.add(page, answerMap);
                		isCheckMap.put(page, true);
					}
	            }
            	Bundle bundle=new Bundle();
            	Constants.curUserAnswerLists=userAnswerLists;
            	bundle.putSerializable("pagerAnswers", pageAnswerLists);
    			bundle.putSerializable("userAnswers", (Serializable)userAnswerLists);
    			bundle.putStringArrayList("pagerScores", pagerScores);
    			bundle.putStringArrayList("pagerIDs", pagerIDs);
    			bundle.putString("pagerid", pagerID);
    			bundle.putString("userid", userId);
    			bundle.putString("answertime", timeText.getText().toString());
    			bundle.putString("completeTime", completeTime);
    			openActivity(SimulationTestScoresActivity.class, bundle);
    			finish();
        	}
        	else {
        		showToast("网络不是很好，请稍后再试");
        	}
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	first=millisUntilFinished/1000;
        	if (first < SECONDS) {
                timeText.setText("00:00" + ":" + (first < 10 ?("0" + first):first));
            } else if (first < MINUTES) {
                twice = first % SECONDS;
                mtmp = first / SECONDS;
                if (twice == 0) {
                    timeText.setText("00:" + (mtmp < 10 ?("0" + mtmp):mtmp)
                            + ":00");
                } else {
                    timeText.setText("00:" + (mtmp < 10 ?("0" + mtmp):mtmp) + ":"
                            + (twice < 10 ?("0" + twice):twice));
                }
            } else {
                twice = first % MINUTES;
                mtmp = first / MINUTES;
                if (twice == 0) {
                    // Whole hours with zero minutes and seconds left.
                    timeText.setText("0" + first / MINUTES + ":00:00");
                } else {
                    if (twice < SECONDS) {
                        timeText.setText((mtmp < 10 ?("0" + mtmp):mtmp)
                                + ":00:" + (twice < 10 ?("0" + twice):twice));
                    } else {
                        third = twice % SECONDS;
                        mtmp2 = twice / SECONDS;
                        if (third == 0) {
                            timeText.setText((mtmp < 10 ?("0" + mtmp):mtmp)
                                    + ":" + (mtmp2 < 10 ?("0" + mtmp2):mtmp2)
                                    + ":00");
                        } else {
                            timeText.setText((mtmp < 10 ?("0" + mtmp):mtmp)
                                    + ":" + (mtmp2 < 10 ?("0" + mtmp2):mtmp2)
                                    + ":" + (third < 10 ?("0" + third):third));
                        }
                    }
                }
            }
        }
    }

	/**
	 * The order matters: initView must run before completeTime is read. completeTime "0" finishes
	 * the screen. Otherwise the minutes become milliseconds with one-second ticks, e.g. "30" gives
	 * 30*60*1000 = 1,800,000. parseInt throws on a non-numeric value. The download starts in both
	 * cases.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WeiKeApplication.getInstance().addActivity(this);
		userId=getStringSharePreferences("settings", "userid");
		setContentView(R.layout.activity_simulation_test);

		initView();
		
		if (completeTime.equals("0")) {
			showToast("抱歉，暂时无法答题~");
			finish();
		}
		else {
			//倒计时方法
			couter = new MyTimerCounter(Integer.parseInt(completeTime) * SECONDS * 1000, 1000);
		}
		
		
		//各种情况下都可以加载数据
		sendGetQuestionsList();
	}
	
	/**
	 * Page-level analytics tracking, paired with onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("考试测评答题");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("考试测评答题");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Cancelling the countdown keeps onFinish from submitting after the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (couter != null) {
			couter.cancel();
		}
	}
	
}
