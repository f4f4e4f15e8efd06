/*
 * Shows the user's saved contacts in a pull-to-refresh list and lets the user add new ones. The
 * request built in initRequestUrl targets the queryAllUserInfo service. OnGetJson turns each raw
 * row in listDate into a display map in list, and ConsultantAdapter renders those maps. The title
 * button opens AddConsultantActivity after a login check. A return with result code 4 rebuilds the
 * request and reloads the list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.baseactivity.PageListViewActivity;
import com.framework.baseactivity.PullToRefreshListView;
import com.framework.util.ILoginCallBack;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.PerconalRightsBean;

import java.util.HashMap;

public class CommonUserManageActivity extends PageListViewActivity{
    private Button determin;
    
    private LinearLayout ll;
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chooseconsultant);
		setback();
		Util.setTitle(mthis, "常用人管理","添加", null);
		// The title button opens the add screen only once Util.isLogin invokes the callback;
		// request code 30 is matched in onActivityResultDD.
		Button titBtn_Btn=(Button) mthis.findViewById(R.id.titBtn);
		
		titBtn_Btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Util.isLogin(mthis, new ILoginCallBack() {
					@Override
					public void OnLogin() {
						Intent it = new Intent(CommonUserManageActivity.this,AddConsultantActivity.class);
						startActivityForResult(it, 30);
					}
				});
			}	
		});
		
		listView = (PullToRefreshListView) findViewById(R.id.consultant_list);
		ll=(LinearLayout) findViewById(R.id.ll);
		ll.setVisibility(View.GONE);
		super.onCreate(savedInstanceState);
		
		 adapter = new ConsultantAdapter(mthis);
		// Row taps do nothing; rows on this screen are for display only.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,  
					int position, long id) {
			}
			
		});
	}

	
	  /**
	   * Renders the display maps built by OnGetJson, so relationId here holds the label text and
	   * image holds a Drawable, not the raw server values.
	   */
	  class ConsultantAdapter extends BaseAdapter {
			private LayoutInflater inflater;

			public ConsultantAdapter(Context content) {
				inflater = LayoutInflater.from(CommonUserManageActivity.this);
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
				final HashMap map = (HashMap) list.get(position);
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.item_chooseconsultant_list, null);
					holder.relation_text = (TextView) convertView.findViewById(R.id.relation_text);
					holder.relation = (ImageView) convertView.findViewById(R.id.relation_status);
					holder.name = (TextView) convertView.findViewById(R.id.contsultant_name);
					holder.phone = (TextView) convertView.findViewById(R.id.contsultant_phone);
					holder.idNo = (TextView) convertView.findViewById(R.id.contsultant_idcardNum);
					holder.medicareNo = (TextView) convertView.findViewById(R.id.contsultant_medicareNum);
					holder.item_contsultant_seleted = (ImageView) convertView.findViewById(R.id.item_contsultant_seleted);
					holder.cardType=(TextView) convertView.findViewById(R.id.contsultant_idcard);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.relation_text.setText(map.get("relationId")==null?"":map.get("relationId").toString());
				// Rows with an unknown relation code carry a null drawable.
				holder.relation.setImageDrawable((Drawable) map.get("image"));
				holder.name.setText(map.get("userName")==null?"":map.get("userName").toString());
				holder.phone.setText(map.get("phone")==null?"":map.get("phone").toString());
				// The full-width colon is appended only when a card type label is present.
				holder.cardType.setText(map.get("cardType")==null?"":map.get("cardType").toString()+"："	);
				holder.idNo.setText(map.get("cardNo")==null?"":map.get("cardNo").toString());
				holder.medicareNo.setText(map.get("medicarecardNo")==null?"":map.get("medicarecardNo").toString());
				// The selection check mark is hidden on every row.
				holder.item_contsultant_seleted.setVisibility(View.GONE);
				return convertView;
			}

			class ViewHolder {
				public TextView relation_text;
				public ImageView relation;
				public TextView name;
				public TextView phone;
				public TextView idNo;
				public TextView medicareNo;
				public ImageView item_contsultant_seleted;
				public TextView cardType;
			}
		}

	  /**
	   * Holds the first display row after a non-empty load.
	   */
	  private HashMap selectMap=null;
	  /**
	   * Converts each raw row of listDate into a display map appended to list. Relation codes 1 to
	   * 5 map to self, family, relative, friend and employee, each with a matching icon. Any other
	   * code gives an empty label and a null image. cardType 2 becomes passport, any other value
	   * ID card. Missing fields become empty strings. Rows are only appended here; list is never
	   * cleared.
	   */
	  public void OnGetJson() {
			if (listDate.size() != 0) {
				int size = listDate.size();
				for (int i = 0; i < size; i++) {
					
					HashMap map = new HashMap();
					HashMap maps = (HashMap) listDate.get(i);
					String relationId=maps.get("relationId")==null?"":maps.get("relationId").toString();
					String relationNo=maps.get("relationNo")==null?"":maps.get("relationNo").toString();
					String userName=maps.get("userName")==null?"":maps.get("userName").toString();
					String cardType=maps.get("cardType")==null?"":maps.get("cardType").toString();
					String cardNo=maps.get("cardNo")==null?"":maps.get("cardNo").toString();
					String medicarecardNo=maps.get("medicarecardNo")==null?"":maps.get("medicarecardNo").toString();
					String phone=maps.get("phone")==null?"":maps.get("phone").toString();
					Drawable drawable=null;
					String relation="";
					if("1".equals(relationId)){
						relation="本人";
						drawable=getResources().getDrawable(R.drawable.seft);
					}else if("2".equals(relationId)){
						relation="家人";
						drawable=getResources().getDrawable(R.drawable.family);
					}else if("3".equals(relationId)){
						relation="亲戚";
						drawable=getResources().getDrawable(R.drawable.relative);
					}else if("4".equals(relationId)){
						relation="朋友";
						drawable=getResources().getDrawable(R.drawable.friend);
					}else if("5".equals(relationId)){
						relation="员工";
						drawable=getResources().getDrawable(R.drawable.employee);
					}
					String IdCardType="身份证";
					if("2".equals(cardType)){
						IdCardType="护照";
					}else{
						IdCardType="身份证";
					}
					
					map.put("image", drawable);
					map.put("relationId", relation);
					map.put("relationNo", relationNo);
					map.put("userName", userName);
					map.put("cardType", IdCardType);
					map.put("cardNo", cardNo);
					map.put("medicarecardNo", medicarecardNo);
					map.put("phone", phone);
					list.add(map);
				}
				selectMap = (HashMap) list.get(0);
			}
			// The base class continues after list is filled, and also when listDate is empty.
			super.OnGetJson();
		}
	  
	  /**
	   * Sends the user's phone and login token in a PerconalRightsBean to queryAllUserInfo; url
	   * and the params are set before super.initRequestUrl is called.
	   */
	  public void initRequestUrl() {
		String phone = Util.getUserPhone(mthis);
		url = UrlUtil.getServiceUrl(mthis, R.string.queryAllUserInfo);
		PerconalRightsBean permonalRightsBean = new PerconalRightsBean();
		permonalRightsBean.setPhoneNumber(phone);
		permonalRightsBean.setToken(Util.getLoginToken(mthis));
		setRequestParams(permonalRightsBean);
		super.initRequestUrl();
	}
	
	@Override
	protected void onActivityResultDD(int requestCode, int resultCode,
			Intent data) {
		// Only a return from the add screen (request 30) with result code 4 triggers a reload. The
		// request is rebuilt first, so the reload reads the current phone and token.
		if (requestCode == 30 && resultCode == 4) {
			
			initRequestUrl();
			reloadandInti();
			adapter.notifyDataSetChanged();
		}
		super.onActivityResultDD(requestCode, resultCode, data);
	}
}
