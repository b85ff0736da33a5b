/*
 * A thin LruCache subclass that passes the size limit straight to the platform cache.
 */
package com.lorrazo.ba.util;

import android.util.LruCache;

/**
 * 最近最少使用缓存，子类用 sizeOf 给出每项的大小。
 */
public class CtLruCache<K, V> extends LruCache<K, V> {
	public CtLruCache(int maxSize) {
		super(maxSize);
	}
}
