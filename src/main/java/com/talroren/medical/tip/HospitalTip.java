/*
 * Shows a drop-down popup under a top bar that lists hospitals for a set id and city, with text
 * fetched through Util.initHosDict. Tapping a row passes the hospital's id and short name to the
 * IOnCallShai callback and closes the popup. The list field is shared by showPop, the click
 * handler and the inner adapter. showPop swaps in the parsed list, and the adapter reads the field
 * when it draws. The adapter is attached only when the reply's result map has mark "0".
 */
package com.talroren.medical.tip;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.framework.baseactivity.BaseActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.Util;
import com.talroren.medical.R;
import com.talroren.medical.YiShiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class HospitalTip {
	PopupWindow popWindow;
	BaseActivity mthis;
	String setid;
	BaseAdapter adapter;
	View activity_top;
	ListView listView;
	String cityId;
	/**
	 * Read again on every use by the adapter and the click handler, so reassigning it in showPop
	 * changes what both see without building a new adapter.
	 */
	List list;
	YiShiActivity.IOnCallShai iOnCallShai;
	public HospitalTip(BaseActivity mthis, String setid,View activity_top,String cityId,YiShiActivity.IOnCallShai iOnCallShai){
		this.mthis=mthis;
		this.setid=setid;
		this.activity_top=activity_top;
		this.cityId = cityId;
		this.iOnCallShai=iOnCallShai;
		list=new ArrayList();
		// HospitalAdapter keeps only the activity; the list, layout and column arguments are
		// unused.
		adapter=new HospitalAdapter(mthis, list, R.layout.type_item, null, null);
		
	}
	public void showHospital(){
		// json starts empty, so the list is loaded through Util.initHosDict, and showPop runs from
		// its onDict callback with the returned text.
		String json="";
		if("".equals(json)){
			Util.initHosDict(mthis, setid, cityId, new LocationTip.OnDictListener() {
				
				@Override
				public void onDict(String json) {
					showPop(json);
				}
			});
		}else{
			showPop(json);
		}
		
	}
	
	
	private void showPop(String json){
		CommonBeanResult<HashMap> mtr=Util.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
		LayoutInflater li=(LayoutInflater)mthis.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View vPopWindow=li.inflate(R.layout.location_shai,null,false);
		listView=(ListView)vPopWindow.findViewById(R.id.list1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the same list field the adapter draws from, so the tapped row
				// and the map match.
				HashMap map=(HashMap)list.get(position);
				// A missing key becomes an empty string, so the callback gets "" rather than null.
				String ids=map.get("hospitalId")==null?"":map.get("hospitalId").toString();
				String s=map.get("hospitalShortName")==null?"":map.get("hospitalShortName").toString();
				if(iOnCallShai!=null){
					iOnCallShai.onCallShai(ids, s);
				}
				popWindow.dismiss();
			}
		});
		
		Util.setHeightWidth(mthis);
		// The popup fills the height below the bar: the display height set up by
		// Util.setHeightWidth, less the bar's height, less 15; for example 1280 - 96 - 15 = 1169.
		popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.FILL_PARENT,
				Util.display.getHeight()-activity_top.getHeight()-15, true);
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setAnimationStyle(R.style.popWindow_animation);
		popWindow.setOutsideTouchable(false);
		
		popWindow.update();
		popWindow.isShowing();
		// The popup is shown before the reply is checked. A null parse or a mark other than "0"
		// leaves it open with no adapter and no rows.
		popWindow.showAsDropDown(activity_top);
		
		if(mtr!=null){
			HashMap map=(HashMap)mtr.getResult();
			String mark=map.get("mark")==null?"":map.get("mark").toString();
			if("0".equals(mark)){
				// Replaces the list field. The adapter built in the constructor reads this field,
				// so attaching it now shows the new rows.
				list=mtr.getListData();
				listView.setAdapter(adapter);
			}
		}
	}
	
	
	/**
	 * Draws from the enclosing list field, not from its constructor arguments. Each row shows
	 * hospitalShortName, or empty text when the key is missing.
	 */
	class HospitalAdapter extends BaseAdapter{
		Activity mthis;

		public HospitalAdapter(Activity mthis, List< ? extends Map<String, ?>> data,
				int resource, String[] from, String[] to) {
			this.mthis = mthis;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as its tag, so only new rows inflate
			// type_item and look up tv1.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.type_item, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
	

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap maps=(HashMap)list.get(pos);
			String name = maps.get("hospitalShortName")==null?"":maps.get("hospitalShortName").toString();
			holder.tv1.setText(name);
			return convertView;
		}
	}
	class ViewHolder {
		TextView tv1;
	}
}
