package com.talroren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class CheckupBookingTest extends AppTest {
	static final String PHONE = "13800000000";

	@Before
	public void everyCity() {
		// The hospital screen keeps the chosen city in static fields; without this reset, a city
		// picked in one test would narrow the hospital list of the next.
		HospitalActivity.cityId = null;
		HospitalActivity.cityName = "";
	}

	/** The booking screen as home's second entry opens it, for the account logged in. */
	static ActivityController<AppointmentTestActivity> booking() {
		return Robolectric.buildActivity(AppointmentTestActivity.class).setup();
	}

	/** Step 1: the package screen, with card row card and sub-package row child picked (row 0 is preselected). */
	static MedicalSetActivity packages(ActivityController<AppointmentTestActivity> booking, int card, int child)
			throws Exception {
		click(booking.get(), R.id.rlone);
		MedicalSetActivity set = next(booking.get());
		waitForPicker();
		pick(card);
		// A non-empty list means the card's packages have arrived, so the later row click hits a
		// real row.
		waitFor(() -> !set.list.isEmpty());
		if (child > 0) {
			set.listView.performItemClick(null, child, 0);
		}
		return set;
	}

	/** Waits for the card picker, not the loading dialog shown while the cards load. */
	static void waitForPicker() throws Exception {
		waitFor(() -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			return shown != null && shown.isShowing() && shown.findViewById(R.id.qlist) != null;
		});
	}

	/** Confirms the package; the booking screen comes back to the front. */
	static void confirm(ActivityController<AppointmentTestActivity> booking, MedicalSetActivity set) {
		click(set, R.id.btnOk);
		// Pause then resume stands in for the set screen finishing and the booking screen
		// returning, so whatever its resume step does with the confirmed choice is applied.
		booking.pause().resume();
	}

	/** Step 2: the hospital list, once it shows count hospitals. */
	static HospitalActivity hospitals(ActivityController<AppointmentTestActivity> booking, int count) throws Exception {
		click(booking.get(), R.id.rltwo);
		HospitalActivity hospitals = next(booking.get());
		waitFor(() -> hospitals.list.size() == count);
		return hospitals;
	}

	/** The dates of the hospital in row (the list's header comes first). */
	static TestTimeActivity dates(HospitalActivity hospitals, int row) throws Exception {
		((ListView) hospitals.findViewById(R.id.listView)).performItemClick(null, row + 1, 0);
		TestTimeActivity time = next(hospitals);
		// A hospital with dates gets an adapter, and one without shows tvnull instead; either ends
		// the wait, so the same helper serves both cases.
		waitFor(() -> time.listView.getAdapter() != null || time.tvnull.getVisibility() == View.VISIBLE);
		return time;
	}

	/** Picks the date in row and confirms; the booking screen is brought back (singleTask). */
	static void pickDate(ActivityController<AppointmentTestActivity> booking, TestTimeActivity time, int row) {
		time.listView.performItemClick(null, row, 0);
		click(time, R.id.btnOk);
		// The date screen starts the booking screen again rather than finishing. The test checks
		// that Intent's target and delivers it through newIntent, as a singleTask screen receives
		// it.
		Intent back = shadowOf(time).getNextStartedActivity();
		assertEquals(AppointmentTestActivity.class.getName(), back.getComponent().getClassName());
		booking.pause().newIntent(back).resume();
	}

	/** Step 3: the account's first person; the booking screen comes back to the front. */
	static void person(ActivityController<AppointmentTestActivity> booking) throws Exception {
		AppointmentTestActivity test = booking.get();
		click(test, R.id.rlthr);
		// The click does not start the person screen at once, so the test waits for the started
		// Intent before calling next.
		waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
		FamilyActivity family = next(test);
		waitFor(() -> !family.list.isEmpty());
		((ListView) family.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		booking.pause().resume();
	}

	/** The back office's cities for a while: one in each of twenty countries, none in 中国; returns the seeded ones. */
	static List<Map<String, Object>> abroad() {
		// records returns the live list the server answers from, so the seeded entries are copied
		// before it is cleared; the copy is what the caller puts back.
		List<Map<String, Object>> seeded = new ArrayList<Map<String, Object>>(server.records("cities"));
		server.records("cities").clear();
		// Twenty countries with one city each make the country list longer than the screen, so it
		// has to scroll.
		for (int i = 0; i < 20; i++) {
			Map<String, Object> city = new HashMap<String, Object>();
			city.put("countryName", "国家" + i);
			city.put("cityId", "X" + i);
			city.put("cityName", "城市" + i);
			server.records("cities").add(city);
		}
		return seeded;
	}

	/** Scrolls the country list down and taps its lowest row, which alone turns white. */
	static void pickFarDown(ListView countries) {
		countries.setSelection(countries.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		int last = countries.getChildCount() - 1;
		// Proves the list really scrolled, so a child index and an adapter position now differ by
		// getFirstVisiblePosition.
		assertTrue(countries.getFirstVisiblePosition() > 0);
		countries.performItemClick(countries.getChildAt(last), countries.getFirstVisiblePosition() + last, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the tapped row may be white. A highlight keyed to the child index instead of the
		// list position would leave the wrong row white and fail here.
		for (int i = 0; i <= last; i++) {
			assertEquals(i == last ? Color.WHITE : Color.GRAY, ((ColorDrawable) countries.getChildAt(i).getBackground()).getColor());
		}
	}

	@Test
	public void aCheckupIsBookedFromTheHomeScreenToItsOrder() throws Exception {
		// Home's second entry is used while logged out, so login comes first. The booking screen
		// is then built from the Intent home started after the login finished.
		Activity home = HomeScreenTest.launch();
		click(home, R.id.rltwo);
		LoginActivity login = next(home);
		type(login, R.id.et1, PHONE);
		type(login, R.id.et2, "123456");
		click(login, R.id.btn);
		waitFor(login::isFinishing);
		ActivityController<AppointmentTestActivity> booking = Robolectric.buildActivity(AppointmentTestActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		AppointmentTestActivity test = booking.get();

		// First card, second sub-package. The texts then checked are the card's name and points
		// and the chosen package's name and remaining times.
		MedicalSetActivity set = packages(booking, 0, 1);
		assertEquals(Arrays.asList("尊享医疗卡", "可用:100点", "全面健康体检", "1次"), Arrays.asList(text(set, R.id.tv1),
				text(set, R.id.tv2), text(set, R.id.tv3), text(set, R.id.tv33)));
		// Clicking the fourth item row opens a dialog whose texts must include that item's name
		// and description.
		set.listView1.getAdapter().getView(3, null, set.listView1).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList(
				"双侧乳腺及腋下淋巴结", "筛查乳腺增生、结节和肿块")));
		confirm(booking, set);
		assertEquals("全面体检（女）", text(test, R.id.tvName_));

		pickDate(booking, dates(hospitals(booking, 3), 0), 0);
		assertEquals(Arrays.asList("中国 北京", "北京东城健康体检中心", "2027-03-01"),
				Arrays.asList(text(test, R.id.tvLocation), text(test, R.id.tvUnit), text(test, R.id.tvTime)));

		person(booking);
		assertEquals("张三(13800000000)", text(test, R.id.tvWho));

		type(test, R.id.et1, "空腹前往");
		click(test, R.id.btnOk);
		waitFor(test::isFinishing);
		TestFinishActivity finish = next(test);
		String no = text(finish, R.id.orderNO);
		assertTrue(texts(finish.getWindow().getDecorView()).containsAll(Arrays.asList("体检预约已提交", "尊享医疗卡",
				"全面体检（女）", "张三(13800000000)", "北京东城健康体检中心", "2027-03-01")));
		// The order is looked up by the number the finish screen shows, and its creation time must
		// equal the shown time, so the screen shows the server's own values.
		Map<String, Object> order = server.find("orders", "serviceOrderNo", no);
		assertEquals(order.get("createTime"), text(finish, R.id.ordertime));
		assertEquals(Arrays.asList("2", "C2012", "空腹前往"), Arrays.asList(order.get("serviceType"),
				order.get("acturalServiceProdId"), order.get("orderDesc")));
		// usedTimes maps service product ids to counts; after this booking, P201 reads 1.
		assertEquals("1", ((Map<?, ?>) server.find("cards", "cardNo", "6001000001").get("usedTimes")).get("P201"));
		AppointmentManageActivity manage = Robolectric.buildActivity(AppointmentManageActivity.class).setup().get();
		assertTrue(texts(OrderTest.row(manage, no)).containsAll(Arrays.asList("体检", "申请提交",
				"北京 北京东城健康体检中心", "本人  张三  13800000000")));

		click(finish, R.id.showdetailBtn);
		assertEquals(no, shadowOf(finish).getNextStartedActivity().getStringExtra("serviceOrderNo"));
		click(finish, R.id.finishBtn);
		assertEquals(MainActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stepsOutOfOrderAreWarnedAndAnotherPackageClearsTheHospital() throws Exception {
		loginAs(PHONE, "123456");
		ActivityController<AppointmentTestActivity> booking = booking();
		AppointmentTestActivity test = booking.get();
		// The orange text marks the step to fill in next: tv1 before anything is chosen, tv3 after
		// a package, tv7 after a date.
		int orange = test.getResources().getColor(R.color.orange_1);
		assertEquals(orange, ((TextView) test.findViewById(R.id.tv1)).getCurrentTextColor());
		// Steps 2 and 3 are refused with the same alert until a package is chosen.
		for (int id : new int[] { R.id.rltwo, R.id.rlthr }) {
			click(test, id);
			assertEquals("请先选择服务的项目", alert());
		}
		click(test, R.id.btnOk);
		assertEquals("请填写完全后再提交", alert());
		assertNull(shadowOf(test).getNextStartedActivity());

		confirm(booking, packages(booking, 0, 0));
		assertEquals("全面体检（男）", text(test, R.id.tvName_));
		assertNotEquals(orange, ((TextView) test.findViewById(R.id.tv1)).getCurrentTextColor());
		assertEquals(orange, ((TextView) test.findViewById(R.id.tv3)).getCurrentTextColor());
		pickDate(booking, dates(hospitals(booking, 3), 0), 2);
		assertEquals("2027-03-03", text(test, R.id.tvTime));
		assertEquals(orange, ((TextView) test.findViewById(R.id.tv7)).getCurrentTextColor());
		click(test, R.id.btnOk);
		assertEquals("请填写完全后再提交", alert());

		// Confirming a different sub-package clears both the hospital text and testBean's
		// hospitalSchemeId, and the highlight returns to tv3.
		confirm(booking, packages(booking, 0, 1));
		assertEquals("", text(test, R.id.tvUnit));
		assertEquals("", AppointmentTestActivity.testBean.getHospitalSchemeId());
		assertEquals(orange, ((TextView) test.findViewById(R.id.tv3)).getCurrentTextColor());
	}

	@Test
	public void aFullDateIsRefusedAndAHospitalWithoutDatesSaysSo() throws Exception {
		loginAs(PHONE, "123456");
		ActivityController<AppointmentTestActivity> booking = booking();
		confirm(booking, packages(booking, 0, 0));
		HospitalActivity hospitals = hospitals(booking, 3);
		TestTimeActivity time = dates(hospitals, 0);
		// The second date's row is drawn directly to read its texts: the date and the full-booking
		// label.
		View full = time.listView.getAdapter().getView(1, null, time.listView);
		assertEquals(Arrays.asList("2027-03-02", "已约满"), texts(full));
		time.listView.performItemClick(null, 1, 0);
		assertEquals("不可预约", ShadowToast.getTextOfLatestToast());
		// A refused date tap still counts as no date chosen, so confirming starts no screen.
		click(time, R.id.btnOk);
		assertEquals("请选择体检时间", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(time).getNextStartedActivity());

		// The detail screen loads its phone and description from the server; the wait ends when
		// the phone appears.
		click(time, R.id.rlone);
		HospitalDetailActivity detail = next(time);
		waitFor(() -> "010-60000001".equals(text(detail, R.id.tvPhone)));
		assertEquals("设有独立体检楼，每日可接待体检者三百人。", text(detail, R.id.tvHos_desc));
		click(detail, R.id.rlPhone);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-60000001", dial.getData().toString());

		TestTimeActivity none = dates(hospitals, 1);
		assertEquals(View.VISIBLE, none.tvnull.getVisibility());
		assertFalse(none.btnOk.isClickable());
	}

	@Test
	public void withoutCheckupCardsNothingIsOfferedAndWithoutPeopleOneIsAdded() throws Exception {
		String phone = PersonalCentreTest.newAccount("周八");
		ActivityController<AppointmentTestActivity> booking = booking();
		click(booking.get(), R.id.rlone);
		next(booking.get());
		// A new account has no cards, so opening the package step ends with this toast instead of
		// the picker.
		waitFor(() -> "没有可用套餐".equals(ShadowToast.getTextOfLatestToast()));

		// A checkup card with zero points is added straight to the server records, and the next
		// packages call picks it up without restarting anything.
		Map<String, Object> card = new HashMap<String, Object>();
		card.put("cardNo", "8" + phone);
		card.put("cardTypeNo", "02");
		card.put("cardName", "健康体检卡");
		card.put("endDate", "2029-06-30");
		card.put("points", "0");
		card.put("ownerPhone", phone);
		server.records("cards").add(card);
		MedicalSetActivity set = packages(booking, 0, 0);
		// This card's package has no sub-package list to show, so the test checks the remaining
		// times and the personal payment instead.
		assertEquals(View.GONE, set.listView.getVisibility());
		assertEquals("2次", text(set, R.id.tv33));
		confirm(booking, set);
		assertEquals("个人支付:100元", text(booking.get(), R.id.tvPrice));

		click(booking.get(), R.id.rlthr);
		waitFor(() -> shadowOf(booking.get()).peekNextStartedActivity() != null);
		// With no people on the account, step 3 opens the screen for adding one instead of the
		// person list.
		assertEquals(ApplyWhoActivity.class.getName(),
				shadowOf(booking.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingAStartedBookingAsksFirst() throws Exception {
		loginAs(PHONE, "123456");
		AppointmentTestActivity empty = booking().get();
		click(empty, R.id.back);
		assertTrue(empty.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ActivityController<AppointmentTestActivity> booking = booking();
		AppointmentTestActivity test = booking.get();
		confirm(booking, packages(booking, 0, 0));
		click(test, R.id.back);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃当前的预约输入？", alert());
		// The positive button keeps the booking screen open; only the negative button, further
		// down, lets it finish.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ask.isShowing());
		assertFalse(test.isFinishing());
		// the back key asks as well, and the screen stays while it asks
		test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != ask && !test.isFinishing());

		click(test, R.id.back);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != ask && again.isShowing());
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(test::isFinishing);
	}

	@Test
	public void anotherCityNarrowsTheHospitalList() throws Exception {
		loginAs(PHONE, "123456");
		ActivityController<AppointmentTestActivity> booking = booking();
		confirm(booking, packages(booking, 0, 0));
		HospitalActivity hospitals = hospitals(booking, 3);
		click(hospitals, R.id.titBtn);
		Intent pick = shadowOf(hospitals).getNextStartedActivity();
		ChangeLocationActivity location = Robolectric.buildActivity(ChangeLocationActivity.class, pick).setup().get();
		ListView cities = (ListView) location.findViewById(R.id.listView_2);
		waitFor(() -> cities.getAdapter().getCount() == 3);
		cities.performItemClick(null, 1, 0);
		assertTrue(location.isFinishing());

		// The picker's result is handed to the hospital screen by hand, because separately built
		// activities are not linked. The list then shrinks to the one hospital in the new city,
		// and the title shows that city's name.
		shadowOf(hospitals).receiveResult(pick, 120, null);
		waitFor(() -> hospitals.list.size() == 1);
		assertEquals("上海浦东健康管理中心", ((Map<?, ?>) hospitals.list.get(0)).get("hospitalName"));
		assertEquals("上海", text(hospitals, R.id.titBtn));
	}

	@Test
	public void aCountryFarDownIsPickedAndNoChinaLeavesTheCitiesEmpty() throws Exception {
		loginAs(PHONE, "123456");
		// abroad swaps out the seeded cities, and the finally block restores them even if an
		// assertion fails, because every test class shares the same server.
		List<Map<String, Object>> seeded = abroad();
		try {
			ChangeLocationActivity location = Robolectric.buildActivity(ChangeLocationActivity.class,
					new Intent().putExtra("setid", "P202")).setup().get();
			ListView countries = (ListView) location.findViewById(R.id.listView_1);
			ListView cities = (ListView) location.findViewById(R.id.listView_2);
			waitFor(() -> countries.getAdapter().getCount() == 20);
			// With no country named 中国 the city list starts empty; picking a country far down then
			// shows its single city.
			assertEquals(0, cities.getAdapter().getCount());
			pickFarDown(countries);
			assertEquals(1, cities.getAdapter().getCount());
		} finally {
			server.records("cities").clear();
			server.records("cities").addAll(seeded);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRefusedBookingOfAPackageWithoutSubPackagesKeepsItsHospital() throws Exception {
		String phone = PersonalCentreTest.newAccount("吴十");
		VisitBookingTest.giveCard(phone, "02", "健康体检卡");
		VisitBookingTest.giveSelf(phone, "吴十");
		ActivityController<AppointmentTestActivity> booking = booking();
		AppointmentTestActivity test = booking.get();
		confirm(booking, packages(booking, 0, 0));
		pickDate(booking, dates(hospitals(booking, 3), 2), 0);
		person(booking);

		// Edits the server's live record of that hospital's first date. Setting booked to quota
		// makes the date full just for this submit, and the old value is put back before the
		// retry.
		Map<String, Object> date = ((List<Map<String, Object>>) server.find("checkupHospitals", "hospitalId", "H104").get("dates")).get(0);
		String booked = (String) date.get("booked");
		date.put("booked", date.get("quota"));
		click(test, R.id.btnOk);
		waitFor(() -> "该日期已约满，请选择其他日期".equals(ShadowToast.getTextOfLatestToast()));
		date.put("booked", booked);
		// After the refusal the booking screen resumes again, and the hospital chosen earlier must
		// still be shown so the same booking can be sent.
		booking.pause().resume();
		assertEquals("广州天河体检中心", text(test, R.id.tvUnit));
		click(test, R.id.btnOk);
		waitFor(test::isFinishing);
	}

	@Test
	public void aCardWhosePackageListsNoSubPackagesOffersNone() throws Exception {
		String phone = PersonalCentreTest.newAccount("吴十一");
		// A package with an empty children list is added, together with a card product of type 09
		// pointing at it, for this account's new card.
		Map<String, Object> pack = new HashMap<String, Object>();
		pack.put("serviceProdId", "P209");
		pack.put("children", new ArrayList<Object>());
		server.records("checkupPackages").add(pack);
		Map<String, Object> prod = new HashMap<String, Object>();
		prod.put("cardTypeNo", "09");
		prod.put("serviceProdId", "P209");
		prod.put("serviceProdName", "停售体检套餐");
		prod.put("serviceType", "2");
		prod.put("times", "1");
		server.records("cardProducts").add(prod);
		VisitBookingTest.giveCard(phone, "09", "停售体检卡");

		ActivityController<AppointmentTestActivity> booking = booking();
		click(booking.get(), R.id.rlone);
		MedicalSetActivity set = next(booking.get());
		waitForPicker();
		pick(0);
		waitFor(() -> set.listView.getAdapter() != null);
		assertEquals(0, set.listView.getAdapter().getCount());
		assertEquals("停售体检套餐", text(set, R.id.tv3));
	}
}
