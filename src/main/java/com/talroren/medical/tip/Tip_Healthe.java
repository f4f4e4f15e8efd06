/*
 * Builds a centered, list-only Dialog when constructed and shows it only when show is called. Each
 * row displays an entry's "name". Tapping a row reports that entry's "name" and "type" strings
 * together with the code given to the constructor, then dismisses the dialog. Every entry must be
 * a HashMap with non-null name and type, or the tap fails with a cast or null-pointer error.
 */
package com.talroren.medical.tip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talroren.medical.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog for picking one entry of a health-record list (Util.initWho items with "name" and
 * "type"). It hands back the shown name, the entry's 1-based code and the caller's code.
 */
public class Tip_Healthe {
	private Dialog mDialog;
	private Activity context;
	OnResult onResult;
	ListView listView;
	BaseAdapter adapter;
	List list;
	public Tip_Healthe(Activity context, final List list, final int code, final OnResult callback) {
		mDialog = new Dialog(context, R.style.dialog);
		this.context = context;
		this.onResult = callback;
		this.list = list;
		Window window = mDialog.getWindow();

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, read once here. The dialog later takes this less 160, so a
		// 1080-pixel display gives a 920-pixel dialog with 80 pixels spare on each side.
		final int width = dm.widthPixels;
		adapter = new MessageAdapter(context, list, R.layout.simple_logo_item, null, null);

		window.setAttributes(new WindowManager.LayoutParams());
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setGravity(Gravity.CENTER);
		mDialog.setContentView(R.layout.tip_shuang);
		// The lists are short, so the dialog is only as tall as its entries.
		window.setLayout(width-160, WindowManager.LayoutParams.WRAP_CONTENT);
		TextView tvType = (TextView) mDialog.findViewById(R.id.tvtitle);
		tvType.setText("请选择");

		listView = (ListView) mDialog.findViewById(R.id.qlist);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter draws from, so the tapped row and the
				// reported entry always match.
				HashMap hh = (HashMap) list.get(position);
				// initWho numbers its entries from 1, so "type" is already the code that is sent.
				callback.getResult(hh.get("name").toString(), hh.get("type").toString(), code);
				mDialog.dismiss();
			}
		});
	}

	public void show() {
		mDialog.show();
	}

	/**
	 * Receives the tapped entry's "name" as WhoStr, its "type" as WhoChinaStr, and the
	 * constructor's code unchanged as REQUEST_CODE.
	 */
	public interface OnResult {
		void getResult(String WhoStr, String WhoChinaStr, int REQUEST_CODE);
	}
	class MessageAdapter extends SimpleAdapter {

		public MessageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView tv;
			// A recycled row keeps its TextView in the tag, so only newly inflated rows need
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.type_item, null);
				tv = (TextView) convertView.findViewById(R.id.tv1);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			HashMap hh = (HashMap) list.get(position);
			// A missing name draws an empty row rather than the text null.
			tv.setText(hh.get("name") == null ? "" : hh.get("name").toString());
			return convertView;
		}
	}
}
