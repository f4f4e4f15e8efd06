/*
 * Checks login: a wrong password keeps the screen open, and the right one stores the user and
 * token, then starts the entry that asked for login. Empty or blank fields shake and show no
 * toast, and a token the server rejects clears the login and opens the login screen.
 */
package com.talroren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.framework.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void loggingInFromAnEntryRunsTheEntry() throws Exception {
		Activity home = HomeScreenTest.launch();
		click(home, R.id.rltwo);
		LoginActivity login = next(home);
		// The entry passes isneedback, so after login the flow goes back to that entry.
		assertTrue(login.getIntent().getBooleanExtra("isneedback", false));

		type(login, R.id.et1, "13800000000");
		type(login, R.id.et2, "wrong");
		click(login, R.id.btn);
		// The reply comes asynchronously; the wrong-password toast is the sign it arrived.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		type(login, R.id.et2, "123456");
		click(login, R.id.btn);
		waitFor(login::isFinishing);
		assertEquals("张三", Util.getUserName(login));
		assertFalse(Util.getLoginToken(login).isEmpty());
		Intent entry = shadowOf(home).getNextStartedActivity();
		// After login, the home screen starts the screen of the entry that was tapped.
		assertEquals(AppointmentTestActivity.class.getName(), entry.getComponent().getClassName());
	}

	@Test
	public void emptyFieldsShakeAndSendNothing() throws Exception {
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et1, "");
		click(login, R.id.btn);
		assertTrue(login.findViewById(R.id.et1).getAnimation() != null);
		type(login, R.id.et1, "13800000000");
		// A password of one space counts as empty.
		type(login, R.id.et2, " ");
		click(login, R.id.btn);
		assertTrue(login.findViewById(R.id.et2).getAnimation() != null);
		// No toast at all: the check stops before any request is made.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplyThatTheLoginIsInvalidLogsOut() throws Exception {
		loginAs("13800000000", "123456");
		Activity home = HomeScreenTest.launch();
		// Overwrites the stored token so the server rejects the next request.
		Util.writePreferences(home, "token", "no-longer-valid");
		click(home, R.id.titLeft_layout);
		Activity centre = next(home);
		click(centre, R.id.personal_Rights);
		Activity rights = next(centre);
		// The rights screen's request gets the invalid-login reply, which clears islogin and the
		// token and then starts the login screen.
		waitFor(() -> !Util.readPreferencesBoolean(rights, "islogin", false));
		assertEquals("", Util.getLoginToken(rights));
		assertEquals(LoginActivity.class.getName(), shadowOf(rights).getNextStartedActivity().getComponent().getClassName());
	}
}
