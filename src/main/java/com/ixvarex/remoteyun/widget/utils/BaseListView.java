/*
 * ListView with only the two-argument constructor used when inflating from layout XML.
 */
package com.ixvarex.remoteyun.widget.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表（本地视频列表）
 */
public class BaseListView extends ListView {

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
