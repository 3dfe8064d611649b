/*
 * Binds a list of questions to list rows and reuses inflated rows through a holder kept in each
 * row's tag. Each row shows the title, an avatar taken from the memory cache or loaded
 * asynchronously, the release name (masked when it has 11 characters), a friendly time and the
 * reply count. The adapter keeps a reference to the list it was given, so changes the owner makes
 * to that list show once the owner notifies the adapter.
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

public class ElseQuestionsAdapter extends BaseAdapter{

	Context mContext;
	List<Questions> questionLists;
	LayoutInflater mInflater;
	ImageLoader imageLoader;
	/**
	 * Replaces characters 3 to 6 of an 11-character name, so "12345678901" becomes "123****8901".
	 */
	String secretStr = "****";

	public ElseQuestionsAdapter(Context context,List<Questions> questions) {
		mContext = context;
		questionLists = questions;
		mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {

		return questionLists.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the boxed position, not the Questions element at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Questions question = questionLists.get(position);
		// A row is inflated and its child views looked up only once; a recycled row gets its
		// holder back from the tag.
		if(null == convertView){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_fragment_questions_else, null,false);
			holder.quesContent = (TextView) convertView.findViewById(R.id.listview_item_else_questions_content);
			holder.quesTime = (TextView) convertView.findViewById(R.id.listview_item_else_questions_time);
			holder.quesPersonHead = (ImageView) convertView.findViewById(R.id.listview_item_else_questions_head);
			holder.quesPersonNick = (TextView) convertView.findViewById(R.id.listview_item_else_questions_nickname);
			holder.quesAnswerCount = (TextView) convertView.findViewById(R.id.listview_item_else_questions_answer_count);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.quesContent.setText(question.getProblemTitle());
		String uri = question.getReleasePhoto();
		// A null or empty photo URI becomes "", so the cache lookup and displayImage both get a
		// non-null key.
		if(StringHelper.isNullOrEmpty(uri)){
			uri = "";
		}
		// On a memory-cache hit the bitmap is set at once; on a miss the URI is passed to
		// displayImage with the round options so it loads asynchronously.
		Object drawable = imageLoader.getMemoryCache().get(uri);
		Bitmap bitmap = (Bitmap)drawable;
		if(null != bitmap){
			holder.quesPersonHead.setImageBitmap(bitmap);
		}
		else{
			imageLoader.displayImage(uri, holder.quesPersonHead,Constants.roundOptions);
		}
		String str = question.getReleaseName();
		// The release name is expected to be non-null, because its length is read directly.
		if(str.length() == 11){
			// phone-number style name: mask the middle four digits
			holder.quesPersonNick.setText(str.substring(0, 3) + secretStr + str.substring(7));
		}
		else{
			holder.quesPersonNick.setText(str);
		}
		holder.quesTime.setText(DateUtils.friendly_time(question.getProblemTime()));
		holder.quesAnswerCount.setText("回答："+question.getReplyNumber());
		return convertView;
	}

	class ViewHolder{
		TextView quesContent,quesPersonNick,quesAnswerCount,quesTime;
		ImageView quesPersonHead;
	}
}
