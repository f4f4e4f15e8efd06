/*
 * Shows the progress of a cancelled order as a three-step header coloured by status code, above a
 * list of dated follow-up entries. onCreate binds the views, including the inherited listView,
 * before super.onCreate and creates DetailAdapter after it. initRequestUrl builds the request from
 * the serviceOrderNo intent extra and the login token. OnGetJson copies the inherited listDate
 * rows into list and then calls initData, which paints the header from the inherited singleData.
 * DetailAdapter renders list as a timeline whose final entry is highlighted.
 */
package com.talroren.medical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.baseactivity.PageListViewActivity;
import com.framework.baseactivity.PullToRefreshListView;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.OrderDetailBean;

import java.util.HashMap;

public class OrderDetailActivity_cancel extends PageListViewActivity {
	/**
	 * Step indicators for the progress header: each step has an icon and a label, and the plain
	 * View fields below are the connector bars between steps, shown through their background
	 * colour.
	 */
	private TextView orderNo;
	private ImageView commitImg;
	private TextView commitText;
	private ImageView confirmImg;
	private TextView confirmText;
	private ImageView cancelImg;
	private TextView cancelText;//取消状态
	private View commit_img_right;
	private View cancel_img_left;
	private View cancel_img_right;
	private View confirm_img_left;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view and every view lookup, including the inherited listView, are in place
		// before super.onCreate runs; the adapter is assigned only after it.
		setContentView(R.layout.activity_orderdetail_cancel);
		setback();
		initAllControlls();
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "订单状态详情", null);
		adapter = new DetailAdapter();
	}
	public void initAllControlls() {
		orderNo = (TextView) findViewById(R.id.orderdetail_no);
		commitImg = (ImageView) findViewById(R.id.commit_img);
		commitText = (TextView) findViewById(R.id.orderStatus_commit);
		commit_img_right = findViewById(R.id.commit_img_right);
		cancelImg = (ImageView) findViewById(R.id.determined_img);
		cancelText = (TextView) findViewById(R.id.orderStatus_determined);
		cancel_img_left = findViewById(R.id.cancel_img_left);
		cancel_img_right = findViewById(R.id.cancel_img_right);
		confirmImg = (ImageView) findViewById(R.id.completed_img);
		confirm_img_left = findViewById(R.id.confirm_img_left);
		confirmText = (TextView) findViewById(R.id.orderStatus_completed);
		listView = (PullToRefreshListView) findViewById(R.id.orderDetail_list);
	}
	
	@Override
	public void OnGetJson() {
		// Each raw row is copied into a new map holding only orderDelText and orderDelTime as
		// strings, with a missing value becoming "", and appended to list after whatever list
		// already held.
		if (listDate != null) {
			// 对list里面的HashMap数据格式化后添加
			for (int i = 0; i < listDate.size(); i++) {
				HashMap map = new HashMap();
				HashMap mapLast = (HashMap) listDate.get(i);
				String orderDelText = mapLast.get("orderDelText") == null ? ""
							: mapLast.get("orderDelText").toString();
				String orderDelTime = mapLast.get("orderDelTime") == null ? ""
							: mapLast.get("orderDelTime").toString();
				map.put("orderDelText", orderDelText);
				map.put("orderDelTime", orderDelTime);
				list.add(map);
			
			}
			// The header is painted only after list is rebuilt, and only when listDate is
			// non-null; super.OnGetJson runs in either case.
			list = Util.transformation(list);
			initData();
		}
		super.OnGetJson();
	}
	@Override
	public void initRequestUrl() {
		// Throws if the launching intent has no extras; OrderInfoActivity supplies serviceOrderNo
		// when it opens this screen for status 11 or 12.
		String serviceOrderNo = getIntent().getExtras().getString(
				"serviceOrderNo");
		url = UrlUtil.getServiceUrl(mthis, R.string.queryOrderFollowDetail);
		// The request carries only the order number and the current login token.
		OrderDetailBean orderdetailbean = new OrderDetailBean();
		orderdetailbean.setServiceOrderNo(serviceOrderNo);
		orderdetailbean.setToken(Util.getLoginToken(mthis));
		setRequestParams(orderdetailbean);
		super.initRequestUrl();
	}
	private void initData(){
		// Does nothing until singleData is present. The status is read from the key
		// serviceOrderStatus, not serviceOrderStatusId as in OrderInfoActivity.
		if (singleData != null) {
		String serviceOrder = singleData
				.get("serviceOrderNo") == null ? "" : singleData
				.get("serviceOrderNo").toString();
		String serviceOrderStatusId = singleData.get("serviceOrderStatus") == null ? ""
				: singleData.get("serviceOrderStatus").toString();
		orderNo.setText(serviceOrder);
			// Every step is first reset to the grey icon and assist colour, so a status other than
			// 1, 11 or 12, including a missing one read as "", leaves the whole header grey.
			commitImg.setBackgroundResource(R.drawable.ic_jindu2);
			commitText.setTextColor(getResources().getColor(R.color.default_word_color_assist));
			commit_img_right.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			cancelImg.setBackgroundResource(R.drawable.ic_jindu2);
			cancel_img_left.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			cancel_img_right.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			cancelText.setTextColor(getResources().getColor(R.color.default_word_color_assist));
			confirmImg.setBackgroundResource(R.drawable.ic_jindu2);
			confirm_img_left.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			confirmText.setTextColor(getResources().getColor(R.color.default_word_color_assist));
			// Each branch lights a prefix of the steps: "1" lights the first step and its right
			// connector, "11" adds the second step with both its connectors, and "12" lights all
			// three. For "11" the confirm icon, its left connector and its label stay grey.
			if ("1".equals(serviceOrderStatusId)) {
				commitImg.setBackgroundResource(R.drawable.ic_jindu1);
				commit_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				commitText.setTextColor(getResources().getColor(R.color.default_word_color_main));
			} else if ("11".equals(serviceOrderStatusId)) {
				commitImg.setBackgroundResource(R.drawable.ic_jindu1);
				commit_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				commitText.setTextColor(getResources().getColor(R.color.default_word_color_main));
				cancelImg.setBackgroundResource(R.drawable.ic_jindu1);
				cancel_img_left.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				cancel_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				cancelText.setTextColor(getResources().getColor(R.color.default_word_color_main));
				
			} else if ("12".equals(serviceOrderStatusId)) {
				commitImg.setBackgroundResource(R.drawable.ic_jindu1);
				commit_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				commitText.setTextColor(getResources().getColor(R.color.default_word_color_main));
				cancelImg.setBackgroundResource(R.drawable.ic_jindu1);
				cancel_img_left.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				cancel_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				cancelText.setTextColor(getResources().getColor(R.color.default_word_color_main));
				confirmImg.setBackgroundResource(R.drawable.ic_jindu1);
				confirm_img_left.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				confirmText.setTextColor(getResources().getColor(R.color.default_word_color_main));
				
			} 
		}
	}
	/**
	 * getCount and getItem read the activity's list field on each call, so reassigning list in
	 * OnGetJson is picked up without creating a new adapter.
	 */
	class DetailAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public DetailAdapter() {

			inflater = LayoutInflater.from(OrderDetailActivity_cancel.this);
		}

		public int getCount() {

			return list.size();
		}

		public Object getItem(int position) {

			return list.get(position);
		}

		/**
		 * Every row reports the same id, 0.
		 */
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled through the ViewHolder stored as the view's tag, so only newly
			// inflated views run the findViewById lookups.
			HashMap map = (HashMap)list.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_orderdetail_list, null);
				holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
				holder.orderMessage = (TextView) convertView.findViewById(R.id.orderMessage);
				holder.orderMessage_time = (TextView) convertView.findViewById(R.id.orderMessage_time);
				holder.item_image_down = convertView.findViewById(R.id.item_image_down);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String orderMessage = map.get("orderDelText") == null ? ""
					: map.get("orderDelText").toString();
			String orderMessage_time = map.get("orderDelTime") == null ? ""
					: map.get("orderDelTime").toString();
			holder.orderMessage.setText(orderMessage);
			holder.orderMessage_time.setText(orderMessage_time);
			// Each row is first reset to the grey icon, assist colour and visible connector;
			// without this, a recycled view that last showed the final row would keep its red text
			// and hidden connector.
			holder.item_image
					.setBackgroundResource(R.drawable.ic_jindu3);
			holder.orderMessage
					.setTextColor(getResources()
							.getColor(R.color.default_word_color_assist));
			holder.orderMessage_time
			.setTextColor(getResources()
					.getColor(R.color.default_word_color_assist));
			holder.item_image_down.setVisibility(View.VISIBLE);
			// The final entry is drawn as the current one, with a highlighted icon, red text and
			// no connector below it. With three entries, positions 0 and 1 stay grey with
			// connectors and position 2 is highlighted; a single entry is both first and last, so
			// it is highlighted with no connector.
			if (position == list.size() - 1) {
				holder.item_image
						.setBackgroundResource(R.drawable.ic_jindu1);
				holder.orderMessage
						.setTextColor(getResources().getColor(R.color.red));
				holder.orderMessage_time
				.setTextColor(getResources().getColor(R.color.red));
			}
		if (position == list.size() - 1) {
				holder.item_image_down.setVisibility(View.GONE);
			} 
			return convertView;
		}

		/**
		 * Holds a row's looked-up views so getView can rebind a recycled row without searching its
		 * hierarchy again.
		 */
		class ViewHolder {
			public ImageView item_image;
			public TextView orderMessage;
			public TextView orderMessage_time;
			private View item_image_down;
		}

	}
	
}
