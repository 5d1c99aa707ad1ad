/*
 * Called when a drag starts scrolling the wheel and when it has settled.
 */
package com.xq.zysmb.wheel;

/**
 * 滚轮开始、结束滚动
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
