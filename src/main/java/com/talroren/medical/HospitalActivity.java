/*
 * Shows a paged, pull-to-refresh list of examination hospitals for one service set and city, built
 * on PageListViewActivity. onCreate reads the set id, sends row clicks to TestTimeActivity and the
 * title button to ChangeLocationActivity, then installs HospitalAdapter. initRequestUrl sends the
 * set id, login token and the static cityId. OnGetJson copies each response row from listDate into
 * list as string maps, which the adapter renders. When the location screen returns, the request is
 * rebuilt and the list reloaded with the current cityId, and the title button shows cityName.
 */
package com.talroren.medical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.framework.application.ZApplication;
import com.framework.baseactivity.PageListViewActivity;
import com.framework.baseactivity.PullToRefreshListView;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.HospitalListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalActivity extends PageListViewActivity {

	/**
	 * Service set id from the launching intent; it is sent with every list request and passed on
	 * to the city picker.
	 */
	String setid;
	/**
	 * Static, so the chosen city outlives this activity instance; while it is empty the title
	 * button text is left unchanged.
	 */
	public static String cityName = "";
	/**
	 * Static city filter placed into each request by initRequestUrl; it may still be null when the
	 * first request is built.
	 */
	public static String cityId;
	Button titBtn_Btn;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		initRequestUrl();
		reloadandInti();
		if (!cityName.equals("")) {
			titBtn_Btn.setText(cityName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnGetJson() {
		if (listDate != null) {
			int count = listDate.size();
			for (int i = 0; i < count; i++) {
				HashMap<String, String> map1 = new HashMap<String, String>();
				HashMap<String, Object> map = (HashMap<String, Object>) listDate.get(i);

				String ID = map.get("ID") == null ? "" : map.get("ID").toString();
				String hospitalId = map.get("hospitalId") == null ? "" : map.get("hospitalId").toString();
				String hospitalLevelName = map.get("hospitalLevelName") == null ? "" : map.get("hospitalLevelName").toString();
				String address = map.get("address") == null ? "" : map.get("address").toString();
				String hospitalName = map.get("hospitalName") == null ? "" : map.get("hospitalName").toString();
				String serviceSetdesc = map.get("serviceSetdesc") == null ? "" : map.get("serviceSetdesc").toString();
				String pictureUrl = map.get("mainpictureUrl") == null ? "" : map.get("mainpictureUrl").toString();
				if (!pictureUrl.equals("")) {
					// 列表使用缩略图
					String pic1 = pictureUrl.substring(0, pictureUrl.lastIndexOf("/"));
					String pic2 = pictureUrl.substring(pictureUrl.lastIndexOf("/"), pictureUrl.length());
					pictureUrl = pic1 + "/mini" + pic2;
				}
				String specialty = map.get("specialty") == null ? "" : map.get("specialty").toString();
				String cityName = map.get("cityName") == null ? "" : map.get("cityName").toString();
				String countryName = map.get("countryName") == null ? "" : map.get("countryName").toString();
				map1.put("ID", ID);
				map1.put("countryName", countryName);
				map1.put("cityName", cityName);
				map1.put("hospitalId", hospitalId);
				map1.put("hospitalLevelName", hospitalLevelName);
				map1.put("address", address);
                map1.put("hospitalName", hospitalName);
				map1.put("serviceSetdesc", serviceSetdesc);
                map1.put("mainpictureUrl", pictureUrl);
				map1.put("specialty", specialty);
				list.add(map1);
			}
		}
		// Ends the refresh indicator whether or not any rows arrived, then hands over to the base
		// class.
		listView.onRefreshComplete();
		super.OnGetJson();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hospital);
		setid = getIntent().getStringExtra("setid");
		titBtn_Btn = (Button) mthis
				.findViewById(R.id.titBtn);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one higher than the list index, so row position 1 reads
				// list entry 0.
				HashMap<String, Object> map = (HashMap<String, Object>) list
						.get(position - 1);
				String ID = map.get("ID") == null ? "" : map.get("ID")
						.toString();
				String cityName = map.get("cityName") == null ? "" : map
						.get("cityName").toString();
				String countryName = map.get("countryName") == null ? "" : map
						.get("countryName").toString();
				String hospitalId = map.get("hospitalId") == null ? "" : map.get(
						"hospitalId").toString();
				String address = map.get("address") == null ? "" : map.get("address")
						.toString();
				String pictureUrl = map.get("mainpictureUrl") == null ? "" : map.get(
						"mainpictureUrl").toString();
				String specialty = map.get("specialty") == null ? "" : map.get(
						"specialty").toString();
				String hospitalName = map.get("hospitalName") == null ? "" : map.get(
						"hospitalName").toString();
				String hospitalLevelName1 = map.get("hospitalLevelName") == null ? ""
						: map.get("hospitalLevelName").toString();
				// Every field of the tapped row goes along as an extra; the picture address is the
				// thumbnail form built in OnGetJson.
				Intent intent = new Intent(mthis,
						TestTimeActivity.class);
				intent.putExtra("ID", ID);
				intent.putExtra("hospitalId", hospitalId);
				intent.putExtra("address", address);
				intent.putExtra("hospitalName", hospitalName);
				intent.putExtra("specialty", specialty);
				intent.putExtra("hospitalLevelName", hospitalLevelName1);
				intent.putExtra("cityName", cityName);
				intent.putExtra("countryName", countryName);
				intent.putExtra("pictureUrl", pictureUrl);
				startActivity(intent);
			}
		});
		setback();
		Util.setTitle(mthis, "体检机构列表", "城市", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, ChangeLocationActivity.class);
				intent.putExtra("setid", setid);
				// Request code 120 is not checked in onActivityResult; any returning result
				// reloads the list.
				startActivityForResult(intent, 120);
			}
		});
		super.onCreate(savedInstanceState);
		if (!cityName.equals("")) {
			titBtn_Btn.setText(cityName);
		}
		adapter = new HospitalAdapter(mthis, list,
				R.layout.hospital_item, null, null);
	}

	@Override
	public void initRequestUrl() {
		url = UrlUtil.getServiceUrl(mthis,
				R.string.hospitalInfoList);
		HospitalListBean hb = new HospitalListBean();
		hb.setActuralServiceProdId(setid);
		hb.setToken(Util.getLoginToken(mthis));
		hb.setcityId(cityId);
		setRequestParams(hb);
		super.initRequestUrl();
	}

	/**
	 * SimpleAdapter's from/to binding is unused (both null). getCount, getItem and getView read
	 * the activity's list directly, so rows always reflect its current contents.
	 */
	class HospitalAdapter extends SimpleAdapter {
		public HospitalAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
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
			// Rows have no stable ids; every item reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater layoutInflater = LayoutInflater.from(mthis);
				convertView = layoutInflater.inflate(
						R.layout.hospital_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.tvName.setVisibility(View.VISIBLE);
				holder.tvFeature = (TextView) convertView
						.findViewById(R.id.tvFeature);
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tvAddress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = (HashMap<String, Object>) list
					.get(position);
			String hospitalNo = map.get("hospitalNo") == null ? "" : map.get("hospitalNo").toString();
			String hospitalLevelName = map.get("hospitalLevelName") == null ? "" : map
					.get("hospitalLevelName").toString();
			String address = map.get("address") == null ? "" : map.get("address")
					.toString();
			String hospitalName = map.get("hospitalName") == null ? "" : map.get(
					"hospitalName").toString();
			String serviceSetdesc = map.get("serviceSetdesc") == null ? "" : map.get(
					"serviceSetdesc").toString();
			String pictureUrl = map.get("mainpictureUrl") == null ? "" : map.get(
					"mainpictureUrl").toString();
			String specialty = map.get("specialty") == null ? "" : map.get("specialty")
					.toString();
			holder.tvTitle.setText(hospitalName);
			holder.tvName.setText(hospitalLevelName);
			holder.tvAddress.setText(address);
			// The feature line gets its prefix and the assist colour on every bind, not just on
			// inflation.
			holder.tvFeature.setText("特色：" + specialty);
			holder.tvFeature.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			// The placeholder is set explicitly so that a recycled row does not keep the previous
			// hospital's picture when this one has none.
			if (!pictureUrl.equals("")) {
				ImageLoader.getInstance().displayImage(pictureUrl, holder.img, ZApplication.options);
			}else{
				holder.img.setImageDrawable(getResources().getDrawable(R.drawable.zanwutupian));
			}
			return convertView;
		}
	}

	/**
	 * Holds the child views of one inflated row so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView img;
		TextView tvTitle, tvName, tvFeature, tvAddress;
	}
}
