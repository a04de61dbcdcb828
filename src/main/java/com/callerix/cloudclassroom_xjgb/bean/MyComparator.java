/*
 * Orders Chat objects by ascending getId, using explicit comparisons that return -1, 0 or 1.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.Comparator;

public class MyComparator implements Comparator<Chat> {
	
	@Override
	public int compare(Chat o1, Chat o2) {
		if(o1.getId()>o2.getId()){
			return 1;
		}
		else if(o1.getId()<o2.getId()){
			return -1;
		}
		return 0;
	}

}
