/*
 * Shows and edits the health record of one person, identified by the accountRelationId intent
 * extra. The relation, name and ID number come from the intent and are only displayed.
 * initAllControlls binds the views, wires pickers for sex, marriage and blood type, and
 * immediately fetches the stored record, which initData decodes into the form. The fields sexStr,
 * marriageStr and bloodTypeStr hold the values sent back on save, kept apart from the text shown.
 * saveHealtheArchives checks the required fields, posts the whole form as JSON under the data
 * parameter, and closes the screen when the server reports mark "0".
 */
package com.talroren.medical;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.HealtheArchivesBean;
import com.talroren.medical.bean.HealtheInfoBean;
import com.talroren.medical.tip.Tip_Healthe;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class HealtheArchives extends LBFActivity{
	/**
	 * Options for the three pickers. Each array's order matches the numeric codes that initData
	 * decodes, with code n being element n-1; for example, blood type code 2 is B型.
	 */
	private String[] sexs = { "男", "女" };
	private String[] mariages = { "未婚", "已婚", "丧偶" };
	private String[] bloods = { "A型", "B型", "O型", "AB型" };
	private TextView relation;
	private TextView name;
	private TextView IdNumber;
	private TextView sex;
	private EditText birthday;
	private TextView marriage;
	private TextView bloodType;
	private EditText allergy;
	private EditText et1;
	private EditText et2;
	private EditText et3;
	private EditText et4;
	private Button save;
	private RelativeLayout sexrlout;
	private RelativeLayout marriagerlout;
	private RelativeLayout bloodrlout;
	private String relationStr;
	private String nameStr;
	private String IdNumberStr;

	/**
	 * Values submitted on save. Each is set either by initData from the server or by a picker
	 * callback, and stays null until one of them runs.
	 */
	private String sexStr;
	private String marriageStr;
	private String bloodTypeStr;
	/**
	 * Sent with both the query and the save, so both act on the same person.
	 */
	private String accountRelationId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthe_archives);
		// The extras are stored in fields before super.onCreate; initAllControlls reads
		// relationStr, nameStr and IdNumberStr from them to fill the header.
		accountRelationId = getIntent().getStringExtra("accountRelationId");
		relationStr = getIntent().getStringExtra("relationStr");
		nameStr = getIntent().getStringExtra("nameStr");
		IdNumberStr = getIntent().getStringExtra("IdNumberStr");
		super.onCreate(savedInstanceState);
		setback();
		Util.setTitle(mthis, "健康档案", null);
	}
	
	@Override
	public void initAllControlls() {
		relation = (TextView) findViewById(R.id.relation);
		name = (TextView) findViewById(R.id.name);
		IdNumber = (TextView) findViewById(R.id.IdNumber);
		sex=(TextView) findViewById(R.id.sex);
		birthday = (EditText) findViewById(R.id.birthday);
		marriage = (TextView) findViewById(R.id.marriage);
		bloodType = (TextView) findViewById(R.id.bloodType);
		allergy = (EditText) findViewById(R.id.allergy);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		et4 = (EditText) findViewById(R.id.et4);
		save = (Button) findViewById(R.id.save);
		relation.setText(relationStr);
		name.setText(nameStr);
		IdNumber.setText(IdNumberStr);
		
		sexrlout=(RelativeLayout) findViewById(R.id.sexrlout);
		marriagerlout=(RelativeLayout) findViewById(R.id.marriagerlout);
		bloodrlout=(RelativeLayout) findViewById(R.id.bloodrlout);
		sexrlout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker's first result is the text shown in the view, and the second is the
				// value kept for saving; the numbers 1, 2 and 3 passed to the pickers are ignored
				// by these callbacks, since each picker has its own listener.
				new Tip_Healthe(mthis,Util.initWho(sexs), 1, new Tip_Healthe.OnResult() {
					@Override
					public void getResult(String WhoStr, String WhoChinaStr, int REQUEST_CODE) {
						sex.setText(WhoStr);
						sexStr=WhoChinaStr;
					}
				}).show();;
			}
		});
		marriagerlout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Tip_Healthe(mthis,Util.initWho(mariages), 2, new Tip_Healthe.OnResult() {
					@Override
					public void getResult(String WhoStr, String WhoChinaStr, int REQUEST_CODE) {
						marriage.setText(WhoStr);
						marriageStr=WhoChinaStr;
					}
				}).show();;
			}
		});
		bloodrlout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Tip_Healthe(mthis,Util.initWho(bloods), 3, new Tip_Healthe.OnResult() {
					@Override
					public void getResult(String WhoStr, String WhoChinaStr, int REQUEST_CODE) {
						bloodType.setText(WhoStr);
						bloodTypeStr=WhoChinaStr;
					}
				}).show();;
			}
		});
		
		// The stored record is fetched as soon as the views are bound; if the reply arrives after
		// the user has already picked a value, initData replaces that choice.
		queryHealtheArchives();
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveHealtheArchives();
			}
		});
	}
	
	public void queryHealtheArchives(){
		HealtheInfoBean bean = new HealtheInfoBean();
		bean.setPhoneNumber(Util.getUserPhone(mthis));
		bean.setToken(Util.getLoginToken(mthis));
		bean.setAccountRelationId(accountRelationId);
		// The request body is the bean serialized to JSON and sent as a single form field named
		// data.
		String json = Util.getObjectoJson(bean);
		String url = UrlUtil.getServiceUrl(mthis, R.string.readHealthInfor);
		RequestParams  params=new RequestParams ();
		params.put("data",json);
		new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {
			@Override
			public void onGetCommentFail(HttpResult result, int error) {
			}
			
			@Override
			public void onGetComment(HttpResult hr) {
				// Failed calls and unsuccessful replies are dropped without any message, leaving
				// the form unfilled.
				if (hr.getSuccess()) {
					CommonBeanResult<HashMap> mtr = Util.fromJson(hr.getContent(),new TypeReference<CommonBeanResult<HashMap>>() {});
					if(mtr!=null){
						HashMap map=(HashMap) mtr.getResult();//解析出请求动作
						// A missing mark defaults to "1", so only an explicit "0" fills the form
						// from getSingleData.
						String mark= map.get("mark")==null?"1":map.get("mark").toString().trim();
						if("0".equals(mark)){
							HashMap map1= (HashMap) mtr.getSingleData();
							initData(map1);
						}
					}
					
				}
			}
		});
	}
	
	/**
	 * Copies one stored record into the form: sex, marriage and blood type arrive as codes, which
	 * are kept in the fields and turned into labels, while the rest is shown as plain text.
	 * Missing keys become empty strings.
	 */
	private void initData(HashMap map){
		sexStr= map.get("sex")==null?"":map.get("sex").toString();
		String birthdayStr= map.get("birthday")==null?"":map.get("birthday").toString();
		marriageStr= map.get("married")==null?"":map.get("married").toString();
		bloodTypeStr= map.get("bloodType")==null?"":map.get("bloodType").toString();
		String allergyStr= map.get("drugAllergy")==null?"":map.get("drugAllergy").toString();
		String et1Str= map.get("previousHistory")==null?"":map.get("previousHistory").toString();
		String et2Str= map.get("familyHistory")==null?"":map.get("familyHistory").toString();
		String et3Str= map.get("geneticHistory")==null?"":map.get("geneticHistory").toString();
		String et4Str= map.get("operationHistory")==null?"":map.get("operationHistory").toString();
		

		// An unknown code leaves the label unchanged but is still kept in the field and sent back
		// on save; for example, sex "2" shows 女 and keeps sexStr as "2".
		if(sexStr.equals("1")){
			sex.setText("男");
		}else if(sexStr.equals("2")){
			sex.setText("女");
		}
		
		if(marriageStr.equals("1")){
			marriage.setText("未婚");
		}else if(marriageStr.equals("2")){
			marriage.setText("已婚");
		}else if(marriageStr.equals("3")){
			marriage.setText("丧偶");
		}
		
		if(bloodTypeStr.equals("1")){
			bloodType.setText("A型");
		}else if(bloodTypeStr.equals("2")){
			bloodType.setText("B型");
		}else if(bloodTypeStr.equals("3")){
			bloodType.setText("O型");
		}else if(bloodTypeStr.equals("4")){
			bloodType.setText("AB型");
		}
		
		birthday.setText(birthdayStr);
		allergy.setText(allergyStr);
		et1.setText(et1Str);
		et2.setText(et2Str);
		et3.setText(et3Str);
		et4.setText(et4Str);
	}
	
	public void saveHealtheArchives(){
		// Text fields are trimmed, so input made only of spaces counts as empty.
		String birthdayStr= birthday.getText().toString().trim();
		String allergyStr= allergy.getText().toString().trim();
		String et1Str= et1.getText().toString().trim();
		String et2Str= et2.getText().toString().trim();
		String et3Str= et3.getText().toString().trim();
		String et4Str= et4.getText().toString().trim();
		// Checks stop at the first missing required value, in the order sex, birthday, marriage;
		// that view is animated and a tip is shown. An empty string from initData fails the same
		// way as null.
		if(sexStr==null||"".equals(sexStr)){
			sex.startAnimation(getAnim());
			Util.showTip(mthis, "性别不能为空");
		}else if("".equals(birthdayStr)){
			birthday.startAnimation(getAnim());
			Util.showTip(mthis, "出生日期不能为空");
		}else if(marriageStr==null||"".equals(marriageStr)){
			marriage.startAnimation(getAnim());
			Util.showTip(mthis, "婚姻状况不能为空");
		}else{
			// Blood type and the history fields are optional; bloodTypeStr is sent as it stands,
			// which may be null or empty.
			HealtheArchivesBean bean = new HealtheArchivesBean();
			bean.setPhoneNumber(Util.getUserPhone(mthis));
			bean.setToken(Util.getLoginToken(mthis));
			bean.setAccountRelationId(accountRelationId);
			
			bean.setSex(sexStr);
			bean.setMarried(marriageStr);
			bean.setBirthday(birthdayStr);
			bean.setBloodType(bloodTypeStr);
			bean.setDrugAllergy(allergyStr);
			bean.setPreviousHistory(et1Str);
			bean.setFamilyHistory(et2Str);
			bean.setGeneticHistory(et3Str);
			bean.setOperationHistory(et4Str);
			String json = Util.getObjectoJson(bean);
			String url = UrlUtil.getServiceUrl(mthis, R.string.saveHealthInfo);
			RequestParams  params=new RequestParams ();
			params.put("data",json);
			new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {
				@Override
				public void onGetCommentFail(HttpResult result, int error) {
				}
				
				@Override
				public void onGetComment(HttpResult hr) {
					if (hr.getSuccess()) {
						CommonBeanResult<HashMap> mtr = Util.fromJson(hr.getContent(),new TypeReference<CommonBeanResult<HashMap>>() {});
						if(mtr!=null){
							HashMap map=(HashMap) mtr.getResult();//解析出请求动作
							String mark= map.get("mark")==null?"1":map.get("mark").toString().trim();
							String message= map.get("message")==null?"":map.get("message").toString().trim();
							// Only mark "0" shows the server's message and closes the screen; any
							// other mark leaves the form open without a tip.
							if("0".equals(mark)){
								Util.showTip(mthis, message);
								HealtheArchives.this.finish();
							}
						}
					}
				}
			});
		}
	}
}
