/*
 * An ImageView that owns a PhotoViewAttacher and asks it to refit the image whenever the drawable
 * or the view size changes.
 */
package com.xq.zysmb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可双击、双指缩放的图片，单击交给 OnClicklisten
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	public void setClickChange(PhotoViewAttacher.OnClicklisten listener) {
		attacher.setOnClicklisten(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor can call setImageDrawable before attacher is assigned, which
		// is why null is checked here.
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		attacher.update();
	}
}
