/*
 * Shows the full details of one order and routes the user to its status timeline. initAllControlls
 * binds the views and click listeners and then starts queryOrderInfo, which posts the order number
 * and login token as JSON. When the reply's mark is "0", queryOrderInfo hands the single-data map
 * to setData. setData fills every field and stores serviceOrderStatusId, which onClick later reads
 * to choose between OrderDetailActivity and OrderDetailActivity_cancel. The serviceOrderNo from
 * the launching intent is passed on to whichever detail screen opens.
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.QueryOrderDetailReqBean;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class OrderInfoActivity extends LBFActivity implements View.OnClickListener {
	private TextView orderNo;//订单编号
	private TextView combo;//套餐名称
	private TextView orderStatus;//订单状态
	private RelativeLayout detailLayout;//详细判断进入页面的布局
	private Button cancleOrder;//取消申请接口
	private Button detailbtn;//查看订单状态详情
	private TextView address;//地址
	private TextView organization;//机构名称
	private TextView time;//体检时间
	private TextView name;//姓名
	private TextView phone;//手机号
	private TextView message;//给机构的留言
	private TextView cardType;//证件类型
	private TextView idCard;//证件号
	private TextView yibaoId;//医保Id
	private TextView createName;//创建者姓名
	private TextView createTime;//订单创建时间
	/**
	 * Stays null until setData runs; a response without the key leaves "", which onClick treats as
	 * an ordinary status and routes to OrderDetailActivity.
	 */
	private String serviceOrderStatusId;//订单状态编号
	private LinearLayout llot1;//绑入医保，身份证，姓名，手机
	private LinearLayout llot2;//绑入身份证，姓名，手机
	private View view1;//隐藏view
	private TextView orderInfo_combo_son;//体检子套餐
	private TextView orderInfo_combo_text;//套餐标题
	private TextView orderInfo_organization_text;//机构标题
	/**
	 * Set from the intent in queryOrderInfo; the local of the same name in setData shadows it, so
	 * this field keeps the intent's value and is what onClick forwards.
	 */
	private String serviceOrderNo;
	private TextView hospitalofficename;
	private TextView doctorname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_yiliao_orderinfo);
		setback();
		Util.setTitle(mthis, "订单详情", null);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAllControlls(){
		orderNo = (TextView) findViewById(R.id.orderInfo_orderno);
		combo = (TextView) findViewById(R.id.orderInfo_combo);
		orderStatus = (TextView) findViewById(R.id.orderInfo_status);
		detailLayout = (RelativeLayout) findViewById(R.id.orderInfo_detail);
		cancleOrder = (Button) findViewById(R.id.btn_cancleOrder);
		detailbtn = (Button) findViewById(R.id.detailbtn);
		address = (TextView) findViewById(R.id.orderInfo_address);
		organization = (TextView) findViewById(R.id.orderInfo_organization);
		hospitalofficename = (TextView) findViewById(R.id.hospitalofficename);
		doctorname = (TextView) findViewById(R.id.doctorname);
		time = (TextView) findViewById(R.id.orderInfo_time);
		name = (TextView) findViewById(R.id.orderInfo_name);
		phone = (TextView) findViewById(R.id.orderInfo_Tel);
		message = (TextView) findViewById(R.id.orderInfo_Message);
		cardType = (TextView) findViewById(R.id.cardtype);
		idCard = (TextView) findViewById(R.id.idcard);
		yibaoId = (TextView) findViewById(R.id.yibaoid);
		createName = (TextView) findViewById(R.id.createName);
		createTime = (TextView) findViewById(R.id.createTime);
		orderInfo_organization_text = (TextView) findViewById(R.id.orderInfo_organization_text);
		orderInfo_combo_text = (TextView) findViewById(R.id.orderInfo_combo_text);
		orderInfo_combo_son = (TextView) findViewById(R.id.orderInfo_combo_son);
		llot1 = (LinearLayout) findViewById(R.id.llot1);
		llot2 = (LinearLayout) findViewById(R.id.llot2);
		view1 = findViewById(R.id.view1);
		detailLayout.setOnClickListener(this);
		detailbtn.setOnClickListener(this);
		cancleOrder.setOnClickListener(this);
		queryOrderInfo();
	}
	/**
	 * Package-private; stays null until setData copies service_type from the response.
	 */
	String service_type;
	private void setData(HashMap map){
		// Every value below is read with null mapped to "", so a missing key shows as blank text
		// rather than failing; serviceOrderStatusStr stays "" for any status code without a label.
		String serviceOrderStatusStr = "";
		// This local shadows the field: the number displayed comes from the response, while the
		// field keeps the value from the intent.
		String serviceOrderNo = map.get("serviceOrderNo") == null ? ""
				: map.get("serviceOrderNo").toString();
		service_type = map.get("service_type") == null ? ""
				: map.get("service_type").toString();
		String cardName = map.get("cardName") == null ? ""
				: map.get("cardName").toString();
		String prodNameInSetSon = map.get("prodNameInSetSon") == null ? ""
				: map.get("prodNameInSetSon").toString();
		String prodNameInSetFather = map.get("prodNameInSetFather") == null ? ""
				: map.get("prodNameInSetFather").toString();
		String isFather = map.get("isFather") == null ? ""
				: map.get("isFather").toString();
		serviceOrderStatusId = map.get("serviceOrderStatusId") == null ? ""
				: map.get("serviceOrderStatusId").toString();
		String countryName = map.get("countryName") == null ? ""
				: map.get("countryName").toString();
		String cityName = map.get("cityName") == null ? ""
				: map.get("cityName").toString();
		String hospitalName = map.get("hospitalName") == null ? ""
				: map.get("hospitalName").toString();
		String hospitalOfficeName = map.get("hospitalOfficeName") == null ? ""
				: map.get("hospitalOfficeName").toString();
		String hospitalOfficeTypeName = map.get("hospitalOfficeTypeName") == null ? ""
				: map.get("hospitalOfficeTypeName").toString();
		String doctorName = map.get("doctorName") == null ? ""
				: map.get("doctorName").toString();
		String doctorTitle = map.get("doctorTitle") == null ? ""
				: map.get("doctorTitle").toString();
		String cardtype = map.get("identityTypeNo") == null ? ""
				: map.get("identityTypeNo").toString();
		String cardTypestr;
		// Only "1" maps to the ID-card label; every other value, including a missing one, shows
		// the passport label.
		if (cardtype.equals("1")) {
			cardTypestr = "身份证";
		} else {
			cardTypestr = "护照";
		}
		// Service type "2" switches the headings to the physical-exam wording and hides llot1,
		// llot2 and view1; other types keep the layout's own headings and visibility.
		if (service_type.equals("2")) {
			orderInfo_combo_text.setText("体检套餐：");
			orderInfo_organization_text.setText("体检机构：");
			llot1.setVisibility(View.GONE);
			llot2.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		}
		String idCard = map.get("identityCode") == null ? "" : map.get(
				"identityCode").toString();
		String yibaoId = map.get("medicalInsuranceNo") == null ? ""
				: map.get("medicalInsuranceNo").toString();
		String createTime = map.get("orderDelTime") == null ? "" : map.get(
				"orderDelTime").toString();
		String relationName = map.get("relationName") == null ? "" : map.get(
				"relationName").toString();
		String relationType = map.get("relationType") == null ? "" : map.get(
				"relationType").toString();
		String workDate = map.get("workDate") == null ? "" : map.get(
				"workDate").toString();
		String workAp = map.get("workAp") == null ? "" : map.get("workAp")
				.toString();
		String phone = map.get("phone") == null ? "" : map.get("phone")
				.toString();
		String orderInfo = map.get("orderDesc") == null ? "" : map.get(
				"orderDesc").toString().trim();
		// Each known status code maps to a fixed label; any other code leaves the status text
		// empty.
		if ("1".equals(serviceOrderStatusId)) {
			serviceOrderStatusStr = "申请提交";
		} else if ("2".equals(serviceOrderStatusId)) {
			serviceOrderStatusStr = "确认中";
		} else if ("3".equals(serviceOrderStatusId)) {
			serviceOrderStatusStr = "已确认";
		} else if ("4".equals(serviceOrderStatusId)) {
			serviceOrderStatusStr = "已服务";
		} else if ("5".equals(serviceOrderStatusId)) {
			serviceOrderStatusStr = "已完成";
		} else if ("11".equals(serviceOrderStatusId)) {
			serviceOrderStatusStr = "取消申请";
		} else if ("12".equals(serviceOrderStatusId)) {
			serviceOrderStatusStr = "取消确认";
		} 
		this.orderNo.setText(serviceOrderNo);
		this.combo.setText(cardName);
		// isFather "0" shows the parent package name; any other value, including empty, shows the
		// sub-package name.
		if (isFather.equals("0")) {
			orderInfo_combo_son.setText(prodNameInSetFather);
		} else {
			orderInfo_combo_son.setText(prodNameInSetSon);
		}
		this.orderStatus.setText(serviceOrderStatusStr);
		// Composite texts keep their separators even when parts are empty: with no doctor title
		// the doctor line ends in "()", and with no date or period the time line is a single
		// space.
		this.address.setText(countryName + "  " + cityName);
		this.organization.setText(hospitalName);
		//医院科室，医生姓名及职称
		hospitalofficename.setText(hospitalOfficeTypeName + "  " +hospitalOfficeName);
		doctorname.setText(doctorName + "(" +doctorTitle + ")" );
		this.time.setText(workDate + " " + workAp);
		this.name.setText(relationName + "(" + relationType + ")");
		this.phone.setText(phone);
		this.message.setText(orderInfo);
		this.cardType.setText(cardTypestr);
		this.idCard.setText(idCard);
		this.yibaoId.setText(yibaoId);
		// The creator name comes from Util.getUserName rather than from the response, and the
		// creation time is read from the orderDelTime key.
		this.createName.setText(Util.getUserName(mthis));
		this.createTime.setText(createTime);
	}
	private void queryOrderInfo() {
		// Throws if the intent has no extras; this value also becomes the field that onClick
		// forwards.
		serviceOrderNo = getIntent().getExtras().getString(
				"serviceOrderNo");
		QueryOrderDetailReqBean bean = new QueryOrderDetailReqBean();
		bean.setServiceOrderNo(serviceOrderNo);
		bean.setToken(Util.getLoginToken(mthis));
		// The request bean is serialized to JSON and sent as the single form parameter named data.
		String json = Util.getObjectoJson(bean);
		String url = UrlUtil.getServiceUrl(mthis, R.string.queryOrderDetail);
		RequestParams params = new RequestParams();
		params.put("data", json);
		new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {
			@Override
			public void onGetCommentFail(HttpResult result, int error) {

			}

			@Override
			public void onGetComment(HttpResult hr) {

				// Nothing happens on an unsuccessful result or an unparsable body. A missing mark
				// counts as "1", so only an explicit "0" fills the page; any other mark shows the
				// server's message, or an empty tip when there is none.
				if (hr.getSuccess()) {
					CommonBeanResult<HashMap> mtr = Util.fromJson(
							hr.getContent(),
							new TypeReference<CommonBeanResult<HashMap>>() {
							});
					if (mtr != null) {
						HashMap map1 = (HashMap) mtr.getResult();
						String mark = map1.get("mark") == null ? "1" : map1
								.get("mark").toString().trim();
						if ("0".equals(mark)) {
							HashMap map = (HashMap) mtr.getSingleData();
							setData(map);
						} else {
							String message = map1.get("message") == null ? ""
									: map1.get("message").toString().trim();
							Util.showTip(mthis, message);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both targets route the same way. Status "11" or "12" opens OrderDetailActivity_cancel
		// with the order number only; every other status opens OrderDetailActivity with the status
		// as well. serviceOrderStatusId is assigned only in setData, after a response with mark
		// "0"; until then neither target knows where to go and a tap does nothing.
		if (serviceOrderStatusId == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.orderInfo_detail:
			// OrderDetailActivity_cancel gets no status extra; it reads the status from its own
			// query response.
			if (serviceOrderStatusId.equals("11") || serviceOrderStatusId.equals("12")){
				Intent detail = new Intent();
				detail.setClass(this, OrderDetailActivity_cancel.class);
				detail.putExtra("serviceOrderNo", serviceOrderNo);
				startActivity(detail);
			}else{
				Intent detail = new Intent();
				detail.setClass(this, OrderDetailActivity.class);
				detail.putExtra("serviceOrderStatusId", serviceOrderStatusId);
				detail.putExtra("serviceOrderNo", serviceOrderNo);
				startActivity(detail);
			}
			
			break;
		// Same routing as the detail layout case above.
		case R.id.detailbtn:
			if (serviceOrderStatusId.equals("11") || serviceOrderStatusId.equals("12")){
				Intent detail = new Intent();
				detail.setClass(this, OrderDetailActivity_cancel.class);
				detail.putExtra("serviceOrderNo", serviceOrderNo);
				startActivity(detail);
			}else{
				Intent detail = new Intent();
				detail.setClass(this, OrderDetailActivity.class);
				detail.putExtra("serviceOrderStatusId", serviceOrderStatusId);
				detail.putExtra("serviceOrderNo", serviceOrderNo);
				startActivity(detail);
			}
			break;
		default:
			break;
		}
	}

}
