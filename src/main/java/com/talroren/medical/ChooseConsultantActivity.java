/*
 * Lists the people linked to the logged-in phone number, fetched from queryAllUserInfo through
 * PageListViewActivity, and lets the user tick one to book for. OnGetJson turns each raw record
 * into a display map with a relation label, an icon and a card type label, then picks a default
 * row. Tapping a row moves the tick, and the confirm button returns that map under "selectMap"
 * with result code 11. The title's "添加" button opens AddConsultantActivity with request code 30,
 * and a result of 4 from it triggers a fresh query.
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
import android.widget.TextView;
import android.widget.Toast;

import com.framework.baseactivity.PageListViewActivity;
import com.framework.baseactivity.PullToRefreshListView;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.PerconalRightsBean;

import java.util.HashMap;

/**
 * 为谁预约
 */
public class ChooseConsultantActivity extends PageListViewActivity implements View.OnClickListener {
	private Button determin;
	/**
	 * The same map object as the ticked entry in list, not a copy.
	 */
	private HashMap selectMap = null;
	/**
	 * Index in list of the ticked row; 0 at start, so the first row is ticked once data arrives.
	 */
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chooseconsultant);
		// listView is set before super.onCreate, and adapter only after it returns.
		listView = (PullToRefreshListView) findViewById(R.id.consultant_list);
		determin = (Button) findViewById(R.id.chooseConsultant_determin);
		setback();
		Util.setTitle(mthis, "为谁预约", "添加", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加就诊人
				Intent add = new Intent(ChooseConsultantActivity.this,AddConsultantActivity.class);
				startActivityForResult(add, 30);
				
			}
		});
		super.onCreate(savedInstanceState);
		adapter = new ConsultantAdapter(mthis);
		determin.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(list != null){
					// Row positions run one ahead of list indexes, so tapping position 3 selects
					// list entry 2, and getView then ticks adapter row 2.
					selectMap = (HashMap) list.get(position - 1);
					flag = position -1;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}


	/*类型：1 本人，2 家人，3 亲戚，4 朋友，5 员工
		证件类型：1 身份证号，2 护照号
	*/
	@SuppressWarnings("rawtypes")
	@Override
	public void OnGetJson() {
		if(listDate != null){
			int size = listDate.size();
			for(int i=0;i<size;i++){
				HashMap map = new HashMap();
				// Each raw record becomes a new map; its "relationId" and "cardType" keys end up
				// holding display labels, not codes, and that is what the caller receives.
				HashMap maps = (HashMap) listDate.get(i);
				String relationId = maps.get("relationId") == null ?"":maps.get("relationId").toString();
				String accountRelationId = maps.get("accountRelationId") == null ?"":maps.get("accountRelationId").toString();
				String userName = maps.get("userName") == null ?"":maps.get("userName").toString();
				String cardType = maps.get("cardType") == null ? "":maps.get("cardType").toString();
				String cardNo = maps.get("cardNo") == null ?"":maps.get("cardNo").toString();
				String medicarecardNo = maps.get("medicarecardNo") == null ?"":maps.get("medicarecardNo").toString();
				String phone = maps.get("phone") == null ?"":maps.get("phone").toString();
				String relationStr = "";
				Drawable drawable = null;
				// For example, relationId "3" gives the label "亲戚" with the relative icon; any
				// value outside 1 to 5 leaves an empty label and a null icon.
				if("1".equals(relationId)){
					relationStr = "本人";
					drawable = getResources().getDrawable(R.drawable.seft);
				}else if("2".equals(relationId)){
					relationStr = "家人";
					drawable = getResources().getDrawable(R.drawable.family);
				}else if("3".equals(relationId)){
					relationStr = "亲戚";
					drawable = getResources().getDrawable(R.drawable.relative);
				}else if("4".equals(relationId)){
					relationStr = "朋友";
					drawable = getResources().getDrawable(R.drawable.friend);
				}else if("5".equals(relationId)){
					relationStr = "员工";
					drawable = getResources().getDrawable(R.drawable.employee);
				}
				String IdCardType = "";
				// cardType "2" becomes "护照号"; any value other than "1" or "2" becomes an empty
				// string.
				if ("1".equals(cardType)) {
					IdCardType = "身份证号";
				}else if("2".equals(cardType)){
					IdCardType = "护照号";
				}
				map.put("image", drawable);
				map.put("relationId", relationStr);
				map.put("accountRelationId", accountRelationId);
				map.put("userName", userName);
				map.put("cardType", IdCardType);
				map.put("cardNo", cardNo);
				map.put("medicarecardNo", medicarecardNo);
				map.put("phone", phone);
				list.add(map);
			}
			// On an empty result selectMap keeps its previous value, null at first, and confirming
			// then shows the prompt. Otherwise it follows the ticked row, or row 0 when a reload
			// left that row out.
			if (list.size() > 0) {
				if (flag >= list.size()) {
					flag = 0;
				}
				selectMap = (HashMap) list.get(flag);
			}
		}
		// The base handler runs only after list has been filled and selectMap chosen.
		super.OnGetJson();
	}

	@Override
	public void initRequestUrl() {
		// The request carries the user's phone number and login token; setRequestParams runs
		// before the base initRequestUrl.
		String phoneNumber = Util.getUserPhone(mthis);
		url = UrlUtil.getServiceUrl(mthis, R.string.queryAllUserInfo);
		PerconalRightsBean rights = new PerconalRightsBean();
		rights.setPhoneNumber(phoneNumber);
		rights.setToken(Util.getLoginToken(mthis));
		setRequestParams(rights);
		super.initRequestUrl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseConsultant_determin:
			if(selectMap == null){
				Util.showTip(mthis, "请选择咨询人", Toast.LENGTH_SHORT);
			}else{
				// The icon is dropped because a Drawable is not Serializable and could not go into
				// the bundle; as selectMap is the row's own map, that row would then show no icon
				// if redrawn.
				selectMap.remove("image");
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectMap", selectMap);
				it.putExtras(bundle);
				setResult(11, it);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResultDD(int requestCode, int resultCode, Intent data) {
		// Only a return from the add screen (request code 30) with result 4 refetches;
		// initRequestUrl rebuilds the params before reloadandInti.
		if(requestCode == 30 && resultCode == 4){
			initRequestUrl();
			this.reloadandInti();
		}
		super.onActivityResultDD(requestCode, resultCode, data);
	}


	class ConsultantAdapter extends BaseAdapter {
		/**
		 * Inflates rows from this activity; the constructor's Context argument is ignored.
		 */
		private LayoutInflater inflater = LayoutInflater.from(ChooseConsultantActivity.this);

		public ConsultantAdapter(Context content) {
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
			HashMap map = (HashMap) list.get(position);
			ViewHolder holder;
			String txt;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_chooseconsultant_list, null);
				holder.relation_text = (TextView) convertView.findViewById(R.id.relation_text);
				holder.relation = (ImageView) convertView.findViewById(R.id.relation_status);
				holder.name = (TextView) convertView.findViewById(R.id.contsultant_name);
				holder.phone = (TextView) convertView.findViewById(R.id.contsultant_phone);
				// 身份证
				holder.idNo = (TextView) convertView.findViewById(R.id.contsultant_idcardNum);
				// 医保卡
				holder.medicareNo = (TextView) convertView.findViewById(R.id.contsultant_medicareNum);
				//已选择
				holder.item_contsultant_seleted = (ImageView) convertView.findViewById(R.id.item_contsultant_seleted);
				// 类型
				holder.cardType = (TextView) convertView.findViewById(R.id.contsultant_idcard);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			txt = map.get("relationId") == null ? "" : map.get( "relationId").toString();
			holder.relation_text.setText(txt);
			holder.relation.setImageDrawable((Drawable) map.get("image"));
			
			txt = map.get("userName") == null ? "" : map.get("userName").toString();
			holder.name.setText(txt);

			txt = map.get("phone") == null ? "" : map.get("phone").toString();
			holder.phone.setText(txt);
			
			txt = map.get("cardType") == null ? "" : map.get("cardType").toString();
			holder.cardType.setText(txt);

			txt = map.get("cardNo") == null ? "" : map.get("cardNo").toString();
			holder.idNo.setText(txt);
			
			txt = map.get("medicarecardNo") == null ? "" : map.get("medicarecardNo").toString();
			holder.medicareNo.setText(txt);
			// flag is compared with the adapter position, so the tick follows the list index set
			// in the click handler.
			if(flag == position){
				holder.item_contsultant_seleted.setBackgroundResource(R.drawable.radio_gouxuan_active);
			}else{
				holder.item_contsultant_seleted.setBackgroundResource(R.drawable.radio_gouxuan_normal);
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView relation;
			public TextView name;
			public TextView phone;
			public TextView idNo;
			public TextView  cardType;
			public TextView medicareNo;
			public TextView relation_text;
			public ImageView item_contsultant_seleted;
		}
	}
}
