package com.ixvarex.remoteyun.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮:点一下切换开/关,并通知监听器。
 */
public class SwitchButtons extends View {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean choosed = false;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButtons(Context context) {
		super(context);
		setClickable(true);
	}

	public SwitchButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/** 设置开关状态(不通知监听器) */
	public void setCheck(boolean check) {
		choosed = check;
		invalidate();
	}

	public boolean isChoosed() {
		return choosed;
	}

	@Override
	public boolean performClick() {
		choosed = !choosed;
		invalidate();
		if (listener != null) {
			listener.OnChanged(choosed);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = getHeight();
		float width = getWidth();
		float radius = height / 2;
		rect.set(0, 0, width, height);
		paint.setColor(choosed ? Color.parseColor("#45c01a") : Color.parseColor("#cccccc"));
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(Color.WHITE);
		float cx = choosed ? width - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
	}
}
