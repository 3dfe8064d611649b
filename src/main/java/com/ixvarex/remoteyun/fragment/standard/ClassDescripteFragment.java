/*
 * Builds the level description text: a header string, then one line for each level, pairing
 * lv_name and lv_value entries by index.
 */
package com.ixvarex.remoteyun.fragment.standard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseFragment;

/**
 * 班级说明：各班级(等级)及所需积分，取自个人中心算等级用的lv_name/lv_value
 */
public class ClassDescripteFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_class_descrip, container, false);
		String[] names = getResources().getStringArray(R.array.lv_name);
		String[] values = getResources().getStringArray(R.array.lv_value);
		StringBuilder text = new StringBuilder(getString(R.string.personal_class_descrip_head));
		// Levels are numbered from 1, so index 0 prints Lv1. A value with a dash is a range and
		// gets the plain points suffix; any other value gets the points-and-above suffix.
		for (int i = 0; i < names.length; i++) {
			// 最高一级只有下限
			text.append("\nLv").append(i + 1).append(" ").append(names[i]).append("：")
					.append(values[i]).append(values[i].contains("-") ? "积分" : "积分以上");
		}
		((TextView) view.findViewById(R.id.textview_class_descrip)).setText(text);
		return view;
	}
}
