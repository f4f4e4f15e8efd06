package com.framework.util;

import android.content.DialogInterface;

class DownloadFileUtil$DownloadFileAsync$1 implements DialogInterface.OnDismissListener {
	final DownloadFileUtil.DownloadFileAsync asyncTask;

	 DownloadFileUtil$DownloadFileAsync$1(DownloadFileUtil.DownloadFileAsync async) {
		asyncTask = async;
	}

	/**
	 * Dismissing the dialog always cancels the task; when isForce is set it also calls Util.exit.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		asyncTask.cancel(true);
		if (asyncTask.isForce)
			Util.exit();

	}
}
