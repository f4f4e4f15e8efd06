/*
 * Lists the logged-in user's membership cards and the rights attached to each card. initRequestUrl
 * builds the request from a service URL plus the stored phone number and login token. OnGetJson
 * then turns each raw record in listDate into a map of strings with defaults, appends it to list
 * and hands over to the base class. RightsAdapter draws one row per card and nests an
 * ItemRightAdapter that lists the card's products; both open small dialogs with point or count
 * totals when their figures are tapped. Every number shown is parsed from these strings with
 * Integer.parseInt.
 */
package com.talroren.medical;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.baseactivity.PageListViewActivity;
import com.framework.baseactivity.PullToRefreshListView;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.PerconalRightsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人权益页面
 *
 */
public class PersonalRightsActivity extends PageListViewActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_rights);
		this.listView = (PullToRefreshListView) this
				.findViewById(R.id.rights_list);
		setback();
		Util.setTitle(mthis, "个人权益",null);
		super.onCreate(savedInstanceState);
		
		
		// The adapter reads the inherited list field on every call, so it is given no data of its
		// own.
		this.adapter = new RightsAdapter(this.mthis);
	}
	
	
	@Override
	public void initRequestUrl() {
		//请求参数
		String  phoneNumber = Util.getUserPhone(mthis);		
		
		// The phone number and token are read from local storage each time this runs, so each
		// request built here uses the values stored at that moment.
		this.url = UrlUtil.getServiceUrl(this.mthis, R.string.personalInterests);
		PerconalRightsBean perconalRightsBean = new PerconalRightsBean();
		perconalRightsBean.setPhoneNumber(phoneNumber);
		perconalRightsBean.setToken(Util.getLoginToken(this.mthis));
		this.setRequestParams(perconalRightsBean);
		super.initRequestUrl();
	}
	
	@Override
	public void OnGetJson() {

		// When listDate is null nothing is added, but the base OnGetJson still runs.
		if(listDate!=null)
		{
			for (int i = 0; i < listDate.size(); i++) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				HashMap<String, Object> maps =  (HashMap<String, Object>) listDate.get(i);
				// Missing text fields become "" and missing numeric fields "0", so the adapter can
				// read them without null checks; for example, a record holding only cardName "A"
				// and totalPoints 5 becomes cardNo "", remainDate "0", totalUsedPoints "0" and an
				// empty cardProdList.
				String cardNo = maps.get("cardNo") == null ? "" : maps.get("cardNo").toString();
				String cardName = maps.get("cardName") == null ? ""
						: maps.get("cardName").toString();
				String serviceEndDate = maps.get("serviceEndDate") == null ? ""
						: maps.get("serviceEndDate").toString();
				String remainDate = maps.get("remainDate") == null ? "0": maps.get("remainDate").toString();
				String totalPoints = maps.get("totalPoints") == null ? "0"
						: maps.get("totalPoints").toString();
				String totalUsedPoints = maps.get("totalUsedPoints") == null ? "0"
						: maps.get("totalUsedPoints").toString();
				// The nested product records are copied the same way; when cardProdList is absent,
				// itemList stays an empty list rather than null.
				List<HashMap<String, Object>> cardProdList = (List<HashMap<String, Object>>) maps.get("cardProdList");
				List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
				if (cardProdList != null) {
					for (int j = 0; j < cardProdList.size(); j++) {
						HashMap<String, Object> itemMap = new HashMap<String, Object>();
						HashMap<String, Object> itemMaps = cardProdList
								.get(j);
						String prodNameInSet = itemMaps.get("prodNameInSet") == null ? ""
								: itemMaps.get("prodNameInSet").toString();
						String rightMod = itemMaps.get("rightMod") == null ? ""
								: itemMaps.get("rightMod").toString();
						String totalRights = itemMaps.get("totalRights") == null ? "0"
								: itemMaps.get("totalRights").toString();
						String usedRights = itemMaps.get("usedRights") == null ? "0"
								: itemMaps.get("usedRights").toString();
						String pointsPerUsed = itemMaps.get("pointsPerUsed") == null ? "0"
								: itemMaps.get("pointsPerUsed").toString();
						
						itemMap.put("prodNameInSet", prodNameInSet);
						itemMap.put("rightMod", rightMod);
						itemMap.put("totalRights", totalRights);
						itemMap.put("usedRights", usedRights);
						itemMap.put("pointsPerUsed", pointsPerUsed);
						itemList.add(itemMap);
					}
				}
				map.put("cardNo", cardNo);
				map.put("cardName", cardName);
				map.put("serviceEndDate", serviceEndDate);
				map.put("remainDate", remainDate);
				map.put("totalPoints", totalPoints);
				map.put("totalUsedPoints", totalUsedPoints);
				map.put("cardProdList", itemList);
				
				// Records are appended to list; this method does not clear the list first.
				list.add(map);
			}
		}
		
		super.OnGetJson();
	}
	
	/**
	 * Draws one row per card from the activity's list and reuses row views through ViewHolder.
	 */
	class RightsAdapter extends BaseAdapter {

		/**
		 * The inflater comes from the enclosing activity; the constructor's context argument is
		 * ignored.
		 */
		private LayoutInflater inflater = LayoutInflater
				.from(PersonalRightsActivity.this);

		@SuppressWarnings("unused")
		public RightsAdapter(Context context) {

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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewholder;
			HashMap<String, Object> map = (HashMap<String, Object>) list
					.get(position);
			// A new row is inflated and its views cached in the tag only when no recycled view is
			// passed in.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_rightslist, null);
				viewholder.endTime = (TextView) convertView.findViewById(R.id.item_rights_endTime);
				viewholder.daysRemaining = (TextView) convertView.findViewById(R.id.item_rights_surplus);
				viewholder.cardName = (TextView) convertView.findViewById(R.id.rights_cardName);
				viewholder.cardNo = (TextView) convertView.findViewById(R.id.item_rights_cardNo);
				viewholder.rights_listview = (ListView) convertView.findViewById(R.id.item_rights_listView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			String endtime = map.get("serviceEndDate") == null ? "": map.get("serviceEndDate").toString();
			String cardname = map.get("cardName") == null ? "": map.get("cardName").toString();
			String cardno = map.get("cardNo") == null ? "": map.get("cardNo").toString();
			String remainDate = map.get("remainDate") == null ? "0": map.get("remainDate").toString();
			String totalPoints = map.get("totalPoints") == null ? "0": map.get("totalPoints").toString();
			String totalUsedPoints = map.get("totalUsedPoints") == null ? "0": map.get("totalUsedPoints").toString();
			
			viewholder.endTime.setText("截止日："+endtime);
			// A remainDate of zero or below, including the "0" default for a missing value, shows
			// the expired text.
			if(Integer.parseInt(remainDate) > 0){
				viewholder.daysRemaining.setText("还有："+remainDate+"天");
			}else{
				viewholder.daysRemaining.setText("已过期");
			}
			viewholder.cardName.setText(cardname);
			// Only cards with points get the tappable balance: with totalPoints 100 and
			// totalUsedPoints 30 the row shows 70 points available, and the dialog lists 100, 30
			// and 70.
			if(Integer.parseInt(totalPoints) > 0){
				viewholder.cardNo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						RelativeLayout layout=(RelativeLayout)LayoutInflater.from(mthis).inflate(R.layout.rights_dialog, null);//自定义布局
						
						final Dialog dialog = new AlertDialog.Builder(mthis).create();
						// The window content is replaced only after show(), once the AlertDialog
						// has built its own view, so the custom layout is what appears.
						dialog.show();
						dialog.getWindow().setContentView(layout);
					
						TextView tv1=(TextView)layout.findViewById(R.id.tv1);
						TextView tv3=(TextView)layout.findViewById(R.id.tv3);
						TextView tv5=(TextView)layout.findViewById(R.id.tv5);
						TextView tv7=(TextView)layout.findViewById(R.id.tv7);
						tv1.setText(cardname);
						tv3.setText(totalPoints+"点");
						tv5.setText(totalUsedPoints+"点");
						tv7.setText((Integer.parseInt(totalPoints) - Integer.parseInt(totalUsedPoints))+"点");
						
						Button btn=(Button)layout.findViewById(R.id.btn);
						btn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v){
								dialog.dismiss();
							}
						});
					}
				});
				viewholder.cardNo.setText("卡号:"+cardno+"          可用:"+(Integer.parseInt(totalPoints) - Integer.parseInt(totalUsedPoints))+"点");
			}else{
				// 复用的行不能保留上一张卡的点击弹窗
				viewholder.cardNo.setOnClickListener(null);
				viewholder.cardNo.setText(cardno);
			}			
			List<HashMap<String, Object>> itemList = (List<HashMap<String, Object>>) map.get("cardProdList");
			// Rows built by OnGetJson always carry a list, possibly empty, so each bind attaches a
			// new nested adapter for that card's products.
			if(itemList!=null)
			{
				ItemRightAdapter adapter = new ItemRightAdapter(mthis,itemList); 		
				viewholder.rights_listview.setAdapter(adapter);
			}
			return convertView;
		}

		/**
		 * Caches the views of a card row so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			public TextView endTime;
			public TextView daysRemaining;
			public TextView cardName;
			public TextView cardNo;
			public ListView rights_listview;
		}
		
		/**
		 * Lists one card's products; its own list field hides the activity's list inside this
		 * class.
		 */
		class ItemRightAdapter extends BaseAdapter {
			LayoutInflater inflater;
			List list;
		
			@SuppressWarnings("unused")
			public ItemRightAdapter(Context context, List list) {
				this.inflater = LayoutInflater.from(context);
				this.list = list;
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

				ItemViewHolder viewholder;
				HashMap<String, Object> map = (HashMap<String, Object>) list
						.get(position);
				if (convertView == null) {
					viewholder = new ItemViewHolder();
					convertView = inflater.inflate(R.layout.item_rights_item, null);
					viewholder.prodName = (TextView) convertView.findViewById(R.id.examinate_name);
					viewholder.remainTimes = (TextView) convertView.findViewById(R.id.times_num);
					convertView.setTag(viewholder);
				} else {
					viewholder = (ItemViewHolder) convertView.getTag();
				}

				String prodNameInSet = map.get("prodNameInSet") == null ? "": map.get("prodNameInSet").toString();
				String rightMod = map.get("rightMod") == null ? "": map.get("rightMod").toString();
				String totalRights = map.get("totalRights") == null ? "0": map.get("totalRights").toString();
				String usedRights = map.get("usedRights") == null ? "0": map.get("usedRights").toString();
				String pointsPerUsed = map.get("pointsPerUsed") == null ? "0": map.get("pointsPerUsed").toString();
				
				viewholder.prodName.setText(prodNameInSet);
				// rightMod "1" shows a remaining count: with totalRights 10 and usedRights 3 it
				// shows 7次, and a tap opens a dialog with 10, 3 and 7. "2" shows the points
				// charged per use. Any other value, including "" for a missing field, shows the
				// unlimited text.
				if(rightMod.equals("1")){
					viewholder.remainTimes.setText((Integer.parseInt(totalRights)-Integer.parseInt(usedRights))+"次");
					viewholder.remainTimes.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							RelativeLayout layout=(RelativeLayout)LayoutInflater.from(mthis).inflate(R.layout.rights_dialog1, null);//自定义布局
							
							final Dialog dialog = new AlertDialog.Builder(mthis).create();
							dialog.show();
							dialog.getWindow().setContentView(layout);
						
							TextView tv1=(TextView)layout.findViewById(R.id.tv1);
							TextView tv3=(TextView)layout.findViewById(R.id.tv3);
							TextView tv5=(TextView)layout.findViewById(R.id.tv5);
							TextView tv7=(TextView)layout.findViewById(R.id.tv7);
							tv1.setText(prodNameInSet);
							tv3.setText(totalRights+"次");
							tv5.setText(usedRights+"次");
							tv7.setText((Integer.parseInt(totalRights) - Integer.parseInt(usedRights))+"次");
							
							Button btn=(Button)layout.findViewById(R.id.btn);
							btn.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v){
									dialog.dismiss();
								}
							});
						}
					});
				}else if(rightMod.equals("2")){
					// The listener is cleared in the branches that do not show a count, so a
					// recycled row does not keep the previous product's dialog.
					viewholder.remainTimes.setOnClickListener(null);
					viewholder.remainTimes.setText(pointsPerUsed+"点/次");
				}else{
					viewholder.remainTimes.setOnClickListener(null);
					viewholder.remainTimes.setText("不限次");
				}
				return convertView;
			}
			/**
			 * Caches the two text views of a product row in its tag.
			 */
			class ItemViewHolder {
				public TextView prodName;
				public TextView remainTimes;
			}
		}
	}
}
