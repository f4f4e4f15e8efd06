/*
 * Shows an existing expert consultation order in read-only form, reusing the consultation entry
 * layout. initAllControlls switches the layout into display mode and then sends the query. The
 * query is built from the intent's name, phone and relationNo plus the login token, and goes as
 * JSON in a "data" parameter. When the reply parses and its mark is "0", initData fills the name,
 * phone, content, order number and time fields from the single-data map. Any other mark shows the
 * reply's message as a tip.
 */
package com.talroren.medical;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.QueryExpertConsultationBean;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 显示专家咨询订单信息
 * 
 */
public class ShowConsultExpertActivity extends LBFActivity implements
		View.OnClickListener {

	private TextView consultantName;
	private TextView consultantPhone;
	private EditText consultContent;
	private Button returnHomePage;
	private LinearLayout consult_orderInfo;
	private TextView orderNo;
	private TextView orderTime;
	private TextView consultContent_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_expertconsultation);
		super.onCreate(savedInstanceState);

		Util.setTitle(mthis, "专家咨询", null);

	}

	@Override
	public void initAllControlls() {
		consultantName = (TextView) findViewById(R.id.consultant_name);
		consultantPhone = (TextView) findViewById(R.id.consultant_phone);
		consultContent = (EditText) findViewById(R.id.consult_content);
		returnHomePage = (Button) findViewById(R.id.consult_commit);
		consult_orderInfo = (LinearLayout) findViewById(R.id.consult_orderInfo);
		orderNo = (TextView) findViewById(R.id.consultant_orderNo);
		orderTime = (TextView) findViewById(R.id.consultant_orderTime);
		consultContent_num = (TextView) findViewById(R.id.consult_content_textNum);

		// Display mode: the order panel shows, the content box cannot be edited and its character
		// counter is hidden.
		consult_orderInfo.setVisibility(View.VISIBLE);
		consultContent.setEnabled(false);
		returnHomePage.setOnClickListener(this);
		consultContent_num.setVisibility(View.GONE);

		// Runs after every view above is found, since the reply handler writes into them.
		queryConsultationRequest();
	}

	/**
	 * 显示已有订单信息
	 * 
	 * @param map
	 */
	private void initData(HashMap map) {
		String name = "";
		String phone = "";
		String content = "";
		String createdTime = "";
		String serviceOrderNo = "";

		// Each missing key becomes an empty string, so a partial reply clears those fields instead
		// of throwing.
		if (map.get("name") == null) {
			name = "";
		} else {
			name = map.get("name").toString();
		}

		if (map.get("phone") == null) {
			phone = "";
		} else {
			phone = map.get("phone").toString();
		}

		if (map.get("content") == null) {
			content = "";
		} else {
			content = map.get("content").toString();
		}

		if (map.get("createdTime") == null) {
			createdTime = "";
		} else {
			createdTime = map.get("createdTime").toString();
		}

		if (map.get("serviceOrderNo") == null) {
			serviceOrderNo = "";
		} else {
			serviceOrderNo = map.get("serviceOrderNo").toString();
		}

		consultantName.setText(name);
		consultantPhone.setText(phone);
		consultContent.setText(content);
		orderNo.setText(serviceOrderNo);
		orderTime.setText(createdTime);
	}

	private void queryConsultationRequest() {
		// getExtras() must be non-null; absent keys come back as null and are passed on as such.
		String name = getIntent().getExtras().getString("name");
		String phone = getIntent().getExtras().getString("phone");
		String relationNo = getIntent().getExtras().getString("relationNo");
		
		QueryExpertConsultationBean consult = new QueryExpertConsultationBean();
		consult.setName(name);
		consult.setPhone(phone);
		consult.setToken(Util.getLoginToken(mthis));
		consult.setRelationNo(relationNo);
		String json = Util.getObjectoJson(consult);

		String url = UrlUtil.getServiceUrl(mthis, R.string.queryExpertConsultation);
		RequestParams params = new RequestParams();
		params.put("data", json);
		new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING, 0,
				new OnCommentListener() {
					@Override
					public void onGetComment(HttpResult hr) {
						// Only a successful reply that parses is handled; a failed reply or a null
						// parse leaves the screen as it is.
						if (hr.getSuccess()) {
							CommonBeanResult mtr = Util.fromJson(hr.getContent(),
									new TypeReference<CommonBeanResult<HashMap>>() {
									});
							if (mtr != null) {
								HashMap map = (HashMap) mtr.getResult();
								String mark = "";

								// A missing mark counts as "1", so only an explicit "0", after
								// trimming, is taken as success; the order itself comes from
								// getSingleData, not from the result map.
								if (map.get("mark") == null) {
									mark = "1";
								} else {
									mark = map.get("mark").toString().trim();
								}
								if ("0".equals(mark)) {
									HashMap map1 = (HashMap) mtr
											.getSingleData();
									initData(map1);
								} else {
									String message = "";
									// A missing message shows an empty tip.
									if (map.get("message") == null) {
										message = "";
									} else {
										message = map.get("message").toString()
												.trim();
									}
									Util.showTip(mthis, message);
								}
							}
						}

					}

					@Override
					public void onGetCommentFail(HttpResult hr,
							int statusCode) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.consult_commit:
			break;
		}
	}
}
