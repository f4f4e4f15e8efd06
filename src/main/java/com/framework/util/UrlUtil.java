/*
 * Builds an endpoint URL by joining two string resources, the server address first.
 */
package com.framework.util;

import android.content.Context;

import com.talroren.medical.R;

public class UrlUtil {

	/** The server's address (string server_url) followed by the endpoint's path. */
	public static String getServiceUrl(Context context, int endpoint) {
		return context.getString(R.string.server_url) + context.getString(endpoint);
	}
}
