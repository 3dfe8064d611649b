/*
 * Feeds a grid of extra functions, each cell showing its entity's drawable resource id as the icon
 * and its name as the label. The adapter keeps the caller's list itself, so changes to that list
 * appear once the grid is notified.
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
import com.ixvarex.remoteyun.bean.ElseFunctionEntity;

import java.util.List;

/**
 * 首页“其它功能”网格：每项显示功能图标（drawable id）和名称
 */
public class ElseFunctionsAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	List<ElseFunctionEntity> functions;

	public ElseFunctionsAdapter(Context context, List<ElseFunctionEntity> functions) {
		this.mContext = context;
		this.functions = functions;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return functions.size();
	}

	@Override
	public Object getItem(int position) {
		return functions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycles convertView when given; inflating with a null parent means the root's
			// layout_ attributes from the XML are not applied.
			convertView = inflater.inflate(R.layout.gridview_item_else_function, null);
		}
		ImageView logo = (ImageView) convertView.findViewById(R.id.gridview_item_function_logo);
		TextView name = (TextView) convertView.findViewById(R.id.gridview_item_function_name);
		logo.setImageResource(functions.get(position).getFunctionLogo());
		name.setText(functions.get(position).getFunctionName());
		return convertView;
	}
}
