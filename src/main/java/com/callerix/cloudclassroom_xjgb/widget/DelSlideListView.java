package com.callerix.cloudclassroom_xjgb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView with swipe to delete. A row dragged sideways follows the finger; dragged past a third of
 * its width, its position goes to the listener's onDelete (only when canDelete allows it). The row
 * slides back on release, or at resetSlide(). Taps still reach the OnItemClickListener.
 */
public class DelSlideListView extends ListView {

	private CourseActionListener deleteListener;
	private final int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean sliding;
	private View slideView;

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDeleteListioner(CourseActionListener listener) {
		this.deleteListener = listener;
	}

	/** Puts a slid row back in place. */
	public void resetSlide() {
		if (slideView != null) {
			slideView.animate().translationX(0).setDuration(150).start();
			slideView = null;
		}
		sliding = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			sliding = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSlide(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Starts a slide when the move is mostly sideways and the row under the finger may be deleted. */
	private boolean startSlide(MotionEvent ev) {
		if (sliding) {
			return true;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (deleteListener == null || downPosition == INVALID_POSITION
				|| Math.abs(dx) < touchSlop || Math.abs(dx) < 2 * Math.abs(dy)) {
			return false;
		}
		int row = downPosition - getHeaderViewsCount();
		if (row < 0 || row >= getCount() - getHeaderViewsCount() - getFooterViewsCount()
				|| !deleteListener.canDelete(row)) {
			return false;
		}
		if (slideView != null) {
			resetSlide();
		}
		slideView = getChildAt(downPosition - getFirstVisiblePosition());
		sliding = slideView != null;
		if (sliding) {
			// The list must not scroll or press the row while it is being slid.
			getParent().requestDisallowInterceptTouchEvent(true);
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return sliding;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			sliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSlide(ev)) {
				slideView.setTranslationX(ev.getX() - downX);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (sliding) {
				boolean delete = Math.abs(ev.getX() - downX) > slideView.getWidth() / 3f;
				int row = downPosition - getHeaderViewsCount();
				resetSlide();
				if (delete) {
					deleteListener.onDelete(row);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (sliding) {
				resetSlide();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
