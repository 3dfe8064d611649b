/*
 * Supplies a plain GridView to PullToRefreshBase and answers its two edge checks from the grid's
 * laid-out rows. Pull down is ready when the first row sits fully at the top. Pull up is ready
 * when the last adapter item is fully shown above the bottom padding.
 */
package com.ixvarex.remoteyun.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的GridView。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		// With no adapter, no items or no laid-out rows there is nothing to scroll, so a pull down
		// is allowed.
		if (adapter == null || adapter.isEmpty() || gridView.getChildCount() == 0) {
			return true;
		}
		// Position 0 alone is not enough: a first row with top -12 and padding 0 is partly
		// scrolled off, so the grid is not ready.
		return gridView.getFirstVisiblePosition() == 0 && gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		// The same empty cases that allow a pull down never allow a pull up.
		if (adapter == null || adapter.isEmpty() || gridView.getChildCount() == 0) {
			return false;
		}
		return gridView.getLastVisiblePosition() >= adapter.getCount() - 1
				&& gridView.getChildAt(gridView.getChildCount() - 1).getBottom() <= gridView.getHeight()
						- gridView.getPaddingBottom();
	}
}
