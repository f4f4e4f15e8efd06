/*
 * getBitList returns the live list rather than a copy, so callers add to it and read it directly.
 */
package com.talroren.medical.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of pictures shown in the photo picker.
 */
public class PhotoAibum {
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
