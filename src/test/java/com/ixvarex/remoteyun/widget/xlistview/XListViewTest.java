/*
 * XListView wraps the adapter it is given in a HeaderViewListAdapter, with a header at position 0
 * and a footer at the end. A click on that footer calls the listener's onLoadMore. The test counts
 * those calls to show that a load starts only while pull-load is enabled, the footer is visible
 * and no load is in progress, with stopLoadMore ending a load.
 */
package com.ixvarex.remoteyun.widget.xlistview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	/**
	 * Counts onLoadMore calls; it starts at 0 because JUnit makes a new instance for this test.
	 */
	private int loads = 0;

	@Test
	public void footerAsksListenerToLoadMoreOnlyWhenShownAndIdle() {
		Context context = RuntimeEnvironment.getApplication();
		XListView list = new XListView(context);
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		// 头部占第0项,列表项从1开始
		assertEquals("a", list.getItemAtPosition(1));
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the adapter's last position, after the header and the three items.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);

		footer.performClick();
		assertEquals(1, loads);
		// 正在加载时不再重复请求
		footer.performClick();
		assertEquals(1, loads);

		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads);

		// 不满一页时隐藏底部,或关闭加载更多,都不再请求
		list.stopLoadMore();
		list.setFootViewVisible(false);
		footer.performClick();
		list.setFootViewVisible(true);
		list.setPullLoadEnable(false);
		footer.performClick();
		assertEquals(2, loads);

		list.setPullLoadEnable(true);
		footer.performClick();
		assertEquals(3, loads);
	}
}
