/*
 * First registration step: the user enters a phone number, a picture code shown in an image loaded
 * from the verifyCode url, and an SMS code. btnMa sends the phone and picture code to queryCaptcha
 * to request the SMS, and it starts a 60-second countdown that locks the button. btnNext sends the
 * phone and SMS code to captchaChe; when the reply's mark is "0", it opens PasswordActivity with
 * the phone and finishes. The countdown is started by btnMa's handler and cancelled in onDestroy.
 */
package com.lormelin.Medical.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.application.ZApplication;
import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.R;
import com.talroren.medical.bean.CodeBean;
import com.talroren.medical.bean.YanBean;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class RegisterActivity extends LBFActivity {
	EditText et1, et2, et3;
	ImageView image;
	TextView tv;
	Button btnMa, btnNext;
	Bitmap btp;
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register);
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "注册",null);
		setback();
		// The url field keeps the picture-code address so the image click handler can reload from
		// it. The local url variables inside the click handlers shadow this field.
		url = UrlUtil.getServiceUrl(mthis, R.string.verifyCode);
		ImageLoader.getInstance().displayImage(url, image, ZApplication.options1);
		
	};

	@Override
	public void initAllControlls() {
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		image = (ImageView) findViewById(R.id.image);
		tv = (TextView) findViewById(R.id.tv);
		btnMa = (Button) findViewById(R.id.btn);
		btnNext = (Button) findViewById(R.id.btnNext);
		// Tapping the picture reloads it from the same verifyCode address with the same display
		// options.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().displayImage(url, image, ZApplication.options1);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// et1 is the phone, et2 the picture code and et3 the SMS code. All three must be
				// filled, but only the phone and et3 are sent here. The phone is trimmed, as it is
				// for the SMS request.
				final String p = et1.getText().toString().trim();
				// Unlike the phone, the two codes are not trimmed before the blank checks.
				String yan = et3.getText().toString();
				String code = et2.getText().toString();
				if ("".equals(p)) {
					et1.startAnimation(getAnim());
					Util.showTip(mthis, "请输入电话");
				} else if ("".equals(code)) {
					et2.startAnimation(getAnim());
					Util.showTip(mthis, "请输入验证码");
				} else if ("".equals(yan)) {
					et3.startAnimation(getAnim());
					Util.showTip(mthis, "请输入验证码");
				}else {
					String url = UrlUtil.getServiceUrl(mthis, R.string.captchaChe);
					CodeBean cb = new CodeBean();
					cb.setCaptcha(yan);
					cb.setPhoneNumber(p);
					cb.setPlatformNo("100");
					String json = Util.getObjectoJson(cb);
					RequestParams params = new RequestParams();
					params.put("data", json);
					new NetAsync(mthis, url, params, false, NetAsync.LoadingType.PAGELOADING, 0,
							new OnCommentListener() {

								@Override
								public void onGetCommentFail(HttpResult result,
										int code) {
								}

								@Override
								public void onGetComment(HttpResult hr) {
									if (hr.getSuccess()) {
										CommonBeanResult<HashMap> mtr = Util.fromJson(hr.getContent(),
												new TypeReference<CommonBeanResult<HashMap>>() {});
										if(mtr!=null){
											HashMap map = (HashMap) mtr.getResult();
											// A missing mark is read as "1", so only "0" moves on.
											// On any other mark the server message is shown and
											// the user stays here to retry.
											String mark = map.get("mark")==null?"1":map.get("mark").toString().trim();
											String message = map.get("message")==null?"":map.get("message").toString().trim();
											if("0".equals(mark)){
												Intent i = new Intent(mthis,
														PasswordActivity.class);
												// p is final so the anonymous listener can capture
												// it; PasswordActivity reads it back as the "phone"
												// extra.
												i.putExtra("phone", p);
												startActivity(i);
												finish();
											}else{
												Util.showTip(mthis, message);
											}
										}
									}
								}
							});
				}
			}
		});
		btnMa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String et = et1.getText().toString().trim();
				String code = et2.getText().toString().trim();
				if ("".equals(et)) {
					et1.startAnimation(getAnim());
				} else if ("".equals(code)) {
					et2.startAnimation(getAnim());
				} else {
					String url = UrlUtil.getServiceUrl(mthis,
							R.string.queryCaptcha);
					YanBean yb = new YanBean();
					yb.setBizVerifyCodeType("1");
					yb.setPlatformNo("100");
					yb.setPhoneNumber(et);
					yb.setCode(code);
					String json = Util.getObjectoJson(yb);
					RequestParams params = new RequestParams();
					params.put("data", json);
					// The countdown starts as the request is sent, before any reply arrives, so
					// the button stays locked for 60 seconds even if the request fails.
					timer.start();
					new NetAsync(mthis, url, params, false, NetAsync.LoadingType.PAGELOADING,
							0, new OnCommentListener() {

								@Override
								public void onGetCommentFail(HttpResult result,
										int code) {

								}

								@Override
								public void onGetComment(HttpResult hr) {
									if (hr.getSuccess()) {
										CommonBeanResult<HashMap> mtr = Util.fromJson(hr.getContent(),
												new TypeReference<CommonBeanResult<HashMap>>() {});
										if(mtr!=null){
											HashMap map = (HashMap) mtr.getResult();
											String mark = map.get("mark")==null?"1":map.get("mark").toString().trim();
											// Only a "0" mark updates the hint text; any other
											// outcome gives no message here.
											if ("0".equals(mark)) {
												tv.setText("短信验证码已发送至您的手机，请注意查收");
											}
										}
									}
								}
							});
				}
			}
		});

	}

	/**
	 * Ticks every 1000 ms over 60000 ms. Each tick disables btnMa, greys it and shows the
	 * remaining whole seconds: with 42800 ms left, 42800 / 1000 = 42, giving "重新发送(42)". The text
	 * is then rewrapped in a red span over its full length and shrunk to size 14.
	 */
	@SuppressLint("NewApi")
	public CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			btnMa.setClickable(false);
			btnMa.setBackground(getResources().getDrawable(R.drawable.btn_gray));
			btnMa.setText("重新发送("+millisUntilFinished / 1000+")");
			Spannable span = new SpannableString(btnMa.getText().toString());  
			span.setSpan(new ForegroundColorSpan(Color.RED), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
			btnMa.setText(span);
			btnMa.setTextSize(14);
		}

		@Override
		public void onFinish() {
			// Restores the button's label, text size 16, normal background and clickability so a
			// new code can be requested.
			btnMa.setText("重新发送");
			btnMa.setTextSize(16);
			btnMa.setBackground(getResources().getDrawable(R.drawable.btn_nomal));
			btnMa.setClickable(true);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from touching btnMa after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

}
