/*
 * A one-column wheel picker that shows Cityinfo names and tracks the selected index. setData
 * installs a list and a start position. After that, each wheel change updates tempProvinceIndex
 * and notifies the listener. The getters read the name or id at that index from the same list.
 */
package com.ixvarex.remoteyun.city_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixvarex.remoteyun.bean.Cityinfo;
import com.ixvarex.remoteyun.widget.time.OnWheelChangedListener;
import com.ixvarex.remoteyun.widget.time.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列滚轮选择(如机构列表),记下当前选中的序号。
 */
public class DataPicker extends LinearLayout {

	/**
	 * Called on every wheel change; the only call here passes true with the new index.
	 */
	public interface OnSelectingListener {
		void selected(boolean selected, int tempProvinceIndex);
	}

	private List<Cityinfo> datas = new ArrayList<Cityinfo>();
	private WheelView wheel;
	private int tempProvinceIndex = 0;
	private OnSelectingListener onSelectingListener;

	public DataPicker(Context context) {
		this(context, null);
	}

	public DataPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		wheel = new WheelView(context);
		// The wheel fills the width and wraps its height.
		addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				tempProvinceIndex = newValue;
				if (onSelectingListener != null) {
					onSelectingListener.selected(true, newValue);
				}
			}
		});
	}

	/** 设置数据并选中第index项 */
	public void setData(List<Cityinfo> datas, int index) {
		this.datas = datas;
		wheel.setAdapter(new CityinfoWheelAdapter(datas));
		wheel.setCurrentItem(index);
		// The index is read back from the wheel rather than copied from the argument, so the
		// stored index matches what the wheel reports.
		tempProvinceIndex = wheel.getCurrentItem();
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	public int getTempProvinceIndex() {
		return tempProvinceIndex;
	}

	/** 选中项的名称 */
	public String getDataText() {
		// An empty list yields "" instead of indexing into it; getProvince_code_string does the
		// same for the id.
		return datas.isEmpty() ? "" : datas.get(tempProvinceIndex).getName();
	}

	/** 选中项的编码 */
	public String getProvince_code_string() {
		return datas.isEmpty() ? "" : datas.get(tempProvinceIndex).getId();
	}
}
