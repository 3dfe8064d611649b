/*
 * A ViewPager for use inside a scrolling parent. On touch down it stops the parent from
 * intercepting the gesture. On release it reports a tap if the finger moved less than the touch
 * slop on both axes.
 */
package com.ixvarex.remoteyun.widget.button;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 嵌在可滑动父布局里的ViewPager:按下时不让父布局拦截,轻点时通知监听器。
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener onSingleTouchListener;
	private float downX;
	private float downY;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			if (getParent() != null) {
				// Without this, the parent could take over the gesture and the pager would stop
				// receiving moves.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Example: with a slop of 16 px, lifting 5 px right and 3 px down counts as a tap;
			// lifting 20 px right does not.
			if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop
					&& onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		default:
			break;
		}
		// Every event still reaches ViewPager, so swiping works as usual.
		return super.onTouchEvent(ev);
	}
}
