/*
 * Robolectric creates a fresh application for each test, so the message store starts empty and the
 * one inserted row is all that getAllDatas returns. getIsReaded and getIsTaskReaded are asserted
 * true while that row is unread for the matching user and agency. updataIsReadedByNotificationId
 * then flips the row through its notification id.
 */
package com.ixvarex.remoteyun.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A stored push message counts as unread only for its own user and agency, until its
 * notification is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationMessagesTest {

	@Test
	public void storedPushIsUnreadForItsUserAndAgencyUntilMarkedRead() {
		Context context = RuntimeEnvironment.getApplication();
		NotificationMessages messages = new NotificationMessages();
		messages.insertMessage(context, "u1", "c1", "新任务", "请完成学习任务", "2024-05-01 09:00:00",
				"t1", "2024-05-08", "党史学习", "观看课件", "0", "0", "n1");

		assertTrue(messages.getIsReaded(context, "u1", "c1"));
		assertTrue(messages.getIsTaskReaded(context, "u1", "c1"));
		// Either id differing is enough to hide the message: "c2" changes the agency, "u2" the
		// user.
		assertFalse(messages.getIsReaded(context, "u1", "c2"));
		assertFalse(messages.getIsReaded(context, "u2", "c1"));
		List<NotificationMessages> stored = messages.getAllDatas(context, "u1", "c1");
		assertEquals(1, stored.size());
		assertEquals("党史学习", stored.get(0).getTaskName());
		assertEquals("0", stored.get(0).getIsReaded());

		// The row is found by the last insert argument, "n1", not by user or agency.
		messages.updataIsReadedByNotificationId(context, "n1", "1");

		assertFalse(messages.getIsReaded(context, "u1", "c1"));
		assertEquals("1", messages.getAllDatas(context, "u1", "c1").get(0).getIsReaded());
	}
}
