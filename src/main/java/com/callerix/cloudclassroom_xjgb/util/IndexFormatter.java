package com.callerix.cloudclassroom_xjgb.util;

/**
 * The chapter number label of the directory lists: 1 gives "01".
 */
public class IndexFormatter {

	public static String format(int index) {
		return String.format("%02d", index);
	}
}
