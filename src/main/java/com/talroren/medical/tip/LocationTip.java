package com.talroren.medical.tip;

import android.app.Activity;
import android.graphics.Color;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Shows a two-column drop-down popup under a top bar. The left column lists the keys of a map
 * parsed from text fetched by Util.initDict, and the right column lists the city maps stored under
 * the picked key. Tapping a left row records its position in selected and swaps listC to that
 * key's list. Tapping a right row passes cityId and cityName to the IOnCallShai callback and
 * closes the popup. Both adapters read listS, listC and selected each time they draw, so the click
 * handlers change the display by reassigning these fields and calling notifyDataSetChanged.
 * OnDictListener, declared here, also carries dictionary text to the other tips.
 */
public class LocationTip {
	PopupWindow popWindow;
	BaseActivity mthis;
	String setid;
	YiShiActivity.IOnCallShai onCallShai;
	View activity_top;
	BaseAdapter listAdapter;
	BaseAdapter listAdapter2;
	ListView list1;
	ListView list2;
	/**
	 * Right-column rows, each a map read for cityName and cityId. The whole list is replaced on
	 * each left-row tap.
	 */
	List<? extends Map<String, ?>> listC;
	/**
	 * Left-column rows: one map per countryMap key, holding the key under countryName.
	 */
	List listS;
	/**
	 * Maps each left-column name to its list of city maps. A left-row tap looks the list up again
	 * by name.
	 */
	HashMap countryMap;
	HashMap district;
	/** The position of the white country row; row 0 until a country is tapped. */
	int selected=0;
	public LocationTip(BaseActivity mthis, String setid,View activity_top,YiShiActivity.IOnCallShai onCallShai){
		this.mthis=mthis;
		this.setid=setid;
		this.activity_top=activity_top;
		this.onCallShai=onCallShai;
		// Both lists start empty, so the adapters have lists to size when the reply has no
		// single-data map.
		listC=new LinkedList();
		listS=new LinkedList();
		
	}
	
	public void showLocation(){
		String json="";
		if("".equals(json)){
			// json starts empty, so the data comes through Util.initDict, and showPop runs from
			// its callback.
			Util.initDict(mthis, setid, new OnDictListener() {
				
				@Override
				public void onDict(String json) {
					showPop(mthis, json, activity_top);
				}
			});
		}else{
			showPop(mthis, json, activity_top);
		}
		
	}
	
	private void showPop(Activity mthis,String json,View activity_top){
		CommonBeanResult<HashMap> mtr=Util.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
		
		if(mtr!=null){
			countryMap=(HashMap)mtr.getSingleData();
			if(countryMap!=null){
				// listS is rebuilt on each call, so repeated calls do not duplicate rows. Row
				// order follows HashMap key iteration, which is unspecified.
				listS=new LinkedList();
				for(Object key:countryMap.keySet()){
					HashMap maps=new HashMap();
					maps.put("countryName", key.toString());
					listS.add(maps);
				}
				// The right column starts with the cities stored under this literal key. If the
				// key is absent, it stays empty.
				if(countryMap.get("中国")!=null){
					listC=(List) countryMap.get("中国");
				}
			}
			
				
		}
		
		LayoutInflater li=(LayoutInflater)mthis.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View vPopWindow=li.inflate(R.layout.location_shai,null,false);
		list1=(ListView)vPopWindow.findViewById(R.id.list1);
		list2=(ListView)vPopWindow.findViewById(R.id.list2);
	    // The layout is shared with OfficeTip, which hides this second column.
	    list2.setVisibility(View.VISIBLE);
	    list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View vv, int pos, long id) {
				// The clicked row turns white and the one picked before turns gray; getView draws
				// both.
				selected=pos;
				listAdapter.notifyDataSetChanged();
				
				HashMap map=(HashMap)listS.get(pos);
				String name = map.get("countryName")==null?"":map.get("countryName").toString();
				// name comes from a countryMap key stored in listS, so the lookup returns that
				// key's list.
				listC=(List)countryMap.get(name);
				listAdapter2.notifyDataSetChanged();
				
			}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				HashMap map=(HashMap)listC.get(pos);
				if(onCallShai!=null){
					// Unlike the left column, these keys have no empty-string fallback, so each
					// city map needs both cityId and cityName.
					onCallShai.onCallShai(map.get("cityId").toString(), map.get("cityName").toString());
				}
				popWindow.dismiss();
				
			}
		});				    
		
		Util.setHeightWidth(mthis);
		popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.FILL_PARENT,
				Util.display.getHeight()-activity_top.getHeight()-15, true);
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setAnimationStyle(R.style.popWindow_animation);
		popWindow.setOutsideTouchable(false);
		
		popWindow.update();
		popWindow.showAsDropDown(activity_top);
		
		
		// New adapters are built on each showPop, right after the popup is shown. Both ignore
		// their arguments apart from the activity and read the outer fields.
		listAdapter=new LeftAdapter(mthis, listS, R.layout.type_item, null, null);
		listAdapter2=new RightAdapter(mthis, listC, R.layout.type_item, null, null);
		list1.setAdapter(listAdapter);
		list2.setAdapter(listAdapter2);
	}
	class LeftAdapter extends BaseAdapter{
		Activity mthis;

		public LeftAdapter(Activity mthis, List< ? extends Map<String, ?>> data,
				int resource, String[] from, String[] to) {
			this.mthis = mthis;
		}

		@Override
		public int getCount() {
			return listS.size();
		}

		@Override
		public Object getItem(int position) {
			return listS.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to the click handlers carries no meaning;
			// they use pos.
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.type_item, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
	

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap maps=(HashMap)listS.get(pos);
			String name = maps.get("countryName")==null?"":maps.get("countryName").toString();
			holder.tv1.setText(name);
			// The picked row, row 0 at first, is white and every other row gray.
			convertView.setBackgroundColor(pos==selected?Color.WHITE:Color.GRAY);
			return convertView;
		}
	}
	
	/**
	 * Draws cityName for each map in the current listC. Because listC is read on each call,
	 * notifyDataSetChanged after a swap is enough to show the new cities.
	 */
	class RightAdapter extends BaseAdapter{
		Activity mthis;

		public RightAdapter(Activity mthis, List< ? extends Map<String, ?>> data,
				int resource, String[] from, String[] to) {
			this.mthis = mthis;
		}

		@Override
		public int getCount() {
			return listC.size();
		}

		@Override
		public Object getItem(int position) {
			return listC.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.type_item, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
	

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap maps=(HashMap)listC.get(pos);
			String name = maps.get("cityName")==null?"":maps.get("cityName").toString();
			holder.tv1.setText(name);
			return convertView;
		}
	}
	/**
	 * The Util.init*Dict calls hand their text back through this, and HospitalTip and OfficeTip
	 * pass it too.
	 */
	public interface OnDictListener{
		public void onDict(String json);
	}
	class ViewHolder {
		TextView tv1;
	}
	
}
