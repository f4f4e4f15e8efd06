/*
 * Lets a logged-in user bind a card by entering a card number and a password. The checkbox gates
 * the bind button: checking it restores the button's normal background and makes it clickable, and
 * unchecking greys it out. On click, an empty field is rejected with an animation and a tip.
 * Otherwise the inputs, together with the stored login token, phone number and platform id, are
 * serialised into a bean and posted. A reply whose mark is "0" opens bangka_success with the card
 * name and count and closes this screen; any other mark shows the server's message.
 */
package com.talroren.medical;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.bangkaBean;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class Online_bangka extends LBFActivity{
	
	private EditText et1,et2;
	private CheckBox checkbox;
	private Button btn;
	private String isEnclosed ;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so its views already exist when the superclass's
		// onCreate runs.
		setContentView(R.layout.layout_bangka);
		super.onCreate(savedInstanceState); 
		Util.setTitle(mthis, "在线绑卡", null);
		setback();
	}
	@Override
	public void initAllControlls() {
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		checkbox = (CheckBox) findViewById(R.id.checkBox1);
		btn = (Button) findViewById(R.id.btnbangka);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					btn.setBackground(getResources().getDrawable(R.drawable.btn_nomal));
					btn.setClickable(true);
				}else{
					btn.setBackground(getResources().getDrawable(R.drawable.btn_gray));
					btn.setClickable(false);
				}
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are not trimmed, so only a truly empty field is rejected; a field holding
				// only spaces is sent as is.
				final String code = et1.getText().toString();
				final String password = et2.getText().toString();
				if ("".equals(code)) {
					et1.startAnimation(getAnim());
					Util.showTip(mthis, "请输入卡号");
				}else if ("".equals(password)) {
					et2.startAnimation(getAnim());
					Util.showTip(mthis, "请输入密码");
				}else{
					String url = UrlUtil.getServiceUrl(mthis, R.string.activeCard);//激活
					bangkaBean bk = new bangkaBean();
					bk.setToken(Util.getLoginToken(mthis));
					bk.setPhoneNumber(Util.getUserPhone(mthis));
					bk.setPlatformId(Util.getUserPlatformId(mthis));
					bk.setCardNo(code);
					bk.setPassword(password);
					
					// The whole bean travels as one JSON string under the key "data" rather than
					// as separate form fields.
					String data = Util.getObjectoJson(bk);
					RequestParams rp = new RequestParams();
					rp.put("data", data);
					new NetAsync(mthis, url, rp, false, NetAsync.LoadingType.PAGELOADING, 0, new OnCommentListener() {
						@Override
						public void onGetCommentFail(HttpResult hr, int statusCode) {
						}
						
						@Override
						public void onGetComment(HttpResult hr) {
							if (hr.getSuccess()) {
								String mark , message;
								CommonBeanResult<HashMap> mtr = Util.fromJson(hr.getContent(), new TypeReference<CommonBeanResult<HashMap>>() {});
								// If mtr is null nothing further happens and the user sees no tip.
								if (mtr!=null) {
									HashMap map = (HashMap) mtr.getResult();
									// A missing mark defaults to "1", so only an explicit "0"
									// counts as success; for example, a reply with neither mark
									// nor message ends in an empty tip.
									if (map.get("mark")==null) {
										mark ="1";
									}else{
										mark = map.get("mark").toString().trim();
									}
									
									if (map.get("message")==null) {
										message ="";
									}else{
										message = map.get("message").toString().trim();
									}
									if ("0".equals(mark)) {//表示成功
										// On success the card details come from the single-data
										// object, not from the result map, and missing fields
										// become empty strings before they are passed on as
										// extras.
										HashMap maps = (HashMap) mtr.getSingleData();
										String cardname , cardcount ;
										if (maps.get("cardName")==null) {
											cardname = "";
										}else{
											cardname = maps.get("cardName").toString().trim();
										}
										
										if (maps.get("cardCount")==null) {
											cardcount = "";
										}else{
											cardcount = maps.get("cardCount").toString().trim();
										}
										
										Intent i = new Intent(Online_bangka.this, bangka_success.class);
										i.putExtra("cardName", cardname);
										i.putExtra("cardCount", cardcount);
										startActivity(i);
										// finish removes this form from the back stack, so
										// pressing back on the success screen does not return
										// here.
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
		
	}

}
