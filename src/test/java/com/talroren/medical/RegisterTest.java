/*
 * Drives registration, password reset, login and the update check end to end under Robolectric
 * against server. The code screens need the picture code that the server keeps in its verifyCode
 * records and the SMS code it keeps in captchas. They then lead to the password screens and on to
 * the success screens. The helpers chain: openCodeScreen reaches a code screen from login,
 * pictureCode waits for the picture and reads its code, passCodes submits both codes and returns
 * the next screen, and logIn checks that a login either succeeds or ends with a given toast. The
 * last checks cover validation, a phone that is already registered, and an UpdateService download
 * that ends by starting the installer.
 */
package com.talroren.medical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.util.Util;
import com.lormelin.Medical.register.NewPwdActivity;
import com.lormelin.Medical.register.PasswordActivity;
import com.lormelin.Medical.register.RegisterActivity;
import com.talroren.medical.update.Update;
import com.talroren.medical.update.UpdateService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class RegisterTest extends AppTest {
	/**
	 * This is the text tv shows once an SMS request succeeds. passCodes waits for it, and its
	 * absence means no code was sent.
	 */
	static final String SENT = "短信验证码已发送至您的手机，请注意查收";

	/** Opens the code screen from the login screen's button. */
	static Activity openCodeScreen(int button) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, button);
		return next(login);
	}

	/** The code the stand-in drew into the picture the code screen shows, once it shows. */
	static String pictureCode(Activity screen) throws Exception {
		ImageView image = (ImageView) screen.findViewById(R.id.image);
		// The 100 by 40 size marks the point where the server's picture has been set. The code is
		// then read from the first verifyCode record.
		waitFor(() -> image.getDrawable().getIntrinsicWidth() == 100 && image.getDrawable().getIntrinsicHeight() == 40);
		return (String) server.records("verifyCode").get(0).get("code");
	}

	/** The picture code, then the SMS code the stand-in sent, then Next. */
	static Activity passCodes(Activity screen, String phone, String picture) throws Exception {
		type(screen, R.id.et1, phone);
		type(screen, R.id.et2, picture);
		click(screen, R.id.btn);
		waitFor(() -> SENT.equals(((TextView) screen.findViewById(R.id.tv)).getText().toString()));
		// The SMS code is looked up by phone in captchas, so the code typed here matches the one
		// the server checks.
		type(screen, R.id.et3, (String) server.find("captchas", "phoneNumber", phone).get("captcha"));
		click(screen, R.id.btnNext);
		waitFor(screen::isFinishing);
		return next(screen);
	}

	/** Logs in on the login screen; expected is the tip that refuses it, or null. */
	static void logIn(String phone, String password, String expected) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et1, phone);
		type(login, R.id.et2, password);
		click(login, R.id.btn);
		// The wait ends when the screen finishes, or when the expected toast shows. With expected
		// null, only finishing ends it. The assertion then fails if the outcome was the other one.
		waitFor(() -> login.isFinishing() || expected != null && expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected == null, login.isFinishing());
	}

	/** Lets replies that change nothing on the screen arrive. */
	static void settle() throws Exception {
		// Waits half a second by the wall clock while waitFor keeps polling. It is used where the
		// expected result is that nothing changes.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static String started(Activity from, int button) {
		click(from, button);
		// getNextStartedActivity takes the recorded start off the queue, so consecutive calls each
		// see their own click.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void registerANewPhoneThenLogInWithIt() throws Exception {
		Activity register = openCodeScreen(R.id.btnRegister);
		String picture = pictureCode(register);
		Activity password = passCodes(register, "13900000001", picture);
		// The phone reaches the password screen as the "phone" extra.
		assertEquals("13900000001", password.getIntent().getStringExtra("phone"));

		type(password, R.id.et1, "abc123");
		type(password, R.id.et2, "abc123");
		click(password, R.id.btnOk);
		waitFor(password::isFinishing);
		// Setting the password also logs the new account in.
		assertTrue(Util.readPreferencesBoolean(password, "islogin", false));
		assertEquals("13900000001", Util.getUserPhone(password));
		Activity success = next(password);
		assertTrue(texts(success.getWindow().getDecorView()).contains("0张贵宾健康卡"));
		assertEquals(View.VISIBLE, success.findViewById(R.id.btnCode).getVisibility());
		assertEquals(PersonalRightsActivity.class.getName(), started(success, R.id.tv1));
		assertEquals(Online_bangka.class.getName(), started(success, R.id.btnCode));
		assertEquals(PersonInfoActivity.class.getName(), started(success, R.id.btnFix));
		assertEquals(MainActivity.class.getName(), started(success, R.id.btnOk));

		logIn("13900000001", "abc123", null);
	}

	@Test
	public void resetThePasswordThenLogInWithTheNewOneOnly() throws Exception {
		// The seeded user has only a phone and a password.
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("phoneNumber", "13900000002");
		user.put("password", "old111");
		server.records("users").add(user);
		Activity reset = openCodeScreen(R.id.tvForget);
		Activity newPwd = passCodes(reset, "13900000002", pictureCode(reset));

		type(newPwd, R.id.et1, "new222");
		type(newPwd, R.id.et2, "new222");
		click(newPwd, R.id.merchant_reset_commit);
		waitFor(newPwd::isFinishing);
		Activity success = next(newPwd);
		assertEquals(LoginActivity.class.getName(), started(success, R.id.merchant_resetsuc_loginBtn));

		// After the reset, the old password is refused and only the new one works.
		logIn("13900000002", "old111", "密码错误");
		logIn("13900000002", "new222", null);
	}

	@Test
	public void aNewerServerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
		HomeScreenTest.launch();
		// With the versions left as they are, the launch offers no update.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Raising serverVersion one past localVersion makes the next launch offer the update.
		Update.serverVersion = Update.localVersion + 1;
		HomeScreenTest.launch();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the click's work record the service start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

		// Creates the service with the recorded intent and starts it with flags 0 and start id 1.
		// The download ends by starting the installer activity that the wait below picks up.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().endsWith(Update.DownloadPath + "贵宾医疗.apk"));
		// The downloaded file must match the fixture byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/贵宾医疗.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void theCodeScreenRefusesEmptyFieldsWrongCodesAndARegisteredPhone() throws Exception {
		Activity register = openCodeScreen(R.id.btnRegister);
		String picture = pictureCode(register);
		// The tip as it reads before any SMS request; it is used below to show that no code was
		// sent.
		String before = texts(register.findViewById(R.id.tv)).get(0);
		click(register, R.id.btnNext);
		assertEquals("请输入电话", ShadowToast.getTextOfLatestToast());
		assertNotNull(register.findViewById(R.id.et1).getAnimation());
		type(register, R.id.et1, "13900000003");
		click(register, R.id.btnNext);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertNotNull(register.findViewById(R.id.et2).getAnimation());
		type(register, R.id.et2, picture);
		click(register, R.id.btnNext);
		// With both codes present but no SMS code, only et3 is animated.
		assertNotNull(register.findViewById(R.id.et3).getAnimation());

		// Appending a digit makes the picture code wrong.
		type(register, R.id.et2, picture + "0");
		click(register, R.id.btn);
		Thread.sleep(1000);
		// the picture code's reply lands while the server still holds the SMS code's check
		synchronized (server) {
			type(register, R.id.et3, "000000");
			click(register, R.id.btnNext);
			Thread.sleep(500);
			// Runs the replies that arrived while the server was held, before the monitor is
			// released.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The SMS code is refused and the screen stays open.
		waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());

		Activity again = openCodeScreen(R.id.btnRegister);
		// This phone is already registered, as the last test shows, so the SMS request is refused.
		type(again, R.id.et1, "13800000000");
		type(again, R.id.et2, pictureCode(again));
		click(again, R.id.btn);
		settle();
		// Neither screen's tip changed and neither phone got a stored SMS code, so no code was
		// sent for either request.
		assertEquals(before, texts(register.findViewById(R.id.tv)).get(0));
		assertEquals(before, texts(again.findViewById(R.id.tv)).get(0));
		assertNull(server.find("captchas", "phoneNumber", "13900000003"));
		assertNull(server.find("captchas", "phoneNumber", "13800000000"));
	}

	@Test
	public void passwordsMustBeTypedTwiceAlikeForAPhoneNotYetRegistered() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("phone", "13900000004");
		PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
		click(password, R.id.btnOk);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNotNull(password.findViewById(R.id.et1).getAnimation());
		type(password, R.id.et1, "abc123");
		type(password, R.id.et2, "abc124");
		click(password, R.id.btnOk);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(password.isFinishing());

		// The copied intent carries a registered phone instead. Saving is refused with a toast,
		// the screen finishes, and RegisterActivity is opened.
		Intent taken = new Intent(intent).putExtra("phone", "13800000000");
		PasswordActivity again = Robolectric.buildActivity(PasswordActivity.class, taken).setup().get();
		type(again, R.id.et1, "abc123");
		type(again, R.id.et2, "abc123");
		click(again, R.id.btnOk);
		waitFor(again::isFinishing);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertEquals(RegisterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		Intent reset = new Intent(RuntimeEnvironment.getApplication(), NewPwdActivity.class).putExtra("phone", "13800000000");
		NewPwdActivity newPwd = Robolectric.buildActivity(NewPwdActivity.class, reset).setup().get();
		type(newPwd, R.id.et1, "abc123");
		type(newPwd, R.id.et2, "abc124");
		click(newPwd, R.id.merchant_reset_commit);
		// Here the mismatch toast is waited for rather than asserted at once, and the reset screen
		// stays open.
		waitFor(() -> "两次密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(newPwd.isFinishing());
	}
}
