/*
 * Lets the logged-in account fill in and save a contact's details: name, phone, relation, ID type
 * and number, and medical insurance number. Binding the views also fires a profile query for the
 * account. If the account has never saved here, the answer prefills the form with the account's
 * own data. The relation and ID-type rows open pickers that store the chosen id in relationStr and
 * idType. Saving checks the required fields and posts the form. When the server marks success, the
 * activity stores a per-account flag and finishes with result code 4.
 */
package com.talroren.medical;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.CompleteUserInfoReqBean;
import com.talroren.medical.bean.PersonalInfoReqBean;
import com.talroren.medical.tip.Tip_Shuang;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class AddConsultantActivity extends LBFActivity implements View.OnClickListener{
	private EditText name, phone, idNo, medicareNo;
	private Button saveInfo;
	private TextView relationText, idTypeText;
	private RelativeLayout relationLayout, idTypeLayout;
	private ImageView image;
	
	private String[] relations = {"家人","亲戚","朋友","员工"};
	private String[] cardTypes = {"身份证","护照"};
	private HashMap userMap = new HashMap();
	/**
	 * relationStr holds the id from the relation picker and stays "" if nothing was picked, in
	 * which case an empty relationId is sent. idType holds the card-type code that is sent to the
	 * server; it starts at "1" and is replaced by initData or the ID-type picker.
	 */
	private String relationStr = "", idType = "1";
	/**
	 * This is a persisted flag of the logged-in account, set once a save succeeds. Once true,
	 * initData leaves the form blank and the relation picker enabled.
	 */
	private Boolean isAddseft = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addconsultant);
		setback();
		Util.setTitle(mthis, "添加常用联系人", null);
		
		// The key adds the account phone, so each account on the device has its own flag; it
		// defaults to false, which means the first visit is prefilled.
		isAddseft = Util.readPreferencesBoolean(mthis, "isAddseft" + Util.getUserPhone(mthis), false);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAllControlls() {
		name = (EditText) findViewById(R.id.addconsultant_name);
		phone = (EditText) findViewById(R.id.addconsultant_phone);
		idNo = (EditText) findViewById(R.id.addconsultant_idNo);
		medicareNo = (EditText) findViewById(R.id.addconsultant_medicareNo);
		saveInfo = (Button) findViewById(R.id.addconsultant_saveInfo);
		relationText = (TextView) findViewById(R.id.addconsultant_relation);
		idTypeText = (TextView) findViewById(R.id.addconsultant_idtype);
		relationLayout = (RelativeLayout) findViewById(R.id.releation_layout);
		image = (ImageView) findViewById(R.id.image);
		idTypeLayout = (RelativeLayout)findViewById(R.id.addconsultant_layout_chooseidtype);
		// The query runs asynchronously, so the form is filled later, from the callback through
		// initData.
		sendCheckInfoRequest();
		saveInfo.setOnClickListener(this);
		relationLayout.setOnClickListener(this);
		idTypeLayout.setOnClickListener(this);
	}
	
	/**
	 * Runs only while the flag is false: it prefills the account's own details and locks the
	 * relation row. Null fields become "". The card-type code is copied into idType: "1" shows 身份证
	 * and "2" shows 护照. Any other value leaves the label empty, so a later save stops at the
	 * ID-type check until the user picks a type.
	 */
	private void initData(HashMap result){
		if(!isAddseft){
			image.setVisibility(View.GONE);
			relationLayout.setClickable(false);
			String userName = result.get("userName") == null ? "" : result.get("userName").toString();
			String cardType = result.get("cardType") == null ? "" : result.get("cardType").toString();
			String cardNo = result.get("cardNo") == null ? "" : result.get("cardNo").toString();
			String medicarecardNo = result.get("medicarecardNo") == null ? "" : result.get("medicarecardNo").toString();
			String cardTypeStr = "";
			idType = cardType;
			if("1".equals(cardType)){
				cardTypeStr = "身份证";
			}else if("2".equals(cardType)){
				cardTypeStr = "护照";
			}
			name.setText(userName);
			phone.setText(Util.getUserPhone(mthis));
			idTypeText.setText(cardTypeStr);
			idNo.setText(cardNo);
			medicareNo.setText(medicarecardNo);
		}
	}
	
	public void sendCheckInfoRequest() {
		String phoneNumber = Util.getUserPhone(mthis);
		PersonalInfoReqBean person = new PersonalInfoReqBean();
		person.setPhoneNumber(phoneNumber);
		person.setToken(Util.getLoginToken(mthis));
		String data = Util.getObjectoJson(person);
		
		String url = UrlUtil.getServiceUrl(mthis,R.string.queryInfo);
		RequestParams params = new RequestParams();
		params.put("data", data);
		new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING, 0D, new OnCommentListener() {
			@Override
			public void onGetComment(HttpResult hr) {
				if(hr.getSuccess()){
					CommonBeanResult<HashMap> mtr=Util.fromJson(hr.getContent(), new TypeReference<CommonBeanResult<HashMap>>(){});
					if(mtr!=null)
					{
						HashMap result = (HashMap)mtr.getResult();
						String toast = "";
						String toastmark="";
						// A missing mark counts as "1", i.e. not success, so the message tip is
						// shown instead of prefilling.
						if(result.get("mark")==null)
						{
							toastmark="1";
						}else{
							toastmark=result.get("mark").toString().trim();
						}
						if("0".equals(toastmark)){
							// The profile record comes from singleData, not from the result map,
							// which holds only mark and message.
							HashMap singleRelation = (HashMap) mtr.getSingleData();
							initData(singleRelation);
						}else{
							if(result.get("message")==null)
							{
								toast="";
							}else{
								toast=result.get("message").toString().trim();
							}
							Util.showTip(mthis, toast);
						}
						System.out.println("查询个人信息="+mtr);
					}
				}
			}

			@Override
			public void onGetCommentFail(HttpResult hr, int status) {
				
			}
		});
	}

	/**
	 * Checks, in order, name, phone, ID-type label and ID number. Only the first empty field
	 * shakes, and nothing is sent. The insurance number is optional.
	 */
	public void addUserInfoRequest() {
		
		String userName = name.getText().toString();
		String phoneNumber = phone.getText().toString();
		String cardType = idTypeText.getText().toString();
		String cardNo = idNo.getText().toString();
		String medicarecardNo = medicareNo.getText().toString();
		
		if("".equals(userName)){
			name.startAnimation(getAnim());
		}else if("".equals(phoneNumber)){
			phone.startAnimation(getAnim());
		}else if("".equals(cardType)){
			idTypeText.startAnimation(getAnim());
		}else if("".equals(cardNo)){
			idNo.startAnimation(getAnim());
		}else{
			userMap.put("relationId", relationStr);
			userMap.put("userName", userName);
			userMap.put("cardType", cardType);
			userMap.put("cardNo", cardNo);
			userMap.put("medicarecardNo", medicarecardNo);
			userMap.put("phone", phoneNumber);
			
			CompleteUserInfoReqBean user = new CompleteUserInfoReqBean();
			user.setRelationId(relationStr);
			user.setUserName(userName);
			// phoneNumber is the logged-in account's phone and identifies the owner, while phone
			// below is the number typed into the form.
			user.setPhoneNumber(Util.getUserPhone(mthis));
			// Sends the idType code, not the label text that was checked above.
			user.setCardType(idType);
			user.setCardNo(cardNo);
			user.setMedicarecardNo(medicarecardNo);
			user.setPhone(phoneNumber);
			user.setToken(Util.getLoginToken(mthis));
			
			String data = Util.getObjectoJson(user);
			
			String url = UrlUtil.getServiceUrl(mthis,R.string.completeUserInfo);
			RequestParams params = new RequestParams();
			params.put("data", data);
			new NetAsync(mthis, url, params, true, NetAsync.LoadingType.SYSTEMLOADING, 0D, new OnCommentListener() {
				@Override
				public void onGetComment(HttpResult hr) {
					if(hr.getSuccess()){
						CommonBeanResult<HashMap> mtr=Util.fromJson(hr.getContent(), new TypeReference<CommonBeanResult<HashMap>>(){});
						if(mtr!=null)
						{
							HashMap result = (HashMap)mtr.getResult();
							String toast = "";
							String toastmark="";
							if(result.get("mark")==null)
							{
								toastmark="1";
							}else{
								toastmark=result.get("mark").toString().trim();
							}
							if(result.get("message")==null)
							{
								toast="";
							}else{
								toast=result.get("message").toString().trim();
							}
							// The server message is shown whether or not the save succeeded.
							Util.showTip(mthis, toast);
							// Only mark "0" stores the flag and closes, so the next visit by the
							// same account skips prefilling.
							if("0".equals(toastmark)){
								Util.writePreferences(mthis, "isAddseft" + Util.getUserPhone(mthis), true);
								returnResult();
							}
						}
					}
				}

				@Override
				public void onGetCommentFail(HttpResult hr, int status) {
					
				}
			});
		}
	}
	
	private void returnResult(){
		// The caller receives result code 4 to tell it that a contact was saved.
		setResult(4);
		AddConsultantActivity.this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.releation_layout:
			// The choices come from the arrays via Util.initWho; the callback gives the shown
			// value and its id.
			Tip_Shuang relation = new Tip_Shuang(mthis,Util.initWho(relations), new Tip_Shuang.OnResult() {
				
				@Override
				public void getResult(String value, String id, int m) {
					relationText.setText(value);
					relationStr = id;
				}
			});
			relation.show();
			break;
		case R.id.addconsultant_layout_chooseidtype:
			Tip_Shuang idTypeTip = new Tip_Shuang(mthis,Util.initWho(cardTypes), new Tip_Shuang.OnResult() {
				@Override
				public void getResult(String value, String id, int m) {
					idTypeText.setText(value);
					idType = id;
				}
			});
			idTypeTip.show();
			break;
		case R.id.addconsultant_saveInfo:
			addUserInfoRequest();
			break;
		default:
			break;
		}
	}
}
