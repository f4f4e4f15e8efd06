/*
 * Shows a paged, pull-to-refresh list of doctors and opens a doctor's screen on tap. The user
 * narrows the list by city, then hospital, then department. The three filter ids live in fields
 * shared by the click handlers and initRequestUrl. Each picker callback updates its id, clears the
 * filters below it, rebuilds the request and reloads. OnGetJson turns each fetched row into a flat
 * map with empty-string defaults and appends it to list, which HospitalAdapter renders and the
 * item click handler reads back.
 */
package com.talroren.medical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.framework.application.ZApplication;
import com.framework.baseactivity.PageListViewActivity;
import com.framework.baseactivity.PullToRefreshListView;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.DoctorListBean;
import com.talroren.medical.tip.HospitalTip;
import com.talroren.medical.tip.LocationTip;
import com.talroren.medical.tip.OfficeTip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YiShiActivity extends PageListViewActivity {

	/**
	 * Callback the three pickers use to hand back the chosen entry: id is compared with the stored
	 * filter id, and desc is shown in the filter bar.
	 */
	public interface IOnCallShai {
		public void onCallShai(String id, String desc);
	}

	/**
	 * Read from the launching intent's "setid" extra; sent as the service product id in every
	 * request and passed to the city and hospital pickers.
	 */
	String setid;

	LinearLayout llbot;
	/**
	 * Passed to each picker as the view it is shown against.
	 */
	RelativeLayout activity_top;

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {

	}

	ImageView ivLocation, ivYi, ivKe;
	TextView tvLocation, tvYi, tvKe;
	RelativeLayout rl_s1, rl_s2, rl_s3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setid = getIntent().getStringExtra("setid");
		setContentView(R.layout.hospital);
		llbot = (LinearLayout) findViewById(R.id.llbot);
		activity_top = (RelativeLayout) findViewById(R.id.activity_top);
		llbot.setVisibility(View.VISIBLE);
		ivLocation = (ImageView) findViewById(R.id.ivLocation);
		ivYi = (ImageView) findViewById(R.id.ivYi);
		ivKe = (ImageView) findViewById(R.id.ivKe);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvYi = (TextView) findViewById(R.id.tvYi);
		tvKe = (TextView) findViewById(R.id.tvKe);
		rl_s1 = (RelativeLayout) findViewById(R.id.rl_s1);
		rl_s2 = (RelativeLayout) findViewById(R.id.rl_s2);
		rl_s3 = (RelativeLayout) findViewById(R.id.rl_s3);
		rl_s1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationTip lt = new LocationTip(mthis, setid,
						activity_top, new IOnCallShai() {
					@Override
					public void onCallShai(String id, String desc) {
						// Choosing the same city again does nothing. A new city invalidates the
						// hospital and department, so both ids go back to empty and their labels
						// to the placeholders before the URL is rebuilt and the list reloaded.
						if(!cityId.equals(id)){
						cityId = id;
						tvLocation.setText(desc);
						hospitalId = "";
						hospitalOfficeId = "";
						tvYi.setText("医院");
						tvKe.setText("科室");
						initRequestUrl();
						reloadandInti();
						}
					}
				});
				lt.showLocation();
			}
		});
		rl_s2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hospitals are listed per city, so this picker opens only once cityId is
				// non-empty; otherwise the user sees a prompt to pick a city first.
				if ("".equals(cityId)) {
					Util.showTip(mthis, "请先选择城市");
				} else {
					HospitalTip ht = new HospitalTip(mthis, setid, activity_top,cityId,new IOnCallShai() {
						@Override
						public void onCallShai(String id, String desc) {
							// A new hospital keeps the city but clears the department, since the
							// department picker is built from hospitalId.
							if (!hospitalId.equals(id)){
							hospitalId = id;
							tvYi.setText(desc);
							hospitalOfficeId = "";
							tvKe.setText("科室");
							initRequestUrl();
							reloadandInti();
							}
						}
					});
					ht.showHospital();
				}
			}
		});
		rl_s3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Departments are looked up by hospitalId, so a hospital must be chosen first.
				if (hospitalId.equals("")) {
					Util.showTip(mthis, "请先选择医院");
				} else {
					OfficeTip ot = new OfficeTip(mthis, hospitalId,activity_top, new IOnCallShai() {
						@Override
						public void onCallShai(String id, String desc) {
							if(!hospitalOfficeId.equals(id)){
							tvKe.setText(desc);
							hospitalOfficeId = id;
							initRequestUrl();
							reloadandInti();
							}
						}
					});
					ot.showOffice();
				}
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by one for the pull-to-refresh header
				HashMap<String, Object> maps = (HashMap<String, Object>) list.get(position - 1);
				// Rows read here were built by OnGetJson, so missing fields are already empty
				// strings and pictureUrl is already the /mini thumbnail form passed on to
				// YiTimeActivity.
				String doctorId = maps.get("doctorId") == null ? "" : maps
						.get("doctorId").toString();
				String hospitalShortName = maps.get("hospitalShortName") == null ? ""
						: maps.get("hospitalShortName").toString();
				String hospitalOfficeName = maps.get("hospitalOfficeName") == null ? ""
						: maps.get("hospitalOfficeName").toString();
				String doctorName = maps.get("doctorName") == null ? "" : maps
						.get("doctorName").toString();
				String title = maps.get("title") == null ? "" : maps.get(
						"title").toString();
				String special = maps.get("special") == null ? "" : maps.get(
						"special").toString();
				String countryName = maps.get("countryName") == null ? ""
						: maps.get("countryName").toString();
				String cityName = maps.get("cityName") == null ? "" : maps.get(
						"cityName").toString();

				String pictureUrl = maps.get("pictureUrl") == null ? "" : maps
						.get("pictureUrl").toString();
				Intent i = new Intent(mthis, YiTimeActivity.class);
				i.putExtra("doctorId", doctorId);
				i.putExtra("doctorName", doctorName);
				i.putExtra("title", title);
				i.putExtra("special", special);
				i.putExtra("hospitalShortName", hospitalShortName);
				i.putExtra("hospitalOfficeName", hospitalOfficeName);
				i.putExtra("cityName", cityName);
				i.putExtra("countryName", countryName);
				i.putExtra("pictureUrl", pictureUrl);
				startActivity(i);
			}
		});
		// listView and the filter listeners are set up before super.onCreate runs. The adapter is
		// created afterwards over the same list object the activity fills.
		setback();
		Util.setTitle(mthis, "医师列表", null);
		super.onCreate(savedInstanceState);

		adapter = new HospitalAdapter(mthis, list, R.layout.hospital_item,
				null, null);
	}

	/**
	 * An empty string means no filter is chosen. The handlers call equals on these fields, so they
	 * start as "" rather than null.
	 */
	String cityId = "";
	String hospitalId = "";
	String hospitalOfficeId = "";

	@Override
	public void initRequestUrl() {
		// Rebuilt after every filter change. The bean carries the three current filter ids (empty
		// when unset), the login token and setid, and is set as the request parameters before the
		// base initRequestUrl is called.
		this.url = UrlUtil.getServiceUrl(mthis, R.string.doctorInfoList);
		DoctorListBean db = new DoctorListBean();
		db.setCityId(cityId);
		db.setToken(Util.getLoginToken(mthis));
		db.setHospitalId(hospitalId);
		db.setServiceProdId(setid);
		db.setHospitalOfficeId(hospitalOfficeId);
		setRequestParams(db);
		super.initRequestUrl();
	}

	@Override
	public void OnGetJson() {
		// listDate holds the raw rows of the latest response. Each row is copied into a new map
		// holding only the fields the list and detail screen use, then appended to list without
		// clearing it.
		if (this.listDate != null) {
			int size = this.listDate.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				HashMap<String, Object> maps = (HashMap<String, Object>) this.listDate
						.get(i);
				String hospitalShortName = maps.get("hospitalShortName") == null ? ""
						: maps.get("hospitalShortName").toString();
				String hospitalOfficeName = maps.get("hospitalOfficeName") == null ? ""
						: maps.get("hospitalOfficeName").toString();
				String doctorId = maps.get("doctorId") == null ? "" : maps.get(
						"doctorId").toString();
				String doctorName = maps.get("doctorName") == null ? "" : maps
						.get("doctorName").toString();
				String title = maps.get("title") == null ? "" : maps
						.get("title").toString();
				String special = maps.get("special") == null ? "" : maps.get(
						"special").toString();
				String pictureUrl = maps.get("pictureUrl") == null ? "" : maps
						.get("pictureUrl").toString();
				// use the thumbnail: insert "/mini" before the file name
				if (!pictureUrl.equals("")) {
					String pictureUrl1 = pictureUrl.substring(0,
							pictureUrl.lastIndexOf("/"));
					String pictureUrl2 = pictureUrl.substring(
							pictureUrl.lastIndexOf("/"), pictureUrl.length());
					pictureUrl = pictureUrl1 + "/mini" + pictureUrl2;
				}

				String countryName = maps.get("countryName") == null ? ""
						: maps.get("countryName").toString();
				String cityName = maps.get("cityName") == null ? "" : maps.get(
						"cityName").toString();
				map.put("countryName", countryName);
				map.put("cityName", cityName);
				map.put("hospitalShortName", hospitalShortName);
				map.put("hospitalOfficeName", hospitalOfficeName);
				map.put("doctorId", doctorId);
				map.put("doctorName", doctorName);
				map.put("title", title);
				map.put("special", special);
				map.put("pictureUrl", pictureUrl);
				this.list.add(map);
			}
		}
		// The refresh indicator is stopped even when listDate is null.
		this.listView.onRefreshComplete();
		super.OnGetJson();
	}

	/**
	 * Replaces SimpleAdapter's binding with its own getView. from and to are null because no
	 * key-to-view mapping is used.
	 */
	class HospitalAdapter extends SimpleAdapter {

		public HospitalAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public int getCount() {
			// Counts and fetches rows from the activity's list, the same object handed to the
			// constructor, so rows appended by OnGetJson are seen here.
			return YiShiActivity.this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return YiShiActivity.this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Newly inflated rows keep their ViewHolder as tag, so recycled views skip the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(YiShiActivity.this.mthis)
						.inflate(R.layout.hospital_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvFeature = (TextView) convertView
						.findViewById(R.id.tvFeature);
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tvAddress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> maps = (HashMap<String, Object>) YiShiActivity.this.list
					.get(position);

			String doctorName = maps.get("doctorName") == null ? "" : maps
					.get("doctorName").toString();
			String title = maps.get("title") == null ? "" : maps.get("title")
					.toString();
			String special = maps.get("special") == null ? "" : maps.get(
					"special").toString();
			String hospitalName = maps.get("hospitalShortName") == null ? ""
					: maps.get("hospitalShortName").toString();
			String hospitalOfficeName = maps.get("hospitalOfficeName") == null ? ""
					: maps.get("hospitalOfficeName").toString();

			String pictureUrl = maps.get("pictureUrl") == null ? "" : maps.get(
					"pictureUrl").toString();

			holder.tvTitle.setText(doctorName + "   " + title);
			holder.tvAddress.setText("擅长: " + special);
			holder.tvFeature.setText(hospitalName + "    " + hospitalOfficeName);

			// Rows without a picture get the placeholder drawable. Setting it explicitly also
			// replaces any image left on a recycled view.
			if (!pictureUrl.equals("")) {
				ImageLoader.getInstance().displayImage(pictureUrl, holder.img,
						ZApplication.options);
			} else {
				holder.img.setImageDrawable(YiShiActivity.this.getResources()
						.getDrawable(R.drawable.zanwutupian));
			}
			return convertView;
		}
	}

	/**
	 * Caches the four child views of one hospital_item row.
	 */
	class ViewHolder {
		ImageView img;
		TextView tvTitle;
		TextView tvAddress;
		TextView tvFeature;
	}
}
