package com.talroren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.baseactivity.PullToRefreshListView;
import com.framework.sys.ShowNotification;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The screens and helpers nothing in the app starts yet, each reached by its own Intent. */
@RunWith(AppRunner.class)
public class UnstartedScreensTest extends AppTest {

	private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	@Test
	public void whoListShowsItsTitleAddButtonAndList() {
		WhoListActivity who = open(WhoListActivity.class, new Intent());
		assertEquals("为谁预约", ((TextView) who.findViewById(R.id.top_title)).getText().toString());
		TextView add = (TextView) who.findViewById(R.id.titBtn);
		assertEquals(View.VISIBLE, add.getVisibility());
		assertEquals("添加", add.getText().toString());
		assertTrue(who.findViewById(R.id.listView) instanceof PullToRefreshListView);
	}

	@Test
	public void applyWhoDetailPickersFillFieldsAndConfirmNeedsAPhone() {
		ApplyWhoDetailActivity form = open(ApplyWhoDetailActivity.class, new Intent());
		assertEquals("本人", ((TextView) form.findViewById(R.id.et1)).getText().toString());
		assertEquals("身份证", ((TextView) form.findViewById(R.id.et3)).getText().toString());

		click(form, R.id.rlguanxi);
		pick(1);
		assertEquals("家人", ((TextView) form.findViewById(R.id.et1)).getText().toString());
		click(form, R.id.rltype);
		pick(1);
		assertEquals("护照号", ((TextView) form.findViewById(R.id.et3)).getText().toString());

		click(form, R.id.btnOk);
		assertNotNull(form.findViewById(R.id.et2).getAnimation());
		assertEquals("请输入电话", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		type(form, R.id.et2, "13900000000");
		click(form, R.id.btnOk);
		assertTrue(form.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showBigPicShowsThePictureAtPath() throws Exception {
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = File.createTempFile("big", ".png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ShowBigPic screen = open(ShowBigPic.class, new Intent().putExtra("path", file.getPath()));
		assertEquals("查看原图", ((TextView) screen.findViewById(R.id.top_title)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_show_big_pic)).getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(20, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(5, 5));
		file.delete();
	}

	@Test
	public void showNotificationPostsAndCancelsById() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent target = new Intent(app, MainActivity.class);
		ShowNotification notifications = new ShowNotification(app);

		notifications.messageNotification(target, "预约提醒", "您有新的预约", 7, "新消息");
		Notification posted = shadowOf(manager).getNotification(7);
		assertEquals(R.drawable.goicon, posted.icon);
		assertEquals("新消息", posted.tickerText.toString());
		assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		notifications.deleteNotification(7);
		assertNull(shadowOf(manager).getNotification(7));
	}
}
