package com.callerix.cloudclassroom_xjgb.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.PopupWindow;

/**
 * Closes a side popup when it is flung back toward the screen edge it came from. side 0: the popup
 * stands at the right edge and closes on a swipe to the right; side 1: it stands at the left edge
 * and closes on a swipe to the left. The swipe must cover a sixth of the popup's width.
 */
public class PopupSwipeListener extends GestureDetector.SimpleOnGestureListener {

	private final PopupWindow popup;
	private final int width;
	private final int side;

	public PopupSwipeListener(PopupWindow popup, int width, int side) {
		this.popup = popup;
		this.width = width;
		this.side = side;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dx) < width / 6f || Math.abs(dx) < Math.abs(dy)) {
			return false;
		}
		if ((side == 0 && dx > 0) || (side == 1 && dx < 0)) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			return true;
		}
		return false;
	}
}
