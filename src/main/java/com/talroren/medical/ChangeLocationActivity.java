/*
 * Shows a two-pane location picker: countries on the left and, on the right, the cities of the
 * tapped country. Tapping a city writes its id and name into HospitalActivity's static fields and
 * closes with result code 120. onCreate builds both adapters over empty lists, then initdata asks
 * the loadDistrict service for a map from country name to city list. Both adapters read the
 * activity's listS and listC fields on every call, so assigning a new list to listC and notifying
 * is what changes the right pane.
 */
package com.talroren.medical;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.DictLocationBean;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

public class ChangeLocationActivity extends LBFActivity {
	ListView listView1;
	ListView listView2;
	BaseAdapter listAdapter;
	BaseAdapter listAdapter2;
	/**
	 * Cities shown on the right; the list object taken from countryMap is used as is, not copied.
	 */
	List<? extends Map<String,?>> listC;
	/**
	 * One map per country holding only the key "countryName", filled once from countryMap's keys.
	 */
	List listS;
	/**
	 * Country name to its list of city maps from the service reply; null until a reply with mark
	 * "0" arrives.
	 */
	HashMap countryMap;
	/**
	 * Sent to the service as serviceProdId; taken from the "setid" extra.
	 */
	String setid="";
	/** The position of the white country row; row 0 until a country is tapped. */
	int selected=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and listView1 and listView2 are only assigned
		// in initAllControlls, so both must be set by the time setAdapter runs below.
		setContentView(R.layout.location);
		 super.onCreate(savedInstanceState);
		 setback();
		 setid =getIntent().getStringExtra("setid");
		 listC=new LinkedList();
		 listS=new LinkedList();
		 listAdapter= new LeftAdapter(mthis, listS, R.layout.type_item, null, null);
		 listAdapter2= new RightAdapter(mthis, listC,R.layout.type_item, null, null);
		 listView1.setAdapter(listAdapter);
		 listView2.setAdapter(listAdapter2);
		 initdata();
	}

	@Override
	public void initAllControlls() {
		listView1= (ListView) findViewById(R.id.listView_1);
		listView2= (ListView) findViewById(R.id.listView_2);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row turns white and the one picked before turns gray; getView draws
				// both.
				selected = position;
				listAdapter.notifyDataSetChanged();
				
				// The row's country name is used as the key into countryMap, so the right pane
				// then shows that country's own list.
				HashMap maps=(HashMap) listS.get(position);
				String countryName= maps.get("countryName")==null?"":maps.get("countryName").toString();
				listC=(List) countryMap.get(countryName);
				listAdapter2.notifyDataSetChanged();
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap map=(HashMap) listC.get(position);
				// The pick goes back through HospitalActivity's static fields rather than a result
				// intent; the caller only gets result code 120.
				HospitalActivity.cityId=map.get("cityId").toString();
				HospitalActivity.cityName=map.get("cityName").toString();
				setResult(120);
				finish();
			}
		});
	}
	
	public void initdata(){
		String url = UrlUtil.getServiceUrl(mthis, R.string.loadDistrict);
		DictLocationBean db=new DictLocationBean();
		db.setToken(Util.getLoginToken(mthis));
		db.setServiceProdId(setid);
		String json = Util.getObjectoJson(db);
		RequestParams params=new RequestParams();
		params.put("data", json);
		// The failure callback does nothing, so a failed request leaves both panes empty.
		new NetAsync(mthis, url, params, false,NetAsync.LoadingType.NOLOADING,0.0,new OnCommentListener(){
			@Override
			public void onGetCommentFail(HttpResult result, int errorCode) {
			}
			@Override
			public void onGetComment(HttpResult hr) {
				if(hr.getSuccess())
				{
					String json = hr.getContent();
					CommonBeanResult br = Util.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
					if (br != null) {
						HashMap map=(HashMap) br.getResult();
						String mark = map.get("mark") == null ? "" : map.get("mark").toString();
						// Lists change only when the reply's result map has mark "0"; any other
						// mark leaves both panes as they were.
						if ("0".equals(mark)) {
							countryMap=(HashMap) br.getSingleData();
							if(countryMap!=null){
								Set keys =countryMap.keySet();
								// Left rows follow the key set's iteration order, one row per
								// country.
								for(Object key:keys){
									HashMap maps=new HashMap();
									maps.put("countryName", key.toString());
									listS.add(maps);
								}
								// The right pane opens on the "中国" entry whichever country ends up
								// first on the left, and stays empty without one.
								List list =(List) countryMap.get("中国");
								if(list!=null){
									listC=list;
								}
							}
							// Runs even when countryMap is null, redrawing the empty lists.
							listAdapter.notifyDataSetChanged();
							listAdapter2.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}


	class LeftAdapter extends BaseAdapter {
		Activity mthis;
		/**
		 * The list, layout and array arguments are ignored; getCount and getView read the outer
		 * listS field, so rows added to listS later still show.
		 */
		public LeftAdapter(Activity mthis, List<? extends Map<String, ?>> listS,
				int simpleLogoItem, String[] object, String[] object2) {
			this.mthis = mthis;
		}
		public int getCount() {
			return listS.size();
		}
		public Object getItem(int position) {
			return listS.get(position);
		}
		/**
		 * Every row reports id 0; the click handlers use position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(
						R.layout.type_item, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap maps = (HashMap) listS.get(position);

			String txt = maps.get("countryName") == null ? "" : maps.get(
					"countryName").toString();
			holder.tv1.setText(txt);
			// The picked row is white and every other row gray, whichever view is recycled.
			convertView.setBackgroundColor(position == selected ? Color.WHITE : Color.GRAY);
			return convertView;
		}
	}
	/**
	 * Reads the outer listC field on each call, so after a country tap it draws whichever list
	 * listC then refers to.
	 */
	class RightAdapter extends BaseAdapter {
		Activity mthis;
		public RightAdapter(Activity mthis,
				List<? extends Map<String, ?>> listC, int simpleLogoItem,
				String[] object, String[] object2) {
			this.mthis = mthis;
		}
		public int getCount() {
			return listC.size();
		}
		public Object getItem(int position) {
			return listC.get(position);
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(
						R.layout.type_item, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap maps = (HashMap) listC.get(position);
			String txt = maps.get("cityName") == null ? "" : maps
					.get("cityName").toString();
			holder.tv1.setText(txt);
			// No background is set here, so city rows keep the layout's own background.
			return convertView;
		}
	}
	class ViewHolder {
		TextView tv1;
	}
}
