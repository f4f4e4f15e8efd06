/*
 * Shows a pull-to-refresh list screen titled as a choice of whom to book for, with an "add" action
 * in the title bar. WhoAdapter reads its rows from the shared list field, which onCreate creates.
 * Each row's views are cached in a ViewHolder.
 */
package com.talroren.medical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.baseactivity.PullToRefreshListView;
import com.framework.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WhoListActivity extends LBFActivity{
	/**
	 * Created in onCreate after super.onCreate; the adapter reads its size and items from it.
	 */
	List list;
	PullToRefreshListView listView;
	BaseAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.who_list);
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "为谁预约", "添加", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		list = new ArrayList();
	}

	@Override
	public void initAllControlls() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		
	}

	
	/**
	 * Caches the who_item views of one row so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		TextView tvWho;
		TextView tvName;
		TextView tvPhone;
		TextView tvNum;
		TextView tvCard;
		ImageView img;
		
	}
	
	class WhoAdapter extends  BaseAdapter{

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
			// Every row reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// With no recycled view, a row is inflated and its holder is stored as the tag;
			// otherwise the holder is taken back from the recycled view's tag.
			if(convertView==null){
				holder = new ViewHolder();
				view = LayoutInflater.from(mthis).inflate(R.layout.who_item, null);
				holder.tvWho = (TextView) view.findViewById(R.id.tvWho);
				holder.tvName = (TextView) view.findViewById(R.id.tvName);
				holder.tvPhone = (TextView) view.findViewById(R.id.tvPhone);
				holder.tvNum = (TextView) view.findViewById(R.id.tvNum);
				holder.tvCard = (TextView) view.findViewById(R.id.tvCard);
				holder.img = (ImageView) view.findViewById(R.id.imgRight);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			return null;
		}
		
	}

}
