/*
 * One image with its media id, file path, optional thumbnail path and a selection flag.
 */
package com.callerix.cloudclassroom_xjgb.album;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String id;
	public String path;
	public String thumbPath;
	public boolean selected = false;

	public String getPath() {
		return path;
	}
}
