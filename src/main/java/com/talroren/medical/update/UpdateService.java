/*
 * Runs one download per start command. It builds the URL and target file from string resources and
 * runs DownloadFileUtil.DownloadFileAsync against the newest screen. On completion it either opens
 * the installer on the file or does nothing, and it stops itself in both cases and on cancel.
 * Binding is not supported.
 */
package com.talroren.medical.update;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.framework.util.DownloadFileUtil;
import com.framework.util.Util;
import com.talroren.medical.R;

import java.io.File;

/**
 * Downloads the new package the update dialog offers (server_url + the app's name + ".apk") into
 * Update.DownloadPath under the app's external files folder, showing the progress on the open
 * screen, then hands it to the installer.
 */
public class UpdateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An Intent may name another string resource as AppNameId; without one, the app's own name
		// is used for both the URL and the file name.
		String name = getString(intent.getIntExtra("AppNameId", R.string.app_name));
		String url = getString(R.string.server_url) + Uri.encode(name) + ".apk";
		File dir = new File(getExternalFilesDir(null) + Update.DownloadPath);
		dir.mkdirs();
		final File file = new File(dir, name + ".apk");
		// Takes the screen at the end of Util.actset, so at least one screen must be present when
		// the service starts.
		Activity screen = Util.actset.get(Util.actset.size() - 1);
		new DownloadFileUtil.DownloadFileAsync(screen, file.getPath(), false) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					// Needed because a Service has no task of its own to start an activity in.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				stopSelf();
			}

			@Override
			protected void onCancelled() {
				stopSelf();
			}
		}.execute(url);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
