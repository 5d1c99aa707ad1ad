/*
 * Gives the wheel an array's length and each element's String.valueOf text.
 */
package com.xq.zysmb.wheel;

import android.content.Context;

/**
 * 以数组为内容的滚轮适配器
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// A null element shows as "null".
		return String.valueOf(items[index]);
	}
}
