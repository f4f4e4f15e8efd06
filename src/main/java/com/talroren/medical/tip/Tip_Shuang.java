/*
 * Shows a dialog listing the "name" value of each map in a list. Tapping a row passes its name, a
 * value derived from its "type" and its position to an OnResult callback, then closes the dialog.
 * The dialog height, the title and the derived value all depend on whether the list has exactly
 * two entries. The constructor builds and wires everything, and show() displays it.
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

public class Tip_Shuang {
	private Dialog mDialog;
	private Activity context;
	OnResult onResult;
	ListView listView;
	ListView listViewr;
	BaseAdapter adapter;
	List list;
	public Tip_Shuang(Activity context,final List list, final OnResult callback) {
		mDialog = new Dialog(context, R.style.dialog);
		this.context = context;
		this.onResult = callback;
		this.list=list;
		Window window = mDialog.getWindow();

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		adapter = new MessageAdapter(context, list, R.layout.simple_logo_item, null, null);
		
		window.setAttributes(params);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.tip_shuang);
		// A two-entry list loses an extra 47 pixels of height and gets its own title further
		// below; other sizes keep the layout's default title.
		if(list.size()==2)
		{
			
			mDialog.getWindow().setLayout(width-160, height-260-47);
		}
		else
		{
			mDialog.getWindow().setLayout(width-160, height-260);
		}
		TextView tvType = (TextView) mDialog.findViewById(R.id.tvtitle);
		if(list.size()==2)
			tvType.setText("证件类型");
		
		listView = (ListView) mDialog.findViewById(R.id.qlist);
		listView.setAdapter(adapter);
		listView.setDivider(null);// 去掉listview中每一个item的分隔线
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap hh = (HashMap) list.get(position);
				// name and type are read here without the null checks that getView applies.
				String title = hh.get("name").toString();
				String itemDetails="";
				// For lists that do not have two entries, type is parsed and increased by one, so
				// "0" becomes "1". For a two-entry list, type is passed on unchanged.
				if(list.size()!=2)
					itemDetails = (Integer.parseInt(hh.get("type").toString())+1)+"";
				else
					itemDetails = hh.get("type").toString();
				callback.getResult(title,itemDetails,position);
				mDialog.dismiss();
			}
		});
	}

	public void show() {
		mDialog.show();
	}

	public interface OnResult {
		void getResult(String title,String itemDetails,int position);
	}
	class MessageAdapter extends SimpleAdapter {

		public MessageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();

				// 样式加载
				convertView = LayoutInflater.from(context).inflate(R.layout.type_item, null);
				vh.tv = (TextView) convertView.findViewById(R.id.tv1);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Reads the row from the outer list field by position; a missing name shows as empty
			// text.
			final HashMap hh = (HashMap) list.get(position);
			String title = (hh.get("name")==null)?"":hh.get("name").toString();
	
			vh.tv.setText(title);

			return convertView;
		}
	}
	class ViewHolder {
		
		TextView tv;
	}
}
