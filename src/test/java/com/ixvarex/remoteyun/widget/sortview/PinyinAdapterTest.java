/*
 * PinyinAdapter sorts friends into groups keyed by the upper-case initial of each name's pinyin.
 * Names that start with no letter, such as digits or "_", go into a last "#" group.
 * getAssort().getHashList() exposes the groups as an ordered key list plus a value list per group.
 * Each value is packed as "name,photo。id", so a page can split the id back out after the last "。".
 */
package com.ixvarex.remoteyun.widget.sortview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvarex.remoteyun.bean.MyFriends;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinyinAdapterTest {

	/**
	 * The photo is fixed at "p.png" so that each packed entry is predictable.
	 */
	private static MyFriends friend(String id, String name) {
		MyFriends friend = new MyFriends();
		friend.setFriendId(id);
		friend.setFriendName(name);
		friend.setFriendPhoto("p.png");
		return friend;
	}

	@Test
	public void friendsAreGroupedByPinyinInitialWithOthersLast() {
		List<MyFriends> friends = new ArrayList<MyFriends>();
		friends.add(friend("1", "赵六"));
		friends.add(friend("2", "123abc"));
		friends.add(friend("3", "李四"));
		friends.add(friend("4", "张三"));
		// Lower-case "tom" is expected under "T", so Latin initials are upper-cased.
		friends.add(friend("5", "tom"));
		friends.add(friend("6", "阿明"));
		friends.add(friend("7", "_x"));

		PinyinAdapter adapter = new PinyinAdapter(RuntimeEnvironment.getApplication(), friends);
		HashList<String, String> groups = adapter.getAssort().getHashList();

		assertEquals(Arrays.asList("A", "L", "T", "Z", "#"), groups.getKeyList());
		assertEquals(5, adapter.getGroupCount());
		// 张(zhang)在赵(zhao)前
		assertEquals(Arrays.asList("张三,p.png。4", "赵六,p.png。1"), groups.getValueListIndex(3));
		assertEquals(Arrays.asList("123abc,p.png。2", "_x,p.png。7"), groups.getValueListIndex(4));
		// 字母条上的字母找到对应的组,没有的为-1
		assertEquals(4, groups.indexOfKey("#"));
		assertEquals(-1, groups.indexOfKey("B"));
		// 好友页从"。"后取出用户id
		String entry = groups.getValueIndex(1, 0);
		assertTrue(entry.startsWith("李四"));
		assertEquals("3", entry.substring(entry.lastIndexOf("。") + 1));
	}
}
