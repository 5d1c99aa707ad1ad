/*
 * Draws a faint full ring, a white arc over it that starts at the top and sweeps progress degrees
 * clockwise, and text centred inside. Each setter stores its value and redraws.
 */
package com.xq.zysmb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载进度：画 progress 度的圆弧，中间写文字
 */
public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;
	private String text = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * density);
		rimPaint.setColor(0x55FFFFFF);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * density);
		barPaint.setColor(0xFFFFFFFF);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 0 到 360 度 */
	public void setProgress(int degrees) {
		progress = degrees;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by the stroke width keeps the ring's stroke from being clipped at the view
		// edges.
		float inset = rimPaint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// A start of -90 puts the arc's beginning at twelve o'clock; e.g. progress 90 ends it at
		// three o'clock.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		// Moving the baseline by half of descent plus ascent centres the text vertically.
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2,
				textPaint);
	}
}
