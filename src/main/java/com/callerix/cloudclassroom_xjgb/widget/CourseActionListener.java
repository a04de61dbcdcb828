package com.callerix.cloudclassroom_xjgb.widget;

/**
 * Delete action on a course row, from the row's delete button or a swipe in DelSlideListView.
 */
public interface CourseActionListener {

	/** Whether the row at this position may be deleted (a swipe is ignored otherwise). */
	boolean canDelete(int position);

	void onDelete(int position);
}
