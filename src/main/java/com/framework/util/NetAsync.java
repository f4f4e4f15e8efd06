/*
 * Runs one HTTP call per instance on a static AsyncHttpClient, starting it from the constructor:
 * either a request with RequestParams, which may be served from DBService's cache, or a multipart
 * upload. Each response becomes an HttpResult in dealWithContentResult and then goes to
 * onPostExecute, which closes the loading dialog, passes the parsed result map to Util.returnLogin
 * on success and hands the result to the OnCommentListener. With no network the constructors
 * finish the activity instead, and the listener is never called. Because the client is shared,
 * each call replaces the headers of the last one.
 */
package com.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.framework.baseactivity.BaseActivity;
import com.framework.sqlite.DBService;
import com.talroren.medical.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.codehaus.jackson.type.TypeReference;

/**
 * 异步连接类
 *
 */
public class NetAsync {

	/**
	 * Charset used to turn response bytes into text.
	 */
	private static final String CHARSET_UTF8 = "UTF-8";

	public enum RequestType {
		GET, POST, DELETE, PUT
	}

	/**
	 * SYSTEMLOADING and PUT both show the LoadingDialog; PAGELOADING and NOLOADING show nothing
	 * from this class.
	 */
	public enum LoadingType {
		NOLOADING, PAGELOADING, SYSTEMLOADING, PUT
	}

	/**
	 * 加载对话框
	 */
	ProgressDialog mProgressDialog;
	/**
	 * 提示对话框
	 */
	AlertDialog.Builder mBuilder;
	/**
	 * http url
	 */
	String url;
	/**
	 * request参数
	 */
	List<NameValuePair> parms = null;
	/**
	 * http 请求方式
	 */
	RequestType requestType = RequestType.GET;
	/**
	 * http 加载类型
	 */
	LoadingType loadingType = LoadingType.PAGELOADING;
	/**
	 * 上下文对象
	 */
	Context mthis;
	/**
	 * 异步操作监听
	 */
	OnCommentListener obl;
	/**
	 * 执行状态
	 */
	Future future;

	/**
	 * True sends a POST with a JSON content type; false sends a GET.
	 */
	boolean isPost = true;

	/**
	 * One client for all instances, so headers are cleared and set again before each request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	LoadingDialog loadingDialog;

	/**
	 * Handle of this instance's latest request, the one stopRequset cancels.
	 */
	RequestHandle requestHandle;

	/**
	 * Above 0 a response kept in DBService's cache is served instead of the network, and fresh
	 * bodies are saved there.
	 */
	double cacheTime = 0;

	RequestParams params;
	MultipartEntity entity;

	/**
	 * All fields are assigned before asyncRequest runs, because the request starts from inside the
	 * constructor.
	 */
	public NetAsync(BaseActivity mthis, String url, RequestParams parms,
			boolean isPost, LoadingType loadingType, double cacheTime,
			OnCommentListener obl) {
		this.mthis = mthis;
		this.url = url;

		this.cacheTime = cacheTime;
		this.loadingType = loadingType;
		this.obl = obl;
		this.params = parms;
		this.isPost = isPost;
		if (Util.CheckNetwork(mthis)) {
			asyncRequest();
		} else {
			mthis.finish();
		}
	}

	/**
	 * The upload path skips onPreExecute and the cache lookup, so no dialog is shown whatever
	 * loadingType is, but a positive cacheTime still stores the response.
	 */
	public NetAsync(BaseActivity mthis, MultipartEntity entity, String url,
			boolean isPost, LoadingType loadingType, double cacheTime,
			OnCommentListener obl) {
		this.mthis = mthis;
		this.url = url;

		this.cacheTime = cacheTime;
		this.loadingType = loadingType;
		this.obl = obl;
		this.entity = entity;
		this.isPost = isPost;
		if (Util.CheckNetwork(mthis)) {
			httpPhotoUp(url, entity);
		} else {
			mthis.finish();
		}
	}

	/**
	 * 关闭网络加载提示框
	 */
	protected void stoploadingDialog() {
		// The dialog exists only after setLoadingDialog ran, which happens just for SYSTEMLOADING
		// and PUT.
		if (loadingDialog != null) {
			loadingDialog.stopLoadingAnimation();
			loadingDialog.dismiss();
		}
	}

	/**
	 * Cancels only a handle that exists and is still running, so calls after completion or after
	 * an earlier cancel do nothing; it runs from the dismiss listener and at the start of each
	 * success callback.
	 */
	public void stopRequset() {
		if (requestHandle != null && !requestHandle.isCancelled()
				&& !requestHandle.isFinished())
			requestHandle.cancel(true);
	}

	/**
	 * 显示网络加载提示框
	 */
	protected void setLoadingDialog(int string) {

		// 初始化加载对话框
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(mthis, string);
		else {
			// Reuses the existing dialog, so repeated calls replace its text instead of opening a
			// second one.
			loadingDialog.setMessage(string);
		}
		startloadingDialog();
	}

	protected void startloadingDialog() {
		// Dismissing the dialog, by back key or through stoploadingDialog, cancels this instance's
		// request through stopRequset; once the response has arrived the handle is finished and
		// that cancel does nothing.
		loadingDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						stopRequset();
					}
				});
		loadingDialog.startLoadingAnimation();
		loadingDialog.show();
	}

	/**
	 * 连接准备
	 */
	private void onPreExecute() {
		// 判断加载类型
		// 全屏加载
		if (loadingType == LoadingType.PAGELOADING) {

		}
		// 对话框加载
		else if (loadingType == LoadingType.SYSTEMLOADING
				|| loadingType == LoadingType.PUT) {

			setLoadingDialog(R.string.myloading);
		} // 不加载
		else if (loadingType == LoadingType.NOLOADING) {

		}

	}

	/**
	 * 初始化提示框
	 */
	private void initProgress() {
		// 判断加载类型
		// 全屏加载
		if (loadingType == LoadingType.PAGELOADING) {

		}
		// 对话框加载
		else if (loadingType == LoadingType.SYSTEMLOADING
				|| loadingType == LoadingType.PUT) {
			if (mProgressDialog != null)
				return;
			mProgressDialog = new ProgressDialog(mthis);
			mProgressDialog.setMessage("");
			mProgressDialog.setCanceledOnTouchOutside(false);

			mBuilder = new AlertDialog.Builder(mthis)
					.setPositiveButton("确定", null);
		} // 不加载
		else if (loadingType == LoadingType.NOLOADING) {

		}
	}

	/**
	 * 异步连接开始
	 */
	private void asyncRequest() {
		// The dialog opens before the cache lookup, so even a cache hit shows it briefly and
		// closes it in onPostExecute.
		onPreExecute();
		// With a cache time a stored copy that has not run out is returned with code 1 and success
		// true, and no network request is made; without one the network fills the cache.
		// 获取缓存数据
		String json = cacheTime > 0 ? DBService.getinstance(mthis).getBinCache(mthis, url,
				false) : null;
		if (json != null) {
			HttpResult hr = new HttpResult();
			hr.setContentResult(1, json);
			hr.setSuccess(true);
			onPostExecute(hr);
		} else {
			// 有网络就连接
			httpRequest(url, params, isPost);
		}
	}

	/**
	 * 异步连接结束。
	 * 
	 * @param bt
	 */
	private void onPostExecute(HttpResult bt) {
		if (loadingType == LoadingType.PAGELOADING) {
		} else if (loadingType == LoadingType.SYSTEMLOADING
				|| loadingType == LoadingType.PUT) {

			try {
				// A failure while closing the dialog is only printed, so the listener below is
				// still called.
				stoploadingDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (bt != null) {
			if (obl != null) {
				if (bt.getSuccess()) {

					// A cache hit (code 1) passes through here too; if parsing gives null,
					// Util.returnLogin receives a null map.
					CommonBeanResult mtr = Util.fromJson(bt.getContent(),
							new TypeReference<CommonBeanResult<HashMap>>() {
							});
					HashMap map = mtr == null ? null : (HashMap) mtr.getResult();
					Util.returnLogin(mthis, map);
				}
				// Failed responses also arrive here, since dealWithContentResult returns a result
				// for them; listeners tell them apart with getSuccess and getStatusCode, and
				// onGetCommentFail is reached only for a null result.
				obl.onGetComment(bt);
			}
		} else {
			if (obl != null)
				obl.onGetCommentFail(null, 0);
		}

	}

	/**
	 * 使用httpclient 连接
	 * 
	 * @param params
	 * @param isPost
	 */
	public void httpRequest(String url, RequestParams params, boolean isPost) {
		// Clears headers left by earlier calls, including the upload path's partnerId and token.
		client.removeAllHeaders();
		client.setURLEncodingEnabled(true);
		client.addHeader("platformId", Util.getUserPlatformId(mthis));
		if (isPost) {
			// The null argument sends no per-request headers, so only the client's platformId
			// header goes with the JSON-typed body built from params.
			requestHandle = client.post(mthis, url, null, params,
					"application/json;charset=UTF-8",
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Only this instance's request is stopped; those of other
							// instances on the shared client go on.
							stopRequset();
							HttpResult hr = dealWithContentResult(statusCode,
									responseBody, true);
							onPostExecute(hr);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed response still reaches the listener through onPostExecute;
							// then a tip is shown and the activity is finished.
							error.printStackTrace();
							HttpResult hr = dealWithContentResult(statusCode,
									responseBody, false);
							onPostExecute(hr);
							Util.showTip(mthis, "无法连接到服务器", 5000);
							((Activity) mthis).finish();
						}
					});

		} else {
			// For a GET, the library appends params to the URL as a query string.
			requestHandle = client.get(mthis, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							stopRequset();
							HttpResult hr = dealWithContentResult(statusCode,
									responseBody, true);
							onPostExecute(hr);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							error.printStackTrace();
							HttpResult hr = dealWithContentResult(statusCode,
									responseBody, false);
							onPostExecute(hr);
							Util.showTip(mthis, "无法连接到服务器", 5000);
							((Activity) mthis).finish();

						}
					});
		}

	}

	/**
	 * Decodes the body as UTF-8 into a new HttpResult; a null body gives code 0 and success false,
	 * even in a success callback. Example: a 200 with body {"a":1} and cacheTime 60 gives code
	 * 200, that text and success true, and is saved with 60 * 1000 = 60000. The body is saved
	 * whether or not the call succeeded.
	 */
	public HttpResult dealWithContentResult(int statusCode,
			byte[] responseBody, boolean success) {

		HttpResult hr = new HttpResult();
		try {
			if (responseBody == null) {

			} else {
				hr.setContentResult(statusCode,
						new String(responseBody, CHARSET_UTF8));
				if (cacheTime > 0) {
					try {
						// 缓存
						DBService.getinstance(mthis).saveBinCache(
								"", url,
								hr.getContent(), cacheTime * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				hr.setSuccess(success);
				Log.e("TAG", "content = " + hr.getContent());
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			e.printStackTrace();
		}
		return hr;
	}

	/**
	 * 释放所有请求
	 */
	public void cancelAllRequest() {
		// Because the client is static, this cancels the requests of every instance, not only this
		// one.
		client.cancelAllRequests(true);
	}

	/**
	 * Sends the multipart entity with its own content type, which carries the part boundary, and
	 * uses partnerId and token headers instead of platformId. Unlike httpRequest, a failure
	 * neither shows a tip nor finishes the activity, and success does not call stopRequset.
	 */
	public void httpPhotoUp(String url, MultipartEntity entity) {

		client.removeAllHeaders();
		client.addHeader("partnerId", Util.getUserPlatformId(mthis));
		client.addHeader("token", Util.getLoginToken(mthis));
		requestHandle = client.post(mthis, url, entity,
				entity.getContentType().getValue(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();
						HttpResult hr = dealWithContentResult(statusCode,
								responseBody, false);
						onPostExecute(hr);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						HttpResult hr = dealWithContentResult(statusCode,
								responseBody, true);
						onPostExecute(hr);
					}
				});
	}

}
