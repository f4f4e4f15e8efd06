/*
 * Collects a new password twice and posts it to the password-reset service, together with the
 * phone number passed in by the previous screen and the stored login token. The commit button runs
 * commitData, which stops if either field is blank and otherwise sends a ResetPwdBean as JSON in
 * the "data" parameter. A reply whose mark is "0" opens ResetSuccessActivity and closes this
 * screen.
 */
package com.lormelin.Medical.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.R;
import com.talroren.medical.bean.ResetPwdBean;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class NewPwdActivity extends LBFActivity {
	private EditText newPwd, pwdAgain;
	private Button commitBtn;
	private String phone, captcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.merchant_activity_setnewpwd);
		setback();
		Util.setTitle(mthis, "重置登录密码", null);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAllControlls() {
		newPwd = (EditText) findViewById(R.id.et1);
		pwdAgain = (EditText) findViewById(R.id.et2);
		commitBtn = (Button) findViewById(R.id.merchant_reset_commit);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitData();
			}
		});
		// getExtras() is dereferenced directly, so this screen must be started with an extras
		// bundle; the "phone" value is kept for commitData.
		phone = getIntent().getExtras().getString("phone");
	}

	private void commitData() {
		String newPwdStr = newPwd.getText().toString().trim();
		String pwdAgainStr = pwdAgain.getText().toString().trim();

		// Both inputs are trimmed first, so a field holding only spaces counts as blank and only
		// that field is shaken. The two values are not compared here: both are sent and the server
		// decides.
		if ("".equals(newPwdStr)) {
			newPwd.startAnimation(getAnim());
		} else if ("".equals(pwdAgainStr)) {
			pwdAgain.startAnimation(getAnim());
		} else {
			String url = UrlUtil.getServiceUrl(mthis,
					R.string.resetpassword);
			ResetPwdBean reset = new ResetPwdBean();
			reset.setPhoneNumber(phone);
			reset.setPlatformNo("100");
			reset.setPassword1(newPwdStr);
			reset.setPassword2(pwdAgainStr);
			reset.setToken(Util.getLoginToken(mthis));
			String json = Util.getObjectoJson(reset);
			RequestParams params = new RequestParams();
			params.put("data", json);
			new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING,
					0, new OnCommentListener() {
						@Override
						public void onGetCommentFail(HttpResult result,
								int status) {
						}

						@Override
						public void onGetComment(HttpResult hr) {
							if (hr.getSuccess()) {
								CommonBeanResult<HashMap> mtr = Util.fromJson(hr.getContent(),
										new TypeReference<CommonBeanResult<HashMap>>() {});
								if(mtr!=null){
									HashMap map = (HashMap) mtr.getResult();
									// A missing mark defaults to "1", so only an explicit "0"
									// counts as success; because the value is trimmed, " 0 " also
									// counts.
									String mark = map.get("mark")==null?"1":map.get("mark").toString().trim();
									String message = map.get("message")==null?"":map.get("message").toString().trim();
									if("0".equals(mark)){
										gotoResetSuccessActivity();
									}
									// The server message is shown on both outcomes, including
									// right after the success screen has been started.
									Util.showTip(mthis, message);
								}
							}
						}

					});
		}
	}

	/**
	 * 跳转至重置成功界面
	 */
	private void gotoResetSuccessActivity() {
		Intent it = new Intent(this, ResetSuccessActivity.class);
		startActivity(it);
		finish();
	}
}
