/*
 * Lists cached videos with name, size in MB and time, and for items flagged removable shows a
 * checkbox whose state is stored by position in isCheckMap. Callers read getCheckMap to find
 * checked positions, reset every entry with configCheckMap and drop items with remove. Because
 * keys are positions, remove shifts later items down without moving their map entries.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Audio;
import com.ixvarex.remoteyun.widget.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线缓存视频列表：名称、大小与时间；编辑状态下（Audio.isCanRemove）显示复选框，选中状态按位置记在 isCheckMap 中。
 */
public class NativeVedioAdapter extends BaseAdapter {

	List<Audio> vedios;
	LayoutInflater mInflater;
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public NativeVedioAdapter(Context context, List<Audio> vedios) {
		this.vedios = vedios;
		mInflater = LayoutInflater.from(context);
		configCheckMap(false);
	}

	/**
	 * Writes entries for positions 0 to size-1 only; keys left from a longer earlier list keep
	 * their old values.
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < vedios.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}

	public void remove(int i) {
		vedios.remove(i);
	}

	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}

	@Override
	public int getCount() {
		return vedios.size();
	}

	@Override
	public Object getItem(int position) {
		return vedios.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_native_vedio, null, false);
		}
		CheckBox check = (CheckBox) convertView.findViewById(R.id.checkbox);
		TextView vedioName = (TextView) convertView.findViewById(R.id.item_audio_name);
		TextView vedioInfo = (TextView) convertView.findViewById(R.id.item_audio_publish_time);

		Audio vedio = vedios.get(position);
		if (vedio.isCanRemove()) {
			check.setVisibility(View.VISIBLE);
			// The new listener is set before setChecked below, so on a recycled row the write
			// lands on this position instead of the row's previous position.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheckMap.put(position, isChecked);
				}
			});
			// Positions added after the last configCheckMap default to unchecked.
			if (isCheckMap.get(position) == null) {
				isCheckMap.put(position, false);
			}
			check.setChecked(isCheckMap.get(position));
		} else {
			// Non-removable rows hide the checkbox and leave their map entry untouched.
			check.setVisibility(View.GONE);
		}
		vedioName.setText(vedio.getItemName());
		vedioInfo.setText(StringUtils.toMb(vedio.getItemSize()) + "\t " + vedio.getItemTime());
		return convertView;
	}

}
