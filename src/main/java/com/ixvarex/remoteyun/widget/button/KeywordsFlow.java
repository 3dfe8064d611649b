package com.ixvarex.remoteyun.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 关键词云:把送入的关键词以随机大小、颜色、位置的TextView飞入显示,点击交给监听器。
 */
public class KeywordsFlow extends FrameLayout {
	/** 从右侧飞入 */
	private static final int ANIMATION_IN = 1;
	/** 从左侧飞入 */
	private static final int ANIMATION_OUT = 2;
	private static final int MAX = 10;
	private static final int[] COLORS = { 0xff45c01a, 0xfff6672a, 0xff3a8ee6, 0xffe64a5a, 0xff8a5ad6, 0xff333333 };

	private List<String> keywords = new ArrayList<String>();
	private long duration = 800L;
	private OnClickListener itemClickListener;
	private int pendingAnimType = 0;
	private Random random = new Random();

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/** 送入一个关键词,最多MAX个 */
	public void feedKeyword(String keyword) {
		if (keywords.size() < MAX) {
			keywords.add(keyword);
		}
	}

	/** 清掉已送入的关键词 */
	public void rubKeywords() {
		keywords.clear();
	}

	/** 显示已送入的关键词;还没有尺寸时,等有了再显示 */
	public void go2Show(int animType) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingAnimType = animType;
			return;
		}
		show(animType);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingAnimType != 0 && w > 0 && h > 0) {
			final int animType = pendingAnimType;
			pendingAnimType = 0;
			post(new Runnable() {
				@Override
				public void run() {
					show(animType);
				}
			});
		}
	}

	private void show(int animType) {
		removeAllViews();
		int width = getWidth();
		int height = getHeight();
		int size = keywords.size();
		for (int i = 0; i < size; i++) {
			TextView text = new TextView(getContext());
			text.setText(keywords.get(i));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(10));
			text.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			text.setBackgroundColor(Color.TRANSPARENT);
			text.setSingleLine(true);
			text.setOnClickListener(itemClickListener);
			int textWidth = (int) text.getPaint().measureText(keywords.get(i));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = random.nextInt(Math.max(1, width - textWidth));
			params.topMargin = height * i / size;
			addView(text, params);

			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(new AlphaAnimation(0f, 1f));
			int from = animType == ANIMATION_OUT ? -width : width;
			animation.addAnimation(new TranslateAnimation(from, 0, 0, 0));
			animation.setDuration(duration);
			text.startAnimation(animation);
		}
	}
}
