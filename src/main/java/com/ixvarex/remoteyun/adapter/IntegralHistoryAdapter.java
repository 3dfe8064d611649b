/*
 * Shows a list of points-history entries grouped by time, with a time header only on the first row
 * of each group. The constructor calls initDateHead, which scans the list once and stores each
 * group's time text in mSections and its first row index in mPositions. getSectionForPosition and
 * getPositionForSection map between rows and groups through mPositions, and getView uses that pair
 * to decide whether a row shows its header. If the list changes, initDateHead must run again
 * before the view refreshes, or the groups point at old indexes.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.IntegralHistory;
import com.ixvarex.remoteyun.widget.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 积分历史适配器
 */
public class IntegralHistoryAdapter extends BaseAdapter implements SectionIndexer {
	Context context;
	List<IntegralHistory> allCirclehome;
	LayoutInflater mInflater;

	public IntegralHistoryAdapter(Context context, List<IntegralHistory> allCirclehome) {
		this.context = context;

		this.allCirclehome = allCirclehome;
		mInflater = LayoutInflater.from(context);

		/* 初始化分组信息 */
		initDateHead(allCirclehome);
	}

	private List<String> mSections; // 每组的日期
	private List<Integer> mPositions;// 每组第一条数据在列表中的索引值

	// 初始化 mSections集合和mPositions集合的值
	public void initDateHead(List<IntegralHistory> allCirclehome) {
		// A new group starts only where an item's time differs from the one just before it, so
		// equal times that are not next to each other form separate groups. For times A, A, B, A
		// this gives sections A, B, A and positions 0, 2, 3. An empty list leaves both lists
		// empty.
		mSections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();

		for (int i = 0; i < allCirclehome.size(); i++) {
			if (i == 0) {
				mSections.add(String.valueOf(allCirclehome.get(i).getIntegralTime()));
				mPositions.add(i);

			} else if (i == allCirclehome.size()) {
				break;

			} else {
				if (!allCirclehome.get(i).getIntegralTime().equals(allCirclehome.get(i - 1).getIntegralTime())) {
					mSections.add(String.valueOf(allCirclehome.get(i).getIntegralTime()));
					mPositions.add(i);
				}
			}

		}
		Log.e("mPositions=", mPositions.toString());
	}

	@Override
	public int getCount() {
		return allCirclehome == null ? 0 : allCirclehome.size();
	}

	@Override
	public Object getItem(int position) {
		// For a null or empty list the position itself is returned as an Integer instead of an
		// entry.
		if (allCirclehome != null && allCirclehome.size() != 0) {
			return allCirclehome.get(position);
		} else {
			return position;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_integral_history, null);
			holder.home_circle_time = (TextView) convertView.findViewById(R.id.home_circle_time);
			holder.view_releaseContent = convertView.findViewById(R.id.view_releaseContent);
			holder.alone_releaseContent = (TextView) convertView.findViewById(R.id.alone_releaseContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IntegralHistory circlehome = allCirclehome.get(position);
		String strDate = circlehome.getIntegralTime();

		final int section = getSectionForPosition(position);
		// Only the first row of a group shows the header. Other rows set it INVISIBLE, which keeps
		// its space. Both branches must set visibility because a recycled view may carry the other
		// state.
		if (getPositionForSection(section) == position) {
			holder.home_circle_time.setVisibility(View.VISIBLE);

			String nowtime = DateUtils.circle_time(strDate);
			if ("更早".equals(nowtime)) {
				// An older time text is split on "-" and shown as its third part, then its second
				// part, then "月". The span runs from the end of the third part to the end, so the
				// second part and "月" are drawn at 30 pixels. The text needs at least three parts.
				String[] str = strDate.split("-");
				SpannableStringBuilder builder = new SpannableStringBuilder(str[2] + str[1] + "月");
				// 创建一个 AbsoluteSizeSpan 用来操作字体大小
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(30);
				builder.setSpan(sizeSpan, str[2].length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.home_circle_time.setText(builder);
			} else {
				holder.home_circle_time.setText(nowtime);
			}
		} else {
			holder.home_circle_time.setVisibility(View.INVISIBLE);
		}
		String releaseContent = circlehome.getIntegralContent();
		holder.alone_releaseContent.setText(releaseContent);

		return convertView;
	}

	class ViewHolder {
		TextView home_circle_time;// 时间文本
		View view_releaseContent;
		TextView alone_releaseContent;// 发布内容
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex >= 0 && sectionIndex < mPositions.size()) {
			return mPositions.get(sectionIndex);
		} else {
			return -1;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position >= 0 && position < getCount()) {
			int index = Arrays.binarySearch(mPositions.toArray(), position);
			// When the row is not a group start, binarySearch returns -(insertion point) - 1, so
			// -index - 2 is the group just before it. With positions 0, 2, 3, row 1 gives -2 and
			// then 0. Rows out of range give -1.
			return index >= 0 ? index : -index - 2;
		} else {
			return -1;
		}
	}

}
