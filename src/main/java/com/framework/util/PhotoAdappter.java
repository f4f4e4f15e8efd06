/*
 * Grid adapter that draws each photo item as a PhotoGridItem with a micro-size thumbnail loaded
 * from the MediaStore by photo ID. A null list makes it read the album's list and show each item's
 * selected state. A given list makes it show those items with the check mark hidden. The count,
 * item lookup and drawing all make the same choice between the two sources, so they always agree.
 */
package com.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.framework.baseactivity.PhotoGridItem;
import com.talroren.medical.bean.PhotoAibum;
import com.talroren.medical.bean.PhotoItem;

import java.util.ArrayList;

/**
 * 图片选择用 paadappter
 *
 */
public class PhotoAdappter extends BaseAdapter {

	private ArrayList<PhotoItem> gl_arr;
	private Context context;
	private int sign;
	private PhotoAibum aibum;

	public PhotoAdappter(Context context, PhotoAibum aibum,
			ArrayList<PhotoItem> gl_arr, int sign) {
		this.context = context;
		this.aibum = aibum;
		this.gl_arr = gl_arr;
		this.sign = sign;
	}

	@Override
	public int getCount() {
		// Any non-null list is used, even an empty one, which gives a count of 0 instead of the
		// album's size.
		return gl_arr == null ? aibum.getBitList().size() : gl_arr.size();
	}

	@Override
	public PhotoItem getItem(int position) {
		return gl_arr == null ? aibum.getBitList().get(position) : gl_arr
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoGridItem item;
		// Recycled views are reused as they are, so convertView must be a PhotoGridItem made by
		// this adapter.
		if (convertView == null) {
			// Fills the grid cell in both directions.
			item = new PhotoGridItem(context);
			item.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			item = (PhotoGridItem) convertView;
		}
		ImageView check = item.getCheckSelect();
		if (gl_arr == null) {
			// The thumbnail is fetched synchronously for every bound cell, including recycled
			// ones, with no options passed.
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context
					.getContentResolver(), aibum.getBitList().get(position)
					.getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND,
					null);
			item.SetBitmap(bitmap);
			boolean flag = aibum.getBitList().get(position).isSelect();
			// Shows the selection stored on the album item, so the check state follows the data
			// when a cell is reused.
			item.setChecked(flag);
		} else {
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context
					.getContentResolver(), gl_arr.get(position).getPhotoID(),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			item.SetBitmap(bitmap);
			// In list mode no selection is shown, so the check image is hidden.
			check.setVisibility(View.GONE);
		}
		return item;
	}
}
