/*
 * Lists the signed-in user's saved people in a pull-to-refresh list and opens HealtheInfo for the
 * one tapped. initRequestUrl builds the query from the stored phone number and login token.
 * OnGetJson turns each raw row in listDate into a display map and appends it to list.
 * ConsultantAdapter draws those maps, and the click handler reads them back. The steps share map
 * keys, and the relationId key changes meaning on the way: the raw relation code becomes a
 * readable label, so every later reader sees the label, not the code.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.baseactivity.PageListViewActivity;
import com.framework.baseactivity.PullToRefreshListView;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.PerconalRightsBean;

import java.util.HashMap;

public class HealtheCenter extends PageListViewActivity {
	String accountRelationId;// 关联ID
	String relationStr;// 关系
	String nameStr;// 被咨询人姓名
	String IdNumberStr;// 被咨询人证件号
	/**
	 * The layout and listView are set before super.onCreate is called, so both already exist when
	 * it runs; the adapter is created only afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthecenter);
		setback();
		Util.setTitle(mthis, "健康中心-常用人", null);
		listView = (PullToRefreshListView) this.findViewById(R.id.consultant_list);
		 super.onCreate(savedInstanceState);
		 adapter = new ConsultantAdapter(mthis);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 监听
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							// 列表带下拉刷新头部，位置需减一
							HashMap map = (HashMap) list.get(position-1);
                            // Missing fields become empty strings, so every extra passed on is
                            // non-null. relationStr carries the relation label built in OnGetJson,
                            // not the numeric code.
                            accountRelationId=map.get("accountRelationId")==null?"":map.get("accountRelationId").toString();
                            relationStr=map.get("relationId")==null?"":map.get("relationId").toString();
                            nameStr=map.get("userName")==null?"":map.get("userName").toString();
                            IdNumberStr=map.get("cardNo")==null?"":map.get("cardNo").toString();
							Intent it = new Intent(HealtheCenter.this,HealtheInfo.class);
							it.putExtra("accountRelationId", accountRelationId);
							it.putExtra("relationStr", relationStr);
							it.putExtra("nameStr", nameStr);
							it.putExtra("IdNumberStr", IdNumberStr);
							startActivity(it);
						}
					});

	}

	/**
	 * Renders the entries built by OnGetJson and reuses row views through ViewHolder tags.
	 */
	class ConsultantAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ConsultantAdapter(Context context) {
			inflater = LayoutInflater.from(HealtheCenter.this);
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final HashMap temp = (HashMap)list.get(position) ;
			// A new row is inflated and its child views are looked up once; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_healthe,  null);
				holder.relation_text = (TextView) convertView.findViewById(R.id.relation_text);
				holder.relation = (ImageView) convertView.findViewById(R.id.relation_status);
				holder.name = (TextView) convertView.findViewById(R.id.contsultant_name);
				holder.phone = (TextView) convertView.findViewById(R.id.contsultant_phone);
				holder.idNo = (TextView) convertView.findViewById(R.id.contsultant_idcardNum);
				holder.medicareNo = (TextView) convertView.findViewById(R.id.contsultant_medicareNum);
				holder.cardType = (TextView) convertView.findViewById(R.id.contsultant_idcard);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.relation_text.setText(temp.get("relationId")==null?"":temp.get("relationId").toString());
			// image is null for relation codes outside 1 to 5, which leaves the icon empty.
			holder.relation.setImageDrawable(((Drawable)temp.get("image")));
			holder.name.setText(temp.get("userName")==null?"":temp.get("userName").toString());
			holder.phone.setText(temp.get("phone")==null?"":temp.get("phone").toString());
			// The full-width colon is appended only when a type exists. OnGetJson always stores
			// one, so its rows always show the colon.
			holder.cardType.setText(temp.get("cardType")==null?"":temp.get("cardType").toString()+"：");
			holder.idNo.setText(temp.get("cardNo")==null?"":temp.get("cardNo").toString());
			holder.medicareNo.setText(temp.get("medicarecardNo")==null?"":temp.get("medicarecardNo").toString());
			return convertView;
		}
        /**
         * Caches the child views of one row so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
			public ImageView relation;
			public TextView relation_text;
			public TextView name;
			public TextView phone;
			public TextView idNo;
			public TextView medicareNo;
			public TextView cardType;
		}
	}

	/**
	 * Sets url and the request parameters (phone number and login token) before the base
	 * implementation runs.
	 */
	@Override
	public void initRequestUrl() {
		String phoneNumber=Util.getUserPhone(mthis);
		url = UrlUtil.getServiceUrl(mthis, R.string.queryAllUserInfo);
		PerconalRightsBean perconalRightsBean=new PerconalRightsBean();
		perconalRightsBean.setPhoneNumber(phoneNumber);
		perconalRightsBean.setToken(Util.getLoginToken(mthis));
		setRequestParams(perconalRightsBean);
		super.initRequestUrl();
	}

	/**
	 * Runs with listDate holding the response rows. Each row is mapped to a display entry and
	 * appended to list before the base handler is called.
	 */
	@Override
	 public void OnGetJson() {
		   if(listDate.size() != 0){
           	int  appArrayLen = listDate.size();
               for (int i = 0; i < appArrayLen; i++) {
                   HashMap map = new HashMap();
                   
                   HashMap temp =(HashMap) listDate.get(i) ;
                   String relationId = temp.get("relationId")==null?"":temp.get("relationId").toString(); // 关系
                   String accountRelationId = temp.get("accountRelationId")==null?"":temp.get("accountRelationId").toString(); // 关联ID
                   String userName = temp.get("userName")==null?"":temp.get("userName").toString(); // 姓名
                   String cardType = temp.get("cardType")==null?"":temp.get("cardType").toString(); // 证件类型
                   String cardNo = temp.get("cardNo")==null?"":temp.get("cardNo").toString(); // 证件号码
                   String medicarecardNo = temp.get("medicarecardNo")==null?"":temp.get("medicarecardNo").toString(); // 医保卡号
                   String phone = temp.get("phone")==null?"":temp.get("phone").toString();
                   Drawable image = null;
                   String blongTo="";
                   // Relation codes 1 to 5 pick an icon and a label. For example, "3" yields the
                   // relative icon and 亲戚, while any other code, including an empty one, gives no
                   // icon and an empty label.
                   if("1".equals(relationId)){
                	   image=getResources().getDrawable(R.drawable.seft);
                	   blongTo="本人";
                   }else if("2".equals(relationId)){
                	   image=getResources().getDrawable(R.drawable.family);
                	   blongTo="家人";
                   }else if("3".equals(relationId)){
                	   image=getResources().getDrawable(R.drawable.relative);
                	   blongTo="亲戚";
                   }else if("4".equals(relationId)){
                	   image=getResources().getDrawable(R.drawable.friend);
                	   blongTo="朋友";
                   }else if("5".equals(relationId)){
                	   image=getResources().getDrawable(R.drawable.employee);
                	   blongTo="员工";
                   }else{
                	       blongTo="";
                   }
                   String IdCardType="";
                   // Only "2" maps to passport; every other value, including an empty one, is
                   // shown as an ID card.
                   if("2".equals(cardType)){ 
                	   IdCardType="护照";
                   }else{
                	   IdCardType="身份证";
                   }
                   
                   map.put("image", image);
                   // The relationId key now holds the label, which the adapter and the click
                   // handler read.
                   map.put("relationId", blongTo);
                   map.put("accountRelationId", accountRelationId);
                   map.put("userName", userName);
                   map.put("cardType", IdCardType);
                   map.put("cardNo", cardNo);
                   map.put("medicarecardNo", medicarecardNo);
                   map.put("phone", phone);
                   // Entries are appended to list; nothing here clears it first.
                   list.add(map);
               }
           }
		   super.OnGetJson();
		 }

}
