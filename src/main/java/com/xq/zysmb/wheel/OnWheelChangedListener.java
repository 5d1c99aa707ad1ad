/*
 * Called with the wheel's previous and new current item index.
 */
package com.xq.zysmb.wheel;

/**
 * 滚轮当前项改变
 */
public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
