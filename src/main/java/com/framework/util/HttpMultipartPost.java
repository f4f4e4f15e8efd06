/*
 * onPreExecute shows a loading dialog, doInBackground sends the POST and reads the reply, and
 * onPostExecute closes the dialog before passing the text, or null, to the listener.
 */
package com.framework.util;

import android.os.AsyncTask;

import com.framework.baseactivity.BaseActivity;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Uploads one file as the multipart part "file" to a server endpoint, with the login headers an
 * upload carries (partnerId, token), and hands the reply's text to a listener.
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	/** Gets the reply's text, or null when the upload failed. */
	public interface ResponseListener {
		void OnResult(String result);
	}

	private BaseActivity context;
	private String filePath;
	private String url;
	private ResponseListener listener;
	private LoadingDialog loadingDialog;

	public HttpMultipartPost(BaseActivity context, String filePath, String url,
			ResponseListener listener) {
		this.context = context;
		this.filePath = filePath;
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		loadingDialog = new LoadingDialog(context, "正在上传…");
		loadingDialog.startLoadingAnimation();
		loadingDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpPost post = new HttpPost(url);
			// Both headers come from the stored login, so an upload made while logged out sends
			// empty values.
			post.addHeader("partnerId", Util.getUserPlatformId(context));
			post.addHeader("token", Util.getLoginToken(context));
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("file", new FileBody(new File(filePath)));
			post.setEntity(entity);
			HttpResponse response = new DefaultHttpClient().execute(post);
			// The body is read whatever the status code, so an error page also reaches the
			// listener as text.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		loadingDialog.stopLoadingAnimation();
		loadingDialog.dismiss();
		// Called on the UI thread, after the dialog is gone.
		listener.OnResult(result);
	}
}
