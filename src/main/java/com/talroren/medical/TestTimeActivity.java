/*
 * Lets the user choose an exam date at one hospital and passes the choice on to the booking form.
 * Hospital details arrive as intent extras; initData loads the hospital picture and posts the
 * hospital id to the queryHospitalTimeInfo service, whose list of date rows fills a list through
 * TestAdapter. Tapping a row records its date and scheme id if the row's isActive is "0". It also
 * stores the row's position in flag, which getView uses to draw the checked radio icon. The
 * confirm button writes the choice into AppointmentTestActivity's static testBean and
 * showInfoBean, opens that screen and closes this one. Tapping the header opens
 * HospitalDetailActivity with the same hospital values.
 */
package com.talroren.medical;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.application.ZApplication;
import com.framework.baseactivity.LBFActivity;
import com.framework.controlls.NoScrollListView;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.HospitalBean;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class TestTimeActivity extends LBFActivity {

	ImageView img;
	TextView tvTitle, tvName, tvFeature, tvAddress,tvnull;
	NoScrollListView listView;
	Button btnOk;
	/**
	 * Holds the HashMap rows from the service reply; each row is read for workDate, isActive,
	 * activeDesc and hospitalSchemeId.
	 */
	List list;
	BaseAdapter adapter;
	RelativeLayout rlone;

	/**
	 * ID is the value sent to the time query as the hospital id, while hospitalId is what gets
	 * forwarded to other screens.
	 */
	String ID = "";
	String hospitalId = "";
	String address;
	String cityName;
	String countryName;
	String hospitalName = "";
	String specialty = "";
	String hospitalLevelName = "";
	String time = "";
	/**
	 * An empty hospitalSchemeId means no date has been chosen yet; the confirm button checks for
	 * this.
	 */
	private String hospitalSchemeId = "";
	private String pictureUrl;
	/**
	 * Selected row position as a string, or empty when nothing is selected.
	 */
	private String flag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.test_time);
		super.onCreate(savedInstanceState);

		setback();

		// The views filled below and pictureUrl read by initData must already be assigned by
		// initAllControlls before this point.
		ID = getIntent().getStringExtra("ID");
		hospitalId = getIntent().getStringExtra("hospitalId");
		address = getIntent().getStringExtra("address");
		cityName = getIntent().getStringExtra("cityName");
		countryName = getIntent().getStringExtra("countryName");
		hospitalName = getIntent().getStringExtra("hospitalName");
		specialty = getIntent().getStringExtra("specialty");
		hospitalLevelName = getIntent().getStringExtra("hospitalLevelName");
		tvTitle.setText(hospitalName);
		tvName.setText(hospitalLevelName);
		tvFeature.setText("特色：" + specialty);
		tvAddress.setText(address);
		Util.setTitle(mthis, "选择体检时间", null);
		// The list starts empty, so the adapter reports zero rows until the service reply replaces
		// it.
		list = new ArrayList();

		adapter = new TestAdapter();
		initData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For a row {isActive:"0", workDate:"D", hospitalSchemeId:"S"} at position 2, time
				// becomes "D", hospitalSchemeId "S" and flag "2". Any other isActive, including a
				// missing one, only shows a tip and keeps the earlier choice.
				HashMap map = (HashMap) list.get(position);
				String isActive = "";
				if (map.get("isActive") == null) {
					isActive = "";
				} else {
					isActive = map.get("isActive").toString();
				}
				if ("0".equals(isActive)) {
					time = map.get("workDate") == null ? "" : map.get("workDate").toString();
					hospitalSchemeId = map.get("hospitalSchemeId") == null ? "" : map.get("hospitalSchemeId").toString();
					flag = String.valueOf(position);
				} else {
					Util.showTip(mthis, "不可预约");
				}

				// The redraw moves the checked radio icon to the row that flag now names.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initData() {
		// With no picture URL, a bundled placeholder drawable is shown instead.
		if (!pictureUrl.equals("")) {
			ImageLoader.getInstance().displayImage(pictureUrl, img, ZApplication.options);
		} else {
			img.setImageDrawable(getResources().getDrawable(R.drawable.zanwutupian));
		}
		String url = UrlUtil.getServiceUrl(mthis, R.string.queryHospitalTimeInfo);
		HospitalBean hb = new HospitalBean();
		hb.setHospitalId(ID);
		hb.setToken(Util.getLoginToken(mthis));
		// The request body is the HospitalBean serialised to JSON and sent as the single "data"
		// parameter.
		String json = Util.getObjectoJson(hb);
		RequestParams params = new RequestParams();
		params.put("data", json);
		// A failed request is silently ignored; the list simply stays empty.
		new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING, 0.0, new OnCommentListener() {

			@Override
			public void onGetCommentFail(HttpResult result, int errorCode) {
			}

			@Override
			@SuppressLint("NewApi")
			public void onGetComment(HttpResult hr) {
				if (hr.getSuccess()) {
					String json = hr.getContent();
					CommonBeanResult br = Util.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
					});
					if (br != null) {
						HashMap map = (HashMap) br.getResult();
						String mark = "";
						// A missing mark defaults to "1", which falls into the error branch below.
						if (map.get("mark") == null) {
							mark = "1";
						} else {
							mark = map.get("mark").toString();
						}
						String str = "";
						if (map.get("message") == null) {
							str = "";
						} else {
							str = map.get("message").toString();
						}
						// With no clinic schedule, the empty-state text appears and the confirm
						// button is greyed and made unclickable. Because the message is not "成功",
						// the else branch below also shows that message as a tip.
						if ("0".equals(mark) && str.equals("暂无门诊安排")) {
							tvnull.setVisibility(View.VISIBLE);
							btnOk.setBackground(getResources().getDrawable(R.drawable.btn_gray));
							btnOk.setClickable(false);
						}
						if ("0".equals(mark) && str.equals("成功")) {
							// The reply's list data replaces the empty list, and the adapter is
							// attached only now.
							list = br.getListData();
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							// The tip falls back to "1" when the reply has no message.
							String s = "1";
							if (map.get("message") == null) {
								s = "1";
							} else {
								s = map.get("message").toString();
							}
							Util.showTip(mthis, s);
						}
					}
				}
			}
		});

	}

	@Override
	public void initAllControlls() {

		rlone = (RelativeLayout) findViewById(R.id.rlone);
		rlone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mthis, HospitalDetailActivity.class);
				i.putExtra("hospitalId", hospitalId);
				i.putExtra("address", address);
				i.putExtra("hospitalName", hospitalName);
				i.putExtra("specialty", specialty);
				i.putExtra("hospitalLevelName", hospitalLevelName);
				i.putExtra("pictureUrl", pictureUrl);
				startActivity(i);
			}
		});
		img = (ImageView) findViewById(R.id.img);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvName = (TextView) findViewById(R.id.tvName);
		tvFeature = (TextView) findViewById(R.id.tvFeature);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvnull = (TextView) findViewById(R.id.tvnull);
		listView = (NoScrollListView) findViewById(R.id.listView);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Choosing a date requires a selectable row to have been tapped, which is the only
				// place hospitalSchemeId is set.
				if ("".equals(hospitalSchemeId)) {
					Util.showTip(mthis, "请选择体检时间");
				} else {
					// The choice travels through AppointmentTestActivity's static beans rather
					// than intent extras, so those beans must already exist.
					AppointmentTestActivity.testBean.setHospitalId(hospitalId);
					AppointmentTestActivity.testBean.setHospitalSchemeId(hospitalSchemeId);

					AppointmentTestActivity.showInfoBean.setHospitalName(hospitalName);
					AppointmentTestActivity.showInfoBean.setWorkTime(time);
					AppointmentTestActivity.showInfoBean.setCityName(cityName);
					AppointmentTestActivity.showInfoBean.setCountryName(countryName);
					Intent i = new Intent(mthis, AppointmentTestActivity.class);
					startActivity(i);
					// Finishing here means going back from the booking form does not return to
					// this date picker.
					finish();
				}
			}
		});
		// pictureUrl is read here so that initData, called later from onCreate, can use it.
		pictureUrl = getIntent().getStringExtra("pictureUrl");
	}

	class TestAdapter extends BaseAdapter {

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
			// Every row reports id 0; selection is tracked by position through flag instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.test_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.tv_full = (TextView) convertView.findViewById(R.id.tv_full);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap map = (HashMap) list.get(position);
			String workTime = "";
			if (map.get("workDate") == null) {
				workTime = "";
			} else {
				workTime = map.get("workDate").toString();
			}
			String isActive = "";
			if (map.get("isActive") == null) {
				isActive = "";
			} else {
				isActive = map.get("isActive").toString();
			}
			String activeDesc = "";
			if (map.get("activeDesc") == null) {
				activeDesc = "";
			} else {
				activeDesc = map.get("activeDesc").toString();
			}
			// Only the row whose position equals flag gets the checked icon; all others, or every
			// row when flag is empty, get the unchecked one.
			if(!"".equals(flag)){
				if (flag.equals(String.valueOf(position))) {
					holder.img.setBackgroundResource(R.drawable.radio_gouxuan_active);
				} else {
					holder.img.setBackgroundResource(R.drawable.radio_gouxuan_normal);
				}
			}else{
				holder.img.setBackgroundResource(R.drawable.radio_gouxuan_normal);
			}
			
			// Selectable rows show the radio icon, while others hide it (keeping its space) and
			// show the full label instead.
			if ("0".equals(isActive)) {
				holder.img.setVisibility(View.VISIBLE);
				holder.tv_full.setVisibility(View.GONE);
			} else {
				holder.img.setVisibility(View.INVISIBLE);
				holder.tv_full.setVisibility(View.VISIBLE);
			}
			holder.tv.setText(workTime);
			return convertView;
		}
	}

	/**
	 * Caches a row's views in the convertView tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView img;
		TextView tv, tv_full;
	}
}
