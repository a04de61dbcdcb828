/*
 * Static, process-wide lists of selected and pending image items plus a selected count, readable
 * and writable from anywhere.
 */
package com.callerix.cloudclassroom_xjgb.album;

import java.util.ArrayList;

public class ImageSelection {
	public static ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
	public static ArrayList<ImageItem> pendingImages = new ArrayList<ImageItem>();
	public static int selectedCount;
}
