package com.lorrazo.app_common.selectlist;

/**
 * A picture (type 1) or a video (type 2) on the device, by its file path.
 */
public class MediaItem {
	private int type;
	private String path;

	public MediaItem(int type, String path) {
		this.type = type;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Any type other than 2, not only 1, reads as not a video.
	 */
	public boolean isVideo() {
		return type == 2;
	}
}
