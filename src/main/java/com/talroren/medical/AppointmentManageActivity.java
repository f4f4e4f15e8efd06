/*
 * Shows the signed-in user's appointment orders in a pull-to-refresh list. initRequestUrl builds
 * the request from the stored phone number and login token, and the base activity sends it.
 * OnGetJson then turns each raw row into a display map, replacing service, status and half-day
 * codes with text labels. AppointAdapter draws each map in one of three layouts chosen by those
 * labels. Taps go either to order details or, through onAdapterItem, to the report screen.
 */
package com.talroren.medical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.baseactivity.PageListViewActivity;
import com.framework.baseactivity.PullToRefreshListView;
import com.framework.util.OnAdapterListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.PerconalRightsBean;

import java.util.HashMap;

/**
 * The activity is its own adapter listener, so the row button in AppointAdapter reports back
 * through onAdapterItem here.
 */
public class AppointmentManageActivity extends PageListViewActivity implements OnAdapterListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and listView are set before super.onCreate, and the adapter is created only
		// after it; keep this order when moving these lines.
		setContentView(R.layout.activity_appointmanage);
		listView = (PullToRefreshListView) findViewById(R.id.appointmanage_list);
		setback();
		Util.setTitle(mthis, "预约管理", null);
		super.onCreate(savedInstanceState);
		adapter = new AppointAdapter(mthis, this);
	}
	
	@Override
	public void initRequestUrl() {
		// The request carries the stored phone and login token in a PerconalRightsBean, posted to
		// the service URL read from the bespeakManage string resource.
		String userPhone = Util.getUserPhone(mthis);
		this.url = UrlUtil.getServiceUrl(mthis, R.string.bespeakManage);
		PerconalRightsBean bean = new PerconalRightsBean();
		bean.setPhoneNumber(userPhone);
		bean.setToken(Util.getLoginToken(mthis));
		this.setRequestParams(bean);
		super.initRequestUrl();
	}
	
	@Override
	public void OnGetJson() {
		// Each raw row in listDate becomes a new display map appended to list, the data
		// AppointAdapter reads; a null listDate adds nothing, but the base OnGetJson still runs.
		if(listDate != null){
			
			for (int i = 0; i < listDate.size(); i++) {
				HashMap<String, Object> map = new HashMap<String,Object>();
				HashMap<String, Object> maps = (HashMap<String, Object>) listDate.get(i);
				// A missing or null field becomes "", so the adapter and later screens never get a
				// null for these keys.
				String accountRelationId = maps.get("accountRelationId") == null ? "":maps.get("accountRelationId").toString();
				String serviceType = maps.get("serviceType") == null ? "":maps.get("serviceType").toString();
				String serviceOrderNo = maps.get("serviceOrderNo") == null ? "":maps.get("serviceOrderNo").toString();
				String serviceOrderStatus = maps.get("serviceOrderStatus") == null ? "":maps.get("serviceOrderStatus").toString();
				String cityName = maps.get("cityName") == null ? "":maps.get("cityName").toString();
				String hospitalName = maps.get("hospitalName") == null ? "":maps.get("hospitalName").toString();
				String clinicName = maps.get("clinicName") == null ? "":maps.get("clinicName").toString();
				String hospitalOfficeName = maps.get("hospitalOfficeName") == null ? "":maps.get("hospitalOfficeName").toString();
				String doctorName = maps.get("doctorName") == null ? "":maps.get("doctorName").toString();
				String doctorTitle = maps.get("doctorTitle") == null ? "":maps.get("doctorTitle").toString();
				String doctorWorkDate = maps.get("doctorWorkDate") == null ? "":maps.get("doctorWorkDate").toString();
				String doctorWorkAp = maps.get("doctorWorkAp") == null ? "":maps.get("doctorWorkAp").toString();
				String relationType = maps.get("relationType") == null ? "":maps.get("relationType").toString();
				String relationName = maps.get("relationName") == null ? "":maps.get("relationName").toString();
				String phone = maps.get("phone") == null ? "":maps.get("phone").toString();
				String userName = maps.get("userName") == null ? "":maps.get("userName").toString();
				String createDate = maps.get("createDate") == null ? "":maps.get("createDate").toString();
				
				
				
				// Codes "1", "2" and "3" become the labels "就诊", "体检" and "专家咨询"; any other code
				// leaves "", which getView later draws with the consult layout.
				String type = "";
				if("1".equals(serviceType)){
					type = "就诊";
				}else if("2".equals(serviceType)){
					type = "体检";
				}else if("3".equals(serviceType)){
					type = "专家咨询";
				}
				
				String status = "";
				// Codes 1 to 5, 11 and 12 map to status labels and any other code to "". The
				// button text stays "取消" except for code "5", which gives "点评". For example,
				// serviceType "2", status "5" and doctorWorkAp "1" store "体检", "已完成", "点评" and
				// "上午".
				String btnText ="取消";
				if("1".equals(serviceOrderStatus)){
					status = "申请提交";
				}else if("2".equals(serviceOrderStatus)){
					status = "确认中";
				}else if("3".equals(serviceOrderStatus)){
					status = "已确认";
				}else if("4".equals(serviceOrderStatus)){
					status = "已服务";
				}else if("5".equals(serviceOrderStatus)){
					status = "已完成";
					btnText = "点评";
				}else if("11".equals(serviceOrderStatus)){
					status = "取消申请";
				}else if("12".equals(serviceOrderStatus)){
					status = "取消确认";
				}
				
				// The half-day code maps to "上午", "下午" or "全天", and anything else to "". The
				// label, not the code, is stored under doctorWorkAp.
				String time = "";
				if("1".equals(doctorWorkAp)){
					time = "上午";
				}else if("2".equals(doctorWorkAp)){
					time = "下午";
				}else if("3".equals(doctorWorkAp)){
					time = "全天";
				}
				map.put("accountRelationId", accountRelationId);
				map.put("serviceType", type);
				map.put("serviceOrderNo", serviceOrderNo);
				map.put("serviceOrderStatus", status);
				map.put("cityName", cityName);
				map.put("hospitalName", hospitalName);
				map.put("clinicName", clinicName);
				map.put("hospitalOfficeName", hospitalOfficeName);
				map.put("doctorName", doctorName);
				map.put("doctorTitle", doctorTitle);
				map.put("doctorWorkDate", doctorWorkDate);
				map.put("relationType", relationType);
				map.put("relationName", relationName);
				map.put("phone", phone);
				
				map.put("btnText", btnText);
				
				
				map.put("doctorWorkAp", time);
				map.put("userName", userName);
				map.put("createDate", createDate);
				// Rows are appended, never replaced, so whatever list already holds stays in front
				// of the new rows.
				list.add(map);
			}
		}
		// The base handler runs only after list has been filled.
		super.OnGetJson();
	}
	
	@Override
	public void onAdapterItem(Object[] param,HashMap map) {
		
		// param[0] is the action code the adapter sends. Only "3", sent by the row's check button,
		// does anything here.
		String type = (String) param[0];
		
		if("1".equals(type)){
			
		}else if("2".equals(type)){
			
		}else if("3".equals(type)){
			
			// The whole display map, with labels rather than raw codes, is passed to OrderReport
			// as a Serializable extra under "Map".
			Intent it = new Intent(this,OrderReport.class);
			Bundle b = new Bundle();
			b.putSerializable("Map", map);
			it.putExtras(b);
			startActivity(it);
			
			
		}
		
	}
	
	/**
	 * Reads the activity's shared list directly, so the row count and contents follow whatever
	 * OnGetJson has appended.
	 */
	class AppointAdapter extends BaseAdapter{

		private OnAdapterListener listener;
		private LayoutInflater inflater;

		public AppointAdapter(Context context,OnAdapterListener listener) {
			// The inflater is built from the activity's mthis rather than from the context
			// argument.
			inflater = LayoutInflater.from(mthis);
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids are stable only while list is only
			// appended to.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			
			// The map holds labels from OnGetJson, so every comparison below uses the label text,
			// not the server codes.
			final HashMap<String,Object> map = (HashMap<String,Object>) list.get(position);

			// A new row view is inflated and its child views looked up only once; a recycled view
			// reuses the ViewHolder stored in its tag.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_appointmentmanage, null);
				
				holder.title = (TextView) view.findViewById(R.id.item_title);
				holder.status = (TextView) view.findViewById(R.id.item_status);
				holder.appointNo = (TextView)view.findViewById(R.id.item_appointNo);
				
				holder.hospital = (TextView) view.findViewById(R.id.hospital_name);   //医院
				holder.keshi = (TextView) view.findViewById(R.id.keshi);
				
				holder.createTime = (TextView) view.findViewById(R.id.createTime);
				holder.doctor = (TextView) view.findViewById(R.id.doctor_name);
				holder.time = (TextView) view.findViewById(R.id.appointment_time);
				holder.user = (TextView) view.findViewById(R.id.appointment_user);
				
				holder.consult_user = (TextView) view.findViewById(R.id.consult_user);  //咨询人
				
				holder.img =(ImageView) view.findViewById(R.id.item_img);
				holder.btn_check = (Button) view.findViewById(R.id.appoint_btn_check);
				
				holder.appoint_consult_user = (LinearLayout) view.findViewById(R.id.appoint_consult_user); //咨询人信息
				holder.consult_user_time = (TextView) view.findViewById(R.id.consult_user_time);  //记录咨询时间
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			String status = map.get("serviceOrderStatus") == null ? "":map.get("serviceOrderStatus").toString();
			String type = map.get("serviceType") == null ? "":map.get("serviceType").toString();
			String orderNo = map.get("serviceOrderNo") == null ? "":map.get("serviceOrderNo").toString();
			
			holder.title.setText(type);
			holder.status.setText(status);
			holder.appointNo.setText(orderNo);
			
			// The check button shows only for the "已完成" label, that is, status code "5".
			if("已完成".equals(status)){
				holder.btn_check.setVisibility(View.VISIBLE);
			}else{
				holder.btn_check.setVisibility(View.GONE);
			}
			
			
			// Recycled rows keep visibility from their last use, so every optional view is reset
			// here before the type branch shows or hides it.
			holder.appoint_consult_user.setVisibility(View.GONE);
			holder.doctor.setVisibility(View.GONE);
			holder.hospital.setVisibility(View.VISIBLE);
			holder.keshi.setVisibility(View.VISIBLE);
			
			holder.time.setVisibility(View.VISIBLE);
			holder.user.setVisibility(View.VISIBLE);
			
			String cityName = map.get("cityName") == null ? "":map.get("cityName").toString();
			String hospitalname = map.get("hospitalName") == null ? "":map.get("hospitalName").toString();
			String businessOfficeName = map.get("hospitalOfficeName") == null ? "":map.get("hospitalOfficeName").toString();
			String businessName = map.get("clinicName") == null ? "":map.get("clinicName").toString();
			String doctorTitle = map.get("doctorTitle") == null ? "":map.get("doctorTitle").toString();
			String doctorName = map.get("doctorName") == null ? "":map.get("doctorName").toString();
			String relationName = map.get("relationName") == null ? "":map.get("relationName").toString();
			String phone = map.get("phone") == null ? "":map.get("phone").toString();
			String userName = map.get("userName") == null ? "":map.get("userName").toString();
			
			String doctorWorkAp = map.get("doctorWorkAp") == null ? "":map.get("doctorWorkAp").toString();
			String doctorWorkDate = map.get("doctorWorkDate") == null ? "":map.get("doctorWorkDate").toString();
			String createDate = map.get("createDate") == null ? "":map.get("createDate").toString();
			
			// Clinic visits show hospital, department, doctor, visit date with half-day, and the
			// patient line; the image, texts and visibility all depend on this label.
			if("就诊".equals(type)){
				holder.img.setBackgroundResource(R.drawable.ic_yuyuejiuyi);
				holder.doctor.setVisibility(View.VISIBLE);
				holder.hospital.setText(new StringBuilder(cityName).append("  ").append(hospitalname));
				holder.keshi.setText(new StringBuilder(businessName).append("  ").append(businessOfficeName));
				holder.doctor.setText(new StringBuilder(doctorTitle).append("  ").append(doctorName));
				holder.user.setText(new StringBuilder(relationName).append("  ").append(userName).append("  ").append(phone));
				
				holder.time.setText(new StringBuilder(doctorWorkDate).append(" ").append(doctorWorkAp));
				holder.createTime.setText(new StringBuilder(createDate).append("申请"));
			}else if("体检".equals(type)){
				holder.img.setBackgroundResource(R.drawable.ic_yuyuetijian);
				holder.hospital.setText(new StringBuilder(cityName).append(" ").append(hospitalname));
				holder.keshi.setVisibility(View.GONE);
				holder.user.setText(new StringBuilder(relationName).append("  ").append(userName).append("  ").append(phone));
				holder.time.setText(new StringBuilder(doctorWorkDate).append("  ").append(doctorWorkAp));
				holder.createTime.setText(new StringBuilder(createDate).append("申请"));
			}else{
				holder.img.setBackgroundResource(R.drawable.ic_zhuanjiazixun);
				holder.appoint_consult_user.setVisibility(View.VISIBLE);
				holder.hospital.setVisibility(View.GONE);
				holder.keshi.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
				holder.user.setVisibility(View.GONE);
				
				holder.consult_user_time.setText(createDate);
				holder.consult_user.setText(new StringBuilder(userName).append(" ").append(phone));
				
				
				holder.createTime.setText(new StringBuilder(createDate).append("申请"));
				
			}
			
			// The listener is set on every bind so that it captures this row's map, not the one
			// from the view's earlier use.
			holder.btn_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends action code "3" with this row's map, which onAdapterItem answers by
					// opening the report screen.
					listener.onAdapterItem(new Object[]{"3"},map);
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String serviceType = map.get("serviceType") == null ? "":map.get("serviceType").toString();
					// Visit and exam rows open OrderInfoActivity with the order number as a string
					// extra; consult rows do not navigate.
					if("就诊".equals(serviceType) || "体检".equals(serviceType)){
						String OrderNo = map.get("serviceOrderNo") == null ? "":map.get("serviceOrderNo").toString();
						Intent it = new Intent(mthis,OrderInfoActivity.class);
						it.putExtra("serviceOrderNo", OrderNo);
						startActivity(it);
					}else if("专家咨询".equals(map.get("serviceType"))){
					}
				}
			});
			return view;
		}
		
		/**
		 * Holds the child views looked up once per inflated row, so rebinding skips the
		 * findViewById calls.
		 */
		class ViewHolder {
			public TextView title;
			public TextView status;
			public TextView consult_doctor_time;
			public TextView consult_user;
			public TextView consult_user_time;
			public TextView createTime;
			public TextView doctor;
			public TextView hospital;
			public TextView time;
			public TextView user;
			public TextView appointNo;
			public TextView keshi;
			public Button btn_check;
			
			public ImageView img;
			public LinearLayout appoint_consult_user;
		}
		
	}
}
