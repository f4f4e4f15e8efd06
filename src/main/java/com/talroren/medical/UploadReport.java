/*
 * Collects one report for the family member whose id, relation, name and ID number arrive as
 * intent extras, then uploads it in two steps. The user sets a report type, a check date, a report
 * name and a file, either a chosen document or chosen images combined into one PDF. Those pickers
 * write the shared fields path and typeStr, which uploadReport and saveReport read later.
 * uploadReport validates the input and posts the file; only when the server's mark is "0" does
 * saveReport send the report details with the returned URL. The activity then sets result 6 and
 * finishes.
 */
package com.talroren.medical;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpMultipartPost;
import com.framework.util.HttpMultipartPost.ResponseListener;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.NetAsync.LoadingType;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.ReportBean;
import com.talroren.medical.tip.Tip_Healthe;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class UploadReport extends LBFActivity {
	private RelativeLayout layoutReportType;
	private RelativeLayout layoutUploadreport;
	private TextView relation,name,IdNumber,type,reportfile;
	private EditText checkdate,reportName;
	private Button upload;
	
	/**
	 * Passed in through the intent extras; only accountRelationId is sent to the server, the
	 * others are just displayed.
	 */
	private String accountRelationId, relationStr, nameStr, IdNumberStr;
	/**
	 * typeStr receives the "full" value from the type picker and stays empty until a type is
	 * chosen, which is what uploadReport checks; path is replaced by either picker in
	 * onActivityResult.
	 */
	private String typeStr = "", path = "";//记录类型、路径
	/**
	 * The four report types offered by the picker, passed through Util.initWho before display.
	 */
	private String[] types ={"体检报告","就诊化验报告","就诊影像报告","就诊其他报告"};
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_upload_report);
		
		// The extras are read before super.onCreate, but the text views are filled only after it
		// returns.
		accountRelationId = getIntent().getStringExtra("accountRelationId");
		relationStr = getIntent().getStringExtra("relationStr");
		nameStr = getIntent().getStringExtra("nameStr");
		IdNumberStr = getIntent().getStringExtra("IdNumberStr");
		super.onCreate(savedInstanceState);
		setback();
		Util.setTitle(mthis, "上传体检报告", null);
		relation.setText(relationStr);
		name.setText(nameStr);
		IdNumber.setText(IdNumberStr);
	}

	@Override
	public void initAllControlls() {
		relation = (TextView) findViewById(R.id.relation);
		name = (TextView) findViewById(R.id.name);
		IdNumber = (TextView) findViewById(R.id.IdNumber);
		type = (TextView) findViewById(R.id.type);
		checkdate = (EditText) findViewById(R.id.checkdate);
		reportName = (EditText) findViewById(R.id.reportName);
		reportfile = (TextView) findViewById(R.id.reportfile);
		layoutReportType = (RelativeLayout) findViewById(R.id.layoutReportType);
		layoutUploadreport = (RelativeLayout) findViewById(R.id.layoutUploadreport);
		upload = (Button) findViewById(R.id.upload);
		
		layoutReportType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker's "select" value is what the user sees, while "full" is kept in
				// typeStr and later sent as the report type.
				new Tip_Healthe(mthis, Util.initWho(types), 4, new Tip_Healthe.OnResult() {
					
					@Override
					public void getResult(String select, String full, int id) {
						type.setText(select);
						typeStr = full;
					}
				}).show();
			}
		});
		
		layoutUploadreport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tip is shown before the dialog, so the user learns that picking images
				// produces a PDF.
				Util.showTip(mthis, "选择图片会转为PDF上传");
				definedDialog();
			}
		});
		
		upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadReport();
			}
		});
	}
	
	//验证，上传用户报告
	public void uploadReport(){
		// The checks run in order and only the first failing one shows a tip; the failing field is
		// also animated where there is one.
		String examinationDate = checkdate.getText().toString().trim();
		String reportname = reportName.getText().toString().trim();
		File file = new File(path);
		if(!file.exists()){
			Util.showTip(mthis, "请选择要上传的文件");
		}else if(file.length()>6*1024*1024){//文件不能超过6MB
			Util.showTip(mthis, "您选择的文件太大，请重新选择！");
		}else if(typeStr.equals("")){
			layoutReportType.startAnimation(getAnim());
			Util.showTip(mthis, "报告类型不能为空");
		}else if(examinationDate.equals("")){
			checkdate.startAnimation(getAnim());
			Util.showTip(mthis, "检查日期不能为空");
		}else if(reportname.equals("")){
			reportName.startAnimation(getAnim());
			Util.showTip(mthis, "报告名称不能为空");
		}else{
			String url = UrlUtil.getServiceUrl(mthis, R.string.upload);
			// The file itself goes up first; the report record is saved only after this post
			// succeeds.
			HttpMultipartPost hp = new HttpMultipartPost(mthis, path, url,//原始路径，服务端接口，
					new ResponseListener(){
					@Override
					public void OnResult(String result) {
						CommonBeanResult mtr = Util.fromJson(result, new TypeReference<CommonBeanResult<HashMap>>(){});
						if (mtr != null) {
							HashMap map = (HashMap)mtr.getResult();
							// A missing mark becomes "1", so a reply without a mark is treated as
							// a failure and shows the message.
							String mark = (map.get("mark") == null ? "1" : map.get("mark").toString().trim());
							String message = (map.get("message") == null ? "" : map.get("message").toString().trim());
							if ("0".equals(mark)) {
								// On success the server's URL for the stored file is read from the
								// single-data part of the reply and handed on.
								map = (HashMap)mtr.getSingleData();
								String reportUrl = (map.get("reportUrl") == null ? "" : map.get("reportUrl").toString());
								saveReport(reportUrl);
							} else {
								Util.showTip(mthis, message);
							}
						}
					}
				}
			);
			hp.execute();
		}
	}
	/**
	 * Rereads the date and name fields instead of taking them from uploadReport, so edits made
	 * while the upload runs are included.
	 */
	public void saveReport(String reportUrl){
		String examinationDate = checkdate.getText().toString().trim();
		String reportname = reportName.getText().toString().trim();
		String filetype = Util.returnFileType(path);
		
		ReportBean info = new ReportBean();
		info.setPhoneNumber(Util.getUserPhone(mthis));
		info.setToken(Util.getLoginToken(mthis));
		info.setAccountRelationId(accountRelationId);//所属：当前用户相关信息列表id
		info.setExaminationReportType(typeStr);//报告类型
		info.setExaminationDate(examinationDate);//检查日期
		info.setReportName(reportname);//报告名称
		info.setReportUrl(reportUrl);//上传文件时返回的地址
		// "pdf" maps to "1" and "png" or "jpg" to "2"; any other type leaves the file type unset.
		if(filetype.equals("pdf")){
			info.setFileType("1");
		}else if(filetype.equals("png")||filetype.equals("jpg")){
			info.setFileType("2");
		}
		
		String json = Util.getObjectoJson(info);
		
		String url = UrlUtil.getServiceUrl(mthis,R.string.uploadExaminationReport);
		RequestParams params = new RequestParams();
		// The whole report is serialized to JSON and sent as a single "data" parameter.
		params.put("data", json);
		new NetAsync(mthis, url, params, false, LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {
			
			@Override
			public void onGetComment(HttpResult commet) {
				if (commet.getSuccess()) {
					CommonBeanResult mtr = Util.fromJson(commet.getContent(), new TypeReference<CommonBeanResult<HashMap>>(){});
					if (mtr != null) {
						HashMap map = (HashMap)mtr.getResult();
						String mark = (map.get("mark") == null ? "1" : map.get("mark").toString().trim());
						String message = (map.get("message") == null ? "" : map.get("message").toString().trim());
						if ("0".equals(mark)) {
							Util.showTip(mthis, message);
							// Result code 6 lets the calling activity tell that a report was
							// saved.
							setResult(6);
							finish();
						} else {
							Util.showTip(mthis, message);
						}
					}
				}
			}
			
			@Override
			public void onGetCommentFail(HttpResult commet, int id) {
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//选择文档
		if(requestCode == 1 && resultCode == 10){
			path = data.getStringExtra("path");
			if(reportName.getText().toString().trim().equals("")){
				File file = new File(path);
				// Fills the report name only if it is empty, dropping the last four characters, so
				// "scan.pdf" becomes "scan".
				reportName.setText(file.getName().substring(0, file.getName().length()-4));
			}
			reportfile.setText(path);
		}
		//选择图片
		if(requestCode==99 && resultCode==100){
			ArrayList<String> pathList = data.getStringArrayListExtra("paths");//获得所有的路径
			File file = Util.ImageToPDF(pathList);
			// If the conversion returns null, path keeps its previous value.
			if (file != null) {
				path = file.getPath();
				if(reportName.getText().toString().trim().equals("")){
					reportName.setText(file.getName().substring(0, file.getName().length()-4));
				}
				reportfile.setText(path);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//自定义dialog
	public void definedDialog(){
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_custom, null);  
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The layout is set on the dialog's window after show(), which is when an AlertDialog
        // builds its window.
        dialog.show();  
        dialog.getWindow().setContentView(layout);
        
        LinearLayout pdfView = (LinearLayout) layout.findViewById(R.id.llout1);
        pdfView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadReport.this,ChooseDocument.class);
                // The request codes 1 and 99 here must match the ones checked in onActivityResult.
                startActivityForResult(intent, 1);
                dialog.dismiss();
			}
		});
        
        LinearLayout photoView = (LinearLayout) layout.findViewById(R.id.llout2);
        photoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				Intent intent = new Intent(UploadReport.this,PhotoAlbumActivity.class);
                startActivityForResult(intent, 99);
			}
		});  
        
        ImageButton imagebutton=(ImageButton)layout.findViewById(R.id.image); 
        imagebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});  
    }
}
