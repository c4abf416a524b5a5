// Stand-in for the maker's class com.syretec.javux.util.SortMap, whose library no registry serves:
// a map with String keys kept in sorted order, with only the members that JavuSQL calls.
package com.syretec.javux.util;

import java.util.ArrayList;
import java.util.Collections;

public class SortMap {
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<Object> values = new ArrayList<Object>();

	/** Adds the key with its value, or replaces the value of a key already there. */
	public void set(String key, Object value) {
		int i = Collections.binarySearch(keys, key);
		if (i >= 0) {
			values.set(i, value);
		} else {
			keys.add(-i - 1, key);
			values.add(-i - 1, value);
		}
	}

	/** The value of the key, or null when the key is not there. */
	public Object get(String key) {
		int i = find(key);
		return i < 0 ? null : values.get(i);
	}

	/** The position of the key, or -1 when it is not there. */
	public int find(String key) {
		int i = Collections.binarySearch(keys, key);
		return i < 0 ? -1 : i;
	}

	public String key(int i) {
		return keys.get(i);
	}

	public Object value(int i) {
		return values.get(i);
	}

	public int size() {
		return keys.size();
	}

	public void remove(String key) {
		int i = find(key);
		if (i >= 0) {
			keys.remove(i);
			values.remove(i);
		}
	}
}
