/*
 * Renders coursewares as a vertical timeline. Each row shows a 1-based sequence number as the node
 * label, the courseware name, the thumbs-up count, the rating and the learning count, plus a
 * completion icon and an optional vote tally. getView binds the row's views into the holder field
 * and then calls createTimeInfo, which writes through that same field. createTimeInfo is therefore
 * only correct right after getView has set holder for the current row. setP picks one position
 * whose node, title and number are drawn selected; it triggers no redraw, so the change shows only
 * when rows are next bound.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Courseware;
import com.ixvarex.remoteyun.bean.Subtasks;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class TimeNewLineAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Subtasks> taskList = new ArrayList<Subtasks>();
	/**
	 * The selected position; -1 matches no row because positions start at 0.
	 */
	int p = -1;

	public void setTaskList(List<Subtasks> taskList) {
		this.taskList = taskList;
	}

	public TimeNewLineAdapter(Context context, List<Courseware> infos) {
		this.context = context;
		this.coursewareList = infos;
		inflater = LayoutInflater.from(this.context);
	}

	private Context context;
	List<Courseware> coursewareList;
	/**
	 * Shared between getView and createTimeInfo, and replaced with the current row's holder at the
	 * start of every getView call.
	 */
	Viewholder holder = null;

	@Override
	public int getCount() {
		return coursewareList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setP(int p) {
		this.p = p;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Viewholder();
			// Inflated without a parent; the ListView attaches the row itself.
			convertView = inflater.inflate(R.layout.timeline_main, null);
			holder.data = (TextView) convertView.findViewById(R.id.date);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			holder.vote = (TextView) convertView.findViewById(R.id.vote);
			holder.totalLearningNum = (TextView) convertView.findViewById(R.id.totalLearningNum);
			holder.top = convertView.findViewById(R.id.top);
			holder.bottom = convertView.findViewById(R.id.bottom);
			holder.node = (ImageView) convertView.findViewById(R.id.node);
			holder.iv_task_completed = (ImageView) convertView.findViewById(R.id.iv_task_completed);
			holder.course_comment_level = (RatingBar) convertView.findViewById(R.id.course_comment_level);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}

		Courseware course = coursewareList.get(position);
		// getPostion must not return null, because the stored tag is read back and equals is
		// called on it.
		holder.node.setTag(course.getPostion());
		// The two branches differ only in the first flag passed to createTimeInfo, which is true
		// when the courseware's position value equals "0".
		if (holder.node.getTag().equals("0")) {
			// First
			createTimeInfo(true, false, position + 1 + "", coursewareList
					.get(position).getCoursewareName(), coursewareList
					.get(position).getTotalThumbupNum(), coursewareList.get(
					position).getTotalRatting(), coursewareList.get(position)
					.getTotalLearningNum());
		} else {
			// Other
			createTimeInfo(false, false, (position + 1) + "", coursewareList
					.get(position).getCoursewareName(), coursewareList.get(
					position).getTotalThumbupNum(), coursewareList
					.get(position).getTotalRatting(), coursewareList.get(
					position).getTotalLearningNum());
		}

		// Selection is set or cleared on every bind so that recycled rows do not keep a stale
		// selected state.
		if (p == position) {
			holder.node.setSelected(true);
			holder.title.setSelected(true);
			holder.data.setSelected(true);
		} else {
			holder.node.setSelected(false);
			holder.title.setSelected(false);
			holder.data.setSelected(false);
		}

		// This runs after createTimeInfo and overrides whatever it did to the top connector, so
		// the connector's final visibility depends only on the adapter position being 0.
		if (position == 0) {
			holder.top.setVisibility(View.INVISIBLE);
		} else {
			holder.top.setVisibility(View.VISIBLE);
		}
		// 判断课件任务是否完成
		String taskisComplete = coursewareList.get(position)
				.getTaskisComplete();
		// The completion icon shows only for the exact value "1"; null, empty or any other value
		// hides it.
		if (!StringHelper.isNullOrEmpty(taskisComplete)) {
			if ("1".equals(taskisComplete)) {
				holder.iv_task_completed.setVisibility(View.VISIBLE);
			} else {
				holder.iv_task_completed.setVisibility(View.GONE);
			}

		} else {
			holder.iv_task_completed.setVisibility(View.GONE);
		}

		// 判断该课件是否存在投票项
		String isVote = coursewareList.get(position).getIfVote();
		String voteTotal = coursewareList.get(position).getVoteTotal();
		// The vote line shows only when isVote is "1", and a missing total prints as 0, e.g. a
		// null voteTotal gives a tally of 0.
		if (!StringHelper.isNullOrEmpty(isVote) && "1".equals(isVote)) {
			holder.vote.setVisibility(View.VISIBLE);
			holder.vote.setText("已获投票"
					+ (StringHelper.isNullOrEmpty(voteTotal) ? "0" : voteTotal)
					+ "张");
		} else {
			holder.vote.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void createTimeInfo(boolean first, boolean last, String date,
			String title, String summary, String ratting, String learing) {
		// date carries the sequence number, which getView never passes empty, so the node stays
		// visible for those calls.
		holder.data.setText(date);
		boolean showNode = true;
		if (date == null || date.equals("")) {
			showNode = false;
		}
		if (!showNode) {
			holder.node.setVisibility(View.INVISIBLE);
		}
		if (first) {
			// View.findViewById returns the view itself when its own id matches, so this acts on
			// holder.top.
			holder.top.findViewById(R.id.top).setVisibility(View.INVISIBLE);
		}
		if (last) {
			// getView always passes false for last, so this branch does not run from there.
			holder.bottom.findViewById(R.id.bottom).setVisibility(
					View.INVISIBLE);
		}
		holder.title.setText(title);
		// summary holds the thumbs-up count; when it is null or empty the line is hidden,
		// otherwise it is shown wrapped in fixed text.
		if (StringHelper.isNullOrEmpty(summary)) {
			holder.summary.setVisibility(View.GONE);
		} else {
			holder.summary.setVisibility(View.VISIBLE);
			holder.summary.setText("已被赞" + summary + "次");
		}
		if (StringHelper.isNullOrEmpty(ratting)) {
			holder.course_comment_level.setRating(0);
		} else {
			// The rating text must parse as a float; non-numeric text makes Float.parseFloat throw
			// NumberFormatException.
			holder.course_comment_level.setRating(Float.parseFloat(ratting));
		}
		// A missing learning count leaves the text blank instead of hiding the view.
		holder.totalLearningNum.setText(StringHelper.isNullOrEmpty(learing) ? ""
				: ("已被学习" + learing + "次"));
	}

	class Viewholder {
		TextView data, title, summary, vote, totalLearningNum;
		View top, bottom;
		ImageView node, iv_task_completed;
		RatingBar course_comment_level;
	}
}
