/*
 * Two-page questions screen: a ViewPager holds everyone's questions and the user's own, and two
 * buttons act as tabs. A button click calls selectTab and moves the pager; a swipe reaches
 * selectTab through the page-change listener, so the button styling follows the page either way.
 */
package com.ixvarex.remoteyun.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseFragmentActivity;
import com.ixvarex.remoteyun.fragment.questions.ElseQuestionsFragment;
import com.ixvarex.remoteyun.fragment.questions.MyQuestionsFragment;

/**
 * 有疑问：大家的提问、我的提问两页，两个按钮当作页签
 */
public class QuestionsActivity extends BaseFragmentActivity implements View.OnClickListener {
	ViewPager questionsPager;
	Button elseBtn;
	Button myBtn;
	ElseQuestionsFragment elseFragment;// 大家的提问
	MyQuestionsFragment myFragment;// 我的提问

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions);
		((TextView) findViewById(R.id.textview_public_top_title)).setText("有疑问");

		elseBtn = (Button) findViewById(R.id.button_else_questions);
		myBtn = (Button) findViewById(R.id.button_my_questions);
		elseBtn.setOnClickListener(this);
		myBtn.setOnClickListener(this);

		questionsPager = (ViewPager) findViewById(R.id.viewpager_questions);
		// selectTab is not called here, so the buttons keep their layout styling until the first
		// click or swipe.
		questionsPager.setAdapter(new QuestionsPagerAdapter(getSupportFragmentManager()));
		questionsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				selectTab(index);
			}
		});
	}

	/**
	 * 选中的页签橙底白字，另一个白底橙字
	 */
	private void selectTab(int index) {
		// Index 0 highlights the first button and index 1 the second; each button has its own
		// down/up drawable pair and shares the white/orange text colours.
		elseBtn.setBackgroundResource(index == 0 ? R.drawable.y_bg_btn_down : R.drawable.y_bg_btn_up);
		elseBtn.setTextColor(Color.parseColor(index == 0 ? "#ffffff" : "#ff871c"));
		myBtn.setBackgroundResource(index == 1 ? R.drawable.h_bg_btn_down : R.drawable.h_bg_btn_up);
		myBtn.setTextColor(Color.parseColor(index == 1 ? "#ffffff" : "#ff871c"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_else_questions:
			selectTab(0);
			// If the page changes, the listener calls selectTab again with the same index, which
			// has no further effect.
			questionsPager.setCurrentItem(0);
			break;
		case R.id.button_my_questions:
			selectTab(1);
			questionsPager.setCurrentItem(1);
			break;
		}
	}

	public class QuestionsPagerAdapter extends FragmentPagerAdapter {
		public QuestionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments are kept in fields and created on first request; FragmentPagerAdapter
			// calls getItem only when its manager has no fragment for that position, so after a
			// recreation the manager's restored fragment may be shown rather than these fields.
			if (position == 0) {
				if (elseFragment == null)
					elseFragment = new ElseQuestionsFragment();
				return elseFragment;
			}
			if (myFragment == null)
				myFragment = new MyQuestionsFragment();
			return myFragment;
		}
	}

	/**
	 * 关闭当前activity
	 */
	public void finishActivity(View view) {
		// Closes with a left slide animation instead of defaultFinish.
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
}
