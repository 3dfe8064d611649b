/*
 * A ListView with a header that grows as the user drags down at the top and a footer whose bottom
 * padding grows when dragging up at the end. onTouchEvent tracks the finger's raw Y between moves
 * and resizes the header or footer by the movement divided by 1.8. On release it either starts a
 * refresh or load, calling IXListViewListener, or collapses. The host reports completion through
 * stopRefresh and stopLoadMore, and further pulls of that kind are ignored until then. The footer
 * shows only while loading more is enabled and the footer is set visible.
 */
package com.ixvarex.remoteyun.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView。头部总在第0项,所以列表项的position从1开始。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared states for drawing both the header and the footer.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	// 拉动距离与手指移动距离之比
	private static final float OFFSET_RADIO = 1.8f;
	// 底部上拉超过这个距离(dp)松手就加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 marks no gesture in progress; every event other than DOWN or MOVE resets it.
	 */
	private float mLastY = -1;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * The refresh threshold: pulling the header past it arms a refresh, and a running refresh
	 * holds the header at this height.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	/**
	 * The footer shows only when this and mEnablePullLoad are both true (isFooterShown).
	 */
	private boolean mFootVisible = true;
	private boolean mPullLoading = false;
	/**
	 * Makes setAdapter add the footer at most once.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Taken from the layout, so the content needs an explicit height there; MATCH_PARENT or
		// WRAP_CONTENT would give a negative threshold.
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Tapping the footer goes through startLoadMore's guards, and updateFooter turns
		// clickability off while the footer is hidden.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// mEnablePullLoad starts false, so the footer starts hidden.
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次,且在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter so the adapter passed on is wrapped with both header
			// and footer.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 是否可下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the content's size. The header's own height still
		// decides what shows.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否可加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling clears any load in flight and resets the footer text. Disabling leaves
		// mPullLoading as it is.
		if (enable) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
		updateFooter();
	}

	/** 显示或隐藏底部(数据不满一页时隐藏) */
	public void setFootViewVisible(boolean visible) {
		mFootVisible = visible;
		updateFooter();
	}

	public void stopRefresh() {
		// Acts only while a refresh runs; a call at any other time changes nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		// The footer padding already snapped back on release, so only the look is reset here.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private boolean isFooterShown() {
		return mEnablePullLoad && mFootVisible;
	}

	private void updateFooter() {
		// Only the content is hidden. The footer row stays in the list and is still counted by
		// getCount.
		mFooterContent.setVisibility(isFooterShown() ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(isFooterShown());
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		if (lp == null) {
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// Negative heights from upward drags clamp to 0, which collapses the header row.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// No loading text exists for the footer: the hint is hidden and the progress bar shown
		// instead.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getFooterPull() {
		// The pull distance is the bottom padding above the top padding; callers subtract
		// getPaddingTop.
		return mFooterContent.getPaddingBottom();
	}

	private void setFooterPull(int pull) {
		int padding = mFooterContent.getPaddingTop();
		// Uses the top padding for all sides, so the layout is expected to pad evenly; only the
		// bottom gets the extra pull.
		mFooterContent.setPadding(padding, padding, padding, padding + Math.max(pull, 0));
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// Keeps the header open at full height until stopRefresh collapses it.
		setHeaderVisibleHeight(mHeaderContentHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Stops a tap or release from calling onLoadMore again while a load runs or the footer is
		// hidden.
		if (!isFooterShown() || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no DOWN seen starts tracking here, so its delta is 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Example: with a header content height of 60 px, a finger moving down 36 px adds 20
			// px (36 / 1.8), and over 108 px of movement the header shows the ready state.
			if (getFirstVisiblePosition() == 0 && mEnablePullRefresh && !mPullRefreshing
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
				// Pins the header row to the top while it grows.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && isFooterShown() && !mPullLoading
					&& (getFooterPull() > mFooterContent.getPaddingTop() || deltaY < 0)) {
				// deltaY is negative when the finger moves up, so subtracting it grows the pull:
				// 18 px up adds 10 px. This branch runs when the footer row (position getCount() -
				// 1) is on screen.
				int pull = getFooterPull() - mFooterContent.getPaddingTop() - (int) (deltaY / OFFSET_RADIO);
				setFooterPull(pull);
				// 50 dp is 100 px at density 2.
				setFooterState(pull > dp(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
			}
			break;
		// UP, CANCEL and any other action end the gesture.
		default:
			mLastY = -1;
			// During a refresh the header keeps its full height, whatever this gesture did.
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderContentHeight) {
					startRefresh();
				} else {
					setHeaderState(STATE_NORMAL);
					setHeaderVisibleHeight(0);
				}
			}
			int pull = getFooterPull() - mFooterContent.getPaddingTop();
			if (pull > 0) {
				// The footer always snaps back on release, whether or not a load starts.
				setFooterPull(0);
				if (pull > dp(PULL_LOAD_MORE_DELTA)) {
					startLoadMore();
				} else if (!mPullLoading) {
					setFooterState(STATE_NORMAL);
				}
			}
			break;
		}
		// The list still scrolls normally; the header and footer changes come on top of that.
		return super.onTouchEvent(ev);
	}

	private int dp(int value) {
		// Truncates, unlike PixelFormat's rounding.
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
