/*
 * Shows a flat list of rings, each with a checkbox that toggles its selection. Each label is the
 * ring name, with the member number appended in parentheses when present. Selection is kept in two
 * parallel lists, ring ids and ring names. getView reads the id list to restore each checkbox, and
 * the click listener updates both lists before reporting them to OnRingSelectedListener. clearRing
 * empties both lists at once.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.MicroRing;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class MicroRingSelectAdapter extends BaseAdapter {

	Context mContext;
	List<MicroRing> microList;
	LayoutInflater inflater;

	/**
	 * Ring ids alone decide the checked state. mSelectedRingName is only updated alongside this
	 * list and passed to the listener.
	 */
	public List<String> mSelectedRing = new ArrayList<String>();
	public List<String> mSelectedRingName = new ArrayList<String>();
	public MicroRingSelectAdapter(Context context,List<MicroRing> list) {
		super();
		this.mContext = context;
		this.microList=list;
		inflater=LayoutInflater.from(mContext);
	}

	/**
	 * Checkboxes already on screen change only when getView runs again, for example after
	 * notifyDataSetChanged.
	 */
	public void clearRing(){
		mSelectedRing.clear();
		mSelectedRingName.clear();
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, whereas getItem and getView index into the list directly.
		return microList != null ? microList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return microList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			
			convertView = inflater.inflate(
					R.layout.listview_item_microring_select, null);
			
			holder.micro_item_iv = (ImageView) convertView
					.findViewById(R.id.micro_item_iv);
			
			holder.micro_item_tv = (TextView) convertView
					.findViewById(R.id.micro_item_tv);
			holder.ring_checkBox = (ImageView) convertView
					.findViewById(R.id.ring_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String number=this.microList.get(position).getMemberNumber();
		// Example: name "A" with number "12" shows "A(12)". When StringHelper.isNullOrEmpty
		// accepts the number, only "A" is shown.
		if (StringHelper.isNullOrEmpty(number)) {
			holder.micro_item_tv.setText(this.microList.get(position).getMicroName());
		}else {
			holder.micro_item_tv.setText(this.microList.get(position).getMicroName()+"("+number+")");
		}
		
		
		// A fresh listener per bind ties the click to this position, since the view may have been
		// recycled from another row.
		holder.ring_checkBox.setOnClickListener(new MyOnClickListener(position,
				holder));
		// The checked state is recomputed from the ring ids on every bind, so recycled rows do not
		// keep a stale selection.
		if (mSelectedRing.contains(microList.get(position).getMicroId())) {
			holder.ring_checkBox.setSelected(true);
			
		} else {
			holder.ring_checkBox.setSelected(false);
			
		}
		return convertView;
	} 

	class ViewHolder {
		ImageView micro_item_iv;
		TextView micro_item_tv;
		ImageView ring_checkBox;

	}

	/**
	 * Toggles the selection of a ring and notifies the listener.
	 */
	class MyOnClickListener implements android.view.View.OnClickListener {

		int group;
		ViewHolder holder;

		public MyOnClickListener(int group, ViewHolder holder) {
			super();
			this.group = group;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {

			// Membership is tested by ring id only. The name is added or removed in the same
			// branch so the two lists grow and shrink together.
			if (mSelectedRing.contains(microList.get(group).getMicroId())) {
				mSelectedRing.remove(microList.get(group).getMicroId());
				mSelectedRingName.remove(microList.get(group).getMicroName());
				holder.ring_checkBox.setSelected(false);
			} else {
				mSelectedRing.add(microList.get(group).getMicroId());
				mSelectedRingName.add(microList.get(group).getMicroName());
				holder.ring_checkBox.setSelected(true);
			}

			// Both live lists are passed, not copies. The listener must be set through
			// setOnRingSelectedListener before the first click.
			onRingSelectedListener.RingClick(mSelectedRing,mSelectedRingName);
		}

	}

	public OnRingSelectedListener onRingSelectedListener;

	public void setOnRingSelectedListener(
			OnRingSelectedListener onRingSelectedListener) {
		this.onRingSelectedListener = onRingSelectedListener;
	}

	/**
	 * Receives the selected ring ids and their names, with index i of each list belonging to the
	 * same ring.
	 */
	public interface OnRingSelectedListener {
		public void RingClick(List<String> Rings ,List<String> RingsName);
	}
}
