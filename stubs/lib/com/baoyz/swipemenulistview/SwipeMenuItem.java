// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no reachable
// registry serves: written from what the app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;

/**
 * One button of a swipe menu: its width in pixels, its background resource and its icon.
 */
public class SwipeMenuItem {
	int width;
	int background;
	int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/** A drawable or colour resource. */
	public void setBackground(int resId) {
		background = resId;
	}

	public void setIcon(int resId) {
		icon = resId;
	}
}
