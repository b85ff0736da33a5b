package com.lorrazo.app_common.selectlist;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the media picker: its path and the media found in it.
 */
public class MediaFolder {
	private String dir;
	public List<MediaItem> mediaList = new ArrayList<MediaItem>();

	public void setDir(String dir) {
		this.dir = dir;
	}

	/** The folder's name: the last part of its path ("/所有图片" gives "所有图片"). */
	public String getName() {
		// dir must be set first. A path without '/' is returned whole, and one ending in '/' gives
		// "".
		return dir.substring(dir.lastIndexOf('/') + 1);
	}
}
