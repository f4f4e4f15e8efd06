/*
 * Lets the user pick one outpatient slot for a doctor and passes that pick to the appointment
 * screen. The doctor's details arrive as intent extras and fill the header. A request keyed by the
 * doctor id then loads the slot rows, each a HashMap, into the shared list that TestAdapter draws.
 * Tapping a row writes a "selected" flag into the maps and stores the slot's clinic, date and
 * scheme id in fields. The confirm button copies those fields into the static
 * AppointmentYiActivity.yiBean and opens that screen.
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
import com.talroren.medical.bean.DoctorBean;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class YiTimeActivity extends LBFActivity {

	/**
	 * Filled from the "doctorId" extra in initAllControlls and sent in the schedule request.
	 */
	String doctorId = "";// doctorId	医生id
	String title;// title	职务
	String special;// special	专长
	String hospitalNo;// hospitalNo  医院编号
	String cityNo;// cityNo  城市编号
	String countryNo;// countryNo  国家编号

	ImageView img;
	TextView tvTitle, tvName, tvFeature, tvAddress,tvnull;
	NoScrollListView listView;

	/**
	 * Rows of the slot list, each a HashMap from the server plus a "selected" flag this screen
	 * adds. It starts empty and is replaced as a whole by the request result. TestAdapter reads
	 * this field on every call, so it sees the new list without being recreated.
	 */
	List list;// 列表选择数据
	BaseAdapter adapter;
	RelativeLayout rlone;

	String hospitalOfficeName, hospitalOfficeNo, clinicName, workDate = "", hospitalShortName,
			countryName, cityName, doctorName;
	/**
	 * Stays empty until a bookable row is tapped, and the confirm button will not go on while it
	 * is empty.
	 */
	String doctorSchemeId = "";// 随访医生计划ID(门诊安排id)
	Button btnOk;
	private String pictureUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.test_time);
		super.onCreate(savedInstanceState);
		setback();
		Util.setTitle(mthis, "选择就医时间", null);
		list = new ArrayList();
		list.clear();
		adapter = new TestAdapter();

		initData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Walks every row so that only the tapped row can hold "selected" = "1". For
				// example, with three rows and a tap on row 1 whose isActive is "0", row 1 becomes
				// "1" and rows 0 and 2 become "0". A tap on a row whose isActive is anything else
				// leaves that row as it is but still resets all the others.
				for (int i = 0; i < list.size(); i++) {
					HashMap map = (HashMap) list.get(i);
					if (i == position) {
						String isActive = map.get("isActive") == null ? ""
								: map.get("isActive").toString();
						// Only "0" counts as bookable; a missing isActive reads as "" and is
						// refused.
						if ("0".equals(isActive)) {
							clinicName = map.get("clinicName") == null ? ""
									: map.get("clinicName").toString();
							workDate = map.get("doctorWorkDate") == null ? ""
									: map.get("doctorWorkDate").toString();
							doctorSchemeId = map.get("doctorSchemeId") == null ? ""
									: map.get("doctorSchemeId").toString();
							map.put("selected", "1");
						}else{
							// The earlier pick is cleared below, so it is not booked either.
							doctorSchemeId = "";
							Util.showTip(mthis, "不可预约");
						}
					} else {
						map.put("selected", "0");
					}
				}
				// Redraws the rows so the radio images follow the new flags.
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Sends the doctor id and login token as one JSON string under the "data" parameter and fills
	 * the slot list from the reply. It reads doctorId and uses listView, tvnull and btnOk, which
	 * are all set in initAllControlls, so that method must have run first.
	 */
	private void initData() {
		String url = UrlUtil.getServiceUrl(mthis, R.string.doctorOutpatientList);

		DoctorBean db = new DoctorBean();
		db.setDoctorId(doctorId);
		db.setToken(Util.getLoginToken(mthis));
		String json = Util.getObjectoJson(db);
		RequestParams params = new RequestParams();
		params.put("data", json);
		new NetAsync(mthis, url, params, false,
				NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {
					// A failed request is ignored, which leaves the list empty and the button as
					// it was.
					@Override
					public void onGetCommentFail(HttpResult result, int code) {

					}

					@SuppressLint("NewApi")
					@Override
					public void onGetComment(HttpResult hr) {
						if (hr.getSuccess()) {
							String json = hr.getContent();
							CommonBeanResult br = Util.fromJson(json,
									new TypeReference<CommonBeanResult<HashMap>>() {
									});
							if (br != null) {
								HashMap map = (HashMap) br.getResult();
								// A missing mark reads as "1", so neither of the two cases below
								// is taken.
								String mark = map.get("mark") == null ? "1"
										: map.get("mark").toString();
								String str = map.get("message") == null ? ""
										: map.get("message").toString();
								// With no schedule, the empty-state text shows and the button is
								// greyed and made unclickable. Because this message is not "成功",
								// the else branch below also shows it as a tip.
								if ("0".equals(mark)&& str.equals("暂无门诊安排")) {
									tvnull.setVisibility(View.VISIBLE);
									btnOk.setBackground(getResources().getDrawable(R.drawable.btn_gray));
									btnOk.setClickable(false);
								}
								if ("0".equals(mark)&& str.equals("成功")) {

									// The doctor's record comes from the single-data part of the
									// reply and overwrites special and hospitalOfficeName from the
									// extras. The header text already set from the extras is not
									// redrawn.
									map = (HashMap) br.getSingleData();

									hospitalOfficeNo = map.get(
											"hospitalOfficeNo") == null ? ""
											: map.get("hospitalOfficeNo")
													.toString();
									hospitalNo = map.get("hospitalNo") == null ? ""
											: map.get("hospitalNo").toString();
									special = map.get("special") == null ? ""
											: map.get("special").toString();
									hospitalOfficeName = map
											.get("hospitalOfficeName") == null ? ""
											: map.get("hospitalOfficeName")
													.toString();

									// The adapter is attached only once the rows are in place, so
									// the list stays blank until a successful reply arrives.
									list = br.getListData();

									listView.setAdapter(adapter);
								} else {
									// Any other reply shows its message, or "1" when it has none.
									String s = map.get("message") == null ? "1"
											: map.get("message").toString();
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
				Intent i = new Intent(mthis, DoctorDetailActivity.class);
				i.putExtra("doctorId", doctorId);
				i.putExtra("pictureUrl", pictureUrl);
				startActivity(i);
			}
		});

		img = (ImageView) findViewById(R.id.img);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvName = (TextView) findViewById(R.id.tvName);
		tvFeature = (TextView) findViewById(R.id.tvFeature);
		tvAddress = (TextView) findViewById(R.id.tvAddress);

		// These reads expect getExtras() to be present. pictureUrl is compared with "" further
		// down.
		doctorId = this.getIntent().getExtras().getString("doctorId");
		doctorName = getIntent().getExtras().getString("doctorName");
		title = getIntent().getExtras().getString("title");
		special = getIntent().getExtras().getString("special");
		hospitalShortName = getIntent().getExtras().getString(
				"hospitalShortName");
		hospitalOfficeName = getIntent().getExtras().getString(
				"hospitalOfficeName");
		countryName = getIntent().getExtras().getString("countryName");
		cityName = getIntent().getExtras().getString("cityName");
		pictureUrl = getIntent().getExtras().getString("pictureUrl");
		tvTitle.setText(doctorName + "  " + title);
		tvFeature.setText(hospitalShortName + "   " + hospitalOfficeName);
		tvAddress.setText("擅长: " + special);
		listView = (NoScrollListView) findViewById(R.id.listView);
		tvnull = (TextView) findViewById(R.id.tvnull);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!doctorSchemeId.equals("")) {
					// The pick travels to AppointmentYiActivity through its static bean, not
					// through intent extras, so the bean is filled before that activity starts.
					AppointmentYiActivity.yiBean.setDoctorId(doctorId);
					AppointmentYiActivity.yiBean.setDoctorName(doctorName);
					AppointmentYiActivity.yiBean.setCountryName(countryName);
					AppointmentYiActivity.yiBean.setCityName(cityName);
					AppointmentYiActivity.yiBean
							.setHospitalName(hospitalShortName);
					AppointmentYiActivity.yiBean
							.setHospitalOfficeName(hospitalOfficeName);
					AppointmentYiActivity.yiBean.setclinicName(clinicName);
					AppointmentYiActivity.yiBean.setTitle(title);
					AppointmentYiActivity.yiBean
							.setDoctorSchemeId(doctorSchemeId);// 随访医生计划ID(门诊安排id)
					AppointmentYiActivity.yiBean.setWorkDate(workDate);// 就诊时间
					
					// Strips the selection flags from the row maps, so every row draws as
					// unselected if these maps are shown again.
					for(int i=0;i<list.size();i++){
						HashMap map = (HashMap) list.get(i);
						map.remove("selected");
					}

					Intent i = new Intent(mthis, AppointmentYiActivity.class);

					startActivity(i);
					// This screen closes, so going back from the booking screen does not return
					// here.
					finish();
				} else {
					Util.showTip(mthis, "请选择就诊时间");
				}
			}
		});
		// An empty URL shows the placeholder picture instead of going through the image loader.
		if (!pictureUrl.equals("")){
			ImageLoader.getInstance().displayImage(pictureUrl, img, ZApplication.options);
		}else{
			img.setImageDrawable(getResources().getDrawable(R.drawable.zanwutupian));
		}
	}

	/**
	 * Draws one yi_item row per map in list and recycles row views through ViewHolder.
	 */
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
			// Every row reports id 0; the click handler works by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.yi_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.tv_full = (TextView) convertView.findViewById(R.id.tv_full);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap map = (HashMap) list.get(position);
			String workTime = map.get("doctorWorkDate") == null ? "" : map.get(
					"doctorWorkDate").toString();
			String clinicName = map.get("clinicName") == null ? "" : map.get(
					"clinicName").toString();
			String clinicPrice = map.get("clinicPrice") == null ? ""
					: map.get("clinicPrice").toString();
			String isActive = map.get("isActive") == null ? ""
					: map.get("isActive").toString();
			// 无价格或价格为0时以医院挂牌为准
			if(clinicPrice.equals("") || Double.parseDouble(clinicPrice) == 0.0){
				// Example: "" or "0.00" lead here, while "15" takes the else branch and shows
				// "挂号费:15元".
				clinicPrice = "挂号费:以医院挂牌为准";
			}else{
				clinicPrice =  "挂号费:"+clinicPrice+"元";
			}

			// A row that was never tapped has no flag and draws as unselected.
			String selected = map.get("selected") == null ? "0" : map.get(
					"selected").toString();
			if ("0".equals(selected)) {
				holder.img
						.setBackgroundResource(R.drawable.radio_gouxuan_normal);
			} else {
				holder.img
						.setBackgroundResource(R.drawable.radio_gouxuan_active);
			}
			// Rows that are not bookable hide the radio and show tv_full; a recycled row that is
			// bookable gets them back.
			if(!"0".equals(isActive)){
				holder.img.setVisibility(View.INVISIBLE);
				holder.tv_full.setVisibility(View.VISIBLE);
			}else{
				holder.img.setVisibility(View.VISIBLE);
				holder.tv_full.setVisibility(View.GONE);
			}

			holder.tv.setText(workTime);
			holder.tv2.setText(clinicName + "    " + clinicPrice);

			return convertView;
		}

	}

	/**
	 * Keeps a row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView img;
		TextView tv, tv2,tv_full;
	}
}
