/*
 * Passes each size change from the layout pass on to the single registered ResizeListener, after
 * its own handling.
 */
package com.callerix.cloudclassroom_xjgb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports its size changes (e.g. the soft keyboard showing or hiding).
 */
public class ResizeLayout extends RelativeLayout {

	private ResizeListener resizeListener;

	public interface ResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; passing null stops the reports.
	 */
	public void setOnResizeListener(ResizeListener l) {
		this.resizeListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// super runs first, so the listener sees the layout's new size already stored.
		super.onSizeChanged(w, h, oldw, oldh);
		if (resizeListener != null) {
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}
}
