/*
 * Lets the user pick a health-checkup package and, where it has sub-options, one child option,
 * then hands the choice back through static beans on AppointmentTestActivity and closes. initData
 * requests the package list and opens the Tip_Set picker as soon as it arrives. A picked package
 * fills the labels and selection fields, then initSecondSet fetches that package's child rows,
 * preselects row 0 and loads its unit details from the raw JSON. Tapping rlone reopens the picker,
 * tapping a child row moves the selection, and btnOk writes the fields out. The child list, the
 * raw jsonarray and the flag index are all addressed by the same row position.
 */
package com.talroren.medical;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.talroren.medical.bean.SetBean;
import com.talroren.medical.tip.Tip_Set;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalSetActivity extends LBFActivity{

	TextView tv,tv1,tv2,tv3,tv4,choose,tv33;
	RelativeLayout rlone;
	NoScrollListView listView,listView1;
	BaseAdapter adapter,adapter1;
	Button btnOk;
	/**
	 * fulist holds the top-level packages from initData and is what Tip_Set shows; list holds the
	 * child rows of the current package and is read by position in MedicalAdapter.
	 */
	List fulist,list;
	LinearLayout ll_desc;
	/**
	 * Unit rows for the selected child, rebuilt by StringtoList and read by MedicalAdapter1 on
	 * every call.
	 */
	ArrayList<HashMap> arraylist;
	/**
	 * These flags record whether each adapter is already attached, so later loads only call
	 * notifyDataSetChanged instead of setting the adapter again.
	 */
	boolean isAdapter = false;
	boolean isAdapter1 = false;
	String cardName,Point, Mod, partnerId;
	/**
	 * Raw listData array from the second response; the row click handler reads it at the same
	 * index as list, so both must come from the same response.
	 */
	JSONArray jsonarray;
	/**
	 * An empty string means nothing chosen yet; btnOk compares cardProdId and acturalServiceProdId
	 * against "" before writing anything out.
	 */
	String cardProdId = "",acturalServiceProdId = "",priceToC = "",priceToB = "";
	/**
	 * Index of the child row drawn with the active radio image; it is set on tap and set back to 0
	 * when a package is picked again through rlone.
	 */
	private int flag = 0;
	String serviceProdName;
	String childServiceProdName;
	/**
	 * "0" hides the child list and its title; any other value shows them, and "-1" also makes the
	 * first child's name the chosen child name in initSecondSet.
	 */
	String isFathers = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.medical_set);
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "选择体检套餐", null);
		setback();
		fulist = new ArrayList();
		list = new ArrayList();
		arraylist = new ArrayList();
		fulist.clear();
		list.clear();
		// Both adapters exist before initData starts its request, so the response callbacks can
		// attach them.
		adapter = new MedicalAdapter();
		adapter1 = new MedicalAdapter1();
		initData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The map row and the JSON entry are taken at the same position; a JSON entry
				// without serviceUnitNames makes getJSONArray throw, which lands in the catch
				// below.
				HashMap sb = (HashMap) list.get(position);
				acturalServiceProdId = ((sb.get("acturalServiceProdId") == null) ? "":sb.get("acturalServiceProdId").toString());
				childServiceProdName = ((sb.get("serviceProdName") == null) ? "":sb.get("serviceProdName").toString());
				try {
					JSONArray js = jsonarray.getJSONObject(position).getJSONArray("serviceUnitNames");
					if(js != null){
						ll_desc.setVisibility(View.VISIBLE);
						arraylist = StringtoList(js);
						if(isAdapter1)
						{
							adapter1.notifyDataSetChanged();
						}else{
							listView1.setAdapter(adapter1);
							isAdapter1 = true;
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
					// A row without units shows none, not the units of the row before.
					ll_desc.setVisibility(View.GONE);
				}
				// Storing the tapped position and redrawing makes only that row show the active
				// radio image.
				flag = position;
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void initAllControlls() {
		choose = (TextView) findViewById(R.id.choose);
		ll_desc = (LinearLayout) findViewById(R.id.ll_desc);
		rlone = (RelativeLayout) findViewById(R.id.rlone);
		rlone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fulist is filled by the initData response, so before it arrives or when the
				// server returned no packages, a tip is shown instead of the picker.
				if(fulist.size()>0){
					Tip_Set ts = new Tip_Set(mthis, fulist,new Tip_Set.OnResult() {
						@Override
						public void getResult(String isFather,String cardProId,String cardName,
								String serviceProdName,String Point,String Mod,String priceToC,String priceToB,int flag,String partnerid) {
								// Tip_Set reports an empty cardProId when nothing was chosen; all
								// current selection state is then left as it was.
								if(!"".equals(cardProId)){
									 isFathers = isFather;
									 if(isFathers.equals("0")){
										 tv4.setVisibility(View.GONE);
										 listView.setVisibility(View.GONE);
									 }else{
										 tv4.setVisibility(View.VISIBLE);
										 listView.setVisibility(View.VISIBLE);
									 }
									 cardProdId = cardProId;
									 MedicalSetActivity.this.priceToC = priceToC;
									 MedicalSetActivity.this.priceToB = priceToB;
									 MedicalSetActivity.this.serviceProdName = serviceProdName;
									 // The child name starts as the package name and is replaced
									 // only by the first child when isFather is "-1", or by
									 // tapping a child row.
									 childServiceProdName = serviceProdName;
									 partnerId = partnerid;
									 MedicalSetActivity.this.cardName = cardName;
									 MedicalSetActivity.this.Point = Point;
									 MedicalSetActivity.this.Mod = Mod;
									 tv1.setText(MedicalSetActivity.this.cardName);
									 tv2.setText(Point);
									 tv3.setText(serviceProdName);
									 tv33.setText(Mod);
									 // Resetting to 0 matches initSecondSet preselecting row 0, so
									 // the checked row and acturalServiceProdId agree.
									 MedicalSetActivity.this.flag = 0;
									 initSecondSet(cardProId,isFather);
								}	
								}
					});
					ts.show();
				}else{
					Util.showTip(mthis, "没有可用套餐");
				}

			}
		});
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("选择套餐");
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv33 = (TextView)findViewById(R.id.tv33);
		tv4 = (TextView) findViewById(R.id.tv4);
		listView = (NoScrollListView) findViewById(R.id.listView);
		listView1 = (NoScrollListView) findViewById(R.id.listView1);
		listView1.setVisibility(View.VISIBLE);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only one of the two ids has to be non-empty for the choice to be accepted.
				if("".equals(acturalServiceProdId) && "".equals(cardProdId)){
					Util.showTip(mthis, "请选择套餐");
				}else{
					// The result leaves through static fields on AppointmentTestActivity rather
					// than an Intent, and finish returns to the previous screen.
					AppointmentTestActivity.testBean.setCardProdId(cardProdId);
					AppointmentTestActivity.testBean.setActuralServiceProdId(acturalServiceProdId);
					AppointmentTestActivity.testBean.setPriceToB(priceToB);
					AppointmentTestActivity.testBean.setPriceToC(priceToC);
					AppointmentTestActivity.testBean.setPartnerId(partnerId);
					AppointmentTestActivity.showInfoBean.setCardName(cardName);
					AppointmentTestActivity.showInfoBean.setPoint(Point);
					AppointmentTestActivity.showInfoBean.setMod(Mod);
					AppointmentTestActivity.showInfoBean.setIsFather(isFathers);
					AppointmentTestActivity.showInfoBean.setChildServiceProdName(childServiceProdName);
					MedicalSetActivity.this.finish();
				}
			}
		});
	}

	/**
	 * Sends the card product id and login token as JSON in the "data" parameter; the response's
	 * listData becomes the child list and row 0 becomes the default choice.
	 */
	private void initSecondSet(String cardProdId,final String isFather) {
		String url = UrlUtil.getServiceUrl(mthis, R.string.queryHealthCheckupByServiceProdNo);
		SetBean sb = new SetBean();
		sb.setCardProdId(cardProdId);
		sb.setToken(Util.getLoginToken(mthis));
		String json =Util.getObjectoJson(sb);
		RequestParams prams = new RequestParams();
		prams.put("data", json);
		new NetAsync(mthis, url, prams, false,
				NetAsync.LoadingType.SYSTEMLOADING, 0.0, new OnCommentListener() {

					@Override
					public void onGetComment(HttpResult hr) {
						if (hr.getSuccess()) {
							String json = hr.getContent();
							CommonBeanResult br = Util.fromJson(
									json,
									new TypeReference<CommonBeanResult<Object>>() {
									});
							if (br != null) {
								HashMap temp = (HashMap) br.getResult();
								if (temp != null) {
									String mark = temp.get("mark") == null ? ""
											: temp.get("mark").toString();
									String msg = temp.get("message") == null ? ""
											: temp.get("message").toString();

									if ("0".equals(mark)) {
										// list is replaced, not refilled. MedicalAdapter reads the
										// field on every call, so notifyDataSetChanged is enough
										// once the adapter is attached. No entries leave it empty.
										list = br.getListData() == null ? new ArrayList() : br.getListData();
										// Row 0 is preselected: its acturalServiceProdId is always
										// taken, but its name only replaces childServiceProdName
										// when isFather is "-1".
										if(!list.isEmpty()){
											HashMap sb = (HashMap) list.get(0);
											if(isFather.equals("-1")){
												childServiceProdName =((sb.get("serviceProdName") == null) ? "":sb.get("serviceProdName").toString());
											}
											acturalServiceProdId = ((sb.get("acturalServiceProdId") == null) ? "":sb.get("acturalServiceProdId").toString());
											try {
												// The same response text is parsed again with
												// org.json because unit details are read from the
												// raw listData array, not from the map rows; if that
												// fails, ll_desc and arraylist keep their earlier
												// content.
												JSONObject js = new JSONObject(json);
												jsonarray = js.getJSONArray("listData");
												JSONArray serviceUnit = jsonarray.getJSONObject(0).getJSONArray("serviceUnitNames");
												if(serviceUnit != null){
													ll_desc.setVisibility(View.VISIBLE);
													arraylist = StringtoList(serviceUnit);
													if(isAdapter1)
													{
														adapter1.notifyDataSetChanged();
													}else{
														listView1.setAdapter(adapter1);
														isAdapter1 = true;
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										// Attaches the adapter on the first successful load and
										// only refreshes it after that.
										if(isAdapter){
											adapter.notifyDataSetChanged();
										}else{
											listView.setAdapter(adapter);
											isAdapter = true;
										}
									} else {
										// A mark other than "0" shows the server's message and
										// leaves list unchanged.
										Util.showTip(mthis, msg);
									}
								}
							}
						}
					}

					// A failed request leaves the screen as it was, with no message.
					@Override
					public void onGetCommentFail(HttpResult result, int statusCode) {

					}
				});
	}

	/**
	 * Requests the user's packages with phone number and token, then opens the picker right away
	 * when at least one package comes back.
	 */
	private void initData() {
		String url = UrlUtil.getServiceUrl(mthis, R.string.queryHealthCheckup);
		Msetbean mb= new Msetbean();
		mb.setPhoneNumber(Util.getUserPhone(mthis));
		mb.setToken(Util.getLoginToken(mthis));
		String json =Util.getObjectoJson(mb);
		RequestParams prams = new RequestParams();
		prams.put("data", json);
		new NetAsync(mthis, url, prams, false,
				NetAsync.LoadingType.SYSTEMLOADING, 0.0, new OnCommentListener() {

					@Override
					public void onGetComment(HttpResult hr) {
						if (hr.getSuccess()) {
							String json = hr.getContent();
							CommonBeanResult br = Util.fromJson(
									json,
									new TypeReference<CommonBeanResult<HashMap>>() {
									});
							if (br != null) {
								HashMap temp = (HashMap) br.getResult();
								if (temp != null) {
									String mark = temp.get("mark") == null ? ""
											: temp.get("mark").toString();
									String msg = temp.get("message") == null ? ""
											: temp.get("message").toString();

									if ("0".equals(mark)) {
										fulist = br.getListData() == null ? new ArrayList() : br.getListData();
										if(fulist.size()>0){
										Tip_Set ts = new Tip_Set(mthis, fulist,new Tip_Set.OnResult() {
											@Override
											public void getResult(String isFather,String cardProId,String cardName,
													String serviceProdName,String Point,String Mod,String priceToC,String priceToB,int flag,String partnerid) {
												// The hint is hidden whenever the picker returns,
												// even when nothing was chosen.
												choose.setVisibility(View.GONE);
												if(!"".equals(cardProId)){
													MedicalSetActivity.this.isFathers = isFather;
													if(isFathers.equals("0")){
														tv4.setVisibility(View.GONE);
														listView.setVisibility(View.GONE);
													}else{
														tv4.setVisibility(View.VISIBLE);
														listView.setVisibility(View.VISIBLE);
													}
													cardProdId = cardProId;
													MedicalSetActivity.this.priceToC = priceToC;
													MedicalSetActivity.this.priceToB = priceToB;
													MedicalSetActivity.this.serviceProdName = serviceProdName;
													MedicalSetActivity.this.childServiceProdName = serviceProdName;
													MedicalSetActivity.this.partnerId = partnerid;
													MedicalSetActivity.this.cardName = cardName;
													MedicalSetActivity.this.Point = Point;
													MedicalSetActivity.this.Mod = Mod;
													tv1.setText(MedicalSetActivity.this.cardName);
													tv2.setText(Point);
													tv3.setText(serviceProdName);
													tv33.setText(Mod);
													initSecondSet(cardProId,isFather);
												}
												}
										});
										ts.show();
										}else{
											Util.showTip(mthis, "没有可用套餐");
										}
									} else {
										Util.showTip(mthis, msg);
									}
								}
							}
						}
					}

					@Override
					public void onGetCommentFail(HttpResult result, int statusCode) {

					}
				});
	}
	
	/**
	 * Turns each JSON element into a map with serviceUnitName, unitDesc and clinicalMeaning;
	 * getString throws when a key is missing, so that element is skipped and the rest are kept.
	 * For example, three elements where the second lacks clinicalMeaning give two maps.
	 */
	public ArrayList<HashMap> StringtoList(JSONArray serviceUnit){
		ArrayList<HashMap> array = new ArrayList<HashMap>();
		for (int i = 0; i<serviceUnit.length(); i++){
			HashMap map = new HashMap();
			try {
				JSONObject json = serviceUnit.getJSONObject(i);
				String serviceUnitName = json.getString("serviceUnitName");
				String unitDesc = json.getString("unitDesc");
				String clinicalMeaning = json.getString("clinicalMeaning");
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
	 * Draws the child rows from the list field, read fresh on every call, with a radio image
	 * showing which row equals flag.
	 */
	class MedicalAdapter extends BaseAdapter{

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
			// Every row reports id 0; selection is tracked by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.medical_set_item, null);
				vh.img = (ImageView) convertView.findViewById(R.id.img);
				vh.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			HashMap sb = (HashMap) list.get(position);
			String serviceProdName = ((sb.get("serviceProdName") == null) ? "":sb.get("serviceProdName").toString());
			vh.tv.setText(serviceProdName);
			// Each recycled view gets its image set on both branches, so a reused row never keeps
			// a stale checked mark.
			if(flag!=position){
				vh.img.setBackgroundResource(R.drawable.radio_gouxuan_normal);
			}else{
				vh.img.setBackgroundResource(R.drawable.radio_gouxuan_active);
			}
			return convertView;
		}
		
	}
	/**
	 * Draws the unit rows of the selected child; each row with a description opens a dialog with
	 * its description and clinical meaning.
	 */
	class MedicalAdapter1 extends BaseAdapter{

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
			final HashMap map = arraylist.get(position);
			ViewHolder1 vh;
			if(convertView == null){
				vh = new ViewHolder1();
				convertView = LayoutInflater.from(mthis).inflate(R.layout.medical_set_item1, null);
				vh.tv = (TextView) convertView.findViewById(R.id.tv);
				vh.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				vh.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder1) convertView.getTag();
			}
			String serviceUnitName = ((map.get("serviceUnitName").toString()) == null) ? "":map.get("serviceUnitName").toString();
			vh.tv.setText(serviceUnitName);
			// the first row is a header without details
			if(position ==0){
				vh.tv.setTextColor(MedicalSetActivity.this.getResources().getColor(R.color.gray));
				vh.tv1.setVisibility(View.GONE);
				vh.image.setVisibility(View.GONE);
			}else{
				// a recycled header or row without a description gets its look back
				vh.tv.setTextColor(MedicalSetActivity.this.getResources().getColor(R.color.default_word_color_main));
				vh.tv1.setVisibility(View.VISIBLE);
				vh.image.setVisibility(View.VISIBLE);
			}
			// This check runs after the header branch, so an empty description hides the detail
			// text and icon even on rows the branch made visible.
			if(map.get("unitDesc").toString().equals("")){
				vh.tv1.setVisibility(View.GONE);
				vh.image.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog opens for every row except a header whose description is empty.
					if(position !=0 || !map.get("unitDesc").toString().equals("")){
						RelativeLayout rl = (RelativeLayout) LayoutInflater.from(MedicalSetActivity.this).inflate(R.layout.dialog_text, null);			        
						final Dialog dialog = new AlertDialog.Builder(MedicalSetActivity.this).create();		        
					    dialog.show();
				        // The custom layout is set after show(), so it replaces the content
				        // AlertDialog builds when it is shown.
				        dialog.getWindow().setContentView(rl);
				        TextView tv = (TextView) rl.findViewById(R.id.tv);
				        TextView tv1 = (TextView) rl.findViewById(R.id.tv1);
				        tv.setText(map.get("unitDesc").toString());
				        tv1.setText(map.get("clinicalMeaning")== null? "":map.get("clinicalMeaning").toString());
					    ImageButton imagebutton = (ImageButton) rl.findViewById(R.id.image);
					    imagebutton.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View v) {
								// The close button inside the custom layout is the only dismiss
								// action the dialog adds itself.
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
	 * Cached child views stored in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder{
		ImageView img;
		TextView tv;
	}
	/**
	 * Same caching for unit rows: name, description text and the info icon.
	 */
	class ViewHolder1{
		ImageView image;
		TextView tv,tv1;
	}
}
