/*
 * Static helpers shared by the screens, with some state kept in static fields: actset for exit(),
 * iLoginCallBack passed between isLogin and the login screen, isExit for the double-press exit,
 * and display for the screen size. The login data lives in one SharedPreferences file behind the
 * preferences helpers, and the network calls read the token from it. The dictionary loaders all go
 * through loadDict. ImageToPDF writes a PDF byte by byte, with pdfObject numbering its objects.
 */
package com.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.baseactivity.BaseActivity;
import com.talroren.medical.LoginActivity;
import com.talroren.medical.R;
import com.talroren.medical.preferences.Preferences;
import com.talroren.medical.tip.LocationTip;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Shared helpers of every screen: the open screens, the login, the title bar, the preferences,
 * JSON, tips and dialogs, the pickers' lists and dictionaries, files and pictures.
 */
public class Util {

	/** The mark a reply carries when its token is no longer valid. */
	public static final String MARK_LOGIN_INVALID = "2";

	/** Every open screen, in the order they were created. */
	public static List<Activity> actset = new ArrayList<Activity>();

	/** What runs once the login screen, opened by isLogin, has logged in. */
	public static ILoginCallBack iLoginCallBack;

	/**
	 * True for two seconds after a first press in isExit.
	 */
	private static boolean isExit = false;

	/** The screen's display, set by setHeightWidth. */
	public static Display display;

	/** Wrap-content layout parameters for LinearLayout.addView. */
	public static LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/** Fill-parent layout parameters for LinearLayout.addView. */
	public static LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * Unknown JSON fields are ignored rather than failing, so replies may carry more fields than
	 * the target type has.
	 */
	private static final ObjectMapper mapper = new ObjectMapper().configure(
			DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static void addActivity(Activity activity) {
		actset.add(activity);
	}

	/** Closes every open screen. */
	public static void exit() {
		// The loop runs over a copy, so a screen that changes actset while finishing cannot
		// disturb it.
		for (Activity activity : new ArrayList<Activity>(actset)) {
			activity.finish();
		}
		actset.clear();
	}

	/** The first press tells to press again; a second one within two seconds closes the app. */
	public static void isExit(BaseActivity mthis) {
		if (isExit) {
			exit();
			return;
		}
		isExit = true;
		showTip(mthis, "再按一次退出程序");
		// Posted to the main thread: a press at 0 s shows the tip, one at 1.5 s exits, and one at
		// 2.5 s shows the tip again.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				isExit = false;
			}
		}, 2000);
	}

	/** Logged in: runs the callback. Else keeps it for the login screen and opens that. */
	public static void isLogin(BaseActivity mthis, ILoginCallBack callBack) {
		// The ISLOGIN flag is the only test; the token itself is not checked here.
		if (readPreferencesBoolean(mthis, Preferences.ISLOGIN, false)) {
			callBack.OnLogin();
		} else {
			// Only one callback is kept, so a second isLogin before logging in replaces the first.
			iLoginCallBack = callBack;
			Intent i = new Intent(mthis, LoginActivity.class);
			i.putExtra("isneedback", true);
			mthis.startActivity(i);
		}
	}

	/** A reply that says the login is no longer valid clears it and opens the login screen. */
	public static void returnLogin(Context context, HashMap result) {
		// String.valueOf lets a numeric 2 and the text "2" both match; a null result or any other
		// mark does nothing.
		if (result == null || !MARK_LOGIN_INVALID.equals(String.valueOf(result.get("mark")))) {
			return;
		}
		writePreferences(context, Preferences.ISLOGIN, false);
		writePreferences(context, Preferences.TOKEN, "");
		Intent i = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			// Starting a screen from a context that is not an Activity needs a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	public static void setTitle(Activity mthis, String title, String rightText) {
		setTitle(mthis, title, rightText, null);
	}

	/** Fills the title bar of common_top; the right button shows only with a text. */
	public static void setTitle(Activity mthis, String title, String rightText,
			View.OnClickListener rightListener) {
		TextView top = (TextView) mthis.findViewById(R.id.top_title);
		if (top != null) {
			top.setText(title);
		}
		Button titBtn = (Button) mthis.findViewById(R.id.titBtn);
		// A null rightText leaves the button as the layout has it.
		if (titBtn != null && rightText != null) {
			titBtn.setVisibility(View.VISIBLE);
			titBtn.setText(rightText);
			titBtn.setOnClickListener(rightListener);
		}
	}

	public static boolean CheckNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager and no active network both mean offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showTip(Context context, String tip) {
		showTip(context, tip, Toast.LENGTH_SHORT);
	}

	public static void showTip(Context context, String tip, int duration) {
		Toast.makeText(context, tip, duration).show();
	}

	public static String getObjectoJson(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty string, not null, on failure.
			return "";
		}
	}

	/** Null when the text is no such JSON. */
	public static <T> T fromJson(String json, TypeReference<T> type) {
		try {
			return mapper.readValue(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(Preferences.SHAREDPREFERENCDSNAME,
				Context.MODE_PRIVATE);
	}

	public static void writePreferences(Context context, String key, String value) {
		// commit writes before returning, so a read right after it sees the value.
		preferences(context).edit().putString(key, value).commit();
	}

	public static void writePreferences(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean readPreferencesBoolean(Context context, String key, boolean def) {
		return preferences(context).getBoolean(key, def);
	}

	private static String readPreferences(Context context, String key) {
		// A missing key reads as "", which is what the getters below return before login.
		return preferences(context).getString(key, "");
	}

	public static String getUserPhone(Context context) {
		return readPreferences(context, Preferences.USERPHONE);
	}

	public static String getPassWord(Context context) {
		return readPreferences(context, Preferences.PASSWORD);
	}

	public static String getUserName(Context context) {
		return readPreferences(context, Preferences.USERNAME);
	}

	public static String getLoginToken(Context context) {
		return readPreferences(context, Preferences.TOKEN);
	}

	public static String getUserPlatformId(Context context) {
		return readPreferences(context, Preferences.PLATFORMID);
	}

	public static String getisEnclosed(Context context) {
		return readPreferences(context, Preferences.isEnclosed);
	}

	/** A dialog with title, message and up to two buttons; a null text leaves its button out. */
	public static void alertDialog(Context context, String title, String message, String okText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).show();
	}

	/** A message the user has to confirm with "确定". */
	public static void systemDialog(Context context, String message,
			DialogInterface.OnClickListener okListener) {
		// Not cancelable, so only the button closes it.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setCancelable(false).setPositiveButton("确定", okListener).show();
	}

	/** Picker entries: "name" the text, "type" its number counted from 1. */
	public static List initWho(String[] names) {
		List list = new ArrayList();
		// Example: {"A", "B"} gives [{name=A, type="1"}, {name=B, type="2"}].
		for (int i = 0; i < names.length; i++) {
			HashMap map = new HashMap();
			map.put("name", names[i]);
			map.put("type", String.valueOf(i + 1));
			list.add(map);
		}
		return list;
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkPhoneNum(String phone) {
		// Surrounding spaces are ignored; ten or twelve digits, or a leading 0, fail. phone must
		// not be null.
		return phone.trim().matches("1\\d{10}");
	}

	/** Cuts the text at max characters and returns the counter text "n/max". */
	public static String checkWordNum(Context context, EditText editText, Editable s, int max,
			TextView numView) {
		if (s.length() > max) {
			// Example with max 200: pasting into 195 characters to make 205 cuts the text to 200
			// and returns "200/200".
			s.delete(max, s.length());
			editText.setSelection(s.length());
			showTip(context, "最多输入" + max + "个字");
		}
		return s.length() + "/" + max;
	}

	/** Keeps the soft keyboard hidden when the screen opens. */
	public static void hideInput(Activity activity) {
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/** Opens the dialler with the number. */
	public static void iscall(BaseActivity mthis, String phone) {
		// ACTION_DIAL only fills in the dialler; the user still places the call.
		mthis.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/** Keeps the activity's display in display. */
	public static void setHeightWidth(Activity activity) {
		display = activity.getWindowManager().getDefaultDisplay();
	}

	/** The dictionary of countries and cities of a service package (loadDistrict). */
	public static void initDict(BaseActivity mthis, String setid,
			LocationTip.OnDictListener listener) {
		HashMap data = new HashMap();
		// The token comes from preferences, so it is empty when logged out.
		data.put("token", getLoginToken(mthis));
		data.put("serviceProdId", setid);
		loadDict(mthis, R.string.loadDistrict, data, listener);
	}

	/** The hospitals of a service package in a city (loadHospital). */
	public static void initHosDict(BaseActivity mthis, String setid, String cityId,
			LocationTip.OnDictListener listener) {
		HashMap data = new HashMap();
		data.put("token", getLoginToken(mthis));
		data.put("serviceProdId", setid);
		data.put("cityId", cityId);
		loadDict(mthis, R.string.loadHospital, data, listener);
	}

	/** The offices of a hospital (findDepartment). */
	public static void initOffDict(BaseActivity mthis, String hospitalId,
			LocationTip.OnDictListener listener) {
		HashMap data = new HashMap();
		data.put("token", getLoginToken(mthis));
		data.put("hospitalId", hospitalId);
		loadDict(mthis, R.string.findDepartment, data, listener);
	}

	/** Asks the endpoint with data and hands a received reply's text to the listener. */
	private static void loadDict(BaseActivity mthis, int endpoint, HashMap data,
			final LocationTip.OnDictListener listener) {
		RequestParams params = new RequestParams();
		// The whole map is sent as JSON under the single parameter "data".
		params.put("data", getObjectoJson(data));
		new NetAsync(mthis, UrlUtil.getServiceUrl(mthis, endpoint), params, false,
				NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {
					@Override
					public void onGetComment(HttpResult result) {
						// An unsuccessful reply or a failed request never reaches the listener.
						if (result.getSuccess()) {
							listener.onDict(result.getContent());
						}
					}

					@Override
					public void onGetCommentFail(HttpResult result, int error) {
					}
				});
	}

	/** Rows ordered newest first by their "orderDelTime" (yyyy-MM-dd HH:mm:ss). */
	public static List transformation(List list) {
		// Sorts a copy, leaving the caller's list in its own order.
		List sorted = new ArrayList(list);
		Collections.sort(sorted, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				// Comparing b with a gives newest first; the fixed-width format makes text order
				// equal time order. A row without the field compares as "null", which sorts ahead
				// of any time starting with a digit.
				return String.valueOf(((Map) b).get("orderDelTime")).compareTo(
						String.valueOf(((Map) a).get("orderDelTime")));
			}
		});
		return sorted;
	}

	/** Deletes the file; true if it was there and is gone. */
	public static boolean deleteFile(String path) {
		// Also false when the path was not there.
		return new File(path).delete();
	}

	/** Downloads url into path on the calling thread: "1" done, "0" failed. */
	public static String downloadPDF(String path, String url) {
		return DownloadFileUtil.download(url, path, null) ? "1" : "0";
	}

	/** The extension of the file, lower case, without the dot. */
	public static String returnFileType(String path) {
		// With no dot the whole path is returned in lower case: "a/B.PDF" gives "pdf", and
		// "README" gives "readme".
		return path.substring(path.lastIndexOf(".") + 1).toLowerCase();
	}

	/** The picture scaled to fit width x height, keeping its proportions. */
	public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
		// Example: 400x300 fitted into 200x200 gives scale min(0.5, 0.667) = 0.5 and a 200x150
		// picture.
		float scale = Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * Puts the pictures, one a page at their own size, into a new PDF in the reports folder
	 * (lormelin on the external storage): each page draws its picture, JPEG-compressed, as an
	 * image XObject. Null for no pictures, or if it cannot be made.
	 */
	public static File ImageToPDF(ArrayList<String> paths) {
		if (paths.isEmpty()) {
			return null;
		}
		try {
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			List<Integer> offsets = new ArrayList<Integer>();
			// The whole file is built in memory first, so each offset is simply the buffer's size
			// before that object.
			pdf.write("%PDF-1.4\n".getBytes("US-ASCII"));
			// objects: 1 catalog, 2 page tree, then per picture its page, drawing and image
			String kids = "";
			for (int i = 0; i < paths.size(); i++) {
				// Object numbers are known before any picture is read: with two pictures the pages
				// are objects 3 and 6, so kids is "3 0 R 6 0 R ".
				kids += (3 + 3 * i) + " 0 R ";
			}
			pdfObject(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
			pdfObject(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + paths.size() + " >>", null);
			for (int i = 0; i < paths.size(); i++) {
				// An unreadable picture gives null, and the exception that follows returns null
				// before any file is written.
				Bitmap bitmap = BitmapFactory.decodeFile(paths.get(i));
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
				// Freed as soon as its JPEG is made, so only one picture's pixels are held at a
				// time.
				bitmap.recycle();
				// MediaBox is in pixels, so one pixel is one PDF unit and each page is the size of
				// its picture.
				pdfObject(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
						+ "] /Resources << /XObject << /Im0 " + (5 + 3 * i) + " 0 R >> >> /Contents "
						+ (4 + 3 * i) + " 0 R >>", null);
				// The cm operator stretches the unit square an image is drawn into to w by h.
				byte[] draw = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes("US-ASCII");
				pdfObject(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
				// DCTDecode lets the JPEG bytes be stored as they are.
				pdfObject(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
						+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
						+ jpeg.size() + " >>", jpeg.toByteArray());
			}
			int xref = pdf.size();
			// Entry 0 heads the free list, so the table and /Size count one more than the objects:
			// two pictures make 8 objects and a count of 9.
			String tail = "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n";
			for (int offset : offsets) {
				// Nine zeros in front, then the last ten characters, pad the offset to ten digits:
				// offset 15 gives "0000000015".
				String number = "000000000" + offset;
				tail += number.substring(number.length() - 10) + " 00000 n \n";
			}
			// startxref points at the "xref" keyword, whose position was taken before the table
			// was appended.
			tail += "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref
					+ "\n%%EOF\n";
			pdf.write(tail.getBytes("US-ASCII"));
			File dir = FileUtils.createSDDir(Environment.getExternalStorageDirectory()
					+ "/lormelin/");
			// Named by the current time down to the second.
			File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
					+ ".pdf");
			FileOutputStream out = new FileOutputStream(file);
			pdf.writeTo(out);
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Appends the next PDF object (numbered from 1): its dictionary and, if given, its stream. */
	private static void pdfObject(ByteArrayOutputStream pdf, List<Integer> offsets, String dict,
			byte[] stream) throws IOException {
		// The offset is taken before the "n 0 obj" header, which is where its xref entry must
		// point. The number is the count after adding, so the first object is 1.
		offsets.add(pdf.size());
		pdf.write((offsets.size() + " 0 obj\n" + dict + "\n").getBytes("US-ASCII"));
		// The Length in dict counts only the stream bytes, not the newline written before
		// endstream.
		if (stream != null) {
			pdf.write("stream\n".getBytes("US-ASCII"));
			pdf.write(stream);
			pdf.write("\nendstream\n".getBytes("US-ASCII"));
		}
		pdf.write("endobj\n".getBytes("US-ASCII"));
	}
}
