/*
 * Shows news comments in a list with the commenter's avatar, name, comment date and text. Rows are
 * recycled through a ViewHolder in the view tag. Avatars come from the ImageLoader memory cache,
 * or from displayImage with round options when they are not cached. A commenter name of exactly 11
 * characters has its middle four characters replaced with secretStr, and the date goes through
 * DateUtils.friendly_time.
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
import com.ixvarex.remoteyun.bean.NewsComments;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class NewsCommentAdapter extends BaseAdapter{
	Context mContext;
	LayoutInflater mInflater;
	ImageLoader imageLoader;
	List<NewsComments> comments;
	/**
	 * Replaces the characters at indexes 3 to 6 of an 11-character commenter name.
	 */
	String secretStr="****";
	
	public NewsCommentAdapter(Context context,List<NewsComments> newsComments)
	{
		this.mContext=context;
		this.comments=newsComments;
		mInflater=LayoutInflater.from(mContext);
		imageLoader=ImageLoader.getInstance();	
	}
	
	@Override
	public int getCount() {
		return comments.size();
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
		NewsComments newsComments=comments.get(position);
		ViewHolder holdler;
		if(convertView==null)
		{
			holdler=new ViewHolder();
			convertView=mInflater.inflate(R.layout.listview_item_news_comments,null,false);
			holdler.userHead=(ImageView)convertView.findViewById(R.id.course_comment_person_head);
			holdler.userNickname=(TextView)convertView.findViewById(R.id.course_comment_person_nickname);
			holdler.commentDate=(TextView)convertView.findViewById(R.id.course_comment_date);
			holdler.commentContent=(TextView)convertView.findViewById(R.id.course_comment_content);
			convertView.setTag(holdler);
		}else{
			holdler=(ViewHolder) convertView.getTag();
		}
	
		
		String logoUri=newsComments.getCommentUserPhoto();
		// A null or empty photo URI becomes an empty string, so the memory cache lookup key is
		// never null.
		if(StringHelper.isNullOrEmpty(logoUri))
		{
			logoUri="";
		}
		
		Object object = imageLoader
				.getMemoryCache().get(logoUri);
		Bitmap logoBitmap = (Bitmap) object;
		// A cache hit sets the bitmap right away; a miss lets displayImage fetch the avatar and
		// apply Constants.roundOptions.
		if (logoBitmap != null) {
			holdler.userHead.setImageBitmap(logoBitmap);
		} else {
			imageLoader.displayImage(logoUri,
					holdler.userHead, Constants.roundOptions);
		}
		String userName=newsComments.getCommentUserName();
		// Only the length is tested, so "12345678901" shows as "123****8901" and a name of any
		// other length is shown unchanged. getCommentUserName must not be null, because length()
		// is called on it.
		if(userName.length()==(11))
		{
			// 隐藏手机号中间四位
			userName=userName.substring(0,3)+secretStr+userName.substring(7);
			holdler.userNickname.setText(userName);
		}else
		{
			holdler.userNickname.setText(userName);
		}		
		holdler.commentDate.setText(DateUtils.friendly_time(newsComments.getCommentTime()));
		// The comment is read again by position and is the same object as newsComments above.
		holdler.commentContent.setText(comments.get(position).getCommentInfo());
		
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView userHead;
		TextView userNickname;
		TextView commentDate;
		TextView commentContent;
	}

}
