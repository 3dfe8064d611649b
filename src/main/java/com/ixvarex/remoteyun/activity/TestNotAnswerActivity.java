/*
 * Shows a grid built from the user's answer list, passed in as the "userAnswers" extra, and the
 * shared Constants.curAllQuestions list. Tapping a cell returns its index to the calling activity
 * and closes this screen, but the user cannot jump past the first question not yet reached.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.TestNotAnswerAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.TestQuestion;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未作答页面
 *
 */

public class TestNotAnswerActivity extends BaseActivity {
	
	GridView notAnswerGrid = null;
	private TextView mTopTitleText = null;
	TestNotAnswerAdapter adapter;
	Intent intent = null;
	/**
	 * Replaced in onCreate by the intent extra; its size is the boundary the tap check uses.
	 */
	List<Map<String, List<String>>> userAnswerLists = new ArrayList<Map<String,List<String>>>();
	List<TestQuestion> questions = new ArrayList<TestQuestion>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_test_not_answer);
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("未作答");
		intent = getIntent();
		userAnswerLists = (List<Map<String, List<String>>>) intent.getSerializableExtra("userAnswers");
		questions = Constants.curAllQuestions;
		notAnswerGrid = (GridView) findViewById(R.id.gridview_not_answer);
		adapter = new TestNotAnswerAdapter(this, userAnswerLists, questions);
		notAnswerGrid.setAdapter(adapter);
		notAnswerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// While there are fewer answer entries than questions, a tap is accepted up to
				// index size. With 3 entries and 10 questions, position 3 gives 3+1-3 = 1 and
				// returns, while position 4 gives 2 and only shows the refusal toast.
				if(userAnswerLists.size()<questions.size()){
					if(position+1-userAnswerLists.size()>1 ){
						showToast("非常抱歉，您不能越过未浏览的题");
					}else{
						if(position +1-userAnswerLists.size()>1){
							
						}else{
							Intent intent = new Intent();
							intent.putExtra("position", position);
							// The caller receives result code 1 with the tapped index under
							// "position", and finishing hands control back to it.
							setResult(1,intent);
							finish();
						}
					}
				}else{
					Intent intent = new Intent();
					intent.putExtra("position", position);
					setResult(1,intent);
					finish();
				}
				
				
			}
		});
	}
	/**
	 * 结束当页面
	 * @param view
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	@Override
	protected void onResume() {
	super.onResume();
	// This page name must match the one passed to onPageEnd in onPause so Umeng pairs the start
	// and end of the visit.
	MobclickAgent.onPageStart("未作答"); //统计页面
	MobclickAgent.onResume(this);          //统计时长
	};
      
	@Override
	protected void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("未作答");
	MobclickAgent.onPause(this);
	};
	
	
}
