/*
 * Draws a vertical strip of the 26 letters plus "#" and turns touches on it into letters. Each
 * letter gets an equal slice of the view height. onTouchEvent maps the touch Y to a slice index
 * and keeps it in selectIndex, which onDraw highlights, and it tells the listener only when the
 * index changes. Any event other than down or move clears the selection and calls onTouchAssortUP.
 */
package com.ixvarex.remoteyun.widget.sortview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的字母索引条(A-Z与#),手指滑过某个字母时通知监听器。
 */
public class AssortView extends View {

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String letter);

		void onTouchAssortUP();
	}

	private static final String[] ASSORT = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int selectIndex = -1;
	private OnTouchAssortListener onTouch;

	public AssortView(Context context) {
		super(context);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each letter's slice of the height; the text is 80% of the smaller of slice height and
		// view width, so letters fit both ways.
		float interval = (float) height / ASSORT.length;
		paint.setTextSize(Math.min(interval * 0.8f, width * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < ASSORT.length; i++) {
			paint.setColor(i == selectIndex ? Color.parseColor("#f6672a") : Color.parseColor("#666666"));
			// The baseline sits 20% of a slice above that slice's bottom edge: with height 540 the
			// slice is 20, so "A" is drawn at y 16.
			canvas.drawText(ASSORT[i], width / 2f, interval * (i + 1) - interval * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales Y to a slot: with height 540, y 100 gives 100/540*27 = 5.0, index 5, "F";
		// clamping keeps drags past either end on "A" or "#".
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		if (index < 0) {
			index = 0;
		} else if (index >= ASSORT.length) {
			index = ASSORT.length - 1;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x33000000);
			// Moves within the same slice neither redraw nor notify again.
			if (selectIndex != index) {
				selectIndex = index;
				invalidate();
				if (onTouch != null) {
					onTouch.onTouchAssortListener(ASSORT[index]);
				}
			}
			break;
		default:
			setBackgroundColor(Color.TRANSPARENT);
			selectIndex = -1;
			invalidate();
			if (onTouch != null) {
				onTouch.onTouchAssortUP();
			}
			break;
		}
		// Returning true keeps the move and up events of this gesture coming here.
		return true;
	}
}
