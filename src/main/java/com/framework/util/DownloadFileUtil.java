/*
 * download does the copying. Util.downloadPDF calls it with no task. DownloadFileAsync runs it off
 * the UI thread and receives its progress through progress(). The task shows a percentage dialog
 * from onPreExecute to onPostExecute, and dismissing that dialog cancels the task.
 */
package com.framework.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file from the server into a local path, plainly or as a task with a progress
 * dialog.
 */
public class DownloadFileUtil {

	/**
	 * Copies url into path on the calling thread; task, when given, is told the progress and
	 * stops the copy when cancelled. True when the whole file has arrived; a broken file is
	 * deleted.
	 */
	static boolean download(String url, String path, DownloadFileAsync task) {
		File file = new File(path);
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// -1 when the server sends no length, in which case no progress is reported.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			long count = 0;
			// Cancellation is checked after each read, so a chunk read after cancelling is not
			// written and the loop ends.
			while ((len = in.read(buffer)) != -1 && (task == null || !task.isCancelled())) {
				out.write(buffer, 0, len);
				count += len;
				// Long arithmetic keeps count * 100 from overflowing on large files: 4 MB of 8 MB
				// gives 50.
				if (task != null && total > 0)
					task.progress((int) (count * 100 / total));
			}
			out.close();
			in.close();
			conn.disconnect();
			// A cancelled copy counts as failed even though the streams ended normally, so its
			// file is deleted below.
			done = task == null || !task.isCancelled();
		} catch (Exception e) {
			// Any failure, from opening the connection to writing the file, lands here with done
			// still false.
			e.printStackTrace();
		}
		if (!done)
			file.delete();
		return done;
	}

	/**
	 * Downloads the url given to execute into path while a progress dialog shows the percentage.
	 * Gives the path to onPostExecute, or null when the download failed. Closing the dialog
	 * cancels the download; with isForce it also closes the app.
	 */
	public static class DownloadFileAsync extends AsyncTask<String, Integer, String> {
		private Context context;
		private String path;
		boolean isForce;
		private ProgressDialog progressDialog;

		/** context must be a screen, which shows the dialog. */
		public DownloadFileAsync(Context context, String path, boolean isForce) {
			this.context = context;
			this.path = path;
			this.isForce = isForce;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在下载…");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			// The dismiss listener needs the task itself, not the anonymous listener's own this.
			final DownloadFileAsync asyncTask = this;
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				/**
				 * Dismissing the dialog always cancels the task; when isForce is set it also calls Util.exit.
				 */
				@Override
				public void onDismiss(DialogInterface dialog) {
					asyncTask.cancel(true);
					if (asyncTask.isForce)
						Util.exit();

				}
			});
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return download(urls[0], path, this) ? path : null;
		}

		void progress(int percent) {
			// publishProgress is protected, so download reaches it through this method; the value
			// arrives in onProgressUpdate on the UI thread.
			publishProgress(percent);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the percentage from progress(), 0 to 100, matching setMax.
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
		}
	}
}
