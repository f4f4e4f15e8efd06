/*
 * Shows one related person's header and examination reports, and lets the user open, delete or add
 * reports. onCreate reads the person from the intent extras, starts initData and wires a
 * swipe-to-delete menu. initData posts accountRelationId and the login to queryExaminationReport
 * and swaps report for the returned list. ReportAdapter, the tap handler and the delete handler
 * all share report, and any successful initData replaces it wholesale. initData runs again after a
 * rejected delete and after an upload returns result 6 for request 66.
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.DeleteReport;
import com.talroren.medical.bean.HealtheInfoBean;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class HealtheInfo extends LBFActivity {

	private RelativeLayout healthe_archives;
	private RelativeLayout upload_report;
	private SwipeMenuListView listview;
	private BaseAdapter adapter;
	/**
	 * Backing list for ReportAdapter. A successful load replaces it with the server list, and
	 * deletes edit it in place.
	 */
	private List report;//体检报告
	private TextView relation;
	private TextView name;
	private TextView IdNumber;
	String accountRelationId;// 关联ID
	String relationStr;// 关系
	String nameStr;// 姓名
	String IdNumberStr;// 证件号

	/**
	 * The views used here are assigned only in initAllControlls, so they must be set by the time
	 * the header text is filled in. report starts empty so the adapter can count it before the
	 * first response arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthe_info);
		super.onCreate(savedInstanceState);
		setback();
		Util.setTitle(mthis, "健康中心-健康信息", null);
		accountRelationId = getIntent().getStringExtra("accountRelationId");
		relationStr = getIntent().getStringExtra("relationStr");
		nameStr = getIntent().getStringExtra("nameStr");
		IdNumberStr = getIntent().getStringExtra("IdNumberStr");
		
		report=new ArrayList();
		// initData is started before adapter is assigned, and its callback calls
		// notifyDataSetChanged on adapter.
		initData();
		relation.setText(relationStr);
		name.setText(nameStr);
		IdNumber.setText(IdNumberStr);
		adapter = new ReportAdapter();
		listview.setAdapter(adapter);
		
		// Each row gets one delete item of fixed width 100, with a red background and a delete
		// icon.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setWidth(100);
                deleteItem.setBackground(R.color.red);
                deleteItem.setIcon(R.drawable.is_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listview.setMenuCreator(creator);
        // Returning false lets the library close the menu after the click.
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
               final HashMap map= (HashMap)report.get(position);
               // The row leaves the list before the server answers; a rejected delete shows the
               // server's message and reloads the list, which brings the row back.
               report.remove(position);
               adapter.notifyDataSetChanged();
               // reportName is taken from the removed row so the callback can still find the
               // cached file after the row is gone.
               String reportName=map.get("reportName")==null?"":map.get("reportName").toString();
               String reportId=map.get("reportId")==null?"":map.get("reportId").toString();
               DeleteReport deleteReport=new DeleteReport();
               deleteReport.setToken(Util.getLoginToken(mthis));
               deleteReport.setAccountRelationId(accountRelationId);
               deleteReport.setReportId(reportId);
               // The delete request goes out as one JSON string in the data parameter, with no
               // loading indicator.
               String data=Util.getObjectoJson(deleteReport);
               String url = UrlUtil.getServiceUrl(mthis, R.string.dateExaminationReport);
               RequestParams params = new RequestParams();
               params.put("data", data);
               new NetAsync(mthis, url, params, false, NetAsync.LoadingType.NOLOADING,
           				0.0, new OnCommentListener(){
           				
           				@Override
           				public void onGetCommentFail(HttpResult result,
           						int errorCode) {
           				}

           				@Override
           				public void onGetComment(HttpResult hr) {
           					if (hr.getSuccess()) {
           						CommonBeanResult mtr = Util.fromJson(
           								hr.getContent(),
           								new TypeReference<CommonBeanResult<HashMap>>() {
           								});
           						if (mtr != null) {
           							HashMap info = (HashMap) mtr.getResult();
           							// A missing mark counts as "1", so only an explicit "0" is
           							// treated as success.
           							String mark = (info.get("mark") == null ? "1" : info
           									.get("mark").toString().trim());
           							if ("0".equals(mark)) {
           								// 服务端删除成功后清理本地缓存的报告文件
           								File reportDir = new File("/sdcard/lormelin/");
           								File reportFile = new File(reportDir, reportName + ".pdf");
           								// The canonical check resolves any .. segments or links in
           								// the name. For example, a reportName of "../x" resolves
           								// outside the folder, so nothing is deleted.
           								if (isInsideFolder(reportDir, reportFile)) {
           									Util.deleteFile("/sdcard/lormelin/" + reportName + ".pdf");
           								}
           							} else {
           								Util.showTip(mthis, info.get("message") == null ? "" : info.get("message").toString().trim());
           								initData();
           							}
           						}
           					}
           				}
           			});
               
               return false;
            }
        });
	}

	@Override
	public void initAllControlls() {
		healthe_archives = (RelativeLayout) findViewById(R.id.healthe_archives);
		upload_report = (RelativeLayout) findViewById(R.id.upload_report);
		listview = (SwipeMenuListView) findViewById(R.id.listview);
		relation = (TextView) findViewById(R.id.relation);
		name = (TextView) findViewById(R.id.name);
		IdNumber = (TextView) findViewById(R.id.IdNumber);
		// Both buttons forward the four extras received from HealtheCenter. The upload uses
		// request code 66, which onActivityResultDD checks.
		healthe_archives.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(HealtheInfo.this,HealtheArchives.class);
				it.putExtra("relationStr", relationStr);
				it.putExtra("nameStr", nameStr);
				it.putExtra("IdNumberStr", IdNumberStr);
				it.putExtra("accountRelationId", accountRelationId);
				startActivity(it);
			}
		});
		upload_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(HealtheInfo.this,UploadReport.class);
				it.putExtra("relationStr", relationStr);
				it.putExtra("nameStr", nameStr);
				it.putExtra("IdNumberStr", IdNumberStr);
				it.putExtra("accountRelationId", accountRelationId);
				startActivityForResult(it,66);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 监听
					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HashMap map = (HashMap) report.get(position);
						
					    String reportUrl = map.get("reportUrl")==null?"":map.get("reportUrl").toString();
					    String fileType = map.get("fileType")==null?"":map.get("fileType").toString();
					    String reportName = map.get("reportName")==null?"":map.get("reportName").toString();
					    // fileType "1" opens ReportInfo and "2" opens ReportPhoto, each with the
					    // report's URL and name; any other value does nothing.
					    if(fileType.equals("1")){
					    	Intent intent = new Intent(HealtheInfo.this, ReportInfo.class);
					    	intent.putExtra("reportUrl", reportUrl);
					    	intent.putExtra("reportName", reportName);
					    	startActivity(intent);
					    }else if (fileType.equals("2")){
					    	Intent intent = new Intent(HealtheInfo.this, ReportPhoto.class);
					    	intent.putExtra("reportUrl", reportUrl);
					    	intent.putExtra("reportName", reportName);
					    	startActivity(intent);
					    }
					}
				});
	}
	
	
   /**
    * Compares canonical paths, so links and .. segments are resolved before the prefix test. An
    * IOException while resolving counts as outside.
    */
   private boolean isInsideFolder(File base, File file) {
	   try {
		   // The trailing separator makes a sibling with the same prefix fail: base
		   // "/sdcard/lormelin" becomes "/sdcard/lormelin/", which
		   // "/sdcard/lormelinX/a.pdf" does not start with.
		   String basePath = base.getCanonicalPath() + File.separator;
		   return file.getCanonicalPath().startsWith(basePath);
	   } catch (IOException e) {
		   return false;
	   }
   }

   /**
    * Posts the person's accountRelationId with the phone number and token as JSON in data and
    * shows the system loading indicator. Only a response with mark "0" replaces report and
    * refreshes the list; otherwise the current rows stay.
    */
   private void initData(){
	   HealtheInfoBean healtheInfoBean=new HealtheInfoBean();
	   healtheInfoBean.setPhoneNumber(Util.getUserPhone(mthis));
	   healtheInfoBean.setToken(Util.getLoginToken(mthis));
	   healtheInfoBean.setAccountRelationId(accountRelationId);
	   String data=Util.getObjectoJson(healtheInfoBean);
	   String url = UrlUtil.getServiceUrl(mthis, R.string.queryExaminationReport);
	   RequestParams params = new RequestParams();
       params.put("data", data);
       new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING,
				0.0, new OnCommentListener(){
				
				@Override
				public void onGetCommentFail(HttpResult result,
						int errorCode) {
				}

				@Override
				public void onGetComment(HttpResult hr) {
					if (hr.getSuccess()) {
						CommonBeanResult mtr = Util.fromJson(
								hr.getContent(),
								new TypeReference<CommonBeanResult<HashMap>>() {
								});
						if (mtr != null) {
							HashMap info = (HashMap) mtr.getResult();
							String mark = (info.get("mark") == null ? "1" : info
									.get("mark").toString().trim());
							if ("0".equals(mark)) {
      					        report=mtr.getListData();
      					        adapter.notifyDataSetChanged();
							}
						}

					}
				}
			});
   }

	/**
	 * Reads report directly, so each reassignment or removal shows only after
	 * notifyDataSetChanged.
	 */
	class ReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return report.size();
		}

		@Override
		public Object getItem(int position) {
			return report.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			HashMap map= (HashMap)report.get(position);
			if (convertView == null){
				holder = new ViewHolder();
				convertView= LayoutInflater.from(mthis).inflate(R.layout.report_item, null);
				holder.date=(TextView)convertView.findViewById(R.id.date);
				holder.reportType=(TextView)convertView.findViewById(R.id.reportType);
				holder.reportName=(TextView)convertView.findViewById(R.id.reportName);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder)convertView.getTag();
			}
			holder.date.setText(map.get("examinationDate")==null?"":map.get("examinationDate").toString());
			holder.reportName.setText(map.get("reportName")==null?"":map.get("reportName").toString());
			String reportType= map.get("examinationReportType")==null?"":map.get("examinationReportType").toString();
			String reportTypeStr="";
			// examinationReportType 1, 2 and 3 select the checkup, lab and imaging labels.
			// Anything else, including a missing type, shows the other-report label.
			if(reportType.equals("1")){
				reportTypeStr="体检报告";
			}else if(reportType.equals("2")){
				reportTypeStr="就诊化验报告";
			}else if(reportType.equals("3")){
				reportTypeStr="就诊影像报告";
			}else{
				reportTypeStr="就诊其他报告";
			}
			holder.reportType.setText(reportTypeStr);
			return convertView;
		}
		
		
	}
	
	/**
	 * Holds the three text views of a report row, stored in the row's tag for reuse.
	 */
	class ViewHolder{
		TextView date;
		TextView reportType;
		TextView reportName;
	}

	/**
	 * Only an upload that returns result 6 for request 66 reloads the list; the base handler runs
	 * for every result.
	 */
	@Override
    protected void onActivityResultDD(int requestCode, int resultCode, Intent data) {
		if(requestCode ==66 && resultCode==6){
			initData();
		}
		super.onActivityResultDD(requestCode, resultCode, data);
	}
	
	
}
