/*
 * Shows a confirmation screen for a submitted physical-exam booking, filling its text views from
 * values passed in the launching intent. initAllControlls binds the views and then calls initData,
 * which reads the order number, creation time and a TestShowInfoBean from the intent extras and
 * writes them into those views. The screen's two buttons either open MainActivity or open
 * OrderInfoActivity for the same order number.
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.Util;
import com.talroren.medical.bean.TestShowInfoBean;

public class TestFinishActivity extends LBFActivity implements View.OnClickListener {
	private String serviceOrderNo, createData, ActuralServiceProdId, CardProdId;
	private TestShowInfoBean showInfoBean;
	private TextView tiptype, orderNo, orderTime, ordertime, orderProd,orderProd_1, username,
			hosiptal;
	private Button finishBtn,showdetailBtn;
	private ImageView backbtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.test_finish);
		Util.setTitle(mthis, "体检预约已提交", null);
		super.onCreate(savedInstanceState);
		backbtn = (ImageView) findViewById(R.id.titback);
		// The title bar's back arrow is hidden, so the two buttons below are the on-screen ways to
		// leave.
		backbtn.setVisibility(View.GONE);
	}

	@Override
	public void initAllControlls() {
		tiptype = (TextView) findViewById(R.id.commit_type);
		orderNo = (TextView) findViewById(R.id.orderNO);
		orderTime = (TextView) findViewById(R.id.orderTime);
		ordertime = (TextView) findViewById(R.id.ordertime);
		orderProd = (TextView) findViewById(R.id.prodname);
		orderProd_1 = (TextView) findViewById(R.id.prodname_1);
		username = (TextView) findViewById(R.id.username);
		hosiptal = (TextView) findViewById(R.id.hospitalname);
		finishBtn = (Button) findViewById(R.id.finishBtn);
		showdetailBtn = (Button) findViewById(R.id.showdetailBtn);

		// initData writes into the TextViews, so it must run after every findViewById above has
		// assigned them.
		initData();
		finishBtn.setOnClickListener(this);
		showdetailBtn.setOnClickListener(this);
	}

	private void initData() {
		// The launching intent must carry extras, including a TestShowInfoBean under
		// "showInfoBean"; that bean supplies every label below except the order number and
		// creation time.
		serviceOrderNo = getIntent().getExtras().getString("serviceOrderNo");
		createData = getIntent().getExtras().getString("createData");
		ActuralServiceProdId = getIntent().getExtras().getString("ActuralServiceProdId");
		CardProdId = getIntent().getExtras().getString("CardProdId");
		showInfoBean = (TestShowInfoBean) getIntent().getExtras().get("showInfoBean");

		tiptype.setText("体检预约已提交");
		orderNo.setText(serviceOrderNo);
		// ordertime shows when the order was created, while orderTime (differing only in case)
		// shows the booked exam time from the bean.
		ordertime.setText(createData);
		orderTime.setText(showInfoBean.getWorkTime());
		orderProd.setText(showInfoBean.getCardName());//卡产品名称
		orderProd_1.setText(showInfoBean.getChildServiceProdName());//子服务名称
		// The name and phone are joined with the phone in parentheses, e.g. username "A" and phone
		// "123" give "A(123)".
		username.setText(showInfoBean.getUsername() + "(" + showInfoBean.getPhone() + ")");
		hosiptal.setText(showInfoBean.getHospitalName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// MainActivity is started without finishing this screen.
			case R.id.finishBtn:
				Intent home = new Intent(mthis, MainActivity.class);
				startActivity(home);
				break;
			case R.id.showdetailBtn:
				Intent it = new Intent(mthis, OrderInfoActivity.class);
				// Only the order number is forwarded, so the detail screen needs nothing else from
				// this booking.
				it.putExtra("serviceOrderNo", serviceOrderNo);
				startActivity(it);
				break;
		}

	}
}
