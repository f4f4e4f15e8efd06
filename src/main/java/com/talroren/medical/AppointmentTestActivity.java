/*
 * Runs a checkup booking form with three required steps (service item, location, person) and an
 * optional note, then submits it to the server. The public static testBean and showInfoBean hold
 * the choices, and onResume calls initAll to read them back, set the one/two/thr/four flags, fill
 * the labels and recolor each step through isShowView. Step order is enforced: the location and
 * person rows open only once the service item is set, and payit posts only when all three required
 * flags are true. If the service or card product changes, the chosen location is cleared and must
 * be picked again.
 */
package com.talroren.medical;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.SerializableMap;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.PersonalInfoReqBean;
import com.talroren.medical.bean.TestBean;
import com.talroren.medical.bean.TestShowInfoBean;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class AppointmentTestActivity extends LBFActivity {
	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;
	TextView tv5;
	TextView tv6;
	TextView tv7;
	TextView tv8;
	TextView tv9;
	TextView tvLocation, tvUnit, tvTime, tvWho, tvName, tvName1,tvPrice,tvName_,tvName_1;
	RelativeLayout rlone, rltwo, rlthr;
	ImageView imgRight1, imgRight2, imgRight3;
	EditText et1;
	TextView desc;
	Button btnOk;

	/**
	 * These flags are derived in initAll, not set by the click handlers: one from a non-empty card
	 * product id, two from a hospital id, thr from an account relation id, four from a non-empty
	 * note.
	 */
	boolean one = false;// 第一项是否填完
	boolean two = false;// 第二项是否填完
	boolean thr = false;// 第三项是否填完
	boolean four = false;// 第四项填完
	/**
	 * These fields hold the ids seen on the previous resume, so initAll can tell when the service
	 * choice changed. Both start empty, so the first resume with a chosen service always counts as
	 * a change.
	 */
	String ActuralServiceProdId="";
	String CardProdId="";
	/**
	 * Static, so every screen shares one copy of the choices; onCreate replaces them with new
	 * beans and onDestroy clears them.
	 */
	public static TestBean testBean;
	public static TestShowInfoBean showInfoBean;

	ScrollView scrollview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.test);
		super.onCreate(savedInstanceState);
		// The beans are created and cleared up front so initAll starts from an empty booking on
		// each new visit to this screen.
		testBean = new TestBean();
		testBean.clearUp();
		showInfoBean = new TestShowInfoBean();
		showInfoBean.clear();
		setback();
		Util.setTitle(mthis, "新的体检预约", null);
		Util.hideInput(mthis);
	}
 
	@Override
	public void initAllControlls() {
		
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvUnit = (TextView) findViewById(R.id.tvUnit);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvWho = (TextView) findViewById(R.id.tvWho);
		tvName=(TextView) findViewById(R.id.tvName);
		tvName1=(TextView) findViewById(R.id.tvName1);
		tvName_=(TextView) findViewById(R.id.tvName_);
		tvName_1=(TextView) findViewById(R.id.tvName_1);
		rlthr=(RelativeLayout) findViewById(R.id.rlthr);
		tvPrice=(TextView) findViewById(R.id.tvPrice);
		scrollview=(ScrollView) findViewById(R.id.scrollviewtest);
		// The person row checks only the service flag, not the location flag, before it queries
		// the user info.
		rlthr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(one){
					initWho();
				}else{
					Util.alertDialog(mthis, "", "请先选择服务的项目", "确定", null, null, null);
				}
			}
		});
		rlone = (RelativeLayout) findViewById(R.id.rlone);
		// 服务的项目
		rlone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 转跳去界面

				Intent i = new Intent(mthis, MedicalSetActivity.class);
				// This is a plain startActivity with no result read here; whatever the chosen
				// service leaves in testBean is picked up by initAll on onResume.
				startActivity(i);

			}
		});
		rltwo = (RelativeLayout) findViewById(R.id.rltwo);
		// 选择地点
		rltwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(one){
					Intent i = new Intent(mthis, HospitalActivity.class);
					i.putExtra("setid", testBean.getActuralServiceProdId());
					// The current service product id goes along under "setid", and the screen is
					// started for a result with request code 1000.
					startActivityForResult(i, 1000);
				}else{
					Util.alertDialog(mthis, "", "请先选择服务的项目", "确定", null, null, null);
				}
			}
		});
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv7 = (TextView) findViewById(R.id.tv7);
		tv8 = (TextView) findViewById(R.id.tv8);
		tv9 = (TextView) findViewById(R.id.tv9);
		et1 = (EditText) findViewById(R.id.et1);

		imgRight1 = (ImageView) findViewById(R.id.imgRight1);
		imgRight2 = (ImageView) findViewById(R.id.imgRight2);
		imgRight3 = (ImageView) findViewById(R.id.imgRight3);
		desc = (TextView) findViewById(R.id.desc);

		btnOk = (Button) findViewById(R.id.btnOk);
		// 提交进行完成
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payit();
			}
		});

	}

	protected void payit() {
	// The note (four) is optional; only the three required steps gate submission.
	if(one&&two&&thr){
		// Phone, note and token are filled in only at submit time, so they reflect the current
		// login and text box.
		testBean.setPhoneNumber(Util.getUserPhone(mthis));
		testBean.setDesc(et1.getText().toString());
		testBean.setToken(Util.getLoginToken(mthis));
		// When isFather is "0", the request is sent with an empty ActuralServiceProdId. The bean
		// gets its id back at once, so a refused request leaves the choice as it was.
		String prodId=testBean.getActuralServiceProdId();
		if(showInfoBean.getIsFather().equals("0")){
			testBean.setActuralServiceProdId("");
		}

 		// The whole bean is serialized to JSON and posted as the single form field "data".
 		String js=Util.getObjectoJson(testBean);
		testBean.setActuralServiceProdId(prodId);
 		String url=UrlUtil.getServiceUrl(mthis, R.string.makeAppointmentCheckup);
		RequestParams params=new RequestParams();
		params.put("data", js);
		new NetAsync(mthis, url,params, true, NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {
			
			@Override
			public void onGetCommentFail(HttpResult result, int errorCode) {
				
			}
			
			@Override
			public void onGetComment(HttpResult hr) {
				// The reply is parsed as a CommonBeanResult whose result map carries "mark" and
				// "message"; a missing key becomes an empty string, and only mark "0" means the
				// booking was made.
				if(hr.getSuccess()){  //得到需参数
					String json=hr.getContent();
					CommonBeanResult br=Util.fromJson(json,new TypeReference<CommonBeanResult<HashMap>>() {});  
					if(br!=null){
						HashMap map=(HashMap) br.getResult();
						if(map!=null){
						
							String mark = "";
							if (map.get("mark") == null) {
								mark = "";
							} else {
								mark = map.get("mark").toString().trim();
							}
	
							String message = "";
							if (map.get("message") == null) {
								message = "";
							} else {
								message = map.get("message").toString().trim();
							}
							if ("0".equals(mark)) {   //等于0时预约成功，进入完成界面
								 // On success the single-data map, not the result map, supplies
								 // the order number and creation date for the finish screen.
								 map=(HashMap) br.getSingleData();
	
								String serviceOrderNo = "";
								if (map.get("serviceOrderNo") == null) {
									serviceOrderNo = "";
								} else {
									serviceOrderNo = map.get("serviceOrderNo").toString();
								}
	
								String  s= "";
								if (map.get("createDate") == null) {
									s = "";
								} else {
									s = map.get("createDate").toString();
								}
								Intent it = new Intent(mthis, TestFinishActivity.class);
								it.putExtra("serviceOrderNo", serviceOrderNo);
								it.putExtra("createData", s);
								it.putExtra("showInfoBean", showInfoBean);
								it.putExtra("CardProdId", testBean.getCardProdId());
								// This is the restored id, not the empty value sent for isFather
								// "0", because the id was put back right after serializing.
								it.putExtra("ActuralServiceProdId", testBean.getActuralServiceProdId());
								startActivity(it);
								mthis.finish();
							}
							// The server message is shown for every parsed reply, both on success
							// and when mark is not "0".
							Util.showTip(mthis, message);
						}
					}
				}								
			}
		});
	}else{
		Util.alertDialog(mthis, "", "请填写完全后再提交", "确定", null, null, null);
	}
	
	}

	/**
	 * Posts phone and token as "data"; a "0" mark with an empty single-data map means no person
	 * info is stored yet, and otherwise the map is handed on under the key "map".
	 */
	protected void initWho() {      //查询用户信息，无信息时进入信息填写页面，有信息时进入选择页面
		String whoUrl = UrlUtil.getServiceUrl(mthis, R.string.queryUserInfo);
		PersonalInfoReqBean pb = new PersonalInfoReqBean();
		pb.setPhoneNumber(Util.getUserPhone(mthis));
		pb.setToken(Util.getLoginToken(mthis));
		String json = Util.getObjectoJson(pb);
		RequestParams params = new RequestParams();
		params.put("data", json);
		new NetAsync(mthis, whoUrl, params, false, NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {

			@Override
			public void onGetCommentFail(HttpResult result, int errorCode) {

			}

			@Override
			public void onGetComment(HttpResult hr) {
				if (hr.getSuccess()) {
					String json = hr.getContent();
					CommonBeanResult br = Util.fromJson(json,
							new TypeReference<CommonBeanResult<HashMap>>() {
							});
					if (br != null) {
						HashMap map = (HashMap) br.getResult();
						if (map != null) {
							String mark = "";
							if (map.get("mark") == null) {
								mark = "";
							} else {
								mark = map.get("mark").toString().trim();
							}
							if ("0".equals(mark)) {
								map = (HashMap) br.getSingleData();
								if(map.isEmpty()){
									Intent i = new Intent(mthis, ApplyWhoActivity.class);
									startActivity(i);
								}else{
									SerializableMap myMap = new SerializableMap();  //序列化数据传向第二个界面
									myMap.setMap(map);
									Bundle bundle=new Bundle();
									bundle.putSerializable("map", myMap);
									Intent i = new Intent(mthis, FamilyActivity.class);
									i.putExtras(bundle);
									startActivity(i);
								}
								 
							} else {
								String s = "";
								if (map.get("message") == null) {
									s = "";
								} else {
									s = map.get("message").toString().trim();
								}
								// Any mark other than "0" only shows the server message and opens
								// no screen.
								Util.showTip(mthis, s);
							}
						}
					}

				}
			}
		});
	}

	@Override
	public void onResume() {
		// Refreshing before super.onResume means the flags and labels reflect whatever the pickers
		// left in the beans each time this screen returns.
		initAll();
		super.onResume();
	}

	/**
	 * Rebuilds the form state from the shared beans, in step order, then recolors the steps.
	 */
	private void initAll() {
		if(!"".equals(testBean.getCardProdId())){
			// 显示服务单元NAME   //比較項目是否有變
			one=true;
			tvName.setText(showInfoBean.getCardName());
			tvName1.setText(showInfoBean.getPoint()); 
			tvName_.setText(showInfoBean.getChildServiceProdName());
			tvName_1.setText(showInfoBean.getMod());
			tv2.setVisibility(View.GONE);
			// For example, if the last resume saw service "A" and the bean now holds "B", the
			// location labels, hospital ids and names are wiped; the hospital check below then
			// finds an empty id and leaves step two unfilled.
			if(!this.ActuralServiceProdId.equals(testBean.getActuralServiceProdId())||!testBean.getCardProdId().equals(this.CardProdId)){
				tvLocation.setText("");
				tvUnit.setText("");
				tvTime.setText("");
				testBean.setHospitalId("");
				testBean.setHospitalSchemeId("");
 				showInfoBean.setCountryName("");
				showInfoBean.setCityName("");
				showInfoBean.setHospitalName("");
				showInfoBean.setWorkTime("");
				two=false;
				tv6.setVisibility(View.VISIBLE);
			}
			// Remember the current ids so the next resume compares against this choice.
			ActuralServiceProdId=testBean.getActuralServiceProdId();
			CardProdId=testBean.getCardProdId();
			tvPrice.setText("个人支付:"+testBean.getPriceToC()+"元");
		}else{
			tv2.setVisibility(View.VISIBLE);
		}
		// Step two is complete exactly when a hospital id is present; otherwise its labels are
		// blanked and its hint tv6 is shown.
		if(!"".equals(testBean.getHospitalId())){  //得到地点
 			two=true;
			tvLocation.setText(showInfoBean.getCountryName()+" "+showInfoBean.getCityName());
			tvUnit.setText(showInfoBean.getHospitalName());
			tvTime.setText(showInfoBean.getWorkTime());
			tv6.setVisibility(View.GONE);
		}else{
			two=false;
			tvLocation.setText("");
			tvUnit.setText("");
			tvTime.setText("");
			tv6.setVisibility(View.VISIBLE);
		}
		 
		// Step three is complete when an account relation id is present; the label shows the name
		// followed by the phone in brackets.
		if(!"".equals(testBean.getAccountRelationId())){ 
				thr=true;
				tvWho.setText(showInfoBean.getUsername()+"("+showInfoBean.getPhone()+")");
				tv8.setVisibility(View.GONE);	
		}else{
			thr=false;
			tvWho.setText("");
			tv8.setVisibility(View.VISIBLE);
		}

		// The note flag only drives coloring; payit does not check it.
		if (!("".equals(et1.getText().toString()))) {   //得到备注
			four = true;
		} else {
			four = false;
		}
		// isShowView colors the first unfinished step orange with an orange arrow and the steps
		// after it in the assist color. For example, one true and two false makes tv3 to tv6
		// orange while tv7, tv8, desc and tv9 stay in the assist color. When one is false, only
		// the first step's views change and the rest keep their previous colors.
		isShowView();
	}

	// 根据各项填写情况设置文字颜色与箭头

	public void isShowView() {
		// 第一项没有填时候
		if (!one) {
			tv1.setTextColor(getResources().getColor(R.color.orange_1));
			tv2.setTextColor(getResources().getColor(R.color.orange_1));
			imgRight1.setImageDrawable(getResources().getDrawable(R.drawable.arrow_orange));
		} else {
			tv1.setTextColor(getResources().getColor(R.color.default_word_color_assist));
			tv2.setTextColor(getResources().getColor(R.color.default_word_color_assist));
			imgRight1.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
			// 第一项填了，而没有填第二项时
			if (!two) {
				tv7.setTextColor(getResources().getColor(R.color.default_word_color_assist));
				tv8.setTextColor(getResources().getColor(R.color.default_word_color_assist));
				imgRight3.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
				desc.setTextColor(getResources().getColor(R.color.default_word_color_assist));
				tv9.setTextColor(getResources().getColor(R.color.default_word_color_assist));
				tv3.setTextColor(getResources().getColor(R.color.orange_1));
				tv4.setTextColor(getResources().getColor(R.color.orange_1));
				tv5.setTextColor(getResources().getColor(R.color.orange_1));
				tv6.setTextColor(getResources().getColor(R.color.orange_1));
				imgRight2.setImageDrawable(getResources().getDrawable(R.drawable.arrow_orange));
			} else {
				tv3.setTextColor(getResources().getColor(R.color.default_word_color_assist));
				tv4.setTextColor(getResources().getColor(R.color.default_word_color_assist));
				tv5.setTextColor(getResources().getColor(R.color.default_word_color_assist));
				tv6.setTextColor(getResources().getColor(R.color.default_word_color_assist));
				imgRight2.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
				// 第二项填了，第三項沒有填時候
				if (!thr) {
					tv7.setTextColor(getResources().getColor(R.color.orange_1));
					tv8.setTextColor(getResources().getColor(R.color.orange_1));
					imgRight3.setImageDrawable(getResources().getDrawable(R.drawable.arrow_orange));
					desc.setTextColor(getResources().getColor(R.color.default_word_color_assist));
					tv9.setTextColor(getResources().getColor(R.color.default_word_color_assist));
				} else {
					tv7.setTextColor(getResources().getColor(R.color.default_word_color_assist));
					tv8.setTextColor(getResources().getColor(R.color.default_word_color_assist));
					imgRight3.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
					// 第4项没填时候
					if (!four) {
						desc.setTextColor(getResources().getColor(R.color.orange_1));
						tv9.setTextColor(getResources().getColor(R.color.orange_1));
					} else {
						// 第四项已经填
						desc.setTextColor(getResources().getColor(R.color.default_word_color_assist));
						tv9.setTextColor(getResources().getColor(R.color.default_word_color_assist));
					}
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		// The shared beans are cleared when the screen goes away, so other screens reading them no
		// longer see this booking.
		testBean.clearUp();
		showInfoBean.clear();
		super.onDestroy();
	}

	@Override
	public void setback() {
		// The title back button and the hardware back key both go through hintDialog.
		toback = findViewById(R.id.back);
		toback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hintDialog();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 返回键时提示是否放弃
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hintDialog();
			// Returning true consumes the back key, so the screen closes only through hintDialog.
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	public void hintDialog() { // 放弃当前的预约输入？
		// With no required step done the screen closes at once; a note alone does not trigger the
		// prompt.
		if (!one && !two && !thr) {
			mthis.finish();
		} else {
			// The positive button only dismisses the dialog and leaves the form as it is; the
			// negative button closes the screen.
			new AlertDialog.Builder(mthis).setMessage("是否放弃当前的预约输入？").setPositiveButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setNegativeButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mthis.finish();
				}
			}).create().show();
		}
	}
}
