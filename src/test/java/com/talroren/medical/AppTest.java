package com.talroren.medical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.MedicalServer;

/** What the app's tests share: the server stand-in, waiting for replies, driving screens. */
public abstract class AppTest {
	static MedicalServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MedicalServer.shared();
	}

	/** Runs the main looper until the condition holds, as replies from the server arrive. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is tested before each pump, so one that already holds returns at once;
		// after 15 seconds of false results the wait fails. Each round idles the main looper so
		// posted replies run, then sleeps 10 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Builds the screen the activity started last, from the Intent it started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		// getNextStartedActivity removes the Intent it returns, so each started screen can be
		// built only once. Screens started through the application context are looked for there
		// when the activity has none; if neither has one, getComponent fails with a null pointer.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Logs in as the seeded account through the preferences the login screen writes. */
	static void loginAs(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et1, phone);
		type(login, R.id.et2, password);
		click(login, R.id.btn);
		waitFor(() -> Util.readPreferencesBoolean(login, "islogin", false));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message of the alert dialog shown last. */
	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Picks the entry at position in the picker dialog shown last. */
	static void pick(int position) {
		ListView entries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.qlist);
		entries.performItemClick(null, position, position);
	}

	/** The texts a screen shows. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// An invisible or gone view hides its whole subtree, so none of its texts are collected.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Buttons and edit fields count as TextViews too. Empty texts are left out, and the order
		// is depth-first as laid out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
