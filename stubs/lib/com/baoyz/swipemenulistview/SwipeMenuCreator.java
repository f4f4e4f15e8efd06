// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no reachable
// registry serves: written from what the app calls.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu that a row of a SwipeMenuListView shows when swiped sideways.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
