/*
 * Orders Photo objects by descending getId: for ids 3 and 7, 7 sorts first.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.Comparator;

public class MyPhotoComparator implements Comparator<Photo> {

	@Override
	public int compare(Photo lhs, Photo rhs) {
		if(lhs.getId()>rhs.getId()){
			return -1;
		}
		else if(lhs.getId()<rhs.getId()){
			return 1;
		}
		return 0;
	}

}
