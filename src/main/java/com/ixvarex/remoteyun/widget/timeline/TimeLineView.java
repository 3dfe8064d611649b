/*
 * Shows a vertical list of rows, each a horizontal LinearLayout of three columns sized by weight.
 * Callers wrap content with createLeftView, createMiddleView or createRightView, which place it in
 * a RelativeLayout using the rules gathered for that column. The wrapped views go in TimeViewInfo
 * objects to setTimeInfos. Weights and rules are read only when rows and wrappers are built, so
 * set them first.
 */
package com.ixvarex.remoteyun.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间轴:每行左、中、右三栏按权重排开,各栏内容按给定的RelativeLayout规则摆放。
 */
public class TimeLineView extends LinearLayout {
	private int leftWeight = 1;
	private int middleWeight = 1;
	private int rightWeight = 1;
	private List<Integer> leftRules = new ArrayList<Integer>();
	private List<Integer> middleRules = new ArrayList<Integer>();
	private List<Integer> rightRules = new ArrayList<Integer>();

	public TimeLineView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** 左、中、右三栏的宽度权重 */
	public void setWeight(int left, int middle, int right) {
		// Only later setTimeInfos calls use these; rows already added keep their weights.
		leftWeight = left;
		middleWeight = middle;
		rightWeight = right;
	}

	public void addLeftRule(int verb) {
		// verb is a RelativeLayout rule without an anchor view, such as CENTER_IN_PARENT; rules
		// pile up and apply to every later left wrapper.
		leftRules.add(verb);
	}

	public void addMiddleRule(int verb) {
		middleRules.add(verb);
	}

	public void addRightRule(int verb) {
		rightRules.add(verb);
	}

	public View createLeftView(Context context, View view) {
		return wrap(context, view, leftRules, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public View createMiddleView(Context context, View view) {
		// The middle column's content fills the row height, while the left and right ones wrap
		// their content.
		return wrap(context, view, middleRules, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public View createRightView(Context context, View view) {
		return wrap(context, view, rightRules, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private View wrap(Context context, View view, List<Integer> rules, int height) {
		RelativeLayout layout = new RelativeLayout(context);
		// Each wrapper gets fresh params, so one column's rules never reach another; width always
		// wraps content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
		for (int verb : rules) {
			params.addRule(verb);
		}
		layout.addView(view, params);
		return layout;
	}

	/** 追加各行 */
	public void setTimeInfos(ArrayList<TimeViewInfo> infos) {
		// Rows are appended after any existing ones; removeAll clears them first.
		for (TimeViewInfo info : infos) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			// Zero width with a weight splits the row: weights 1:2:1 give a quarter, a half and a
			// quarter.
			row.addView(info.leftView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, leftWeight));
			row.addView(info.middleView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, middleWeight));
			row.addView(info.rightView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, rightWeight));
			addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void removeAll() {
		removeAllViews();
	}
}
