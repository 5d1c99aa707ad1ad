/*
 * A vertical wheel with 40 dp rows. It draws the current item dark at the centre and its
 * neighbours grey above and below, all moved by scrollingOffset, plus two lines that bound the
 * centre row.
 */
package com.xq.zysmb.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 竖直方向的滚轮，当前项在中间两条线之间
 */
public class WheelVerticalView extends AbstractWheel {
	private static final int ITEM_HEIGHT_DP = 40;
	private static final int TEXT_SIZE_SP = 17;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		textPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFE56C5C);
	}

	@Override
	protected int getItemDimension() {
		return itemHeight;
	}

	@Override
	protected float getMotionEventPosition(MotionEvent event) {
		return event.getY();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for visibleItems rows, e.g. 5 × 40 dp, resolved against the parent's
		// limit.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * getVisibleItems(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float center = getHeight() / 2f;
		// The baseline centres text on the view's middle, then follows the drag offset.
		float baseline = center + scrollingOffset - (textPaint.descent() + textPaint.ascent()) / 2;
		// One extra row on each side covers rows that slide in during a drag; e.g. with 5 visible,
		// i runs from -3 to 3.
		int half = getVisibleItems() / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = getCurrentItem() + i;
			if (isCyclic()) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(i == 0 ? 0xFF222222 : 0xFF999999);
			canvas.drawText(getViewAdapter().getItemText(index).toString(), getWidth() / 2f,
					baseline + i * itemHeight, textPaint);
		}
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
	}
}
