/*
 * Shows a one-column drop-down popup under a top bar that lists the offices of one hospital, with
 * text fetched through Util.initOffDict. Tapping a row passes hospitalOfficeId and
 * hospitalOfficeName to the IOnCallShai callback and closes the popup. The list field is shared by
 * showPop, the click handler and the inner adapter. The adapter reads it when drawing and is
 * attached only when the result map's mark is "0".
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

import org.codehaus.jackson.type.TypeReference;

public class OfficeTip {
	PopupWindow popWindow;
	BaseActivity mthis;
	String hospitalid;
	BaseAdapter adapter;
	View activity_top;
	ListView listView;
	List list;
	YiShiActivity.IOnCallShai iOnCallShai;
	public OfficeTip(BaseActivity mthis, String hospitalid,View activity_top,YiShiActivity.IOnCallShai iOnCallShai){
		this.mthis=mthis;
		this.activity_top=activity_top;
		this.hospitalid=hospitalid;
		this.iOnCallShai=iOnCallShai;
		list=new ArrayList();
		// The adapter named HospitalAdapter here lists offices. It keeps only the activity and
		// reads the outer list field.
		adapter=new HospitalAdapter(mthis, R.layout.type_item, null, null);
		
	}
	public void showOffice(){
		String json="";
		// json starts empty, so the offices are loaded through Util.initOffDict, and showPop runs
		// from its onDict callback.
		if("".equals(json)){
			Util.initOffDict(mthis, hospitalid, new LocationTip.OnDictListener() {
				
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
		// The layout has a second column that this picker does not use, so it is hidden below.
		ListView list2=(ListView)vPopWindow.findViewById(R.id.list2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HashMap map=(HashMap)list.get(position);
				// Missing keys become empty strings before they reach the callback.
				String ids=map.get("hospitalOfficeId")==null?"":map.get("hospitalOfficeId").toString();
				String s=map.get("hospitalOfficeName")==null?"":map.get("hospitalOfficeName").toString();
				if(iOnCallShai!=null){
					iOnCallShai.onCallShai(ids, s);
				}
				popWindow.dismiss();
			}
		});
		
		list2.setVisibility(View.GONE);
		Util.setHeightWidth(mthis);
		popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.FILL_PARENT,
				Util.display.getHeight()-activity_top.getHeight()-15, true);
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setAnimationStyle(R.style.popWindow_animation);
		popWindow.setOutsideTouchable(false);
		
		popWindow.update();
		popWindow.isShowing();
		// The popup opens before the reply is checked. A null parse or a mark other than "0" shows
		// it empty.
		popWindow.showAsDropDown(activity_top);
		
		if(mtr!=null){
			HashMap map=(HashMap)mtr.getResult();
			String mark=map.get("mark")==null?"":map.get("mark").toString();
			if("0".equals(mark)){
				// Replaces the list field, which the constructor-built adapter reads, so attaching
				// it now shows these rows.
				list=mtr.getListData();
				listView.setAdapter(adapter);
			}
		}
	}
	
	
	class HospitalAdapter extends BaseAdapter{
		Activity mthis;

		public HospitalAdapter(Activity mthis,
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
			// Every row reports id 0, so the click handler works from the position instead.
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a new row inflates type_item and finds tv1. A recycled row gets its ViewHolder
			// back from the tag.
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
			// A row with no hospitalOfficeName shows empty text.
			String name = maps.get("hospitalOfficeName")==null?"":maps.get("hospitalOfficeName").toString();
			holder.tv1.setText(name);
			return convertView;
		}
	}
	class ViewHolder {
		TextView tv1;
	}
}
