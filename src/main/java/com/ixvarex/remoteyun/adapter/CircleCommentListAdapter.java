/*
 * Renders circle comments as single lines of text, either "sender：text" or "sender 回复
 * recipient：text". Names that StringHelper.isPhoneCDMAValid accepts are masked first. A
 * SpannableStringBuilder then colors the name parts #576b95 and leaves the comment text in the
 * default color. Rows are recycled, but their child views are looked up on every call.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.CircleComments;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

/**
 * 圈子评论列表的适配器
 * 
 */
public class CircleCommentListAdapter extends BaseAdapter {

	Context context;
	List<CircleComments> circleComments;
	LayoutInflater inflater;
	ListView comment_listview;
	String secretStr = "****";//加密替换的字符串
	public CircleCommentListAdapter(Context context, List<CircleComments> circleComments ) {
		this.context = context;
		this.circleComments = circleComments;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return circleComments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the CircleComments object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleComments comment = circleComments.get(position);
		if(null == convertView){
			convertView = inflater.inflate(R.layout.listview_item_circle_comment, null) ;
		}
		TextView content = (TextView) convertView.findViewById(R.id.replys_content);
		
		// An empty recipient id selects the sender-only form; a null id throws
		// NullPointerException here.
		if(comment.getToUserId().equals("")){
			String strName = circleComments.get(position).getFromUserName();
			if(StringHelper.isPhoneCDMAValid(strName)){
				// Keeps characters 0–2 and 7–10, so "13800001234" becomes "138****1234";
				// substring(7,11) needs at least 11 characters.
				strName = strName.substring(0, 3)+secretStr+strName.substring(7,11);
			}
			content.setText(strName +"："+comment.getFromComment());
			// The full-width colon ends the colored span, so only the name is tinted: in
			// "138****1234：hi" the colon is at 11, and the span covers 0..11.
			int index = content.getText().toString().indexOf("：");
			SpannableStringBuilder builder =new SpannableStringBuilder(content.getText().toString());
		    ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#576b95"));
		    builder.setSpan(nameSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    content.setText(builder);
		}else{
			String fromUserName = comment.getFromUserName();
			String toUserName = comment.getToUserName();
			if(StringHelper.isPhoneCDMAValid(fromUserName)){
				fromUserName = fromUserName.substring(0, 3)+secretStr+fromUserName.substring(7,11);
			}
			if(StringHelper.isPhoneCDMAValid(toUserName)){
				toUserName = toUserName.substring(0, 3)+secretStr+toUserName.substring(7,11);
			}
			content.setText(fromUserName +" 回复 "+toUserName+"："+comment.getFromComment() );
			// The first space marks the end of the sender name only when that name contains no
			// space of its own.
			int index = content.getText().toString().indexOf(" ");
			int index02 = content.getText().toString().indexOf("：");
			SpannableStringBuilder builder =new SpannableStringBuilder(content.getText().toString());
		    ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#576b95"));
		    ForegroundColorSpan toNameSpan = new ForegroundColorSpan(Color.parseColor("#576b95"));
		    builder.setSpan(nameSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    // index+3 is the space just before the recipient, so the second span runs from that
		    // space up to the colon. For example, sender "Tom" gives index 3, and the coloring
		    // starts at 6.
		    builder.setSpan(toNameSpan, index+3,index02, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    content.setText(builder);
		}
		
		return convertView;
	}
	
}
