/*
 * Shows one service order's details and the examination reports attached to it, and lets the user
 * open a report or swipe it away to delete it. The order arrives as a serializable map in the
 * intent extra "Map". initAllControlls copies its fields into the header views and keeps
 * accountRelationId and serviceOrderNo, which initData then sends to fetch the report list. The
 * fetched rows live in the report field, which ReportAdapter reads on every call, so the list is
 * refreshed by replacing or shrinking that field and then calling notifyDataSetChanged. A server
 * reply counts as successful only when its result map has mark "0".
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class OrderReport extends LBFActivity {
	
	private ImageView item_img;
	private TextView item_title,item_status,item_appointNo ,address,keshi,doctor,time,relation;
	private RelativeLayout rlout;
	/**
	 * Order fields passed in by the caller, read in initAllControlls and read again each time the
	 * order header is tapped.
	 */
	private HashMap map;
	private String accountRelationId,serviceOrderNo;
	/**
	 * Report rows, each a HashMap read by keys such as reportName, reportId, reportUrl, fileType,
	 * examinationDate and examinationReportType. It starts empty and initData replaces it as a
	 * whole.
	 */
	private List report;
	private BaseAdapter adapter;
	private SwipeMenuListView listview;
	private String nameStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_report);
		// The extras are read before super.onCreate because initAllControlls reads map, and
		// listview, used a few lines down, is only assigned there. If the base class runs
		// initAllControlls inside onCreate, moving this line lower would leave map null at that
		// point.
		map = (HashMap) getIntent().getExtras().getSerializable("Map");
		super.onCreate(savedInstanceState);
		setback();
		Util.setTitle(mthis, "订单-检查报告", null);
		// Starts as an empty list so the adapter has something to count until the first reply
		// arrives.
		report = new ArrayList();
		adapter = new ReportAdapter();
		listview.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item width
                deleteItem.setWidth(100);
                // set item background
                deleteItem.setBackground(R.color.red);
                
                deleteItem.setIcon(R.drawable.is_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listview.setMenuCreator(creator);
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					//删除检查报告
					HashMap returnMap = (HashMap) report.get(position);
					// Missing values become empty strings. The name is taken now because the row
					// is gone by the time the reply arrives, and the reply needs the name to
					// delete the local file.
					String reportName = returnMap.get("reportName") == null?"":returnMap.get("reportName").toString();
					String reportId = returnMap.get("reportId") == null?"":returnMap.get("reportId").toString();
					// The row is removed and redrawn before the request is sent. A rejected delete
					// shows the server's message and reloads the list, which brings the row back.
					report.remove(position);
					adapter.notifyDataSetChanged();
					DeleteReport di = new DeleteReport();
					di.setToken(Util.getLoginToken(mthis));
					di.setAccountRelationId(accountRelationId);
					di.setReportId(reportId);
					String data = Util.getObjectoJson(di);
					String url = UrlUtil.getServiceUrl(mthis, R.string.dateExaminationReport);
					RequestParams rp = new RequestParams();
					rp.put("data", data);
					// No loading indicator is shown and the failure callback does nothing, so a
					// network failure leaves the row removed on screen until the next reload.
					new NetAsync(mthis, url, rp, false, NetAsync.LoadingType.NOLOADING, 0, new  OnCommentListener() {
						@Override
						public void onGetCommentFail(HttpResult content, int id) {
						}
						@Override
						public void onGetComment(HttpResult content) {
							if (content.getSuccess()) {
								CommonBeanResult result = Util.fromJson(content.getContent(), new TypeReference<CommonBeanResult<HashMap>>() {});
								if (result != null) {
									HashMap map = (HashMap) result.getResult();
									// A missing mark is treated as "1", that is as a failure, so a
									// reply without one shows the message and reloads the list.
									String mark = map.get("mark") == null ? "1" : map.get("mark").toString().trim();
									if ("0".equals(mark)) {
										// When the delete succeeds, the local PDF named after the
										// report is also removed from the sdcard folder.
										Util.deleteFile("/sdcard/lormelin/"+reportName+".pdf");
									} else {
										Util.showTip(mthis, map.get("message") == null ? "" : map.get("message").toString().trim());
										initData();
									}
								}
							}
						}
					});
					return false;
			}
         });
		// First load of the reports. It runs after the adapter and listeners are in place, so the
		// reply can be shown as soon as it arrives.
		initData();
	}
	@Override
	public void initAllControlls() {
		item_img = (ImageView) findViewById(R.id.item_img);
		item_title = (TextView) findViewById(R.id.item_title);
		item_status = (TextView) findViewById(R.id.item_status);
		item_appointNo = (TextView) findViewById(R.id.item_appointNo);
		address = (TextView) findViewById(R.id.address);
		keshi = (TextView) findViewById(R.id.keshi);
		doctor = (TextView) findViewById(R.id.doctor);
		time = (TextView) findViewById(R.id.time);
		relation = (TextView) findViewById(R.id.relation);
		rlout = (RelativeLayout) findViewById(R.id.rlout);
		listview = (SwipeMenuListView) findViewById(R.id.listview);
		// Missing keys become empty strings, so the two ids that initData sends are never null.
		accountRelationId = map.get("accountRelationId") == null?"":map.get("accountRelationId").toString();
		serviceOrderNo = map.get("serviceOrderNo") == null?"":map.get("serviceOrderNo").toString();
		String serviceOrderStatus = map.get("serviceOrderStatus") == null?"":map.get("serviceOrderStatus").toString();
		String serviceType = map.get("serviceType") == null?"":map.get("serviceType").toString();
		
		item_title.setText(serviceType);
		item_status.setText(serviceOrderStatus);
		item_appointNo.setText(serviceOrderNo);
		String cityName = map.get("cityName") == null?"":map.get("cityName").toString();
		String hospitalname = map.get("hospitalName") == null?"":map.get("hospitalName").toString();
		String hospitalOfficeName = map.get("hospitalOfficeName") == null?"":map.get("hospitalOfficeName").toString();
		String clinicName = map.get("clinicName") == null?"":map.get("clinicName").toString();
		String doctorTitle = map.get("doctorTitle") == null?"":map.get("doctorTitle").toString();
		String doctorName = map.get("doctorName") == null?"":map.get("doctorName").toString();
		String relationName = map.get("relationName") == null?"":map.get("relationName").toString();
		String phone = map.get("phone") == null?"":map.get("phone").toString();
		String userName = map.get("userName") == null?"":map.get("userName").toString();
		String doctorWorkAp = map.get("doctorWorkAp") == null?"":map.get("doctorWorkAp").toString();
		String doctorWorkDate = map.get("doctorWorkDate") == null?"":map.get("doctorWorkDate").toString();
		
		// Only the service types 就诊 and 体检 fill the detail rows. For any other type those views
		// keep what the layout gives them. 体检 also hides the department row and leaves the doctor
		// row unset.
		if ("就诊".equals(serviceType)) {
			item_img.setBackgroundResource(R.drawable.ic_yuyuejiuyi);
			address.setText(cityName+"  "+hospitalname);
			keshi.setText(clinicName+"  "+hospitalOfficeName);
			doctor.setText(doctorTitle+"  "+doctorName);
			relation.setText(relationName+"  "+userName+"  "+phone);
			time.setText(doctorWorkDate+" "+doctorWorkAp);
		}else if ("体检".equals(serviceType)) {
			item_img.setBackgroundResource(R.drawable.ic_yuyuetijian);
			address.setText(cityName+" "+hospitalname);
			keshi.setVisibility(View.GONE);
			relation.setText(relationName+"  "+userName+"  "+phone);
			time.setText(doctorWorkDate+"  "+doctorWorkAp);
		}
		// The fileType value picks the viewer. "1" opens ReportInfo and "2" opens ReportPhoto,
		// both with the URL and name. Any other value, including empty, does nothing.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap returnMap = (HashMap) report.get(position);
				String reportUrl = returnMap.get("reportUrl") == null?"":returnMap.get("reportUrl").toString();
				String reportType = returnMap.get("fileType") == null?"":returnMap.get("fileType").toString();
				String reportName = returnMap.get("reportName") == null?"":returnMap.get("reportName").toString();
				if (reportType.equals("1")) {
					Intent it = new Intent(OrderReport.this,ReportInfo.class);
					it.putExtra("reportUrl", reportUrl);
					it.putExtra("reportName", reportName);
					startActivity(it);
				}else if (reportType.equals("2")) {
					Intent it = new Intent(OrderReport.this,ReportPhoto.class);
					it.putExtra("reportUrl", reportUrl);
					it.putExtra("reportName", reportName);
					startActivity(it);
				}
			}
		});
		// Tapping the order header opens the order detail screen only for 就诊 and 体检 orders. The
		// order number is read again from map here, not from the field.
		rlout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String type = map.get("serviceType") == null ? "":map.get("serviceType").toString();
				if ("就诊".equals(type) || "体检".equals(type)) {
					String serviceOrderNo = map.get("serviceOrderNo") == null ? "":map.get("serviceOrderNo").toString();
					Intent it = new Intent(OrderReport.this,OrderInfoActivity.class);
					it.putExtra("serviceOrderNo", serviceOrderNo);
					startActivity(it);
				} else if ("专家咨询".equals(map.get("serviceType"))) {
					
				}
			}
		});
	}
	/**
	 * Builds the query from the stored phone, the login token and the two ids set in
	 * initAllControlls, so it has to run after that method. A reply with mark "0" swaps in the
	 * returned list and redraws it. Any other result leaves the current list as it is, including
	 * rows already removed by a swipe delete.
	 */
	private void initData() {
		HealtheInfoBean byr = new HealtheInfoBean();
		byr.setPhoneNumber(Util.getUserPhone(mthis));
		byr.setToken(Util.getLoginToken(mthis));
		byr.setServiceOrderNo(serviceOrderNo);
		byr.setAccountRelationId(accountRelationId);
		String data = Util.getObjectoJson(byr);
		String url = UrlUtil.getServiceUrl(mthis, R.string.queryExaminationReport);
		RequestParams rp = new RequestParams();
		rp.put("data", data);
		new NetAsync(mthis, url, rp, false, NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {
			
			@Override
			public void onGetCommentFail(HttpResult content, int id) {
				
			}
			
			@Override
			public void onGetComment(HttpResult content) {
				if (content.getSuccess()) {
					CommonBeanResult result = Util.fromJson(content.getContent(), new TypeReference<CommonBeanResult<HashMap>>() {
					});
					if (result != null) {
						HashMap map = (HashMap) result.getResult();
						String mark = map.get("mark") == null ? "1" : map.get("mark").toString().trim();
						if ("0".equals(mark)) {
							report = result.getListData();
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
	/**
	 * Reads the report field on every call and keeps no copy of its own. That is why initData can
	 * assign a new list, and the delete handler can remove rows, with only notifyDataSetChanged
	 * afterwards.
	 */
	class ReportAdapter extends BaseAdapter{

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
			HashMap map = (HashMap) report.get(position);
			// Each row is inflated once and its three text views are cached in a ViewHolder set as
			// the row's tag. A recycled row only has its text replaced.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.report_item, null);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.reportType = (TextView) convertView.findViewById(R.id.reportType);
				holder.reportName = (TextView) convertView.findViewById(R.id.reportName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.date.setText(map.get("examinationDate") == null?"":map.get("examinationDate").toString());
			String reportType = map.get("examinationReportType") == null?"":map.get("examinationReportType").toString();
			String reportTypeStr = "";
			// examinationReportType "1", "2" and "3" map to their own labels. Any other value,
			// empty included, falls back to 就诊其他报告.
			if (reportType.equals("1")) {
				reportTypeStr = "体检报告";
			}else if (reportType.equals("2")) {
				reportTypeStr = "就诊化验报告";
			}else if (reportType.equals("3")) {
				reportTypeStr = "就诊影像报告";
			}else {
				reportTypeStr = "就诊其他报告";
			}
			holder.reportType.setText(reportTypeStr);
			holder.reportName.setText(map.get("reportName") == null?"":map.get("reportName").toString());
			return convertView;
		}
		
	}
	/**
	 * Caches the three text views of one report row so getView does not look them up again on
	 * reuse.
	 */
	class ViewHolder{
		TextView date,reportType,reportName;
	}
}
