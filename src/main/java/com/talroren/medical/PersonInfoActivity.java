/*
 * Lets the logged-in user view and edit their personal profile. initAllControlls binds the fields,
 * pre-fills the phone from the stored user phone and at once requests the saved profile, which
 * initData writes into the form. The card type is kept in two places: its label is the text of et3
 * and its code is in the cardType field, set either by the loaded profile or by the picker. Saving
 * first checks the phone format, then requires all five fields to be non-empty, then posts the
 * form. On success it stores the name and phone locally and closes the screen.
 */
package com.talroren.medical;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 个人信息设置
 * 
 */
public class PersonInfoActivity extends LBFActivity {

	EditText et1, et2, et4, et5;
	TextView et3;
	Button btnOk;
	/**
	 * The labels offered by the card-type picker, the same two that initData shows for codes "1"
	 * and "2".
	 */
	private String[] cardTypes = { "身份证号", "护照号" };
	/**
	 * Card type code sent on save. It is null until the profile loads or the picker is used.
	 */
	private String cardType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.info);
		super.onCreate(savedInstanceState);
		setback();
		Util.setTitle(mthis, "个人信息", null);
	}

	@Override
	public void initAllControlls() {
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et2.setText(Util.getUserPhone(mthis));
		et4 = (EditText) findViewById(R.id.et4);
		et5 = (EditText) findViewById(R.id.et5);
		et3 = (TextView) findViewById(R.id.et3);
		btnOk = (Button) findViewById(R.id.btnOk);
		// Requested only after all views are bound, because the reply writes straight into them.
		sendCheckInfoRequest();
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
					String phoneStr = et2.getText().toString();
					// The edited phone must pass Util.checkPhoneNum before any other field is
					// looked at. If it fails, a dialog is shown and focus goes back to the phone
					// field.
					if (Util.checkPhoneNum(phoneStr)) {
						addUserInfoRequest();
					} else {
						Util.alertDialog(mthis, "提示", "请填写正确手机号", "确定", null, null, null);
						et2.requestFocus();
					}
			}
		});
		et3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new Tip_Shuang(mthis, Util.initWho(cardTypes), new Tip_Shuang.OnResult() {
					@Override
					public void getResult(String ret, String ret2, int index) {
						// The first result becomes the visible label. The second is kept as the
						// code that addUserInfoRequest sends.
						et3.setText(ret);
						cardType = ret2;
					}
				}).show();
			}
		});
	}

	public void sendCheckInfoRequest()// 获取个人信息
	{
		String phoneNumber = Util.getUserPhone(mthis);
		PersonalInfoReqBean byr = new PersonalInfoReqBean();
		byr.setPhoneNumber(phoneNumber);
		byr.setToken(Util.getLoginToken(mthis));
		String data = Util.getObjectoJson(byr);
		String url = UrlUtil.getServiceUrl(mthis, R.string.queryInfo);
		RequestParams rp = new RequestParams();
		rp.put("data", data);
		new NetAsync(mthis, url, rp, false, NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {
			@Override
			public void onGetCommentFail(HttpResult content, int id) {
			}

			@Override
			public void onGetComment(HttpResult content) {
				if (content.getSuccess()) {
					CommonBeanResult result = Util.fromJson(content.getContent(),
							new TypeReference<CommonBeanResult<HashMap>>() {
							});
					if (result != null) {
						HashMap map = (HashMap) result.getResult();
						// A missing mark counts as "1", so only an explicit "0" fills the form.
						// Any other reply leaves the fields as they were.
						String mark = map.get("mark") == null ? "1" : map.get("mark").toString().trim();
						if ("0".equals(mark)) {
							HashMap data = (HashMap) result.getSingleData();
							initData(data);
						}
					}

				}
			}
		});

	}

	private void initData(HashMap data) {
		String userName = data.get("userName") == null ? "" : data.get("userName").toString();
		String cardType = data.get("cardType") == null ? "" : data.get("cardType").toString();
		String cardNo = data.get("cardNo") == null ? "" : data.get("cardNo").toString();
		String medicarecardNo = data.get("medicarecardNo") == null ? "" : data.get("medicarecardNo").toString();
		// Only "2" shows 护照号. Empty or any other code shows 身份证号 and is kept as its code "1".
		this.cardType = "2".equals(cardType) ? cardType : "1";
		String type = "身份证号";
		if ("2".equals(cardType)) {
			type = "护照号";
		}
		et1.setText(userName);
		et3.setText(type);
		et4.setText(cardNo);
		et5.setText(medicarecardNo);
	}

	public void addUserInfoRequest()// 添加设置个人信息
	{
		String nameStr = et1.getText().toString().trim();
		String phoneStr = et2.getText().toString().trim();
		String cardTypeStr = et3.getText().toString().trim();
		String cardNoStr = et4.getText().toString().trim();
		String medicare = et5.getText().toString().trim();
		// Fields are checked in form order and only the first empty one is animated. Nothing is
		// sent until all five have text after trimming.
		if ("".equals(nameStr)) {
			et1.startAnimation(getAnim());
		} else if ("".equals(phoneStr)) {
			et2.startAnimation(getAnim());
		} else if ("".equals(cardTypeStr)) {
			et3.startAnimation(getAnim());
		} else if ("".equals(cardNoStr)) {
			et4.startAnimation(getAnim());
		} else if ("".equals(medicare)) {
			et5.startAnimation(getAnim());
		} else {
			CompleteUserInfoReqBean byr = new CompleteUserInfoReqBean();
			byr.setUserName(nameStr);
			// The account is keyed by the stored user phone, while the edited phone goes into
			// setPhone. Editing the phone field therefore does not change which account is
			// updated.
			byr.setPhoneNumber(Util.getUserPhone(mthis));
			byr.setCardType(cardType);
			byr.setCardNo(cardNoStr);
			byr.setMedicarecardNo(medicare);
			byr.setPhone(phoneStr);
			byr.setRelationId("1");
			byr.setToken(Util.getLoginToken(mthis));
			String data = Util.getObjectoJson(byr);
			String url = UrlUtil.getServiceUrl(mthis, R.string.completeUserInfo);
			RequestParams rp = new RequestParams();
			rp.put("data", data);
			new NetAsync(mthis, url, rp, true, NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {
				@Override
				public void onGetCommentFail(HttpResult content, int id) {
				}

				@Override
				public void onGetComment(HttpResult content) {
					if (content.getSuccess()) {
						CommonBeanResult result = Util.fromJson(content.getContent(),
								new TypeReference<CommonBeanResult<HashMap>>() {
								});
						if (result != null) {
							HashMap map = (HashMap) result.getResult();
							String mark = map.get("mark") == null ? "1" : map.get("mark").toString().trim();
							if ("0".equals(mark)) {
								String msg = "保存成功！";
								Util.showTip(mthis, msg);
								// The saved name and phone replace the stored username and
								// userphone preferences before the screen closes.
								Util.writePreferences(mthis, "username", nameStr);
								Util.writePreferences(mthis, "userphone", phoneStr);
								PersonInfoActivity.this.finish();
							} else {
								// Any other mark is passed to Util.returnLogin together with the
								// reply map, and this screen is not finished.
								Util.returnLogin(mthis, map);
							}
						}
					}
				}
			});
		}
	}
}
