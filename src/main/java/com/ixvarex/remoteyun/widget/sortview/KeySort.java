/*
 * Callback that maps each value to the key it is grouped under.
 */
package com.ixvarex.remoteyun.widget.sortview;

/**
 * 重写获取每个V对应的k,应用:先将汉字转拼音或其他,然后返回首字母
 */
public interface KeySort<K, V> {
	public K getKey(V value);
}
