/*
 * Shows the confirmation of a submitted medical appointment. initAllControlls finds the views,
 * reveals the appointment block and calls initData, which reads the order number and a YiBean from
 * the intent extras into the text fields. The two buttons lead to the home screen or to the order
 * detail screen, which gets the order number.
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.Util;
import com.talroren.medical.bean.YiBean;

public class YifinishActivity extends LBFActivity implements View.OnClickListener{

	private ImageView backbtn;
	
	private TextView tiptype,orderNo,orderTime,ordertime,orderProd,orderProd_1,username,
					hosiptal,office,doctor;
	private RelativeLayout jiuyi_ll;
	private Button finishBtn,showdetailBtn;
	private String serviceOrderNo;
	private YiBean yiBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title is set before super.onCreate runs, and the back arrow is hidden, leaving the
		// two buttons as the on-screen ways out.
		setContentView(R.layout.yiliao_finish);
		Util.setTitle(mthis, "就诊预约已提交", null);
		super.onCreate(savedInstanceState);
		
		backbtn = (ImageView) this.findViewById(R.id.titback);
		backbtn.setVisibility(View.GONE);
		
	}

	@Override
	public void initAllControlls() {
		tiptype = (TextView) this.findViewById(R.id.commit_type);
		orderNo = (TextView) this.findViewById(R.id.orderNO);
		orderTime = (TextView) this.findViewById(R.id.orderTime);
		ordertime = (TextView) this.findViewById(R.id.ordertime);
		orderProd = (TextView) this.findViewById(R.id.prodname);
		orderProd_1 = (TextView) this.findViewById(R.id.prodname_1);
		username = (TextView) this.findViewById(R.id.username);
		hosiptal = (TextView) this.findViewById(R.id.hospitalname);
		office = (TextView) this.findViewById(R.id.hospitalofficename);
		doctor = (TextView) this.findViewById(R.id.doctorname);
		
		jiuyi_ll = (RelativeLayout) this.findViewById(R.id.jiuyi_ll);
		
		finishBtn = (Button) this.findViewById(R.id.finishBtn);
		showdetailBtn = (Button) this.findViewById(R.id.showdetailBtn);
		jiuyi_ll.setVisibility(View.VISIBLE);

		initData();
		finishBtn.setOnClickListener(this);
		showdetailBtn.setOnClickListener(this);
	}
	
	private void initData(){
		// Expects both extras to be present; yiBean is read with the generic get and then cast.
		serviceOrderNo = this.getIntent().getExtras().getString("serviceOrderNo");
		yiBean = (YiBean) getIntent().getExtras().get("yiBean");
		tiptype.setText("就诊预约已提交");
		orderNo.setText(serviceOrderNo);
		// Mind the near-identical names: ordertime shows the bean's order time, while orderTime
		// shows the visit date from getWorkDate.
		ordertime.setText(yiBean.getorderTime());
		orderTime.setText(yiBean.getWorkDate());
		orderProd.setText(yiBean.getCardName());// 产品
		orderProd_1.setText(yiBean.getServiceSetName());// 服务
		// The relation's name and phone read as "name(phone)".
		username.setText(yiBean.getRelationName()+"("+yiBean.getRelationphone()+")");
		hosiptal.setText(yiBean.getHospitalName());
		office.setText(yiBean.getclinicName()+"   "+yiBean.getHospitalOfficeName());
		doctor.setText(yiBean.getDoctorName()+"("+yiBean.getTitle()+")");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.finishBtn:
				// Opens the home screen without finishing this one.
				Intent home = new Intent(mthis,MainActivity.class);
				startActivity(home);
				break;
			case R.id.showdetailBtn:
				Intent it = new Intent(mthis,OrderInfoActivity.class);
				it.putExtra("serviceOrderNo", serviceOrderNo);
				startActivity(it);
				break;
		}
	}

}
