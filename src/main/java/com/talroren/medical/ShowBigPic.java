/*
 * Shows, under a title bar with a back control, the image file whose path arrives in the "path"
 * extra.
 */
package com.talroren.medical;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.Util;

/**
 * 查看原图界面
 * 
 */
public class ShowBigPic extends LBFActivity {
	ImageView iv_show_big_pic;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_pic);
		setback();
		Util.setTitle(mthis, "查看原图", null);
		path = this.getIntent().getStringExtra("path");

		iv_show_big_pic = (ImageView) findViewById(R.id.iv_show_big_pic);
		// decodeFile reads the whole image at full size and returns null if the file is missing or
		// unreadable, leaving the view empty.
		iv_show_big_pic.setImageBitmap(BitmapFactory.decodeFile(path));
	}

	@Override
	public void initAllControlls() {

	}

}
