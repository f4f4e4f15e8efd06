/*
 * Lets the user pick one consultation service package from a server query and hands it back to the
 * calling screen. queryServiceSetProd sends the user's platform id, phone and login token, then
 * fills the package list and the unit list of the first package, which is preselected. Tapping a
 * package updates prodMap, the highlight index and the unit list. The unit list is read by
 * position from jsonarray, kept from the same response. The confirm button returns prodMap with
 * result code 12 and closes the screen.
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.baseactivity.LBFActivity;
import com.framework.baseactivity.MyListView;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.QueryServiceSetProdBean;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseServiceProdActivity extends LBFActivity {
	private MyListView prodName_lv;
	private MyListView unitName_lv;
	/**
	 * Package rows as maps from the parsed response; its positions match those of jsonarray, since
	 * both come from the same listData array.
	 */
	private List prodNameList;
	/**
	 * Raw listData array, kept so that a tapped package's serviceUnitNames can be read by list
	 * position.
	 */
	JSONArray jsonarray;
	/**
	 * Index of the highlighted package row; starts at 0 to match prodMap, which defaults to the
	 * first package.
	 */
	private int selectFlag = 0;
	/**
	 * Unit rows for the selected package, rebuilt by StringtoList whenever the selection or the
	 * response changes.
	 */
	ArrayList<HashMap> arraylist;
	/**
	 * Package to return; it stays null until the query yields at least one package, and the
	 * confirm button will not finish while it is null.
	 */
	private HashMap prodMap;
	private Button determin;
	private ProdNameAdapter prodNameAdapter;
	private UnitNameAdapter unitNameAdapter;
	private TextView chooseprod_no;
	/**
	 * Records whether unitNameAdapter is already attached, so later updates only notify it instead
	 * of setting it again.
	 */
	boolean isAdapter1 = false;

	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_chooseserviceprod);
		setback();
		Util.setTitle(mthis, "专家咨询选择套餐", null);
		super.onCreate(savedInstanceState);
		// Created after super.onCreate returns; the unit adapter reads arraylist on every call, so
		// the field must be non-null before the adapter is first attached.
		arraylist = new ArrayList<HashMap>();
		unitNameAdapter = new UnitNameAdapter();
	}

	public void initAllControlls() {
		prodName_lv = (MyListView) findViewById(R.id.prodName_list);
		unitName_lv = (MyListView) findViewById(R.id.unitName_list);
		determin = (Button) findViewById(R.id.chooseProd_determin);
		chooseprod_no = (TextView) findViewById(R.id.chooseprod_no);
		queryServiceSetProd();
		determin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (prodMap == null) {
					Util.showTip(mthis, "请选择咨询人", Toast.LENGTH_SHORT);
				} else {
					// 返回结果
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("prodMap", prodMap);
					it.putExtras(bundle);
					// The chosen package map goes back as a Serializable extra under the key
					// prodMap, with result code 12.
					setResult(12, it);
					finish();
				}
			}
		});
		prodName_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (prodNameList != null) {
					// The selection is stored first, then the package list is redrawn so only the
					// tapped row shows the active radio image.
					prodMap = (HashMap) prodNameList.get(position);
					selectFlag = position;
					prodNameAdapter.notifyDataSetChanged();

					try {
						// A missing or non-array "serviceUnitNames" throws JSONException. It is
						// caught below, and the unit list is hidden rather than left showing the
						// previous package's units.
						JSONArray list = jsonarray.getJSONObject(position)
								.getJSONArray("serviceUnitNames");
						if (list != null) {
							unitName_lv.setVisibility(View.VISIBLE);
							arraylist = StringtoList(list);
							if (isAdapter1) {
								unitNameAdapter.notifyDataSetChanged();
							} else {
								unitName_lv.setAdapter(unitNameAdapter);
								isAdapter1 = true;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						unitName_lv.setVisibility(View.GONE);
					}

				}
			}
		});
	}

	public void queryServiceSetProd() {
		String url;
		RequestParams params = new RequestParams();
		{
			// Request body: platform id, phone, service type 3 and login token, serialized to JSON
			// and sent as the single data parameter.
			QueryServiceSetProdBean serviceSetProd = new QueryServiceSetProdBean();
			serviceSetProd.setPartnetNo(Util.getUserPlatformId(mthis));
			serviceSetProd.setPhoneNumber(Util.getUserPhone(mthis));
			serviceSetProd.setServiceType("3");

			serviceSetProd.setToken(Util.getLoginToken(mthis));

			String json = Util.getObjectoJson(serviceSetProd);

			url = UrlUtil.getServiceUrl(mthis, R.string.queryServiceSetProd);
			params.put("data", json);

		}
		// The fail callback is empty, so a failed request leaves both lists as they were.
		new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING, 0.0,
				new OnCommentListener() {
					@Override
					public void onGetCommentFail(HttpResult httpResult, int code) {
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onGetComment(HttpResult httpResult) {
						if (httpResult.getSuccess()) {
							String jsonString = httpResult.getContent();
							// The content is parsed twice: into CommonBeanResult for the package
							// maps and, below, with org.json to keep the raw listData for unit
							// lookups.
							CommonBeanResult<HashMap> commonResult = Util
									.fromJson(
											httpResult.getContent(),
											new TypeReference<CommonBeanResult<HashMap>>() {
											});
							if (commonResult != null) {
								HashMap map = (HashMap) commonResult.getResult();
								{
									// A missing mark is treated as 1, so only an explicit 0 counts
									// as success; any other value shows the server message, or an
									// empty tip when message is absent.
									String mark;
									if (map.get("mark") == null) {
										mark = "1";
									} else {
										mark = map.get("mark").toString()
												.trim();
									}
									if ("0".equals(mark)) {
										List list = commonResult.getListData();
										if (list != null && list.size() > 0) {
											prodMap = (HashMap) list.get(0);// 默认选取第一条数据

											prodNameList = list;

											prodNameAdapter = new ProdNameAdapter(
													list);
											prodName_lv
													.setAdapter(prodNameAdapter);
											// Called after setAdapter, because the height is
											// computed from the rows the adapter builds.
											setListViewHeightOnChildren(prodName_lv);
											chooseprod_no
													.setVisibility(View.GONE);
											prodName_lv
													.setVisibility(View.VISIBLE);
											// Units of the first package are shown by default,
											// matching selectFlag 0; a JSONException here is only
											// logged, and the unit list is left unchanged.
											try {
												JSONObject jsonobject = new JSONObject(
														jsonString);
												jsonarray = jsonobject
														.getJSONArray("listData");
												JSONArray list1 = jsonarray
														.getJSONObject(0)
														.getJSONArray(
																"serviceUnitNames");
												if (list1 != null) {
													arraylist = StringtoList(list1);

													Log.e("arraylist",
															arraylist
																	.toString());

													if (isAdapter1) {
														unitNameAdapter
																.notifyDataSetChanged();
													} else {
														unitName_lv
																.setAdapter(unitNameAdapter);
														isAdapter1 = true;
													}

												} else {
													Util.showTip(mthis, "无");

												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											// An empty or missing listData shows the empty-state
											// text instead of the package list, and prodMap is not
											// assigned.
											chooseprod_no
													.setVisibility(View.VISIBLE);
											prodName_lv
													.setVisibility(View.GONE);
										}
									} else {
										String message = "";
										if (map.get("message") == null) {
											message = "";
										} else {
											message = map.get("message")
													.toString().trim();
										}
										Util.showTip(mthis, message);
									}
								}

							}
						}

					}
				});
	}

	/**
	 * Fixes the list's height to the sum of every row's measured height plus the dividers between
	 * rows, so all rows are laid out at once. Example: 3 rows of 60 px with a 2 px divider give
	 * 180 + 2 × 2 = 184.
	 */
	public void setListViewHeightOnChildren(ListView listView) {

		// 获取ListView对应的Adapter

		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null) {

			int totalHeight = 0;

			int len = listAdapter.getCount();

			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目

				// Each row is built fresh with no recycled view. measure(0, 0) passes unspecified
				// specs, so each row reports its natural height.
				View listItem = listAdapter.getView(i, null, listView);

				// 计算子项View 的宽高

				listItem.measure(0, 0);

				// 计算所有子项的高度和

				totalHeight += listItem.getMeasuredHeight();

			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();

			// listView.getDividerHeight()获取子项间分隔符的高度

			// params.height设置ListView完全显示需要的高度

			params.height = totalHeight + listView.getDividerHeight()
					* (listAdapter.getCount() - 1);

			listView.setLayoutParams(params);

		}
	}

	/**
	 * Package rows. The radio image follows selectFlag, and the second text shows the remaining
	 * uses or the cost per use.
	 */
	class ProdNameAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List list;

		public ProdNameAdapter(List list) {
			this.list = list;
			inflater = LayoutInflater.from(mthis);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap map = (HashMap) list.get(position);
			NameViewHolder holder;
			if (convertView == null) {
				holder = new NameViewHolder();
				convertView = inflater.inflate(
						R.layout.item_chooseprod_prodname, null);
				holder.prodName = (TextView) convertView
						.findViewById(R.id.item_chooseProd_name);
				holder.times = (TextView) convertView
						.findViewById(R.id.item_chooseProd_times);
				holder.item_chooseProd_img = (ImageView) convertView
						.findViewById(R.id.item_chooseProd_img);
				convertView.setTag(holder);
			} else {
				holder = (NameViewHolder) convertView.getTag();
			}

			if (selectFlag == position) {// 选择标记
				holder.item_chooseProd_img
						.setBackgroundResource(R.drawable.radio_gouxuan_active);
			} else {
				holder.item_chooseProd_img
						.setBackgroundResource(R.drawable.radio_gouxuan_normal);
			}
			// Missing fields fall back to an empty name and to 0 for rightMod and the count
			// fields.
			String serviceProdName;
			if (map.get("serviceProdName") == null) {
				serviceProdName = "";
			} else {
				serviceProdName = map.get("serviceProdName").toString();
			}
			String rightMod;
			if (map.get("rightMod") == null) {
				rightMod = "0";
			} else {
				rightMod = map.get("rightMod").toString();
			}
			String totalRights;
			if (map.get("totalRights") == null) {
				totalRights = "0";
			} else {
				totalRights = map.get("totalRights").toString();
			}
			String usedRights;
			if (map.get("usedRights") == null) {
				usedRights = "0";
			} else {
				usedRights = map.get("usedRights").toString();
			}
			String pointsPerUsed;
			if (map.get("pointsPerUsed") == null) {
				pointsPerUsed = "0";
			} else {
				pointsPerUsed = map.get("pointsPerUsed").toString();
			}
			// rightMod 1 shows remaining uses, totalRights minus usedRights: 10 total and 3 used
			// gives 7次. rightMod 2 shows pointsPerUsed per use, e.g. 5点/次. Any other value,
			// including the default 0, shows 不限次.
			String Mod = "";
			if (rightMod.equals("1")) {
				Mod = (Integer.parseInt(totalRights) - Integer
						.parseInt(usedRights)) + "次";
			} else if (rightMod.equals("2")) {
				Mod = pointsPerUsed + "点/次";
			} else {
				Mod = "不限次";
			}
			holder.prodName.setText(serviceProdName);
			holder.times.setText(Mod);
			return convertView;
		}

		class NameViewHolder {
			public TextView prodName;
			public TextView times;
			public ImageView item_chooseProd_img;
		}
	}

	/**
	 * Copies serviceUnitName, unitDesc and clinicalMeaning of each unit into a new map. An element
	 * missing any of the three throws inside the try and is skipped, so the result can be shorter
	 * than the input; an empty array gives an empty list.
	 */
	public ArrayList<HashMap> StringtoList(JSONArray serviceUnit) {
		ArrayList<HashMap> array = new ArrayList<HashMap>();
		for (int i = 0; i < serviceUnit.length(); i++) {
			HashMap map = new HashMap();
			try {
				JSONObject jsonobject = serviceUnit.getJSONObject(i);
				String serviceUnitName = jsonobject
						.getString("serviceUnitName");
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
	 * Holds no list of its own: every call reads the outer arraylist, so assigning a new list and
	 * then calling notifyDataSetChanged shows it.
	 */
	class UnitNameAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(mthis);

		public UnitNameAdapter() {
		}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			HashMap map = arraylist.get(position);
			final UnitNameViewHolder holder;
			if (convertView == null) {
				holder = new UnitNameViewHolder();
				convertView = inflater.inflate(
						R.layout.item_chooseprod_unitname, null);
				holder.unitName = (TextView) convertView
						.findViewById(R.id.item_chooseProd_unitname);
				convertView.setTag(holder);
			} else {
				holder = (UnitNameViewHolder) convertView.getTag();
			}
			String unitName = map.get("serviceUnitName").toString() == null ? ""
					: map.get("serviceUnitName").toString();

			holder.unitName.setText(unitName);

			return convertView;
		}

		class UnitNameViewHolder {
			public TextView unitName;
		}
	}
}
