/*
 * WheelMain drives the wheels in the inflated timepicker layout, and its boolean chooses whether
 * hour and minute wheels are used. getTime formats the selection as "yyyy-MM-dd" or "yyyy-MM-dd
 * HH:mm" with zero padding. initDateTimePicker takes a zero-based month, so 6 shows as "07" and 11
 * as "12". JudgeDate.isDate accepts only a real calendar date in exactly the given pattern.
 */
package com.ixvarex.remoteyun.widget.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.ixvarex.remoteyun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelMainTest {

	private View inflate() {
		// A null parent inflates the layout on its own, since the test needs only its wheels.
		return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.timepicker, null);
	}

	@Test
	public void birthdayPickerGivesBackTheDateItWasOpenedWith() {
		View view = inflate();
		WheelMain wheelMain = new WheelMain(false, view);
		// 月份从0开始,如MyInfosActivity从Calendar取得
		wheelMain.initDateTimePicker(1988, 6, 5);
		assertEquals("1988-07-05", wheelMain.getTime());
		assertTrue(JudgeDate.isDate(wheelMain.getTime(), "yyyy-MM-dd"));
	}

	@Test
	public void dayFollowsTheMonthLengthOfTheChosenYear() {
		View view = inflate();
		WheelMain wheelMain = new WheelMain(false, view);
		wheelMain.initDateTimePicker(2016, 1, 29);
		assertEquals("2016-02-29", wheelMain.getTime());
		WheelView year = (WheelView) view.findViewById(R.id.year);
		// Moving the year wheel from 2016 to 2015 must pull the chosen day from 29 back to 28,
		// because February 2015 has no 29th.
		year.setCurrentItem(year.getCurrentItem() - 1);
		assertEquals("2015-02-28", wheelMain.getTime());
	}

	@Test
	public void pickerWithTimeAddsHoursAndMinutes() {
		WheelMain wheelMain = new WheelMain(true, inflate());
		wheelMain.initDateTimePicker(2016, 11, 31, 8, 5);
		assertEquals("2016-12-31 08:05", wheelMain.getTime());
	}

	@Test
	public void onlyRealDatesOfThePatternAreDates() {
		assertFalse(JudgeDate.isDate("", "yyyy-MM-dd"));
		assertFalse(JudgeDate.isDate("2015-02-29", "yyyy-MM-dd"));
		assertFalse(JudgeDate.isDate("1988-07-05 12:00", "yyyy-MM-dd"));
		assertTrue(JudgeDate.isDate("2016-02-29", "yyyy-MM-dd"));
	}
}
