/*
 * Wraps a ScrollView and decides the pull edges from its scroll offset and its first child's
 * height.
 */
package com.ixvarex.remoteyun.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的ScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// No child never allows a pull up; otherwise the bottom is reached when child height ≤
		// scrollY + view height, e.g. 1500 ≤ 700 + 800, and content shorter than the view is ready
		// at once.
		return child != null && child.getHeight() <= scrollView.getScrollY() + scrollView.getHeight();
	}
}
