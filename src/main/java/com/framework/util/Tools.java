/*
 * Fetches and decodes a picture in one blocking call, returning null on any failure.
 */
package com.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers for the detail screens.
 */
public class Tools {

	/** Downloads the full-size picture at url; null if it cannot be had. Not on the UI thread. */
	public static Bitmap downloadlargeBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			// decodeStream also gives null when the bytes are not a picture it can read.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
