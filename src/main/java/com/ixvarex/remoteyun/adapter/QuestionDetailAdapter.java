/*
 * Lists the replies to a question. Each row shows the replier's avatar, a name (masked when eleven
 * characters long), the reply text, a formatted time, like and dislike counts, and a floor number
 * taken from the row position. One row can show a vote the user just made: setP picks the row,
 * setLikeType picks which count, and getView adds one to that count on screen without changing the
 * data. Taps on either count go to the onClickLikeListener together with the row index.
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
import com.ixvarex.remoteyun.bean.ProblemReply;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class QuestionDetailAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<ProblemReply> answerLists;
	ImageLoader imageLoader;
	/**
	 * The fixed mask replaces characters 3 to 6 of an eleven-character name.
	 */
	String secretStr="****";
	/**
	 * Empty means no pending vote; "0" targets the like count and "1" the dislike count.
	 */
	String likeType="";
	/**
	 * Scratch fields shared across rows and overwritten in getView before each use, so no value
	 * carries over from one row to the next.
	 */
	String likeNumber="0";
	String hateNumber="0";
	/**
	 * The row that gets the extra vote; -1 matches no position, so no count is raised.
	 */
	int selectedPosition=-1;
	String louId="";


	public QuestionDetailAdapter(Context context, List<ProblemReply> answerLists) {
		this.mContext = context;
		this.answerLists = answerLists;

		mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	public void setLouId(String louId) {
		this.louId = louId;
	}

	/**
	 * Takes effect only on the next getView pass, so the list needs a refresh such as
	 * notifyDataSetChanged to show it.
	 */
	public void setP(int p) {
		this.selectedPosition = p;
	}

	public void setLikeType(String likeType) {
		this.likeType = likeType;
	}

	@Override
	public int getCount() {
		return answerLists.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ProblemReply replydata = answerLists.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_activity_questions_check, null, false);
			holder.userHead = (ImageView) convertView.findViewById(R.id.question_comment_user_head);
			holder.userName = (TextView) convertView.findViewById(R.id.question_comment_user_name);
			holder.commentContent = (TextView) convertView.findViewById(R.id.question_comment_content);
			holder.commentDate = (TextView) convertView.findViewById(R.id.question_comment_date);
			holder.likeNumber = (TextView) convertView.findViewById(R.id.question_comment_like_count);
			holder.hateNumber = (TextView) convertView.findViewById(R.id.question_comment_hate_count);
			holder.floorNumber = (TextView) convertView.findViewById(R.id.textview_floor_number);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}


		String logoUri = replydata.getReplyUserPhoto();
		if (StringHelper.isNullOrEmpty(logoUri)) {
			logoUri = "";
		}
		// The avatar comes from the memory cache when present, otherwise it is loaded with the
		// round display options.
		Object object = imageLoader.getMemoryCache().get(logoUri);
		Bitmap bitmap = (Bitmap) object;
		if (bitmap != null) {
			holder.userHead.setImageBitmap(bitmap);
		} else {
			imageLoader.displayImage(logoUri, holder.userHead,Constants.roundOptions);
		}
		String phoneName=replydata.getReplyUserName();
		// getReplyUserName must be non-null here. Only names of exactly eleven characters are
		// masked: "12345678901" shows as "123****8901", and any other length shows unchanged.
		if (phoneName.length()==11){
			// mask the middle four digits of a phone-number user name
			String dotphoneName=phoneName.substring(0,3)+secretStr+phoneName.substring(7);
			holder.userName.setText(dotphoneName);
		}else {
			holder.userName.setText(phoneName);
		}

		holder.commentContent.setText(replydata.getReplyInfo());

		holder.commentDate.setText(DateUtils.friendly_time(replydata.getReplyTime()));

		// A null or empty count shows as "0", which also keeps the parseInt below from receiving
		// an empty string.
		likeNumber = StringHelper.isNullOrEmpty(replydata.getLikeNumber()) ? "0" : replydata.getLikeNumber();
		hateNumber = StringHelper.isNullOrEmpty(replydata.getHateNumber()) ? "0" : replydata.getHateNumber();

		// With no likeType, both counts come straight from the data. With a likeType, the
		// selected row's chosen count is shown one higher: a likeNumber of "4" shows "5".
		if(StringHelper.isNullOrEmpty(likeType))
		{
			holder.likeNumber.setText(likeNumber);
			holder.hateNumber.setText(hateNumber);
		}
		else
		{
			// Both counts are first reset from the data, since a recycled view may still show the
			// raised value of the selected row.
			holder.likeNumber.setText(likeNumber);
			holder.hateNumber.setText(hateNumber);
			if(likeType.equals("0") && selectedPosition == position)
			{
				// parseInt needs the count to be a plain decimal string; any other text throws
				// NumberFormatException.
				holder.likeNumber.setText((Integer.parseInt(likeNumber)+1)+"");
			}
			else if (likeType.equals("1") && selectedPosition == position)
			{
				holder.hateNumber.setText((Integer.parseInt(hateNumber)+1)+"");
			}
		}

		// Listeners are rebound on each getView so the captured position matches this row. One
		// callback serves both counts, and the view passed in tells the listener which count was
		// tapped.
		holder.likeNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSubItemClick(v, position);
				}
			}
		});


		holder.hateNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSubItemClick(v, position);
				}
			}
		});
		// Floor numbers start at 1: position 0 shows 1 followed by the suffix character.
		holder.floorNumber.setText((position+1)+"楼");
		return convertView;
	}

	public interface onClickLikeListener {
		public void onSubItemClick(View v, int index);
	}

	/**
	 * Null until set; taps on either count do nothing before then.
	 */
	private onClickLikeListener mListener = null;

	public void setLikeItemClickListener(onClickLikeListener listener) {
		mListener = listener;
	}

	class ViewHolder{
		ImageView userHead;
		TextView userName;
		TextView commentContent;
		TextView commentDate;
		TextView likeNumber;
		TextView hateNumber;
		TextView floorNumber;
	}

}
