/*
 * A LinkedHashMap whose iteration follows insertion order, adding only a public no-argument
 * constructor.
 */
package com.lorrazo.ba.util;

import java.util.LinkedHashMap;

/**
 * 按插入顺序保存条目的 Map(如按列顺序保存一行数据)。
 */
public class ArrayMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public ArrayMap() {
		super();
	}
}
