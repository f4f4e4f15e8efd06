/*
 * Replaces the height limit in onMeasure with one large enough for every row, so the list's height
 * becomes the sum of its rows.
 */
package com.framework.controlls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures itself tall enough for all its rows, so that it can sit inside a
 * scrolling screen and show every row without scrolling on its own.
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST limit this large lets ListView measure all rows; the shift keeps the size
		// clear of the two high bits a MeasureSpec keeps for its mode.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
