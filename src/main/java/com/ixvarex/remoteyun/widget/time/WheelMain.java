/*
 * Builds a date picker, with optional hour and minute, from five WheelViews found in the given
 * view. initDateTimePicker sets adapters, labels and starting items, then links the year and month
 * wheels so the day wheel matches the month's length. getTime reads the wheels back into text. Set
 * screenheight before initDateTimePicker to scale the text, and call initDateTimePicker before
 * getTime.
 */
package com.ixvarex.remoteyun.widget.time;

import android.view.View;

import com.ixvarex.remoteyun.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 年月日(可带时分)滚轮选择器,滚轮来自timepicker布局。
 */
public class WheelMain {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private View view;
	private boolean hasTime;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/**
	 * Screen height in pixels; only a value above zero makes initDateTimePicker set the text size
	 * from it.
	 */
	public int screenheight;

	public WheelMain(boolean hasTime, View view) {
		this.hasTime = hasTime;
		this.view = view;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/** month从0开始 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"));
		wv_year.setLabel("年");
		// Items are offsets from START_YEAR, so 2000 is item 100.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setLabel("月");
		// month is 0-based and matches the item index on the 1..12 wheel.
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		// The day count uses the starting year and month; the listener below keeps it right
		// afterwards.
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOfMonth(year, month), "%02d"));
		wv_day.setLabel("日");
		// Day 1 is item 0.
		wv_day.setCurrentItem(day - 1);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(h);

		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(m);

		// Hour and minute wheels are set up either way but hidden when hasTime is false, and
		// getTime then leaves them out.
		int visibility = hasTime ? View.VISIBLE : View.GONE;
		wv_hours.setVisibility(visibility);
		wv_mins.setVisibility(visibility);

		// 年或月变了,日的天数跟着变(闰年二月29天)
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The month item is 0-based like GregorianCalendar's month; the day item is
				// clamped to the new last day, so day 31 (item 30) moving to a 30-day month
				// becomes item 29.
				int max = daysOfMonth(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				int current = Math.min(wv_day.getCurrentItem(), max - 1);
				wv_day.setAdapter(new NumericWheelAdapter(1, max, "%02d"));
				wv_day.setCurrentItem(current);
			}
		};
		// Added after the setCurrentItem calls above, so the starting values don't fire it.
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		if (screenheight > 0) {
			// Divides first: height 1920 gives 19 * 3 = 57 px.
			int textSize = screenheight / 100 * 3;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
			wv_hours.setTextSize(textSize);
			wv_mins.setTextSize(textSize);
		}
	}

	private static int daysOfMonth(int year, int month) {
		// A leap year with month 1 gives 29.
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** yyyy-MM-dd,带时间时为yyyy-MM-dd HH:mm */
	public String getTime() {
		// Items back to values: the year adds START_YEAR, month and day add 1.
		String time = String.format("%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (hasTime) {
			time += String.format(" %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
		}
		return time;
	}
}
