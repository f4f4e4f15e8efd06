/*
 * Shows a dialog that lists entries from a list of maps. Each row shows a card name, the points
 * still available, a product name and a rights summary. Tapping a row passes values read from that
 * map to an OnResult callback and closes the dialog. The constructor builds the dialog, sizes it
 * from the screen metrics and wires up the adapter and click listener, but only show() displays
 * it. The adapter and the click listener read the same list and format points and rights the same
 * way, so a change to one should be mirrored in the other.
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

public class Tip_Set {
	private Dialog mDialog;
	private Activity context;
	OnResult onResult;
	ListView listView;
	ListView listViewr;
	BaseAdapter adapter;
	/**
	 * This is the same list object the adapter was built with. MessageAdapter.getView reads rows
	 * from this field, so every element has to be a HashMap.
	 */
	List list;
	public Tip_Set(Activity context,final List list, final OnResult callback) {
		mDialog = new Dialog(context, R.style.dialog);
		this.context = context;
		this.onResult = callback;
		this.list=list;
		Window window = mDialog.getWindow();

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size in pixels, used below to set the final dialog size.
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		// from and to are null because getView is overridden and binds the row views itself
		// instead of using SimpleAdapter's key mapping.
		adapter = new MessageAdapter(context, list, R.layout.simple_logo_item, null, null);
		
		window.setAttributes(params);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.tip_shuang);
		// Replaces the earlier fill-parent layout with a fixed size 50 pixels narrower and 100
		// pixels shorter than the screen; for example, a 1080x1920 screen gives a 1030x1820
		// dialog.
		mDialog.getWindow().setLayout(width-50, height-100);
		TextView tv=(TextView) mDialog.findViewById(R.id.tvtitle);
		tv.setText("选择体检套餐");
		listView = (ListView) mDialog.findViewById(R.id.qlist);
		listView.setAdapter(adapter);
		listView.setDivider(null);// 去掉listview中每一个item的分隔线
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the tapped row's index in list, and every element must be a HashMap.
				HashMap hh = (HashMap) list.get(position);
				// Missing numeric keys default to "0" and missing text keys to an empty string, so
				// the parseInt calls below receive "0" rather than a null value.
				String isFather = (hh.get("isFather")==null)?"0":hh.get("isFather").toString();
				String cardProdId = (hh.get("cardProdId")==null)?"":hh.get("cardProdId").toString();
				String priceToB = (hh.get("priceToB")==null)?"":hh.get("priceToB").toString();
				String title = (hh.get("serviceProdName")==null)?"":hh.get("serviceProdName").toString();
				String cardName = (hh.get("cardName")==null)?"":hh.get("cardName").toString();
				String totalPoints = (hh.get("totalPoints")==null)?"0":hh.get("totalPoints").toString();
				String  totalUsedPoints2= (hh.get("totalUsedPoints")==null)?"0":hh.get("totalUsedPoints").toString();
				String str1 ="";
				// The available-points text is built only when totalPoints is positive. For
				// example, totalPoints 10 and totalUsedPoints 3 give a text containing 7, while a
				// totalPoints of 0 leaves str1 empty.
				if(Integer.parseInt(totalPoints)>0)
				{
					str1 = "可用:"+((Integer.parseInt(totalPoints)-Integer.parseInt(totalUsedPoints2)))+"点";
				}
				String priceToC = (hh.get("priceToC")==null)?"":hh.get("priceToC").toString();
				String partnerId = (hh.get("partnerId")==null)?"":hh.get("partnerId").toString();
				
				
				String rightMod = (hh.get("rightMod")==null)?"0":hh.get("rightMod").toString();
				String totalRights = (hh.get("totalRights")==null)?"0":hh.get("totalRights").toString();
				String usedRights = (hh.get("usedRights")==null)?"0":hh.get("usedRights").toString();
				String pointsPerUsedStr = (hh.get("pointsPerUsed")==null)?"0":hh.get("pointsPerUsed").toString();
				
				String usedRightsTimes = "";
				// rightMod chooses the rights text. "1" gives the remaining uses, so totalRights 5
				// and usedRights 2 give "3次". "2" gives the points cost per use. Any other value,
				// including the "0" default, gives the unlimited text.
				if(rightMod.equals("1"))
					usedRightsTimes = (Integer.parseInt(totalRights)-Integer.parseInt(usedRights))+"次";
				else if(rightMod.equals("2"))
					usedRightsTimes = pointsPerUsedStr+"点/次";
				else
					usedRightsTimes = "不限次";
				// The rights text arrives as the callback's str2 argument, and the dialog is
				// dismissed only after the callback returns.
				callback.getResult(isFather,cardProdId,cardName,title,str1,usedRightsTimes,priceToC,priceToB,position,partnerId);
				mDialog.dismiss();
			}
		});
	}

	public void show() {
		mDialog.show();
	}

	/**
	 * Receives the chosen row's values as strings, with the two display texts already formatted,
	 * plus its index in the list.
	 */
	public interface OnResult {
		void getResult(String isFather,String cardProdId,String cardName,String title,String str1,String str2,String priceToC,String priceToB,int pos,String partnerId);
	}
	class MessageAdapter extends SimpleAdapter {

		public MessageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Only a fresh row inflates its layout and looks up the four TextViews. A recycled row
			// reuses the ViewHolder stored in its tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.simple_logo_item, null);
				vh.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				vh.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				vh.tv3 = (TextView) convertView.findViewById(R.id.tv3);
				vh.tv4 = (TextView) convertView.findViewById(R.id.tv4);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Reads the row from the outer list field rather than through the adapter's data,
			// which is the same object.
			final HashMap hh = (HashMap) list.get(position);
			String title = (hh.get("serviceProdName")==null)?"":hh.get("serviceProdName").toString();
			String str = (hh.get("cardName")==null)?"":hh.get("cardName").toString();
			
			String totalPoints = (hh.get("totalPoints")==null)?"0":hh.get("totalPoints").toString();
			String  totalUsedPoints2= (hh.get("totalUsedPoints")==null)?"0":hh.get("totalUsedPoints").toString();
			
			
			vh.tv1.setText(str);
			// tv2 is explicitly cleared when totalPoints is zero or less, so a recycled row does
			// not keep the previous row's points text.
			if(Integer.parseInt(totalPoints)>0)
				vh.tv2.setText("可用:"+((Integer.parseInt(totalPoints)-Integer.parseInt(totalUsedPoints2)))+"点");
			else
				vh.tv2.setText("");
			
			String rightMod = (hh.get("rightMod")==null)?"0":hh.get("rightMod").toString();
			String totalRights = (hh.get("totalRights")==null)?"0":hh.get("totalRights").toString();
			String usedRights = (hh.get("usedRights")==null)?"0":hh.get("usedRights").toString();
			String pointsPerUsedStr = (hh.get("pointsPerUsed")==null)?"0":hh.get("pointsPerUsed").toString();
			
			vh.tv3.setText(title);
			
			
			// Uses the same three-way rightMod choice as the click handler, writing the result to
			// tv4.
			if(rightMod.equals("1"))
			{
				vh.tv4.setText((Integer.parseInt(totalRights)-Integer.parseInt(usedRights))+"次");
			}
			else if(rightMod.equals("2"))
				vh.tv4.setText(pointsPerUsedStr+"点/次");
			else
				vh.tv4.setText("不限次");
			
			return convertView;
		}
	}
	/**
	 * Caches one row's TextViews in the row view's tag so that getView skips findViewById on
	 * reuse.
	 */
	class ViewHolder {
		
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
	}
}
