/*
 * Fills a grid of question numbers, one cell per question, and marks the ones the user has not
 * answered. For each position it takes the map at the same index of userAnswerLists and reads the
 * entry keyed by that question's id, so the two lists are matched by index. A cell starts white
 * with the normal font colour and switches to a fixed highlight when that answer list is missing,
 * empty or starts with an empty string, or when the lookup throws.
 */
package com.ixvarex.remoteyun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.TestQuestion;
import com.ixvarex.remoteyun.widget.utils.Constants;

import java.util.List;
import java.util.Map;

public class TestNotAnswerAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<TestQuestion> questions;
	/**
	 * One map per question index, from question id to the answers the user chose.
	 */
	List<Map<String, List<String>>> userAnswerLists;
	int curPos;

	public TestNotAnswerAdapter(Context context, List<Map<String, List<String>>> userAnswerLists,
			List<TestQuestion> questions) {

		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.userAnswerLists = userAnswerLists;
		this.questions = questions;
	}

	@Override
	public int getCount() {

		return questions.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// No ViewHolder here, so the child views are looked up by id on every call.
			convertView = mInflater.inflate(R.layout.gridview_item_not_answer, null, false);
		}

		TextView number = (TextView) convertView.findViewById(R.id.textview_not_answer_number);
		RelativeLayout rela = (RelativeLayout) convertView.findViewById(R.id.rela_not_answer_number);
		//设置每个Item的高度
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				(Constants.windowWidth - 40) / 4);
		// The cell height is (Constants.windowWidth - 40) / 4 in integer division, e.g. a width of
		// 1080 gives 260 px, and the width fills the parent.
		rela.setLayoutParams(lp);

		// Integer addition happens before string concatenation, so position 4 shows the label "5".
		number.setText(position + 1 + "");
		// Colours are reset on every bind because a recycled cell may still carry the highlight.
		rela.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		number.setTextColor(mContext.getResources().getColor(R.color.font_color_01));
		
		// Any exception, such as userAnswerLists being shorter than questions or a null map, goes
		// to the catch block and highlights the cell, so a question with no recorded entry also
		// counts as unanswered.
		try {
			  
			List<String> answers = userAnswerLists.get(position).get(questions.get(position).getQuestionId());

			if (answers == null || answers.size() == 0 || answers.get(0).equals("")) {
				// curPos ends up holding the last unanswered position rendered, and the comparison
				// that follows is against the value just assigned.
				curPos = position;
				if (position == curPos) {
					rela.setBackgroundColor(Color.parseColor("#0da663"));
					number.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		} catch (Exception e) {
			rela.setBackgroundColor(Color.parseColor("#0da663"));
			number.setTextColor(Color.parseColor("#ffffff"));
		}

		return convertView;
	}

}
