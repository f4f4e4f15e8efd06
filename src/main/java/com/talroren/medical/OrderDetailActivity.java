/*
 * Shows the progress of one service order as a five-step status bar above a pull-to-refresh list
 * of log entries. initRequestUrl builds the request from the serviceOrderNo intent extra and the
 * login token. When data arrives, OnGetJson copies each row of listDate into list, turning missing
 * fields into empty strings, passes list through Util.transformation, and calls initData to paint
 * the status bar from singleData. initData first greys every step and connector, then highlights
 * steps in order up to the numeric status. DetailAdapter renders list, marking the first row in
 * red and hiding the trailing connector on the last row.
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

/**
 * 订单状态详情
 */
public class OrderDetailActivity extends PageListViewActivity {

	private TextView orderNo;
	private ImageView commitImg, determinningImg, determinedImg, physicalImg,
			completedImg;
	private TextView commitText, determinningText, determinedText, physicalText,
			completedText;
	private View commit_img_right, determinning_img_left,
			determinning_img_right, determined_img_left, determined_img_right,
			test_img_left, test_img_right, completed_img_left;
	/**
	 * Set in initData from singleData; the value "1" renames the fourth step's label.
	 */
	String service_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up and listView is assigned before super.onCreate, so the fields are
		// ready when the superclass's onCreate runs; the adapter is created only afterwards.
		setContentView(R.layout.activity_orderdetail);
		setback();
		initAllControlls();
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "订单状态详情", null);
		adapter = new DetailAdapter();
	}

	/**
	 * Connectors are named by side, so the first step has only a right connector and the last step
	 * only a left one, while the three middle steps have both.
	 */
	public void initAllControlls() {
		orderNo = (TextView) findViewById(R.id.orderdetail_no);
		commitImg = (ImageView) findViewById(R.id.commit_img);
		determinningImg = (ImageView) findViewById(R.id.determinning_img);
		determinedImg = (ImageView) findViewById(R.id.determined_img);
		physicalImg = (ImageView) findViewById(R.id.test_img);
		completedImg = (ImageView) findViewById(R.id.completed_img);
		commitText = (TextView) findViewById(R.id.orderStatus_commit);
		determinningText = (TextView) findViewById(R.id.orderStatus_determinning);
		determinedText = (TextView) findViewById(R.id.orderStatus_determined);
		physicalText = (TextView) findViewById(R.id.orderStatus_test);
		completedText = (TextView) findViewById(R.id.orderStatus_completed);
		listView = (PullToRefreshListView) findViewById(R.id.orderDetail_list);
		commit_img_right = findViewById(R.id.commit_img_right);
		determinning_img_left = findViewById(R.id.determinning_img_left);
		determinning_img_right = findViewById(R.id.determinning_img_right);
		determined_img_left = findViewById(R.id.determined_img_left);
		determined_img_right = findViewById(R.id.determined_img_right);
		test_img_left = findViewById(R.id.test_img_left);
		test_img_right = findViewById(R.id.test_img_right);
		completed_img_left = findViewById(R.id.completed_img_left);
	}

	@Override
	public void OnGetJson() {
		// When listDate is null no rows are added and initData is skipped, so the status bar keeps
		// its layout appearance; super.OnGetJson still runs.
		if (listDate != null) {
			for (int i = 0; i < listDate.size(); i++) {
				String content, pointTime, desc;
				// A fresh map holds only the three fields the adapter reads, each one non-null.
				HashMap map = new HashMap();
				HashMap maps = (HashMap) listDate.get(i);
				if (maps.get("orderLogText") == null) {
					content = "";
				} else {
					content = maps.get("orderLogText").toString();
				}

				if (maps.get("orderDelTime") == null) {
					pointTime = "";
				} else {
					pointTime = maps.get("orderDelTime").toString();
				}

				if (maps.get("orderDelText") == null) {
					desc = "";
				} else {
					desc = maps.get("orderDelText").toString();
				}
				map.put("orderLogText", content);
				map.put("orderDelText", desc);
				map.put("orderDelTime", pointTime);
				// Rows are appended to list, which is not cleared in this method.
				list.add(map);
			}
			// The reassigned list is what DetailAdapter reads, because it looks up the field on
			// every call.
			list = Util.transformation(list);
			initData();
		}
		super.OnGetJson();
	}

	@Override
	public void initRequestUrl() {
		// getExtras must be non-null, so the activity has to be started with extras; a missing
		// serviceOrderNo key gives a null order number in the request bean.
		String serviceOrderNo = getIntent().getExtras().getString(
				"serviceOrderNo");
		url = UrlUtil.getServiceUrl(mthis, R.string.queryOrderFollowDetail);
		OrderDetailBean detail = new OrderDetailBean();
		detail.setServiceOrderNo(serviceOrderNo);
		detail.setToken(Util.getLoginToken(mthis));
		// url and the request parameters are both set before super.initRequestUrl, so they are in
		// place when it runs.
		setRequestParams(detail);
		super.initRequestUrl();
	}

	private void initData() {
		// Without singleData nothing is painted, and the order number and steps keep their layout
		// defaults.
		if (singleData != null) {
			String serviceOrderNo, serviceOrderStatus;
			if (singleData.get("serviceOrderNo") == null) {
				serviceOrderNo = "";
			} else {
				serviceOrderNo = singleData.get("serviceOrderNo").toString();
			}
			if (singleData.get("serviceOrderStatus") == null) {
				serviceOrderStatus = "";
			} else {
				serviceOrderStatus = singleData.get("serviceOrderStatus")
						.toString();
			}
			if (singleData.get("service_type") == null) {
				service_type = "";
			} else {
				service_type = singleData.get("service_type").toString();
			}
			orderNo.setText(serviceOrderNo);

			// Every step is first reset to ic_jindu2 with the assist colour, so a refresh that
			// brings a lower or unknown status does not leave earlier highlights in place.
			commitImg.setBackgroundResource(R.drawable.ic_jindu2);
			commitText.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			commit_img_right.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			determinningImg.setBackgroundResource(R.drawable.ic_jindu2);
			determinningText.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			determinning_img_left.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			determinning_img_right.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			determinedImg.setBackgroundResource(R.drawable.ic_jindu2);
			determinedText.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			determined_img_left.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			determined_img_right.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			physicalImg.setBackgroundResource(R.drawable.ic_jindu2);
			physicalText.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			test_img_left.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			test_img_right.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			completedImg.setBackgroundResource(R.drawable.ic_jindu2);
			completedText.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			completed_img_left.setBackgroundColor(getResources().getColor(
					R.color.default_word_color_assist));
			// service_type cannot be null here because a missing value was replaced by "", so
			// calling equals on it cannot throw; only "1" changes the label, and other values keep
			// the layout's text.
			if (service_type .equals("1")) {
				physicalText.setText("就诊");
			}

			// Each status N lights steps 1 through N with ic_jindu1 and the main text colour and
			// turns the connectors around them orange. For "3", that means commit, determinning
			// and determined, plus commit_img_right and both sides of the second and third steps;
			// the test and completed steps stay grey. A status outside "1" to "5", including "",
			// leaves everything grey.
			if ("1".equals(serviceOrderStatus)) {
				commitImg.setBackgroundResource(R.drawable.ic_jindu1);
				commitText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
			} else if ("2".equals(serviceOrderStatus)) {
				commitImg.setBackgroundResource(R.drawable.ic_jindu1);
				commit_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				commitText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determinningImg.setBackgroundResource(R.drawable.ic_jindu1);
				determinningText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determinning_img_left.setBackgroundColor(getResources()
						.getColor(R.color.orderDetail_orderstatus_orange));
				determinning_img_right
						.setBackgroundColor(getResources().getColor(
								R.color.orderDetail_orderstatus_orange));
			} else if ("3".equals(serviceOrderStatus)) {
				commitImg.setBackgroundResource(R.drawable.ic_jindu1);
				commit_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				commitText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determinningImg.setBackgroundResource(R.drawable.ic_jindu1);
				determinningText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determinning_img_left.setBackgroundColor(getResources()
						.getColor(R.color.orderDetail_orderstatus_orange));
				determinning_img_right
						.setBackgroundColor(getResources().getColor(
								R.color.orderDetail_orderstatus_orange));
				determinedImg.setBackgroundResource(R.drawable.ic_jindu1);
				determinedText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determined_img_left.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				determined_img_right
						.setBackgroundColor(getResources().getColor(
								R.color.orderDetail_orderstatus_orange));

			} else if ("4".equals(serviceOrderStatus)) {
				commitImg.setBackgroundResource(R.drawable.ic_jindu1);
				commit_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				commitText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determinningImg.setBackgroundResource(R.drawable.ic_jindu1);
				determinningText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determinning_img_left.setBackgroundColor(getResources()
						.getColor(R.color.orderDetail_orderstatus_orange));
				determinning_img_right
						.setBackgroundColor(getResources().getColor(
								R.color.orderDetail_orderstatus_orange));
				determinedImg.setBackgroundResource(R.drawable.ic_jindu1);
				determinedText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determined_img_left.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				determined_img_right
						.setBackgroundColor(getResources().getColor(
								R.color.orderDetail_orderstatus_orange));
				physicalImg.setBackgroundResource(R.drawable.ic_jindu1);
				physicalText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				test_img_left.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				test_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
			} else if ("5".equals(serviceOrderStatus)) {
				// Status "5" is the only branch that lights the completed step and its left
				// connector.
				commitImg.setBackgroundResource(R.drawable.ic_jindu1);
				commit_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				commitText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determinningImg.setBackgroundResource(R.drawable.ic_jindu1);
				determinningText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determinning_img_left.setBackgroundColor(getResources()
						.getColor(R.color.orderDetail_orderstatus_orange));
				determinning_img_right
						.setBackgroundColor(getResources().getColor(
								R.color.orderDetail_orderstatus_orange));
				determinedImg.setBackgroundResource(R.drawable.ic_jindu1);
				determinedText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				determined_img_left.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				determined_img_right
						.setBackgroundColor(getResources().getColor(
								R.color.orderDetail_orderstatus_orange));
				physicalImg.setBackgroundResource(R.drawable.ic_jindu1);
				physicalText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				test_img_left.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				test_img_right.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
				completedImg.setBackgroundResource(R.drawable.ic_jindu1);
				completedText.setTextColor(getResources().getColor(
						R.color.default_word_color_main));
				completed_img_left.setBackgroundColor(getResources().getColor(
						R.color.orderDetail_orderstatus_orange));
			}
		}
	}

	/**
	 * Every method reads the activity's list field at call time, so a replaced or grown list shows
	 * up the next time the list view queries the adapter.
	 */
	class DetailAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public DetailAdapter() {
			inflater = LayoutInflater.from(OrderDetailActivity.this);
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
			String content, pointTime, desc;
			HashMap map = (HashMap) list.get(position);
			ViewHolder holder;
			// A new row is inflated and its child views cached in a ViewHolder tag only when
			// convertView is null; a recycled row reuses the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_orderdetail_list,
						null);
				holder.item_image = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.orderMessage = (TextView) convertView
						.findViewById(R.id.orderMessage);
				holder.orderMessage_desc = (TextView) convertView
						.findViewById(R.id.orderMessage_desc);
				holder.orderMessage_time = (TextView) convertView
						.findViewById(R.id.orderMessage_time);
				holder.item_image_down = convertView
						.findViewById(R.id.item_image_down);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The same null-to-empty defaults are applied again here, so a row map lacking any of
			// the three keys still renders.
			if (map.get("orderLogText") == null) {
				content = "";
			} else {
				content = map.get("orderLogText").toString();
			}

			if (map.get("orderDelTime") == null) {
				pointTime = "";
			} else {
				pointTime = map.get("orderDelTime").toString();
			}

			if (map.get("orderDelText") == null) {
				desc = "";
			} else {
				desc = map.get("orderDelText").toString();
			}

			holder.orderMessage.setText(content);
			holder.orderMessage_time.setText(pointTime);
			holder.orderMessage_desc.setText("描述:" + desc.trim());
			// Default styling is reapplied on every call because a recycled row may previously
			// have been the red first row or the last row with a hidden connector.
			holder.item_image.setBackgroundResource(R.drawable.ic_jindu3);
			holder.orderMessage.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			holder.orderMessage_time.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			holder.orderMessage_desc.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			holder.item_image_down.setVisibility(View.VISIBLE);
			// Position 0 gets ic_jindu1 and red text. In a one-row list that row is both first and
			// last, so it is red and its down connector is hidden.
			if (position == 0) {
				holder.item_image.setBackgroundResource(R.drawable.ic_jindu1);
				holder.orderMessage.setTextColor(getResources().getColor(
						R.color.red));
				holder.orderMessage_desc.setTextColor(getResources().getColor(
						R.color.red));
				holder.orderMessage_time.setTextColor(getResources().getColor(
						R.color.red));

			}
			if (position == (list.size() - 1)) {
				holder.item_image_down.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Holds the looked-up child views of one row so findViewById runs only once per inflated
		 * row.
		 */
		class ViewHolder {
			public ImageView item_image;
			public TextView orderMessage;
			public TextView orderMessage_time;
			public TextView orderMessage_desc;
			private View item_image_down;
		}
	}
}
