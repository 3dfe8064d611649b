/*
 * A wheel that draws adapter items around a centre row holding currentItem. Each row is twice the
 * text size tall, and the view is measured for five rows. Dragging builds up scrollOffset, and
 * each half row of travel steps currentItem through setCurrentItem, which tells listeners the old
 * and new index. On release the offset resets, so the current item snaps back to the centre.
 */
package com.ixvarex.remoteyun.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮:显示适配器的若干项,中间一项为当前项,上下拖动切换。
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private String label = "";
	/**
	 * Called at once from setCurrentItem on every change, whether it comes from dragging or from
	 * code.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	private float scrollOffset;

	public WheelView(Context context) {
		super(context);
		// Default text is 18 scaled pixels, converted to px.
		setTextSize((int) (18 * getResources().getDisplayMetrics().scaledDensity));
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize((int) (18 * getResources().getDisplayMetrics().scaledDensity));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter adapter pulls currentItem into range, as when 31 days become 30 and item 30
		// becomes 29; this path doesn't notify listeners.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		// Layout again because the measured width depends on the adapter's longest item.
		requestLayout();
		invalidate();
	}

	/** 显示在当前项后面的单位,如"年" */
	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public void setTextSize(int px) {
		paint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items the call is ignored.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// The same index means no listener call and no redraw.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// A row is twice the text size: 30 px text gives 60 px rows and a 300 px view.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width in text-size units is the longest item plus the label plus one spare: "%02d" with
		// "月" gives 3 + 1 = 4 units, 120 px at size 30.
		int length = adapter == null ? 2 : adapter.getMaximumLength() + label.length();
		int width = (int) (paint.getTextSize() * (Math.max(length, 2) + 1));
		int height = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor("#dddddd"));
		// Two lines mark the top and bottom of the centre row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		// i runs from -3 to 3, one row more above and below the five visible, so rows sliding in
		// during a drag are already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0) {
				paint.setColor(Color.parseColor("#333333"));
				text = text + label;
			} else {
				paint.setColor(Color.parseColor("#999999"));
			}
			// Subtracting (descent + ascent) / 2 centres the text on its row's middle.
			float y = centerY + i * itemHeight + scrollOffset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps the parent from taking over vertical drags.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving down makes the offset positive; past half a row the earlier item
			// becomes current and a row is subtracted, so with 60 px rows an offset of 35 becomes
			// -25.
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			while (scrollOffset > itemHeight / 2f && currentItem > 0) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At either end the pull past the edge is dropped.
			if ((currentItem == 0 && scrollOffset > 0)
					|| (currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0)) {
				scrollOffset = 0;
			}
			invalidate();
			break;
		default:
			// Up, cancel and any other action reset the offset, so the current item shows centred.
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
