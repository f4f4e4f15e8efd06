/*
 * Shows a doctor's profile screen: the doctor id from the launching intent is posted to the detail
 * service, and the reply's fields fill the text views. The picture URL from the intent is shown
 * through ImageLoader while a background task downloads a larger version into bit. Tapping the
 * image opens a dialog showing bit if it has been set, or else loads the larger URL directly. With
 * an empty picture URL, a bundled placeholder is used both in the view and in the dialog.
 */
package com.talroren.medical;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.talroren.medical.bean.DoctorBean;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.codehaus.jackson.type.TypeReference;

public class DoctorDetailActivity extends LBFActivity
{
	TextView		tvTitle;
	TextView		tvName;
	TextView		tvFeature;
	TextView		tvAddress;
	TextView		tvHos_desc;
	TextView		tvHos_feature;
	ImageView		img;
	/**
	 * Written by downloadRunnable on an executor thread, or by initAllControlls with the
	 * placeholder's bitmap; it stays null while the download is pending and also if the download
	 * gives nothing.
	 */
	Bitmap bit;
	private String	pictureUrl;
	String doctorId;
	private ExecutorService			executorservice;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.doctor_detail);
		super.onCreate(savedInstanceState);

		setback();
		// Read after super.onCreate and before initData, which places it in the request bean.
		doctorId = getIntent().getStringExtra("doctorId");
		Util.setTitle(mthis, "医师简介", null);

		initData();

	}

	private void initData()
	{
		String url = UrlUtil.getServiceUrl(mthis, R.string.doctorInfoDetail);
		DoctorBean db = new DoctorBean();
		db.setDoctorId(doctorId);
		db.setToken(Util.getLoginToken(mthis));
		String json = Util.getObjectoJson(db);
		RequestParams params = new RequestParams();
		params.put("data", json);
		new NetAsync(mthis, url, params, false, NetAsync.LoadingType.PAGELOADING, 0.0, new OnCommentListener()
		{

			public void onGetCommentFail(HttpResult result, int errorCode)
			{

			}

			public void onGetComment(HttpResult hr)
			{
				if (hr.getSuccess())
				{
					String json = hr.getContent();
					CommonBeanResult br = Util.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
					if (br != null)
					{
						HashMap map = (HashMap) br.getResult();
						String mark = "";
						// Unlike ConsultExpertActivity, mark is not trimmed here, so " 0 " counts
						// as failure; a missing mark becomes "1".
						if (map.get("mark") == null)
							mark = "1";
						else
							mark = map.get("mark").toString();
						if ("0".equals(mark))
						{
							// Doctor fields come from getSingleData(), while mark and message come
							// from getResult().
							map = (HashMap) br.getSingleData();
							String doctorNo = "";
							if (map.get("doctorNo") == null)
								doctorNo = "";
							else
								doctorNo = map.get("doctorNo").toString();
							String doctorName = "";
							if (map.get("doctorName") == null)
								doctorName = "";
							else
								doctorName = map.get("doctorName").toString();
							String title = "";
							if (map.get("title") == null)
								title = "";
							else
								title = map.get("title").toString();
							String special = "";
							if (map.get("special") == null)
								special = "";
							else
								special = map.get("special").toString();
							String hospitalOfficeName = "";
							if (map.get("hospitalOfficeName") == null)
								hospitalOfficeName = "";
							else
								hospitalOfficeName = map.get("hospitalOfficeName").toString();
							String doctordesc = "";
							if (map.get("doctordesc") == null)
								doctordesc = "";
							else
								doctordesc = map.get("doctordesc").toString();
							String hospitalName = "";
							if (map.get("hospitalName") == null)
								hospitalName = "";
							else
								hospitalName = map.get("hospitalName").toString();

							// The specialty text appears twice: once with the "擅长: " prefix in
							// tvAddress and once bare in tvHos_desc.
							tvTitle.setText(doctorName + "  " + title);
							tvAddress.setText("擅长: " + special);
							tvFeature.setText(hospitalName + "   " +hospitalOfficeName);
							tvHos_desc.setText(special);
							tvHos_feature.setText(doctordesc);
						} 
						else
						{
							String tip = "";
							if (map.get("message") == null)
								tip = "1";
							else
								tip = map.get("message").toString();
							Util.showTip(mthis, tip);
						}
					}
				}
			}
		});

	}

	@Override
	public void initAllControlls()
	{
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvName = (TextView) findViewById(R.id.tvName);
		tvFeature = (TextView) findViewById(R.id.tvFeature);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvHos_desc = (TextView) findViewById(R.id.tvHos_desc);
		tvHos_feature = (TextView) findViewById(R.id.tvHos_feature);
		img = (ImageView) findViewById(R.id.img);
		// The "pictureUrl" extra must be present, since equals is called on it; an empty string
		// selects the placeholder path.
		pictureUrl = getIntent().getExtras().getString("pictureUrl");
		if (!pictureUrl.equals(""))
		{
			executorservice=ZApplication.getExecutorServiceInstance();
    		// The thumbnail URL goes straight into the view while the executor fetches the larger
    		// image for the dialog.
    		executorservice.execute(new downloadRunnable(pictureUrl));//下载大图
			ImageLoader.getInstance().displayImage(pictureUrl, img, ZApplication.options);
		} 
		else
		{
			img.setImageDrawable(getResources().getDrawable(R.drawable.zanwutupian));
			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.zanwutupian);
			// Setting bit here means a tap shows the placeholder and never reaches the
			// URL-deriving branch, which would fail on an empty URL.
			bit = bd.getBitmap();
		}
		img.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				View imgEntryView = LayoutInflater.from(mthis).inflate(R.layout.dialog_photo, null);
				final AlertDialog dialog = new AlertDialog.Builder(mthis).create();
				ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
				// While bit is null, the dialog loads the larger URL, derived the same way as in
				// downloadRunnable.
				if (bit == null)
				{
					String start = pictureUrl.substring(0,pictureUrl.lastIndexOf("/")-5);
		    		String end = pictureUrl.substring(pictureUrl.lastIndexOf("/"),pictureUrl.length());
					ImageLoader.getInstance().displayImage(start + end, img,ZApplication.options);
		    	} 
				else
					img.setImageBitmap(bit);
				 dialog.setView(imgEntryView);
				 dialog.show();
				// 点击布局让对话框消失
				imgEntryView.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View paramView)
					{
						
						dialog.cancel();
					}
				});
			}
		});
	}
	
	/**
	 * Builds the larger-image URL in its constructor, so a URL whose last '/' comes before index 5
	 * throws StringIndexOutOfBoundsException there, on the UI thread. run only assigns the
	 * download result to bit.
	 */
	class downloadRunnable implements Runnable
	{

		private String Url;
		public downloadRunnable(String pictureUrl) {
			super();
			// Drops the five characters just before the last '/': for "a/bsmall/c.jpg" the last
			// '/' is at 8, so start is "a/b" and end is "/c.jpg", giving "a/b/c.jpg".
			String start = pictureUrl.substring(0,pictureUrl.lastIndexOf("/")-5);
    		String end = pictureUrl.substring(pictureUrl.lastIndexOf("/"),pictureUrl.length());
    		Url=start + end;
		}

		@Override
		public void run() 
		{
			bit=Tools.downloadlargeBitmap(Url);				
		}
		
	}
}
