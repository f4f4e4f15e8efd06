package com.talroren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.framework.util.Util;
import com.talroren.medical.preferences.Preferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class VisitBookingTest extends AppTest {

	/** The booking screen comes back to the front: onResume redraws it from the static bean. */
	static void back(ActivityController<AppointmentYiActivity> booking) {
		booking.pause().resume();
	}

	/** Step 1: the package of row position in the package list, confirmed. */
	static void choosePackage(ActivityController<AppointmentYiActivity> booking, int position) throws Exception {
		click(booking.get(), R.id.rlone);
		final JiuYiSetActivity set = next(booking.get());
		waitFor(() -> set.list.size() > position);
		ListView packages = (ListView) set.findViewById(R.id.listView);
		packages.performItemClick(null, position, 0);
		click(set, R.id.btnOk);
		assertTrue(set.isFinishing());
		back(booking);
	}

	/** Step 2, from the doctor list: the doctor's slots. */
	static YiTimeActivity doctor(YiShiActivity doctors, String doctorName) throws Exception {
		for (int i = 0; i < doctors.list.size(); i++) {
			if (doctorName.equals(((Map<?, ?>) doctors.list.get(i)).get("doctorName"))) {
				((ListView) doctors.findViewById(R.id.listView)).performItemClick(null, i + 1, 0);
			}
		}
		final YiTimeActivity time = next(doctors);
		waitFor(() -> time.list.size() > 0 || time.findViewById(R.id.tvnull).getVisibility() == View.VISIBLE);
		return time;
	}

	/** Step 2, the slot of row position confirmed: YiTimeActivity's plain startActivity reaches the singleTask screen. */
	static void chooseSlot(ActivityController<AppointmentYiActivity> booking, YiTimeActivity time, int position) {
		((ListView) time.findViewById(R.id.listView)).performItemClick(null, position, 0);
		click(time, R.id.btnOk);
		Intent intent = shadowOf(time).getNextStartedActivity();
		assertEquals(AppointmentYiActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(time.isFinishing());
		booking.pause().newIntent(intent).resume();
	}

	/** Picks the entry of the filter picker shown last that holds name. */
	static void pick(final String name) throws Exception {
		waitFor(() -> entries() != null && entries().getAdapter() != null);
		ListView entries = entries();
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (((Map<?, ?>) entries.getAdapter().getItem(i)).containsValue(name)) {
				entries.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError(name + " is not offered");
	}

	/** The list of the showing filter picker: the cities beside the countries, else its only list. */
	static ListView entries() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) {
			return null;
		}
		ListView cities = (ListView) popup.getContentView().findViewById(R.id.list2);
		return cities.getVisibility() == View.VISIBLE ? cities : (ListView) popup.getContentView().findViewById(R.id.list1);
	}

	/** The account holder as the account's own person (本人), entered by the back office. */
	static void giveSelf(String phone, String name) {
		Map<String, Object> self = new HashMap<String, Object>();
		self.put("accountRelationId", "v" + phone);
		self.put("ownerPhone", phone);
		self.put("relationId", "1");
		self.put("userName", name);
		self.put("phone", phone);
		server.records("contacts").add(self);
	}

	/** A card of the type bound to the account by the back office. */
	static void giveCard(String phone, String cardTypeNo, String cardName) {
		Map<String, Object> card = new HashMap<String, Object>();
		card.put("cardNo", "C" + cardTypeNo + phone);
		card.put("password", "1");
		card.put("cardTypeNo", cardTypeNo);
		card.put("cardName", cardName);
		card.put("endDate", "2030-12-31");
		card.put("points", "100");
		card.put("ownerPhone", phone);
		server.records("cards").add(card);
	}

	static ActivityController<AppointmentYiActivity> booking() {
		return Robolectric.buildActivity(AppointmentYiActivity.class).setup();
	}

	@Test
	public void aVisitIsBookedFromHomeToTheFinishScreen() throws Exception {
		Map<String, Object> card = server.find("cards", "cardNo", "6001000001");
		int used = uses(card);
		Activity home = HomeScreenTest.launch();
		click(home, R.id.rlone);
		LoginActivity login = next(home);
		type(login, R.id.et1, "13800000000");
		type(login, R.id.et2, "123456");
		click(login, R.id.btn);
		waitFor(login::isFinishing);
		Intent entry = shadowOf(home).getNextStartedActivity();
		assertEquals(AppointmentYiActivity.class.getName(), entry.getComponent().getClassName());
		ActivityController<AppointmentYiActivity> booking = Robolectric.buildActivity(AppointmentYiActivity.class, entry).setup();
		AppointmentYiActivity yi = booking.get();

		// 1: the package, its items and an item's explanation
		click(yi, R.id.rlone);
		final JiuYiSetActivity set = next(yi);
		waitFor(() -> set.list.size() == 1);
		ListView items = (ListView) set.findViewById(R.id.listView1);
		assertEquals(3, items.getAdapter().getCount());
		items.getAdapter().getView(1, null, items).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("代为预约副主任医师及以上专家的门诊号"));
		ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
		click(set, R.id.btnOk);
		back(booking);
		assertEquals(Arrays.asList("尊享医疗卡", "专家门诊预约", (3 - used) + "次"),
				Arrays.asList(text(yi, R.id.tvName), text(yi, R.id.tvName_), text(yi, R.id.tvName_1)));

		// 2: the doctor list narrowed by city, hospital and office, then a slot
		click(yi, R.id.rltwo);
		final YiShiActivity doctors = next(yi);
		waitFor(() -> doctors.list.size() == 4);
		click(doctors, R.id.rl_s1);
		pick("北京");
		waitFor(() -> doctors.list.size() == 3);
		click(doctors, R.id.rl_s2);
		pick("首都第一医院");
		waitFor(() -> doctors.list.size() == 2);
		click(doctors, R.id.rl_s3);
		pick("心内科");
		waitFor(() -> doctors.list.size() == 1);
		assertEquals("[北京, 首都第一医院, 心内科]",
				Arrays.asList(text(doctors, R.id.tvLocation), text(doctors, R.id.tvYi), text(doctors, R.id.tvKe)).toString());
		YiTimeActivity time = doctor(doctors, "王建国");
		String slot = (String) ((Map<?, ?>) time.list.get(0)).get("doctorWorkDate");
		chooseSlot(booking, time, 0);
		assertEquals("王建国(主任医师)", text(yi, R.id.tvYishi));
		assertEquals("首都第一医院", text(yi, R.id.tvUnit));

		// 3: the person
		click(yi, R.id.rlthr);
		waitFor(() -> shadowOf(yi).peekNextStartedActivity() != null);
		final FamilyActivity people = next(yi);
		assertTrue(people.getIntent().getBooleanExtra("flag", false));
		waitFor(() -> people.list.size() > 0);
		((ListView) people.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		assertTrue(people.isFinishing());
		back(booking);
		assertEquals("张三(13800000000)", text(yi, R.id.tvWho));

		type(yi, R.id.et1, "请安排上午");
		click(yi, R.id.btnOk);
		waitFor(yi::isFinishing);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		YifinishActivity finish = next(yi);
		String no = text(finish, R.id.orderNO);
		assertTrue(texts(finish.getWindow().getDecorView()).containsAll(Arrays.asList("就诊预约已提交", slot, "尊享医疗卡",
				"专家门诊预约", "张三(13800000000)", "首都第一医院", "专家门诊   心内科", "王建国(主任医师)")));
		assertEquals(used + 1, uses(card));

		// the order in appointment management
		AppointmentManageActivity manage = Robolectric.buildActivity(AppointmentManageActivity.class).setup().get();
		assertTrue(texts(OrderTest.row(manage, no)).containsAll(Arrays.asList("就诊", "申请提交", "专家门诊  心内科",
				"主任医师  王建国")));
		click(finish, R.id.showdetailBtn);
		assertEquals(no, shadowOf(finish).getNextStartedActivity().getStringExtra("serviceOrderNo"));
		click(finish, R.id.finishBtn);
		assertEquals(MainActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
	}

	/** The uses a card has spent of its visit package P101. */
	static int uses(Map<String, Object> card) {
		Map<?, ?> used = (Map<?, ?>) card.get("usedTimes");
		return used == null || used.get("P101") == null ? 0 : Integer.parseInt(used.get("P101").toString());
	}

	@Test
	public void skippedStepsAreWarnedAndGivingUpAsks() throws Exception {
		loginAs("13800000000", "123456");
		ActivityController<AppointmentYiActivity> booking = booking();
		AppointmentYiActivity yi = booking.get();
		int orange = yi.getResources().getColor(R.color.orange_1);
		assertEquals(orange, ((TextView) yi.findViewById(R.id.tv1)).getCurrentTextColor());
		for (int step : new int[] { R.id.rltwo, R.id.rlthr }) {
			click(yi, step);
			assertEquals("请先选择服务的项目", alert());
		}
		click(yi, R.id.btnOk);
		assertEquals("请填写完全后再确认", alert());
		assertEquals(null, shadowOf(yi).getNextStartedActivity());

		choosePackage(booking, 0);
		assertFalse(orange == ((TextView) yi.findViewById(R.id.tv1)).getCurrentTextColor());
		assertEquals(orange, ((TextView) yi.findViewById(R.id.tv3)).getCurrentTextColor());
		click(yi, R.id.btnOk);
		assertEquals("请填写完全后再确认", alert());

		// the back key asks too, and stays on the screen while it asks
		yi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		yi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("是否放弃当前的预约输入？", alert());
		assertFalse(yi.isFinishing());
		click(yi, R.id.back);
		AlertDialog giveUp = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃当前的预约输入？", alert());
		giveUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !giveUp.isShowing());
		assertFalse(yi.isFinishing());
		click(yi, R.id.back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(yi::isFinishing);

		// an empty form just closes
		AppointmentYiActivity empty = booking().get();
		click(empty, R.id.back);
		assertTrue(empty.isFinishing());
	}

	@Test
	public void fullSlotsAreRefusedAndADoctorWithoutSlotsSaysSo() throws Exception {
		String phone = PersonalCentreTest.newAccount("林一");
		giveCard(phone, "01", "尊享医疗卡");
		giveSelf(phone, "林一");
		ActivityController<AppointmentYiActivity> booking = booking();
		AppointmentYiActivity yi = booking.get();
		choosePackage(booking, 0);
		click(yi, R.id.rltwo);
		final YiShiActivity doctors = next(yi);
		waitFor(() -> doctors.list.size() == 4);

		YiTimeActivity none = doctor(doctors, "陈志强");
		assertEquals(View.VISIBLE, none.findViewById(R.id.tvnull).getVisibility());
		assertFalse(none.findViewById(R.id.btnOk).isClickable());

		YiTimeActivity time = doctor(doctors, "王建国");
		ListView slots = (ListView) time.findViewById(R.id.listView);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, slots.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, slots.getChildAt(i).findViewById(R.id.tv_full).getVisibility());
		}
		slots.performItemClick(null, 1, 0);
		assertEquals("不可预约", ShadowToast.getTextOfLatestToast());
		click(time, R.id.btnOk);
		assertEquals("请选择就诊时间", ShadowToast.getTextOfLatestToast());

		// the profile and its picture
		click(time, R.id.rlone);
		final DoctorDetailActivity detail = next(time);
		waitFor(() -> text(detail, R.id.tvHos_feature).length() > 0);
		assertEquals("首都第一人民医院   心内科", text(detail, R.id.tvFeature));
		click(detail, R.id.img);
		AlertDialog picture = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picture.isShowing());
		((View) picture.findViewById(R.id.large_image).getParent()).performClick();
		assertFalse(picture.isShowing());

		// a slot that fills up before the booking is sent is refused by the server
		chooseSlot(booking, time, 2);
		click(yi, R.id.rlthr);
		waitFor(() -> shadowOf(yi).peekNextStartedActivity() != null);
		final FamilyActivity people = next(yi);
		waitFor(() -> people.list.size() == 1);
		((ListView) people.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		back(booking);
		Map<String, Object> slot = server.find("doctorSchemes", "doctorSchemeId", "S0103");
		String booked = (String) slot.get("booked");
		slot.put("booked", slot.get("capacity"));
		click(yi, R.id.btnOk);
		waitFor(() -> "该时段已约满，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
		slot.put("booked", booked);
		assertFalse(yi.isFinishing());
		assertEquals(null, server.find("orders", "ownerPhone", phone));
	}

	@Test
	public void changingThePackageClearsTheDoctorStep() throws Exception {
		String phone = PersonalCentreTest.newAccount("林二");
		giveCard(phone, "01", "尊享医疗卡");
		giveCard(phone, "03", "名医门诊卡");
		ActivityController<AppointmentYiActivity> booking = booking();
		AppointmentYiActivity yi = booking.get();
		choosePackage(booking, 1);
		assertEquals(Arrays.asList("名医门诊卡", "可用:100点", "名医特需门诊", "20点/次"), Arrays.asList(
				text(yi, R.id.tvName), text(yi, R.id.tvName1), text(yi, R.id.tvName_), text(yi, R.id.tvName_1)));
		click(yi, R.id.rltwo);
		final YiShiActivity doctors = next(yi);
		assertEquals("P103", doctors.getIntent().getStringExtra("setid"));
		waitFor(() -> doctors.list.size() == 3);
		chooseSlot(booking, doctor(doctors, "李秀英"), 0);
		assertEquals("李秀英(副主任医师)", text(yi, R.id.tvYishi));

		choosePackage(booking, 0);
		assertEquals("专家门诊预约", text(yi, R.id.tvName_));
		assertEquals("", text(yi, R.id.tvYishi) + text(yi, R.id.tvUnit));
		assertEquals(View.VISIBLE, yi.findViewById(R.id.tv6).getVisibility());
		assertEquals("", AppointmentYiActivity.yiBean.getDoctorSchemeId());
		assertEquals(yi.getResources().getColor(R.color.orange_1), ((TextView) yi.findViewById(R.id.tv3)).getCurrentTextColor());
	}

	@Test
	public void theFiltersGoCityThenHospitalThenOffice() throws Exception {
		loginAs("13800000000", "123456");
		YiShiActivity doctors = Robolectric.buildActivity(YiShiActivity.class,
				new Intent().putExtra("setid", "P101")).setup().get();
		waitFor(() -> doctors.list.size() == 4);
		click(doctors, R.id.rl_s2);
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		click(doctors, R.id.rl_s3);
		assertEquals("请先选择医院", ShadowToast.getTextOfLatestToast());

		click(doctors, R.id.rl_s1);
		pick("北京");
		waitFor(() -> doctors.list.size() == 3);
		click(doctors, R.id.rl_s2);
		pick("京华医院");
		waitFor(() -> doctors.list.size() == 1);
		click(doctors, R.id.rl_s1);
		pick("上海");
		waitFor(() -> doctors.list.size() == 1 && "刘敏".equals(((Map<?, ?>) doctors.list.get(0)).get("doctorName")));
		assertEquals("[上海, 医院, 科室]",
				Arrays.asList(text(doctors, R.id.tvLocation), text(doctors, R.id.tvYi), text(doctors, R.id.tvKe)).toString());
	}

	@Test
	public void theCityPickerTakesACountryFarDownWithoutChinaAndARefusedDictionary() throws Exception {
		loginAs("13800000000", "123456");
		YiShiActivity doctors = Robolectric.buildActivity(YiShiActivity.class,
				new Intent().putExtra("setid", "P101")).setup().get();
		waitFor(() -> doctors.list.size() == 4);
		List<Map<String, Object>> seeded = CheckupBookingTest.abroad();
		try {
			click(doctors, R.id.rl_s1);
			waitFor(() -> entries() != null && entries().getAdapter() != null);
			assertEquals(0, entries().getAdapter().getCount());
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			CheckupBookingTest.pickFarDown((ListView) popup.getContentView().findViewById(R.id.list1));
			assertEquals(1, entries().getAdapter().getCount());
			popup.dismiss();
		} finally {
			server.records("cities").clear();
			server.records("cities").addAll(seeded);
		}

		// a lapsed login: the dictionary is refused, the picker offers nothing and the login screen opens
		Util.writePreferences(doctors, Preferences.TOKEN, "lapsed");
		click(doctors, R.id.rl_s1);
		waitFor(() -> entries() != null && entries().getAdapter() != null);
		assertEquals(0, entries().getAdapter().getCount());
		assertEquals(LoginActivity.class.getName(), shadowOf(doctors).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noPackagesShowTheTipAndNoPeopleLeadToAddingOne() throws Exception {
		String phone = PersonalCentreTest.newAccount("林三");
		ActivityController<AppointmentYiActivity> booking = booking();
		click(booking.get(), R.id.rlone);
		final JiuYiSetActivity set = next(booking.get());
		waitFor(() -> "没有可用的就医套餐".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, set.findViewById(R.id.btnOk).getVisibility());

		giveCard(phone, "01", "尊享医疗卡");
		choosePackage(booking, 0);
		click(booking.get(), R.id.rlthr);
		waitFor(() -> shadowOf(booking.get()).peekNextStartedActivity() != null);
		ApplyWhoActivity who = next(booking.get());
		click(who, R.id.btnOk);
		assertTrue(who.isFinishing());
		assertEquals(AddConsultantActivity.class.getName(),
				shadowOf(who).getNextStartedActivity().getComponent().getClassName());
		assertTrue(texts(who.getWindow().getDecorView()).contains("为谁预约"));
	}
}
