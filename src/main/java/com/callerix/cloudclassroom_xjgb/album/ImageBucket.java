/*
 * One album group: its display name, its image list and a running image count.
 */
package com.callerix.cloudclassroom_xjgb.album;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> images;
}
