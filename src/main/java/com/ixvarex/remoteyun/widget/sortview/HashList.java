/*
 * Groups values under keys that a KeySort computes from each value. keyArr holds the group order
 * and map holds each key's value list, so a group index goes through keyArr into map. Groups stay
 * in first-seen order until sortKeyComparator reorders them.
 */
package com.ixvarex.remoteyun.widget.sortview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 按KeySort给出的键分组的列表:键按加入顺序保存,每个键下是它的值列表。
 */
public class HashList<K, V> {
	private KeySort<K, V> keySort;
	private List<K> keyArr = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/** 把值加入它的键的分组,新键排在最后 */
	public void add(V value) {
		K key = keySort.getKey(value);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
			// After clearMap, keyArr still holds the old keys, so this check stops a returning key
			// from becoming a second group.
			if (!keyArr.contains(key)) {
				keyArr.add(key);
			}
		}
		list.add(value);
	}

	/** 分组数 */
	public int size() {
		return keyArr.size();
	}

	/** 第group组的值列表(可直接排序) */
	public List<V> getValueListIndex(int group) {
		// A group outside 0..size()-1 throws; the list returned is the one stored in map, so
		// sorting it reorders that group.
		return map.get(keyArr.get(group));
	}

	public V getValueIndex(int group, int child) {
		return getValueListIndex(group).get(child);
	}

	/** 键所在的组,没有时为-1 */
	public int indexOfKey(K key) {
		return keyArr.indexOf(key);
	}

	/** 给分组排序 */
	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keyArr, comparator);
	}

	/**
	 * Only the value lists go; keyArr keeps its keys, and getValueListIndex returns null for them
	 * until a value with that key is added again.
	 */
	public void clearMap() {
		map.clear();
	}

	public List<K> getKeyList() {
		return keyArr;
	}
}
