/*
 * The id and path are fixed by the constructor and have no setters; only the select flag changes
 * afterwards.
 */
package com.talroren.medical.bean;

/**
 * One picture of the device's media store: its id, file path and whether it is ticked.
 */
public class PhotoItem {
	private long photoID;
	private String path;
	/**
	 * select starts false, so every picture begins unticked.
	 */
	private boolean select;

	public PhotoItem(long photoID, String path) {
		this.photoID = photoID;
		this.path = path;
	}

	public long getPhotoID() {
		return photoID;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
