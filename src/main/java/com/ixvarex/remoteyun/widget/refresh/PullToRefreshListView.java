/*
 * Acts as its own ListView's scroll listener so that, with scroll loading on, a footer row (a
 * LoadingLayout) starts a load once the list comes to rest with its last row fully shown. The
 * footer's text follows mHasMoreData and the inherited mLoading, and it is redrawn after each
 * change to them in setHasMoreData, startLoading and onPullUpRefreshComplete. A refresh resets
 * mHasMoreData to true. A caller's scroll listener is kept aside and called after this class's own
 * check.
 */
package com.ixvarex.remoteyun.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.ixvarex.remoteyun.R;

/**
 * 可下拉刷新、上拉加载的ListView;开启滚动加载时,列表底部多一行,滚到底就加载更多。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	/**
	 * Made on the first enable and kept when disabled, so re-enabling adds the same row again.
	 */
	private LoadingLayout mLoadMoreFooter;
	/**
	 * Keeps addFooterView and removeFooterView from running twice in a row.
	 */
	private boolean mFooterAdded = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * False stops both pull-up and scroll loading until setHasMoreData(true) or a refresh sets it
	 * back.
	 */
	private boolean mHasMoreData = true;
	private AbsListView.OnScrollListener mScrollListener;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	/** 滚到底时自动加载更多 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		if (scrollLoadEnabled) {
			if (mLoadMoreFooter == null) {
				mLoadMoreFooter = new LoadingLayout(getContext(), R.layout.pull_to_load_footer, getRefreshableView());
			}
			if (!mFooterAdded) {
				// The footer is added as not selectable (false), so taps on it are not item
				// clicks.
				getRefreshableView().addFooterView(mLoadMoreFooter.root, null, false);
				mFooterAdded = true;
			}
			updateLoadMoreFooter();
		} else {
			// Only the row leaves the list; mLoadMoreFooter stays for a later enable.
			removeFootView();
		}
	}

	/** 去掉列表底部的加载行 */
	public void removeFootView() {
		if (mFooterAdded) {
			getRefreshableView().removeFooterView(mLoadMoreFooter.root);
			mFooterAdded = false;
		}
	}

	/** 没有更多数据时不再加载,底部行显示"没有更多数据了" */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		updateLoadMoreFooter();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The list's own listener must stay this object for scroll loading, so the caller's
		// listener is kept here and fed from onScrollStateChanged and onScroll.
		mScrollListener = l;
	}

	private void updateLoadMoreFooter() {
		if (mLoadMoreFooter == null) {
			return;
		}
		// No more data wins over loading, so the end text shows even while a load runs.
		if (!mHasMoreData) {
			mLoadMoreFooter.setState(R.string.pull_to_refresh_no_more_data, false);
		} else if (mLoading) {
			mLoadMoreFooter.setState(R.string.pull_to_refresh_header_hint_loading, true);
		} else {
			mLoadMoreFooter.setState(R.string.pull_to_refresh_header_hint_normal2, false);
		}
	}

	@Override
	protected void startRefreshing() {
		// 重新刷新时从头开始,可能又有更多数据
		setHasMoreData(true);
		super.startRefreshing();
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		// Runs after super.startLoading so the footer reads the loading state that call leaves.
		updateLoadMoreFooter();
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		updateLoadMoreFooter();
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		return mHasMoreData && isLastItemVisible();
	}

	private boolean isLastItemVisible() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return false;
		}
		// Once the footer is added, the adapter the list returns counts it too, so with 20 items
		// the footer at position 20 must be in view, not just item 19.
		if (listView.getLastVisiblePosition() < adapter.getCount() - 1) {
			return false;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling stops (idle), not during a fling, and not while a load or
		// refresh runs or once there is no more data.
		if (mScrollLoadEnabled && mHasMoreData && !mLoading && !mRefreshing
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastItemVisible()) {
			startLoading();
		}
		// Every state change is passed on, whether or not a load started.
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
