/*
 * Lists the account's registered people so the user can choose whom an appointment is for, then
 * hands the chosen person back to one of two booking screens. initRequestUrl sets the query URL
 * and parameters. OnGetJson turns each fetched record in listDate into a display map in list, and
 * FamilyAdapter draws those maps. A tap marks one entry selected, copies its name, phone and
 * accountRelationId into static beans of AppointmentYiActivity or AppointmentTestActivity (chosen
 * by the flag extra), and closes the screen. Adding a person opens AddConsultantActivity, and the
 * list reloads when that screen returns result 4.
 */
package com.talroren.medical;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.framework.baseactivity.PageListViewActivity;
import com.framework.baseactivity.PullToRefreshListView;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.FamilyBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyActivity extends PageListViewActivity{
	/**
	 * Read once in onCreate from the intent extra of the same name; a missing extra means false.
	 */
	boolean flag=false;//标记从不同界面进入的标识
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hospital);
		flag=getIntent().getBooleanExtra("flag", false);//false代表从挂测试进入，true代表从问诊进入;
		listView=(PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every row is visited so that only the tapped row gets selected "1" and all
				// others get "0"; the adapter reads this key to pick the radio icon.
				for (int i = 0; i < list.size(); i++) {
					HashMap map = (HashMap) list.get(i);
					// Click positions run one ahead of list indices: a tap at position 3 selects
					// list entry 2, while a tap at position 0 matches no entry, so nothing is
					// copied and the screen stays open.
					if (i == position-1) {
						map.put("selected", "1");
						String userName=map.get("userName")==null?"":map.get("userName").toString();
						String phone=map.get("phone")==null?"":map.get("phone").toString();
						String accountRelationId=map.get("accountRelationId")==null?"":map.get("accountRelationId").toString();
						// The chosen values are handed over through static beans of the booking
						// screens, not through an activity result.
						if (flag==true) {//从问诊界面进入
							AppointmentYiActivity.yiBean.setRelationphone(phone);
							AppointmentYiActivity.yiBean.setAccountRelationId(accountRelationId);
							AppointmentYiActivity.yiBean.setRelationName(userName);
						}else {//从挂测试界面进入
							// In this branch the relation id goes to testBean, while the name and
							// phone go to showInfoBean.
							AppointmentTestActivity.testBean.setAccountRelationId(accountRelationId);
							AppointmentTestActivity.showInfoBean.setUsername(userName);
							AppointmentTestActivity.showInfoBean.setPhone(phone);
						}
						// finish only schedules the close, so the loop still runs to the end,
						// clearing the other rows, and notifyDataSetChanged below still executes.
						FamilyActivity.this.finish();
					} else {
						map.put("selected", "0");
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		setback();
		// The title's right-hand button starts AddConsultantActivity with request code 30, which
		// onActivityResultDD matches.
		Util.setTitle(mthis, "为谁预约", "添加",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FamilyActivity.this, AddConsultantActivity.class);
				startActivityForResult(i, 30);
				
			}
		});
		// The layout, list view and click listener are set up before super.onCreate, and the
		// adapter is created only after it returns.
		super.onCreate(savedInstanceState);
		// from and to are null because FamilyAdapter binds every field itself in getView; it is
		// given the same list object that OnGetJson fills.
		adapter = new FamilyAdapter(mthis, list, R.layout.item_chooseconsultant_list, null, null);
	}

	@Override
	public void initRequestUrl() {
		// Each request carries the login token and the user's phone, wrapped in a FamilyBean and
		// passed to setRequestParams before the base class takes over.
		url = UrlUtil.getServiceUrl(mthis, R.string.queryAllrUserInfo);
		FamilyBean fb = new FamilyBean();
		fb.setToken(Util.getLoginToken(mthis));
		fb.setPhoneNumber(Util.getUserPhone(mthis));
		setRequestParams(fb);
		super.initRequestUrl();
	}
	
	@Override
	public void OnGetJson() {
		// Each raw record in listDate becomes a new display map appended to list; keys that are
		// missing or null in the record become empty strings.
		if (listDate != null) {
			for (int i = 0; i < listDate.size(); i++) {
				HashMap map = new HashMap();
				
				HashMap maps = (HashMap) listDate.get(i);
				String relationId = maps.get("relationId") == null ? "" : maps.get("relationId").toString();
				String accountRelationId = maps.get("accountRelationId") == null ? "" : maps.get("accountRelationId").toString();
				String userName = maps.get("userName") == null ? "" : maps.get("userName").toString();
				String cardType = maps.get("cardType") == null ? "" : maps.get("cardType").toString();
				String cardNo = maps.get("cardNo") == null ? "" : maps.get("cardNo").toString();
				String medicarecardNo = maps.get("medicarecardNo") == null ? "" : maps.get("medicarecardNo").toString();
				String phone = maps.get("phone") == null ? "" : maps.get("phone").toString();
				
				// relationId codes 1 to 5 map to a label and an icon (1 self, 2 family, 3
				// relative, 4 friend, 5 employee); any other code leaves an empty label and a null
				// image.
				String relationId_value = "";
				Drawable relationId_img = null;
				if ("1".equals(relationId)) {
					relationId_value = "本人";
					relationId_img = getResources().getDrawable(R.drawable.seft);
				} else if ("2".equals(relationId)) {
					relationId_value = "家人";
					relationId_img = getResources().getDrawable(R.drawable.family);
				} else if ("3".equals(relationId)) {
					relationId_value = "亲戚";
					relationId_img = getResources().getDrawable(R.drawable.relative);
				} else if ("4".equals(relationId)) {
					relationId_value = "朋友";
					relationId_img = getResources().getDrawable(R.drawable.friend);
				} else if ("5".equals(relationId)) {
					relationId_value = "员工";
					relationId_img = getResources().getDrawable(R.drawable.employee);
				}
				// Only cardType "2" is labelled as a passport number; every other value, including
				// an empty one, is labelled as an ID card number.
				String IdCardType = "";
				if ("2".equals(cardType)) {//2护照
					IdCardType = "护照号:";
				}else{
					IdCardType="身份证号:";
				}

				map.put("image", relationId_img);//关系图标
				// The relationId key now holds the display label, not the numeric code from the
				// server.
				map.put("relationId", relationId_value);//亲属关系
				map.put("accountRelationId", accountRelationId);
				map.put("userName", userName);
				map.put("cardType", IdCardType);
				map.put("cardNo", cardNo);
				map.put("medicarecardNo", medicarecardNo);
				map.put("phone", phone);
				// No selected key is set here, so new rows start unselected.
				list.add(map);
			}
		}

		super.OnGetJson();
	}
	
	/**
	 * Binds each row by hand from the maps in list, reusing inflated rows through a ViewHolder
	 * kept in the view's tag.
	 */
	class FamilyAdapter extends SimpleAdapter {

        public FamilyAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource, String[] from,
                int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a fresh row is inflated and has its child views looked up; a recycled row gets
            // its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(mthis);
                convertView = layoutInflater.inflate(R.layout.item_chooseconsultant_list, null);
                holder.relation_text = (TextView) convertView.findViewById(R.id.relation_text);
                holder.relation = (ImageView) convertView.findViewById(R.id.relation_status);
                holder.name = (TextView) convertView.findViewById(R.id.contsultant_name);
                holder.phone = (TextView) convertView.findViewById(R.id.contsultant_phone);
                holder.idNo = (TextView) convertView.findViewById(R.id.contsultant_idcardNum);
                holder.medicareNo = (TextView) convertView.findViewById(R.id.contsultant_medicareNum);
                holder.item_contsultant_seleted = (ImageView) convertView.findViewById(R.id.item_contsultant_seleted);
                holder.cardType=(TextView) convertView.findViewById(R.id.contsultant_idcard);
                convertView.setTag(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HashMap map = (HashMap) list.get(position);
            // A missing selected key counts as "0", so rows that were never tapped show the normal
            // radio icon.
            String selected = map.get("selected") == null ? "0" : map.get("selected").toString();//0未选中   1 选中
            if ("0".equals(selected)) {
            	holder.item_contsultant_seleted.setBackgroundResource(R.drawable.radio_gouxuan_normal);
			}else {
				holder.item_contsultant_seleted.setBackgroundResource(R.drawable.radio_gouxuan_active);
			}
            
            
            holder.relation_text.setText(map.get("relationId") == null ? "" : map.get("relationId").toString());
            // A null image, from an unknown relation code, clears any icon left on a recycled row.
            holder.relation.setImageDrawable((Drawable) map.get("image"));
            holder.name.setText(map.get("userName") == null ? "" : map.get("userName").toString());
            holder.phone.setText(map.get("phone") == null ? "" : map.get("phone").toString());
            holder.cardType.setText(map.get("cardType") == null ? "" : map.get("cardType").toString());
            holder.idNo.setText(map.get("cardNo") == null ? "" : map.get("cardNo").toString());
            holder.medicareNo.setText(map.get("medicarecardNo") == null ? "" : map.get("medicarecardNo").toString());
            
            return convertView;
        }
    }

	/**
	 * Caches the child views of one row so getView does not look them up again when the row is
	 * reused.
	 */
	class ViewHolder{
		public TextView relation_text;
		public ImageView relation;
		public TextView name;
		public TextView phone;
		public TextView cardType;
		public TextView idNo;
		public TextView medicareNo;
		public ImageView item_contsultant_seleted;
	}
	
	@Override
	protected void onActivityResultDD(int requestCode, int resultCode, Intent data) {
		// Only a return from AddConsultantActivity (code 30) with result code 4 rebuilds the
		// request and reloads the list; other results pass straight to the base class.
		if (requestCode == 30) {
			if (resultCode == 4) {
				initRequestUrl();
				reloadandInti();
			}
		}
		super.onActivityResultDD(requestCode, resultCode, data);
	}
}
