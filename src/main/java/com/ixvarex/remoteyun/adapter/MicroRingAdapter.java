/*
 * Shows a list of micro rings by name, adding the member count in brackets when the ring has one.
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

import java.util.List;

public class MicroRingAdapter extends BaseAdapter {
	Context mContext;
	List<MicroRing> microList;

	LayoutInflater inflater;

	public MicroRingAdapter(Context mContext, List<MicroRing> microList) {
		this.mContext = mContext;
		this.microList = microList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an error.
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_microring,
					null);
			holder.micro_item_iv = (ImageView) convertView
					.findViewById(R.id.micro_item_iv);
			holder.micro_item_tv = (TextView) convertView
					.findViewById(R.id.micro_item_tv);

			convertView.setTag(holder);
		} else {
			// Rows are recycled; the holder stored with setTag saves repeated findViewById calls.
			holder = (ViewHolder) convertView.getTag();
		}
		String number = microList.get(position).getMemberNumber();//需要显示成员人数的
		// A null or empty count shows only the name. Otherwise a ring named "Study" with count
		// "12" reads "Study(12)".
		if (StringHelper.isNullOrEmpty(number)) {
			holder.micro_item_tv.setText(microList.get(position).getMicroName());

		} else {
			holder.micro_item_tv.setText(microList.get(position).getMicroName()+ "(" + number + ")");

		}

		return convertView;
	}

	class ViewHolder {
		ImageView micro_item_iv;// 微圈头像
		TextView micro_item_tv;// 微圈名称
	}
}
