/*
 * Drives the personal-centre screens end to end under Robolectric against the MedicalServer that
 * AppTest exposes as server. Each test seeds back-office records, logs in through the login
 * screen, then clicks through the activities and checks the views, toasts, dialogs and server
 * records that result. The helpers chain into the tests: newAccount adds a user record and logs
 * in, centre opens the personal centre from the home screen, friends and twelvePeople seed a
 * contact list long enough to need a second page, and spoilNextList makes one list reply
 * unparsable. Replies arrive asynchronously, so the tests poll with waitFor before reading
 * anything the server fills in.
 */
package com.talroren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MedicalServer;

@RunWith(AppRunner.class)
public class PersonalCentreTest extends AppTest {

	/** A new account in the back office, logged in through the login screen; its phone. */
	static String newAccount(String name) throws Exception {
		// The phone comes from the current count of user records, so each new account gets its own
		// number while records are only ever added: with 3 users already present it is "1391" plus
		// "0000003", giving 13910000003 (eleven digits).
		String phone = String.format("1391%07d", server.records("users").size());
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("phoneNumber", phone);
		user.put("password", "123456");
		user.put("name", name);
		user.put("platformId", "100");
		user.put("pictureUrl", "");
		user.put("isEnclosed", "0");
		server.records("users").add(user);
		// The record is added before logging in so that the login request finds it.
		loginAs(phone, "123456");
		return phone;
	}

	/** The personal centre as the home screen's title icon opens it. */
	static PersonalCenterActivity centre() throws Exception {
		Activity home = HomeScreenTest.launch();
		click(home, R.id.titLeft_layout);
		return next(home);
	}

	@Test
	public void centreShowsTheLoginAndLogsOut() throws Exception {
		String phone = newAccount("李四");
		PersonalCenterActivity centre = centre();
		List<String> shown = texts(centre.findViewById(R.id.personal_scroll));
		assertTrue(shown.contains("李四") && shown.contains(phone) && shown.contains("在线绑卡"));
		// While logged in, the one-key-login panel stays hidden.
		assertEquals(View.GONE, centre.findViewById(R.id.onekeylogin).getVisibility());

		click(centre, R.id.exitLogin);
		// Logging out clears both the islogin preference and the token, which becomes an empty
		// string.
		assertFalse(Util.readPreferencesBoolean(centre, "islogin", false));
		assertEquals("", Util.getLoginToken(centre));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.onekeylogin).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.personal_userlogined).getVisibility());
		// While logged out, the people-management entry leads to LoginActivity instead of its own
		// screen.
		click(centre, R.id.commonManage);
		assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

		// Tapping the user row while logged out finishes the centre and opens the login screen.
		// After a successful login, a fresh centre is started that shows the logged-in panel
		// again.
		click(centre, R.id.personal_user);
		assertTrue(centre.isFinishing());
		LoginActivity login = next(centre);
		type(login, R.id.et1, phone);
		type(login, R.id.et2, "123456");
		click(login, R.id.btn);
		waitFor(login::isFinishing);
		PersonalCenterActivity again = next(centre);
		assertEquals(View.VISIBLE, again.findViewById(R.id.personal_userlogined).getVisibility());
	}

	@Test
	public void personalInfoIsSavedAndReadBack() throws Exception {
		newAccount("王五");
		PersonalCenterActivity centre = centre();
		click(centre, R.id.personal_user);
		final PersonInfoActivity info = next(centre);
		// Waits for the reply that fills in the account's name, so that the edits below are made
		// to a loaded form.
		waitFor(() -> "王五".equals(((TextView) info.findViewById(R.id.et1)).getText().toString()));
		type(info, R.id.et1, "王小五");
		click(info, R.id.et3);
		// The choice made here is what et3 reads back in the second screen below.
		pick(1);
		type(info, R.id.et4, "E12345678");
		type(info, R.id.et5, "YB778899");
		click(info, R.id.btnOk);
		waitFor(info::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

		// A brand-new PersonInfoActivity loads its fields again from the server. Its values
		// therefore show that the save reached the server, and not only the old screen.
		final PersonInfoActivity again = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		waitFor(() -> "E12345678".equals(((TextView) again.findViewById(R.id.et4)).getText().toString()));
		assertEquals("王小五", ((TextView) again.findViewById(R.id.et1)).getText().toString());
		assertEquals("护照号", ((TextView) again.findViewById(R.id.et3)).getText().toString());
		assertEquals("YB778899", ((TextView) again.findViewById(R.id.et5)).getText().toString());
	}

	@Test
	public void aBoundCardIsListedInRightsWithItsPoints() throws Exception {
		newAccount("赵六");
		PersonalCenterActivity centre = centre();
		click(centre, R.id.personal_bangka);
		Online_bangka bind = next(centre);
		// This card number and password are accepted, as the success screen reached below shows.
		type(bind, R.id.et1, "6001000002");
		type(bind, R.id.et2, "100002");
		click(bind, R.id.btnbangka);
		waitFor(bind::isFinishing);
		bangka_success success = next(bind);
		assertEquals("1张尊享医疗卡", ((TextView) success.findViewById(R.id.tv1)).getText().toString());

		click(success, R.id.tv1);
		final PersonalRightsActivity rights = next(success);
		// The rights list fills asynchronously. Once it holds one card, row 0 is built straight
		// from the adapter with no recycled view or parent.
		waitFor(() -> rights.list.size() == 1);
		View card = rights.adapter.getView(0, null, null);
		List<String> shown = texts(card);
		assertTrue(shown.contains("尊享医疗卡"));
		// The run of spaces inside the card-number line is part of the expected text.
		assertTrue(shown.contains("卡号:6001000002          可用:100点"));
		assertTrue(shown.contains("截止日：2030-12-31"));
		// The days left depend on today's date, so only the pattern is checked. Index 1 relies on
		// the order of the texts in the row.
		assertTrue(shown.get(1).matches("还有：\\d+天"));
		card.findViewById(R.id.item_rights_cardNo).performClick();
		// Tapping the card number opens a dialog that repeats the available points.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("100点"));

		ListView prods = (ListView) card.findViewById(R.id.item_rights_listView);
		// The card carries three products. Row 0 is counted in uses and row 2 is priced in points
		// per use.
		assertEquals(3, prods.getAdapter().getCount());
		View visit = prods.getAdapter().getView(0, null, prods);
		assertEquals("[专家门诊预约, 3次]", texts(visit).toString());
		assertEquals("[专家在线咨询, 10点/次]", texts(prods.getAdapter().getView(2, null, prods)).toString());
		// Tapping the remaining uses of row 0 opens a usage dialog, which the dialog's own button
		// dismisses.
		visit.findViewById(R.id.times_num).performClick();
		Dialog uses = ShadowDialog.getLatestDialog();
		assertTrue(texts(uses.getWindow().getDecorView()).containsAll(Arrays.asList("专家门诊预约", "0次")));
		uses.findViewById(R.id.btn).performClick();
		assertFalse(uses.isShowing());
	}

	@Test
	public void aPersonIsAddedAndListed() throws Exception {
		final String phone = newAccount("孙七");
		PersonalCenterActivity centre = centre();
		click(centre, R.id.commonManage);
		final CommonUserManageActivity manage = next(centre);
		// isSetAdapter marks that the first reply has been handled. An empty list then shows both
		// the no-data tip and the toast.
		waitFor(() -> manage.isSetAdapter);
		assertEquals(0, manage.list.size());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.tip_nodata).getVisibility());
		assertEquals("对不起，暂无数据", ShadowToast.getTextOfLatestToast());

		// until they are saved the form holds one's own details: the account holder (本人)
		click(manage, R.id.titBtn);
		// Opening the form and backing out once checks that leaving without saving still prefills
		// the account holder when the form is opened again.
		final AddConsultantActivity left = next(manage);
		waitFor(() -> "孙七".equals(text(left, R.id.addconsultant_name)));
		click(left, R.id.back);
		click(manage, R.id.titBtn);
		final AddConsultantActivity self = next(manage);
		waitFor(() -> "孙七".equals(((TextView) self.findViewById(R.id.addconsultant_name)).getText().toString()));
		assertEquals(phone, ((TextView) self.findViewById(R.id.addconsultant_phone)).getText().toString());
		assertEquals(View.GONE, self.findViewById(R.id.image).getVisibility());
		assertEquals("身份证", ((TextView) self.findViewById(R.id.addconsultant_idtype)).getText().toString());
		type(self, R.id.addconsultant_idNo, "110101199001011234");
		click(self, R.id.addconsultant_saveInfo);
		waitFor(self::isFinishing);
		// Robolectric does not deliver results by itself. receiveResult hands the manage screen
		// result code 4 for the finished form, and the wait that follows shows the list reloading
		// to one person.
		shadowOf(manage).receiveResult(self.getIntent(), 4, null);
		waitFor(() -> manage.list.size() == 1);

		// then a person of another relation
		click(manage, R.id.titBtn);
		final AddConsultantActivity friend = next(manage);
		// Once the holder is saved, the form opens blank for any other relation.
		assertEquals("", ((TextView) friend.findViewById(R.id.addconsultant_name)).getText().toString());
		click(friend, R.id.releation_layout);
		// The relation picked here is the one the second row shows first.
		pick(2);
		type(friend, R.id.addconsultant_name, "周八");
		type(friend, R.id.addconsultant_phone, "13712345678");
		click(friend, R.id.addconsultant_layout_chooseidtype);
		pick(1);
		type(friend, R.id.addconsultant_idNo, "E7654321");
		click(friend, R.id.addconsultant_saveInfo);
		waitFor(friend::isFinishing);
		shadowOf(manage).receiveResult(friend.getIntent(), 4, null);
		waitFor(() -> manage.list.size() == 2);

		assertEquals("[本人, 孙七, " + phone + ", 身份证：, 110101199001011234, 医保卡号：]",
				texts(manage.adapter.getView(0, null, null)).toString());
		assertEquals("[朋友, 周八, 13712345678, 护照：, E7654321, 医保卡号：]",
				texts(manage.adapter.getView(1, null, null)).toString());
		// A row for someone other than the holder gets a drawable on its relation_status icon.
		assertNotNull(((ImageView) manage.adapter.getView(1, null, null).findViewById(R.id.relation_status)).getDrawable());
	}

	@Test
	public void emptyFieldsAndABadPhoneAreRefused() throws Exception {
		newAccount("吴九");
		// The bind screen is built directly. Its checks run before any request: an empty card
		// number starts an animation on et1 and toasts, and so does an empty password on et2.
		Online_bangka bind = Robolectric.buildActivity(Online_bangka.class).setup().get();
		click(bind, R.id.btnbangka);
		assertNotNull(bind.findViewById(R.id.et1).getAnimation());
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.et1, "6001000003");
		click(bind, R.id.btnbangka);
		assertNotNull(bind.findViewById(R.id.et2).getAnimation());
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		final PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		waitFor(() -> "吴九".equals(((TextView) info.findViewById(R.id.et1)).getText().toString()));
		// A five-digit phone is refused with a dialog. A valid phone then stops at the empty et4,
		// and the screen stays open.
		type(info, R.id.et2, "12345");
		click(info, R.id.btnOk);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请填写正确手机号"));
		type(info, R.id.et2, "13911112222");
		click(info, R.id.btnOk);
		assertNotNull(info.findViewById(R.id.et4).getAnimation());
		assertFalse(info.isFinishing());

		// Setting the preference keyed by the account's phone marks the holder as already added,
		// so the form opens blank. With a name but no phone, saving animates the phone field.
		Util.writePreferences(info, "isAddseft" + Util.getUserPhone(info), true);
		AddConsultantActivity add = Robolectric.buildActivity(AddConsultantActivity.class).setup().get();
		type(add, R.id.addconsultant_name, "郑十");
		click(add, R.id.addconsultant_saveInfo);
		assertNotNull(add.findViewById(R.id.addconsultant_phone).getAnimation());
		assertFalse(add.isFinishing());
	}

	@Test
	public void aCardIsBoundOnlyWithItsPasswordOnceAndWithTheAgreement() throws Exception {
		newAccount("钱十一");
		final Online_bangka bind = Robolectric.buildActivity(Online_bangka.class).setup().get();
		type(bind, R.id.et1, "6002000001");
		type(bind, R.id.et2, "999999");
		click(bind, R.id.btnbangka);
		// A wrong card password is refused with a toast. The next card is refused as already
		// bound, and the screen stays open.
		waitFor(() -> "卡密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.et1, "6001000001");
		type(bind, R.id.et2, "100001");
		click(bind, R.id.btnbangka);
		waitFor(() -> "该卡已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bind.isFinishing());
		// The failed attempt leaves the first card with an empty owner.
		assertEquals("", server.find("cards", "cardNo", "6002000001").get("ownerPhone"));

		CheckBox agree = (CheckBox) bind.findViewById(R.id.checkBox1);
		// The agreement checkbox switches the bind button's clickability in both directions.
		agree.setChecked(false);
		assertFalse(bind.findViewById(R.id.btnbangka).isClickable());
		agree.setChecked(true);
		assertTrue(bind.findViewById(R.id.btnbangka).isClickable());
	}

	/** Twelve friends (朋友0 … 朋友11) of the account, entered by the back office: two pages. */
	static void friends(String phone) {
		// The accountRelationId is built from the phone and the index, so it is unique per
		// account. Twelve entries are more than the first page of ten, so a second page exists.
		for (int i = 0; i < 12; i++) {
			Map<String, Object> person = new HashMap<String, Object>();
			person.put("accountRelationId", "p" + phone + i);
			person.put("ownerPhone", phone);
			person.put("relationId", "4");
			person.put("userName", "朋友" + i);
			server.records("contacts").add(person);
		}
	}

	/** The people of a new account with twelve friends, once its first page of ten shows. */
	static CommonUserManageActivity twelvePeople(String name) throws Exception {
		friends(newAccount(name));
		final CommonUserManageActivity manage = Robolectric.buildActivity(CommonUserManageActivity.class).setup().get();
		// Returns only after the first page of ten has loaded.
		waitFor(() -> manage.list.size() == 10);
		return manage;
	}

	/** The list's next reply is a page that is not JSON; the ones after it are the server's own. */
	static void spoilNextList() {
		MedicalServer.Endpoint list = server.endpoint("queryAllUserInfo");
		AtomicBoolean spoiled = new AtomicBoolean();
		// getAndSet(true) returns false only on the first call. So the first request gets an HTML
		// 502 page, and every later request goes to the saved endpoint. The handler stays
		// installed until the caller restores it.
		server.on("queryAllUserInfo", request -> spoiled.getAndSet(true) ? list.handle(request)
				: MedicalServer.raw("text/html", "<html>502 Bad Gateway</html>".getBytes()));
	}

	@Test
	public void aSecondPageLoadsOnScroll() throws Exception {
		CommonUserManageActivity manage = twelvePeople("冯十二");
		assertEquals(View.GONE, manage.findViewById(R.id.tip_nodata).getVisibility());
		ListView rows = (ListView) manage.findViewById(R.id.consultant_list);
		// Selecting the last row scrolls to the end, which fetches page two: 10 plus 2 makes 12.
		rows.setSelection(rows.getCount() - 1);
		waitFor(() -> manage.list.size() == 12);
	}

	@Test
	public void aListReplyThatDoesNotParseIsAskedForAgain() throws Exception {
		CommonUserManageActivity manage = twelvePeople("褚十三");
		// The original endpoint is kept so that the finally block can put it back even if a wait
		// fails.
		MedicalServer.Endpoint list = server.endpoint("queryAllUserInfo");
		try {
			ListView rows = (ListView) manage.findViewById(R.id.consultant_list);
			spoilNextList();
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
				// A press at y 0 followed by a move and a release at y 2000 drags the list
				// downward. This reloads it and meets the spoiled reply, so the error view shows.
				rows.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 2000, 0));
			}
			waitFor(() -> manage.findViewById(R.id.error_net).getVisibility() == View.VISIBLE);
			click(manage, R.id.error_net_but);
			// The retry button fetches the first page again, bringing the list back to ten.
			waitFor(() -> manage.list.size() == 10);

			// The spoiled reply now meets the page-two request. Reaching twelve without any tap
			// shows that the page is asked for again after the unparsable reply.
			spoilNextList();
			rows.setSelection(rows.getCount() - 1);
			waitFor(() -> manage.list.size() == 12);
		} finally {
			// Puts back the server's own handler for the list.
			server.on("queryAllUserInfo", list);
		}
	}
}
