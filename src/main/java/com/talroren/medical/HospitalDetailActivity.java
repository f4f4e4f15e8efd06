/*
 * Shows one examination hospital's details. Name, level, address and specialty come from the
 * launching intent and appear at once. initData then requests the detail record by hospitalId and
 * fills in the description, telephone and route map. The header picture shows from the passed
 * address, while a downloadRunnable on the shared executor fetches a full-size image into bit,
 * which the enlarge dialog prefers once it is set. The phone row dials whatever telephone the
 * latest response stored.
 */
package com.talroren.medical;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.application.ZApplication;
import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.Tools;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.HospitalBean;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.codehaus.jackson.type.TypeReference;

/**
 * 体检机构详细信息Activity
 */
public class HospitalDetailActivity extends LBFActivity {

	ImageView img, imgMap;
	TextView tvTitle, tvName, tvFeature, tvAddress, tvHos_desc, tvHos_feature,
			tvPhone;
	RelativeLayout rlPhone;
	String hospitalId;
	String address;
	TextView addresstv, addrtext;
	LinearLayout addresslayout;
	private ExecutorService executorservice;
	/**
	 * Empty until the detail response arrives, so tapping the phone row before then passes an
	 * empty number.
	 */
	String telephone = "";
	/**
	 * Image for the enlarge dialog. It is written by downloadRunnable on a worker thread, or set
	 * to the placeholder bitmap when there is no picture address.
	 */
	Bitmap bit;
	/**
	 * Address from the intent. The header shows it as is, and the full-size address is derived
	 * from it by dropping the five characters before the last slash.
	 */
	private String pictureUrl;
	String hospitalName = "";
	String specialty = "";
	String hospitalLevelName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.detail);
		super.onCreate(savedInstanceState);
		setback();
		hospitalId = getIntent().getStringExtra("hospitalId");
		address = getIntent().getStringExtra("address");
		hospitalName = getIntent().getStringExtra("hospitalName");// 医院名称
		specialty = getIntent().getStringExtra("specialty");// 特色
		hospitalLevelName = getIntent().getStringExtra("hospitalLevelName");// 医院等级
		tvTitle.setText(hospitalName);
		tvName.setText(hospitalLevelName);
		addrtext.setText(address);
		tvFeature.setText("特色：" + specialty);
		tvHos_feature.setText(specialty);
		Util.setTitle(mthis, "体检医院详情", null);
		initData();
	}

	/**
	 * 网络请求获取体检机构详细信息
	 */
	private void initData() {
		String url = UrlUtil.getServiceUrl(mthis,
				R.string.queryHospitalDeailInfo);
		HospitalBean hb = new HospitalBean();
		hb.setHospitalId(hospitalId);
		hb.setToken(Util.getLoginToken(mthis));
		String json = Util.getObjectoJson(hb);
		RequestParams params = new RequestParams();
		params.put("data", json);
		new NetAsync(mthis, url, params, false, NetAsync.LoadingType.PAGELOADING, 0.0, new OnCommentListener() {
			@Override
			public void onGetCommentFail(HttpResult hr, int actionType) {

			}

			@Override
			public void onGetComment(HttpResult hr) {
				// Success requires mark to be "0". A missing mark defaults to "1" and takes the
				// error branch, which shows message, or "1" when message is absent.
				if (hr.getSuccess()) {
					String json = hr.getContent();
					CommonBeanResult br = Util.fromJson(json,
							new TypeReference<CommonBeanResult<HashMap>>() {
							});
					if (br != null) {
						// 获取请求结果
						HashMap map = (HashMap) br.getResult();
						String mark = map.get("mark") == null ? "1" : map
								.get("mark").toString();
						if ("0".equals(mark)) {
							// 详细信息
							map = (HashMap) br.getSingleData();
							String hospitalName = map.get("hospitalName") == null ? ""
									: map.get("hospitalName").toString();// 医院名称
							String hospitalLevelName = map
									.get("hospitalLevelName") == null ? "" : map
									.get("hospitalLevelName").toString();// 医院等级
							String address = map.get("address") == null ? ""
									: map.get("address").toString();// 医院地址
							String specialty = map.get("specialty") == null ? ""
									: map.get("specialty").toString();// 特色
							// Stored in the field so that the phone row's click handler dials this
							// number.
							telephone = map.get("telephone") == null ? ""
									: map.get("telephone").toString();// 电话
							String mapUrl = map.get("mapUrl") == null ? ""
									: map.get("mapUrl").toString();// 线路图地址
							String mainpictureUrl = map.get("mainpictureUrl") == null ? ""
									: map.get("mainpictureUrl").toString();// 图片
							String spec = map.get("spec") == null ? "" : map
									.get("spec").toString();// 体检机构简介
							String traffic = map.get("traffic") == null ? ""
									: map.get("traffic").toString();// 交通指引
							tvHos_desc.setText(spec);
							tvPhone.setText(telephone);
							ImageLoader.getInstance().displayImage(mapUrl,
									imgMap, ZApplication.options);
						} else {
							// 错误信息
							String message = map.get("message") == null ? "1"
									: map.get("message").toString();
							Util.showTip(mthis, message);
						}
					}
				}
			}
		});
	}

	@Override
	public void initAllControlls() {
		// pictureUrl must be non-null here; an empty string selects the placeholder branch.
		pictureUrl = getIntent().getStringExtra("pictureUrl");
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvName = (TextView) findViewById(R.id.tvName);
		tvFeature = (TextView) findViewById(R.id.tvFeature);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvAddress.setVisibility(View.GONE);
		addresstv = (TextView) findViewById(R.id.addresstv);
		addresstv.setVisibility(View.VISIBLE);
		addresslayout = (LinearLayout) findViewById(R.id.addresslayout);
		addresslayout.setVisibility(View.VISIBLE);
		addrtext = (TextView) findViewById(R.id.addrtext);
		tvHos_desc = (TextView) findViewById(R.id.tvHos_desc);
		tvHos_feature = (TextView) findViewById(R.id.tvHos_feature);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		rlPhone = (RelativeLayout) findViewById(R.id.rlPhone);
		rlPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.iscall(mthis, telephone);
			}
		});
		img = (ImageView) findViewById(R.id.img);
		// With a picture, the full-size download starts in the background while the given address
		// is shown in the header at once.
		if (!pictureUrl.equals("")) {
			executorservice = ZApplication.getExecutorServiceInstance();
			executorservice.execute(new downloadRunnable(pictureUrl));
			ImageLoader.getInstance().displayImage(pictureUrl, img, ZApplication.options);
		} else {
			img.setImageDrawable(getResources().getDrawable(R.drawable.zanwutupian));
			// The placeholder also becomes bit, so the enlarge dialog shows it instead of deriving
			// an address from an empty string.
			BitmapDrawable bd=(BitmapDrawable)getResources().getDrawable(R.drawable.zanwutupian);
			bit = bd.getBitmap();
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater l = LayoutInflater.from(mthis);
				View imgEntryView = l.inflate(R.layout.dialog_photo, null);
				final AlertDialog dialog = new AlertDialog.Builder(mthis)
						.create();

				ImageView img = (ImageView) imgEntryView
						.findViewById(R.id.large_image);
				// While bit is still null, for example before the download finishes or when it
				// produced null, the dialog loads the full-size address through ImageLoader
				// instead.
				if (bit == null) {
					// 大图尚未下载完成时，按原图地址加载
					String pic1 = pictureUrl.substring(0,
							pictureUrl.lastIndexOf("/") - 5);
					String pic2 = pictureUrl.substring(
							pictureUrl.lastIndexOf("/"), pictureUrl.length());
					ImageLoader.getInstance().displayImage(pic1 + pic2, img, ZApplication.options);
				} else {
					img.setImageBitmap(bit);
				}
				dialog.setView(imgEntryView); // 自定义dialog
				dialog.show();
				// 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮
				imgEntryView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
						dialog.cancel();
					}
				});
			}
		});
		imgMap = (ImageView) findViewById(R.id.imgMap);
	}

	// 下载图片
	class downloadRunnable implements Runnable {
		private String Url;

		public downloadRunnable(String pictureUrl) {

			String pic1 = pictureUrl.substring(0, pictureUrl.lastIndexOf("/") - 5);
			String pic2 = pictureUrl.substring(pictureUrl.lastIndexOf("/"), pictureUrl.length());
			Url = pic1+pic2;

			Log.i("Url", Url);
		}

		@Override
		public void run() {// 网络访问要在子线程中
			// The result goes straight into the activity's bit field, which the enlarge dialog
			// reads on each click.
			bit = Tools.downloadlargeBitmap(Url);
		}
	}

}
