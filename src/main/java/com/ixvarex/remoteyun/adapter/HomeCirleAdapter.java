/*
 * Binds circle posts to list rows and also acts as a section indexer that groups runs of adjacent
 * posts with equal release-time strings. initDateHead builds two parallel lists: the section
 * labels and the position where each section starts. getView uses getSectionForPosition and
 * getPositionForSection to show the date header only on the first row of each run. Each row then
 * shows one of three blocks: a link card when sendType is "1", otherwise a photo block or a
 * text-only block depending on whether the post has pictures. The sections come from the list
 * passed in, so when the list changes, initDateHead must be called again with it before rows are
 * bound.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.CircleHome;
import com.ixvarex.remoteyun.bean.CirclePic;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeCirleAdapter extends BaseAdapter implements SectionIndexer {

	Context context;
	List<CircleHome> allCirclehome;
	LayoutInflater mInflater;
	private List<String> mSections; // distinct release times, one per section
	private List<Integer> mPositions; // list position where each section starts

	public HomeCirleAdapter(Context c, List<CircleHome> all) {
		context = c;
		this.allCirclehome = all;
		mInflater = LayoutInflater.from(context);
		initDateHead(all);
	}

	/**
	 * Walks the list once and opens a new section at index 0 and wherever the release time differs
	 * from the previous item's. Example: times A, A, B, B, C give sections A, B, C starting at 0,
	 * 2 and 4; equal times that are not adjacent get separate sections.
	 */
	public void initDateHead(List<CircleHome> all) {
		mSections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();
		for (int i = 0; i < all.size(); i++) {
			if (i == 0) {
				mSections.add(String.valueOf(all.get(i).getReleaseTime()));
				mPositions.add(i);
			} else if (i != all.size()) {
				if (!all.get(i).getReleaseTime().equals(all.get(i - 1).getReleaseTime())) {
					mSections.add(String.valueOf(all.get(i).getReleaseTime()));
					mPositions.add(i);
				}

			}
		}
		Log.e("mPositions=", mPositions.toString());
	}

	public int getCount() {
		return allCirclehome == null ? 0 : allCirclehome.size();
	}

	public Object getItem(int position) {

		// Returns the CircleHome at the position, or the boxed position when the list is null or
		// empty.
		return allCirclehome == null || allCirclehome.size() == 0 ? position : allCirclehome.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView home_circle_time, tv_photo_releaseContent, tv_photo_num, link_releaseContent, link_title,
				alone_releaseContent;
		View view_photo, view_photo_row_01, view_photo_row_02, view_releaseContent, view_link;
		ImageView im_pic_01, im_pic_02, im_pic_03, im_pic_04, link_photo;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_home_circle, null);
			holder.home_circle_time = (TextView) convertView.findViewById(R.id.home_circle_time);
			holder.view_photo = convertView.findViewById(R.id.view_photo);
			holder.view_photo_row_01 = convertView.findViewById(R.id.view_photo_row_01);
			holder.view_photo_row_02 = convertView.findViewById(R.id.view_photo_row_02);
			holder.im_pic_01 = (ImageView) convertView.findViewById(R.id.im_pic_01);
			holder.im_pic_02 = (ImageView) convertView.findViewById(R.id.im_pic_02);
			holder.im_pic_03 = (ImageView) convertView.findViewById(R.id.im_pic_03);
			holder.im_pic_04 = (ImageView) convertView.findViewById(R.id.im_pic_04);
			holder.tv_photo_releaseContent = (TextView) convertView.findViewById(R.id.tv_photo_releaseContent);
			holder.tv_photo_num = (TextView) convertView.findViewById(R.id.tv_photo_num);
			holder.view_link = convertView.findViewById(R.id.view_link);
			holder.link_releaseContent = (TextView) convertView.findViewById(R.id.link_releaseContent);
			holder.link_photo = (ImageView) convertView.findViewById(R.id.link_photo);
			holder.link_title = (TextView) convertView.findViewById(R.id.link_title);

			holder.view_releaseContent = convertView.findViewById(R.id.view_releaseContent);
			holder.alone_releaseContent = (TextView) convertView.findViewById(R.id.alone_releaseContent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CircleHome circlehome = allCirclehome.get(position);
		// -----------------时间段-----------------------------------
		String strDate = circlehome.getReleaseTime();
		final int section = getSectionForPosition(position);
		// Only a row that starts its section shows the header; other rows use INVISIBLE rather
		// than GONE, so the header's space stays reserved and the content lines up.
		if (getPositionForSection(section) == position) {
			holder.home_circle_time.setVisibility(View.VISIBLE);
			String nowtime = DateUtils.circle_time(strDate);
			// For "更早" the release time is split on "-" and must have at least three parts. The
			// text is the third part followed by the second part and "月", and everything after the
			// third part is drawn at 30 pixels.
			if ("更早".equals(nowtime)) {
				String[] str = strDate.split("-");
				SpannableStringBuilder builder = new SpannableStringBuilder(str[2] + str[1] + "月");
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(30);
				builder.setSpan(sizeSpan, str[2].length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.home_circle_time.setText(builder);
			} else {
				holder.home_circle_time.setText(nowtime);
			}

		} else {
			holder.home_circle_time.setVisibility(View.INVISIBLE);
		}

		// -------------------类型-----------------------------------
		String sendType = circlehome.getSendType();
		String releaseContent = circlehome.getReleaseContent();
		// Every branch sets the visibility of all three blocks, because a recycled row may still
		// show the block from its previous post.
		if ("1".equals(sendType)) {
			holder.view_photo.setVisibility(View.GONE);
			holder.view_releaseContent.setVisibility(View.GONE);
			holder.view_link.setVisibility(View.VISIBLE);

			if (!StringHelper.isNullOrEmpty(releaseContent)) {
				holder.link_releaseContent.setVisibility(View.VISIBLE);
				holder.link_releaseContent.setText(releaseContent);
			} else {
				holder.link_releaseContent.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(circlehome.getLinkPhoto(), holder.link_photo,
					Constants.circleOptions);
			// Falls back to "未知名称" when the link title is null or empty.
			holder.link_title.setText(
					StringHelper.isNullOrEmpty(circlehome.getLinkTitle()) ? "未知名称" : circlehome.getLinkTitle());
		} else {
			List<CirclePic> pics = circlehome.getCirclePics();
			// A null or empty picture list gives the text-only block.
			if (pics == null || pics.size() == 0) {
				holder.view_photo.setVisibility(View.GONE);
				holder.view_releaseContent.setVisibility(View.VISIBLE);
				holder.view_link.setVisibility(View.GONE);
				holder.alone_releaseContent.setText(releaseContent);
			} else {
				holder.view_photo.setVisibility(View.VISIBLE);
				holder.view_releaseContent.setVisibility(View.GONE);
				holder.view_link.setVisibility(View.GONE);
				// One to three pictures show only the first row, with the first picture.
				if (pics.size() > 0 && pics.size() < 4) {
					holder.view_photo_row_01.setVisibility(View.VISIBLE);
					holder.view_photo_row_02.setVisibility(View.GONE);
					holder.im_pic_01.setVisibility(View.VISIBLE);
					holder.im_pic_02.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(pics.get(0).getPicUrl(), holder.im_pic_01,
							Constants.circleOptionsPics);
				} else {
					holder.view_photo_row_01.setVisibility(View.VISIBLE);
					holder.view_photo_row_02.setVisibility(View.VISIBLE);
					holder.im_pic_02.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(pics.get(0).getPicUrl(), holder.im_pic_01,
							Constants.circleOptionsPics);
					ImageLoader.getInstance().displayImage(pics.get(1).getPicUrl(), holder.im_pic_02,
							Constants.circleOptionsPics);
					ImageLoader.getInstance().displayImage(pics.get(2).getPicUrl(), holder.im_pic_03,
							Constants.circleOptionsPics);
					ImageLoader.getInstance().displayImage(pics.get(3).getPicUrl(), holder.im_pic_04,
							Constants.circleOptionsPics);
				}
				holder.tv_photo_releaseContent.setText(releaseContent);
				holder.tv_photo_num.setText("共" + pics.size() + "张");
			}
		}

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// A section index outside the list gives -1.
		if (sectionIndex < 0 || sectionIndex >= mPositions.size()) {
			return -1;
		}
		return mPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		int index = -1;
		if (position >= 0 && position < getCount()) {
			// mPositions is ascending by construction, so the search is valid. An exact match
			// returns the section index; otherwise the result is -(insertion point)-1, and
			// -index-2 turns that into the insertion point minus 1, the last section starting
			// before the position. Example: starts 0, 2, 4 and position 3 give -3, then 1, the
			// section starting at 2. Positions outside 0 to count-1 give -1.
			index = Arrays.binarySearch(mPositions.toArray(), position);
			if (index < 0) {
				index = -index - 2;
			}
		}

		return index;
	}

}
