/*
 * Feeds a Cityinfo list to a wheel: the item count, the name at each index and the longest name
 * length, all read from the list as given.
 */
package com.ixvarex.remoteyun.city_widget;

import com.ixvarex.remoteyun.bean.Cityinfo;
import com.ixvarex.remoteyun.widget.time.WheelAdapter;

import java.util.List;

/**
 * 滚轮上显示Cityinfo的名称。
 */
class CityinfoWheelAdapter implements WheelAdapter {
	private List<Cityinfo> items;

	CityinfoWheelAdapter(List<Cityinfo> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		return items.get(index).getName();
	}

	@Override
	public int getMaximumLength() {
		// An empty list gives 0; names of 2 and 4 characters give 4.
		int max = 0;
		for (Cityinfo item : items) {
			max = Math.max(max, item.getName().length());
		}
		return max;
	}
}
