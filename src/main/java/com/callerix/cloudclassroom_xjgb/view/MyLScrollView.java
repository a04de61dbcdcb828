/*
 * ScrollView that passes every scroll position change to one optional listener.
 */
package com.callerix.cloudclassroom_xjgb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyLScrollView extends ScrollView {
	
	/**
	 * Null means no listener; setScrollListener replaces any earlier one.
	 */
	private ScrollListener scrollListener = null;
	
	public MyLScrollView(Context context) {
		super(context);
	}

	public MyLScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(ScrollListener l) {
		this.scrollListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Reports the offsets read after the change, not the old values passed to this method.
			scrollListener.onScrollChanged(getScrollX(), getScrollY());
		}
	}

}
