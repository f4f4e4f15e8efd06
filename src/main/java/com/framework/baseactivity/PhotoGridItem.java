/*
 * Builds the cell in code: the thumbnail is cropped to fill the frame, and the check icon sits
 * over its top right corner, starting unchecked. setChecked only swaps the icon; the cell keeps no
 * selected flag of its own.
 */
package com.framework.baseactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talroren.medical.R;

/**
 * One square cell of the photo picker grid: the thumbnail filling the cell and a check box icon
 * (cb_on / cb_normal) in its top right corner.
 */
public class PhotoGridItem extends FrameLayout {
	private ImageView image;
	private ImageView checkSelect;

	public PhotoGridItem(Context context) {
		super(context);
		image = new ImageView(context);
		// CENTER_CROP fills the cell and cuts off whatever sticks out of the picture's longer
		// side.
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the thumbnail, so it is drawn on top of it.
		checkSelect = new ImageView(context);
		addView(checkSelect, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setChecked(false);
	}

	public ImageView getCheckSelect() {
		return checkSelect;
	}

	public void SetBitmap(Bitmap bitmap) {
		image.setImageBitmap(bitmap);
	}

	public void setChecked(boolean checked) {
		checkSelect.setImageResource(checked ? R.drawable.cb_on : R.drawable.cb_normal);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As tall as it is wide.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
