/*
 * Orders a list of Maps by the value stored under one key, through Collections.sort in the static
 * sort helper. compare first tries to turn both values into numbers. If that fails, strings are
 * collated for the Chinese locale, with blank strings placed first. Nulls come first among other
 * values, and the result is negated for descending order.
 */
package com.lorrazo.ba.util;

import com.lorrazo.ba.ct.TypeUtil;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapComparator implements Comparator{

	private String sortKey;
	private boolean ignoreCase;
	private boolean ascending;
	   
	public MapComparator(String sortKey, boolean ignoreCase, boolean ascending) {
		this.sortKey = sortKey;
		this.ignoreCase = ignoreCase;
		this.ascending = ascending;
	}
		
	public int compare(Object o1, Object o2) {		
		Map m1 = (Map)o1;
		Map m2 = (Map)o2;
		Object s1 = m1.get(sortKey);
		Object s2 = m2.get(sortKey);
		if (ignoreCase && s1 instanceof String && s2 instanceof String) {
			s1 = ((String)s1).toLowerCase();
			s2 = ((String)s2).toLowerCase();
		}
		int rlt = -1;
		try {
			// If either conversion throws, both values stay as they were. On success both become
			// numbers and the Comparable branch is taken.
			Object d1 = TypeUtil.ObjectToDouble(s1);
			Object d2 = TypeUtil.ObjectToDouble(s2);
			s1 = d1;
			s2 = d2;
		} catch (Exception e) { }
		Comparator cmp = Collator.getInstance(Locale.CHINA);
		try {
			if (s1 instanceof String && s2 instanceof String) {
				if (s1==null || ((String)s1).trim().equals("")) {
					// A blank first value sorts before anything, even another blank value.
					rlt = -1;
				}
				else if (s2==null || ((String)s2).trim().equals("")) {
					rlt = 1;
				}
				else {
					rlt = cmp.compare(s1,s2);
				}
			}
			else {
				if (s1 == null)
					rlt = s2 == null ? 0 : -1;
				else
					rlt = s2 == null ? 1 : ((Comparable)s1).compareTo(s2);
			}
		} catch (RuntimeException e1) {
			// A RuntimeException, such as a ClassCastException from mixed value types, is logged
			// and the pair is treated as equal.
			System.out.println("排序错误 ["+s1+"] and ["+s2+"]:"+e1.getMessage());
			return 0;
		}
		return (ascending ? rlt : -rlt);
	}
	public static void sort(List list, String sortKey, boolean ignoreCase,boolean ascending) {
		if (list != null && list.size() > 0) {
			for (int i=0; i<list.size(); i++) {
				// If any element is not a Map, the list is left unsorted.
				if (! (list.get(i) instanceof Map))
					return;
			}
			java.util.Collections.sort(list, new MapComparator(sortKey,ignoreCase,ascending));
		}
	}

}
