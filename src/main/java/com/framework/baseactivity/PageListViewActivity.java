/*
 * Shows a server-backed list page by page. initRequestUrl serializes the request bean with the
 * current topage into params, a getJson overload sends it through NetAsync, and the callback
 * parses a CommonBeanResult into result, singleData, page and listDate before OnGetJson updates
 * the views and decides whether paging has ended. Scrolling to the footer asks for the next page,
 * while refresh, reloadandInti and pull-to-refresh restart from page 1; topage, sumpage, isEnd and
 * the loadingLayout footer are the state these paths share.
 */
package com.framework.baseactivity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.ILoginCallBack;
import com.framework.util.NetAsync;
import com.framework.util.NetAsync.LoadingType;
import com.framework.util.OnCommentListener;
import com.framework.util.Util;
import com.talroren.medical.R;
import com.talroren.medical.bean.ListBaseBean;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.codehaus.jackson.type.TypeReference;

public abstract class PageListViewActivity extends BaseActivity implements
		OnScrollListener {
	/**
	 * Redeclared with the subclass type, hiding BaseActivity.mthis inside this class; it is the
	 * context every NetAsync request here receives.
	 */
	public final PageListViewActivity mthis = this;
	protected LinearLayout loadingLayout;
	protected PullToRefreshListView listView;
	protected ProgressBar progressBar;

	protected int lastItem = 0;
	/**
	 * 1-based number of the page last requested; initRequestUrl copies it into the request bean.
	 */
	protected int topage = 1;
	public int allpage = 0;
	public int limit = 20;
	ListBaseBean bean;
	protected boolean isEnd = false;
	public boolean isSetAdapter = false;
	public HttpResult rs = null;
	public List list;
	public List listDate;
	public BaseAdapter adapter;
	private boolean needshowbuttom = false;
	/**
	 * When false, no initial request is sent, no loading footer is added, scrolling never loads
	 * pages and the network error panel stays hidden.
	 */
	private boolean needurl = true;
	protected String type;
	public Map page;
	public Map result;
	public Map singleData;
	CommonBeanResult br;
	ILoginCallBack callback;

	public int getTopage() {
		return topage;
	}

	public void setTopage(int topage) {
		this.topage = topage;
	}

	protected String url;
	boolean needupdate = false;

	RequestParams params;
	MultipartEntity multipartEntity;
	ProgressDialog mProgressDialog;

	/**
	 * Must run after topage changes and before getJson, because params is replaced here and read
	 * when NetAsync is built; with no bean set, the page number is not written before serializing.
	 */
	public void initRequestUrl() {
		if(bean!=null)bean.setPage(topage);
		String json=Util.getObjectoJson(bean);
		params = new RequestParams();
		params.put("data", json);
	}

	public void setRequestParams(ListBaseBean params) {
		this.bean = params;
	}

	public void setRequeMultipartEntity(MultipartEntity multipartEntity) {
		this.multipartEntity = multipartEntity;
	}

   
	public void isCache(boolean b) {
		isCache = b;
	}

	public LoadingType getLoadingType() {
		return loadingType;
	}

	public void setLoadingType(LoadingType loadingType) {
		this.loadingType = loadingType;
	}

	/*
	 * 取消网络接口
	 */
	public void cancelTask() {
		if (ns!=null) {
			ns.stopRequset();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before the window goes away avoids a leaked-window error; the pending request
		// is then stopped.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		cancelTask();
		super.onDestroy();
	}

	boolean isReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		
			if (needurl && findViewById(R.id.loading_net) != null
					&& loadingType == LoadingType.PAGELOADING)
				findViewById(R.id.loading_net).setVisibility(View.VISIBLE);

			list = new ArrayList();
			buildLoading();

			// listView has to be assigned before this method runs; otherwise no footer, scroll
			// listener, first request or refresh listener is set up.
			if (listView != null) {
				if (needurl && listView != null)
					listView.addFooterView(loadingLayout);
				listView.setOnScrollListener(this);

				if (needurl) {
				
					initRequestUrl();
					// Uses the four-boolean overload, which ignores showLoading and needcache and
					// always uses LoadingType.SYSTEMLOADING.
					getJson(url, true, true, isPost);
				}

				listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// With a null or empty url there is nothing to fetch, so only the pull
						// animation is ended.
						if(url!=null&&url.length()>0)
							refresh(false);
						else
							listView.onRefreshComplete();
					}
				});

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 刷新，needcache：是否需要缓存
	 */
	public void refresh(boolean needcache) {
		if (findViewById(R.id.tip_nodata) != null)
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		list.clear();
		this.isReload = true;
		this.isEnd = false;
		// sumpage goes back to 1 so that onScroll, which returns while sumpage <= topage, requests
		// nothing until page 1 reports its real size.
		sumpage=1;
		this.topage = 1;
		initRequestUrl();
		// Passing a callback means the list view, adapter binding and footer are reset only once
		// page 1 has parsed successfully; a failed refresh skips that reset.
		getJson(url, true, needcache, new ILoginCallBack() {
			public void OnLogin() {
				listView.onRefreshComplete();
				list.clear();
				rs = null;
				listView.removeAllViewsInLayout();
				isSetAdapter = false;
				if (!isSetAdapter) {
					listView.setAdapter(adapter);
					isSetAdapter = true;
				} else {
					adapter.notifyDataSetChanged();
				}
				try {
					// Any exception from removing the old footer is printed so the rebuild still
					// continues.
					listView.removeFooterView(loadingLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				buildLoading();
				listView.addFooterView(loadingLayout);
				loadingLayout.setVisibility(View.GONE);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});
	}

	public boolean isNeedurl() {
		return needurl;
	}

	public void setNeedurl(boolean needurl) {
		this.needurl = needurl;
	}

	/**
	 * Builds a new footer on each call and replaces progressBar; refresh and reload remove the
	 * previous loadingLayout first so that only one is attached.
	 */
	protected void buildLoading() {
		if (needurl && loadingType == LoadingType.PAGELOADING
				&& findViewById(R.id.loading_net) != null)
			findViewById(R.id.loading_net).setVisibility(View.VISIBLE);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, Util.mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a");
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, Util.FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, Util.mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
	}

	/*
	 * 重新加载
	 */
	protected void reload() {
		// Resets paging and the list view to page 1 but sends no request; the caller has to call a
		// getJson overload afterwards.
		isReload = true;
		this.isEnd = false;
		this.topage = 1;
		initRequestUrl();
		if (list != null)
			list.clear();
		rs = null;
		listView.removeAllViewsInLayout();
		try {
			listView.removeFooterView(loadingLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		buildLoading();
		listView.addFooterView(loadingLayout);
		loadingLayout.setVisibility(View.GONE);
		if (adapter != null)
			adapter.notifyDataSetChanged();

	}

	public void onScrollStateChanged(AbsListView absview, int i) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!isEnd && needurl) {
			// sumpage <= topage means the last known page is already loaded or requested.
			if(sumpage<=topage) return;
			// Example: firstVisibleItem 10 and visibleItemCount 10 give lastItem 19; with
			// totalItemCount 20, 20 - 19 = 1, so the last row is in view and page topage + 1 is
			// requested.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			if (totalItemCount > 1 && totalItemCount - lastItem == 1
					&& this.loadingLayout.getVisibility() != View.VISIBLE) {
				// Showing the footer marks a request as pending; OnGetJson and OnGetJsonError hide
				// it again, and the visibility check above keeps a second request from starting
				// meanwhile.
				this.loadingLayout.setVisibility(View.VISIBLE);
				topage++;
				initRequestUrl();
				getJson(url, false);

			}
		}
	}

	public void reloadandInti() {
		reloadandInti(false);
	}

	/**
	 * Adds a second, separate footer, footloading, at least 100 pixels tall with its progress bar
	 * hidden; it is attached only if listView is already set.
	 */
	public void bulidFoot() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setMinimumHeight(100);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, Util.mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
		textView.setTextSize(12f);
		textView.setTextColor(Color.GRAY);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, Util.FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		progressBar.setVisibility(View.GONE);
		footloading = new LinearLayout(this);
		footloading.addView(layout, Util.mLayoutParams);
		footloading.setGravity(Gravity.CENTER);
		if (listView != null)
			listView.addFooterView(footloading);

	}

	LinearLayout footloading;

	public int pagesize = 1;
	/**
	 * Total page count, read from the response's page size on page 1; starting at 1 keeps onScroll
	 * from loading anything before the first response.
	 */
	public int sumpage = 1;
	public LoadingType loadingType = LoadingType.PAGELOADING;

	/**
	 * Clears the list and restarts at page 1 with the empty-data and error panels hidden; isCache
	 * chooses the needcache argument.
	 */
	public void reloadandInti(boolean needCache) {
		if (findViewById(R.id.tip_nodata) != null)
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		if (findViewById(R.id.error_net) != null)
			findViewById(R.id.error_net).setVisibility(View.GONE);
		isReload = true;
		isEnd = false;
		topage = 1;
		initRequestUrl();
		sumpage = 1;
		list.clear();
		rs = null;
		if (findViewById(R.id.loading_net) != null
				&& loadingType == LoadingType.PAGELOADING)
			findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
		if (isCache)
			getJson(url, false, true, false);
		else
			getJson(url, false, false, false);
	}

	public void OnGetJsonError() {
		// Any exception, such as one from a missing error_net_but view, is printed and the
		// remaining steps are skipped.
		try
		{
		if (this.findViewById(R.id.loading_net) != null)
			this.findViewById(R.id.loading_net).setVisibility(View.GONE);
		if (this.findViewById(R.id.tip_nodata) != null)
			this.findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		// The full-screen error panel replaces the list only when page 1 fails with needurl set; a
		// failed later page just hides the footer and keeps the rows already shown.
		if (this.findViewById(R.id.error_net) != null && topage == 1 && needurl) {
			if (listView != null)
				listView.setVisibility(View.GONE);
			this.findViewById(R.id.error_net).setVisibility(View.VISIBLE);
			this.findViewById(R.id.error_net).setFocusable(true);
			this.findViewById(R.id.error_net_but).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							PageListViewActivity.this.findViewById(
									R.id.error_net).setVisibility(View.GONE);

							if (listView != null)
								listView.setVisibility(View.VISIBLE);
							reloadandInti();
						}
					});
		}

		if (this.findViewById(R.id.loading_net) != null)
			this.findViewById(R.id.loading_net).setVisibility(View.GONE);
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
		e.printStackTrace();	
		}
		

	}

	public void OnGetJson() {
		listView.onRefreshComplete();
		if (this.findViewById(R.id.loading_net) != null)
			this.findViewById(R.id.loading_net).setVisibility(View.GONE);
		// With tip_nodata present, an empty list gives a long toast rather than showing
		// tip_nodata; otherwise tip_nodata is hidden.
		if (this.findViewById(R.id.tip_nodata) != null) {
			if (list != null && list.size() == 0) {
				Toast.makeText(mthis, "\u5bf9\u4e0d\u8d77\uff0c\u6682\u65e0\u6570\u636e", Toast.LENGTH_LONG).show();
			} else
				this.findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}

		if (loadingLayout != null)
			loadingLayout.setVisibility(View.GONE);
		if (listView != null)
			listView.setVisibility(View.VISIBLE);

		// The adapter is attached on the first successful load and only notified afterwards;
		// refresh clears isSetAdapter so it is attached again.
		if (!isSetAdapter) {
			listView.setAdapter(adapter);
			isSetAdapter = true;
		} else {
			adapter.notifyDataSetChanged();
		}

		// Example: with sumpage 3, pages 1 and 2 keep the footer, and loading page 3 sets isEnd
		// and removes it; a size of 0 ends paging after the first page.
		if (topage == sumpage||sumpage==0) {
			this.isEnd = true;
			listView.removeFooterView(loadingLayout);
		}
	}
	NetAsync ns;

	public void getJson(String url, boolean showLoading, boolean needcache) {
		callback = null;
	}

	public void getJson(String url, boolean showLoading, boolean needcache,
			ILoginCallBack callback) {
	
		// showLoading picks the configured loadingType; otherwise the system loading indicator is
		// used.
		ns=new NetAsync(mthis, url, params, isPost, 
				showLoading ? loadingType
				: LoadingType.SYSTEMLOADING, 0,
				new OnCommentListener() {
					@Override
					public void onGetCommentFail(HttpResult failResult,int errorCode) {
						 OnGetJsonError();
					}

					@Override
					public void onGetComment(HttpResult hr) {
						if (hr.getSuccess()) {
							String json = hr.getContent();
							br = Util.fromJson(json,
									new TypeReference<CommonBeanResult<HashMap>>() {
									});
							if (br == null) {
								OnGetJsonError();
								return;
							}
							result = br.getResult();
							singleData = br.getSingleData();
							page = br.getPage();
							// Only page 1 reads the total: a page size of "3" sets sumpage to 3,
							// while a missing page map or non-numeric size throws inside the try,
							// so sumpage keeps its earlier value.
							if (topage == 1) {
								try {
									sumpage = (Integer.valueOf(page.get("size")
											.toString()));

								} catch (Exception e) {
									e.printStackTrace();

								}
							}
							listDate = br.getListData();
							// The refresh's reset of list, adapter and footer comes before the new rows.
							if (callback != null)
								callback.OnLogin();
							OnGetJson();
						}
					}
				});
	

	}

	boolean showLoading = true;
	/**
	 * isCache only feeds reloadandInti's choice of needcache; isPost is passed to NetAsync by
	 * every overload except the four-boolean one, which takes its own.
	 */
	private boolean isCache = false;
	private boolean isPost = false;

	public void getJson(String url, boolean showLoading, boolean needcache,
			boolean isPost) {
		// Whatever showLoading says, this overload uses LoadingType.SYSTEMLOADING, and its isPost
		// parameter hides the field of the same name.
		ns=new NetAsync(mthis, url, params, isPost,
				LoadingType.SYSTEMLOADING, 0,
				new OnCommentListener() {
					@Override
					public void onGetCommentFail(HttpResult failResult,int errorCode) {
						OnGetJsonError();
						
					}

					@Override
					public void onGetComment(HttpResult hr) {
						if (hr.getSuccess()) {
							String json = hr.getContent();
							br = Util.fromJson(json,
									new TypeReference<CommonBeanResult<HashMap>>() {
									});

							if (br == null) {
								OnGetJsonError();
								return;
							}
							result = br.getResult();
							singleData = br.getSingleData();
							page = br.getPage();
							// An empty page map skips the total, leaving sumpage as it was.
							if (topage == 1 && !page.isEmpty()) {
								try {
									sumpage = (Integer.valueOf(page
											.get("size").toString()));

								} catch (Exception e) {
									e.printStackTrace();

								}
							}
							listDate = br.getListData();
							OnGetJson();
						}
					}
				});
	

	}

	public void getJson(String url, boolean showLoading) {
		// NOLOADING, because the loadingLayout footer is already showing progress for this
		// next-page request.
		ns=new NetAsync(mthis, url, params, isPost, 
				LoadingType.NOLOADING, 0,
				new OnCommentListener() {
					// The footer is hidden again and the failed page is asked for on the next
					// scroll.
					@Override
					public void onGetCommentFail(HttpResult failResult,int errorCode) {
						OnGetJsonError();
						topage--;
					}

					@Override
					public void onGetComment(HttpResult hr) {
						if (hr.getSuccess()) {
							String json = hr.getContent();
							br = Util.fromJson(json,
									new TypeReference<CommonBeanResult<HashMap>>() {
									});
							if (br == null) {
								// An unparseable body is routed through the failure path too, so
								// topage is rolled back; for example, a failed page 3 leaves
								// topage at 2.
								onGetCommentFail(hr, 0);
								return;
							}
							result = br.getResult();
							singleData = br.getSingleData();
							page = br.getPage();
							if (topage == 1) {
								try {
									sumpage = (Integer.valueOf(page.get("size")
											.toString()));

								} catch (Exception e) {
									e.printStackTrace();

								}
							}
							listDate = br.getListData();
							OnGetJson();
						} else
							onGetCommentFail(hr, 0);
					}
				});
	

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any progress dialog when the activity leaves the foreground.
		if (mProgressDialog != null)
			mProgressDialog.cancel();
	}
}
