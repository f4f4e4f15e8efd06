/*
 * Shows the service packages open to the logged-in user and lets the user pick one for an
 * appointment. initData posts the user's phone and token. It turns each returned package into a
 * row map with display strings for remaining points and usage mode, preselects the first row, and
 * keeps the raw listData array so the units of the selected row can be shown in a second list.
 * Tapping a row moves the "selected" flag and copies that row's fields into activity fields, and
 * the confirm button writes those fields into AppointmentYiActivity.yiBean and finishes.
 * MessageAdapter draws the package rows from list, and MedicalAdapter1 draws the units from
 * arraylist, whose first entry is a header.
 */
package com.talroren.medical;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.controlls.NoScrollListView;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.Msetbean;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就医套餐选择
 */
public class JiuYiSetActivity extends LBFActivity {

	NoScrollListView listView;
	Button btnOk;
	/**
	 * Package rows, one HashMap each; the same object is MessageAdapter's data, so adding to it
	 * and calling notifyDataSetChanged shows new rows.
	 */
	List list;
	BaseAdapter adapter,adapter1;
	NoScrollListView listView1; //项目详情
	LinearLayout ll_desc;
	TextView tv1,tv2,tv_desc;
	RelativeLayout rlone;
	/**
	 * Unit rows for the selected package; StringtoList replaces this reference, and
	 * MedicalAdapter1 reads the field on every call, so notifyDataSetChanged is enough to show the
	 * new list.
	 */
	ArrayList<HashMap> arraylist;
	String serviceProdId="",serviceSetName="";
	String times;
	boolean isAdapter1=false;//adapter1是否已经设置
	/**
	 * Selection copied from the chosen row; an empty cardProdId is read by the confirm button as
	 * nothing chosen.
	 */
	String cardProdId="" ,Point="" ,Mods="",cardName="";
	String priceToC,priceToB,partnerId;
	/**
	 * Raw listData array from the response, in the same order as list, so a row position indexes
	 * its serviceUnitNames directly.
	 */
	JSONArray jsonarray;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.medical_set);
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "预约项目", null);
		setback();
		  
		list = new ArrayList();
		arraylist = new ArrayList<HashMap>();
		// from and to are null because MessageAdapter binds its views itself in getView.
		adapter = new MessageAdapter(mthis, list, R.layout.yi_item, null, null);
		adapter1= new MedicalAdapter1();
		
		// listView must already be bound by initAllControlls here, or setAdapter fails.
		listView.setAdapter(adapter);
		initData();
	 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row is visited so that after a tap exactly one row carries selected "1"
				// and all others "0".
				for (int i = 0; i < list.size(); i++) {
					HashMap map = (HashMap) list.get(i);
					
					if (i == position) {
						serviceProdId = map.get("serviceProdId") == null ? "": map.get("serviceProdId").toString();
						cardProdId = map.get("cardProdId") == null ? "": map.get("cardProdId").toString();
						serviceSetName = map.get("serviceProdName") == null ? "": map.get("serviceProdName").toString();
						cardName = map.get("cardName") == null ? "": map.get("cardName").toString();
						Point = map.get("Points") == null ? "": map.get("Points").toString();
						Mods = map.get("Mod") == null ? "": map.get("Mod").toString();
						priceToC = map.get("priceToC") == null ? "": map.get("priceToC").toString();
						priceToB = map.get("priceToB") == null ? "": map.get("priceToB").toString();
						partnerId = map.get("partnerId") == null ? "": map.get("partnerId").toString();
						try {
							// jsonarray is only set once a response's first row has been handled;
							// indexing by position relies on it matching the order of list.
							JSONArray list=jsonarray.getJSONObject(position).getJSONArray("serviceUnitNames");
							// getJSONArray throws when serviceUnitNames is missing, so this check
							// never sees null. The exception is caught and the detail list is
							// hidden, not left with the previous package's units.
							if (list!=null) {
								ll_desc.setVisibility(View.VISIBLE);
								arraylist=StringtoList(list);
								if (isAdapter1) {
									adapter1.notifyDataSetChanged(); 
								}
								else {
									listView1.setAdapter(adapter1);
									isAdapter1=true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ll_desc.setVisibility(View.GONE);
						} 
						map.put("selected", "1");
					} else {
						map.put("selected", "0");
					}
				}
				// Redraws the radio images from the new selected flags.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void initAllControlls() {
		listView = (NoScrollListView) findViewById(R.id.listView);
		listView1 = (NoScrollListView) findViewById(R.id.listView1);
		listView1.setVisibility(View.VISIBLE);
		ll_desc=(LinearLayout) findViewById(R.id.ll_desc);
		rlone=(RelativeLayout) findViewById(R.id.rlone);
		rlone.setVisibility(View.GONE);
		rlone.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				
			}
		});
		tv1=(TextView) findViewById(R.id.tv1);
		tv2=(TextView) findViewById(R.id.tv2);
		btnOk = (Button) findViewById(R.id.btnOk);
		
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cardProdId is filled from the first row as soon as data arrives, so this tip
				// shows only when no rows loaded or the chosen row has no cardProdId.
				if("".equals(cardProdId)){
					Util.showTip(mthis, "请选择项目");
				}else{
					// The selection goes back through the static bean, not an activity result.
					AppointmentYiActivity.yiBean.setServiceProdId(serviceProdId);
					AppointmentYiActivity.yiBean.setPriceToC(priceToC);
					AppointmentYiActivity.yiBean.setPriceToB(priceToB);
					AppointmentYiActivity.yiBean.setCardProdId(cardProdId);
					AppointmentYiActivity.yiBean.setServiceSetName(serviceSetName);
					AppointmentYiActivity.yiBean.setCardName(cardName);
					AppointmentYiActivity.yiBean.setPoint(Point);
					AppointmentYiActivity.yiBean.setMod(Mods);
					AppointmentYiActivity.yiBean.setPartnerId(partnerId);
					finish();
				}
			}
		});
	}

	private void initData() {
		String url = UrlUtil.getServiceUrl(mthis,
				R.string.queryServiceSetProd);
		Msetbean mb = new Msetbean();
		mb.setPhoneNumber(Util.getUserPhone(mthis));// 手机号
		mb.setToken(Util.getLoginToken(mthis));
		mb.setServiceType("1");
		String json = Util.getObjectoJson(mb);
		RequestParams params = new RequestParams();
		// The bean is sent as one JSON string under the form field "data".
		params.put("data", json);
		new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING, 0.00,
				new OnCommentListener() {
					@Override
					public void onGetCommentFail(HttpResult hr, int taskId) {
					}

					@Override
					public void onGetComment(HttpResult hr) {
						// 套餐列表的解析（无可用套餐时提示，否则解析出数据并默认选中第一项）
						if (hr.getSuccess()) {
							String json = hr.getContent();
							CommonBeanResult br = Util.fromJson(json, new  TypeReference<CommonBeanResult<HashMap>>(){});
							if (br != null) {
								HashMap map = (HashMap) br.getResult();
								if (map != null) {
									String mark = map.get("mark") == null ? ""	: map.get("mark").toString();
									// Only mark "0" fills the list; any other mark, a null result
									// or an unparsed body leaves it untouched.
									if ("0".equals(mark)) {
										List list1 = br.getListData();
										int size = list1.size();
										// An empty list hides the confirm button, so no selection
										// can be sent.
										if(size<1){
											Util.showTip(mthis, "没有可用的就医套餐");
											btnOk.setVisibility(View.GONE);
										}
										for (int i = 0; i < size; i++) {
											HashMap map1 = (HashMap) list1.get(i);
											String  totalPoints=map1.get("totalPoints")==null?"0":map1.get("totalPoints").toString();
											String  totalUsedPoints=map1.get("totalUsedPoints")==null?"0":map1.get("totalUsedPoints").toString();
											String Points ="";
											// Example: totalPoints 10 and totalUsedPoints 3 give
											// "可用:7点"; totalPoints 0 gives an empty string. Both
											// values must parse as integers.
											if(Integer.parseInt(totalPoints)>0){
												Points = "可用:"+(Integer.parseInt(totalPoints)-Integer.parseInt(totalUsedPoints))+"点";
											}
											map1.put("Points",Points);
											String rightMod = map1.get("rightMod") == null ? "0": map1.get("rightMod").toString();
											String totalRights = map1.get("totalRights") == null ? "0": map1.get("totalRights").toString();
											String usedRights = map1.get("usedRights") == null ? "0": map1.get("usedRights").toString();
											String pointsPerUsed = map1.get("pointsPerUsed") == null ? "0": map1.get("pointsPerUsed").toString();
											String Mod="";
											// rightMod 1 shows remaining uses, e.g. totalRights 5
											// and usedRights 2 give "3次"; rightMod 2 shows the
											// cost per use, e.g. "2点/次"; any other value, a
											// missing one included, shows the unlimited text.
											if (rightMod.equals("1")) {
												Mod = (Integer.parseInt(totalRights) - Integer.parseInt(usedRights))+"次";
											} else if (rightMod.equals("2")) {
												Mod=	pointsPerUsed + "点/次";
											} else {
												Mod = "不限次";
											}
											map1.put("Mod", Mod);
											// The first row is preselected with the same field
											// copying as a tap, so the confirm button works
											// without any tap.
											if(i==0){
												serviceProdId = map1.get("serviceProdId") == null ? "": map1.get("serviceProdId").toString();
												cardProdId = map1.get("cardProdId") == null ? "": map1.get("cardProdId").toString();
												serviceSetName = map1.get("serviceProdName") == null ? "": map1.get("serviceProdName").toString();
												cardName = map1.get("cardName") == null ? "": map1.get("cardName").toString();
												Point = map1.get("Points") == null ? "": map1.get("Points").toString();
												Mods = map1.get("Mod") == null ? "": map1.get("Mod").toString();
												priceToC = map1.get("priceToC") == null ? "": map1.get("priceToC").toString();
												priceToB = map1.get("priceToB") == null ? "": map1.get("priceToB").toString();
												partnerId = map1.get("partnerId") == null ? "": map1.get("partnerId").toString();
												try {
													// StringtoList takes an org.json JSONArray, so the
													// body is parsed again here; the whole listData
													// array is kept in jsonarray for later taps.
													JSONObject jsonobject = new JSONObject(json);
													jsonarray=jsonobject.getJSONArray("listData");
													JSONObject json1 =jsonarray.getJSONObject(0);
													JSONArray list=json1.getJSONArray("serviceUnitNames");
													
													if (list!=null) {
														ll_desc.setVisibility(View.VISIBLE);
														arraylist=StringtoList(list);
														if (isAdapter1) {
															adapter1.notifyDataSetChanged(); 
														}
														else {
															listView1.setAdapter(adapter1);
															isAdapter1=true;
														}
													}
												} catch (JSONException e) {
													// Unlike a tap, a failure here leaves the detail
													// area's visibility as it was.
													e.printStackTrace();
												} 
												map1.put("selected", "1");
											}else{
												map1.put("selected", "0");
											}
											// This is the field list; the list declared inside the
											// try block is out of scope here.
											list.add(map1);
										}
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Index 0 is a header with an empty unitDesc, then one row per element. An element missing
	 * serviceUnitName, unitDesc or clinicalMeaning throws in getString and is skipped, so three
	 * units of which one lacks clinicalMeaning give three rows: the header plus two.
	 */
	public ArrayList<HashMap> StringtoList(JSONArray serviceUnit){
		ArrayList<HashMap> array = new ArrayList<HashMap>();
		HashMap map1=new HashMap();
		map1.put("unitDesc", "");
		map1.put("serviceUnitName", "项目内容");
		array.add(map1);
		for ( int i=0; i < serviceUnit.length(); i++){
			HashMap map = new HashMap();
			JSONObject jsonobject;
			try {
				jsonobject = serviceUnit.getJSONObject(i);
				String serviceUnitName = jsonobject.getString("serviceUnitName");
				String unitDesc = jsonobject.getString("unitDesc");
				String clinicalMeaning = jsonobject.getString("clinicalMeaning");
				map.put("unitDesc", unitDesc);
				map.put("serviceUnitName", serviceUnitName);
				map.put("clinicalMeaning", clinicalMeaning);
				array.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} 
		return array;
	}
	
	/**
	 * Views of one medical_set_item1 row, cached in the row's tag: name, description text and
	 * icon.
	 */
	class ViewHolder1{
		TextView tv;
		ImageView image;
		TextView tv1;
	}
	
	/**
	 * Shows arraylist; the header at position 0 is drawn smaller and gray with its detail views
	 * hidden.
	 */
	class  MedicalAdapter1 extends BaseAdapter{
		
		@Override
		public int getCount() {
			return arraylist.size();
		}
		@Override
		public Object getItem(int position) {
			return arraylist.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder1 holder = null;
			final HashMap map=arraylist.get(position);
			if (convertView == null) {
				holder = new ViewHolder1();

				convertView = LayoutInflater.from(mthis).inflate(
						R.layout.medical_set_item1, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.image = (ImageView) convertView.findViewById(R.id.image);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder1) convertView.getTag();
			}
			String name=map.get("serviceUnitName").toString() == null ? "" :map.get("serviceUnitName").toString();
			holder.tv.setText(name);
			
			if(position==0){
				holder.tv.setTextColor(getResources().getColor(R.color.gray));
				holder.tv.setTextSize(12f);
				holder.tv1.setVisibility(View.GONE);
				holder.image.setVisibility(View.GONE);
				
			}else{
				// A recycled header or row without a description gets the row look back.
				holder.tv.setTextColor(getResources().getColor(R.color.default_word_color_main));
				holder.tv.setTextSize(14f);
				holder.tv1.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.VISIBLE);
			}
			// Runs after the position branch, so any row with an empty description, header or not,
			// hides its detail text and icon.
			if(map.get("unitDesc").toString().equals("")){
				holder.tv1.setVisibility(View.GONE);
				holder.image.setVisibility(View.GONE);
			}
			
			// A new listener is set on each bind so a recycled view opens the dialog for its
			// current row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Only the header with an empty description ignores taps; any other row opens
					// the dialog, even with an empty unitDesc.
					if(position==0 && map.get("unitDesc").toString().equals("")){
						
					}else{
						RelativeLayout layout=(RelativeLayout) LayoutInflater.from(JiuYiSetActivity.this).inflate(R.layout.dialog_text, null);
						final android.app.Dialog dialog = new AlertDialog.Builder(JiuYiSetActivity.this).create();
						// show() comes before setContentView because AlertDialog installs its own
						// layout when first shown, which would replace a content view set earlier.
						dialog.show();
						dialog.getWindow().setContentView(layout);
						TextView tv = (TextView) layout.findViewById(R.id.tv);
						TextView tv1 = (TextView) layout.findViewById(R.id.tv1);
						tv.setText(map.get("unitDesc").toString());
						tv1.setText(map.get("clinicalMeaning")==null?"":map.get("clinicalMeaning").toString());
						ImageButton imagebutton = (ImageButton) layout.findViewById(R.id.image);
						imagebutton.setOnClickListener(new View.OnClickListener() {
							@Override
							   public void onClick(View v) {
								dialog.dismiss();
							   }
						});
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Draws package rows from list; SimpleAdapter still supplies the count and items from that
	 * same list, but its from/to binding is never used because getView is overridden.
	 */
	class MessageAdapter extends SimpleAdapter {

		public MessageAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(
						R.layout.yi_item, null);
				holder.llout1 = (LinearLayout) convertView.findViewById(R.id.llout1);
				holder.llout2 = (LinearLayout) convertView.findViewById(R.id.llout2);
				// Set only at inflate; binding never changes these visibilities, so recycled views
				// keep them.
				holder.llout1.setVisibility(View.VISIBLE);
				holder.llout2.setVisibility(View.VISIBLE);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.cardName = (TextView) convertView.findViewById(R.id.cardName);
				holder.cardName_ = (TextView) convertView.findViewById(R.id.cardName_);
				holder.proName = (TextView) convertView.findViewById(R.id.proName);
				holder.proName_ = (TextView) convertView.findViewById(R.id.proName_);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				holder.tv.setVisibility(View.GONE);
				holder.tv2.setVisibility(View.GONE);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
				
			}
			// Points and Mod are the display strings built in initData, not raw server fields.
			HashMap map = (HashMap) list.get(position);
			String serviceProdName = map.get("serviceProdName") == null ? ""	: map.get("serviceProdName").toString();
			String cardName = map.get("cardName") == null ? "": map.get("cardName").toString();
			String Points = map.get("Points") == null ? "": map.get("Points").toString();
			
			holder.cardName.setText(cardName);
			holder.cardName_.setText(Points);
			
			String Mod = map.get("Mod") == null ? "": map.get("Mod").toString();
			holder.proName.setText(serviceProdName);
			holder.proName_.setText(Mod);
			// A missing flag counts as not selected.
			String selected = map.get("selected") == null ? "0" : map.get("selected").toString();
			if ("0".equals(selected)) {
				holder.img.setBackgroundResource(R.drawable.radio_gouxuan_normal);
			} else {
				holder.img.setBackgroundResource(R.drawable.radio_gouxuan_active);
			}

			return convertView;

		}
	}
	
	/**
	 * Views of one yi_item package row, cached in the row's tag so a recycled view skips the
	 * lookups.
	 */
	class ViewHolder {

		LinearLayout llout1,llout2;
		ImageView img;
		TextView cardName,cardName_, proName,proName_, tv,tv2;
	}
}
