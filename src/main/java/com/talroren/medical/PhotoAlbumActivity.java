/*
 * Lets the user pick pictures from the device. initAllControlls reads every image's id and file
 * path from the media store, newest first, into one PhotoAibum, then hands that album to the
 * grid's adapter. A tap flips the select flag of the PhotoItem at the tapped position and redraws
 * the grid. The confirm button gathers the paths of all ticked items in list order and finishes
 * with them. Taps look items up by grid position, so the album list and the grid must keep the
 * same order.
 */
package com.talroren.medical;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.PhotoAdappter;
import com.framework.util.Util;
import com.talroren.medical.bean.PhotoAibum;
import com.talroren.medical.bean.PhotoItem;

import java.util.ArrayList;

/**
 * Grid of the device's pictures. Tapping a picture ticks or unticks it; the confirm button returns
 * the ticked files' paths as "paths" with result code 100.
 */
public class PhotoAlbumActivity extends LBFActivity {
	private GridView gridView;
	private Button sure;
	/**
	 * Holds the only list of pictures; the adapter, the tap listener and the confirm button all
	 * read or change this one object.
	 */
	private PhotoAibum aibum = new PhotoAibum();
	private PhotoAdappter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photoalbum);
		super.onCreate(savedInstanceState);
		setback();
		Util.setTitle(mthis, "选择图片", null);
	}

	@Override
	public void initAllControlls() {
		gridView = (GridView) findViewById(R.id.album_gridview);
		sure = (Button) findViewById(R.id.btn_sure);

		// Columns come back in the projection's order, so index 0 is _ID and index 1 is DATA,
		// which the loop below reads by position; DATE_ADDED DESC puts the newest pictures first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query may give no cursor when there is no media store.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				aibum.getBitList().add(new PhotoItem(cursor.getLong(0), cursor.getString(1)));
			}
			// The cursor is closed only after every row has been copied into PhotoItem objects, so
			// nothing later reads from it.
			cursor.close();
		}
		adapter = new PhotoAdappter(mthis, aibum, null, 0);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes bitList directly, which holds because the adapter was built on
				// this same album.
				PhotoItem item = aibum.getBitList().get(position);
				// The tick state lives in the item itself, so both the grid redraw and the confirm
				// button see the same value.
				item.setSelect(!item.isSelect());
				adapter.notifyDataSetChanged();
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If nothing is ticked the list is empty, not null, and the activity still
				// finishes with code 100.
				ArrayList<String> paths = new ArrayList<String>();
				for (PhotoItem item : aibum.getBitList()) {
					if (item.isSelect())
						paths.add(item.getPath());
				}
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", paths);
				// Code 100 is not RESULT_OK (-1), so a caller that only checks for RESULT_OK will
				// not see this result.
				setResult(100, intent);
				finish();
			}
		});
	}
}
