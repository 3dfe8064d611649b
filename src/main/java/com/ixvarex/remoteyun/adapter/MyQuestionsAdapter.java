/*
 * Shows questions in a list with the title, the poster's avatar and name, a relative time and the
 * answer count. getView recycles rows through a ViewHolder tag. It takes the avatar from the
 * ImageLoader memory cache, or loads it with the round options when it is not cached. A poster
 * name of exactly 11 characters has its middle four characters replaced with secretStr. Question
 * times pass through DateUtils.friendly_time before they are shown.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Questions;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class MyQuestionsAdapter extends BaseAdapter{
	Context mContext;
	LayoutInflater mInflater;
	ImageLoader imageLoader;
	/**
	 * Put in place of the characters at indexes 3 to 6 of an 11-character name.
	 */
	String secretStr="****";
	List<Questions> questionLists;
	
	public MyQuestionsAdapter(Context context,List<Questions> questions)
	{
		this.mContext=context;
		questionLists=questions;
		mInflater=LayoutInflater.from(mContext);
		imageLoader=ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return questionLists.size();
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
		Questions questions=questionLists.get(position);
		ViewHolder  questionHolder;
		if(convertView==null)
		{
			questionHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.listview_item_fragment_questions_else,null,false);
			questionHolder.quesContent=(TextView) convertView.findViewById(R.id.listview_item_else_questions_content);
			questionHolder.quesPersonHead=(ImageView) convertView.findViewById(R.id.listview_item_else_questions_head);
			questionHolder.quesPersonNick=(TextView) convertView.findViewById(R.id.listview_item_else_questions_nickname);
			questionHolder.quesTime=(TextView) convertView.findViewById(R.id.listview_item_else_questions_time);
			questionHolder.quesAnswerCount=(TextView) convertView.findViewById(R.id.listview_item_else_questions_answer_count);
			convertView.setTag(questionHolder);
		}else{
			questionHolder=(ViewHolder)convertView.getTag();
		}
		
		questionHolder.quesContent.setText(questions.getProblemTitle());
		
		
		String logoUri=questions.getReleasePhoto();
		// A null or empty avatar URI becomes an empty string, so both the cache lookup and
		// displayImage receive a non-null key.
		if(StringHelper.isNullOrEmpty(logoUri))
		{
			logoUri="";
		}
		
		Object object = imageLoader
				.getMemoryCache().get(logoUri);
		Bitmap headBitmap = (Bitmap) object;
		// A hit in the memory cache skips the asynchronous load and shows the bitmap at once.
		if (headBitmap != null) {
			questionHolder.quesPersonHead.setImageBitmap(headBitmap);
		} else {
			imageLoader.displayImage(logoUri,
					questionHolder.quesPersonHead, Constants.roundOptions);
		}
		String userName=questions.getReleaseName();
		// The check is on length only, so any 11-character name is masked, digits or not:
		// "12345678901" becomes "123" + "****" + "8901" = "123****8901". getReleaseName must not
		// return null, because length() is called on it.
		if(userName.length()==(11))
		{
			// 隐藏手机号中间四位
			userName=userName.substring(0,3)+secretStr+userName.substring(7);
			questionHolder.quesPersonNick.setText(userName);
		}else
		{
			questionHolder.quesPersonNick.setText(userName);
		}
		
		questionHolder.quesTime.setText(DateUtils.friendly_time(questions.getProblemTime()));;
		// The reply count is appended after the label, so a count of 5 shows as "回答：5".
		questionHolder.quesAnswerCount.setText("回答："+questions.getReplyNumber());;
		return convertView;
	}
	
	class  ViewHolder
	{
		public TextView quesContent;
		public TextView quesAnswerCount;
		public TextView quesPersonNick;
		public TextView quesTime;
		public ImageView quesPersonHead;
	}

}
