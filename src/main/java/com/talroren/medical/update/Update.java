/*
 * Shows an upgrade prompt when the static localVersion is lower than serverVersion. On
 * confirmation it starts UpdateService with the app name resource id in the "AppNameId" extra.
 */
package com.talroren.medical.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talroren.medical.R;

public class Update{
	/**
	 * Both versions start at 0, so checkVersion shows nothing until some caller sets them with
	 * local below server.
	 */
	public static int localVersion = 0;
	public static int serverVersion = 0;
	public static String DownloadPath = "/download/";

	// 版本更新提示
	public static void checkVersion(final Context context) {
		if (localVersion < serverVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用!\n")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent updateIntent = new Intent(context,
									UpdateService.class);
							updateIntent.putExtra("AppNameId",
									R.string.app_name);
							context.startService(updateIntent);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alert.create().show();
		}
	}
}
