/*
 * Second registration step: takes a password typed twice for the phone number handed over by
 * RegisterActivity and posts it to the register service. A checkbox gates the OK button by
 * switching its background and clickability. When the reply's mark is "0", the returned user
 * profile and token are written to preferences, islogin is set to true, and
 * RegisterSuccessActivity opens with isEnclosed and cardCount. Any other mark shows the server
 * message and sends the user back to RegisterActivity. The screen finishes in both branches.
 */
package com.lormelin.Medical.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.R;
import com.talroren.medical.bean.RegisterBean;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class PasswordActivity extends LBFActivity{
	EditText et1,et2;
	CheckBox checkbox;
	TextView tv1,tv2;
	ImageView img;
	Button btnOk;
	String phone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.password);
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "注册",null);
		setback(0);
		// This is the phone that RegisterActivity put in the "phone" extra after its code check;
		// getStringExtra gives null if the extra is absent.
		this.phone=getIntent().getStringExtra("phone");
	};
	
	@Override
	public void initAllControlls() {
		et1=(EditText) findViewById(R.id.et1);
		et2=(EditText) findViewById(R.id.et2);
		checkbox=(CheckBox) findViewById(R.id.checkBox1);
		// The listener uses btnOk, which is only assigned a few lines below. This works because
		// the field is read when the box is toggled, not when the listener is created.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					btnOk.setBackground(getResources().getDrawable(R.drawable.btn_nomal));
					btnOk.setClickable(true);
				}else{
					btnOk.setBackground(getResources().getDrawable(R.drawable.btn_gray));
					btnOk.setClickable(false);
				}
			}
		});
		btnOk=(Button) findViewById(R.id.btnOk);
		tv1=(TextView) findViewById(R.id.tv1);
		tv2=(TextView) findViewById(R.id.tv2);
		img=(ImageView) findViewById(R.id.img);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The passwords are not trimmed, so leading or trailing spaces become part of the
				// password and of the equality check. Both values must be non-empty and identical
				// before anything is sent.
				final String pass=et1.getText().toString();
				String passc=et2.getText().toString();
				if("".equals(pass)){
					et1.startAnimation(getAnim());
					Util.showTip(mthis,"请输入密码");
				}else if("".equals(passc)){
					et2.startAnimation(getAnim());
					Util.showTip(mthis,"请输入密码");
				}else if(!pass.equals(passc)){
					Util.showTip(mthis,"两次密码不一致");
				}else{
					String url=UrlUtil.getServiceUrl(mthis, R.string.register);
					RegisterBean rb=new RegisterBean();
					rb.setPlatformNo("100");
					rb.setPassword1(pass);
					rb.setPassword2(passc);
					rb.setPhoneNumber(phone);
					String json=Util.getObjectoJson(rb);
					RequestParams params=new RequestParams();
					params.put("data",json);
					new NetAsync(mthis,url,params,false,NetAsync.LoadingType.SYSTEMLOADING,0,new OnCommentListener(){
						@Override
						public void onGetCommentFail(HttpResult result,int code) {
							
						}
						@Override
						public void onGetComment(HttpResult hr) {
							if(hr.getSuccess()){
								CommonBeanResult<HashMap> mtr = Util.fromJson(hr.getContent(),
										new TypeReference<CommonBeanResult<HashMap>>() {});
								if(mtr!=null){
									HashMap map1 = (HashMap) mtr.getResult();
									// A missing mark becomes "1", so only "0" is treated as
									// success.
									String mark = map1.get("mark")==null?"1":map1.get("mark").toString().trim();
									String message = map1.get("message")==null?"":map1.get("message").toString().trim();
									if("0".equals(mark)){
										// Profile fields come from getSingleData, not getResult.
										// Each missing field is stored as an empty string, except
										// isEnclosed, which defaults to "-1". cardCount is only
										// forwarded as an extra and is not written to preferences.
										HashMap map = (HashMap) mtr.getSingleData();
										String userName = map.get("name")==null?"":map.get("name").toString();
										String phoneNumber=map.get("phoneNumber")==null?"":map.get("phoneNumber").toString();
										String platformId=map.get("platformId")==null?"":map.get("platformId").toString();
										String cardCount=map.get("cardCount")==null?"":map.get("cardCount").toString();
										String pictureUrl=map.get("pictureUrl")==null?"":map.get("pictureUrl").toString();
										String isEnclosed=map.get("isEnclosed")==null?"-1":map.get("isEnclosed").toString();
										String token = map.get("token")==null?"":map.get("token").toString();
										Util.writePreferences(mthis, "username",userName);
										Util.writePreferences(mthis, "userphone", phoneNumber);
										Util.writePreferences(mthis, "userheader", pictureUrl);
										Util.writePreferences(mthis, "platformId", platformId);
										Util.writePreferences(mthis, "islogin", Boolean.valueOf(true));
										Util.writePreferences(mthis, "isEnclosed",isEnclosed);
										Util.writePreferences(mthis, "token",token);
										Intent i=new Intent(mthis,RegisterSuccessActivity.class);
										i.putExtra("isEnclosed",isEnclosed);
										i.putExtra("cardCount", cardCount);
										startActivity(i);
										finish();
									}else{
										Util.showTip(mthis, message);
										Intent intent=new Intent(PasswordActivity.this,RegisterActivity.class);
										startActivity(intent);
										finish();
									}
								}
							}		
						}
					});
					}
				}	
			});
		}
	}
