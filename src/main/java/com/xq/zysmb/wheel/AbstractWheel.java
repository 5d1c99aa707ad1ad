/*
 * A base wheel view that turns drags along one axis into item changes. Subclasses supply the item
 * size and the touch coordinate, and draw from scrollingOffset and currentItem. Each move adds to
 * scrollingOffset; every whole item of offset moves currentItem one step, back for a downward
 * drag, and is taken out again. On release settle() rounds to the nearer item and animates what is
 * left to zero. Scroll listeners hear the start on the first move and the finish after settling;
 * change listeners hear each new current item.
 */
package com.xq.zysmb.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：拖动时滚动，松手后停在最近的一项，并通知开始滚动、结束滚动和当前项的改变
 */
public abstract class AbstractWheel extends View {
	private static final int SETTLE_DURATION = 200;
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private Interpolator interpolator;
	/** 各项离开停靠位置的偏移，正数为向下(向前一项)拖动 */
	protected int scrollingOffset;
	/**
	 * True from the first move until settling ends; a touch with no move never settles.
	 */
	private boolean scrolling;
	private float lastTouchPosition;
	private ValueAnimator settleAnimator;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 一项在滚动方向上占的像素 */
	protected abstract int getItemDimension();

	/** 触摸点在滚动方向上的位置 */
	protected abstract float getMotionEventPosition(MotionEvent event);

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// Pulls the current item into range when the new adapter is shorter; with no items it
		// becomes 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		invalidate();
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return adapter;
	}

	public int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Wraps any int into 0..count-1; e.g. with 5 items, -1 gives 4 and 7 gives 2.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for a disabled or empty wheel leaves the touch to other views.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		float position = getMotionEventPosition(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops a running settle; cancel still triggers onAnimationEnd, which
				// finishes that scroll.
				if (settleAnimator != null) {
					settleAnimator.cancel();
				}
				lastTouchPosition = position;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				scrollBy((int) (position - lastTouchPosition));
				lastTouchPosition = position;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (scrolling) {
					settle();
				}
				break;
			default:
				break;
		}
		return true;
	}

	private void scrollBy(int delta) {
		int itemDimension = getItemDimension();
		scrollingOffset += delta;
		// Integer division truncates toward zero; e.g. an offset of 90 with 40-pixel items gives 2
		// steps and leaves 10.
		int steps = scrollingOffset / itemDimension;
		int index = currentItem - steps;
		if (!cyclic) {
			// A non-cyclic wheel stops its steps at the first or last item, and the next line
			// clamps the leftover; e.g. at item 0 an offset of 90 takes 0 steps and is cut to 40.
			if (index < 0) {
				steps = currentItem;
				index = 0;
			} else if (index >= getItemsCount()) {
				steps = currentItem - getItemsCount() + 1;
				index = getItemsCount() - 1;
			}
		}
		scrollingOffset -= steps * itemDimension;
		scrollingOffset = Math.max(-itemDimension, Math.min(itemDimension, scrollingOffset));
		setCurrentItem(index);
		invalidate();
	}

	/** 偏移过半项时移到下一项，再把剩下的偏移动画归零 */
	private void settle() {
		int itemDimension = getItemDimension();
		if (Math.abs(scrollingOffset) > itemDimension / 2) {
			// Tops the offset up to a full item so scrollBy takes one more step; e.g. 25 of 40
			// adds 15, which makes one step and leaves 0.
			scrollBy((scrollingOffset > 0 ? itemDimension : -itemDimension) - scrollingOffset);
		}
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		// What is left, e.g. an offset of 10, is animated back to zero over 200 ms.
		settleAnimator = ValueAnimator.ofInt(scrollingOffset, 0);
		settleAnimator.setDuration(SETTLE_DURATION);
		if (interpolator != null) {
			settleAnimator.setInterpolator(interpolator);
		}
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollingOffset = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		settleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				settleAnimator = null;
				finishScrolling();
			}
		});
		settleAnimator.start();
	}

	/**
	 * Offset and flag are reset before listeners run, so they see a wheel at rest.
	 */
	private void finishScrolling() {
		scrollingOffset = 0;
		scrolling = false;
		invalidate();
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
