/*
 * Orders TCourse objects by ascending sort; comparing instead of subtracting avoids int overflow
 * for extreme sort values.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.Comparator;

public class MyCourseComparator implements Comparator<TCourse> {

	@Override
	public int compare(TCourse lhs, TCourse rhs) {
		if(lhs.getSort()>rhs.getSort()){
			return 1;
		}
		else if(lhs.getSort()<rhs.getSort()){
			return -1;
		}
		return 0;
	}

}
