package com.callerix.cloudclassroom_xjgb.view;

/**
 * Told the current scroll position by MyLScrollView whenever it scrolls.
 */
public interface ScrollListener {
	void onScrollChanged(int scrollX, int scrollY);
}
