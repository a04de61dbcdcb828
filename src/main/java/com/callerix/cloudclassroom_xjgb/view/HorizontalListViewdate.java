/*
 * Custom AdapterView that keeps one child for every adapter item, with no recycling. A data change
 * only sets dataChanged, and the next onMeasure or onLayout rebuilds the children. onLayout lines
 * the children up, shifted left by scrollOffset, and clamps the offset to maxScroll. Drags, flings
 * and setSelection all move through scrollTo, which shifts the children in place. A selection
 * asked for before layout is held in selectionPending and replayed at the end of onLayout.
 */
package com.callerix.cloudclassroom_xjgb.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal strip of adapter items (the year/month pickers). Every item gets a view, laid out
 * left to right; the strip scrolls by dragging or flinging, and a tap goes to the
 * OnItemClickListener.
 */
public class HorizontalListViewdate extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int selectedPosition = INVALID_POSITION;
	/**
	 * How far the content is shifted left, kept within 0..maxScroll.
	 */
	private int scrollOffset;
	/**
	 * Content width minus view width, found in onLayout; it is 0 when everything fits.
	 */
	private int maxScroll;
	private boolean dataChanged;
	private boolean selectionPending;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListViewdate(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling at touch down; returning true lets the detector report the
				// rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// moves the content left by the same amount.
				scrollTo((int) (scrollOffset + distanceX));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling raises the offset; the fling is
				// bounded to 0..maxScroll.
				scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxScroll, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index is the adapter position, since every item has a child
						// and they are kept in order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
		// No double-tap detection: a second tap soon after the first is a tap of its own.
		gestureDetector.setOnDoubleTapListener(null);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is released so that its data changes no longer mark this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// The old children are dropped along with the old adapter, so none of them is offered to
		// the new adapter for reuse.
		removeAllViewsInLayout();
		scrollOffset = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		if (selectedPosition >= 0 && selectedPosition < getChildCount()) {
			return getChildAt(selectedPosition);
		}
		return null;
	}

	/** Remembers the position and scrolls the strip so that item is in view. */
	@Override
	public void setSelection(int position) {
		selectedPosition = position;
		selectionPending = true;
		// Before the first layout, or for a position out of range, the request stays pending and
		// onLayout retries it.
		if (position >= 0 && position < getChildCount() && getWidth() > 0) {
			selectionPending = false;
			View child = getChildAt(position);
			// Child bounds are on screen and already shifted; adding scrollOffset gives content
			// coordinates. A width of 300, an offset of 0 and a child at 280..360 give
			// scrollTo(60), which brings its right edge to the view's edge.
			int left = child.getLeft() + scrollOffset;
			int right = child.getRight() + scrollOffset;
			if (left < scrollOffset) {
				scrollTo(left);
			} else if (right > scrollOffset + getWidth()) {
				scrollTo(right - getWidth());
			}
		}
	}

	/** Builds (or rebinds) one child per adapter item, reusing the old child at the same index. */
	private void fillChildren() {
		int count = adapter == null ? 0 : adapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			// The old child at the same index is handed over as convertView for the adapter to
			// rebind.
			View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout adds the child without another layout request, since this runs
			// inside measure or layout.
			addViewInLayout(child, -1, params, true);
		}
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(),
						heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		int totalWidth = getPaddingLeft() + getPaddingRight();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int lpWidth = child.getLayoutParams().width;
			// A fixed width is honoured; a wrap or match width is measured at the child's natural
			// width.
			int childWidthSpec = lpWidth > 0 ? MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(totalWidth, widthMeasureSpec);
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (dataChanged) {
			fillChildren();
			// Children rebuilt during layout have not been measured yet, so measure runs again at
			// the given size.
			measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// For example, children 500 wide, no padding and a view 300 wide give a maxScroll of 200.
		maxScroll = Math.max(0, total + getPaddingLeft() + getPaddingRight() - (r - l));
		// The offset is clamped again because a shrunk list can leave the old offset past the end.
		scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
		int left = getPaddingLeft() - scrollOffset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		if (selectionPending) {
			setSelection(selectedPosition);
		}
	}

	private void scrollTo(int offset) {
		offset = Math.max(0, Math.min(offset, maxScroll));
		// dx is the opposite of the offset change: scrolling from 0 to 40 moves every child 40 to
		// the left.
		int dx = scrollOffset - offset;
		if (dx != 0) {
			scrollOffset = offset;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(dx);
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the gesture detector once, whether or not an item view uses it too.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}
}
