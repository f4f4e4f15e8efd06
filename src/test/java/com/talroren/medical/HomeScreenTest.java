/*
 * Starts the app the way the launcher does and checks the home screen: what it draws, the banner
 * that turns by itself, the network banner, cleanup on destroy and the exit on a double back
 * press. launch() takes the launcher activity from the package manager rather than naming a class,
 * so the manifest's entry is what gets tested. NATIVE graphics mode lets the screen be drawn into
 * a real bitmap, which is saved for inspection.
 */
package com.talroren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.framework.application.ZApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest extends AppTest {

	/** Starts the app as the manifest declares it: the README's start command. */
	static Activity launch() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The application must be ZApplication so that its setup has run before any screen starts.
		assertTrue(app instanceof ZApplication);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		return Robolectric.buildActivity(type, launcher).setup().get();
	}

	@Test
	public void startsOnHomeScreen() throws Exception {
		Activity home = launch();
		View screen = home.getWindow().getDecorView();
		// Uses the decor view's laid-out size, which setup() has already measured; a zero size
		// would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/home.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> shown = texts(screen);
		System.out.println("Home screen shows: " + shown + " (picture: target/home.png)");

		assertTrue(home instanceof MainActivity);
		assertTrue(shown.contains("示例贵宾医疗服务"));
		// No alert dialog may show at start.
		assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		for (int id : new int[] { R.id.gallery, R.id.rlone, R.id.rltwo, R.id.titLeft_layout }) {
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		}
	}

	@Test
	public void bannerTurnsByItself() throws Exception {
		Activity home = launch();
		android.widget.Gallery gallery = (android.widget.Gallery) home.findViewById(R.id.gallery);
		// The banner starts at position 3, and its timer moves it to 4 without any input.
		assertEquals(3, gallery.getSelectedItemPosition());
		waitFor(() -> gallery.getSelectedItemPosition() == 4);
	}

	@Test
	public void aClosedHomeScreenLeavesNoReceiverOrTimer() throws Exception {
		// Takes a thread snapshot before building the screen, so the new Timer thread can be told
		// apart; if none is found, timer stays null and join throws.
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		Thread timer = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!threads.contains(thread) && thread.getName().startsWith("Timer-")) {
				timer = thread;
			}
		}
		// After destroy, no receiver for connectivity changes may remain and the timer thread must
		// end within two seconds.
		home.pause().stop().destroy();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).isEmpty());
		timer.join(2000);
		assertTrue(!timer.isAlive());
	}

	@Test
	public void networkBannerFollowsTheNetwork() throws Exception {
		Activity home = launch();
		View banner = home.findViewById(R.id.connect);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be restored in the second half.
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();

		// A null active network means offline; idling the main looper delivers the broadcast
		// before the check.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(connected);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void twoBackPressesCloseEveryScreen() throws Exception {
		Activity home = launch();
		click(home, R.id.rlone);
		Activity login = next(home);
		// The same event is sent twice; the first press only shows a toast.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press finishes every open screen, including the login screen above home.
		assertTrue(home.isFinishing() && login.isFinishing());
	}
}
