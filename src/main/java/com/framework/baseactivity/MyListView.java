/*
 * Gives NoScrollListView's all-rows measuring under this package's name; it has only the attribute
 * constructor, so it is made from layout XML.
 */
package com.framework.baseactivity;

import android.content.Context;
import android.util.AttributeSet;

import com.framework.controlls.NoScrollListView;

/** The list that shows all its rows inside a scrolling screen, under the name this package uses. */
public class MyListView extends NoScrollListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
