/*
 * Image view that follows a finger drag by re-laying itself out by the raw-coordinate movement
 * since the last event. Its edges are kept inside a fixed 720 by 1280 pixel box.
 */
package com.callerix.cloudclassroom_xjgb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MoveImageView extends ImageView {

	private int lastRawX = 0, lastRawY = 0;

	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:

			int dx = ((int) event.getRawX()) - lastRawX;
			int dy = ((int) event.getRawY()) - lastRawY;

			// All four edges shift by the same delta, so the view keeps its size.
			int left = getLeft() + dx;
			int top = getTop() + dy;
			int right = getRight() + dx;
			int buttom = getBottom() + dy;

			// Each clamp pins one edge and recomputes the opposite one from the view's size. For a
			// 100 px wide view with left -20: left becomes 0 and right 100.
			if (left < 0) {
				left = 0;
				right = left + getWidth();
			}

			if (right > 720) {
				right = 720;
				left = right - getWidth();
			}

			if (top < 0) {
				top = 0;
				buttom = top + getHeight();
			}

			if (buttom > 1280) {
				buttom = 1280;
				top = buttom - getHeight();
			}

			layout(left, top, right, buttom);

			// Stores the current raw position so the next move applies only the new movement.
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

}
