/*
 * Drives an ImageView's matrix from touch. baseMatrix fits the drawable, centred, into the view;
 * suppMatrix holds the user's zoom and pan; apply() draws the two combined. Pinches and double
 * taps change suppMatrix through zoomBy, drags translate it, and a confirmed single tap goes to
 * the OnClicklisten. update() must run after the drawable or the view size changes, and it
 * discards any zoom.
 */
package com.xq.zysmb.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放：图片先居中铺满，双击在 1 倍与 2 倍间切换，双指缩放在 1 至 3 倍之间；单击通知 OnClicklisten
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;
	private final ImageView imageView;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private OnClicklisten onClicklisten;

	public interface OnClicklisten {
		void onClick(Context context);
	}

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// setImageMatrix only takes effect with the MATRIX scale type.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		Context context = imageView.getContext();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report taps and scrolls.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onClicklisten != null) {
					onClicklisten.onClick(PhotoViewAttacher.this.imageView.getContext());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below 2x it jumps to 2x, otherwise it goes back to 1x. E.g. at 1.5x the factor
				// is 2/1.5, about 1.33, centred on the tap.
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				zoomBy(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				suppMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}
		});
		scaleGestureDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale() * detector.getScaleFactor();
						// Clamped to 1–3x. E.g. at 2.8x a factor of 1.2 gives 3.36, clamped to 3,
						// so zoomBy gets 3/2.8, about 1.07.
						scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
						zoomBy(scale / getScale(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	public void setOnClicklisten(OnClicklisten listener) {
		this.onClicklisten = listener;
	}

	/** 图片或控件大小改变后重新居中铺满 */
	public void update() {
		Drawable drawable = imageView.getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		// With no drawable, or before layout, the base stays the identity.
		if (drawable != null && imageView.getWidth() > 0 && drawable.getIntrinsicWidth() > 0) {
			RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** 当前相对铺满时的缩放倍数 */
	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Only the x scale is read; every change here scales both axes equally.
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		suppMatrix.postScale(factor, factor, focusX, focusY);
		// At or below 1x both zoom and pan are dropped, so the image snaps back to its fitted
		// place.
		if (getScale() <= MIN_SCALE) {
			suppMatrix.reset();
		}
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = scaleGestureDetector.onTouchEvent(event);
		// While a pinch is running the gesture detector is skipped, so the pinch is not also taken
		// as a scroll.
		if (!scaleGestureDetector.isInProgress()) {
			handled |= gestureDetector.onTouchEvent(event);
		}
		// While zoomed in, the parent is asked not to intercept, so it cannot take over the pan.
		if (getScale() > MIN_SCALE && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return handled;
	}
}
